/*
 * Builds, once and lazily, two lookup tables from name to upload code: screen class names and
 * button action names. Each gets codes counting up from 100 in list order. The page table is
 * public and read directly. Button codes go through getButtonActionValue, which also resolves
 * names carrying a numeric suffix. getInstance is synchronized, so concurrent first calls still
 * build a single table set.
 */
package com.brameria.smartaircondition.action;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes under which recorded actions are uploaded: every screen (by class name) and every
 * button action has a three-digit code. A button action that ends in "_" and a number (the
 * temperature buttons, e.g. "device_tempAdd_25") is the code of its name followed by the number.
 */
public class ActionMapUtil {

	private static ActionMapUtil instance;

	/** screen class name to code */
	public final Map<String, String> actionPageMap = new HashMap<String, String>();
	/** button action name to code */
	private final Map<String, String> actionButtonMap = new HashMap<String, String>();

	/**
	 * Created on first call and then kept for the life of the process.
	 */
	public static synchronized ActionMapUtil getInstance() {
		if (instance == null) {
			instance = new ActionMapUtil();
		}
		return instance;
	}

	private ActionMapUtil() {
		// A name's code is its position in the list, so inserting or removing a name shifts the
		// codes of every name after it. Codes stay three digits only while a list has at most 900
		// names.
		String[] pages = {
				"AboutDeviceIconActivity", "AboutUs", "AddDeviceInfoTypeActivity", "AddDeviceTypeActivity",
				"AddFamily", "AddFamilyList", "AddFriendFromLocal", "BluetoothActivity",
				"ChangePasswordActivity", "ChangePhoneActivity", "ChatActivity", "ChatAddFriend",
				"ChatAddGroup", "ChatDetail", "ChatDeviceActivity", "ChatForServiceActivity",
				"ChatForWxActivity", "ChatToChaKongEActivity", "ContactDetailActivity", "ContactUsActivity",
				"ElecPriceSetting", "FactoryService", "FeedBack", "ForgotPsw", "FriendDetailActivity",
				"FriendInfoActivity", "FriendMark", "FriendsListActivity", "FunctionInfo", "GroupChatActivity",
				"GroupChatSettingActivity", "GroupInfoActivity", "GuideActivityFir", "GuideActivityFor",
				"GuideActivityS", "GuideActivityT", "HistoryPowerDisplayActivity", "HomeActivity",
				"HomeFragmentActivity", "InfoDetailActivity", "LoginActivity", "LoginActivityTemp",
				"LoginTransActivity", "MimeAlbum", "MimeAlbumDetail", "ModeDeviceListChoiceActivity",
				"ModeSetActivity", "Model2Activity", "ModelActivity", "NewFriend", "NewHistoryPowerActivity",
				"QRcodeShareActivity", "Regist", "SelectDeviceTypeActivity", "SetDeviceActivity",
				"SetServerIPActivity", "SetTimeActivity", "Setting", "SettingActivity", "SettingElecActivity",
				"SharePicToFriend", "SigleChatDeviceSettingActivity", "SingleChatSettingActivity",
				"SortInfraActivity", "StatisticalActivity", "SystemMsgActivity", "TestGuide1",
				"ThrustControlInfomation", "TimingActivity", "TimingOrderActivity", "UHomeLogin",
				"UHomeRegist", "UhomeActiveActivity", "UhomeNoticeActivity", "WarnActivity", "WebActivity",
				"WelcomeActivity", "WelcomeActivityForUhome", "WifiSetting", "WxMessageActivity" };
		String[] buttons = {
				"button_groupchat", "device_KG", "device_KG_AIR", "device_history", "device_model",
				"device_model_auto", "device_model_cold", "device_model_hot", "device_model_wet",
				"device_model_wind", "device_send", "device_temp", "device_tempAdd", "device_timing",
				"device_timing_air", "device_wind_auto", "device_wind_big", "device_wind_middle",
				"device_wind_small", "device_windoption", "device_windoption_auto", "device_windoption_hor",
				"device_windoption_oblique", "device_windoption_ver", "device_windspeed", "group_device_KG",
				"group_device_KG_AIR", "group_device_model", "group_device_model_auto0",
				"group_device_model_auto1", "group_device_model_cold", "group_device_model_hot",
				"group_device_model_wet", "group_device_send", "group_device_temp", "group_device_tempAdd",
				"group_device_wind_auto", "group_device_wind_big", "group_device_wind_middle",
				"group_device_wind_small", "group_device_windoption", "group_device_windoption_auto",
				"group_device_windoption_hor", "group_device_windoption_oblique",
				"group_device_windoption_ver", "group_device_windspeed", "set_device_type" };
		// codes follow the order of the lists, starting at 100
		for (int i = 0; i < pages.length; i++) {
			// "AboutDeviceIconActivity" at index 0 becomes "100", and "AboutUs" becomes "101".
			actionPageMap.put(pages[i], String.valueOf(100 + i));
		}
		for (int i = 0; i < buttons.length; i++) {
			// Both lists start at 100, so page and button codes overlap. A code only has meaning
			// together with the table it came from.
			actionButtonMap.put(buttons[i], String.valueOf(100 + i));
		}
	}

	/** The code of a button action, or null when it has none. */
	public String getButtonActionValue(String buttonAction) {
		if (buttonAction == null) {
			return null;
		}
		// The exact name is tried first, so a listed name is never split at its last underscore.
		String value = actionButtonMap.get(buttonAction);
		if (value != null) {
			return value;
		}
		int index = buttonAction.lastIndexOf('_');
		// The underscore may be neither the first nor the last character, which rules out an empty
		// base or an empty number. "device_tempAdd_25" splits into "device_tempAdd" (index 12,
		// code "112") and "25", giving "11225".
		if (index > 0 && index < buttonAction.length() - 1) {
			String number = buttonAction.substring(index + 1);
			String base = actionButtonMap.get(buttonAction.substring(0, index));
			// The suffix must be all digits and the base must be listed. So "device_temp_x" and
			// "unknown_25" both fall through to null.
			if (base != null && number.matches("[0-9]+")) {
				return base + number;
			}
		}
		return null;
	}
}
