/*
 * Shows electricity-use statistics for each family device in two lists: one of seven-day line
 * charts headed by a combined multi-line chart, and one of yesterday/today bar charts. After the
 * views are set up, one history-power request per device runs on a background thread. Each result
 * is posted as a message to SubInterfaceHandler, which fills the adapters on the handler's thread.
 * A radio group chooses which list is visible, and a segment control switches both adapters
 * between plain and priced display. Priced display is allowed only when checkCanShowMoney, run on
 * every resume, finds a usable price map.
 */
package com.brameria.smartaircondition.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.parser.HistoryPowerParser;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.chat.util.LineChartSetting;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.adapter.UsedChartAdapter;
import com.brameria.smartaircondition.home.chart.BarChartItem;
import com.brameria.smartaircondition.home.chart.LineChartItem;
import com.brameria.smartaircondition.home.chart.MultiLineChartItem;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.segmentControl.SegmentControl;
import com.brameria.smartaircondition.widget.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * 用电统计
 *
 */
public class StatisticalActivity extends BaseActivity {

    /**
     * Filled from the layout by StatisticalActivity$$ViewBinder; it holds the per-device seven-day
     * line charts plus one combined chart.
     */
    @Bind(R.id.statistical_7_listview)
    XListView usedListView;// 近7天
    /**
     * Holds the per-device bar charts; it is shown instead of usedListView when any radio button
     * other than rb_left_7 is checked.
     */
    @Bind(R.id.statistical_y_listview)
    XListView predictListView;
    /**
     * Seven day labels built once, before the views exist. They are the x axis of every line
     * chart, and the first label sets each request's start day.
     */
    private ArrayList<String> xValues;
    /**
     * Message codes that tell handleMessage which kind of result a worker thread posted: a line
     * chart item, a bar chart item, or a failure with no item.
     */
    private static final int HANDLE_SUCC_RESULT = 0x2101;
    private static final int HANDLE_SUCC_BAR_RESULT = 0x2102;
    private static final int HANDLE_FAIL_RESULT = 0x2103;
    /** Requests that may still fail before the progress dialog is dismissed. */
    private int pendingRequests;

    /**
     * Both are created in dealLogicAfterInitView. used7Adapter backs usedListView and also owns
     * the combined chart; predictAdapter backs predictListView.
     */
    private UsedChartAdapter used7Adapter, predictAdapter;

