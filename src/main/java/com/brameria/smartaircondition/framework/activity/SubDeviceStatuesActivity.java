/*
 * Adds push handling to BaseActivity. onCreate registers a local family receiver and a push
 * receiver. The push receiver parses the JSON body, filters it by CMD and timestamp, and calls the
 * abstract refreshDeviceInfo with a RECEIVER_TYPE flag and string arguments. onDestroy unregisters
 * both receivers, and reloginOpenFire asks the chat binder to log in again.
 */
package com.brameria.smartaircondition.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.aircmd.CmdAction;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;

/**
 * 实时接收家庭用户下的设备状态推送
 */
public abstract class SubDeviceStatuesActivity extends BaseActivity {
    private QueryFamilyBroadCast queryFamilyBroadCast;

    protected class QueryFamilyBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A family query broadcast asks for a full reload with RECEIVER_TYPE_ALL and no info
            // arguments.
            refreshDeviceInfo(RECEIVER_TYPE_ALL);
        }
    }

    /**
     * The info order per flag is: STATUES gets uptime, devID, devStatus, level and body. OUTRED
     * gets devType, infratype, bigType and devID. OWNER gets the old name, new name and devID.
     * INFR gets the instruction and devID.
     */
    public abstract void refreshDeviceInfo(int flag, String... info);

    public static final int RECEIVER_TYPE_ALL = 0x1101;
    public static final int RECEIVER_TYPE_STATUES = 0x1102;
    public static final int RECEIVER_TYPE_OUTRED = 0x1103;
    public static final int RECEIVER_TYPE_OWNER = 0x1104;
    public static final int RECEIVER_TYPE_INFR = 0x1105;//红外同步

    private BroadcastReceiver sysReceiver;//消息推送广播
    private LocalBroadcastManager lbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained after BaseActivity's onCreate has finished, and registFamilyBroadCast needs it
        // to be set.
        lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
        registFamilyBroadCast();
        initSysReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sysReceiver != null) {
            unregisterReceiver(sysReceiver);
            // Nulling the field stops a second pass from unregistering again.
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
        if (queryFamilyBroadCast != null) {
            lbManager.unregisterReceiver(queryFamilyBroadCast);
            queryFamilyBroadCast = null;
            // lbManager is cleared together with the receiver, so calling registFamilyBroadCast
            // afterwards requires setting lbManager again.
            lbManager = null;
        }
    }

    private void initSysReceiver() {
        sysReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String body = intent.getStringExtra("body");
                if (StringUtil.isNotNull(body)) {
                    JSONObject jb = null;
                    try {
                        // An unparseable body ends the call with no refresh.
                        jb = JSONObject.parseObject(body);
                    } catch (Exception e) {
                        return;
                    }
                    String uptime = jb.getString("uptime");
                    String devID = jb.getString("devID");
                    String cmdStr = jb.getString("CMD");
                    if ("N0A0".equals(cmdStr)) {//实时解析消息
                        if (checkInfoValid(uptime)) {
                            String devstatus = jb.getString("devStatus");
                            String level = jb.getString("level");
                            refreshDeviceInfo(RECEIVER_TYPE_STATUES, uptime, devID, devstatus, level, body);
                        }
                    } else if ("N1A0".equals(cmdStr)) {//红外外出报警消息
                        LogUtil.log("红外变更");
                        String devType = jb.getString("devType");
                        String infratype = jb.getString("infratype");
                        String bigtype = jb.getString("bigType");
                        refreshDeviceInfo(RECEIVER_TYPE_OUTRED, devType, infratype, bigtype, devID);
                    } else if ("N2A0".equals(cmdStr)) {//修改设备名称消息
                        String userName = jb.getString("userName");
                        String newUserName = jb.getString("newUserName");
                        refreshDeviceInfo(RECEIVER_TYPE_OWNER, userName, newUserName, devID);
                    } else if ("N4A0".equals(cmdStr)) {//红外自学信息
                        LogUtil.log("红外同步");
                        String infraInst = jb.getString("infraInst");
                        // Uses the helper, db and softApplication inherited from BaseActivity. The
                        // last command is saved before subclasses are notified, and there is no
                        // time check here.
                        appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication.getUserInfo().user_id, devID);
                        refreshDeviceInfo(RECEIVER_TYPE_INFR, infraInst, devID);
                    } else if ("N5A0".equals(cmdStr)) {
                        // Logs the receiving screen and uptime before the time check, so stale
                        // messages still leave a log line.
                        LogUtil.log(SubDeviceStatuesActivity.this.getClass().getSimpleName() + "   ----- " + uptime);
                        if (checkInfoValid(uptime)) {
                            String actionID = jb.getString("actionID");
                            String infraInst = jb.getString("inst");
                            // Only a non-empty combined instruction is saved and forwarded.
                            infraInst = CmdAction.setInfra(infraInst, actionID);
                            if (StringUtil.isNotNull(infraInst)) {
                                appDataBaseHelper.modifyDeviceLastCmd(db, infraInst, softApplication
                                        .getUserInfo().user_id, devID);
                                refreshDeviceInfo(RECEIVER_TYPE_INFR, infraInst, devID);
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
        // One receiver serves all three actions; CMD picks the branch.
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
        // Null or empty uptime fails. For example, with DIFF_TIME at 5000 and now at 20000, a send
        // time of 15000 passes and 14999 is discarded as stale.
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

    protected void reloginOpenFire() {
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        // When ChatServiceHandler holds no binder, this call does nothing.
        if (chatBinder != null) {
            chatBinder.relogin();
        }
    }

}
