/*
 * A weekday picker: seven circles, Sunday to Saturday, toggle day numbers 0 to 6 in selectWeek.
 * Each change redraws all circles from the list, writes a summary into an outside TextView and
 * copies the list into the bound Model2Been's cycle list. Views are bound in onFinishInflate, so
 * the class works only when inflated from XML, and setShowResultView and setModel2Been must come
 * before the first initShow or click, since showSelectItem uses both. getResult hands the days
 * back as a JSON array, with 7 standing for no day.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SceneWeekSetting extends LinearLayout implements View.OnClickListener {

    private Model2Been bean;
    /**
     * initShow drops 7 before filling it, and showSelectItem keeps it sorted.
     */
    private ArrayList<Integer> selectWeek;//选中的星期位置
    private TextView textView;

    /**
     * Static and shared by every instance; the static block fills it once and showSelected reads
     * it for the summary.
     */
    public final static SparseArray<String> map = new SparseArray<String>();//保存数字与星期的对应关系

    @Bind(R.id.tv_sunday)
    ItemGreenCircle tv_sunday;
    @Bind(R.id.tv_monday)
    ItemGreenCircle tv_monday;
    @Bind(R.id.tv_tuesday)
    ItemGreenCircle tv_tuesday;
    @Bind(R.id.tv_wednesday)
    ItemGreenCircle tv_wednesday;
    @Bind(R.id.tv_thursday)
    ItemGreenCircle tv_thursday;
    @Bind(R.id.tv_friday)
    ItemGreenCircle tv_friday;
    @Bind(R.id.tv_saturday)
    ItemGreenCircle tv_saturday;
    @Bind(R.id.iv_crash)
    ImageView iv_crash;

    @Bind(R.id.radio_group)
    RadioGroup mRadioGroup;
    @Bind(R.id.rb_left)
    RadioButton rb_left;
    @Bind(R.id.rb_center)
    RadioButton rb_center;
    @Bind(R.id.rb_right)
    RadioButton rb_right;

    static {
        map.put(0, "周日");
        map.put(1, "周一");
        map.put(2, "周二");
        map.put(3, "周三");
        map.put(4, "周四");
        map.put(5, "周五");
        map.put(6, "周六");
    }

    public SceneWeekSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding runs here, after the children are inflated, rather than in the constructor, when
        // they don't exist yet.
        initView();
    }

    private void initView() {
        ButterKnife.bind(this);
        tv_monday.setOnClickListener(this);
        tv_tuesday.setOnClickListener(this);
        tv_wednesday.setOnClickListener(this);
        tv_thursday.setOnClickListener(this);
        tv_friday.setOnClickListener(this);
        tv_saturday.setOnClickListener(this);
        tv_sunday.setOnClickListener(this);
        selectWeek = new ArrayList<>();
        // The listener only logs the picked button; the choice reaches neither selectWeek nor the
        // bean.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_left:
                        LogUtil.log("rb_left _____________");
                        break;
                    case R.id.rb_center:
                        LogUtil.log("rb_center _____________");
                        break;
                    case R.id.rb_right:
                        LogUtil.log("rb_right _____________");
                        break;
                }
            }
        });
    }

    /**
     * An empty selection becomes [7], the marker initShow strips out again; otherwise the sorted
     * days come back, such as [1, 3, 5].
     */
    public Object getResult() {
        JSONArray jsonArray = null;
        int size = selectWeek.size();
        if (size == 0) {
            jsonArray = new JSONArray();
            jsonArray.add(7);
        } else {
            jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                jsonArray.add(selectWeek.get(i));
            }
        }
        return jsonArray;
    }

    public String getShowResult() {
        return null;
    }

    /**
     * Replaces the selection from a stored list, dropping 7 so that [7] reads back as empty; null
     * also clears it. Ends in showSelectItem.
     */
    public void initShow(List<Integer> list) {
        selectWeek.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                Integer item = list.get(i);
                if (item != 7) {
                    selectWeek.add(item);
                }
            }
        }
        showSelectItem();
    }

    public void setShowResultView(TextView tv) {
        this.textView = tv;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sunday:
            case R.id.tv_monday:
            case R.id.tv_tuesday:
            case R.id.tv_wednesday:
            case R.id.tv_thursday:
            case R.id.tv_friday:
            case R.id.tv_saturday:
                checkSelectCount((ItemGreenCircle) v);
                break;
        }
    }

    public void checkSelectCount(ItemGreenCircle circle) {
        // The circle's tag is cast to String and parsed as its day number.
        Integer item = Integer.parseInt((String) circle.getTag());
        // remove(Integer) picks the object overload, so it removes day 3 rather than the element
        // at index 3.
        circle.setChecked(!circle.isChecked());
        if (circle.isChecked()) {
            selectWeek.add(item);
        } else {
            selectWeek.remove(item);
        }
        int size = selectWeek.size();
        // showSelectItem redraws every circle from the list, so the toggle above ends up matching
        // it.
        showSelectItem();
    }

    public void showSelectItem() {
        // All circles are cleared first and showSelected checks the listed ones, so the circles
        // mirror selectWeek.
        tv_monday.setChecked(false);
        tv_tuesday.setChecked(false);
        tv_wednesday.setChecked(false);
        tv_thursday.setChecked(false);
        tv_friday.setChecked(false);
        tv_saturday.setChecked(false);
        tv_sunday.setChecked(false);
        StringBuilder sb = new StringBuilder();
        Collections.sort(selectWeek);
        int size = selectWeek.size();
        // Exactly seven entries take the repeat label and skip the per-day list. One to six
        // entries are named, so [1, 3] becomes the labels for 1 and 3 joined by a comma, and none
        // takes the run-once label.
        if (size == 0) {
            sb.append("仅执行一次");
        } else if (size == 7) {
            sb.append("重复");
        }
        showSelected(sb, size);
        textView.setText(sb.toString());
        // The bean's own list object is cleared, refilled and set back, so getCycleList must not
        // return null.
        List<Integer> cycleList = bean.getCycleList();
        cycleList.clear();
        cycleList.addAll(selectWeek);
        bean.setCycleList(cycleList);
    }

    private void showSelected(StringBuilder sb, int size) {
        for (int i = 0; i < size; i++) {
            Integer item = selectWeek.get(i);
            if (size < 7) {//未全选时逐个列出星期
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(map.get(item));
            }
            // Circles are checked for every entry, even when the names are left out of the
            // summary.
            if (item == 0) {
                tv_sunday.setChecked(true);
            } else if (item == 1) {
                tv_monday.setChecked(true);
            } else if (item == 2) {
                tv_tuesday.setChecked(true);
            } else if (item == 3) {
                tv_wednesday.setChecked(true);
            } else if (item == 4) {
                tv_thursday.setChecked(true);
            } else if (item == 5) {
                tv_friday.setChecked(true);
            } else if (item == 6) {
                tv_saturday.setChecked(true);
            }
        }
    }

    /**
     * Selects all seven days or none, then refreshes circles, summary and bean through
     * showSelectItem.
     */
    private void setWeekCheck(boolean ischeck) {
        selectWeek.clear();
        if (ischeck) {
            selectWeek.add(0);
            selectWeek.add(1);
            selectWeek.add(2);
            selectWeek.add(3);
            selectWeek.add(4);
            selectWeek.add(5);
            selectWeek.add(6);
        }
        showSelectItem();
    }

    public void isShowCrash(boolean isShow) {
        if (isShow) {
            iv_crash.setVisibility(View.VISIBLE);
        } else {
            iv_crash.setVisibility(View.GONE);
        }
    }

    /**
     * Must be set before anything reaches showSelectItem.
     */
    public void setModel2Been(Model2Been bean) {
        this.bean = bean;
    }
}
