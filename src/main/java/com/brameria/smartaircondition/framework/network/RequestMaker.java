/*
 * Builds RequestEntity objects that describe server calls. Each factory method fills a string map
 * of body parameters, picks an operation constant from ServerInterfaceDefinition, and pairs them
 * with the parser that will turn the reply into a BaseResponse subtype. Most methods share one
 * shape: a single "info" entry sent with OPT_COMMON_POST, so the call is told apart only by the
 * info string and the parser passed in. The account methods also fill a second map of header
 * values and use the four-argument constructor. Callers reach the shared instance through
 * getInstance and hand the returned entity on for execution.
 */
package com.brameria.smartaircondition.framework.network;

import com.brameria.smartaircondition.bluetooth.parser.AddFamilyInfoParser;
import com.brameria.smartaircondition.chat.parser.AddModelToServiceParser;
import com.brameria.smartaircondition.chat.parser.GetAddModlesParser;
import com.brameria.smartaircondition.chat.parser.GetDevStatusParser;
import com.brameria.smartaircondition.chat.parser.GetExecuteCmdParser;
import com.brameria.smartaircondition.chat.parser.GetExecuteModelParser;
import com.brameria.smartaircondition.chat.parser.GetModeParser;
import com.brameria.smartaircondition.framework.bean.BaseResponse;
import com.brameria.smartaircondition.framework.parser.BaseParser;
import com.brameria.smartaircondition.framework.parser.SubBaseParser;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadingImageParser;
import com.brameria.smartaircondition.home.parser.AddDeviceToFamilyParser;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.home.parser.CompareFaimly_VersionToServiceParser;
import com.brameria.smartaircondition.home.parser.GetAllDevStatusParser;
import com.brameria.smartaircondition.home.parser.InitBindDeviceParser;
import com.brameria.smartaircondition.home.parser.SearchWeatherToServiceParser;
import com.brameria.smartaircondition.home.parser.SendAdrToServiceParser;
import com.brameria.smartaircondition.home.parser.UpdateDeviceInfoParser;
import com.brameria.smartaircondition.home.parser.UserPowerInfoPaser;
import com.brameria.smartaircondition.login.parser.UhomeLoginParse;
import com.brameria.smartaircondition.mainc_communicationlist.parser.GetMsgParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SearchDeviceinfraTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendDevicTypeParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.SendMsgParser;
import com.brameria.smartaircondition.mainc_communicationlist.parser.sendFeofenceIDToServiceParser;
import com.brameria.smartaircondition.util.VerifyCheck;

import java.util.HashMap;
import java.util.Map;

public class RequestMaker {

	/**
	 * Lazily created single instance, read and written only by getInstance.
	 */
	private static RequestMaker requestMaker = null;

	private RequestMaker() {

	}

	/**
	 * Creates the instance on the first call. Both branches return the same field, so every later
	 * call gets the object made on the first.
	 */
	public static RequestMaker getInstance() {
		if (requestMaker == null) {
			requestMaker = new RequestMaker();
			return requestMaker;
		} else {
			return requestMaker;
		}
	}

