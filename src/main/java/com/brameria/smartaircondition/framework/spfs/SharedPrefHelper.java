/*
 * Reads and writes the app's settings, one SharedPreferences entry per key constant, through one
 * shared instance tied to the current application object. Every setter goes through a put helper
 * that commits its own edit synchronously, so a value is written to disk and readable as soon as
 * the setter returns. Getters give their own defaults when a key is absent. The IM address and
 * port take their defaults from the application's AppInfo configuration, so they follow that
 * configuration until a value is first saved. Two counters, the serial number and the power-entry
 * count, are read, incremented and written back while holding the instance's lock.
 */
package com.brameria.smartaircondition.framework.spfs;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.config.AppInfo;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

/**
 * The app's settings, kept in one SharedPreferences file of the application context.
 * Server settings: an empty business address or port means "not set" (callers then use
 * AppInfo's defaults); the IM address and port fall back to AppInfo's defaults only while
 * they were never saved, so a cleared value reads "" and -1.
 */
public class SharedPrefHelper {

	/**
	 * Name of the preferences file; changing it starts from an empty set of settings, because the
	 * old file is no longer read.
	 */
	private static final String SHARED_PREF_NAME = "app_settings";

	/**
	 * Key names as stored in the file; renaming one loses the value saved under the old name.
	 */
	private static final String USER_ID = "user_id";
	private static final String CURRENT_ACCOUNT = "current_account";
	private static final String CURRENT_PASSWORD = "current_password";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String PASSWORD = "password";
	private static final String SHOW_PWD = "show_pwd";
	private static final String IS_CHECKED = "is_checked";
	private static final String IS_LOGIN = "is_login";
	private static final String IS_LOGIN_FIRST = "is_login_first";
	private static final String UHOME_NAME = "uhome_name";
	private static final String UHOME_PSW = "uhome_psw";
	private static final String UHOME_CHECKED = "uhome_checked";
	private static final String SERVER_ADDRESS = "server_address";
	private static final String SERVER_ADDRESS_PORT = "server_address_port";
	private static final String IM_ADDRESS = "im_address";
	private static final String IM_ADDRESS_PORT = "im_address_port";
	private static final String IM_SUFFIX = "im_suffix";
	private static final String IM_TRUST_STORE = "im_trust_store";
	private static final String OPENFIRE_USER_STATE = "openfire_user_state";
	private static final String CURRENT_NET_STATE = "current_net_state";
	private static final String NEED_LOG_SHOW = "need_log_show";
	private static final String NEED_S_LOG_SHOW = "need_s_log_show";
	private static final String VOICE_REMINDER = "voice_reminder";
	private static final String VIBRATION_REMINDER = "vibration_reminder";
	private static final String SERIAL_NUM = "serial_num";
	private static final String LAST_REQUEST_TIME = "last_request_time";
	private static final String CURRENT_BIND_DEVICE = "current_bind_device";
	private static final String CURRENT_BIND_DEVICE_STATUES = "current_bind_device_statues";
	private static final String GETTING_FRIEND_LIST = "getting_friend_list";
	private static final String FAMILY_INFO_LAST_UPDATE_TIME = "family_info_last_update_time";
	private static final String ENTER_POWER_TIMES = "enter_power_times";
	private static final String REQUEST_UPDATE_TIME = "request_update_time";
	/**
	 * Only a prefix: the full key is this text plus a user name, giving one entry per user, for
	 * example share_secret_user1.
	 */
	private static final String SHARE_SECRET = "share_secret_";
	private static final String THEME = "theme";
	private static final String WIFI_IS_CHECKED = "wifi_is_checked";
	private static final String BLUETOOTH_STATUES = "bluetooth_statues";
	private static final String DISTURB = "disturb";
	private static final String NEED_FRESH_FRIEND = "need_fresh_friend";
	private static final String SHOW_GUIDE = "show_guide";
	private static final String PRICE_INFO = "price_info";

	/** 显示在密码框中的占位字符，含有它表示密码已保存（MD5） */
	private static final char SHOW_PWD_CHAR = 'A';

