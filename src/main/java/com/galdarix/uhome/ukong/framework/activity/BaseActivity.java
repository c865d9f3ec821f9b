/*
 * Serves as the common base for the app's screens: onCreate fixes portrait orientation, wires up
 * the shared database, preferences and a UI-thread message handler, then calls setContentLayout,
 * dealLogicBeforeInitView, initView and dealLogicAfterInitView in that order. Code on any thread
 * can show progress dialogs and toasts by posting messages to InterfaceHandler, which handles them
 * on the thread that created it. AMap location is started on a worker thread, and locationLock
 * guards it against stop calls from the main thread. An in-process XMPP reconnect broadcast is
 * registered in onCreate and passed to the IMReconnectListen hook. onDestroy unregisters it and
 * removes the activity from the application's live-activity list.
 */
package com.galdarix.uhome.ukong.framework.activity;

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
import com.galdarix.uhome.ukong.action.ActionHelper;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.location.GaodeLocationUtil;
import com.galdarix.uhome.ukong.receiver.NetReceiver;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.service.util.CoreServiceHanlder;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.wifi.util.WifiUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

/**
 * 基类，用来基本惯例一些方法和操作
 * 
 *
 */
public abstract class BaseActivity extends Activity implements
		View.OnClickListener, GaodeLocationUtil.LocationListener {
	protected SoftApplication softApplication;// 软件应用的context实例
	protected SQLiteDatabase db;// 数据库
	protected AppDataBaseHelper appDataBaseHelper;// 数据库的业务操控类
	protected SharedPrefHelper sharedp;// sp的操作类
	protected Handler mInterfaceHandler;
	protected LocalBroadcastManager lbManager;
	/**
	 * Message what codes posted by showProgress, dismissProgress and showToastHandle and
	 * dispatched in InterfaceHandler.handleMessage. The two progress-show codes differ only in the
	 * boolean passed to ProgressUtil: true for HANDLE_PROGRESS_SHOW and false for
	 * HANDLE_PROGRESS_SHOW_CANNOT_DISMISS.
	 */
	protected static final int HANDLE_PROGRESS_DISS = 0x1102;
	protected static final int HANDLE_PROGRESS_SHOW = 0x1101;
	protected static final int HANDLE_PROGRESS_SHOW_CANNOT_DISMISS = 0x1104;
	protected static final int HANDLE_TOAST_SHOW = 0x1103;

	protected static final int GAODEDINGWEI_SUCCEED = 0x315;
	/**
	 * Static, so every activity instance shares the same values; nothing in this class writes
	 * them.
	 */
	public static String latitude = "";
	public static String longitude = "";
	public static String cityname = "";
	public static String area = "";
	/**
	 * Read only once, in onCreate, so a subclass must set it before super.onCreate runs, for
	 * example in a field initializer; changing it later has no effect.
	 */
	public boolean isAllowFullScreen;// 是否全屏幕显示
	protected Boolean openTestCode = false;
	protected ProgressDialog progressDialog;
	private GaodeLocationUtil gaodeLocationUtil = null;
	/**
	 * Guards gaodeLocationUtil, which startLocation writes on a worker thread while stopLocation
	 * and onDestroy read and stop it on the main thread.
	 */
	private final Object locationLock = new Object();
	/**
	 * True from onCreate until onDestroy; startLocation checks it so that a task running after
	 * destruction creates no locator.
	 */
	protected boolean isActivityActive = false;
	private BroadcastReceiver xmppReconnectedBroadcast;
	private WifiUtil mWifiUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		softApplication = (SoftApplication) getApplicationContext();
		// Added here and removed in onDestroy, so each activity stays in the application's list
		// from creation until it is destroyed.
		SoftApplication.unDestroyActivityList.add(BaseActivity.this);
		appDataBaseHelper = AppDataBaseHelper.getInstance(BaseActivity.this);
		db = appDataBaseHelper.getWritableDatabase();
		sharedp = SharedPrefHelper.getInstance();
		// InterfaceHandler is abstract, hence the empty anonymous body. Because it is built
		// without a Looper argument during onCreate on the main thread, every posted message is
		// handled on the UI thread, whichever thread sent it.
		mInterfaceHandler = new InterfaceHandler(BaseActivity.this) {
		};
		isActivityActive = true;

		// Window features must be requested before content is set, which is why this runs ahead of
		// setContentLayout; both branches remove the title bar.
		if (isAllowFullScreen) {
			setFullScreen(true);
		} else {
			setFullScreen(false);
		}
		// These steps run in a fixed order, so initView can rely on the layout already being set,
		// and dealLogicAfterInitView can rely on the views already being initialised.
		setContentLayout();// 设置布局
		dealLogicBeforeInitView();// 逻辑操作代码在控件方法调用之前执行的代码
		initView();// 初始化控件
		dealLogicAfterInitView();// 逻辑操作代码在控件方法调用之后执行的代码
		mWifiUtil = WifiUtil.getInstance(getApplicationContext());
		mWifiUtil.getwifiinfo();
		// Wifi info is re-read whenever the receiver reports a change. The listener is built in a
		// static method, so it captures only the WifiUtil and not this activity.
		NetReceiver.setListener(createNetListener(mWifiUtil));

		initIMReconnectReceiver();
	}

	private static NetReceiver.OnNetWorkchangedListener createNetListener(final WifiUtil wifiUtil) {
		return new NetReceiver.OnNetWorkchangedListener() {
			@Override
			public void OnNetWorkchanged(Context context, Intent intent, Boolean ischange) {
				if (ischange) {
					wifiUtil.getwifiinfo();
				}
			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Lifecycle events are reported to ActionHelper under the subclass's simple class name;
		// onPause reports its event with the label "onStop".
		ActionHelper.pagestatuesAction("onStart",this.getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-fetched if the field is null by the time the activity resumes.
		if (softApplication == null) {
			softApplication = (SoftApplication) getApplicationContext();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionHelper.pagestatuesAction("onStop",this.getClass().getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 设置屏幕全屏显示
	 * 
	 * @param fullScreen
	 */
	public void setFullScreen(boolean fullScreen) {
		// Only the true branch also sets FLAG_FULLSCREEN; the false branch only drops the title.
		if (fullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	/**
	 * 统一设置标题的方法
	 * 
	 * @param str
	 */
	protected void setTitle(String str) {
		((TextView) findViewById(R.id.tv_common_title)).setText(str);
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public abstract void onClickEvent(View v);

	/**
	 * 设置布局
	 */
	public abstract void setContentLayout();

	/**
	 * 逻辑操作代码在控件方法调用之前执行的代码
	 */
	public abstract void dealLogicBeforeInitView();

	/**
	 * 初始化控件
	 */
	public abstract void initView();

	/**
	 * 逻辑操作代码在控件方法调用之后执行的代码
	 */
	public abstract void dealLogicAfterInitView();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses whatever dialog ProgressUtil is showing, so a dialog opened through
		// showProgress does not outlive the activity.
		ProgressUtil.dismissProgressDialog();
		isActivityActive = false;
		SoftApplication.unDestroyActivityList.remove(BaseActivity.this);
		// isActivityActive is cleared before this lock is taken. A startLocation task that gets
		// the lock later sees false and creates nothing; one that got it earlier has its locator
		// stopped here.
		synchronized (locationLock) {
			if (gaodeLocationUtil != null) {
				gaodeLocationUtil.stop();
			}
		}
		// The receiver field is nulled on removal, so a second call does nothing.
		removeReconnectReceiver();
		
	}

	/**
	 * 退出软件的对话框提示
	 */
	public void showSystemExitDialog() {

		// 退出确认对话框
		AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity.this)
				.setMessage("您确定退出吗？")
				.setTitle("友情提示")
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}

						})
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Passes the current OpenFire uid and "customerservice_lv" to
								// deleteSomeoneAllChatRecord and resets the login and preference
								// flags. Only then does it quit the application, close the XMPP
								// connection and unbind the chat and core services.
								appDataBaseHelper.deleteSomeoneAllChatRecord(
										db,
										softApplication.getOpenFireUid(),
										"customerservice_lv");// 删除该用户所有会话记录
								softApplication.setLoginStatus(false);// 登录状态置为未登录
								sharedp.setIsLoginFirest(true);// 修改“是否第一次登录”状态
								sharedp.setIschecked(false);
								softApplication.quit();
								XmppConnection.closeConnection();
								ChatServiceHandler.getInstance().removeBind();
								CoreServiceHanlder.getInstance().removeBind();
							}
						}).create();// 创建
		alertDialog.show();
	}

	/**
	 * 发起高德定位
	 */
	protected void startLocation() {
		// Initialisation runs on a pooled worker thread; results come back through locationFinish
		// because this activity registers itself as the listener.
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				synchronized (locationLock) {
					// Checking both conditions inside the lock means repeated calls create at most
					// one locator, and none once onDestroy has cleared isActivityActive.
					if (gaodeLocationUtil == null && isActivityActive) {
						gaodeLocationUtil = new GaodeLocationUtil();
						gaodeLocationUtil.gaodeinit(getApplicationContext());
						gaodeLocationUtil
								.registLocationListener(BaseActivity.this);
					}
				}
			}
		});
	}

	/**
	 * 停止高德定位
	 */
	protected void stopLocation() {
		synchronized (locationLock) {
			if (gaodeLocationUtil != null) {
				gaodeLocationUtil.stop();
				// Nulling the field lets a later startLocation create a fresh locator.
				gaodeLocationUtil = null;
			}
		}
	}

	/**
	 * 高德定位完成的回掉方法，想要在完成后做其他操作需要重写这个方法
	 */
	@Override
	public void locationFinish(AMapLocation mAMapLocation) {
		// By default each startLocation yields a single fix; an override that wants the same
		// behaviour must call super.
		stopLocation();

	}

	/**
	 * 重新请求登陆IM
	 */
	protected void reconnectIMService() {
		ChatService.ChatBinder mChatBinder = ChatServiceHandler.getInstance().getBinder();
		if (mChatBinder != null)
			mChatBinder.relogin();
	}

	/**
	 * xmpp重连回调
	 * 
	 * @param result
	 *            连接结果
	 */
	public void IMReconnectListen(boolean result) {

	}

	/**
	 * 展示进度条
	 * 
	 * @param msg
	 *            显示内容
	 */
	protected void showProgress(String msg) {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW, msg)
				.sendToTarget();
	}

	/**
	 * 默认不可取消的进度条
	 * 
	 * @param msg
	 */
	protected void showProgress(String msg, boolean canTouchDissmiss) {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_SHOW_CANNOT_DISMISS,
				msg).sendToTarget();
	}

	/**
	 * 关闭进度条
	 */
	protected void dismissProgress() {
		mInterfaceHandler.obtainMessage(HANDLE_PROGRESS_DISS, null)
				.sendToTarget();
	}

	/**
	 * 弹出toast
	 * 
	 * @param msg
	 *            提示内容
	 */
	protected void showToastHandle(String msg) {
		mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, msg).sendToTarget();
	}

	/**
	 * 弹出toast
	 * 
	 * @param msg
	 *            提示内容资源id
	 */
	protected void showToastHandle(int msg) {
		mInterfaceHandler.obtainMessage(HANDLE_TOAST_SHOW, getString(msg))
				.sendToTarget();
	}

	/**
	 * 用来统一处理Handler的消息，其中保存了一个本Activity的弱引用，可通过canGoNext判断其是否已被回收
	 * 
	 * 
	 */
	public abstract class InterfaceHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected even while messages are still queued for
		 * it.
		 */
		private WeakReference<Activity> weakRefActivity;

		public InterfaceHandler(Activity activity) {
			weakRefActivity = new WeakReference<Activity>(activity);
		}

		/**
		 * Returns false once the activity given at construction has been garbage collected.
		 * handleMessage does not call it, so subclasses decide when to check.
		 */
		public boolean canGoNext() {
			Activity activity = weakRefActivity.get();
			if (activity == null) {
				return false;
			}
			return true;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = weakRefActivity.get();
			switch (msg.what) {
			case HANDLE_PROGRESS_SHOW:
				ProgressUtil.showProgressDialog((String) msg.obj, activity, true);
				break;
			case HANDLE_PROGRESS_DISS:
				ProgressUtil.dismissProgressDialog();
				break;
			case HANDLE_TOAST_SHOW:
				ToastUtil.showToast(activity, (String) msg.obj);
				break;
			case HANDLE_PROGRESS_SHOW_CANNOT_DISMISS:
				ProgressUtil.showProgressDialog((String) msg.obj, activity, false);
				break;

			}
		}
	}

	/**
	 * 注册XMPP重连广播
	 */
	private void initIMReconnectReceiver() {
		xmppReconnectedBroadcast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// A missing "isSucced" extra counts as success.
				boolean isSucced = intent.getBooleanExtra("isSucced",true);
				IMReconnectListen(isSucced);
			}
		};
		// Local broadcasts stay inside this process. lbManager is assigned in the same method as
		// the receiver, and removeReconnectReceiver relies on that pairing.
		lbManager = LocalBroadcastManager.getInstance(BaseActivity.this);
		IntentFilter filter = new IntentFilter(
				"com.action.xmpp.reconnected");
		lbManager.registerReceiver(xmppReconnectedBroadcast, filter);
	}

	/**
	 * 取消注册XMPP的广播
	 */
	private void removeReconnectReceiver() {
		if (xmppReconnectedBroadcast != null) {
			lbManager.unregisterReceiver(xmppReconnectedBroadcast);
			xmppReconnectedBroadcast = null;
		}
	}
}
