package com.brameria.smartaircondition.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.config.AppConfig;
import com.brameria.smartaircondition.framework.config.AppInfo;
import com.brameria.smartaircondition.framework.network.ServerInterfaceDefinition;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Message;

/**
 * Helpers shared by many screens: server address and request bodies, dates of the power
 * charts, timing times, fences, files and a few view and app state checks.
 */
public class CommonUtil {

	/** vendor value of the configuration (AppInfo.vendor) that selects the uHome platform */
	public static final String PLATFORM_UHOME_VENDOR = "uhome";

	/** taps closer together than this are dropped by canClickItem */
	private static final long CLICK_INTERVAL = 800;
	private static long lastClickTime;

	private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

	/** Earth radius in meters, for cacuDistance */
	private static final double EARTH_RADIUS = 6378137.0;

	// ------------------------ server ------------------------

	/**
	 * URL of the business commands ("http://host:port/pyapp"): the commands posted through
	 * Volley go there as their own JSON body.
	 */
	public static String getServerAddr() {
		return SoftApplication.softApplication.getAppInfo().serverAddress
				+ ServerInterfaceDefinition.OPT_COMMON_POST.getOpt();
	}

	/**
	 * Rebuilds AppInfo.serverAddress from the saved server address and port (each falling back to
	 * the configured default); called after SetServerIPActivity saves them.
	 */
	public static void setServerAddr() {
		AppInfo appInfo = SoftApplication.softApplication.getAppInfo();
		appInfo.serverAddress = AppConfig.getServerAddress(appInfo);
		LogUtil.log("server address: " + appInfo.serverAddress);
	}

	/**
	 * Body of a business command with the fields every command carries: CMD, wifiMAC (of the
	 * app), sender, IMGroup and, when given, devID.
	 */
	public static JSONObject getCommonRequest(String cmd, String sender, String devID) {
		return getCommonRequest(cmd, sender, devID, SoftApplication.softApplication.getWifimac());
	}

	/**
	 * As getCommonRequest(cmd, sender, devID), with the given wifiMAC.
	 */
	public static JSONObject getCommonRequest(String cmd, String sender, String devID, String wifiMAC) {
		JSONObject jb = new JSONObject();
		jb.put("CMD", cmd);
		jb.put("wifiMAC", wifiMAC == null ? "" : wifiMAC);
		jb.put("sender", sender == null ? "" : sender);
		jb.put("IMGroup", "");
		if (devID != null) {
			jb.put("devID", devID);
		}
		return jb;
	}

	/**
	 * A chat message that carries the command json to the system account, as the command
	 * exchanges over IM send it; null when json is empty.
	 */
	public static Message makeMessageHeader(String json, SoftApplication softApplication) {
		if (StringUtil.isNullOrEmpty(json)) {
			return null;
		}
		Message message = new Message();
		message.setType(Message.Type.chat);
		message.setBody(json);
		message.setFrom(softApplication.getOpenFireUid() + "@" + XmppConnection.SERVER_HOST);
		message.setTo(Constants.DEVICE_SYS + "@" + XmppConnection.SERVER_HOST);
		return message;
	}

	/**
	 * Asks the core service to reload the families and devices; false when the service is not
	 * bound (it is bound again then).
	 */
	public static boolean queryFamily() {
		return queryFamily(SoftApplication.softApplication);
	}

	public static boolean queryFamily(Context context) {
		SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
		if (coreBind == null) {
			CoreServiceHanlder.getInstance().bindCoreBinder(context == null ? SoftApplication.softApplication
					: context.getApplicationContext());
			return false;
		}
		coreBind.refreshDeviceList();
		return true;
	}

	/**
	 * clientId of the uHome requests: the Android id of the phone, or its IMEI when there is no
	 * Android id.
	 */
	public static String getClientId(Context context) {
		String id = null;
		try {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			LogUtil.log("getClientId: " + e);
		}
		if (StringUtil.isNullOrEmpty(id)) {
			id = NetUtil.getIMEI(context);
		}
		return id == null ? "" : id;
	}