    @Bind(R.id.radio_group)
    RadioGroup titleRadioGroup; // 列表切换
    @Bind(R.id.segment_control)
    SegmentControl mSegmentControl; //计算费用
    /**
     * year and today come from CommonUtil before the views are built, and today is passed as the
     * end day of every request.
     */
    private int year;
    private String today;
    /**
     * Reloaded by checkCanShowMoney on every resume, and handed to both adapters when the priced
     * segment is chosen.
     */
    private HashMap<String, String> priceMap;
    /**
     * Stays false until the first resume; the segment listener reads it to decide whether priced
     * display may be shown.
     */
    private boolean isCanShow = false;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_statistical);

        // Binding right after setContentView fills the @Bind fields, so every later step can use
        // them.
        ButterKnife.bind(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // 初始化消息处理类
        this.mInterfaceHandler = new SubInterfaceHandler(this);
        xValues = CommonUtil.initXSevenDay();
        year = CommonUtil.getYear();
        today = CommonUtil.getToday();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because this check runs on each resume, a price set on the Setting screen (which the
        // segment listener opens) takes effect when the user comes back.
        checkCanShowMoney();
    }

    @Override
    public void initView() {
        setTitle("用电统计");
        findViewById(R.id.tv_common_back).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView() {
        mSegmentControl.setCurrentIndex(0);
        // The listener's return value decides whether the segment actually changes. Index 0 clears
        // prices from both adapters. Index 1 applies priceMap, or, when no usable price exists,
        // opens Setting, resets the index to 0 and returns false. The listener uses the adapters
        // assigned further down in this method.
        mSegmentControl.setOnSegmentControlClickListener(
                new SegmentControl.OnSegmentControlClickListener() {
                    @Override
                    public boolean onSegmentControlClick(int index) {
                        boolean canChange = true;
                        if (index == 0) {
                            // 不计费用界面
                            used7Adapter.setPriceMap();
                            predictAdapter.setPredictPriceMap();
                        } else if (index == 1) {
                            // 计费用界面
                            if (!isCanShow) {
                                // 跳转到设定界面
                                Intent intent = new Intent(softApplication, Setting.class);
                                startActivity(intent);
                                showToastHandle("请设置电价后查看");
                                mSegmentControl.setCurrentIndex(0);
                                canChange = false;
                            } else {
                                // 展示界面
                                used7Adapter.setPriceMap(priceMap);
                                predictAdapter.setPredictPriceMap(priceMap);
                            }
                        }
                        return canChange;
                    }
                }
        );

        // Both lists are fixed displays: pull loading and pull refresh are off, and each list gets
        // its own UsedChartAdapter.
        usedListView.setPullLoadEnable(false);//不上拉加载
        usedListView.setPullRefreshEnable(false);//不下拉刷新
        used7Adapter = new UsedChartAdapter(softApplication, "1.2");
        usedListView.setAdapter(used7Adapter);

        predictListView.setPullLoadEnable(false);//不上拉加载
        predictListView.setPullRefreshEnable(false);//不下拉刷新
        predictAdapter = new UsedChartAdapter(softApplication, "1.2");
        predictListView.setAdapter(predictAdapter);

        // rb_left_7 shows the seven-day list and any other checked id shows the bar chart list, so
        // only one list is visible after a change.
        titleRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_left_7) {
                    // 近7天
                    usedListView.setVisibility(View.VISIBLE);
                    predictListView.setVisibility(View.GONE);
                } else {
                    usedListView.setVisibility(View.GONE);
                    predictListView.setVisibility(View.VISIBLE);
                }
            }
        });


        // Devices come from the local database for the stored user. A null or empty result sends
        // no request and shows no progress dialog.
        ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId());
        if (!(familyInfoDevices == null || familyInfoDevices.size() <= 0)) {
            // The counter is set before the first request starts, so every failure message counts
            // down from the full device total.
            pendingRequests = familyInfoDevices.size();
            showProgress("加载中");
            for (FamilyInfoDevice mFamilyInfoDevice : familyInfoDevices) {
                // A FriendInfo is filled from the device, but only its friendId and name reach
                // getElectricity.
                FriendInfo temp = new FriendInfo();
                temp.type = 0x1102;
                temp.name = mFamilyInfoDevice.devName;

                temp.nickname = mFamilyInfoDevice.devName;
                temp.friendId = mFamilyInfoDevice.devID; //智能插座id
                temp.brand = mFamilyInfoDevice.brand; //品牌
                temp.mood = "1101";
                temp.devStatusID = mFamilyInfoDevice.DevStatus; //设备状态
                temp.bigType = mFamilyInfoDevice.bigType;
                temp.devType = mFamilyInfoDevice.devType;
                // Start day is the first x label's year (last year when the week began in
                // December) followed by the label with its slashes removed, end day is today; every
                // device uses the same range.
                int startYear = xValues.get(0).compareTo(xValues.get(xValues.size() - 1)) > 0 ? year - 1 : year;
                getElectricity(startYear + xValues.get(0).replace("/", ""), today, temp.friendId, temp.name);
            }
        }
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                finish();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private class SubInterfaceHandler extends InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (canGoNext()) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case HANDLE_SUCC_RESULT:
                        dismissProgress();
                        // The first successful result creates the combined chart, so getMultiItem
                        // below has a target; each later result adds its history to that chart.
                        if (used7Adapter.getCount() == 0) {
                            // 如果还没有任何条目，先加一个总统计
                            MultiLineChartItem multiLineChartItem = new MultiLineChartItem(xValues, softApplication);
                            used7Adapter.addMultiItem(multiLineChartItem);
                        }

                        LineChartItem mLineChartItem = (LineChartItem) msg.obj;
                        // The device's city is looked up on this thread and attached to the item
                        // before it is added; the bar case does the same.
                        String familyDeviceCity = appDataBaseHelper.getFamilyDeviceCity(db, mLineChartItem.getDevId());
                        mLineChartItem.setCity(familyDeviceCity);

                        MultiLineChartItem multiItem = used7Adapter.getMultiItem();
                        if (multiItem != null) {
                            multiItem.addData(mLineChartItem.getHistoryPower());
                        }
                        used7Adapter.addItem(mLineChartItem);
                        break;
                    case HANDLE_FAIL_RESULT:
                        // Once every request has failed, no result is left to dismiss the dialog.
                        if (--pendingRequests <= 0) {
                            dismissProgress();
                        }
                        break;
                    case HANDLE_SUCC_BAR_RESULT:
                        BarChartItem mBarChartItem = (BarChartItem) msg.obj;
                        String familyDeviceCity1 = appDataBaseHelper.getFamilyDeviceCity(db, mBarChartItem.getDevId());
                        mBarChartItem.setCity(familyDeviceCity1);
                        predictAdapter.addItem(mBarChartItem);
                        break;
                }
            }
        }
    }

    /**
     * Sends one history-power request for a single device between startDay and endDay and reports
     * the outcome through mInterfaceHandler messages. Without a network it only dismisses the
     * dialog and shows a toast, once per call.
     */
    private void getElectricity(final String startDay, final String endDay, final String devid, final String devName) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            dismissProgress();
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            // Each call creates a new cached thread pool, so the blocking POST runs off the
            // calling thread.
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    // The payload names the device, asks for historyPower over the given range,
                    // and carries the user id twice (as sender and userID) plus the Wi-Fi MAC.
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "D8A0");
                    jb.put("devID", devid);
                    jb.put("return", "historyPower");
                    jb.put("start", startDay);
                    jb.put("end", endDay);
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("userID", softApplication.getUserInfo().user_id);
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("IMGroup", "");
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    // A null response or a missing historyPower posts only a failure for this device.
                    if (response != null) {
                        HistoryPowerParser historyPowerParser = new HistoryPowerParser();
                        HistoryPowerResponse result = historyPowerParser.parse(response);
                        if (result.historyPower != null) {
                            // The line item is posted before the bar item to the same handler, so
                            // this device's HANDLE_SUCC_RESULT is handled first.
                            LineChartItem lineChartItem = new LineChartItem(devName, xValues, result.historyPower,
                                    LineChartSetting.colors[2], LineChartSetting.colors[1], softApplication, devid);
                            mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, lineChartItem).sendToTarget();
                            String w = result.socketOut_W;
                            String y = result.socketOutY_W;
                            y = floatFormat(y);
                            w = floatFormat(w);
                            // The bar data pairs two labels with four values in this order: 0,
                            // yesterday's formatted value, the second element of
                            // getTodayPowerByNow(w), and today's formatted value.
                            ArrayList<String> xVals = new ArrayList<>();
                            xVals.add("昨日");
                            xVals.add("今日");
                            ArrayList<Float> yVals = new ArrayList<>();
                            yVals.add(0f);
                            yVals.add(Float.parseFloat(y));
                            float[] todayPowerByNow = CommonUtil.getTodayPowerByNow(w);
                            // The first element of getTodayPowerByNow is turned into a string and
                            // compared with yesterday's value; the resulting int goes to
                            // BarChartItem.
                            int powerUpOrDown = CommonUtil.getPowerUpOrDown(todayPowerByNow[0] + "", y);
                            yVals.add(todayPowerByNow[1]);
                            yVals.add(Float.parseFloat(w));
                            BarChartItem barChartItem = new BarChartItem(devName, xVals, yVals, powerUpOrDown, softApplication, devid);
                            mInterfaceHandler.obtainMessage(HANDLE_SUCC_BAR_RESULT, barChartItem).sendToTarget();
                            // Returning here keeps the failure message below from also being
                            // posted after a success.
                            return;
                        }
                    }
                    mInterfaceHandler.obtainMessage(HANDLE_FAIL_RESULT).sendToTarget();
                }

                // Example: null or empty becomes "0.00", "1.2345" becomes "1.23", and "123.45"
                // becomes "123.", which Float.parseFloat still reads as 123.0. Strings of four or
                // fewer characters pass through unchanged.
                private String floatFormat(String y) {
                    if (StringUtil.isNullOrEmpty(y)) {
                        y = "0.00";
                    } else if (y.length() > 4) {
                        y = y.substring(0, 4);
                    }
                    return y;
                }
            });
        }
    }

    /**
     * Sets isCanShow from the saved prices. An empty map gives false, and a map with the "默认电价"
     * key gives true. Otherwise every device must have a non-empty city that is a key of the map.
     * Example: price keys for cities A and B, with devices in A and C, give false.
     */
    private void checkCanShowMoney() {
        priceMap = CommonUtil.getPrice(softApplication);
        if (priceMap.isEmpty()) {
            isCanShow = false;
        } else {
            if (priceMap.containsKey("默认电价")) {
                isCanShow = true;
            } else {
                if (!priceMap.containsKey("默认电价")) {
                    isCanShow = true;
                    ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null, sharedp.getUserId());
                    for (int i = 0; i < familyInfoDevices.size(); i++) {
                        FamilyInfoDevice familyInfoDevice = familyInfoDevices.get(i);
                        String city = familyInfoDevice.position.city;
                        if (StringUtil.isNullOrEmpty(city)) { //当没有城市,并且没有设置默认电价的情况
                            isCanShow = false;
                        } else {
                            if (!priceMap.containsKey(city)) { //若不存在该城市
                                isCanShow = false;
                            }
                        }
                    }
                }
            }
        }
    }
}
