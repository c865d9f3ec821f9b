/*
 * Splash screen that plays a welcome animation, records whether Bluetooth is on, and then routes
 * the user once the animation ends. If the saved checkbox flag is set and a network is available,
 * an XMPP login with the saved account and password runs on an executor thread. Its outcome goes
 * back as a message to SubInterfaceHandler, which opens the guide or home screen on success and
 * the login screen on failure. mInterfaceHandler must exist before the animation ends, because
 * both doLogin and turnToLogin post through it.
 */
package com.brameria.smartaircondition.welcome.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.crash.CrashHandler;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapFileCache2;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapMemoryCache2;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class WelcomeActivityForUhome extends BaseActivity {

	/**
	 * 登录请求的结果
	 */
	private static final int LOGIN_RESULT = 8193;
	/**
	 * 自动登录后，跳转到主界面
	 */
	private static final int TURN_TO_MAIN = 8194;

	private RelativeLayout rootView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_welcome);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Created before the animation starts, so it is ready for the login thread's messages and
		// turnToLogin's delayed post.
		mInterfaceHandler = new SubInterfaceHandler(this);

		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(this);
		// Reset here and set back to true only after a successful auto-login.
		sharedp.setNeedFreshFriend(false);

		/* 友盟相关配置 */
		AnalyticsConfig.enableEncrypt(true);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.openActivityDurationTrack(true);
		MobclickAgent.updateOnlineConfig(this);
	
	}

	@Override
	public void initView() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		TextView titleTextView = (TextView) findViewById(R.id.tv_up_title);
		titleTextView.setText("U控");
	}

	@Override
	public void dealLogicAfterInitView() {
		// The animation end is what starts the login decision in handleLoginEvent.
		rootView.startAnimation(createAnim());
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// On a device with no Bluetooth adapter, the stored Bluetooth status is left unchanged.
		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
					sharedp.setBluetoothStatues(false);
			} else {
				sharedp.setBluetoothStatues(true);
			}
		}

	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		}

	}

	private Animation createAnim() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.welcome_animation);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				handleLoginEvent();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		return anim;
	}

	/**
	 * 登陆
	 */
	public void doLogin() {
		// Credentials are read on the calling thread before the background task starts.
		final String account_String = SharedPrefHelper.getInstance().getCurrentAccount();
		final String password_String = SharedPrefHelper.getInstance().getCurrentPassword();
		ExecutorHelper.getExecutor().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Both flags are false, so doXmppLogin skips the roster setup.
					doXmppLogin(account_String, password_String, false, false);
					CommonUtil.queryFamily();
					sharedp.setNeedFreshFriend(true);
					// Navigation is posted to the handler rather than started from this worker
					// thread.
					mInterfaceHandler.sendEmptyMessage(TURN_TO_MAIN);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including the one thrown for a null connection, sends the
					// user to the login screen.
					mInterfaceHandler.sendEmptyMessage(LOGIN_RESULT);
				} finally {
					// Runs after both success and failure.
					dismissProgress();
				}
			}
		});
	}

	private void doXmppLogin(String account_String, String password_String,
			boolean isOnline, boolean rosterLoad) throws XMPPException {
		/** 在开始连接服务器前，先关闭连接 */
		XmppConnection.closeConnection();
		XMPPConnection connection = XmppConnection.getConnection(isOnline,
				rosterLoad);
		if (connection == null) {
			// A null connection becomes an exception, so doLogin's catch handles it like a failed
			// login.
			throw new XMPPException();
		}
		connection.login(account_String, password_String);
		if (rosterLoad) {
			Roster roster = connection.getRoster();
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		}
		// The image caches and the saved credentials are only touched once login() returns without
		// throwing.
		BitmapFileCache2.clearFileCache();
		BitmapMemoryCache2.clearCache();

		SharedPrefHelper.getInstance().setCurrentAccount(account_String);// 保存用户名

		SharedPrefHelper.getInstance().setCurrentPassword(password_String);// 保存密码

		// 保存到SoftApplication中
		softApplication.setOpenFireUid(account_String);
		UserInfo userInfo = new UserInfo();
		userInfo.user_name = account_String;
		softApplication.setUserInfo(userInfo);
		softApplication.setLoginStatus(true);
		// user_id comes from shared preferences and is set after the new UserInfo is stored.
		softApplication.getUserInfo().user_id = sharedp.getUserId();
	}

	private static class SubInterfaceHandler extends InterfaceHandler {

		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only acts when the base class's canGoNext() allows it; otherwise the message is
			// dropped.
			if (canGoNext()) {
				WelcomeActivityForUhome activity = (WelcomeActivityForUhome) getActivity();
				super.handleMessage(msg);
				switch (msg.what) {
				case LOGIN_RESULT:
					activity.turnToLogin();
					break;
				case TURN_TO_MAIN:
					activity.turnToMain();
					break;
				}
			}
		}
	}

	protected void handleLoginEvent() {
		/**
		 * 如果checkBox选中了，自动登录；如果没有选中，进入登录界面
		 */
		if (sharedp.getIschecked()) {
			// With auto-login on but no network, a toast is shown and the user still goes to the
			// login screen.
			if (!NetUtil.isNetDeviceAvailable(softApplication)) {
				ToastUtil.showToast(getApplicationContext(),
						R.string.network_is_not_available);
				turnToLogin();
			} else {
				doLogin();
			}
		} else {
			turnToLogin();
		}
	}

	protected void turnToMain() {
		Intent intent=null;
		// The guide screen takes precedence over home whenever its preference flag is set.
		if (sharedp.isShowGuide()) {
			intent = new Intent(getApplicationContext(), GuideActivityFir.class);
		}else{
			intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
			intent.putExtra("isNeedFlush", true);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * 手动跳转登录
	 */
	private void turnToLogin() {
		// Navigation is delayed by 500 ms, which also gives the toast from handleLoginEvent time
		// to appear before finish().
		mInterfaceHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ActionHelper.buttonAction("进入U控");
				Intent tointent = new Intent();
				tointent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				tointent.setClass(softApplication, UHomeLogin.class);
				startActivity(tointent);
				finish();
			}
		}, 500);
	}

}
