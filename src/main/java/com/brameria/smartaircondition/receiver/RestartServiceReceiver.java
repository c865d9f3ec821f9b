/*
 * Drives the app's background services from system broadcasts. For a logged-out user, only the
 * core service binding is removed. For a logged-in user with an id, clock ticks, connectivity
 * changes and a repeat broadcast each call handleBackThread, which is forced only for connectivity
 * changes. handleBackThread starts or ends fencing based on the current account's fence count, and
 * starts or closes the chat binder's background fetch thread, depending on whether a network
 * device is available. Both binders come from singleton handlers and are skipped when null.
 */
package com.brameria.smartaircondition.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.thirdplatform.database.FenceDao;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.List;

/**
 * 定时采集器的执行命令的广播
 *
 */
public class RestartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isLogin = SharedPrefHelper.getInstance().isLogin();
        String userId = SharedPrefHelper.getInstance().getUserId();
        // Being logged out takes priority over any stored user id; a logged-in user with an empty
        // id gets no handling at all.
        if (!isLogin) {
            CoreServiceHanlder coreservicehandler = CoreServiceHanlder.getInstance();
            coreservicehandler.removeBind();
        } else if (!StringUtil.isNullOrEmpty(userId)) {
            String action = intent.getAction();
            // Only these three actions are acted on; any other action is ignored.
            if (Intent.ACTION_TIME_TICK.equals(action)) {
                LogUtil.log("系统❤️跳");
                handleBackThread(context, false);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                LogUtil.log("网络变化");
                // Only a connectivity change passes isForce as true to initBackGetThread.
                handleBackThread(context, true);
            } else if ("com.action.repeate".equals(action)) {
                LogUtil.log("轮询广播");
                handleBackThread(context, false);
            }
        }
    }


    /**
     * 处理后台应用Servcie里面的各服务
     *
     * @param context
     * @param isForce 是否强制
     */
    public void handleBackThread(Context context, boolean isForce) {
        SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
        if (NetUtil.isNetDeviceAvailable(context)) {
            if (coreBind != null) {
                SQLiteDatabase rdb = AppDataBaseHelper.getInstance(context)
                        .getReadableDatabase();
                // Fencing runs only while the current account has at least one stored fence; a
                // count of 0 ends it.
                long count = FenceDao.getFenceCount(rdb, SharedPrefHelper.getInstance().getCurrentAccount());
                if (count == 0) {
                    coreBind.endFence();
                } else {
                    coreBind.startFence();
                }
            }

            ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
            if (chatBinder != null) {
                chatBinder.initBackGetThread(isForce);
            }

        } else {
            // Without a network, both fencing and the background fetch thread are stopped, with
            // each call still guarded against a missing binder.
            if (coreBind != null) {
                coreBind.endFence();
            }

            ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
            if (chatBinder != null) {
                chatBinder.closeBackGetThread();
            }
        }
    }


    /**
     * Scans every running service for ChatService by class name; the loop has no break, and the
     * result only records whether any match was seen.
     */
    private boolean isServiceRuning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRuning = false;
        List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceInfos) {
            String clsName = runningServiceInfo.service.getClassName();
            if ("com.brameria.smartaircondition.service.ChatService".equals(clsName)) {
                isRuning = true;
            }
        }
        return isRuning;
    }
}
