/*
 * Base for the app's fragment screens. onCreate forces portrait, records the activity in
 * SoftApplication's list of live activities, opens the writable database and the preference
 * helper, and registers a local receiver for chat reconnection. Only then does it call the
 * subclass's initView, so subclasses can use db, sharedp and lbManager there. onDestroy undoes the
 * list entry, the location updates and the receiver. Location is opt-in through startLocation and
 * stopLocation, with results delivered to the overridable locationFinish, and reconnect outcomes
 * go to IMReconnectListen.
 */
package com.brameria.smartaircondition.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;

public abstract class BaseFragmentActivity extends FragmentActivity implements GaodeLocationUtil.LocationListener,View.OnClickListener {

	protected boolean isActivityActive = false;// 该activity是否处于活动状态
	private BroadcastReceiver xmppReconnectedBroadcast;
	protected LocalBroadcastManager lbManager;
	protected SoftApplication softApplication;
	private GaodeLocationUtil gaodeLocationUtil;// 地图定位相关
	protected SharedPrefHelper sharedp;// sharedpreference操作类

	protected static final int HANDLE_PROGRESS_SHOW = 0x1101;// 显示progressBar
	protected static final int HANDLE_PROGRESS_DISS = 0x1102;// 隐藏progressBar
	protected static final int HANDLE_TOAST_SHOW = 0x1103;// 显示toast

	protected AppDataBaseHelper appDataBaseHelper;
	protected SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏形式给出
		softApplication = (SoftApplication) getApplicationContext();
		// Paired with the remove in onDestroy; skipping either step leaves the list holding a
		// stale screen or missing a live one.
		SoftApplication.unDestroyActivityList.add(this);
		// 初始化本地数据库管理类
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		// 获取可写数据库
		db = appDataBaseHelper.getWritableDatabase();
		// 初始化sharedpreference
		sharedp = SharedPrefHelper.getInstance();
		isActivityActive = true;
		initIMReconnectReceiver();// 初始化聊天重连的广播接收者
		// Called last so the subclass finds every field above already set.
		initView();

	}

	@Override
	protected void onStart(){
		super.onStart();
		// Reports entry with the concrete subclass's simple name, e.g. GuideActivityS, not the
		// base class name.
		ActionHelper.pagestatuesAction("onStart", this.getClass().getSimpleName());
	}

	@Override
	protected void onPause(){
		super.onPause();
		// Reports leaving under the "onStop" label, with the same simple name that onStart used.
		ActionHelper.pagestatuesAction("onStop", this.getClass().getSimpleName());
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// 在销毁时移除和这个activity监听的对象
		isActivityActive = false;
		SoftApplication.unDestroyActivityList.remove(this);
		if (gaodeLocationUtil != null){
			// Location is stopped here too, because a subclass may call startLocation without ever
			// calling stopLocation.
			gaodeLocationUtil.stop();
		}
		removeReconnectReceiver();
	}

	/**
	 * 开始定位
	 */
	protected void startLocation(){
		// Creates the locator only once, so repeated calls while it exists do nothing;
		// stopLocation must set it to null before a new start takes effect.
		if (gaodeLocationUtil == null){// 初始化定位
			gaodeLocationUtil = new GaodeLocationUtil();
			gaodeLocationUtil.gaodeinit(getApplicationContext());
			gaodeLocationUtil.registLocationListener(this);
		}
	}

	/**
	 * 停止定位
	 */
	protected void stopLocation(){
		if (gaodeLocationUtil != null){// 停止定位
			gaodeLocationUtil.stop();
			gaodeLocationUtil = null;
		}
	}

	/**
	 * 子类必须实现该方法
	 */
	abstract protected void initView();
	
	/**
	 * 定位返回调用
	 * @param amapLocation
	 */
	public void locationFinish(AMapLocation amapLocation){};

	/**
	 * 初始化聊天重连的广播机制对象
	 */
	private void initIMReconnectReceiver(){
		// The extra defaults to true, so a broadcast without "isSucced" is reported as a
		// successful reconnect.
		xmppReconnectedBroadcast = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				final boolean isSucced = intent.getBooleanExtra("isSucced", true);
				IMReconnectListen(isSucced);
			}
		};
		// 注册intent
		lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
	}

	/**
	 * 移除对象和广播机制 -- 该方法在activity销毁时调用
	 */
	private void removeReconnectReceiver(){
		// The null check and the reset make a second call do nothing. lbManager is always set
		// whenever the receiver is, since initIMReconnectReceiver assigns both.
		if (xmppReconnectedBroadcast != null){
			lbManager.unregisterReceiver(xmppReconnectedBroadcast);
			xmppReconnectedBroadcast  =  null;
		}
	}
	
	/**
	 * 留个子类去实现， 监听IM消息重连，isSuccess是否重连成功
	 */
	public void IMReconnectListen(boolean isSuccess){};
}
