/*
 * Runs a phone-and-password sign-in screen. It restores saved credentials, asks the server for a
 * newer app version when it starts, and on the login button runs a chain of blocking network steps
 * on a background executor. When the vendor value matches one literal, the chain first posts the
 * credentials to an HTTP login endpoint and registers a prefixed XMPP account. For every vendor it
 * then logs into XMPP, stores roster friends, fetches the numeric user id, saves family devices to
 * the local database and opens the next screen. Later steps read the uid and user info set by
 * earlier ones, so the order of calls matters.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.exception.ErrorUserException;
import com.brameria.smartaircondition.exception.UnCheckExecption;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapFileCache2;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapMemoryCache2;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.StringUtils;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;
import com.brameria.smartaircondition.xmppmanager.mpacket.IMUseridPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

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
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("DefaultLocale")
public class UHomeLogin extends BaseActivity {
	protected static final int GETQUERYFAMILY = 0x1000;
	protected static final int LOGIN_SUCC = 0x1101;
	protected static final int DO_LOGIN_XMPP = 0x1102;
	protected static final int SHOW_TOAST = 0x1103;
	/**
	 * Request code shared by the registration screen and the activation screen started on a login
	 * failure, so both results go through the same branch in onActivityResult.
	 */
	public static final int REGIST_UHOME = 0x1104;

	protected static final int INTENT_FORGOT_PWD = 0x1105;
	private EditText et_phone;
	private EditText et_password;
	/**
	 * Set on the UI thread in doUhomeLogin just before the executor starts, then read by every
	 * worker step (HTTP login, XMPP register and login), so they must not change while a login
	 * runs.
	 */
	private String account_String;
	private String password_String;
	private TextView tv_regist;
	private CheckBox login_checkbox;
	private RelativeLayout rl_checkbox;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressUtil.dismissProgressDialog();
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_login_uhome);
		// Clears the login flag each time the layout is set; turnToMain checks this flag and only
		// navigates when it is false.
		softApplication.setLoginStatus(false);
	}

	@Override
	public void dealLogicBeforeInitView() {
		String vendor = softApplication.getAppInfo().vendor;
		// Starts the asynchronous version check before the views exist; its callback may show the
		// upgrade dialog later, after the screen is built.
		checkappvesion(vendor);
	}

	@Override
	public void initView() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_forgot).setOnClickListener(this);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_regist.setOnClickListener(this);

		login_checkbox = (CheckBox) findViewById(R.id.login_checkbox);
		rl_checkbox = (RelativeLayout) findViewById(R.id.rl_checkbox);
	}

	@Override
	public void dealLogicAfterInitView() {
		et_phone.setText(SharedPrefHelper.getInstance().getUHomeName());
		// The password is restored only when the remember box was last stored as checked; the
		// account name is always restored.
		if (SharedPrefHelper.getInstance().getUhomeChecked()) {
			et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
			login_checkbox.setChecked(true);
		}
		rl_checkbox.setOnClickListener(this);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_checkbox:
			// The whole row toggles the box, so a tap anywhere in it flips the checked state.
			login_checkbox.setChecked(!login_checkbox.isChecked());
			break;
		case R.id.btn_login:
			CommonUtil.hideSoftKey(this);
			doUhomeLogin();
			break;

		case R.id.tv_regist:
			Intent intent = new Intent(getApplicationContext(), UHomeRegist.class);
			startActivityForResult(intent, REGIST_UHOME);
			break;
		case R.id.tv_forgot:
			String phone = et_phone.getText().toString();
			Intent i = new Intent(softApplication, ForgotPsw.class);
			// Passes whatever is typed under the "phone" key, even an empty string.
			i.putExtra("phone", phone);
			startActivityForResult(i, INTENT_FORGOT_PWD);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so a cancelled registration or reset leaves
		// the fields unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REGIST_UHOME:
				et_phone.setText(SharedPrefHelper.getInstance().getUHomeName());
				if (SharedPrefHelper.getInstance().getUhomeChecked()) {
					et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
					login_checkbox.setChecked(true);
				}
				// Refills the fields from preferences, then simulates a tap, so the login runs
				// through the same validation and worker chain as a manual press.
				findViewById(R.id.btn_login).performClick();

				break;
			case INTENT_FORGOT_PWD:
				// Reads the "pwd" extra and stores it as the saved password; the field is refilled
				// only when remember is on.
				String pwd = data.getStringExtra("pwd");
				sharedp.setUHomePsw(pwd);
				if (SharedPrefHelper.getInstance().getUhomeChecked()) {
					et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
					login_checkbox.setChecked(true);
				}
				break;
			}
		}
	}

	/**
	 * 登录uhome
	 */
	public void doUhomeLogin() {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
		} else {
			// The account is trimmed but the password is not, so leading or trailing spaces in a
			// password are sent as typed.
			account_String = et_phone.getText().toString().trim();
			password_String = et_password.getText().toString();

			if (StringUtil.isNullOrEmpty(account_String)) {
				ToastUtil.showToast(getApplicationContext(), "账号不能为空");
				return;
			}
			if (StringUtil.isNullOrEmpty(password_String)) {
				ToastUtil.showToast(getApplicationContext(), "密码不能为空");
				return;
			}

			String phoneNumber = et_phone.getText().toString().trim();
			String password = et_password.getText().toString();
			// Credentials and the checkbox state are saved before any request runs, so they
			// persist even if the login then fails; the checkbox value is written to two separate
			// flags.
			sharedp.setUHomeName(phoneNumber);
			sharedp.setUHomePsw(password);
			sharedp.setUhomeChecked(login_checkbox.isChecked());
			sharedp.setIschecked(login_checkbox.isChecked());
			showProgress("正在登录", false);

			// The HTTP and XMPP calls below block, so the whole chain runs on the shared executor
			// rather than the UI thread.
			ExecutorHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					try {
						BitmapFileCache2.clearFileCache();
						BitmapMemoryCache2.clearCache();
						String clientId = CommonUtil.getClientId(softApplication);
						// Only for this vendor value does the HTTP login and account registration
						// run; other vendors go straight to the XMPP login with a hashed password.
						if ("haier".equals(SoftApplication.softApplication.getAppInfo().vendor)) {
							doUhomeLogin(clientId);
							doXmppRegisterTemp();
						}
						doXmppLoginTemp();
						// Uses the uid that doXmppLoginTemp has just stored, so this must follow
						// it.
						getFriendList(softApplication.getOpenFireUid());
						getUserId_2();
						UHomeLogin.this.queryFamily();
						turnToMain();
					} catch (TimeoutException e) {
						e.printStackTrace();
						showToastHandle("请求超时");
					} catch (UnCheckExecption e) {
						Intent intent = new Intent(softApplication,
								com.brameria.smartaircondition.login.activity.UhomeActiveActivity.class);
						intent.putExtra("from", UHomeLogin.class.getSimpleName());
						startActivityForResult(intent, REGIST_UHOME);
					} catch (XMPPException e) {
						e.printStackTrace();
						showToastHandle("登录失败");
					} catch (ErrorUserException e) {
						showToastHandle(e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						showToastHandle("请求超时");
					} finally {
						dismissProgress();
					}
				}
			});
		}
	}

	/**
	 * Posts the JSON credentials with header properties and maps the reply's retCode. A null
	 * response raises TimeoutException. "00000" returns normally, "22113" raises UnCheckExecption,
	 * and any other value, including a missing retCode, raises ErrorUserException carrying
	 * retInfo. A body that fastjson cannot parse throws and lands in the caller's generic catch.
	 */
	private void doUhomeLogin(String clientId) throws TimeoutException, UnCheckExecption, ErrorUserException {
		JSONObject jObject = new JSONObject();
		jObject.put("loginId", account_String);
		jObject.put("password", password_String);
		jObject.put("accType", "0");
		jObject.put("loginType", "1");
		jObject.put("sequenceId", System.currentTimeMillis() + SharedPrefHelper.getInstance().getSerialNum());
		jObject.put("thirdpartyAppId", "");
		jObject.put("thirdpartyAccessToken", "");

		HashMap<String, String> requestProperty = new HashMap<String, String>();
		requestProperty.put("appId", "YOUR_APP_ID");
		requestProperty.put("appKey", "YOUR_APP_KEY");
		requestProperty.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
		requestProperty.put("clientId", clientId);
		String response = HttpRequestUtil.requestPostForUhome(jObject.toJSONString(), requestProperty, ServerInterfaceDefinition.OPT_UHOME_LOGIN.getOpt());
		if (response == null) {
			throw new TimeoutException();
		}
		JSONObject jsonObject = JSONObject.parseObject(response);
		String retCode = jsonObject.getString("retCode");
		if ("00000".equals(retCode)) {
			return;
		} else if ("22113".equals(retCode)) {
			throw new UnCheckExecption();
		} else {
			throw new ErrorUserException(jsonObject.getString("retInfo"));
		}
	}

	/**
	 * Registers the prefixed account over a fresh connection. The registration password is the MD5
	 * hex of the lowercased prefixed account, an underscore, then the raw password. For account
	 * "Abc" the hash input is the prefix plus "abc", while the username keeps "Abc".
	 */
	private void doXmppRegisterTemp() throws TimeoutException {
		XmppConnection.closeConnection();
		String av = StringUtils.hash(("ckrhu_" + account_String).toLowerCase(), "MD5");
		String passw_temp = av + "_" + password_String;
		XMPPConnection connection = XmppConnection.getConnection(false);
		AccountRegistration registration = new AccountRegistration();
		registration.setType(IQ.Type.SET);
		registration.setTo(connection.getServiceName());
		registration.setUsername("ckrhu_" + account_String);
		registration.setPassword(passw_temp);
		registration.addAttribute("android", "android_smart_air_regist");
		// Matches only IQ packets carrying this request's packet id, so unrelated traffic on the
		// connection is not taken as the reply.
		PacketFilter filter = new AndFilter(new PacketIDFilter(registration.getPacketID()), new PacketTypeFilter(IQ.class));
		PacketCollector collector = connection.createPacketCollector(filter);
		connection.sendPacket(registration);
		// Waits up to Smack's configured reply timeout; cancelling the collector afterwards stops
		// it from queuing further packets.
		IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
		collector.cancel();// 停止请求results（是否成功的结果）
		if (result == null) {
			throw new TimeoutException();
		} else if (result.getType() == IQ.Type.ERROR) {
			// A "conflict" error means the account already exists and counts as success; any other
			// error is reported as a timeout.
			if ("conflict".equals(result.getError().getCondition())) {
				return;
			} else {
				throw new TimeoutException();
			}
		} else if (result.getType() == IQ.Type.RESULT) {
		}
	}

	/**
	 * Replaces the current connection with a new one and logs in, then records the service name as
	 * the IM suffix. It stores the uid and the password actually used, so later logins reuse the
	 * same pair.
	 */
	private void doXmppLoginTemp() throws XMPPException {
		XmppConnection.closeConnection();
		XMPPConnection connection = XmppConnection.getConnection(false);
		sharedp.saveImSuffix(connection.getServiceName());
		// The account and password kept for later logins are the ones this login used
		String imPassword = password_String;
		if ("haier".equals(SoftApplication.softApplication.getAppInfo().vendor)) {
			connection.login("ckrhu_" + account_String, password_String);
			softApplication.setOpenFireUid("ckrhu_" + account_String);
		} else {
			// Other vendors log in with the unprefixed account and the MD5 of the password instead
			// of the raw one.
			imPassword = CrcUtil.MD5(password_String);
			connection.login(account_String, imPassword);
			softApplication.setOpenFireUid(account_String);
		}

		Roster roster = connection.getRoster();
		// Manual mode makes Smack pass incoming subscription requests on to the app rather than
		// accepting or rejecting them itself.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		SharedPrefHelper.getInstance().setCurrentAccount(softApplication.getOpenFireUid());
		SharedPrefHelper.getInstance().setCurrentPassword(imPassword);
		// A fresh UserInfo replaces any previous one; getUserId_2 and queryFamily later fill in
		// user_id and familyId on this object.
		UserInfo userInfo = new UserInfo();
		userInfo.user_name = softApplication.getOpenFireUid();
		softApplication.setUserInfo(userInfo);
	}

	/**
	 * Assigned only by getUserId_2.
	 */
	private XMPPConnection connection;

	/**
	 * Sends the custom IQ for the logged-in uid and waits up to 30000 ms for a reply with the same
	 * packet id. A null reply raises TimeoutException; otherwise the id goes into both the app's
	 * UserInfo and preferences, where queryFamily reads it.
	 */
	private void getUserId_2() throws TimeoutException {
		connection = XmppConnection.getConnection(false);
		IMUseridPacket testIQ = new IMUseridPacket();
		testIQ.setUserName(softApplication.getOpenFireUid());
		PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(testIQ.getPacketID()));
		connection.sendPacket(testIQ);
		IMUseridPacket response = (IMUseridPacket) collector.nextResult(30000);
		collector.cancel();
		if (response == null) {
			throw new TimeoutException();
		} else {
			softApplication.getUserInfo().user_id = response.getUserid();
			SharedPrefHelper.getInstance().setUserId(response.getUserid());
		}
	}

	/**
	 * 查询家庭信息
	 */
	public void queryFamily() throws TimeoutException {
		// Builds the A0A0 request from the user id that getUserId_2 set, so it must run after that
		// step. An empty or null response raises TimeoutException.
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("userID", softApplication.getUserInfo().user_id);

		String response = HttpRequestUtil.requestPost(jb.toJSONString());
		if (StringUtil.isNullOrEmpty(response)) {
			throw new TimeoutException();
		} else {
			FamilyInfoParser familyInfoParser = new FamilyInfoParser();
			FamilyInfoResponse result = familyInfoParser.parse(response);

			// Any RTN other than "A0B0" clears the stored family devices for this user instead of
			// saving a new list.
			if (!"A0B0".equals(result.RTN)) {
				appDataBaseHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);
			} else {
				List<FamilyInfo> familyInfos = result.familyInfos;
				softApplication.setFamilyInfo(familyInfos);

				ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
				if (familyInfos != null) {
					for (FamilyInfo familyInfo : familyInfos) {
						if (familyInfo != null) {
							ArrayList<FamilyInfoDevice> devices = familyInfo.device;
							// familyId is overwritten on each non-null family, so the last one
							// wins. For two families where the first has two devices and the
							// second none, two devices are saved, familyId is the second family's
							// id, and the guide is switched off.
							softApplication.getUserInfo().familyId = familyInfo.familyID;
							if (devices != null && devices.size() > 0) {
								sharedp.setShowGuide(false);
								mDevices.addAll(devices);
							}
						}
					}
				}
				// Saves the collected list even when it is empty; the guide flag is changed only
				// when some family has at least one device.
				appDataBaseHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
			}
		}
	}

	/**
	 * Deletes this user's stored friends first, so each login rebuilds the table from the current
	 * roster.
	 */
	public void getFriendList(String openFireUid) throws XMPPException {
		appDataBaseHelper.deleteFriendInfoTabdle(db, openFireUid);
		XMPPConnection conn = XmppConnection.getConnection(true);
		Roster roster = conn.getRoster();

		VCard vCard = new VCard();
		// VCard.load with only a connection loads the logged-in user's own vCard, which is then
		// used to look up friends' nicknames.
		vCard.load(conn);

		Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
		for (RosterEntry entry : unfiledEntries) {
			// Only entries with no roster group are read, and only those of type both, from or to
			// are kept; entries of type none or remove are skipped.
			if (RosterPacket.ItemType.both.name().equals(entry.getType().name()) || RosterPacket.ItemType.from.name().equals(entry.getType().name()) || RosterPacket.ItemType.to.name().equals(entry.getType().name())) {
				FriendInfo friendInfo = new FriendInfo();
				friendInfo.devType = entry.getUser();
				friendInfo.setFriendId(Utils.getJidToUsername(entry.getUser()));
				friendInfo.setNickname(XmppService.getNickname(entry.getName()));
				friendInfo.setGroup_name("");

				// The roster entry's name is the fallback nickname, replaced by the vCard lookup
				// whenever that returns a non-null value.
				if (StringUtil.isNotNull(XmppService.getUserNickName(vCard, friendInfo.getFriendId()))) {
					friendInfo.setNickname(XmppService.getUserNickName(vCard, friendInfo.getFriendId()));
				}
				appDataBaseHelper.saveFriendInfo(db, friendInfo, openFireUid);
			}
		}
	}

	/**
	 * Only the first call after setContentLayout reset the flag navigates; later calls return at
	 * once, so repeated logins cannot open the next screen twice.
	 */
	protected void turnToMain() {
		if (softApplication.isLogin()) {
			return;
		} else {
			softApplication.setLoginStatus(true);
		}

		// The guide flag can be cleared by queryFamily earlier in the same chain when any device
		// exists, which sends the user straight to the home screen.
		boolean showGuide = sharedp.isShowGuide();
		Intent intent = null;
		if (showGuide) {
			intent = new Intent(getApplicationContext(), GuideActivityFir.class);
		} else {
			intent = new Intent(getApplicationContext(), HomeFragmentActivity.class);
			intent.putExtra("isNeedFlush", false);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * 检测应用版本更新
	 */
	private void checkappvesion(String vendor) {
		// Sends the installed version code with the A5A0 command and compares it to the server's
		// in the async callback. With local 12 and server "13" the dialog opens; with server "12"
		// nothing happens. A non-numeric version or null response is caught and printed.
		final int versioncode = AppInfoUtil.getAppVersionCode(softApplication);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A5A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", "910107");
		jb.put("IMGroup", "");
		jb.put("version", "" + versioncode);
		jb.put("vendor", vendor);
		LogUtil.log(jb.toJSONString());
		RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(jb.toJSONString(), new CheckAppVersionParser());
		NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {
			@Override
			public void onComplete(CheckAppVersionResponse result, String resultString) {
				try {
					String rtn = JSONObject.parseObject(resultString).getString("RTN");
					if ("A5B0".equals(rtn)) {
						int ser_versioncode = Integer.parseInt(result.version);
						final String appurl = result.url;
						if (versioncode < ser_versioncode) {
							if (appurl != null) {
								// The only call shown passes true, so cancelling this dialog quits
								// the app.
								appUpgradDialog(true, appurl, result.note);
							}

						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, getApplicationContext());

	}

	private void appUpgradDialog(final boolean forcedUpgrade, final String upgradeUrl, String content) {
		final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
		tv_show_update.setText(content);
		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 下载新安装包
				if (SoftApplication.softApplication.isAppUpgrading) {
					ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
				} else {
					SoftApplication.softApplication.isAppUpgrading = true;
					if (upgradeUrl != null) {
						downLoadNewApp(upgradeUrl);
					}
				}
				upgradeDialog.dismiss();
			}
		});

		btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgradeDialog.dismiss();
				if (forcedUpgrade) {
					SoftApplication.softApplication.quit();
				}
			}
		});
		upgradeDialog.show();
	}

	/**
	 * 下载新apk
	 */
	private void downLoadNewApp(String upgradeUrl) {
		// The download is delegated to the core service binding; when no binding exists the tap
		// starts nothing.
		SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
		if (coreBind != null) {
			coreBind.startDownLoadApk(upgradeUrl);
		}
	}

}
