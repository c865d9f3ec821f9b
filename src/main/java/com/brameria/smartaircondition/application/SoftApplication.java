/*
 * Sets up the app process and holds state that many screens share. onCreate stores the instance in
 * softApplication, builds the device and app AppInfo, and then starts speech, action statistics,
 * the global receiver, Bluetooth state, the chat and core service bindings, location and, in
 * debuggable builds, Stetho. Login state sits in static fields (userInfo, isLogin,
 * passwordWithMd5). getAuthJsonObject reads them to sign request payloads, and logout resets them.
 * Most other members are plain fields that pass values from one screen to the next.
 * unDestroyActivityList collects activities so that an exit can finish them all at once.
 */
package com.brameria.smartaircondition.application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.wifi.ScanResult;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.baidu.location.GeofenceClient;
import com.facebook.stetho.Stetho;
import com.iflytek.cloud.SpeechUtility;
import com.brameria.smartaircondition.action.AirActionStatistical;
import com.brameria.smartaircondition.bluetooth.BluetoothUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contactlist.bean.GroupInfo;
import com.brameria.smartaircondition.framework.config.AppConfig;
import com.brameria.smartaircondition.framework.config.AppInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.receiver.RestartServiceReceiver;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.thirdplatform.location.GaodeLocationUtil;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class SoftApplication extends Application {
	/**
	 * Set in onCreate before any other setup runs, so it is null only before the Application is
	 * created.
	 */
	public static SoftApplication softApplication;
	/**
	 * Static list shared by the whole process. Each of the three exit methods finishes every
	 * non-null entry and then empties the list.
	 */
	public static List<Activity> unDestroyActivityList = new ArrayList<Activity>();
	/**
	 * Static and written once in onCreate. The simple getters below return "" while it is still
	 * null, but getAuthJsonObject and logout dereference it directly.
	 */
	private static AppInfo appInfo;
	private static UserInfo userInfo;
	/**
	 * Chooses which identity goes into the signed request: userInfo.user_id when true, appInfo.uid
	 * when false.
	 */
	private static boolean isLogin;
	public int bluetooth_way = 0;//蓝牙通道
	/**
	 * Starts empty. In this class only logout writes it, and getAuthJsonObject reads it only while
	 * isLogin is true.
	 */
	private static String passwordWithMd5 = "";
	public boolean isAppUpgrading = false;
	public long action_start_time = 0;// 动作开始时间
	// 联系我们跳转页面 硬件信息页面中发送命令的设备id号
	private String contactus_devID;

	/**
	 * 点击联系人头像时保存的当前联系人资料
	 */
	private FriendInfo deviceBeen;
	// 硬件信息蓝牙所跳转到的页面
	private String jumptofriendlist;
	// wifi item
	private String wifiitem;
	// wifi jump
	private String wifijump;
	// 在wifi item中点击某个item后 要跳转到输入密码页面 把密码也保存 这样方便跳转
	private String wifipw;
	private List<FamilyInfo> familyInfo;
	public FamilyInfoDevice familyInfoDevice;
	private List<String> groupChatSelectPerson;
	private String groupmaxnumbers;
	// ** 昵称
	private String naturalname;
	// 最新的群聊对象的群聊信息list(new)
	private List<GroupInfo> groupInfoList;

	// ** 创建群聊的时候 在创建群聊页面做一个缓存值
	private String groupName2;

	/**
	 * Boxed Booleans set to false here, so their getters return false rather than null until
	 * something is set.
	 */
	private Boolean deleteSomeOneAllChatRecord = false;
	private Boolean deleteSomeGroupChatRecord = false;
	// ** 当在全部群聊页面点击某个群后，把群jid传到 群聊里，用做请求网络 拿出其中群成员详细信息！
	private String groupjid;

	// ** 从消息页面 进入 聊天页面的标志！！！
	private String jumptogroupchat;

	// 广播注册
	private BroadcastReceiver receiver;
	public String openFireUid;

	// ** 当在好友页面点击联系人头像时，进行跳转到联系人界面。
	// 设备名称
	private String devicetype_devName;
	// 设备id
	private String devicetype_devID;
	// 设备type
	private String devicetype_devType;
	// 判断跳转至哪个软件模块
	private String modelactivity_devID;
	// 当点击acDeviceInfoActivity页面中的 device 时候 进行跳转。
	private String devicetype_jump;
	// 过渡设备信息activity的wifi列表页中，当点击单个item后 进行传值
	private ScanResult mwifi;

	public void onCreate() {
		super.onCreate();
		// Must come before initAppInfo and initActionAnalys, because both pass softApplication on
		// as the context.
		softApplication = this;
		appInfo = initAppInfo();

		// 设置你申请的应用appid
		StringBuffer param = new StringBuffer();
		// The speech engine receives its app id as a "key=value" parameter string.
		param.append("appid=" + "YOUR_IFLYTEK_APPID");
		SpeechUtility.createUtility(SoftApplication.this, param.toString());

		// Reads the telephony device id through softApplication, so it depends on the assignment
		// above.
		initActionAnalys();

		// 实例化receiver
		initReceiver();
		// Bluetooth state is saved before the chat and core services are bound.
		BluetoothUtil.saveBluetoothState();
		ChatServiceHandler.getInstance().bindChatBinder(softApplication);
		CoreServiceHanlder.getInstance().bindCoreBinder(softApplication);
		GaodeLocationUtil.getInstance().init(this);

		// Stetho initialization runs last, after the services are bound and location is set up,
		// and only in debuggable builds.
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		// Turns on dumpapp and the WebKit inspector, each with Stetho's default provider for this
		// context.
		Stetho.initialize(
				Stetho.newInitializerBuilder(this)
				.enableDumpapp(
						Stetho.defaultDumperPluginsProvider(this))
						.enableWebKitInspector(
								Stetho.defaultInspectorModulesProvider(this))
								.build());
		}
	}

	/**
	 * The null check makes repeated calls harmless, so the receiver is registered at most once
	 * until unRegistReceiver clears it.
	 */
	public void initReceiver() {
		if (receiver == null) {
			LogUtil.log("------- regist global broadcast ------");
			receiver = new RestartServiceReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("android.intent.action.TIME_TICK");
			filter.addAction("com.action.repeate");
			// Integer.MAX_VALUE is the largest priority an int can hold, which puts this receiver
			// ahead of lower-priority receivers of ordered broadcasts for these actions.
			filter.setPriority(Integer.MAX_VALUE);
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Setting receiver back to null afterwards lets initReceiver register a new one later, and it
	 * stops a second call from unregistering twice.
	 */
	public void unRegistReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * Passes the device id to the statistics module. If the telephony service is unavailable, an
	 * empty string is used instead.
	 */
	private void initActionAnalys() {
		TelephonyManager mTelephonyManager = (TelephonyManager) softApplication
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imel = "";
		if (mTelephonyManager != null) {
			imel = mTelephonyManager.getDeviceId();
		}
		AirActionStatistical.initAtatistical(softApplication, imel);
	}

	/**
	 * 初始化应用信息（设备标识、系统版本、应用版本）
	 */
	private AppInfo initAppInfo() {
		// Begins from the configured AppInfo and overwrites only the device and version fields
		// below.
		AppInfo appInfo = AppConfig.getAppConfigInfo(softApplication);
		appInfo.imei = NetUtil.getIMEI(getApplicationContext());
		// A null IMSI becomes "", so appInfo.imsi is never null after this point.
		appInfo.imsi = NetUtil.getIMSI(getApplicationContext()) == null ? ""
				: NetUtil.getIMSI(getApplicationContext());
		appInfo.osVersion = AppInfoUtil.getOSVersion();// 系统版本
		appInfo.appVersionCode = AppInfoUtil.getAppVersionCode(this);
		return appInfo;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * These getters give "" instead of throwing when appInfo has not been built yet.
	 */
	public String getFrom() {
		return appInfo == null ? "" : appInfo.os;
	}

	public String getApiUser() {
		return appInfo == null ? "" : appInfo.api_user;
	}

	public String getApiPassword() {
		return appInfo == null ? "" : appInfo.api_pwd;
	}

	// 创建接口认证用的JSON对象
	public String getAuthJsonObject(String jsonString) {
		// Builds the authentication JSON. It holds the app and device fields, a uid, a timestamp,
		// and a crc computed over the timestamp, imei, uid, a secret and the caller's jsonString.
		// Any exception, such as isLogin being true while userInfo is null, is printed and the
		// method returns null, so callers must handle null.
		try {
			// Computed once so that the time_stamp field and the crc input are the same value.
			String timeStamp = DateUtil.getCurrentDateTimeyyyyMMddHHmmss();
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("app_key", appInfo.appKey);
			jsonObject.put("imei", appInfo.imei);
			jsonObject.put("os", appInfo.os);
			jsonObject.put("os_version", appInfo.osVersion);
			jsonObject.put("app_version",
					appInfo.appVersionCode);
			jsonObject.put("source_id", appInfo.sourceId);
			jsonObject.put("ver", appInfo.ver);
			// uid为用户ID，登录后此处为用户ID 登录前为特定值由开发人员指定
			jsonObject.put("uid", isLogin ? userInfo.user_id
					: appInfo.uid);
			jsonObject.put("time_stamp", timeStamp);
			// Uses the same isLogin choice as the uid field. When logged in the secret is
			// passwordWithMd5. When not, it is the MD5 of appInfo.crc, the same value logout
			// stores in passwordWithMd5.
			jsonObject
					.put("crc",
							CrcUtil.getCrc(
									timeStamp,
									appInfo.imei,
									isLogin ? userInfo.user_id : appInfo.uid,
											isLogin ? passwordWithMd5
													: CrcUtil.MD5(appInfo.crc),
													jsonString));
			return jsonObject.toJSONString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when building the JSON threw an exception.
		return null;
	}

	/**
	 * Does the same as the static destoryActivity. Null entries are skipped, and the list is
	 * cleared only after the loop, so it is not changed while it is being iterated.
	 */
	public void clearAllActivity() {
		// 首先退出时候把所有的arraylist(未销毁activity)全部销毁
		for (Activity activity : unDestroyActivityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		unDestroyActivityList.clear();
	}

	/**
	 * The static form, for callers without an instance. For example, a list holding two activities
	 * and a null ends with both activities finished and the list empty.
	 */
	public static void destoryActivity() {
		// 首先退出时候把所有的arraylist(未销毁activity)全部销毁
		for (Activity activity : unDestroyActivityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		unDestroyActivityList.clear();
	}

	/**
	 * Finishes every tracked activity first and then clears the session through logout.
	 */
	public void quit() {
		for (Activity activity : unDestroyActivityList) {
			if (activity != null) {
				activity.finish();
			}
		}
		unDestroyActivityList.clear();
		logout();
	}

	/**
	 * Clears the session user, family data, action timer and login flag. If hashing appInfo.crc
	 * throws, the exception is printed and passwordWithMd5 keeps its previous value.
	 */
	public void logout() {
		familyInfo = null;
		userInfo = null;
		action_start_time = 0;
		isLogin = false;
		try {
			passwordWithMd5 = CrcUtil.MD5(appInfo.crc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does not change isLogin. The caller has to set that separately with setLoginStatus.
	 */
	public void setUserInfo(UserInfo result) {
		userInfo = result;
	}

	public boolean isLogin() {
		return isLogin;
	}

	/**
	 * When userInfo is null, for example after logout, builds a new UserInfo from the saved user
	 * id and current account, fills only those two fields, and caches it. The result is never
	 * null, but getAuthJsonObject reads the field directly and does not go through this rebuild.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			SharedPrefHelper spf = SharedPrefHelper.getInstance();
			userInfo = new UserInfo();
			userInfo.user_id = spf.getUserId();
			userInfo.user_name = spf.getCurrentAccount();
		}
		return userInfo;
	}

	public void setLoginStatus(boolean b) {
		isLogin = b;
	}

	public List<FamilyInfo> getFamilyInfo() {
		return familyInfo;
	}

	public void setFamilyInfo(List<FamilyInfo> familyInfo) {
		this.familyInfo = familyInfo;
	}

	public List<String> getGroupChatSelectPerson() {
		return groupChatSelectPerson;
	}

	public void setGroupChatSelectPerson(List<String> groupChatSelectPerson) {
		this.groupChatSelectPerson = groupChatSelectPerson;
	}
	public String getGroupmaxnumbers() {
		return groupmaxnumbers;
	}

	public void setGroupmaxnumbers(String groupmaxnumbers) {
		this.groupmaxnumbers = groupmaxnumbers;
	}
	public Boolean getDeleteSomeGroupChatRecord() {
		return deleteSomeGroupChatRecord;
	}

	public void setDeleteSomeGroupChatRecord(Boolean deleteSomeGroupChatRecord) {
		this.deleteSomeGroupChatRecord = deleteSomeGroupChatRecord;
	}
	public String getJumptofriendlist() {
		return jumptofriendlist;
	}

	public void setJumptofriendlist(String jumptofriendlist) {
		this.jumptofriendlist = jumptofriendlist;
	}

	public String getNaturalname() {
		return naturalname;
	}

	public void setNaturalname(String naturalname) {
		this.naturalname = naturalname;
	}

	public String getGroupjid() {
		return groupjid;
	}

	public void setGroupjid(String groupjid) {
		this.groupjid = groupjid;
	}

	public String getGroupName2() {
		return groupName2;
	}

	public void setGroupName2(String groupName2) {
		this.groupName2 = groupName2;
	}

	public String getJumptogroupchat() {
		return jumptogroupchat;
	}

	public void setJumptogroupchat(String jumptogroupchat) {
		this.jumptogroupchat = jumptogroupchat;
	}

	/**
	 * State of the chat currently on screen, set and read by the accessors below.
	 */
	private String currentChatFid;
	private List<Message> groupMessageList;
	private String groupName;
	private List<Message> messageList;

	public void setOpenFireUid(String openFireUid) {
		this.openFireUid = openFireUid;
	}

	/**
	 * A null or empty value falls back to the saved current account and is cached, so the lookup
	 * happens once until the value is cleared.
	 */
	public String getOpenFireUid() {
		if (StringUtil.isNullOrEmpty(openFireUid)) {
			openFireUid = SharedPrefHelper.getInstance().getCurrentAccount();
		}
		return openFireUid;
	}

	public void setCurrrentChatFriendId(String fid) {
		currentChatFid = fid;
	}

	public String getCurrrentChatFriendId() {
		return currentChatFid;
	}
	public void setCurrentGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getCurrentGroupName() {
		return groupName;
	}
	public void setGroupMessageList(List<Message> groupMessageList) {
		this.groupMessageList = groupMessageList;
	}

	public List<Message> getGroupMessageList() {
		return groupMessageList;
	}
	public void setMessageList(List<Message> messageList) {
		this.messageList = messageList;
	}

	public List<Message> getMessageList() {
		return messageList;
	}
	public void setGroupInfoList(List<GroupInfo> groupInfoList) {
		this.groupInfoList = groupInfoList;
	}

	public List<GroupInfo> getGroupInfoList() {
		return groupInfoList;
	}
	public String getWifiitem() {
		return wifiitem;
	}

	public void setWifiitem(String wifiitem) {
		this.wifiitem = wifiitem;
	}

	public String getWifipw() {
		return wifipw;
	}

	public void setWifipw(String wifipw) {
		this.wifipw = wifipw;
	}

	public String getWifijump() {
		return wifijump;
	}

	public void setWifijump(String wifijump) {
		this.wifijump = wifijump;
	}

	public ScanResult getMwifi() {
		return mwifi;
	}

	public void setMwifi(ScanResult mwifi) {
		this.mwifi = mwifi;
	}

	public String getDevicetype_jump() {
		return devicetype_jump;
	}

	public void setDevicetype_jump(String devicetype_jump) {
		this.devicetype_jump = devicetype_jump;
	}

	public String getModelactivity_devID() {
		return modelactivity_devID;
	}

	public void setModelactivity_devID(String modelactivity_devID) {
		this.modelactivity_devID = modelactivity_devID;
	}

	public String getDevicetype_devID() {
		return devicetype_devID;
	}

	public void setDevicetype_devID(String devicetype_devID) {
		this.devicetype_devID = devicetype_devID;
	}

	public String getDevicetype_devName() {
		return devicetype_devName;
	}

	public void setDevicetype_devName(String devicetype_devName) {
		this.devicetype_devName = devicetype_devName;
	}

	public String getDevicetype_devType() {
		return devicetype_devType;
	}

	public void setDevicetype_devType(String devicetype_devType) {
		this.devicetype_devType = devicetype_devType;
	}

	public String getContactus_devID() {
		return contactus_devID;
	}

	public void setContactus_devID(String contactus_devID) {
		this.contactus_devID = contactus_devID;
	}

	public FriendInfo getDeviceBeen() {
		return deviceBeen;
	}

	public void setDeviceBeen(FriendInfo deviceBeen) {
		this.deviceBeen = deviceBeen;
	}

	// ================== 在自定义的过渡设备蓝牙页中，返回wifi列表页时需要跳转到对应的 蓝牙页。
	private String wifimac = "";

	/**
	 * Starts as "", so it returns a non-null string even before setWifimac is called.
	 */
	public String getWifimac() {
		return wifimac;
	}

	public void setWifimac(String wifimac) {
		this.wifimac = wifimac;
	}
	public Boolean getDeleteSomeOneAllChatRecord() {
		return deleteSomeOneAllChatRecord;
	}

	public void setDeleteSomeOneAllChatRecord(Boolean deleteSomeOneAllChatRecord) {
		this.deleteSomeOneAllChatRecord = deleteSomeOneAllChatRecord;
	}

	/**
	 * 地理围栏客户端，由创建它的地方赋值，之前为null
	 */
	public static GeofenceClient mGeofenceClient;
	// 最近一次定位得到的地址
	private AMapLocation address_load;

	/**
	 * Null until something stores a location fix through the setter.
	 */
	public AMapLocation getAddress_load() {
		return address_load;
	}

	public void setAddress_load(AMapLocation address_load) {
		this.address_load = address_load;
	}

	/**
	 * 标记好友列表需要刷新（首页显示时重新载入）
	 */
	public void setShouldFlushFriendList(boolean shouldFlush) {
		// Stored through SharedPrefHelper rather than in a field, so the flag is kept in saved
		// preferences instead of only in this object.
		SharedPrefHelper.getInstance().setNeedFreshFriend(shouldFlush);
	}
}