	/**
	 * True when the configured vendor (AppInfo.vendor) is the uHome platform's,
	 * PLATFORM_UHOME_VENDOR, whose accounts carry the "ckrhu_" prefix.
	 */
	public static boolean isPlatformHaier(Context context) {
		SoftApplication app = context instanceof SoftApplication ? (SoftApplication) context
				: SoftApplication.softApplication;
		AppInfo appInfo = app == null ? null : app.getAppInfo();
		return appInfo != null && PLATFORM_UHOME_VENDOR.equalsIgnoreCase(appInfo.vendor);
	}

	// ------------------------ accounts ------------------------

	/**
	 * The member who sent a group chat message: the resource of "room@conference.host/member";
	 * a JID without resource gives its account part.
	 */
	public static String getAccountId(String from) {
		if (from == null) {
			return "";
		}
		int slash = from.indexOf('/');
		if (slash >= 0) {
			return from.substring(slash + 1);
		}
		return DoOpenfireUtil.getAccountId(from);
	}

	/**
	 * The id in front of '@' with the device prefix removed: "ckrlvau_123@host/res" gives "123",
	 * "abc@host" gives "abc".
	 */
	public static String getAccountIdAT(String jid) {
		String id = DoOpenfireUtil.getAccountId(jid);
		if (id.startsWith(Constants.DEVICE_TITLE)) {
			id = id.substring(Constants.DEVICE_TITLE.length());
		}
		return id;
	}

	// ------------------------ app and views ------------------------

	/**
	 * True when the app's process is not in the foreground (visible counts as foreground).
	 * When the system does not list the process, the app counts as in the foreground.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (context.getPackageName().equals(process.processName)) {
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
			}
		}
		return false;
	}

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * True for the first tap and for a tap that comes at least 0.8 s after the last accepted one,
	 * so a double tap opens a screen only once.
	 */
	public static synchronized boolean canClickItem() {
		long now = System.currentTimeMillis();
		if (now - lastClickTime < CLICK_INTERVAL && now >= lastClickTime) {
			return false;
		}
		lastClickTime = now;
		return true;
	}

