/*
 * Shows a fixed, alphabetically grouped contact list under a horizontal album strip, with a letter
 * index bar, and adds a "choose a group" header row when opened from home. fillData builds and
 * sorts the contacts, then cacuChart records where each first letter starts. Touching a letter in
 * the bar scrolls the list there and briefly shows that letter in a floating window overlay.
 * initOverlay adds the overlay window, and a delayed runnable on the shared handler hides it
 * again; onDestroy cancels that runnable and removes the window. isFromHome is read first from the
 * intent and shifts every list position and array index.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.adapter.ChatAddFriendAdapter;
import com.brameria.smartaircondition.friend.adapter.FriendAlbumAdapter;
import com.brameria.smartaircondition.home.bean.ContactModel;
import com.brameria.smartaircondition.home.sort.MyLetterListView;
import com.brameria.smartaircondition.home.sort.SortByFirstChart;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.widget.HorizontalListView;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SharePicToFriend extends BaseActivity {


    private HorizontalListView mHorizontalListView;
    private MyLetterListView letterListView;
    private XListView conListView;
    /**
     * Maps each first letter to the list position of its first contact; sections holds the same
     * letter at that position so the overlay can show it.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private TextView overlay;
    private Handler handler;
    private OverlayThread overlayThread;
    /**
     * True when the activity is launched with the "isFromHome" extra; it adds the header row and
     * the "↑" index entry.
     */
    private boolean isFromHome;
    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_chat_add);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Must be read before initView and fillData, which both branch on this flag.
        isFromHome = getIntent().getBooleanExtra("isFromHome", false);
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        mHorizontalListView = (HorizontalListView) findViewById(R.id.horizontallistview);
        letterListView = (MyLetterListView) findViewById(R.id.letter_listview);

        conListView = (XListView) findViewById(R.id.home_sec3_listview);
        if(isFromHome){
            View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_home_contact_header, null);
            // The header reuses the contact row layout, with its avatar hidden and its name set to
            // a prompt to choose a group.
            header.findViewById(R.id.iv_header).setVisibility(View.GONE);

            TextView tv_name = (TextView) header.findViewById(R.id.tv_name);
            tv_name.setText("选择一个群");
            conListView.addHeaderView(header);
        }
        
    }

    @Override
    public void dealLogicAfterInitView() {
        FriendAlbumAdapter mAdapter = new FriendAlbumAdapter(getApplicationContext());
        mHorizontalListView.setAdapter(mAdapter);

        // fillData must run before the adapter is built, because it creates friList and the letter
        // index that the list and the bar depend on.
        fillData();
        // Both pull gestures are off because the list is built in memory and never reloads.
        conListView.setPullLoadEnable(false);
        conListView.setPullRefreshEnable(false);
        ChatAddFriendAdapter<ContactModel> conAdapter = new ChatAddFriendAdapter<>(getApplicationContext());
        conAdapter.setDataList(friList);
        conListView.setAdapter(conAdapter);

        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        handler = new Handler();
        overlayThread = new OverlayThread();
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        initOverlay();
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {

            case R.id.tv_common_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Built by fillData and null until dealLogicAfterInitView runs.
     */
    private List<ContactModel> friList;

    private void fillData() {
        friList = new ArrayList<ContactModel>();
        ContactModel temp = new ContactModel();
        temp.name = "、Nebula";
        friList.add(temp);

        ContactModel temp1 = new ContactModel();
        temp1.name = "云朵*";
        friList.add(temp1);

        ContactModel temp2 = new ContactModel();
        temp2.name = "张三";
        friList.add(temp2);

        ContactModel temp3 = new ContactModel();
        temp3.name = "李四";
        friList.add(temp3);

        ContactModel temp4 = new ContactModel();
        temp4.name = "王五";
        friList.add(temp4);

        ContactModel temp5 = new ContactModel();
        temp5.name = "赵六";
        friList.add(temp5);

        ContactModel temp6 = new ContactModel();
        temp6.name = "孙七";
        friList.add(temp6);

        ContactModel temp7 = new ContactModel();
        temp7.name = "周八";
        friList.add(temp7);

        ContactModel temp8 = new ContactModel();
        temp8.name = "吴九";
        friList.add(temp8);

        // Sorting must come before cacuChart, which records a letter only where it differs from
        // the entry before it, so equal letters must be adjacent.
        SortByFirstChart sort = new SortByFirstChart();
        friList = sort.sort(friList);

        if (isFromHome) {
            // There are two extra slots when from home (index 0 for "↑" plus the header offset)
            // and one otherwise, so index i plus the offset always fits. Slots between the starts
            // of letters stay null.
            sections = new String[friList.size() + 2];
        } else {
            sections = new String[friList.size() + 1];
        }
        alphaIndexer = new HashMap<>();
        cacuChart();
    }

    private void cacuChart() {
        LogUtil.log("aaaaaaaaaaaa");
        if (isFromHome) {
            // "↑" maps to position 0, so touching it scrolls to the top of the list.
            alphaIndexer.put("↑", 0);
            sections[0] = "↑";
        }

        for (int i = 0; i < friList.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = friList.get(i).sortChar;
            // 上一个汉语拼音首字母，如果不存在为“ ”
            String previewStr;
            // The first contact is compared with " ", so it always starts a new section.
            if ((i - 1) >= 0) {
                previewStr = friList.get(i - 1).sortChar;
            } else {
                previewStr = " ";
            }
            // For example, with isFromHome true and sorted letters L, L, S: at i=0 L is stored at
            // 2, at i=1 L matches and is skipped, and at i=2 S is stored at 4. Without the header,
            // the same list gives L at 1 and S at 3. If a letter appeared in two separate runs,
            // the later run's position would replace the earlier one.
            if (!previewStr.equals(currentStr)) {
                // 存入新的首字母
                if (isFromHome) {
                    String name = friList.get(i).sortChar;
                    alphaIndexer.put(name, i + 2);
                    sections[i + 2] = name;
                } else {
                    String name = friList.get(i).sortChar;
                    alphaIndexer.put(name, i + 1);
                    sections[i + 1] = name;
                }

            }
        }
    }

    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no contact have no entry and are ignored, so the list and the overlay
            // stay unchanged.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                conListView.setSelection(position);
                overlay.setText(sections[position]);
                overlay.setVisibility(View.VISIBLE);
                // Cancelling the pending hide first restarts the 1.5 s timer on every touch, so
                // the letter stays visible while the finger moves across the bar.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }

        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }

    }

    private void initOverlay() {
        overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        // Creates a 90 dp square application window that takes neither touch nor focus, so taps
        // and keys still reach the activity beneath it. The translucent pixel format lets the
        // overlay's background blend with what is under it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(DensityUtil.dip2px(getApplicationContext(), 90),
                DensityUtil.dip2px(getApplicationContext(), 90), WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The window stays attached until onDestroy; after that, showing and hiding only change
        // the overlay's visibility.
        windowManager.addView(overlay, lp);
    }

    @Override
    protected void onDestroy() {
        // handler is null if dealLogicAfterInitView never ran. The pending hide must be cancelled
        // so it cannot run after the activity is gone.
        if (handler != null) {
            handler.removeCallbacks(overlayThread);
        }
        // Only a view attached to a window has a parent, so removal is skipped when the overlay
        // was never added.
        if (overlay != null && overlay.getParent() != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(overlay);
        }
        super.onDestroy();
    }
}
