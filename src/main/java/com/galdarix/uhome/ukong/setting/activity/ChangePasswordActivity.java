/*
 * Password change by SMS-style code over an XMPP connection. getauth checks the phone field,
 * starts a 60-second countdown on the code button and sends an AuthPacket from a background task.
 * changePWD checks all fields and sends a ForgotpwPacket with the code, the user name and the MD5
 * of the password. Both register an IQ listener that posts its outcome to timerHandler, which
 * updates the UI on the main thread. connection and packetListener are shared between the two
 * flows and onDestroy, which detaches the current listener and drops pending handler messages.
 */
package com.galdarix.uhome.ukong.setting.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.StringUtils;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.VerifyCheck;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.mpacket.AuthPacket;
import com.galdarix.uhome.ukong.xmppmanager.mpacket.ForgotpwPacket;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ChangePasswordActivity extends BaseActivity {

	private TextView tv_title;
	/**
	 * Handler message codes; they only need to differ from each other.
	 */
	private static final int TIME_INTERVAL = 4354;
	private static final int TOAST_MSG = 4353;
	/**
	 * Seconds left before the code button is enabled again; each tick lowers it and it goes back
	 * to 60 on reaching zero.
	 */
	private int time = 60;
	private Button btn_get_auth;
	private EditText et_phone;
	private EditText et_auth;
	private EditText et_pwd;
	private EditText et_repwd;
	private XMPPConnection connection;
	private PacketListener packetListener;
	private String phoneNub;

	/**
	 * Built without a Looper, so it binds to the thread that creates the activity. Background
	 * tasks and packet listeners post here instead of touching views themselves.
	 */
	private Handler timerHandler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TOAST_MSG:
				ProgressUtil.dismissProgressDialog();
				ToastUtil.showToast(getApplicationContext(), (String) msg.obj);
				// Only the successful password change sets arg1 to 5. Message.obtain leaves arg1
				// at 0 in the other cases, so the screen stays open.
				if (msg.arg1 == 5)
					finish();
				break;
			case TIME_INTERVAL:

				// Example: the first tick arrives one second after getauth, turns 60 into 59 and
				// shows "(59秒)". The 60th tick reaches 0, restores the label and enables the
				// button.
				time--;
				// 剩于次数等于零时，让按键可以被点击，
				if (time == 0) {
					btn_get_auth.setText("获取验证码");
					btn_get_auth.setEnabled(true);
					time = 60;
				} else {
					btn_get_auth.setText("获取验证码(" + time + "秒)");
					// 每隔一秒就刷新一次textview上的剩于次数
					timerHandler.sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_change_password);
	}

	@Override
	public void dealLogicBeforeInitView() {
		this.phoneNub = getIntent().getStringExtra("phone");
	}

	@Override
	public void initView() {
		tv_title = (TextView) findViewById(R.id.main_title_title);
		tv_title.setText("修改密码");
		findViewById(R.id.main_title_back_linear).setOnClickListener(this);
		btn_get_auth = (Button) findViewById(R.id.change_btn_getauth);
		et_phone = (EditText) findViewById(R.id.change_et_phone);
		et_phone.setText(phoneNub);
		et_auth = (EditText) findViewById(R.id.change_et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_repwd = (EditText) findViewById(R.id.et_repwd);

		btn_get_auth.setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

		// If this runs after initView, the number stored in preferences replaces the intent's
		// "phone" value set there.
		et_phone.setText(SharedPrefHelper.getInstance().getPhoneNumber());
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.change_btn_getauth:
			getauth();
			break;
		case R.id.btn_submit:
			changePWD();
			break;
		case R.id.main_title_back_linear:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getauth() {
		CommonUtil.hideSoftKey(ChangePasswordActivity.this);
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) { // 网络不可用
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			// Read on the main thread and kept final so the background task can capture it.
			final String username = softApplication.getUserInfo().user_name;
			final String mobile = et_phone.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(mobile)) {
				ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
			} else if (mobile.length() != 11) {
				ToastUtil.showToast(getApplicationContext(), "输入手机号码有误");
			} else {
				btn_get_auth.setText("获取验证码(" + time + "秒)");
				// Disabled for the whole countdown, so no second request can start until time
				// reaches 0.
				btn_get_auth.setEnabled(false);
				timerHandler.sendEmptyMessageDelayed(TIME_INTERVAL, 1000);
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						// Stored in the field so onDestroy can detach the listener from this same
						// connection.
						connection = XmppConnection.getConnection(false);
						AuthPacket noteIQ = new AuthPacket();
						noteIQ.setUsername(username);
						noteIQ.setMobile_number(mobile);
						// 接收服务器返回的消息
						PacketFilter packetFilter = new PacketTypeFilter(IQ.class);
						packetListener = new PacketListener() {

							@Override
							public void processPacket(Packet packet) {
								AuthPacket mAuthPacket = (AuthPacket) packet;
								LogUtil.log("result : " + mAuthPacket.getResult());
								try {
									// The parse result is discarded; it only decides the branch.
									// For example, a result of "0" parses and shows the sent
									// message, while a non-numeric result throws and is shown as
									// the toast text itself.
									Integer.parseInt(mAuthPacket.getResult());
									Message msg = Message.obtain();
									msg.what = TOAST_MSG;
									msg.obj = "验证码已发送,请注意查收";
									timerHandler.sendMessage(msg);
								} catch (Exception e) {
									Message msg = Message.obtain();
									msg.what = TOAST_MSG;
									msg.obj = mAuthPacket.getResult();
									timerHandler.sendMessage(msg);
								}
								// Removed after the first IQ so later packets do not trigger it
								// again.
								connection.removePacketListener(this);
								// Cleared only if the field still points here, because a newer
								// request may already have put its own listener there.
								if (packetListener == this)
									packetListener = null;
							}
						};
						// Added before sending so that a quick reply cannot arrive while no
						// listener is registered.
						connection.addPacketListener(packetListener, packetFilter);
						connection.sendPacket(noteIQ);
						return null;
					}
				}.execute();
			}
		}
	}

	/**
	 * 更改密码
	 */
	private void changePWD() {
		if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) { // 网络不可用
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			CommonUtil.hideSoftKey(ChangePasswordActivity.this);


			// Validation also runs in the background, so each error is reported through
			// showToastHandle rather than a direct toast.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					final String username = softApplication.getUserInfo().user_name;
					final String phone = et_phone.getText().toString();
					final String auth = et_auth.getText().toString();
					final String pwd = et_pwd.getText().toString();
					final String repwd = et_repwd.getText().toString();
					if (StringUtil.isNullOrEmpty(phone)) {
						showToastHandle("请输入手机号码");
					} else if (phone.length() != 11) {
						showToastHandle("输入手机号码有误");
					} else if (StringUtil.isNullOrEmpty(auth)) {
						showToastHandle("请输入验证码");
					} else if (StringUtil.isNullOrEmpty(pwd)) {
						showToastHandle("请输入密码");
					} else if (StringUtil.isNullOrEmpty(repwd)) {
						showToastHandle("请再次输入密码");
					} else if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
						showToastHandle("两次密码不一致");
					} else {
						// Dismissed either in the listener or when the handler shows any
						// TOAST_MSG, so the failure path below also closes it.
						showProgress("请等待...");
						try {
							connection = XmppConnection.getConnection(false);
							ForgotpwPacket forgotpwPacket = new ForgotpwPacket();
							String text = et_auth.getText().toString();
							forgotpwPacket.setCaptcha(text);
							forgotpwPacket.setUsername(username);
							// The server receives the MD5 hash of the password, not the plain
							// text.
							forgotpwPacket.setPassword(StringUtils.hash(repwd, "MD5"));
							PacketFilter packetFilter = new PacketTypeFilter(IQ.class);
							packetListener = new PacketListener() {
								// 服务器返回来修改密码消息后
								@Override
								public void processPacket(Packet packet) {
									ProgressUtil.dismissProgressDialog();
									AuthPacket mAuthPacket = (AuthPacket) packet;
									// Success is recognised only by this exact string. Any other
									// result, including an error text, is shown to the user
									// unchanged.
									if ("成功".equals(mAuthPacket.getResult())) {
										Message msg = Message.obtain();
										msg.what = TOAST_MSG;
										msg.obj = "密码修改成功";
										msg.arg1 = 5;
										timerHandler.sendMessage(msg);
										// Both stores receive the same MD5 value; sharedp also
										// gets the plain length of the new password.
										sharedp.setShowPwd(pwd.length());
										String md5_pwd = StringUtils.hash(pwd, "MD5");
										sharedp.setPassword(md5_pwd);
										SharedPrefHelper.getInstance().setCurrentPassword(md5_pwd);
									} else {
										Message msg = Message.obtain();
										msg.what = TOAST_MSG;
										msg.obj = mAuthPacket.getResult();
										timerHandler.sendMessage(msg);
									}
									connection.removePacketListener(this);
									if (packetListener == this)
										packetListener = null;
								}
							};
							connection.addPacketListener(packetListener, packetFilter);
							connection.sendPacket(forgotpwPacket);
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = Message.obtain();
							msg.what = TOAST_MSG;
							msg.obj = "修改密码失败,请稍后重试";
							timerHandler.sendMessage(msg);
						}
					}

					return null;
				}
			}.execute();
		}
	}

	@Override
	public void onDestroy() {
		// Stops the countdown and pending toasts so that no message reaches the views of a
		// destroyed screen.
		timerHandler.removeCallbacksAndMessages(null);
		// Copied to a local first because a listener running on another thread may set the field
		// to null at any moment.
		PacketListener listener = packetListener;
		if (connection != null && listener != null)
			connection.removePacketListener(listener);
		super.onDestroy();
	}
}
