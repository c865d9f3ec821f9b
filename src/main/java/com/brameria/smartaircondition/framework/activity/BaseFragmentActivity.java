/*
 * Gives portrait fragment screens a shared setup. onCreate wires the application, database,
 * preferences and theme, then runs the subclass hooks setContentLayout, dealLogicBeforeInitView,
 * initView and dealLogicAfterInitView in that order, and then registers two receivers. Push
 * broadcasts carry a JSON body; they are filtered by command code and timestamp and passed to the
 * abstract refreshDeviceInfo as a flag plus string arguments. A local family broadcast calls the
 * same method with no arguments. Dialog and toast requests are posted through a Handler that holds
 * the activity weakly, and onDestroy undoes each registration.
 */
package com.brameria.smartaircondition.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.aircmd.CmdAction;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends FragmentActivity implements
        GaodeLocationUtil.LocationListener, View.OnClickListener {
    /**
     * These codes drive InterfaceHandler, and the receivers also pass them as refreshDeviceInfo
     * flags. Their values, 0x1101 to 0x1104, equal the RECEIVER_TYPE constants in
     * SubDeviceStatuesActivity.
     */
    protected static final int HANDLE_PROGRESS_SHOW = 0x1101;
    protected static final int HANDLE_PROGRESS_DISS = 0x1102;
    protected static final int HANDLE_TOAST_SHOW = 0x1103;
    protected static final int HANDLE_PROGRESS_SHOW_CANNOT_DISMISS = 0x1104;
    /**
     * Set true in onCreate and false in onDestroy, so subclasses can test it before doing UI work.
     */
    protected boolean isActivityActive = false;
    protected Handler mInterfaceHandler;

    public SoftApplication softApplication;
    public AppDataBaseHelper appDataBaseHelper;
    public SQLiteDatabase db;
    protected SharedPrefHelper sharedp;
    private QueryFamilyBroadCast queryFamilyBroadCast;
    private LocalBroadcastManager lbManager;
    private BroadcastReceiver sysReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 丢弃保存的 fragment 状态，避免系统恢复 fragment
        if (savedInstanceState != null) {
            // The support FragmentActivity saves fragment state under this key. Removing it before
            // super.onCreate means no fragments are restored, and the subclass builds them afresh.
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        softApplication = (SoftApplication) getApplicationContext();
        // Added here and removed in onDestroy, so the application-wide list holds each screen only
        // while it is alive.
        SoftApplication.unDestroyActivityList.add(this);
        appDataBaseHelper = AppDataBaseHelper.getInstance(this);
        db = appDataBaseHelper.getWritableDatabase();
        sharedp=SharedPrefHelper.getInstance();
        // The theme is chosen before setContentLayout so that the layout inflates with it. Only
        // ChatDeviceActivity gets the swipe-back theme; every other screen uses the one stored in
        // preferences.
        if(getClass().getName().equals("com.brameria.smartaircondition.chat.activity.ChatDeviceActivity")){
            setTheme(R.style.AppThemeSwipeback);
        }else{
            setTheme(sharedp.getTheme());
        }
        isActivityActive = true;
        // Created before the hooks run, so any hook may already call showProgress or
        // showToastHandle. The empty body is required because InterfaceHandler is abstract.
        mInterfaceHandler = new InterfaceHandler(this) {
        };
        setContentLayout();
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
        // lbManager is obtained only after the hooks have run, and registFamilyBroadCast depends
        // on it, so registration must follow this line.
        lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
        registFamilyBroadCast();
        initSysReceiver();
    }

    protected class QueryFamilyBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "com.action.query.family" local broadcast asks the subclass to reload, with no
            // info arguments.
            refreshDeviceInfo(HANDLE_PROGRESS_SHOW);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActionHelper.pagestatuesAction("onStart",getClass().getSimpleName());
    }
    @Override
    protected void onPause() {
        super.onPause();
        ActionHelper.pagestatuesAction("onStop",getClass().getSimpleName());
    }
    @SuppressLint("HandlerLeak")
    public static abstract class InterfaceHandler extends Handler {
        private WeakReference<Activity> weakRefActivity;

        public InterfaceHandler(Activity activity) {
            this.weakRefActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity activity = weakRefActivity.get();
            switch (msg.what) {
                case HANDLE_PROGRESS_SHOW:
                    // This case passes true and HANDLE_PROGRESS_SHOW_CANNOT_DISMISS passes false,
                    // which is the only difference between the two dialog requests.
                    ProgressUtil.showProgressDialog((String) msg.obj, activity, true);
                    break;
                case HANDLE_PROGRESS_SHOW_CANNOT_DISMISS:
                    ProgressUtil.showProgressDialog((String) msg.obj, activity, false);
                    break;
                case HANDLE_PROGRESS_DISS:
                    ProgressUtil.dismissProgressDialog();
                    break;
                case HANDLE_TOAST_SHOW:
                    ToastUtil.showToast(activity, (String) msg.obj);
                    break;
            }
        }

        /**
         * Reports whether the activity is still reachable, so callers can skip work once it has
         * been collected.
         */
        public boolean canGoNext() {
            Activity activity = weakRefActivity.get();
            return activity != null;
        }
    }

    @Override
    public void locationFinish(AMapLocation loc) {

    }

    protected void startLocation() {
        // The listener stays registered until stopLocation, which onDestroy calls. Results arrive
        // in locationFinish, which is empty here so subclasses can override it.
        GaodeLocationUtil.getInstance().registLocationListener(this);
    }

    protected void stopLocation() {
        GaodeLocationUtil.getInstance().unregistLocationListener(this);
    }

    protected abstract void setContentLayout();

    /**
     * 在该方法中处理显示view前的逻辑处理
     */
    protected abstract void dealLogicBeforeInitView();

    /**
     * 初始化界面控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void dealLogicAfterInitView();

    /**
     * 控件点击
     *
     * @param v
     */
    @Override
    public abstract void onClick(View v);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityActive = false;
        SoftApplication.unDestroyActivityList.remove(this);
        stopLocation();
        if (sysReceiver != null) {
            unregisterReceiver(sysReceiver);
            sysReceiver = null;
        }
        unRegistFamilyBroadcat();
    }

    protected void registFamilyBroadCast() {
        queryFamilyBroadCast = new QueryFamilyBroadCast();
        IntentFilter filter = new IntentFilter("com.action.query.family");
        lbManager.registerReceiver(queryFamilyBroadCast, filter);
    }

    protected void unRegistFamilyBroadcat() {
        // The null check makes a repeated call harmless. lbManager is cleared as well, so
        // registering again needs a fresh LocalBroadcastManager first.
        if (queryFamilyBroadCast != null) {
            lbManager.unregisterReceiver(queryFamilyBroadCast);
            queryFamilyBroadCast = null;
            lbManager = null;
        }
    }

    private void initSysReceiver() {
        sysReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A push with no body, or with a body fastjson cannot parse, is dropped without
                // any refresh.
                String body = intent.getStringExtra("body");
                if (StringUtil.isNotNull(body)) {
                    JSONObject jb = null;
                    try {
                        jb = JSONObject.parseObject(body);
                    } catch (Exception e) {
                        return;
                    }
                    String uptime = jb.getString("uptime");
                    String devID = jb.getString("devID");
                    String cmdStr = jb.getString("CMD");
                    // A status message is forwarded only when uptime is recent, as flag
                    // HANDLE_PROGRESS_DISS with uptime, devID, devStatus, level and the raw body,
                    // in that order.
                    if ("N0A0".equals(cmdStr)) {//实时解析消息
                        if (checkInfoValid(uptime)) {
                            String devstatus = jb.getString("devStatus");
                            String level = jb.getString("level");
                            refreshDeviceInfo(HANDLE_PROGRESS_DISS, uptime, devID, devstatus, level, body);
                        }
                    } else if ("N1A0".equals(cmdStr)) {//红外外出报警消息
                        LogUtil.log("红外变更");
                        // Alarm messages skip the time check and send devType, infratype, bigType
                        // and devID.
                        String devType = jb.getString("devType");
                        String infratype = jb.getString("infratype");
                        String bigtype = jb.getString("bigType");
                        refreshDeviceInfo(HANDLE_TOAST_SHOW, devType, infratype, bigtype, devID);
                    } else if ("N2A0".equals(cmdStr)) {//修改设备名称消息
                        // Name changes also skip the time check and send the old name, the new
                        // name and devID.
                        String userName = jb.getString("userName");
                        String newUserName = jb.getString("newUserName");
                        refreshDeviceInfo(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS, userName, newUserName, devID);
                    } else if ("N4A0".equals(cmdStr)) {//红外自学信息
                        LogUtil.log("红外同步");
                        String infraInst = jb.getString("infraInst");
                        // The learned command is stored as the device's last command for the
                        // logged-in user before the subclass is told, so a refresh that reads the
                        // database sees it. This branch has no time check.
                        appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication.getUserInfo().user_id, devID);
                        refreshDeviceInfo(4357, infraInst, devID);//红外同步
                    } else if ("N5A0".equals(cmdStr)) {
                        if (checkInfoValid(uptime)) {

                            String actionID = jb.getString("actionID");
                            String infraInst = jb.getString("inst");
                            // The instruction is combined with actionID. Only a non-empty result
                            // is stored and forwarded; otherwise the message is dropped.
                            infraInst = CmdAction.setInfra(infraInst, actionID);
                            if (StringUtil.isNotNull(infraInst)) {
                                appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication
                                        .getUserInfo().user_id, devID);
                                refreshDeviceInfo(4357, infraInst, devID);//红外同步
                            }
                        }
                    }
                }
            }
        };
        IntentFilter filterImPush = new IntentFilter();
        filterImPush.addAction("com.action.im.push.outred");
        filterImPush.addAction("com.action.im.push.rebound");
        filterImPush.addAction("com.action.im.push.statues");
        // All three push actions share this one receiver, so the CMD field in the body selects the
        // branch, not the intent action.
        CommonUtil.registerAppReceiver(this, sysReceiver, filterImPush);
    }

    /**
     * 根据返回的时间判断最新状态是否有效
     *
     * @param uptime 服务器时间
     * @return
     */
    private boolean checkInfoValid(String uptime) {
        boolean isValid = false;
        // Null or empty uptime is rejected. Otherwise the message is kept unless it is older than
        // Constants.DIFF_TIME, compared against currentTimeMillis. For example, with now at 100000
        // and DIFF_TIME at 30000, a send time of 70000 passes and 69999 fails.
        if (StringUtil.isNotNull(uptime)) {
            long sendTime = DateUtil.getTimeLong(uptime, 0L);
            long current = System.currentTimeMillis();
            if (sendTime < (current - Constants.DIFF_TIME))//丢弃过期的消息
                isValid = false;
            else {
                isValid = true;
            }
        }
        return isValid;
    }

    public void showProgress(String msg) {
        // Each progress and toast helper posts a message instead of touching views. The handler
        // was created in onCreate, so the work runs on the main thread.
        mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, msg).sendToTarget();
    }

    /**
     * 显示等待框
     */
    protected void showProgress() {
        mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, getString(R.string._hold_on)).sendToTarget();
    }

    /**
     * 显示等待框
     *
     * @param msg
     */
    protected void showProgress(String msg, boolean canTouchDissmiss) {
        mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS, msg).sendToTarget();
    }

    /**
     * 关闭等待框
     */
    protected void dismissProgress() {
        mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_DISS).sendToTarget();
    }

    /**
     * handler显示toast
     */
    public void showToastHandle(String msg) {
        mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, msg).sendToTarget();
    }

    public void showToastHandle(int msg) {
        // The string resource is resolved on the calling thread before the message is posted.
        mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, getString(msg)).sendToTarget();
    }

    /**
     * The receivers here call this with one of the codes above or 4357. The order of info depends
     * on the branch in initSysReceiver.
     */
    public abstract void refreshDeviceInfo(int flag, String... info);


}
