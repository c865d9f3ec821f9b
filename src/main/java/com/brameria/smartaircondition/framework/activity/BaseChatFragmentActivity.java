/*
 * Abstract FragmentActivity base for chat screens with a smaller start-up than BaseActivity.
 * onCreate locks portrait, joins the application's list of live activities, opens the writable
 * database and registers the local IM-reconnect receiver before calling initView. Reconnect
 * results reach IMReconnectListen. onDestroy leaves the list, stops location updates and
 * unregisters the receiver. Clicks go straight to the subclass's onClick.
 */
package com.brameria.smartaircondition.framework.activity;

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

public abstract class BaseChatFragmentActivity extends FragmentActivity implements GaodeLocationUtil.LocationListener,View.OnClickListener{
	protected SharedPrefHelper sharedp;
	protected SoftApplication softApplication;
	protected AppDataBaseHelper appDataBaseHelper;
	protected SQLiteDatabase db;
	protected boolean isActivityActive=false;
	
	/**
	 * Same values as in BaseActivity, but no handler in this class reads them.
	 */
	protected final static int HANDLE_PROGRESS_SHOW = 0x1101;
	protected final static int HANDLE_PROGRESS_DISS = 0x1102;
	protected final static int HANDLE_TOAST_SHOW = 0x1103;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		softApplication = (SoftApplication) getApplicationContext();
		SoftApplication.unDestroyActivityList.add(this);
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		sharedp = SharedPrefHelper.getInstance();
		isActivityActive=true;
		// Registered before initView, so a reconnect broadcast can arrive while the subclass is
		// still setting up.
		initIMReconnectReceiver();//监听重连的服务。
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		ActionHelper.pagestatuesAction("onStart", this.getClass().getSimpleName());
	}
	
	@Override  
    protected void onPause() {   
     super.onPause();  
     ActionHelper.pagestatuesAction("onStop", this.getClass().getSimpleName());
    }
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		isActivityActive=false;
		SoftApplication.unDestroyActivityList.remove(this);
		// Runs on every destroy, whether or not startLocation was called.
		stopLocation();
		removeReconnectReceiver();
	}
	
	protected abstract void initView();
	
	/**
	 * Redeclared abstract so each subclass handles clicks itself, without the onClickEvent step
	 * that BaseActivity uses.
	 */
	@Override
	public abstract void onClick(View v);
	
	protected void startLocation() {
		GaodeLocationUtil.getInstance().registLocationListener(this);
	}
	
	protected void stopLocation() {
		GaodeLocationUtil.getInstance().unregistLocationListener(this);
	}
	
	@Override
	public void locationFinish(AMapLocation amapLocation) {
	}
	
	private BroadcastReceiver xmppReconnectedBroadcast;
	protected LocalBroadcastManager lbManager;
	private void initIMReconnectReceiver() {
		xmppReconnectedBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing isSucced extra counts as a successful reconnect.
				boolean booleanExtra = intent.getBooleanExtra("isSucced", true);
				 IMReconnectListen(booleanExtra);
			}
		};
		lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
	}
	
	/**
	 * 解注册广播
	 */
	private void removeReconnectReceiver() {
		if (xmppReconnectedBroadcast != null) {
			lbManager.unregisterReceiver(xmppReconnectedBroadcast);
			xmppReconnectedBroadcast = null;
		}
	}
	
	/**
	 * 子类如果需要处理IM重连结果需要重写此方法。
	 */
	public void IMReconnectListen(boolean errorDetail) {
	}
	
}
