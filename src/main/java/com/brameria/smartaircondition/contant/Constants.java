/*
 * Holds the shared constants of the program: timeouts, XMPP and broadcast action names,
 * four-character command codes for requests and their replies, scene and contact labels, and
 * lookup tables for device types, instruction descriptions and speech corrections. Other code
 * reads these static fields directly. The only values that can change at run time are DIFF_TIME,
 * the two HashMaps that the static block fills when the class loads, and the fresh map that each
 * gettypemap call builds. The static final String and int fields are compile-time constants copied
 * into calling classes, so changing one means recompiling those callers.
 */
package com.brameria.smartaircondition.contant;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	public static final int CONNECT_TIMEOUT = 60;
	/**
	 * Evaluates to 180000. Unlike its neighbours it is not final, so any class can reassign it and
	 * every later reader sees the new value; it is also not inlined into callers.
	 */
	public static int DIFF_TIME = 3 * 60 * 1000;
	/**
	 * 默认语音服务
	 */
	public static final String SPEECHCONSTANT_APPID = "YOUR_SPEECH_APPID";
	/** 成功 */
	public static final int ERROR_CODE_OK = 0;
	/**
	 * XMPP超时时间
	 */
	public static final int XMPP_TIME_OUT = 30000;

	public static final String APP_CONFIG_FILE_NAME = "AppConfig.json";

	/**
	 * Contains no regex metacharacters, so String.split with it splits on the literal
	 * five-character token.
	 */
	public static final String XMPP_NICKNAME_SEPARATOR = "_and_";

	/**
	 * Builds a new HashMap on each call, so a caller may modify its copy without affecting others,
	 * at the cost of refilling all 13 entries every time. Keys are Chinese device names and values
	 * are one of three type codes; get on an unlisted name returns null.
	 */
	public static Map<String, String> gettypemap() {
		Map<String, String> typemap = new HashMap<String, String>();
		// 红外遥控器
		typemap.put("空调", "KGHW");
		typemap.put("电视", "KGHW");
		typemap.put("遥控电风扇", "KGHW");
		typemap.put("电视机顶盒", "KGHW");
		typemap.put("遥控音箱", "KGHW");
		typemap.put("DVD播放器", "KGHW");
		// This exact key sits in the first group and maps to KGHW, while the shorter key 空净 maps
		// to KGKJ, so the name string alone decides which code a purifier gets.
		typemap.put("空气净化器", "KGHW");
		typemap.put("玩具", "KGHW");
		// 开关
		typemap.put("台灯", "KG");
		typemap.put("插座", "KG");
		typemap.put("开关", "KG");
		typemap.put("电灯", "KG");
		// 空气净化器
		typemap.put("空净", "KGKJ");
		return typemap;
	}

	public static final String SHARED_PREF_XMPP_CONFIG = "com.bw.acrophone.xmppconfig";
	public static final String XMPPSTATUS = "xmpp_status_id";
	public static final int DEFAULT_XMPPSTATUS = 1;
	public static final String BROACAST_XMPP_RECONNECTED = "com.action.xmpp.reconnected";

	// -------------------------CRUND--------------------------------------//
	/** 时间模型 */
	public static final String TIME_TYPE_IMME = "IMME";
	/** 周期模型 */
	public static final String TIME_TYPE_CERT = "CERT";
	/** 延时模型 */
	public static final String TIME_TYPE_DELAY = "DELAY";

	public static final String TAG = "IM";
	/**
	 * The six IM push codes share one shape, N, a digit from 0 to 5, then A0, so only the second
	 * character tells the push kinds apart.
	 */
	public static final String IM_PUSH_STATUES = "N0A0";
	public static final String IM_PUSH_OUTRED = "N1A0";
	public static final String IM_PUSH_REBOUND = "N2A0";
	public static final String IM_PUSH_ADDRESS = "N3A0";
	public static final String IM_PUSH_INFR_UPDATE = "N4A0";
	public static final String IM_PUSH_ANOTHER_STATUES = "N5A0";

	public static final String BROADCAST_IM_PUSH_STATUES = "com.action.im.push.statues";
	public static final String BROADCAST_IM_PUSH_OUTRED = "com.action.im.push.outred";
	public static final String BROADCAST_IM_PUSH_REBOUND = "com.action.im.push.rebound";
	/** 删除一个家人的通知这个人 */
	public static final String ACTION_DELETE_FRIEND_SUCC = "com.action.deleteFriendSucc";

	public static final String FRIENDTYPE_ALL = "all";
	public static final String FRIENDTYPE_PERSON = "person";
	public static final String FRIENDTYPE_DEV = "dev";

	/** 通知更新好友列表 */
	public static final String ACTION_NEED_FLUSH_FRIEND_LIST = "com.action.needFlushFriendList";

	/**
	 * A request code here ends in A0. Its SUCCEED or SUCC reply replaces that ending with B0, and
	 * its failure replies end in B2 or, for a few commands, B4. For example, ABA0 pairs with ABB0
	 * and ABB2.
	 */
	public static final String CMD_CLEAR_ORDER = "ABA0";
	public static final String CMD_CLEAR_ORDER_SUCCEED = "ABB0";
	public static final String CMD_CLEAR_ORDER_FAIL = "ABB2";

	public static final String CMD_SEARCH_PUBLIC_INFO_ORDER = "A9A0";
	public static final String CMD_SEARCH_PUBLIC_INFO_ORDER_SUCCEED = "A9B0";
	public static final String CMD_SEARCH_PUBLIC_INFO_ORDER_FAIL = "A9B2";

	public static final String CMD_GET_ORDER = "A3A0";
	public static final String CMD_GET_ORDER_SUCCEED = "A3B0";
	public static final String CMD_GET_ORDER_FAIL = "A3B2";

	public static final String CMD_FAMILY_UPDATE = "A6A0";
	public static final String CMD_FAMILY_UPDATE_SUCC = "A6B0";
	/**
	 * FAIL2 holds A6B2 and FAIL1 holds A6B4. CMD_ADDDEVICETO_FAMILY_FAIL and
	 * CMD_ADDDEVICETO_FAMILY_FAIL2 further down use the same two codes the other way round, so
	 * check the string value rather than the suffix number.
	 */
	public static final String CMD_FAMILY_UPDATE_FAIL2 = "A6B2";
	public static final String CMD_FAMILY_UPDATE_FAIL1 = "A6B4";

	/**
	 * Same string as CMD_FAMILY_UPDATE_SUCC and CMD_ADDDEVICETO_FAMILY_SUCCEED, so an equals check
	 * against any of the three matches the same reply.
	 */
	public static final String CMD_FAMILY_ADD_SUCC = "A6B0";
	public static final String BROACAST_SERVICE_QUERY_FAMILY = "com.action.query.family";
	/**
	 * Compile-time concatenation gives com.action.query.family.fail, so the field stays a constant
	 * and keeps the success action as its prefix.
	 */
	public static final String BROACAST_SERVICE_QUERY_FAMILY_FAIL = BROACAST_SERVICE_QUERY_FAMILY + ".fail";

	public static final String MODEL_AUTO = "auto";

	// 个人模式指令
	public static final String CMD_EDIT_MODEL = "ADA0";
	public static final String CMD_EDIT_MODEL_SUCCEED = "ADB0";
	public static final String CMD_EDIT_MODEL_FAIL = "ADB2";

	public static final String CMD_GET_MODEL = "ACA0";
	public static final String CMD_GET_MODEL_SUCCEED = "ACB0";
	public static final String CMD_GET_MODEL_FAIL = "ACB2";

	public static final String CMD_DELET_MODEL = "AHA0";
	public static final String CMD_DELET_MODEL_SUCC = "AHB0";
	public static final String CMD_DELET_MODEL_FAIL = "AHB2";

	/**
	 * AFA0 and its AFB0 and AFB2 replies are also CMD_FAMILY_DEL_DEVICES and its replies. Code
	 * comparing an incoming code therefore cannot tell these two commands apart by code alone, and
	 * one switch cannot list both names as case labels.
	 */
	public static final String CMD_EXECUTE_MODEL = "AFA0";
	public static final String CMD_EXECUTE_MODEL_SUCCEED = "AFB0";
	public static final String CMD_EXECUTE_MODEL_FAIL = "AFB2";

	// 单个设备多条指令发送
	public static final String CMD_EXECUTE_CMD = "AEA0";
	public static final String CMD_EXECUTE_CMD_SUCCEED = "AEB0";
	public static final String CMD_EXECUTE_CMD_FAIL = "AEB2";

	public static final String CMD_UPLOSD_ACTION = "AGA0";
	public static final String CMD_UPLOSD_ACTION_SUCCEED = "AGB0";
	public static final String CMD_UPLOSD_ACTION_FAIL = "AGB2";

	// 家庭成员命令
	public static final String CMD_FAMILY_CHANGE_DEVICES = "AEA0";
	public static final String CMD_FAMILY_CHANGE_DEVICES_SUCC = "AEB0";
	public static final String CMD_FAMILY_CHANGE_DEVICES_FAIL = "AEB2";

	// 查找家庭
	public static final String CMD_SEARCH_FAMILY = "A0A0";
	public static final String CMD_SEARCH_FAMILY_SUCCEED = "A0B0";
	public static final String CMD_SEARCH_FAMILY_FAIL = "A0B2";
	// 获取地址ID
	public static final String CMD_SEND_ADRESS_ORDER = "A8A0";
	public static final String CMD_SEND_ADRESS_ORDER_SUCCEED = "A8B0";
	public static final String CMD_SEND_ADRESS_ORDER_FAIL = "A8B2";
	//天气指令
	public static final String CMD_WEATHER= "A9A0";
	/** 语音猜图主题 */
	public static final String WX_TITLE = "ckrlvwx_";
	/** u控主题 */
	public static final String DEVICE_SYS = "ckrlvsys";
	/** u控设备反馈 */
	public static final String DEVICE_TITLE = "ckrlvau_";

	// 发送消息
	public static final String CMD_SEND_MSG = "A7A0";
	public static final String CMD_SEND_MSG_SUCCEED = "A7B0";
	public static final String CMD_SEND_MSG_FAIL = "A7B2";
	/**
	 * Same string as CMD_SEARCH_FAMILY, and its replies would match CMD_FAMILY_RTN_SUCC and
	 * CMD_FAMILY_RTN_FAIL.
	 */
	public static final String CMD_FAMILY = "A0A0";
	/** 获取app 版本信息 */
	public static final String CMD_CHECK_APP_VERSION = "A5A0";
	public static final String CMD_CHECK_APP_VERSION_SUCCEED = "A5B0";
	public static final String CMD_CHECK_APP_VERSION_FAIL = "A5B2";
	/**
	 * Declared as CharSequence while holding String literals, so comparing it to a String needs
	 * contentEquals or toString, since equals on a String returns true only for another String.
	 */
	public static final CharSequence APP_NAME = "U控";
	public static final CharSequence CKRLVAU = "ckrlvau";
	/** 回家 */
	public static final String SENCE_FENCE_HOME = "backhome";
	/** 进入围栏 */
	public static final String SENCE_FENCE_IN = "intofence";
	/** 离开围栏 */
	public static final String SENCE_FENCE_OUT = "leavefence";

	public static final String ACTION_REPEATE = "com.action.repeate";

	public static final String CMD_BINDING_TURE_DEVICE = "F0A0";
	public static final String CMD_BINDING_TURE_DEVICE_SUCCEED = "F0B0";
	public static final String CMD_BINDING_TURE_DEVICE_FAIL = "F0B2";

	/** 确认绑定true 设备 */
	public static final String CMD_SEACH_TURE_DEVICE_INFO = "D8A0";
	public static final String CMD_SEACH_TURE_DEVICE_INFO_SUCCEED = "D8B0";
	public static final String CMD_SEACH_TURE_DEVICE_INFO_FAIL = "D8B2";
	/** 确认绑定手机设备 */
	public static final String CMD_SEACH_TURE_DEVICE_INFO2 = "D9A0";
	public static final String CMD_SEACH_TURE_DEVICE_INFO2_SUCCEED = "D9B0";
	public static final String CMD_SEACH_TURE_DEVICE_INFO2_FAIL = "D9B2";

	public static final String CMD_QRCODE_SWITCH = "AMA0";

	public static final String CMD_QRCODE_SHARE_SUCC = "AKB0";
	public static final String CMD_QRCODE_SHARE_FAIL = "AKB2";
	public static final String CMD_CHECK_ROM_SUCC = "AWB0";
	public static final String CMD_UPDATE_ROM_SUCC = "AXB0";
	public static final String CMD_FAMILY_RTN_SUCC = "A0B0";
	public static final String CMD_FAMILY_RTN_FAIL = "A0B2";
	public static final String CMD_SET_ELEC_PRICE_SUCC = "AZB0";
	/** GPS最大搜索范围 */
	public static final int RADIUS_TYPE1 = 500;

	// 添加设备到家庭中
	public static final String CMD_ADDDEVICETO_FAMILY = "A6A0";
	public static final String CMD_ADDDEVICETO_FAMILY_SUCCEED = "A6B0";
	public static final String CMD_ADDDEVICETO_FAMILY_FAIL = "A6B2";
	public static final String CMD_ADDDEVICETO_FAMILY_FAIL2 = "A6B4";

	public static final String CMD_ADDDEVICE_TO_FAMILY = "FBA0";
	public static final String CMD_ADDDEVICE_TO_FAMILY_SUCCEED = "FBB0";
	public static final String CMD_ADDDEVICE_TO_FAMILY_FAIL = "FBB2";

	/** 健康报告 */
	public static final String CMD_HEALTH_REPORT = "M1A0";
	public static final String CMD_HEALTH_REPORT_SUCC = "M1B0";
	public static final String CMD_HEALTH_REPORT_FAIL= "M1B2";

	// 设备从家庭里面删除
	public static final String CMD_UNBIND_DEVICE = "AVA0";
	public static final String CMD_UNBIND_DEVICE_SUCC = "AVB0";

	public static final String CMD_FAMILY_ADD_DEVICES = "FBA0";
	public static final String CMD_FAMILY_ADD_DEVICES_SUCC = "FBB0";
	public static final String CMD_FAMILY_ADD_DEVICES_FAIL = "FBB2";
	public static final String CMD_FAMILY_ADD_DEVICES_FAIL2 = "FBB4";

	public static final String CMD_FAMILY_DEL_DEVICES = "AFA0";
	public static final String CMD_FAMILY_DEL_DEVICES_SUCC = "AFB0";
	public static final String CMD_FAMILY_DEL_DEVICES_FAIL = "AFB2";

	// 聊天切换
	public static final String CMD_CHAT_CHANGE = "F8A0";
	public static final String CMD_CHAT_CHANGE_SUCCEED = "F8B0";

	// 获取随机数
	public static final String CMD_GET_RANDOM_NUM = "B0A0";
	public static final String CMD_GET_RANDOM_NUM_SUCC = "B0B0";
	public static final String CMD_GET_RANDOM_NUM_FAIL = "B0B2";

	//ROM版本检查与更新
	public static final String CMD_CHECK_ROM="AWA0";
	public static final String CMD_UPDATE_ROM="AXA0";
	
	//二维码分享
	public static final String CMD_QRCODE_SHARE="AKA0";
	
	//电费设置
	public static final String CMD_SET_ELEC_PRICE = "AZA0";
	/** 默认电费 */
	public static final String DEFAULT_ELEC_PRICE = "默认电价";
	/** u控好友的昵称 */
	public static final String CONTACT_DEVICE_NAME = "U控";
	public static final String CONTACT_PERSON_SORT = "家人";
	public static final String CONTACT_DEVICE_SORT = "我的U控";
	public static final String IM_CONTACTUS_UNAME = "support_account";
    public static final String IM_CONTACTUS_NICKNAME = "插控儿服务";
	public static final String IM_CONTACTFACTORY_UNAME = "vendor_account";
	/** 厂家服务号名称 */
	public static final String IM_CONTACTFACTORY_NICKNAME = "厂家服务";
	/**
	 * DEFAULT_PRICE below is the String 0.35 rather than a number, so callers must parse it;
	 * Double.parseDouble on it gives 0.35.
	 */
	public static final String LOCAL_FILE_ELEC="elec_price";
	/** 默认电价值 */
	public static final String DEFAULT_PRICE="0.35";
	/** 设置阈值 */
	public static final String CMD_SET_THREHOLD="AIA0";
	public static final String CMD_SET_THREHOLD_SUCC="AIB0";
	public static final String CMD_SET_THREHOLD_FAIL="AIB2";
	
	/*----------------------录音目录---------------*/
	public static final String RECODER_DIR="/smart/air/condition";
	
	/*----------------------语音图片相关------------*/
	public static final int REQUEST_DISPLAY_PIC = 0x1830;
	
	/*----------------------指令描述与语音识别纠正------------*/
	public static final HashMap<String, String> MAP_INST=new HashMap<String, String>();

	/**
	 * Both tables are final references to mutable HashMaps, so any class can still add or replace
	 * entries. The static block below fills them once, when the class is first initialized.
	 */
	public static final HashMap<String, String> MAP_VOICE=new HashMap<String, String>();
	static{
		// Keys are short instruction codes made of a letter, a sign and a step. For example, T+1
		// is described as raising the temperature by one degree and F-1 as lowering the fan by one
		// level.
		MAP_INST.put("T+1", "温度升高1度");
		MAP_INST.put("T+2", "温度升高2度");
		MAP_INST.put("T-1", "温度降低1度");
		MAP_INST.put("T-2", "温度降低2度");
		MAP_INST.put("F+1", "增加1档风量");
		MAP_INST.put("F-1", "降低1档风量");
		
		// Maps a misheard transcription to the intended air-conditioner term; for example, both 高峰
		// and 高锋 map to 高风. get matches only whole keys, so a key inside a longer phrase is found
		// only if the caller searches for it.
		MAP_VOICE.put("炙热", "制热");
		MAP_VOICE.put("第一封", "低风");
		MAP_VOICE.put("高峰", "高风");
		MAP_VOICE.put("高锋", "高风");
		MAP_VOICE.put("中峰", "中风");
		MAP_VOICE.put("中锋", "中风");
		MAP_VOICE.put("低峰", "低风");
		MAP_VOICE.put("低锋", "低风");
		MAP_VOICE.put("厨师", "除湿");
	}

}
