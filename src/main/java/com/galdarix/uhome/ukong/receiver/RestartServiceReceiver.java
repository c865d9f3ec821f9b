/*
 * Handles a restart broadcast on a background thread. Without a network it closes the XMPP
 * connection. With a network and a logged-in application, it restores the saved account into
 * SoftApplication when the chat service isn't running and the saved checked flag is set, then asks
 * the chat binder, if there is one, to log in again. The whole flow is skipped when CommonUtil's
 * platform check returns true.
 */
package com.galdarix.uhome.ukong.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.login.bean.UserInfo;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.List;
import java.util.concurrent.Executors;

/**
 * 从后台重启service的广播
 */
public class RestartServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The work runs off the main thread because onReceive has to return quickly. Each
		// broadcast builds a new cached pool.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				
				if (!CommonUtil.isPlatformHaier((SoftApplication) context.getApplicationContext())) { // 不是海尔平台
						
					// 接受重启消息后，处理绑定
					LogUtil.log("receiver : " + intent.getAction());
					if (!NetUtil.isNetDeviceAvailable(context)) { // 没有网络
						XmppConnection.closeConnection();
					} else { // 有网络时，重连接
						if (SoftApplication.softApplication != null && SoftApplication.softApplication.isLogin()) {
							// 判断service是否在运行
							boolean serviceRuning = isServiceRuning(context);
							if (!serviceRuning) {
								// The saved-login restore happens only when the service isn't
								// running, while the relogin below runs either way.
								boolean ischecked = SharedPrefHelper.getInstance().getIschecked();
								if (ischecked) {
									// 已经登录
									SoftApplication softApplication = (SoftApplication) context
											.getApplicationContext();
									SharedPrefHelper shHelper = SharedPrefHelper
											.getInstance();
									String account_String = shHelper
											.getCurrentAccount();
									softApplication
											.setOpenFireUid(account_String);
									UserInfo userInfo = new UserInfo();
									userInfo.user_name = account_String;
									userInfo.user_id = shHelper.getUserId();
									softApplication.setUserInfo(userInfo);
									softApplication.setLoginStatus(true);
								}
							}
							// 根据binding情况来进行再起动作

							ChatService.ChatBinder binder = ChatServiceHandler
									.getInstance().getBinder();
							// With no binder from ChatServiceHandler, no relogin is attempted,
							// though any restored account state stays set.
							if (binder != null) {
								// 重新登录
								binder.relogin();
							}
						}
					}
				}
			}
		});
	}

	public boolean isServiceRuning(Context context) {
		boolean isRuning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service. Services are matched by exact class
		// name, and the loop keeps going after a match.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			ActivityManager.RunningServiceInfo serviceInfo = serviceList
					.get(i);
			if ("com.brameria.smartaircondition.service.ChatService"
					.equals(serviceInfo.service.getClassName())) {
				LogUtil.log("服务进行中...");
				isRuning = true;
			}
		}

		return isRuning;
	}

}
