/*
 * Registers a new account on an XMPP server, then logs straight in with the same credentials.
 * startRegist validates the form and, on a worker thread, sends an AccountRegistration IQ through
 * doXmppRegister. Success posts WHAT_LOGIN to SubInterfaceHandler, which calls startLogin.
 * startLogin then runs dologin, getFriendList and getUserId_2 in that order on another worker
 * thread, and the last of these opens GuideActivityFir. Failures are raised as XMPPError codes
 * 201, 202 or 203 and end in a toast or in WHAT_LOGIN_FAIL, which closes the connection and
 * finishes the activity.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.util.VerifyCheck;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.IMUseridPacket;

import java.util.Collection;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import com.brameria.smartaircondition.xmppmanager.mpacket.AccountRegistration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.XMPPError;

@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class Regist extends BaseActivity {

	private EditText et_phone;
	private EditText et_auth;
	private EditText et_pwd;
	private EditText et_repwd;
	// phone and pwd are set in startRegist and read again by startLogin on another thread, so
	// login uses exactly the credentials that were registered.
	private String phone; // 手机号码
	private String pwd; // 密码
	// Message codes for SubInterfaceHandler: WHAT_LOGIN starts the login chain, and
	// WHAT_LOGIN_FAIL marks the user logged out and closes the screen.
	private static final int WHAT_LOGIN = 8450;
	private static final int WHAT_LOGIN_FAIL = 8449;
	// Assigned only in getUserId_2; doXmppRegister and dologin each use their own local connection
	// variable.
	private XMPPConnection connection;
	protected static final int REGISTERR = 2000;
	protected static final int GETAUTHNUMBER = 2001;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_regist);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Created before the views, so the handler exists before any click can start a worker that
		// posts to it.
		mInterfaceHandler = new SubInterfaceHandler(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.btn_get_auth).setOnClickListener(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_auth = (EditText) findViewById(R.id.et_auth);
		et_pwd = (EditText) findViewById(R.id.et_pw);
		et_repwd = (EditText) findViewById(R.id.et_pw2);
		findViewById(R.id.ll_notice).setVisibility(View.GONE);
	}

	@Override
	public void dealLogicAfterInitView() {
		setTitle("注册");
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.btn_submit:
			startRegist();
			break;
		default:
			break;
		}
	}

	private void startRegist() {
		CommonUtil.hideSoftKey(this);
		phone = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString();
		String repwd = et_repwd.getText().toString();
		// A phone containing CKRLV in any letter case is refused as already registered. This check
		// comes before the emptiness and length checks.
		if (phone.toUpperCase().contains("CKRLV")) {
			ToastUtil.showToast(getApplicationContext(), "此账号已注册");
		} else if (StringUtil.isNullOrEmpty(phone)) {
			ToastUtil.showToast(getApplicationContext(), "请输入手机号码");
		} else if (phone.length() != 11) {
			ToastUtil.showToast(getApplicationContext(), "请输入正确的手机号码");
		} else if (StringUtil.isNullOrEmpty(pwd)) {
			ToastUtil.showToast(getApplicationContext(), "请输入密码");
		} else if (!VerifyCheck.isPasswordVerify(pwd)) {
			ToastUtil.showToast(getApplicationContext(), "密码请输入6-12位数字或字母");
		} else if (StringUtil.isNullOrEmpty(repwd)) {
			ToastUtil.showToast(getApplicationContext(), "请再次输入密码");
		} else {
			if (!VerifyCheck.isPwdEqualsConfirmPwd(pwd, repwd)) {
				ToastUtil.showToast(getApplicationContext(), "两次密码不一致");
			} else {
				// Network is checked only after the whole form has passed validation.
				if (!NetUtil.isNetDeviceAvailable(softApplication)) {
					ToastUtil.showToast(softApplication, R.string.network_is_not_available);
				} else {
					Executors.newCachedThreadPool().execute(new Runnable() {

						@Override
						public void run() {
							try {
								// On success the length of the plain password is stored through
								// setShowPwd (6 for a six-character password). WHAT_LOGIN then
								// hands control back to the handler, which starts the login.
								doXmppRegister(phone, CrcUtil.MD5(pwd));
								sharedp.setShowPwd(pwd.toString().length());
								mInterfaceHandler.obtainMessage(WHAT_LOGIN).sendToTarget();
								dismissProgress();
								showToastHandle("注册成功");
							} catch (XMPPException e) {
								dismissProgress();
								XMPPError xmppError = e.getXMPPError();
								// doXmppRegister raises 201 when the server reports a conflict and
								// 202 for any other error reply or no reply. 201 and 202 only show
								// a toast. Other codes post WHAT_LOGIN_FAIL.
								if (201 == xmppError.getCode()) {
									showToastHandle("该账号已经注册");
								} else if (202 == xmppError.getCode()) {
									showToastHandle("注册失败");
								} else if (203 == xmppError.getCode()) {
									mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
								} else {
									softApplication.setLoginStatus(false);
									mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
								}
								e.printStackTrace();
							} catch (Exception e) {
								showToastHandle("网络不稳定，注册失败！");
								e.printStackTrace();
							} finally {
								// The progress dialog is dismissed on every exit from the worker,
								// including paths that already dismissed it.
								dismissProgress();
							}
						}
					});
				}
			}
		}
	}

	// Called by SubInterfaceHandler on WHAT_LOGIN. Any exception from the three steps, including
	// code 203 from getUserId_2 when no user id arrives, marks the session logged out and posts
	// WHAT_LOGIN_FAIL.
	public void startLogin() {
		Executors.newCachedThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					dologin(phone, CrcUtil.MD5(pwd));
					getFriendList(softApplication.getOpenFireUid());
					getUserId_2();
				} catch (Exception e) {
					e.printStackTrace();
					softApplication.setLoginStatus(false);
					mInterfaceHandler.sendEmptyMessage(WHAT_LOGIN_FAIL);
				}
			}
		});
	}

	// Sends a SET registration IQ to the server's service name and blocks until a reply with the
	// same packet id arrives, waiting at most SmackConfiguration's reply timeout. It returns
	// normally only for a non-error reply: a conflict error becomes code 201, and any other error
	// or no reply becomes 202.
	private void doXmppRegister(String username, String pwd) throws XMPPException {
		showProgress("提交注册中,请等待...");
		XMPPConnection connection = XmppConnection.getConnection(false);
		AccountRegistration reg = new AccountRegistration();
		reg.setType(IQ.Type.SET);
		reg.setTo(connection.getServiceName());
		reg.setUsername(username);
		reg.setPassword(pwd);
		reg.addAttribute("android", "android_smart_air_regist");
		// The collector is created before sendPacket so a fast reply cannot be missed, and it is
		// cancelled whether or not a result arrived.
		PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(reg);
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();
		if (result == null) {
			XMPPError xmppError = new XMPPError(202);
			throw new XMPPException(xmppError);
		}
		if (result.getType() == IQ.Type.ERROR) {
			if ("conflict".equals(result.getError().getCondition())) {
				XMPPError xmppError = new XMPPError(201);
				throw new XMPPException(xmppError);
			} else {
				XMPPError xmppError = new XMPPError(202);
				throw new XMPPException(xmppError);
			}
		}
	}

	// Credentials and the remember-password and logged-in flags are written to preferences before
	// connecting, so they are stored even if connection.login throws. The in-memory user info and
	// login status are set only after login succeeds.
	protected void dologin(String login_name, String login_pw) throws XMPPException {
		showProgress("正在登陆");
		sharedp.setPhoneNumber(login_name);
		sharedp.setPassword(login_pw);
		sharedp.setIschecked(true); // 记住密码
		sharedp.setLogin(true);
		XMPPConnection connection = XmppConnection.getConnection(false);
		connection.login(login_name, login_pw);
		Roster roster = connection.getRoster();
		// In manual mode incoming subscription requests are left for the app to accept or reject.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		SharedPrefHelper.getInstance().setCurrentAccount(login_name);
		SharedPrefHelper.getInstance().setCurrentPassword(login_pw);
		softApplication.setOpenFireUid(login_name);
		// 保存用户信息
		UserInfo userInfo = new UserInfo();
		userInfo.user_name = login_name;
		softApplication.setUserInfo(userInfo);
		softApplication.setLoginStatus(true);
	}

	// 获取好友列表
	public void getFriendList(String spname) {
		// An empty account name skips the whole method. Otherwise the stored friends for that
		// account are deleted first, so the table is rebuilt from the current roster.
		if (StringUtil.isNullOrEmpty(spname)) {
			return;
		}
		appDataBaseHelper.deleteFriendInfoTabdle(db, spname);
		XMPPConnection conn = XmppConnection.getConnection(true);
		Roster roster = conn.getRoster();
		Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
		// Only unfiled roster entries are read, and only those of type both, from or to are saved,
		// each with an empty group name.
		for (RosterEntry rosterEntry : unfiledEntries) {
			if (RosterPacket.ItemType.both.name().equals(rosterEntry.getType().name()) || RosterPacket.ItemType.from.name().equals(rosterEntry.getType().name())
					|| RosterPacket.ItemType.to.name().equals(rosterEntry.getType().name())) {
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.setFriendId(Utils.getJidToUsername(rosterEntry.getUser()));
				friendInfo.setNickname(DoOpenfireUtil.getNickname(rosterEntry.getName()));
				friendInfo.setGroup_name("");
				appDataBaseHelper.saveFriendInfo(db, friendInfo, spname);
			}
		}
	}

	// Sends an IMUseridPacket for the current account and waits up to 30000 ms for the reply
	// carrying its packet id; no reply throws code 203. The returned id goes to the in-memory user
	// info set by dologin and to preferences. Family info is then cleared and the guide screen
	// starts.
	private void getUserId_2() throws XMPPException {
		connection = XmppConnection.getConnection(false);
		final IMUseridPacket testIQ = new IMUseridPacket();
		testIQ.setUserName(softApplication.getOpenFireUid());
		PacketCollector collector1 = connection.createPacketCollector(new PacketIDFilter(testIQ.getPacketID()));
		connection.sendPacket(testIQ);
		IMUseridPacket response = (IMUseridPacket) collector1.nextResult(30000);
		collector1.cancel();
		if (response == null) {
			XMPPError xmppError = new XMPPError(203);
			throw new XMPPException(xmppError);
		}
		softApplication.getUserInfo().user_id = response.getUserid();
		SharedPrefHelper.getInstance().setUserId(response.getUserid());
		softApplication.setFamilyInfo(null);
		Intent intent = new Intent(getApplicationContext(), GuideActivityFir.class);
		startActivity(intent);
	}

	// Acts only when canGoNext allows it. WHAT_LOGIN_FAIL closes the shared XMPP connection,
	// dismisses the progress dialog and finishes the activity.
	private class SubInterfaceHandler extends InterfaceHandler {
		public SubInterfaceHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (canGoNext()) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_LOGIN:
					startLogin();
					break;
				case WHAT_LOGIN_FAIL:
					softApplication.setLoginStatus(false);
					XmppConnection.closeConnection();
					ToastUtil.showToast(getApplicationContext(), "登录失败，请重新登录！");
					ProgressUtil.dismissProgressDialog();
					finish();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
