/*
 * Drives the sign-in screen: it checks for a newer app build on start, fills saved credentials on
 * resume, and on the login button runs the whole sign-in chain on a background thread. The chain
 * logs in over XMPP, reloads the friend list, asks the server for the numeric user id, joins the
 * user's chat groups, fetches family devices over HTTP and finally opens the guide or home screen.
 * Its steps share state through the application object, the preferences helper and the connection
 * field, so each step relies on values set by the ones before it. Any failure stops the chain,
 * shows a toast and dismisses the progress dialog.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.exception.ConnectFailedException;
import com.brameria.smartaircondition.exception.NetWorkException;
import com.brameria.smartaircondition.exception.UnpossibleException;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapFileCache2;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.BinderListener;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;
import com.brameria.smartaircondition.xmppmanager.mpacket.IMUseridPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	private EditText et_password;
	private EditText et_phone;
	private TextView tv_forgot_psw;
	private TextView tv_regist;
	private CheckBox login_checkbox;
	private LinearLayout ll_section_1;
	private LinearLayout ll_section_2;
	private LinearLayout ll_section_3;
	/**
	 * Trimmed account text, written by doLogin and read by its background task.
	 */
	private String account_String;
	/**
	 * Starts as the trimmed typed password; the background task replaces it with the hashed or
	 * stored value before the XMPP login.
	 */
	private String password_String;
	/**
	 * Set by getUserId_2 and later used by getGrouplist and queryFamilyByIm, so it is only filled
	 * once that step has run.
	 */
	private XMPPConnection connection;	

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_login);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// The handler is installed before the version check so any message the check produces has
		// a receiver.
		mInterfaceHandler = new SubInterfaceHandler();
		String vendor = softApplication.getAppInfo().vendor;
		checkappvesion(vendor);

	}

	@Override
	public void initView() {
		findViewById(R.id.btn_login).setOnClickListener(this);
		tv_forgot_psw = (TextView) findViewById(R.id.tv_forgot_psw);
		tv_regist = (TextView) findViewById(R.id.tv_regist);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_forgot_psw.setOnClickListener(this);
		tv_regist.setOnClickListener(this);
		login_checkbox = (CheckBox) findViewById(R.id.login_checkbox);
		ll_section_1 = (LinearLayout) findViewById(R.id.ll_section_1);
		ll_section_2 = (LinearLayout) findViewById(R.id.ll_section_2);
		ll_section_3 = (LinearLayout) findViewById(R.id.ll_section_3);
 
	}

	@Override
	public void dealLogicAfterInitView() {
		tv_forgot_psw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Usable height excludes the status bar; for example 1800 px leaves 720 px for each of
		// sections 1 and 2 and 1800 − 1440 = 360 px for section 3.
		int screenHeight = DensityUtil.getHeight(softApplication)- DensityUtil.getStatusBarHeight(softApplication);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				screenHeight * 2 / 5);
		ll_section_1.setLayoutParams(params);
		ll_section_2.setLayoutParams(params);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight
				- screenHeight * 4 / 5);
		ll_section_3.setLayoutParams(params);
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin();
			break;
		case R.id.tv_forgot_psw:
			Intent it = new Intent(getApplicationContext(), ForgotPsw.class);
			// Carries whatever is typed in the phone field, even if empty, to the
			// password-recovery screen.
			it.putExtra("phone", et_phone.getText().toString());
			startActivity(it);
			break;
		case R.id.tv_regist:
			 it = new Intent(getApplicationContext(), Regist.class);
			 startActivity(it);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String ph = sharedp.getPhoneNumber();
		et_phone.setText(ph);
		// The password fields are filled only when the remember option was checked at the last
		// login.
		if (sharedp.getIschecked()) {
			//在进入界面的时候展示密码
			String pw = sharedp.getPassword();
			et_password.setText(pw);
			
			login_checkbox.setChecked(true);
			 // When a display value is stored it replaces the stored password in the field, so
			 // that value is what doLogin later compares with the typed text.
			 String showPwd = sharedp.getShowPwd();
			 if (showPwd != null) {
				 et_password.setText(showPwd);
			 }
		}
	}

	private class SubInterfaceHandler extends InterfaceHandler {

		SubInterfaceHandler() {
			super(LoginActivity.this);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the login progress dialog if the screen is destroyed while the background task is
		// still running.
		ProgressUtil.dismissProgressDialog();
	}

	public void doLogin() {
		CommonUtil.hideSoftKey(this);
		// With no network device the login is refused with a toast and no thread is started.
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			ToastUtil.showToast(getApplicationContext(),
					R.string.network_is_not_available);
		} else {
			account_String = et_phone.getText().toString().trim();
			password_String = et_password.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(account_String)) {
				ToastUtil.showToast(getApplicationContext(), "帐号不能为空");
			} else if (StringUtil.isNullOrEmpty(password_String)) {
				ToastUtil.showToast(getApplicationContext(), "密码不能为空");
			} else {
				// The dialog stays up until the finally block of the task dismisses it, on success
				// or on any exception.
				ProgressUtil.showProgressDialog("正在登录", this);
				Runnable task = new Runnable() {
					@Override
					public void run() {
						try {
							sharedp.setPhoneNumber(account_String);
							// If the typed text differs from the stored display value the user
							// typed a new password: it is hashed and saved. Otherwise the stored
							// password is reused.
							if (!password_String.equals(sharedp.getShowPwd())) {
								sharedp.setShowPwd(password_String.length());
								password_String = CrcUtil.MD5(password_String);
								sharedp.setPassword(password_String);
							}else {
								password_String = sharedp.getPassword();
								// A stored password of 12 characters or fewer is hashed and saved
								// again before use.
								if (password_String.length()<=12) {
									password_String = CrcUtil.MD5(password_String);
									sharedp.setPassword(password_String);
								}
							}
							sharedp.setIschecked(login_checkbox.isChecked());
							// The remaining steps must follow this order: the login sets the user
							// name and uid, getUserId_2 fills user_id and the connection field,
							// and the group and family queries read those values.
							doXmppLogin(account_String,password_String, false,true);
							BitmapFileCache2.clearFileCache();
							getFriendList();
							getUserId_2();
						    
							String groupname = softApplication.getOpenFireUid() + "@" + XmppConnection.SERVER_HOST;
						    getGrouplist(connection,groupname);																			  				
							queryFamily();							
							turnToMain();							
							
						} catch (ConnectFailedException e) {
							e.printStackTrace();
							showToastHandle(R.string.network_is_not_work_well); //登录异常
							
						} catch (XMPPException e) {				
							e.printStackTrace();
							int errorCode = 0;
							XMPPError xmppError = e.getXMPPError();
							if (xmppError != null) {
								errorCode = xmppError.getCode();
							}
							// Only an XMPP error code of 401 gives the login-failed message; the
							// errors this class builds with code 0, and exceptions with no error,
							// get the network message.
							if (401 == errorCode) {
								showToastHandle("登录失败");
							} else {
								showToastHandle(R.string.network_is_not_work_well);
							}
							return;
						} catch (Exception e) {
							e.printStackTrace();
							showToastHandle(R.string.network_is_not_work_well);
							return;
						}finally {
							dismissProgress();
						}

					}
				};

				Executors.newCachedThreadPool().execute(task);
			}
		}
	}
	
	private void getUserId_2() throws XMPPException {
		 // Opens or reuses the shared connection and stores it in the field for the later group
		 // step.
		 connection = XmppConnection.getConnection(false);
		 
		 IMUseridPacket testIQ = new IMUseridPacket();
		 testIQ.setUserName(softApplication.getOpenFireUid());
		 
		 PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(testIQ.getPacketID()));
		 connection.sendPacket(testIQ);
		 // Waits up to 30 seconds for the reply with the same packet id; a timeout gives null.
		 IMUseridPacket resulePacket = (IMUseridPacket) collector.nextResult(30000L);
		 collector.cancel();
		 if (resulePacket == null) {
			int errorCode = 0;
			XMPPError xmppError = new XMPPError(errorCode);
			// A missing reply is reported as an XMPPException with code 0, which doLogin shows as
			// a network problem.
			throw new XMPPException(xmppError);
		}else {
			// The user id goes into both the in-memory user info and the preferences, so later
			// requests can read it from either.
			softApplication.getUserInfo().user_id =resulePacket.getUserid();			
			SharedPrefHelper.getInstance().setUserId(resulePacket.getUserid());
		}		
		
	}
	
	/**
	 * Same family query as queryFamily, but sent as an XMPP message on the connection field and
	 * answered within 30 seconds.
	 */
	private void queryFamilyByIm() throws NetWorkException, XMPPException {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			throw new NetWorkException();
		}		
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("userID", softApplication.getUserInfo().user_id);				
		Message message = CommonUtil.makeMessageHeader(jb.toJSONString(),softApplication);
		if (message == null) {
			int errorCode = 0;
			XMPPError xmppError = new XMPPError(errorCode);
			throw new XMPPException(xmppError);
		}
		 PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(message.getPacketID()));
		 connection.sendPacket(message);
		 Message resulePacket = (Message) collector.nextResult(30000L);
		 collector.cancel();
		 if (resulePacket == null) {
			int errorCode = 0;
			XMPPError xmppError = new XMPPError(errorCode);
			throw new XMPPException(xmppError);
		}else {	
			String response =resulePacket.getBody();
			String from = resulePacket.getFrom();			
			// Replies whose sender does not start with the expected prefix are rejected with a
			// code-0 XMPPException before they are parsed.
			if (!from.startsWith("ckrlvsys")) {//防伪造
				int errorCode = 0;
				XMPPError xmppError = new XMPPError(errorCode);
				throw new XMPPException(xmppError);				
			}
			FamilyInfoResponse familyInfoRes =  new FamilyInfoParser().parse(response);
			// Any RTN other than A0B0 clears the stored family devices for this user instead of
			// saving new ones.
			if (!"A0B0".equals(familyInfoRes.RTN)) {
				appDataBaseHelper.clearFamilyDevices(db,null,softApplication.getUserInfo().user_id);				
			} else {
				List<FamilyInfo> familys = familyInfoRes.familyInfos;
				softApplication.setFamilyInfo(familys);
				ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
				if (familys != null) {
					for (FamilyInfo familyInfo : familys) {
						if (familyInfo != null) {
							ArrayList<FamilyInfoDevice> devices = familyInfo.device;
							softApplication.getUserInfo();

							if (devices != null && devices.size() > 0) {
								// Finding any device turns the guide off, so turnToMain then opens
								// the home screen.
								sharedp.setShowGuide(false);
								mDevices.addAll(devices);
							}

						}
					}
				}
				appDataBaseHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
			}
		}		
	}
	

	public void queryFamily() throws NetWorkException, XMPPException {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			throw new NetWorkException();
		}
		
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A0A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
		jb.put("IMGroup", "");
		jb.put("userID", softApplication.getUserInfo().user_id);
		
		// An empty or null HTTP reply is reported as a code-0 XMPPException.
		String response = HttpRequestUtil.requestPost(jb.toJSONString());
		if (StringUtil.isNullOrEmpty(response)) {
			int errorCode = 0;
			XMPPError xmppError = new XMPPError(errorCode);
			throw new XMPPException(xmppError);
		}
		FamilyInfoParser familyInfoParser = new FamilyInfoParser();
		FamilyInfoResponse familyInfoRes = familyInfoParser.parse(response);
		if (!"A0B0".equals(familyInfoRes.RTN)) {
			appDataBaseHelper.clearFamilyDevices(db,
					null,softApplication.getUserInfo().user_id);
		} else {
			List<FamilyInfo> familys = familyInfoRes.familyInfos;
			softApplication.setFamilyInfo(familys);
			ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
			if (familys != null) {
				for (FamilyInfo familyInfo : familys) {
					if (familyInfo != null) {
						ArrayList<FamilyInfoDevice> devices = familyInfo.device;
						// Overwritten for every non-null family, so the id of the last one in the
						// list is kept.
						softApplication.getUserInfo().familyId = familyInfo.familyID;

						if (devices != null && devices.size() > 0) {
							sharedp.setShowGuide(false);
							mDevices.addAll(devices);
						}

					}
				}
			}
			// Devices from all families are saved together under this user; an empty list is still
			// passed when no family has devices.
			appDataBaseHelper.saveFamilyDevices(db,
					"", softApplication.getUserInfo().user_id, mDevices);
		}
	}

	private void doXmppLogin(String userName, String password, boolean bindAddress,boolean isConnectRoster) throws XMPPException,ConnectFailedException {
		// Any earlier connection is closed first so the login always runs on a new connection.
		XmppConnection.closeConnection();
		XMPPConnection connection = XmppConnection.getConnection(bindAddress,isConnectRoster);		
		if (connection == null) {
			throw new ConnectFailedException();
		}
		// Smack throws XMPPException when the server rejects the credentials, which skips all
		// state updates below.
		connection.login(userName, password);
		if (isConnectRoster) {
		Roster roster = connection.getRoster();
		// Manual mode leaves incoming subscription requests for the app to answer instead of
		// accepting them automatically.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);	
		}

		SharedPrefHelper.getInstance().setCurrentAccount(userName);
		SharedPrefHelper.getInstance().setCurrentPassword(password);
		softApplication.setOpenFireUid(userName);
		UserInfo userInfo = new UserInfo();
		userInfo.user_name  = userName;
		// A new UserInfo replaces the previous one, so values such as user_id are empty until
		// getUserId_2 sets them.
		softApplication.setUserInfo(userInfo);
		softApplication.setLoginStatus(true);
	}


	private void getFriendList() throws NetWorkException,UnpossibleException, XMPPException {
		if (!NetUtil.isNetDeviceAvailable(softApplication)) {
			throw new NetWorkException();
		}
		if (StringUtil.isNullOrEmpty(softApplication
				.getOpenFireUid())) {
			throw new UnpossibleException();
		}
		
		// The stored friends of this uid are deleted before the reload, so the table holds only
		// the entries saved below.
		appDataBaseHelper.deleteFriendInfoTabdle(
				db, softApplication
						.getOpenFireUid());
		
		XMPPConnection conn = XmppConnection.getConnection(true);
		Roster roster = conn.getRoster();
		
		VCard vCard = new VCard();
		// Loads the user's own vCard, which XmppService searches for a nickname of each friend.
		vCard.load(conn);
		
		
		Collection<RosterEntry> entries =null;
		entries =  roster.getUnfiledEntries();
		// Save every friend entry
		for (RosterEntry entry : entries) {
			// Only entries whose type name is both, from or to are saved; any other type is
			// skipped.
			if ("both".equals(entry.getType().name())||"from".equals(entry.getType().name())||"to".equals(entry.getType().name())) {
			FriendInfo fif = new FriendInfo();
			fif.setFriendId(Utils.getJidToUsername(entry.getUser()));
			fif.setNickname(XmppService.getNickname(entry.getName()));
			fif.setGroup_name("");
			// A non-null nickname found in the vCard replaces the one taken from the roster entry.
			if (StringUtil.isNotNull(XmppService.getUserNickName(vCard, fif.getFriendId()))) {
				fif.setNickname(XmppService.getUserNickName(vCard, fif.getFriendId()));
			}
			appDataBaseHelper.saveFriendInfo(db,fif,softApplication.getOpenFireUid());
			}
		}
		
	}

	//获取群列表并加入
	private void getGrouplist(XMPPConnection connection,String jid) throws ConnectFailedException {
		GetUCgroups getGroupList = new GetUCgroups();
		getGroupList.setJid(jid);
		// The filter below matches both the packet id and the GetUCgroups class, so only the reply
		// to this request is collected.
		getGroupList.setTtype(1);
		PacketFilter packetFilter = new AndFilter(new PacketIDFilter(
				getGroupList.getPacketID()), new PacketTypeFilter(
				GetUCgroups.class));
		PacketCollector packetCollector = connection
				.createPacketCollector(packetFilter);
		connection.sendPacket(getGroupList);
		IQ result = (IQ) packetCollector
				.nextResult(30000L);
		packetCollector.cancel();
		if (result == null) {			
			// A timeout after 30 seconds aborts the login chain; a reply of any type other than
			// RESULT saves and joins nothing.
			throw new ConnectFailedException();
		}
		if (result instanceof GetUCgroups) {
			GetUCgroups bu = (GetUCgroups) result;
			if (result.getType() == IQ.Type.RESULT) {
				List<CKRgroups> grouplist = bu.getUcgrouplist();
				for (int i = 0; i < grouplist.size(); i++) {
					// Each group is handled in its own try block so one failed save or join does
					// not stop the remaining groups.
					try {
						appDataBaseHelper.saveGroupInfo2(
								db,
								grouplist.get(i).getGroupJid(),
								grouplist.get(i).getGroupName(),
								softApplication.getOpenFireUid(),
								grouplist.get(i).getNaturalName(),
								grouplist.get(i).getMaxUsers());
						
						String groupName = grouplist.get(i).getGroupName();
						if (!StringUtil.isNullOrEmpty(groupName)) {
							// 加入群
							MultiUserChat multiUserChat = new MultiUserChat(
									connection,
									groupName
											+ "@"
											+ XmppConnection.SERVER_HOST_TAG
											+ XmppConnection.SERVER_HOST);
							// Joins the room using the user's uid as the nickname.
							multiUserChat.join(softApplication
									.getOpenFireUid());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	
	}
	
	protected void turnToMain() {
		// The guide flag stays set unless queryFamily found at least one device.
		boolean isGuide = sharedp.isShowGuide();
		Intent intent = null;

		if (isGuide) {
			intent = new Intent(getApplicationContext(), GuideActivityFir.class);
		} else {
			intent = new Intent(getApplicationContext(), HomeActivity.class);
			intent.putExtra("isNeedFlush", false);
		}
		startActivity(intent);
		// Finishing the activity removes the login screen from the back stack.
		finish();
	}
	
	private void checkappvesion(String vendor) {
		final int versioncode = AppInfoUtil.getAppVersionCode(softApplication);
		JSONObject jb = new JSONObject();
		jb.put("CMD", "A5A0");
		jb.put("wifiMAC", softApplication.getWifimac());
		// The request is sent before login, so a fixed sender value is used instead of a user id.
		jb.put("sender", "910107");
		jb.put("IMGroup", "");
		jb.put("version", versioncode + "");
		jb.put("vendor", vendor);

		RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(
				jb.toJSONString(), new CheckAppVersionParser());

		NetWorkHelper.getNetWorkDateTemp(
				request,
				new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {

					@Override
					public void onComplete(CheckAppVersionResponse result,
							String resultString) {
						try {
							String rtn = JSONObject.parseObject(resultString)
									.getString("RTN");
							// Only an RTN of A5B0 is treated as a valid answer; the RTN is read
							// from the raw string, the other fields from the parsed result.
							if ("A5B0".equals(rtn)) {
								int ser_versioncode = Integer
										.parseInt(result.version);
								String appurl = result.url;
								// Example: local code 12 and server version "15" with a URL show
								// the dialog; a non-numeric version throws and is caught below.
								if ((versioncode < ser_versioncode)
										&& (appurl != null)) {
									// Called with true, so cancelling this dialog quits the app.
									appUpgradDialog(true, appurl, result.note);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, getApplicationContext());
	}


	/**
	 * app升级提示
	 */
	private void appUpgradDialog(final boolean isMustupgrading,
			final String upgradeUrl, String content) {
		final CustomDialog upgradeDialog = new CustomDialog(this,
				R.layout.app_upgrade_dialog, R.style.Theme_dialog);
		Button btn_upgrade_confirm = (Button) upgradeDialog
				.findViewById(R.id.btn_upgrade_confirm);
		Button btn_upgrade_cancel = (Button) upgradeDialog
				.findViewById(R.id.btn_upgrade_cancel);
		TextView tv_show_update = (TextView)upgradeDialog.findViewById(R.id.tv_show_update);
		tv_show_update.setText(content);
		btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap while a download is running only shows a toast and does not start
				// another one.
				if (SoftApplication.softApplication.isAppUpgrading) { 
					ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
				} else {
					// The flag is set before the download starts and stays set for the app object;
					// the dialog closes on either path.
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
				// When the upgrade is mandatory, declining it closes the whole application.
				if (isMustupgrading) {
					SoftApplication.softApplication.quit();
				}
			}
		});

		upgradeDialog.show();

	}
	private void downLoadNewApp( final String upgradeUrl){
		CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
		// The listener carries the URL and gets it back in bindSucced once the service is bound.
		BinderListener binderListener = new BinderListener(upgradeUrl){
			@Override
			public void bindSucced(IBinder iBinder, String url) {
				SmartConditionCoreService.CoreBind coreBind = (SmartConditionCoreService.CoreBind) iBinder;
				if(coreBind!=null){
					coreBind.startDownLoadApk(url);
				}
				
				
			}};
			// The callback is registered before binding so it is in place when the binder is
			// delivered.
			mCoreServiceHanlder.registCallBack(binderListener);
			mCoreServiceHanlder.bindCoreBinder(getApplicationContext());
	}
	
}