	/**
	 * Sends an empty parameter map with the GET operation. It builds a fresh SubBaseParser here
	 * instead of taking a parser from the caller.
	 */
	public RequestEntity login(String account, String pwd) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_GET, paramsMap, new SubBaseParser());
	}

	// 请求家庭列表
	public RequestEntity queryFamily(String info, BaseParser<? extends BaseResponse> queryFamilyInfoParser) {
		// Unlike the other query methods, this one accepts any BaseParser whose response extends
		// BaseResponse, so the caller chooses the response type.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The whole payload travels as one string under this key, so its format is set entirely by
		// the caller.
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, queryFamilyInfoParser);
	}

	// 添加家庭
	public RequestEntity addFamily(String info, AddFamilyInfoParser addFamilyInfoParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same body and operation as queryFamily. Only the parser type differs.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, addFamilyInfoParser);
	}

	// 场景模式查询
	public RequestEntity getMode(String info, GetModeParser getModeParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getModeParser);
	}

	// 删除场景模式
	public RequestEntity deletMode(String info, SubBaseParser baseParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Takes the generic SubBaseParser, since the reply to a delete needs no dedicated response
		// class.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, baseParser);
	}

	// 执行场景模式
	public RequestEntity getExecuteModel(String info, GetExecuteModelParser getModeParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Identical body and operation to getMode. The server tells the calls apart by the content
		// of info, and the client by the parser.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getModeParser);
	}

	// 执行场景模式命令下发
	public RequestEntity getExecuteCmd(String info, GetExecuteCmdParser getModeParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same one-key POST shape as the methods above, paired with the command parser.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getModeParser);
	}

	// 添加场景模式到服务器接口
	public RequestEntity getAddModelToService(String info, AddModelToServiceParser getModeParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same one-key POST shape, paired with the parser for the add-mode reply.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getModeParser);
	}

	// 首页上传地址接口
	public RequestEntity getSendAdrToService(String info, SendAdrToServiceParser sendAdrToServiceParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Each request object gets its own map. No parameter state is shared between calls.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendAdrToServiceParser);
	}

	// 首页查询天气接口
	public RequestEntity getSearchWeatherToService(String info, SearchWeatherToServiceParser searchWeatherToServiceParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, searchWeatherToServiceParser);
	}

	// 首页下载和比较家庭版本
	public RequestEntity getCompareFaimly_VersionToService(String info, CompareFaimly_VersionToServiceParser compareFaimly_VersionToServiceParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// One-key POST with the version comparison parser. Nothing is compared on this side.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, compareFaimly_VersionToServiceParser);
	}

	// 初始化绑定设备
	public RequestEntity getInitBindDevice(String info, InitBindDeviceParser initBindDeviceParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, initBindDeviceParser);
	}

	// 首页_添加设备到家庭
	public RequestEntity getAddDeviceToFamily(String info, AddDeviceToFamilyParser addDeviceToFamilyParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, addDeviceToFamilyParser);
	}

	// 首页_更新设备信息
	public RequestEntity getUpdateDeviceInfo(String info, UpdateDeviceInfoParser updateDeviceInfoParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same one-key POST shape, with the parser for the update reply.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, updateDeviceInfoParser);
	}

	// 首页_查询家庭模式
	public RequestEntity getAddModles(String info, GetAddModlesParser getAddModlesParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, getAddModlesParser);
	}

	// 获取消息
	public RequestEntity getMsg(String info, GetMsgParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same shape as sendMsg below. Only the parser class separates fetching from sending.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 提示软件版本更新接口
	public RequestEntity getCheckAppVersion(String info, CheckAppVersionParser checkAppVersionParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, checkAppVersionParser);
	}

	// 发送消息
	public RequestEntity sendMsg(String info, SendMsgParser sendMsgParser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, sendMsgParser);
	}

	// 获取设备状态
	public RequestEntity getDevStatus(String info, GetDevStatusParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 获取电源设备信息
	public RequestEntity getUserPowerInfo(String info, UserPowerInfoPaser userPowerInforParse) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, userPowerInforParse);
	}

	// 获取所有设备状态
	public RequestEntity getAllDevStatus(String info, GetAllDevStatusParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Differs from getDevStatus only in the parser type it is paired with.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 查询设备类型
	public RequestEntity getSearchDeviceType(String info, SearchDeviceTypeParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 查询红外设备类型
	public RequestEntity getSearchDeviceinfraType(String info, SearchDeviceinfraTypeParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Same shape as getSearchDeviceType, with the parser for infrared device types.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 设置设备类型
	public RequestEntity getSendDevicType(String info, SendDevicTypeParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 上传地理围栏ID
	public RequestEntity getsendFeofenceIDToService(String info, sendFeofenceIDToServiceParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("info", info);
		// Last of the one-key POST builders, paired with the geofence parser.
		return new RequestEntity(ServerInterfaceDefinition.OPT_COMMON_POST, paramsMap, parser);
	}

	// 登录
	public RequestEntity uHomeLogin(UhomeLoginParse parser, String appVersion, String account, String pwd, String clientId) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Login uses named body fields instead of the single info string.
		paramsMap.put("loginId", account);
		paramsMap.put("password", pwd);
		// accType is always "0", while loginType below carries the detected account kind.
		paramsMap.put("accType", "0");

		// 0: 用户名, 1: 手机号, 2: 邮箱
		String accountType = "0";
		// The phone check runs first, so it wins when both checks would accept the account. For
		// example, an account that passes the phone check becomes "1", one that passes only the
		// email check becomes "2", and one failing both stays "0".
		if (VerifyCheck.isMobilePhoneVerify(account)) {
			accountType = "1";
		} else if (VerifyCheck.isEmailVerify(account)) {
			accountType = "2";
		}

		paramsMap.put("loginType", accountType);
		// Concatenates the current time in milliseconds with the stored serial number. For
		// example, 1234567890123 and a serial of "7" give "12345678901237".
		paramsMap.put("sequenceId", String.valueOf(System.currentTimeMillis()) + SharedPrefHelper.getInstance().getSerialNum());
		// The third-party fields are always present in the body but hold empty strings.
		paramsMap.put("thirdpartyAppId", "");
		paramsMap.put("thirdpartyAccessToken", "");

		// The header map is built separately from the body and passed as the fourth constructor
		// argument.
		HashMap<String, String> headPamar = new HashMap<String, String>();
		headPamar.put("appId", "YOUR_APP_ID");
		headPamar.put("appKey", "YOUR_APP_KEY");
		// Of the header values, only appVersion and clientId come from the caller. The rest are
		// fixed.
		headPamar.put("appVersion", appVersion);
		headPamar.put("clientId", clientId);
		headPamar.put("accessToken", "");

		// Uses the login operation rather than OPT_COMMON_POST, so this request does not go
		// through the common endpoint.
		return new RequestEntity(ServerInterfaceDefinition.OPT_UHOME_LOGIN, paramsMap, parser, headPamar);
	}

	// 注册
	public RequestEntity uHomeRegist(UhomeLoginParse parser, String appVersion, String user, String pwd, String clientId) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// The user value and the password go into the body. The other arguments go into the headers below.
		paramsMap.put("user_kk", user);
		paramsMap.put("password", pwd);

		// Same five header entries as uHomeLogin, built anew for this request.
		HashMap<String, String> headPamar = new HashMap<String, String>();
		headPamar.put("appId", "YOUR_APP_ID");
		headPamar.put("appKey", "YOUR_APP_KEY");
		headPamar.put("appVersion", appVersion);
		headPamar.put("clientId", clientId);
		headPamar.put("accessToken", "");

		// Passes the registration operation with the same parser type that login uses.
		return new RequestEntity(ServerInterfaceDefinition.OPT_UHOME_REGIST, paramsMap, parser, headPamar);
	}

	// 获取验证码
	public RequestEntity uHomeGetCode(SubBaseParser parser, String appVersion, String clientId) {
		// The body stays empty. Only the header entries carry data for this request.
		Map<String, String> paramsMap = new HashMap<String, String>();

		HashMap<String, String> headPamar = new HashMap<String, String>();
		headPamar.put("appId", "YOUR_APP_ID");
		headPamar.put("appKey", "YOUR_APP_KEY");
		headPamar.put("appVersion", appVersion);
		headPamar.put("clientId", clientId);
		headPamar.put("accessToken", "");

		// Reuses the header layout of login and register with the code-request operation.
		return new RequestEntity(ServerInterfaceDefinition.OPT_UHOME_CODE, paramsMap, parser, headPamar);
	}

	// 上传文件
	public RequestEntity upLoadFile(String jsonString, UpLoadingImageParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Puts the caller's JSON string under "Auth" instead of "info", and builds no header map.
		paramsMap.put("Auth", jsonString);
		return new RequestEntity(ServerInterfaceDefinition.OPT_UPLOAD_LOG, paramsMap, parser);
	}

	// 上传头像
	public RequestEntity upLoadHeadimg(String jsonString, UpLoadingImageParser parser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("Auth", jsonString);
		// Same body layout as upLoadFile. Only the operation constant differs, and both share
		// UpLoadingImageParser.
		return new RequestEntity(ServerInterfaceDefinition.OPT_UPLOAD_HEADIMG, paramsMap, parser);
	}
}
