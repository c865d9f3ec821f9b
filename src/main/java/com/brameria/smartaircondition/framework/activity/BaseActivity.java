/*
 * Abstract base for the app's screens that fixes the start-up and tear-down order. onCreate locks
 * portrait, joins the application's list of live activities, opens the writable database, picks a
 * theme, creates the UI handler and drops the title bar. It then calls the four hooks in order:
 * setContentLayout, dealLogicBeforeInitView, initView, dealLogicAfterInitView. After the hooks it
 * refreshes Wi-Fi info, sets a network-change listener and registers a local receiver for IM
 * reconnect results. The progress and toast helpers post messages to InterfaceHandler instead of
 * touching views, and onDestroy undoes the list entry, any progress dialog and the receiver.
 */
package com.brameria.smartaircondition.framework.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.receiver.NetReceiver;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.wifi.util.WifiUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends Activity implements View.OnClickListener,GaodeLocationUtil.LocationListener{
	/**
	 * Read only in onCreate, so a subclass must set it before super.onCreate runs, for example
	 * with a field initializer.
	 */
	public boolean isAllowFullScreen;
	protected ProgressDialog progressDialog;
	protected SharedPrefHelper sharedp;
	protected SoftApplication softApplication;
	protected AppDataBaseHelper appDataBaseHelper;
	protected SQLiteDatabase db;
	protected Boolean openTestCode=false;
	/**
	 * True from onCreate until onDestroy.
	 */
	protected boolean isActivityActive=false;
	private WifiUtil mWifiUtil;

	protected Handler mInterfaceHandler;
	/**
	 * Message codes that InterfaceHandler.handleMessage switches on; any other code is ignored.
	 */
	protected final static int HANDLE_PROGRESS_SHOW = 0x1101;
	protected final static int HANDLE_PROGRESS_DISS = 0x1102;
	protected final static int HANDLE_TOAST_SHOW = 0x1103;
	protected final static int HANDLE_PROGRESS_SHOW_CANNOT_DISMISS = 0x1104;
	
	protected LocalBroadcastManager lbManager;
	protected final static int GAODEDINGWEI_SUCCEED = 0x0315;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		softApplication = (SoftApplication) getApplicationContext();
		// Added to the application's static list here and removed in onDestroy.
		SoftApplication.unDestroyActivityList.add(this);
		appDataBaseHelper = AppDataBaseHelper.getInstance(this);
		db = appDataBaseHelper.getWritableDatabase();
		sharedp = SharedPrefHelper.getInstance();
		
		// Only the class with this exact name gets the swipe-back theme; every other screen uses
		// the theme stored in preferences. The theme is set before setContentLayout so the layout
		// is built with it.
		if(getClass().getName().equals("com.brameria.smartaircondition.chat.activity.ChatDeviceActivity")){
			setTheme(R.style.AppThemeSwipeback);
		}else{
			setTheme(sharedp.getTheme());
		}
		
		// InterfaceHandler is abstract, so an empty anonymous subclass is created. It is built
		// here on the thread running onCreate, and messages are handled there.
		mInterfaceHandler = new InterfaceHandler(this) {
		};
		
		isActivityActive=true;

		// 对全屏进行点击设置
		if (isAllowFullScreen) {
			// setFullScreen calls requestWindowFeature, which Android accepts only before content
			// is set, so it must come before setContentLayout.
			setFullScreen(true);
		} else {
			setFullScreen(false);
		}
		
		// Hook order: layout first, then data prepared before the views, then view setup, then
		// loading that needs the views.
		setContentLayout();
		// 处理初始化的数据
		dealLogicBeforeInitView();
		// 初始化控件
		initView();
		// 包含下载数据的操作
		dealLogicAfterInitView();
		//需要一开始就获取到wifi的name和pass的。
		mWifiUtil = WifiUtil.getInstance(this.getApplicationContext());
		mWifiUtil.getwifiinfo();
		// The listener is built by a static method, so it captures only the WifiUtil and not this
		// activity.
		NetReceiver.setListener(createNetListener(mWifiUtil));
		initIMReconnectReceiver();//监听IM重连的广播。
	}

	private static NetReceiver.OnNetWorkchangedListener createNetListener(final WifiUtil wifiUtil) {
		return new NetReceiver.OnNetWorkchangedListener() {
			@Override
			public void OnNetWorkchanged(Context context, Intent intent, Boolean ischange) {
				// Wi-Fi info is re-read only when the receiver reports an actual change.
				if(ischange){
					wifiUtil.getwifiinfo();
				}
			}
		};
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Logs page status by simple class name. onPause logs the matching "onStop" event under
		// the same name.
		ActionHelper.pagestatuesAction("onStart", this.getClass().getSimpleName());
	}
    @Override  
    protected void onResume() {  
     super.onResume();  
     // Restores the application reference if it is null before the analytics calls use this
     // screen.
     if (softApplication == null) {
		softApplication = (SoftApplication) getApplicationContext();
	 }
     // Page start here pairs with page end in onPause, both keyed by the same simple class name.
     MobclickAgent.onPageStart(this.getClass().getSimpleName()); //统计页面 
     MobclickAgent.onResume(this);
 
    }  
    @Override  
    protected void onPause() {   
     super.onPause();  
     MobclickAgent.onPause(this);
     MobclickAgent.onPageEnd(this.getClass().getSimpleName());
     ActionHelper.pagestatuesAction("onStop", this.getClass().getSimpleName());
    }
    
    @Override  
    protected void onStop() {   
     super.onStop();  
    }
    
	/**
	 * 如果设置动态全屏，需要复写以下
	 * @param fullScreen
	 */
	public void setFullScreen(boolean fullScreen) {
		// Both branches remove the title bar; only true also sets the fullscreen window flag.
		if (fullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * 加载界面的布局,可以在这里来获取所有的布局的id值
	 */
	public abstract void setContentLayout();

	/**
	 * 进行界面控件初始化之前的一些数据的处理操作
	 */
	public abstract void dealLogicBeforeInitView();

	/**
	 * 初始化Intent传递过来的参数，如果需要初始化view则在此进行，也可能不进行
	 */
	public abstract void initView();

	/**
	 * 在此进行一些数据的下载，如果有数据需要显示到进入到activity中则需要下载数据之后在initView;
	 * 如果数据最近没有更新过那么便可以直接去进行的initView中进行数据的显示
	 */
	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View v);

	/**
	 * Overloads Activity.setTitle for String arguments. It needs a layout containing
	 * tv_common_title, otherwise findViewById returns null and this throws.
	 */
	protected void setTitle(String title) {
		((TextView) findViewById(R.id.tv_common_title)).setText(title);
	}

	@Override
	public void onClick(View v) {
		// Every click on a view that registered this activity is forwarded to the subclass's
		// onClickEvent.
		onClickEvent(v);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog opened through ProgressUtil before the screen goes away.
		ProgressUtil.dismissProgressDialog();
		isActivityActive=false;
		SoftApplication.unDestroyActivityList.remove(this);
		removeReconnectReceiver();
	}
	/**
	 * 系统退出的提示
	 */
	public void showSystemExitDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setMessage("您确定退出吗？")
				.setTitle("友情提示")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// On confirm, this deletes the "customerservice_lv" chat records for the
					// current IM user, marks the user logged out and first-login, quits the app
					// and then closes the XMPP connection.
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						appDataBaseHelper.deleteSomeoneAllChatRecord(db,
								softApplication.getOpenFireUid(),
								"customerservice_lv");
						softApplication.setLoginStatus(false);
						sharedp.setIsLoginFirest(true);
						softApplication.quit();
						XmppConnection.closeConnection();
					}
				}).create();// 创建
		alertDialog.show();// 显示对话框
	}
	
	/**
	 * Location results arrive through locationFinish, which does nothing here unless a subclass
	 * overrides it.
	 */
	protected void startLocation() {
		GaodeLocationUtil.getInstance().registLocationListener(this);
	}
	
	protected void stopLocation() {
		GaodeLocationUtil.getInstance().unregistLocationListener(this);
	}
	
	@Override
	public void locationFinish(AMapLocation amapLocation) {
	}
	
	/**
	 * 以后手动的去重新连接IMService
	 */
	protected void reconnectIMService() {
		ChatServiceHandler instance = ChatServiceHandler.getInstance();
		ChatService.ChatBinder mChatBinder = instance.getBinder();
		// Relogin happens only when the chat service binder is available; otherwise the call does
		// nothing.
		if (mChatBinder != null) {
			mChatBinder.relogin();
		}
	}
	
	/**
	 * 显示进度框
	 * 
	 * @param msg
	 */
	protected void showProgress(String msg) {
		// Posting instead of showing directly lets these helpers be called from any thread. The
		// dialog is shown on the handler's thread.
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, msg)
					.sendToTarget();
		}
	}
	
	/**
	 * 显示进度框
	 */
	protected void showProgress() {
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, getString(R.string._hold_on))
							 .sendToTarget();
		}
	}
	
	/**
	 * 显示进度框，不能被消掉。
	 */
	protected void showProgress(String msg, boolean canTouchDissmiss) {
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS, msg).sendToTarget();
		}
	}
	
	/**
	 * 隐藏进度框
	 */
	protected void dismissProgress() {
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_DISS)
					.sendToTarget();
		}
	}
	
	/**
	 * 显示toast
	 * 
	 * @param msg
	 */
	protected void showToastHandle(String msg) {
		if (mInterfaceHandler != null) {
			mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, msg)
					.sendToTarget();
		}
	}
	
	/**
	 * 显示toast
	 * 
	 * @param msg
	 */
	protected void showToastHandle(int msg) {
		if (mInterfaceHandler != null) {
			// The string resource is resolved on the calling thread before posting.
			mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, getString(msg))
					.sendToTarget();
		}
	}
	
	private BroadcastReceiver xmppReconnectedBroadcast;
	private void initIMReconnectReceiver() {
		xmppReconnectedBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A broadcast without the isSucced extra is treated as a success.
				boolean booleanExtra = intent.getBooleanExtra("isSucced", true);
				 IMReconnectListen(booleanExtra);
			}
		};
		// LocalBroadcastManager delivers only broadcasts sent within this app's process.
		lbManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter("com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, intentFilter);
	}
	
	/**
	 * 解注册广播
	 */
	private void removeReconnectReceiver() {
		// The null check and the reset make a second call a no-op.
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
	
	@SuppressLint("HandlerLeak")
	public static abstract class InterfaceHandler extends Handler {
		private WeakReference<Activity> weakRefActivity;

		public InterfaceHandler(Activity activity) {
			weakRefActivity = new WeakReference<Activity>(activity);
		}

		public Activity getActivity() {
			return weakRefActivity.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The referent may already be cleared; it is passed on as-is, and callers can check
			// canGoNext first.
			Activity activity = weakRefActivity.get();
			switch (msg.what) {
			case HANDLE_PROGRESS_SHOW:
				ProgressUtil.showProgressDialog((String)msg.obj, activity, true);
				break;
			case HANDLE_PROGRESS_SHOW_CANNOT_DISMISS:
				ProgressUtil.showProgressDialog((String)msg.obj, activity, false);
				break;
			case HANDLE_PROGRESS_DISS:
				ProgressUtil.dismissProgressDialog();
				break;
			case HANDLE_TOAST_SHOW:
				ToastUtil.showToast(activity, (String)msg.obj);
				break;
			default:
				break;
			}
		}
		
		/**
		 * True while the activity is still reachable.
		 */
		public boolean canGoNext() {
			Activity activity = weakRefActivity.get();
			return activity != null;
		}
	}
}
