/*
 * Builds on the base screen for device views: after the base onCreate has built the views, it
 * listens for a local family-query broadcast and for IM push broadcasts. Each of these becomes a
 * call to the subclass's refreshDeviceInfo with a receiver type and string arguments. Push bodies
 * are JSON whose CMD field selects the case. N0A0 and N5A0 pushes are dropped when their uptime is
 * older than Constants.DIFF_TIME. Infrared pushes also store the instruction through
 * appDataBaseHelper before refreshing. Both receivers are unregistered in onDestroy after the base
 * cleanup.
 */
package com.galdarix.uhome.ukong.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.aircmd.CmdAction;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.StringUtil;

public abstract  class SubDeviceStatuesActivity extends BaseActivity {

	/**
	 * Receiver types passed to refreshDeviceInfo, each with its own argument layout. ALL takes no
	 * args. STATUES takes uptime, devID, devStatus, level and the raw body. OUTRED takes devType,
	 * infratype, bigType and devID. OWNER takes userName, newUserName and devID. INFR takes the
	 * instruction and devID.
	 */
	protected final static int RECEIVER_TYPE_ALL = 0X1101;
	protected final static int RECEIVER_TYPE_STATUES = 0X1102;
	protected final static int RECEIVER_TYPE_OUTRED= 0X1103;
	protected final static int RECEIVER_TYPE_OWNER= 0X1104;
	protected final static int RECEIVER_TYPE_INFR= 0X1105;

	/**
	 * This private field hides BaseActivity's lbManager, so nulling it in unRegistFamilyBroadcat
	 * leaves the base class's own field untouched.
	 */
	private LocalBroadcastManager lbManager;
	private QueryFamilyBroadCast queryFamilyBroadCast;
	private BroadcastReceiver sysReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lbManager = LocalBroadcastManager.getInstance(getApplicationContext());
		registFamilyBroadCast();
		initSysReceiver();
		ChatServiceHandler.getInstance().getBinder();

	}

	@Override
	protected void onDestroy() {
		// Base cleanup runs first. The system-registered push receiver is then unregistered and
		// nulled, so a repeat call skips it.
		super.onDestroy();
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
		if (queryFamilyBroadCast != null) {
			lbManager.unregisterReceiver(queryFamilyBroadCast);
			queryFamilyBroadCast = null;
			// After this runs, registFamilyBroadCast would dereference a null lbManager, so
			// re-registering needs lbManager to be assigned again first.
			lbManager = null;
		}
	}

	protected class QueryFamilyBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every family-query broadcast triggers a full refresh with no extra arguments.
			refreshDeviceInfo(RECEIVER_TYPE_ALL);
		}
	}

	private void initSysReceiver() {
		sysReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String body = intent.getStringExtra("body");

				if (StringUtil.isNotNull(body)) {
					JSONObject jb ;
					try {
						jb = JSONObject.parseObject(body);
					} catch (Exception e) {
						// A body that is not valid JSON is ignored.
						return;
					}
					String uptime = jb.getString("uptime");
					String devID = jb.getString("devID");
					String cmdStr = jb.getString("CMD");
					// Any CMD value other than the five handled below is ignored.
					if ("N0A0".equals(cmdStr)) {
						if (checkInfoValid(uptime)) {
							String devstatus = jb.getString("devStatus");
							String level = jb.getString("level");
							refreshDeviceInfo(RECEIVER_TYPE_STATUES, uptime, devID,
									devstatus, level, body);
						}
					} else if ("N1A0".equals(cmdStr)) {
						LogUtil.log("红外变更");
						String devType = jb.getString("devType");
						String infratype = jb.getString("infratype");
						String bigtype = jb.getString("bigType");
						
						refreshDeviceInfo(RECEIVER_TYPE_OUTRED, devType , infratype , bigtype , devID);
					} else if ("N2A0".equals(cmdStr)) {
						String userName = jb.getString("userName");
						String newUserName = jb.getString("newUserName");
						refreshDeviceInfo(RECEIVER_TYPE_OWNER, userName , newUserName, devID);
					} else if ("N4A0".equals(cmdStr)) {
						LogUtil.log("红外同步");
						String infraInst = jb.getString("infraInst");
						
						// The instruction is stored for the current user and device before the
						// screen refreshes.
						appDataBaseHelper.modifyDeviceLastCmd(db, infraInst , softApplication.getUserInfo().user_id, devID);
						refreshDeviceInfo(RECEIVER_TYPE_INFR, infraInst , devID);

					} else if ("N5A0".equals(cmdStr)) {
						LogUtil.log(SubDeviceStatuesActivity.this.getClass().getSimpleName() +"   ----- "+ uptime);
						if (checkInfoValid(uptime)) {
							String actionID = jb.getString("actionID");
							String infraInst = jb.getString("inst");
							// The raw instruction is combined with actionID by CmdAction.setInfra;
							// if the result fails StringUtil.isNotNull, nothing is stored or
							// refreshed.
							infraInst = CmdAction.setInfra(infraInst, actionID);
							if (StringUtil.isNotNull(infraInst)) {
								appDataBaseHelper.modifyDeviceLastCmd(db, infraInst , softApplication.getUserInfo().user_id, devID);
								refreshDeviceInfo(RECEIVER_TYPE_INFR, infraInst , devID);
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
		// Only the app itself may send these pushes: not exported from Android 13 on, and before that
		// only a sender holding the app's own signature permission gets through
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(sysReceiver, filterImPush, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(sysReceiver, filterImPush, getPackageName() + ".permission.PUSH", null);
		}
	}

	/**
	 * 检查数据是否有效
	 * 
	 * @param indate
	 *            时间
	 * @return true：有效；false：无效
	 */
	private boolean checkInfoValid(String indate) {
		boolean isValid = false;
		if (StringUtil.isNotNull(indate)) {
			// Data is valid when sendTime is at or after current minus DIFF_TIME. An uptime that
			// parses to exactly that cutoff passes, and one a millisecond earlier fails. An indate
			// that fails StringUtil.isNotNull returns false.
			long sendTime = DateUtil.getTimeLong(indate, 0);
			long current = System.currentTimeMillis();
			if (sendTime < (current - Constants.DIFF_TIME)) {
				isValid = false;
			} else {
				isValid = true;
			}
		}
		return isValid;
	}

	/**
	 * 刷新界面中状态栏信息
	 * 
	 * @param receiverType
	 *            0x1101:全部刷新 0x1102：刷新设备状态
	 * @param args
	 *            具体信息（如设备状态）
	 */
	public abstract void refreshDeviceInfo(int receiverType, String... args);

	/**
	 * 登录IM服务器
	 */
	protected void reloginOpenFire() {
		ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
		if (chatBinder != null)
			chatBinder.relogin();
	}

}
