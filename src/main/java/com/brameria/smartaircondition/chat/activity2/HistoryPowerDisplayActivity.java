/*
 * Shows a device's electricity use: a seven-day history chart in kWh or money, today's and
 * yesterday's totals with a percentage change, a live power chart, and an overload threshold
 * picked from a dialog. dealLogicAfterInitView sets up both charts and sends the history request.
 * Each network call runs on a fresh executor thread and posts the raw reply to
 * SubInterfaceHandler, which parses it and updates the views. A successful history reply fills the
 * chart and the threshold choices and starts a five-second timer. That timer polls current power
 * until onDestroy stops it.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.parser.HistoryPowerParser;
import com.brameria.smartaircondition.chat.response.HistoryPowerResponse;
import com.brameria.smartaircondition.chat.util.LineChartSetting;
import com.brameria.smartaircondition.chat.view.HistoryShowPowerView;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.activity.SubDeviceStatuesActivity;
import com.brameria.smartaircondition.framework.bean.SubBaseResponse;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.segmentControl.SegmentControl;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;

/**
 * Relies on members of the parent activity: mInterfaceHandler, softApplication, appDataBaseHelper,
 * db, and the progress and toast helpers.
 */
public class HistoryPowerDisplayActivity extends SubDeviceStatuesActivity {
    /**
     * Polling interval in milliseconds for the live power timer; the first poll runs 5 s after
     * start, then every 5 s.
     */
    private static final int TASK_PERIOD = 5 * 1000;
    private static final int HANDLE_SUCC_RESULT = 0x2101;
    private static final int HANDLE_SUCC_USER_POWER = 0x2013;
    private static final int HANDLE_SUCC_RESET = 0x2012;
    /**
     * Length of the live power window and the number of blank x labels on that chart.
     */
    public static final int POWER_NUM = 9;
    /**
     * Rolling list of the latest live power readings, never longer than POWER_NUM; the oldest
     * reading is dropped first.
     */
    private List<Float> yValuePower;
    private TextView tv_up_down;
    private TextView tv_down_up;
    private TextView tv_threhold;
    private TextView tv_now;
    private TextView tv_used;
    private LineChart mChart, mChartPower;
    private LineChartSetting mChartSetting, mChartSettingPower;
    private HistoryShowPowerView hsp_today, hsp_yestday;
    /**
     * Seven day labels from CommonUtil.initXSevenDay. The first entry also gives the start date of
     * the history request.
     */
    private ArrayList<String> xValues;
    private String fid, city;
    private int year;
    private String today;
    public List<Float> historyPower;// 每天的历史用电量
    /**
     * Today's and yesterday's usage strings from the history reply. Both stay null until the first
     * successful result, and the segment listener checks for that.
     */
    private String w;
    private String y;
    private ArrayList<String> xValuesPower;
    private String priceUnit;
    private DecimalFormat decimalFormat;
    /**
     * Set while a live power poll is in flight so timer ticks don't stack requests. It is cleared
     * on an empty reply or when the poll result is handled.
     */
    private boolean isRequesting;
    @Bind(R.id.tv_title_t)
    TextView tvTitleT;
    @Bind(R.id.tv_title_y)
    TextView tvTitleY;
    @Bind(R.id.segment_control)
    SegmentControl mSegmentControl;
    private FriendInfo friendInfo;
    @Bind(R.id.tv_unit)
    TextView tv_unit;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Last non-empty upTime seen in a power reply, and how many replies in a row repeated it;
     * addPower uses both to tell the chart whether new data is arriving.
     */
    private String lastUptime = "";
    private int uptimeCount = 0;
    /**
     * Threshold as sent or received, which getShow turns into the matching display item; the index
     * of that item preselects the dialog choice.
     */
    private String currentThreHold = "";
    private int currentThreHoldIndex = 0;
    /**
     * Threshold choices built from the max threshold in the history reply. The field is null until
     * that reply arrives, and while it is null the dialog stays closed.
     */
    private String[] currentItems;
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_history_display);
        // Binding must follow setContentView so the bound ids can be found in the inflated layout.
        ButterKnife.bind(this);
    }


    @Override
    public void dealLogicBeforeInitView() {
        fid = getIntent().getStringExtra("fid");
        friendInfo = appDataBaseHelper.getFriendInfoById(db,
                softApplication.getOpenFireUid(), fid);
        xValues = CommonUtil.initXSevenDay();
        year = CommonUtil.getYear();
        today = CommonUtil.getToday();
        mInterfaceHandler = new SubInterfaceHandler(this);
        // Price lookup uses the city's entry in the price map. It falls back to the default entry
        // when the city is unknown or has no price. priceUnit can still end up empty, which later
        // blocks the money view.
        city = appDataBaseHelper.getFamilyDeviceCity(db, fid);
        HashMap<String, String> prices = CommonUtil.getPrice(softApplication);
        if(city != null){
            priceUnit = prices.get(city);
            if(StringUtil.isNullOrEmpty(priceUnit)){
                priceUnit = prices.get("默认电价");
            }
        }else{
            priceUnit = prices.get("默认电价");
        }
        LogUtil.log("priceUnit : " + priceUnit);
        // US symbols keep a dot as the decimal separator, so formatted values can be read back
        // with Float.parseFloat.
        decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
    }


    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        tv_used = (TextView) findViewById(R.id.tv_used);
        tv_now = (TextView) findViewById(R.id.tv_now);
        mChart = (LineChart) findViewById(R.id.chart1);
        mChartPower = (LineChart) findViewById(R.id.chart_power);
        tv_threhold = (TextView) findViewById(R.id.tv_threhold);
        hsp_today = (HistoryShowPowerView) findViewById(R.id.hsp_today);
        hsp_yestday = (HistoryShowPowerView) findViewById(R.id.hsp_yestday);
        tv_up_down = (TextView) findViewById(R.id.tv_up_down);
        tv_down_up = (TextView) findViewById(R.id.tv_down_up);
    }


    @Override
    public void dealLogicAfterInitView() {
        tv_threhold.setOnClickListener(this);
        mChartSetting = new LineChartSetting(softApplication, mChart);
        mChartSetting.initShowStyle("0.0");
        mChartSetting.setDefaultData(xValues, LineChartSetting.colors[2],
                LineChartSetting.colors[1]);

        yValuePower = new ArrayList<Float>();
        xValuesPower = new ArrayList<>();
        // The live chart starts with nine blank labels and no values; addPower supplies the
        // readings later.
        for(int i = 0; i < POWER_NUM; i++){
            xValuesPower.add("");
        }

        mChartSettingPower = new LineChartSetting(softApplication, mChartPower);
        mChartSettingPower.initShowStyle("0.0");
        mChartSettingPower.showUnit("w");
        mChartSettingPower.setData(xValuesPower, null,
                LineChartSetting.colors[0],  LineChartSetting.colors[1], false);

        // When the first label's month is greater than the last one's, the week crosses a new year
        // and starts in the previous year. Example: "12/28" to "01/03" gives 12 > 1, so the start
        // is (year - 1) + "1228".
        int startYear = Integer.parseInt(xValues.get(0).split("/")[0])
                > Integer.parseInt(xValues.get(xValues.size() - 1).split("/")[0]) ? year - 1 : year;
        getElectricity(startYear + xValues.get(0).replace("/", ""), today);
        mSegmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public boolean onSegmentControlClick(int index) {
                // Switching segments is refused until a history reply has set w and y.
                if(w == null || y == null){
                    return false;
                }
                if(index == 0){
                    showPower();
                }else if(index == 1){
                    // The money view needs a price. Without one, the Setting screen is opened, a
                    // toast is shown, and the control moves back to the kWh segment.
                    if(StringUtil.isNullOrEmpty(priceUnit)){
                        Intent intent = new Intent(softApplication, Setting.class);
                        startActivity(intent);
                        showToastHandle("请设置电价后查看");
                        mSegmentControl.setCurrentIndex(0);
                        return false;
                    }
                    showPowerMoney();
                }
                return true;
            }
        });
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()){
            case R.id.tv_common_back:
                finish();
                break;
            case R.id.tv_threhold:
                showThreholdDialog();
                break;
        }
    }

    /**
     * Reports the "power" scene to the server while this screen is visible; onDestroy reports
     * "run".
     */
    @Override
    protected void onResume() {
        super.onResume();
        sendScence("power");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer must be stopped here, or polling would go on after the screen is gone.
        stopTimeTask();
        sendScence("run");
    }

    /**
     * The dialog preselects currentThreHoldIndex. Picking an item sends it through setThrehold and
     * closes the dialog; the negative button only dismisses it.
     */
    private void showThreholdDialog(){
        // Nothing is shown before the first result, or when only one choice exists.
        if(currentItems == null || currentItems.length == 1)return;
        AlertDialog dialog = new AlertDialog.Builder(HistoryPowerDisplayActivity.this)
                .setTitle("选择阀值")
                .setSingleChoiceItems(currentItems, currentThreHoldIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        setThrehold(currentItems[which]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * Shows the kWh totals to two decimals, today in tv_used and yesterday in tv_now, and draws
     * the history without a price factor.
     */
    private void showPower(){
        tvTitleT.setText("今日(度)");
        tvTitleY.setText("昨日(度)");
        tv_used.setText(decimalFormat.format(Float.parseFloat(w)));
        tv_now.setText(decimalFormat.format(Float.parseFloat(y)));
        tv_unit.setText("度/日期");
        mChartSetting.setData(xValues, historyPower, LineChartSetting.colors[2],
                LineChartSetting.colors[1]);
    }

    /**
     * Totals are rounded to two decimals first and then multiplied by the price. Example: w =
     * "3.456" and price "0.5" give 3.46 × 0.5 = 1.73. The chart gets the price as a coefficient so
     * every day is scaled the same way.
     */
    private void showPowerMoney(){
        tvTitleT.setText("今日(元)");
        tvTitleY.setText("昨日(元)");
        float unit = Float.parseFloat(priceUnit);
        float tFloat = Float.parseFloat(decimalFormat.format(Float.parseFloat(w)));
        tv_used.setText(decimalFormat.format(tFloat * unit));
        float yFloat = Float.parseFloat(decimalFormat.format(Float.parseFloat(y)));
        tv_now.setText(decimalFormat.format(yFloat * unit));
        float coef = 1;
        if (StringUtil.isNotNull(priceUnit)) {
            coef = Float.parseFloat(priceUnit);
        }
        tv_unit.setText("元/日期");
        mChartSetting.setData(xValues, historyPower, LineChartSetting.colors[2],
                LineChartSetting.colors[1], coef);
    }

    /**
     * Without a network only a toast is shown and no request is made. Otherwise a new thread shows
     * progress, posts the history query for the given range, and hides progress. It then toasts a
     * timeout on a null reply, or passes the raw text to the handler as HANDLE_SUCC_RESULT.
     */
    private void getElectricity(final String startDay, final String endDay) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication,
                    R.string.network_is_not_available);
        } else {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    showProgress("获取电量,请等待···");

                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "D8A0");
                    jb.put("devID", fid);
                    jb.put("return", "historyPower");
                    jb.put("start", startDay);
                    jb.put("end", endDay);
                    jb.put("sender",SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("userID", softApplication.getUserInfo().user_id);
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("IMGroup", "");
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    dismissProgress();
                    if (response == null) {
                        showToastHandle("请求超时");
                    } else {
                        mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESULT, response)
                                .sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Sends the chosen item with its "瓦" suffix removed, e.g. "2000瓦" becomes "2000". Only a reply
     * whose RTN matches the expected code stores the value and posts HANDLE_SUCC_RESET; any other
     * RTN shows a failure toast.
     */
    private void setThrehold(final String value) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication,
                    R.string.network_is_not_available);
        } else {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    showProgress("保存数据,请等待···");
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "AIA0");
                    jb.put("devID", fid);
                    jb.put("sender",SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("userID", softApplication.getUserInfo().user_id);
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("IMGroup", "");
                    jb.put("threshold", value.replace("瓦", ""));

                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    dismissProgress();
                    if (response == null) {
                        showToastHandle("请求超时");
                    } else {
                        SubBaseParser subBaseParser = new SubBaseParser();
                        SubBaseResponse mSubBaseResponse = subBaseParser.parse(response);
                        if("AIB0".equals(mSubBaseResponse.RTN)){
                            // The value is written on the worker thread before the message is
                            // posted, so the handler reads the new threshold.
                            currentThreHold = value.replace("瓦", "");
                            mInterfaceHandler.obtainMessage(HANDLE_SUCC_RESET).sendToTarget();
                        }else{
                            showToastHandle("修改失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports the scene on its own thread and does not wait for the result. lng, lat, city and
     * area are sent as fixed values and the device id comes from friendInfo. Only an empty reply
     * produces a toast; the RTN value is read but not acted on.
     */
    private void sendScence(final String scence) {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                SoftApplication softApplication = (SoftApplication) getApplicationContext();
                String uid = SharedPrefHelper.getInstance().getUserId();
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A8A0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", uid);
                jb.put("IMGroup", "");
                jb.put("lng", "0.0");
                jb.put("lat", "0.0");
                jb.put("city", "");
                jb.put("area", "");
                jb.put("scene", scence);
                jb.put("devID", friendInfo.friendId);
                String requestPost = HttpRequestUtil.requestPost(jb
                        .toJSONString());
                if (StringUtil.isNullOrEmpty(requestPost)) {
                    showToastHandle("网络异常,请检查网络后重新进入");
                } else {
                    String rtn = JSONObject.parseObject(requestPost)
                            .getString("RTN");
                    if ("A8B0".equals(rtn)) {
                    }
                }
            }
        });
    }

    /**
     * Called from the timer thread every TASK_PERIOD. The isRequesting guard skips ticks while a
     * poll is pending, and a non-empty reply is posted as HANDLE_SUCC_USER_POWER, whose handler
     * clears the flag.
     */
    private void getUserPowerInfo() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            this.showToastHandle(R.string.network_is_not_available);
        } else {
            if(isRequesting)return;
            isRequesting = true;
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "D8A0");
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                    jb.put("IMGroup", "");
                    jb.put("devID", fid);
                    jb.put("return", "power");
                    String response = HttpRequestUtil.requestPost(jb.toJSONString());
                    if (StringUtil.isNullOrEmpty(response)) {
                        isRequesting = false;
                    } else {
                        mInterfaceHandler.obtainMessage(
                                HANDLE_SUCC_USER_POWER, response).sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Styles three ranges: [0, start) in small font, [start, end) in large font and the given
     * color, and [end, length) in small font. Example: with the 5-char prefix "过载保护\n" and the
     * item "2500瓦", the reset case highlights characters 5 to 10.
     */
    private void initTextViewShow(TextView tv, String text, int start, int end, int color){
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        AbsoluteSizeSpan smallSpanStart = new AbsoluteSizeSpan(getResources()
                .getDimensionPixelSize(R.dimen.font_small));
        ssb.setSpan(smallSpanStart, 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan largeSpan = new AbsoluteSizeSpan(getResources()
                .getDimensionPixelSize(R.dimen.font_large));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(color);
        ssb.setSpan(largeSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(redSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        AbsoluteSizeSpan smallSpanEnd = new AbsoluteSizeSpan(getResources()
                .getDimensionPixelSize( R.dimen.font_small));
        ssb.setSpan(smallSpanEnd, end, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(ssb);
    }

    /**
     * Returns true only when friendInfo is loaded and its big type is not "KG".
     */
    public boolean isHW(){
        return friendInfo != null && !"KG".equals(friendInfo.getBigtype());
    }

    /**
     * Maps a threshold number to its display item and records that item's index. Example: input
     * "2000" with items {"1000瓦", "2000瓦", "2500瓦"} returns "2000瓦" with index 1. An empty input
     * counts as "2500", and an input with no match selects the last item.
     */
    public String getShow(String input){
        if(StringUtil.isNullOrEmpty(input))input = "2500";
        currentThreHoldIndex = currentItems.length - 1;
        for(int i = 0; i < currentItems.length; i++){
            if(input.equals(currentItems[i].replace("瓦",""))){
                currentThreHoldIndex = i;
                return currentItems[i];
            }
        }
        return currentItems[currentThreHoldIndex];
    }

    @SuppressLint("HandlerLeak")
    private class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

        public SubInterfaceHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(canGoNext()){
                super.handleMessage(msg);
                switch (msg.what) {
                    // After a saved threshold, the new value is turned into its display item and
                    // the threshold view is animated and restyled.
                    case HANDLE_SUCC_RESET:
                        currentThreHold = getShow(currentThreHold);
                        threholdAnimation();
                        initTextViewShow(tv_threhold, "过载保护\n" + currentThreHold,
                                "过载保护\n".length(),
                                currentThreHold.length() + "过载保护\n".length(),
                                Color.WHITE);

                        break;
                    case HANDLE_SUCC_RESULT:
                        String response = (String) msg.obj;
                        HistoryPowerParser historyPowerParser = new HistoryPowerParser();
                        HistoryPowerResponse mHistoryPowerResponse = historyPowerParser.parse(response);

                        // A reply without historyPower leaves every view as it was and does not
                        // start the timer.
                        if (mHistoryPowerResponse.historyPower != null) {
                            historyPower = mHistoryPowerResponse.historyPower;
                            w = mHistoryPowerResponse.socketOut_W;
                            y = mHistoryPowerResponse.socketOutY_W;
                            String p = mHistoryPowerResponse.socketOut_P;//当前功率
                            // The initial view follows price availability: money if a price is
                            // set, otherwise kWh; the show methods then draw the seven days.
                            if(StringUtil.isNotNull(priceUnit)){
                                mSegmentControl.setCurrentIndex(1);
                                showPowerMoney();
                            }else{
                                mSegmentControl.setCurrentIndex(0);
                                showPower();
                            }
                            // The current power in the history reply becomes the first point of
                            // the live chart.
                            addPower(p, mHistoryPowerResponse.upTime);
                            // A missing threshold and a missing max threshold both fall back to
                            // "2500".
                            currentThreHold = StringUtil.isNullOrEmpty(mHistoryPowerResponse.threhold) ? "2500" : mHistoryPowerResponse.threhold;
                            if(StringUtil.isNullOrEmpty(mHistoryPowerResponse.maxThreshold)) mHistoryPowerResponse.maxThreshold = "2500";
                            int maxThreshold = Integer.parseInt(mHistoryPowerResponse.maxThreshold);
                            currentItems = CommonUtil.getShowItems(maxThreshold);
                            // The progress bars for today and yesterday are computed from the same
                            // w and y strings.
                            float[] powerShowProgress = CommonUtil.getPowerShowProgress(w,
                                    y);
                            hsp_today.setProgress(powerShowProgress[0]);
                            hsp_yestday.setProgress(powerShowProgress[1]);

                            // Percent change between today's and yesterday's two-decimal totals. A
                            // value of -1 leaves both arrows as they are. A positive value shows
                            // tv_down_up, a negative value shows its absolute value in tv_up_down,
                            // and zero changes neither.
                            int powerUpOrDown = CommonUtil.getPowerUpOrDown(
                                    decimalFormat.format(Float.parseFloat(w)),
                                    decimalFormat.format(Float.parseFloat(
                                            mHistoryPowerResponse.socketOutY_W)));
                            if (powerUpOrDown != -1) {
                                if (powerUpOrDown > 0) {
                                    tv_down_up
                                            .setText(powerUpOrDown + "%");
                                    tv_down_up.setVisibility(View.VISIBLE);
                                    tv_up_down.setVisibility(View.GONE);
                                } else if (powerUpOrDown < 0) {
                                    tv_up_down.setText(Math.abs(powerUpOrDown)
                                            + "%");
                                    tv_down_up.setVisibility(View.GONE);
                                    tv_up_down.setVisibility(View.VISIBLE);
                                }
                            }

                            // Resolves the display item and sets currentThreHoldIndex for the
                            // dialog.
                            currentThreHold = getShow(currentThreHold);
                            initTextViewShow(tv_threhold, "过载保护\n" + currentThreHold,
                                    "过载保护\n".length(),
                                    currentThreHold.length() + "过载保护\n".length() - 1,
                                    Color.WHITE);
                            threholdAnimation();
                            // Later history results reuse the running timer, because startTimeTask
                            // only creates one when timerTask is null.
                            startTimeTask();
                        }
                        break;
                    // Live poll result: clears the in-flight flag, then appends the reading to the
                    // live chart.
                    case HANDLE_SUCC_USER_POWER:
                        isRequesting = false;
                        String resultUserPower = (String) msg.obj;
                        HistoryPowerParser historyPowerParser1 = new HistoryPowerParser();
                        HistoryPowerResponse mHistoryPowerResponse1 = historyPowerParser1.parse(resultUserPower);
                        String p = mHistoryPowerResponse1.socketOut_P;
                        addPower(p, mHistoryPowerResponse1.upTime);
                        break;
                }
            }
        }

        /**
         * Adds the reading (an empty one counts as 0.0) and trims the window to POWER_NUM. The
         * second argument turns false once the same upTime repeats more than twice. Trace: t1
         * gives count 0, then t1 again gives 1, then 2, and a fourth t1 gives 3, so false is
         * passed. An empty upTime leaves the count unchanged.
         */
        private void addPower(String p, String uptime){
            if(StringUtil.isNullOrEmpty(p))p = "0.0";
            yValuePower.add(Float.parseFloat(p));
            if (yValuePower.size() > POWER_NUM) {
                yValuePower.remove(0);
            }
            boolean b = true;
            if(StringUtil.isNotNull(uptime)){
                if(lastUptime.equals(uptime)){
                    uptimeCount++;
                }else{
                    lastUptime = uptime;
                    uptimeCount = 0;
                }
            }
            if(uptimeCount > 2){
                b = false;
            }
            mChartSettingPower.addEntry(yValuePower, b);
        }

        /**
         * Grows the threshold view vertically from zero to full height over one second.
         */
        private void threholdAnimation(){
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(tv_threhold, "scaleY", 0.0f, 1.0f);
            scaleY.setDuration(1000);
            scaleY.start();
        }
    }

    /**
     * The first poll runs one period after scheduling. Calling this again while a task exists does
     * nothing, so only one timer runs at a time.
     */
    private void startTimeTask() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    getUserPowerInfo();
                }
            };
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, TASK_PERIOD, TASK_PERIOD);
        }
    }

    /**
     * Cancels the task and the timer and nulls both so a later start can create a new pair. The
     * method does nothing when no timer exists.
     */
    private void stopTimeTask() {
        if (timer != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Only update code 4354 is looked at. It reads status and level from positions 2 and 3 of msg,
     * so that code needs at least four strings.
     */
    @Override
    public void refreshDeviceInfo(int deviceUpdate, final String... msg) {
        switch (deviceUpdate) {
            case 4354:
                String devstatus = msg[2];
                String slevel = msg[3];
                if ("A005".equals(devstatus)
                        && !(Float.parseFloat(slevel) > 0)) {
                }
                break;
        }
    }
}