	/**
	 * Replaced by getInstance whenever its context is not the current application object.
	 */
	private static SharedPrefHelper sharedPrefHelper;
	private final Context context;
	/**
	 * Opened once in the constructor; every getter and put helper goes through it.
	 */
	private SharedPreferences sp;

	/**
	 * Private, so instances come only from getInstance, which passes the application object.
	 */
	private SharedPrefHelper(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The helper of the current application object (made anew when that object changes).
	 */
	public static synchronized SharedPrefHelper getInstance() {
		// Compares by reference, so a different SoftApplication.softApplication object gets a new
		// helper. softApplication must be set before the first call, because the constructor calls
		// getSharedPreferences on it.
		if (sharedPrefHelper == null || sharedPrefHelper.context != SoftApplication.softApplication) {
			sharedPrefHelper = new SharedPrefHelper(SoftApplication.softApplication);
		}
		return sharedPrefHelper;
	}

	/**
	 * SharedPreferences treats putString(key, null) as removing the key, so a setter given null
	 * makes its getter return the default again; for setIMAddress(null) that means the configured
	 * default. commit blocks until the value is written.
	 */
	private void putString(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	private void putInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private void putLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	/** 默认配置（assets/AppConfig.json），应用尚未初始化时为null */
	private AppInfo getDefaults() {
		// Checked for null so that the IM getters can run before the application has loaded its
		// configuration.
		return SoftApplication.softApplication == null ? null : SoftApplication.softApplication.getAppInfo();
	}

	// ------------------------ 用户 ------------------------
	public String getUserId() {
		// Empty string when never saved, as for every String getter here except getShowPwd,
		// getIMAddress and getImSuffix.
		return sp.getString(USER_ID, "");
	}

	public void setUserId(String userId) {
		putString(USER_ID, userId);
	}

	public String getCurrentAccount() {
		return sp.getString(CURRENT_ACCOUNT, "");
	}

	public void setCurrentAccount(String account) {
		putString(CURRENT_ACCOUNT, account);
	}

	public String getCurrentPassword() {
		return sp.getString(CURRENT_PASSWORD, "");
	}

	public void setCurrentPassword(String password) {
		putString(CURRENT_PASSWORD, password);
	}

	public String getPhoneNumber() {
		return sp.getString(PHONE_NUMBER, "");
	}

	public void setPhoneNumber(String phoneNumber) {
		putString(PHONE_NUMBER, phoneNumber);
	}

	public String getPassword() {
		return sp.getString(PASSWORD, "");
	}

	public void setPassword(String password) {
		putString(PASSWORD, password);
	}

	/**
	 * 保存明文密码的长度，显示时用同样多的占位字符代替密码
	 */
	public void setShowPwd(int length) {
		// Example: length 6 stores AAAAAA, while length 0 or below stores an empty string, which
		// differs from the null that getShowPwd returns when nothing was saved.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(SHOW_PWD_CHAR);
		}
		putString(SHOW_PWD, sb.toString());
	}

	/**
	 * @return 占位字符串，未保存过时为null
	 */
	public String getShowPwd() {
		return sp.getString(SHOW_PWD, null);
	}

	/** 是否记住密码 */
	public boolean getIschecked() {
		// Boolean getters default to false, except getVoiceReminder, getVibrationReminder and
		// isShowGuide, which default to true.
		return sp.getBoolean(IS_CHECKED, false);
	}

	public void setIschecked(boolean isChecked) {
		putBoolean(IS_CHECKED, isChecked);
	}

	public boolean isLogin() {
		return sp.getBoolean(IS_LOGIN, false);
	}

	public void setLogin(boolean isLogin) {
		putBoolean(IS_LOGIN, isLogin);
	}

	public void setIsLoginFirest(boolean isLoginFirst) {
		putBoolean(IS_LOGIN_FIRST, isLoginFirst);
	}

	public String getUHomeName() {
		return sp.getString(UHOME_NAME, "");
	}

	public void setUHomeName(String name) {
		putString(UHOME_NAME, name);
	}

	public String getUHomePsw() {
		return sp.getString(UHOME_PSW, "");
	}

	public void setUHomePsw(String psw) {
		putString(UHOME_PSW, psw);
	}

	public boolean getUhomeChecked() {
		return sp.getBoolean(UHOME_CHECKED, false);
	}

	public void setUhomeChecked(boolean checked) {
		putBoolean(UHOME_CHECKED, checked);
	}

	/**
	 * 每次取出都加一，与时间拼成请求的流水号
	 */
	public synchronized String getSerialNum() {
		// The first call gives 1 (a stored 0 plus 1), then 2, 3 and so on. The read and the write
		// both run under the lock, so two callers on one helper never get the same number. After
		// Integer.MAX_VALUE the next value wraps to a negative number.
		int serialNum = sp.getInt(SERIAL_NUM, 0) + 1;
		putInt(SERIAL_NUM, serialNum);
		return String.valueOf(serialNum);
	}

	public String getShareSecret(String userName) {
		// A null user name gives the key share_secret_null, which Java string concatenation
		// produces.
		return sp.getString(SHARE_SECRET + userName, "");
	}

	public void setShareSecret(String userName, String secret) {
		putString(SHARE_SECRET + userName, secret);
	}

	// ------------------------ 服务器 ------------------------
	/** 业务服务器地址，""表示未设置 */
	public String getServerAddress() {
		return sp.getString(SERVER_ADDRESS, "");
	}

	public void setServerAddress(String serverAddress) {
		putString(SERVER_ADDRESS, serverAddress);
	}

	/** 业务服务器端口，""表示未设置 */
	public String getServerAddressPort() {
		return sp.getString(SERVER_ADDRESS_PORT, "");
	}

	public void setServerAddressPort(String port) {
		// Kept as text, unlike the IM port, which is stored as an int.
		putString(SERVER_ADDRESS_PORT, port);
	}

	/** IM服务器地址，从未保存过时取默认配置 */
	public String getIMAddress() {
		AppInfo defaults = getDefaults();
		// The configured default is used only while the key is absent; once any value has been
		// saved, even "", that value is returned. Without a loaded configuration, or with no
		// address in it, the default is "".
		return sp.getString(IM_ADDRESS, defaults == null || defaults.imAddress == null ? "" : defaults.imAddress);
	}

	public void setIMAddress(String imAddress) {
		putString(IM_ADDRESS, imAddress);
	}

	/** IM服务器端口，-1表示已清除，从未保存过时取默认配置 */
	public int getIMAddressPort() {
		AppInfo defaults = getDefaults();
		// -1 is the default when the configuration has no port or one that does not parse as an
		// integer. For example, " 1234 " trims to 1234, while "abc" gives -1.
		int port = -1;
		if (defaults != null && defaults.im_port != null) {
			try {
				port = Integer.parseInt(defaults.im_port.trim());
			} catch (NumberFormatException e) {
				port = -1;
			}
		}
		// A stored value, including -1 saved by setIMAddressPort(-1), takes precedence over the
		// configured default.
		return sp.getInt(IM_ADDRESS_PORT, port);
	}

	public void setIMAddressPort(int port) {
		putInt(IM_ADDRESS_PORT, port);
	}

	/** IM服务器证书须由其中证书签发的信任库（JKS文件路径），空表示Smack的默认信任库 */
	public String getIMTrustStore() {
		return sp.getString(IM_TRUST_STORE, "");
	}

	public void setIMTrustStore(String path) {
		putString(IM_TRUST_STORE, path);
	}

	/** IM服务名（用户jid中@后面的部分） */
	public String getImSuffix() {
		// Falls back to the constant XmppConnection.SERVER_HOST until saveImSuffix stores a value.
		return sp.getString(IM_SUFFIX, XmppConnection.SERVER_HOST);
	}

	public void saveImSuffix(String suffix) {
		putString(IM_SUFFIX, suffix);
	}

	// ------------------------ 状态 ------------------------
	public void setOpenFireUserState(int state) {
		putInt(OPENFIRE_USER_STATE, state);
	}

	/** 当前网络类型 */
	public int getCurrentNetState() {
		return sp.getInt(CURRENT_NET_STATE, 0);
	}

	public void setCurrentNetState(int state) {
		putInt(CURRENT_NET_STATE, state);
	}

	public boolean isNeedLogShow() {
		return sp.getBoolean(NEED_LOG_SHOW, false);
	}

	public void setNeedLogShow(boolean show) {
		putBoolean(NEED_LOG_SHOW, show);
	}

	public boolean isNeedSLogShow() {
		return sp.getBoolean(NEED_S_LOG_SHOW, false);
	}

	public void setNeedSLogShow(boolean show) {
		putBoolean(NEED_S_LOG_SHOW, show);
	}

	public boolean getVoiceReminder() {
		return sp.getBoolean(VOICE_REMINDER, true);
	}

	public boolean getVibrationReminder() {
		return sp.getBoolean(VIBRATION_REMINDER, true);
	}

	/** 最后一次处理的好友请求时间，避免重复处理 */
	public String getLastRequestTime() {
		return sp.getString(LAST_REQUEST_TIME, "");
	}

	public void setLastRequestTime(String time) {
		putString(LAST_REQUEST_TIME, time);
	}

	public String getCurrentBindDevice() {
		return sp.getString(CURRENT_BIND_DEVICE, "");
	}

	public void setCurrentBindDevice(String devId) {
		putString(CURRENT_BIND_DEVICE, devId);
	}

	public String getCurrentBindDeviceStatues() {
		return sp.getString(CURRENT_BIND_DEVICE_STATUES, "");
	}

	public void setCurrentBindDeviceStatues(String statues) {
		putString(CURRENT_BIND_DEVICE_STATUES, statues);
	}

	public boolean isGettingFriendList() {
		return sp.getBoolean(GETTING_FRIEND_LIST, false);
	}

	public long getFamilyInfoLastUpdateTime() {
		return sp.getLong(FAMILY_INFO_LAST_UPDATE_TIME, 0);
	}

	public void setFamilyInfoLastUpdateTime(long time) {
		putLong(FAMILY_INFO_LAST_UPDATE_TIME, time);
	}

	public int getEnterPowerTimes() {
		return sp.getInt(ENTER_POWER_TIMES, 0);
	}

	public synchronized void addEnterPowerTimes() {
		// The read in getEnterPowerTimes and the write form one step under this helper's lock; the
		// first call stores 1.
		putInt(ENTER_POWER_TIMES, getEnterPowerTimes() + 1);
	}

	public long getRequestUpdateTime() {
		return sp.getLong(REQUEST_UPDATE_TIME, 0);
	}

	public void setRequestUpdateTime(long time) {
		putLong(REQUEST_UPDATE_TIME, time);
	}

	public int getTheme() {
		// Holds a style resource id; R.style.AppTheme until saveTheme stores another.
		return sp.getInt(THEME, R.style.AppTheme);
	}

	public void saveTheme(int theme) {
		putInt(THEME, theme);
	}

	public Boolean getWifiischecked() {
		// The primitive is boxed into Boolean, so the result is never null.
		return sp.getBoolean(WIFI_IS_CHECKED, false);
	}

	public void setWifiischecked(boolean checked) {
		putBoolean(WIFI_IS_CHECKED, checked);
	}

	public boolean isBluetoothStatues() {
		return sp.getBoolean(BLUETOOTH_STATUES, false);
	}

	public void setBluetoothStatues(boolean open) {
		putBoolean(BLUETOOTH_STATUES, open);
	}

	/** 免打扰 */
	public boolean isDisturb() {
		return sp.getBoolean(DISTURB, false);
	}

	public void setDisturbStatues(boolean disturb) {
		putBoolean(DISTURB, disturb);
	}

	public boolean isNeedFreshFriend() {
		return sp.getBoolean(NEED_FRESH_FRIEND, false);
	}

	public void setNeedFreshFriend(boolean need) {
		putBoolean(NEED_FRESH_FRIEND, need);
	}

	public boolean isShowGuide() {
		// True until setShowGuide(false) is saved, so the guide shows on a fresh install.
		return sp.getBoolean(SHOW_GUIDE, true);
	}

	public void setShowGuide(boolean show) {
		putBoolean(SHOW_GUIDE, show);
	}

	/** 电价设置（JSON） */
	public void savePriceInfo(String priceInfo) {
		putString(PRICE_INFO, priceInfo);
	}

	/** 保存的电价设置，没有时为"" */
	public String getPriceInfo() {
		return sp.getString(PRICE_INFO, "");
	}
}