	/**
	 * Hides the soft keyboard of the activity's focused view.
	 */
	public static void hideSoftKey(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Measures a view that has not been laid out yet, so that getMeasuredHeight gives its height.
	 */
	public static void measureHeight(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
	}

	/**
	 * Shows the weather line "city|25℃,state,wind" with the temperature larger.
	 */
	public static void setSpanExecu(String text, TextView tv, Context context) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int start = text.indexOf('|');
		int end = text.indexOf('℃');
		if (start >= 0 && end > start) {
			ssb.setSpan(new RelativeSizeSpan(1.5f), start + 1, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.setText(ssb);
	}

	/**
	 * Do-not-disturb switch of the settings: when on, new messages make no sound or vibration.
	 */
	public static boolean isDisturb() {
		return SharedPrefHelper.getInstance().isDisturb();
	}

	/**
	 * Registers a receiver of the app's own broadcasts: not exported from Android 13 on; before that
	 * only a sender holding the app's own signature permission gets through.
	 */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter, context.getPackageName() + ".permission.PUSH", null);
		}
	}

	// ------------------------ text ------------------------

	/**
	 * The parts joined in order.
	 */
	public static String mergeString(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * True when str is made of digits only.
	 */
	public static boolean isNumeric(String str) {
		return str != null && NUMERIC.matcher(str).matches();
	}

	/**
	 * A random six-digit seed that a device being bound repeats back, so its answer can be told
	 * from others.
	 */
	public static String getDeviceEndRadomNum() {
		return String.valueOf(100000 + new Random().nextInt(900000));
	}

	// ------------------------ dates ------------------------

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss", the form of message times.
	 */
	public static String getDate() {
		return SimpleUtil.getnowtime();
	}

	/**
	 * The current time as "MM-dd HH:mm", shown as the last refresh of a list.
	 */
	public static String getRefreshDate() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Today as "yyyyMMdd", the end day of the power history requests.
	 */
	public static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
	}

	/**
	 * Labels "MM/dd" of the last seven days, oldest first and ending today. The year followed by
	 * the first label without '/' is the start day of the power history.
	 */
	public static ArrayList<String> initXSevenDay() {
		ArrayList<String> days = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd", Locale.CHINA);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -6);
		for (int i = 0; i < 7; i++) {
			days.add(format.format(c.getTime()));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/**
	 * Seconds as a span of time: "5400" gives "1小时30分钟", "1800" gives "30分钟"; text that is no
	 * number is returned as it is.
	 */
	public static String secondTransToHour(String seconds) {
		long total;
		try {
			total = Long.parseLong(seconds.trim());
		} catch (Exception e) {
			return seconds;
		}
		long hours = total / 3600;
		long minutes = (total % 3600) / 60;
		long secs = total % 60;
		StringBuilder sb = new StringBuilder();
		if (hours > 0) {
			sb.append(hours).append("小时");
		}
		if (minutes > 0) {
			sb.append(minutes).append("分钟");
		}
		if (sb.length() == 0) {
			sb.append(secs).append("秒");
		}
		return sb.toString();
	}

	/**
	 * Minutes of a delay as the delay list shows it: "5分钟" gives 5, "两个小时" 120, "一个半小时"
	 * 90, "十二个小时" 720; a plain number is read as minutes, "HH:mm" as hours and minutes.
	 * Unreadable text gives 0.
	 */
	public static int pairMinuteNum(String text) {
		if (StringUtil.isNullOrEmpty(text)) {
			return 0;
		}
		text = text.trim();
		try {
			if (text.contains(":")) {
				String[] parts = text.split(":");
				return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
			}
			if (isNumeric(text)) {
				return Integer.parseInt(text);
			}
			if (text.endsWith("分钟")) {
				return chineseNumber(text.substring(0, text.length() - 2));
			}
			if (text.endsWith("小时")) {
				String num = text.substring(0, text.length() - 2);
				int half = 0;
				if (num.endsWith("半")) {
					half = 30;
					num = num.substring(0, num.length() - 1);
				}
				if (num.endsWith("个")) {
					num = num.substring(0, num.length() - 1);
				}
				return chineseNumber(num) * 60 + half;
			}
		} catch (NumberFormatException e) {
			LogUtil.log("pairMinuteNum: " + text);
		}
		return 0;
	}

	// "12", "十二", "两", "二十" ... as a number
	private static int chineseNumber(String num) {
		num = num.trim();
		if (isNumeric(num)) {
			return Integer.parseInt(num);
		}
		String digits = "零一二三四五六七八九";
		int value = 0;
		int current = 0;
		for (int i = 0; i < num.length(); i++) {
			char ch = num.charAt(i);
			if (ch == '两') {
				current = 2;
			} else if (ch == '十') {
				value += (current == 0 ? 1 : current) * 10;
				current = 0;
			} else {
				int d = digits.indexOf(ch);
				if (d < 0) {
					throw new NumberFormatException(num);
				}
				current = d;
			}
		}
		return value + current;
	}

	/**
	 * Execute time of an "HH:mm" timing as "yyyyMMddHHmmss": today, or tomorrow when that time of
	 * day passed a minute or more ago; "" when stime is no time.
	 */
	public static String checkExetime(String stime) {
		String exeTime = "";
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		long currentTimeStamp = c.getTimeInMillis();
		try {
			String time = year + "-" + month + "-" + day + " " + stime + ":00";
			long sendTimeStamp = new SimpleDateFormat("yyyy-M-d H:m:s", Locale.CHINA).parse(time).getTime();
			// a time a minute or more in the past runs tomorrow
			if (currentTimeStamp - sendTimeStamp >= 60 * 1000) {
				c.add(Calendar.DAY_OF_MONTH, 1);
				time = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
						+ " " + stime + ":00";
			}
			exeTime = SimpleUtil.string2Timestamp3(time);
		} catch (ParseException e) {
			LogUtil.log("checkExetime: " + stime);
		}
		return exeTime;
	}

	// ------------------------ power charts ------------------------

	/**
	 * Electricity prices saved in the settings: city (or "默认电价") to price per kWh; empty when
	 * none is saved.
	 */
	public static HashMap<String, String> getPrice(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		String json = SharedPrefHelper.getInstance().getPriceInfo();
		if (StringUtil.isNullOrEmpty(json)) {
			return map;
		}
		try {
			JSONObject jsonObject = JSONObject.parseObject(json);
			if (jsonObject != null) {
				for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
					map.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString());
				}
			}
		} catch (Exception e) {
			LogUtil.log("getPrice: " + e);
		}
		return map;
	}

	/**
	 * Choices of the overload threshold up to maxThreshold watts: every 500 W, and maxThreshold
	 * itself when it is no multiple of 500, each as "NNNN瓦".
	 */
	public static String[] getShowItems(int maxThreshold) {
		List<String> items = new ArrayList<String>();
		for (int w = 500; w <= maxThreshold; w += 500) {
			items.add(w + "瓦");
		}
		if (maxThreshold % 500 != 0 || items.isEmpty()) {
			items.add(maxThreshold + "瓦");
		}
		return items.toArray(new String[items.size()]);
	}

	/**
	 * Fill of the today and yesterday bars: each power as a part of the larger one, { today,
	 * yesterday } between 0 and 1.
	 */
	public static float[] getPowerShowProgress(String today, String yesterday) {
		float t = parseFloat(today);
		float y = parseFloat(yesterday);
		float max = Math.max(t, y);
		if (max <= 0) {
			return new float[] { 0f, 0f };
		}
		return new float[] { t / max, y / max };
	}

	/**
	 * Change of today against yesterday in whole percent (positive: more); -1 when yesterday
	 * has no use to compare with.
	 */
	public static int getPowerUpOrDown(String today, String yesterday) {
		float t = parseFloat(today);
		float y = parseFloat(yesterday);
		if (y <= 0) {
			return -1;
		}
		return Math.round((t - y) * 100 / y);
	}

	/**
	 * Today's use so far (kWh) projected over the whole day: { projected use of the day, the part
	 * still to come }. Before the first hour is over the use so far counts as one hour's.
	 */
	public static float[] getTodayPowerByNow(String usedSoFar) {
		float used = parseFloat(usedSoFar);
		Calendar c = Calendar.getInstance();
		float hours = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60f;
		if (hours < 1f) {
			hours = 1f;
		}
		float projected = used * 24f / hours;
		return new float[] { projected, Math.max(0f, projected - used) };
	}

	private static float parseFloat(String value) {
		if (StringUtil.isNullOrEmpty(value)) {
			return 0f;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	// ------------------------ fences ------------------------

	/**
	 * Distance in meters between two points given in degrees.
	 */
	public static double cacuDistance(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	/**
	 * The zones a fence passed through, with zone (A outside, B between the rings, C inside) added:
	 * "C" then "B" then "A" gives "CBA". Coming back to a zone already in the path cuts the path
	 * there ("CB" and "C" give "C").
	 */
	public static String getCurrentState(String state, String zone) {
		if (StringUtil.isNullOrEmpty(state)) {
			return zone;
		}
		int index = state.indexOf(zone);
		if (index >= 0) {
			return state.substring(0, index + 1);
		}
		return state + zone;
	}

	// ------------------------ files ------------------------

	/**
	 * Deletes the file, or everything in the folder: the folder itself stays (its caller clears
	 * a cache folder and then writes into it).
	 */
	public static void deletFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		File[] children = file.listFiles();
		if (children == null) {
			deleteRecursively(file);
		} else {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
	}

	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteRecursively(child);
				}
			}
		}
		if (file.exists() && !file.delete()) {
			LogUtil.log("could not delete " + file);
		}
	}

	/**
	 * Text of the app's private file name; null when there is none.
	 */
	public static String getPrivateFile(Context context, String name) {
		InputStream in = null;
		try {
			in = context.openFileInput(name);
			return readAll(in);
		} catch (IOException e) {
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes content to the app's private file name, replacing what it held.
	 */
	public static void savePrivateFiles(Context context, String name, String content) {
		FileOutputStream out = null;
		try {
			out = context.openFileOutput(name, Context.MODE_PRIVATE);
			out.write((content == null ? "" : content).getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			LogUtil.log("savePrivateFiles " + name + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Text of the asset file name; "" when it cannot be read.
	 */
	public static String getStringFromAsset(String name, Context context) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			return readAll(in);
		} catch (IOException e) {
			LogUtil.log("getStringFromAsset " + name + ": " + e);
			return "";
		} finally {
			closeQuietly(in);
		}
	}

	/** Everything left in the stream, as UTF-8 text; the stream stays open. */
	public static String readAll(InputStream in) throws IOException {
		return new String(readBytes(in), "UTF-8");
	}

	/** Everything left in the stream; the stream stays open. */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
