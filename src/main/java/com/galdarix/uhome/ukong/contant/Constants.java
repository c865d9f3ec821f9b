/*
 * Collects constants shared across the app: timeouts, contact account names and category labels,
 * push and command codes, broadcast action strings and preference keys. Two lookup tables sit
 * beside them. MAP_INST is a single shared map filled once when the class loads, while gettypemap
 * builds a new map on every call. Reply codes belong to the request code with the same first two
 * characters, so a handler pairs "A3A0" with "A3B0" or "A3B2". Fields marked final with constant
 * initializers are compile-time constants, so other classes get a copy of the value when they are
 * compiled.
 */
package com.galdarix.uhome.ukong.contant;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members. Command codes are four characters: "A0" ends a request, "B0" a
 * success and "B2" or "B4" a failure. Several codes are defined under two names ("A0A0", "A6A0",
 * "AEA0", "AFA0", "FBA0" and their replies). A switch on the string cannot use both names
 * as separate cases, because duplicate case labels do not compile.
 */
public class Constants {
    /**
     * network connection timeout
     */
    public static final int CONNECT_TIMEOUT = 60;

    /**
     * XMPP默认状态码
     */
    public static final int DEFAULT_XMPPSTATUS = 1;

    //TAG标志
    public static final String TAG = "IM";

    //app name
    public static final CharSequence APP_NAME = "U控";

    //U控
    public static final CharSequence CKRLVAU = "ckrlvau";
    /**
     * DEVICE_TITLE and WX_TITLE end with an underscore, but DEVICE_SYS does not.
     */
    public static final String DEVICE_TITLE = "ckrlvau_";
    public static final String WX_TITLE = "ckrlvwx_";
    public static final String DEVICE_SYS = "ckrlvsys";

    /**
     * Only the reference is final. The HashMap can still be changed by any code, and every caller
     * shares the same instance. HashMap does no locking of its own.
     */
    public static final HashMap<String, String> MAP_INST = new HashMap<String, String>();

    static {
        // A key is a letter, a sign and a step. By the stored text, T changes temperature by
        // degrees and F changes the fan level, so "T-2" reads as lowering the temperature by 2
        // degrees. A key not in the table makes get return null.
        MAP_INST.put("T+1", "温度升高1度");
        MAP_INST.put("T+2", "温度升高2度");
        MAP_INST.put("T-1", "温度降低1度");
        MAP_INST.put("T-2", "温度降低2度");
        MAP_INST.put("F+1", "增加1档风量");
        MAP_INST.put("F-1", "降低1档风量");
    }

    /**
     * 显示图片请求码
     */
    public static final int REQUEST_DISPLAY_PIC = 0x1830;

    //日志记录目录
    public static final String RECODER_DIR = "/smart/air/condition";

    /**
     * 应用配置文件名
     */
    public static final String APP_CONFIG_FILE_NAME = "AppConfig.json";

    //正常返回码
    public static final int ERROR_CODE_OK = 0;

    //服务器时间和本地时间差
    public static int DIFF_TIME = 60 * 3 * 1000;

    //联系人标签:厂家服务
    public static final String IM_CONTACTFACTORY_NICKNAME = "厂家服务";
    /**
     * Each contact comes as a pair: *_UNAME is the account name and *_NICKNAME is the display
     * label shown for it.
     */
    public static final String IM_CONTACTFACTORY_UNAME = "factory_account";

    //联系人标签:插控儿服务
    public static final String IM_CONTACTUS_NICKNAME = "插控儿服务";
    public static final String IM_CONTACTUS_UNAME = "support_account";

    //联系人类别:常规联系人, 设备联系人
    public static final String CONTACT_PERSON_SORT = "家人";
    public static final String CONTACT_DEVICE_SORT = "我的U控";
    public static final String CONTACT_DEVICE_NAME = "U控";

    /**
     * These filter values are strings and are separate from the int type codes in FriendInfo.
     */
    public static final String FRIENDTYPE_ALL = "all";
    public static final String FRIENDTYPE_PERSON = "person";
    public static final String FRIENDTYPE_DEV = "dev";

    //push消息
    public static final String IM_PUSH_STATUES = "N0A0"; //0信息同步到其他客户端
    /**
     * The digit after N matches the index in each trailing comment, 1 to 5 here and 0 for
     * IM_PUSH_STATUES. Every push code ends in A0, like request codes.
     */
    public static final String IM_PUSH_OUTRED = "N1A0";  //1保活或者踢红多余连接
    public static final String IM_PUSH_REBOUND = "N2A0"; //2反弹功能
    public static final String IM_PUSH_ADDRESS = "N3A0"; //3中转网关地址
    public static final String IM_PUSH_INFR_UPDATE = "N4A0"; //4红外地址库更新
    public static final String IM_PUSH_ANOTHER_STATUES = "N5A0"; //5某个用户某个设备的最新状态


    /*我的U器*/
    /*查询家庭信息*/
    public static final String CMD_FAMILY = "A0A0"; //查询家庭信息
    /**
     * "A6A0" is also CMD_ADDDEVICETO_FAMILY, which is described as adding a device. The same
     * string cannot show which of the two operations a message means.
     */
    public static final String CMD_FAMILY_UPDATE = "A6A0"; //更新家庭信息
    /**
     * FAIL1 is "A6B4" and FAIL2 is "A6B2". This is the reverse of CMD_ADDDEVICETO_FAMILY_FAIL
     * ("A6B2") and CMD_ADDDEVICETO_FAMILY_FAIL2 ("A6B4").
     */
    public static final String CMD_FAMILY_UPDATE_FAIL1 = "A6B4"; //更新家庭信息
    public static final String CMD_FAMILY_UPDATE_FAIL2 = "A6B2"; //更新家庭信息

    /**
     * "A6B0" has three names: this one, CMD_FAMILY_ADD_SUCC and CMD_ADDDEVICETO_FAMILY_SUCCEED.
     */
    public static final String CMD_FAMILY_UPDATE_SUCC = "A6B0"; //家庭信息更新成功

    /**
     * The same values as CMD_SEARCH_FAMILY_SUCCEED and CMD_SEARCH_FAMILY_FAIL.
     */
    public static final String CMD_FAMILY_RTN_SUCC = "A0B0"; // 家庭信息查询成功
    public static final String CMD_FAMILY_RTN_FAIL = "A0B2"; // 家庭信息查询失败
    public static final String CMD_FAMILY_ADD_SUCC = "A6B0"; // 家庭信息添加成功

    /*增加设备到家庭*/
    public static final String CMD_FAMILY_ADD_DEVICES = "FBA0";//增加设备到家庭
    /**
     * The FB group has two failure codes, B2 and B4. The later alias group
     * CMD_ADDDEVICE_TO_FAMILY_* covers only B2, so "FBB4" exists only under
     * CMD_FAMILY_ADD_DEVICES_FAIL2.
     */
    public static final String CMD_FAMILY_ADD_DEVICES_SUCC = "FBB0";//添加设备到家庭成功
    public static final String CMD_FAMILY_ADD_DEVICES_FAIL = "FBB2";//添加设备到家庭失败
    public static final String CMD_FAMILY_ADD_DEVICES_FAIL2 = "FBB4";//添加设备到家庭失败

    /**
     * 删除指定设备
     */
    public static final String CMD_FAMILY_DEL_DEVICES = "AFA0"; //删除指定设备
    /**
     * These equal CMD_EXECUTE_MODEL_SUCCEED and CMD_EXECUTE_MODEL_FAIL, though one is described as
     * deleting a device and the other as running a mode.
     */
    public static final String CMD_FAMILY_DEL_DEVICES_SUCC = "AFB0";//删除成功
    public static final String CMD_FAMILY_DEL_DEVICES_FAIL = "AFB2";//删除失败

    /*修改指定设备*/
    public static final String CMD_FAMILY_CHANGE_DEVICES = "AEA0"; //修改指定设备
    /**
     * These equal CMD_EXECUTE_CMD_SUCCEED and CMD_EXECUTE_CMD_FAIL, which share the request code
     * "AEA0".
     */
    public static final String CMD_FAMILY_CHANGE_DEVICES_SUCC = "AEB0"; //设备信息更新
    public static final String CMD_FAMILY_CHANGE_DEVICES_FAIL = "AEB2"; //设备信息更新失败


	/*删除指定模式*/

    public static final String CMD_DELET_MODEL = "AHA0";        //删除指定模式
    /**
     * The AH codes appear under only one name each.
     */
    public static final String CMD_DELET_MODEL_SUCC = "AHB0";        //删除成功
    public static final String CMD_DELET_MODEL_FAIL = "AHB2";        //删除失败
	/*U控设备接口*/
    /**
     * 用户查询家庭信息
     */
    public static final String CMD_SEARCH_FAMILY = "A0A0";
    /**
     * 家庭信息查询成功
     */
    public static final String CMD_SEARCH_FAMILY_SUCCEED = "A0B0";
    /**
     * 家庭信息查询失败
     */
    public static final String CMD_SEARCH_FAMILY_FAIL = "A0B2";

    /**
     * 添加设备到家庭
     */
    public static final String CMD_ADDDEVICETO_FAMILY = "A6A0";
    /**
     * 添加设备到家庭成功1 已添加
     */
    public static final String CMD_ADDDEVICETO_FAMILY_SUCCEED = "A6B0";
    /**
     * 添加设备到家庭失败
     */
    public static final String CMD_ADDDEVICETO_FAMILY_FAIL = "A6B2";
    /**
     * 添加设备到家庭失败2 已有家庭绑定
     */
    public static final String CMD_ADDDEVICETO_FAMILY_FAIL2 = "A6B4";

    /**
     * 家庭自定义命令
     */
    public static final String CMD_EXECUTE_CMD = "AEA0";
    /**
     * 家庭自定义命令成功
     */
    public static final String CMD_EXECUTE_CMD_SUCCEED = "AEB0";
    /**
     * 家庭自定义命令失败
     */
    public static final String CMD_EXECUTE_CMD_FAIL = "AEB2";

    //-----------------------------------------
    /**
     * 获取天气指令
     */
    public static final String CMD_GET_ORDER = "A3A0";
    /**
     * 天气查询成功
     */
    public static final String CMD_GET_ORDER_SUCCEED = "A3B0";
    /**
     * 天气查询失败
     */
    public static final String CMD_GET_ORDER_FAIL = "A3B2";
    //-----------------------------------------


    /**
     * 检测软件更新
     */
    public static final String CMD_CHECK_APP_VERSION = "A5A0";
    /**
     * 软件信息查询成功
     */
    public static final String CMD_CHECK_APP_VERSION_SUCCEED = "A5B0";
    /**
     * 软件信息查询失败
     */
    public static final String CMD_CHECK_APP_VERSION_FAIL = "A5B2";

    //---------------------------------------
    /**
     * 查询移动用户支持的家电
     */
    public static final String CMD_SEARCH_PUBLIC_INFO_ORDER = "A9A0";
    /**
     * 查询成功
     */
    public static final String CMD_SEARCH_PUBLIC_INFO_ORDER_SUCCEED = "A9B0";
    /**
     * 查询失败
     */
    public static final String CMD_SEARCH_PUBLIC_INFO_ORDER_FAIL = "A9B2";
    //---------------------------------------

    /**
     * 发送信息
     */
    public static final String CMD_SEND_MSG = "A7A0";
    /**
     * 发送成功
     */
    public static final String CMD_SEND_MSG_SUCCEED = "A7B0";
    /**
     * 发送失败
     */
    public static final String CMD_SEND_MSG_FAIL = "A7B2";

    //请求栈
    public static final String CMD_SEND_ADRESS_ORDER = "A8A0";
    //请求栈成功
    public static final String CMD_SEND_ADRESS_ORDER_SUCCEED = "A8B0";
    //请求栈失败
    public static final String CMD_SEND_ADRESS_ORDER_FAIL = "A8B2";
    /**
     * 编辑模式
     */
    public static final String CMD_EDIT_MODEL = "ADA0";
    /**
     * 编辑模式成功
     */
    public static final String CMD_EDIT_MODEL_SUCCEED = "ADB0";
    /**
     * 编辑模式失败
     */
    public static final String CMD_EDIT_MODEL_FAIL = "ADB2";

    /**
     * 清除家庭缓存数据
     */
    public static final String CMD_CLEAR_ORDER = "ABA0";
    /**
     * 清除成功
     */
    public static final String CMD_CLEAR_ORDER_SUCCEED = "ABB0";
    /**
     * 清除失败
     */
    public static final String CMD_CLEAR_ORDER_FAIL = "ABB2";

    /**
     * 获取模式指令
     */
    public static final String CMD_GET_MODEL = "ACA0";
    /**
     * 模式查询成功
     */
    public static final String CMD_GET_MODEL_SUCCEED = "ACB0";
    /**
     * 模式查询失败
     */
    public static final String CMD_GET_MODEL_FAIL = "ACB2";


    /**
     * 执行模式
     */
    public static final String CMD_EXECUTE_MODEL = "AFA0";
    /**
     * 执行模式成功
     */
    public static final String CMD_EXECUTE_MODEL_SUCCEED = "AFB0";
    /**
     * 执行模式失败
     */
    public static final String CMD_EXECUTE_MODEL_FAIL = "AFB2";

    /**
     * 用户上报自定义动作
     */
    public static final String CMD_UPLOSD_ACTION = "AGA0";
    /**
     * 上报自定义动作成功
     */
    public static final String CMD_UPLOSD_ACTION_SUCCEED = "AGB0";
    /**
     * 上报自定义动作失败
     */
    public static final String CMD_UPLOSD_ACTION_FAIL = "AGB2";


    /**
     * 随机码
     */
    public static final String CMD_GET_RANDOM_NUM = "B0A0";
    /**
     * 随机码成功
     */
    public static final String CMD_GET_RANDOM_NUM_SUCC = "B0B0";
    /**
     * 随机码失败
     */
    public static final String CMD_GET_RANDOM_NUM_FAIL = "B0B2";

    /**
     * 阈值
     */
    public static final String CMD_SET_THREHOLD = "AIA0";
    /**
     * 发送成功
     */
    public static final String CMD_SET_THREHOLD_SUCC = "AIB0";
    /**
     * 发送失败
     */
    public static final String CMD_SET_THREHOLD_FAIL = "AIB2";

    //=============================================================================
    /**
     * 二维码转发
     */
    public static final String CMD_QRCODE_SHARE = "AKA0";
    /**
     * 二维码转发成功
     */
    public static final String CMD_QRCODE_SHARE_SUCC = "AKB0";
    /**
     * 二维码转发失败
     */
    public static final String CMD_QRCODE_SHARE_FAIL = "AKB2";


    /**
     * 二维码绑定设备-获取设备信息
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO = "D8A0";
    /**
     * 二维码绑定设备-获取成功
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO_SUCCEED = "D8B0";
    /**
     * 二维码绑定设备-获取失败
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO_FAIL = "D8B2";
    /**
     * 二维码绑定设备-获取设备信息2
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO2 = "D9A0";
    /**
     * 二维码绑定设备-获取成功2
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO2_SUCCEED = "D9B0";
    /**
     * 二维码绑定设备-获取失败2
     */
    public static final String CMD_SEACH_TURE_DEVICE_INFO2_FAIL = "D9B2";
    /**
     * 二维码绑定设备-开始绑定
     */
    public static final String CMD_BINDING_TURE_DEVICE = "F0A0";
    /**
     * 二维码绑定设备-绑定成功
     */
    public static final String CMD_BINDING_TURE_DEVICE_SUCCEED = "F0B0";
    /**
     * 二维码绑定设备-绑定失败
     */
    public static final String CMD_BINDING_TURE_DEVICE_FAIL = "F0B2";

    /**
     * 切换聊天设备
     */
    public static final String CMD_CHAT_CHANGE = "F8A0";
    /**
     * 切换成功
     */
    public static final String CMD_CHAT_CHANGE_SUCCEED = "F8B0";

    /**
     * 二维码开关切换
     */
    public static final String CMD_QRCODE_SWITCH = "AMA0";

    /*设备绑定*/

    //增加设备到家庭
    public static final String CMD_ADDDEVICE_TO_FAMILY = "FBA0";
    //添加设备到家庭成功
    public static final String CMD_ADDDEVICE_TO_FAMILY_SUCCEED = "FBB0";
    //添加设备到家庭失败
    public static final String CMD_ADDDEVICE_TO_FAMILY_FAIL = "FBB2";


    /*IM推送状态广播*/
    public static final String BROADCAST_IM_PUSH_STATUES = "com.action.im.push.statues";
    /*IM推送踢出多余连接广播*/
    public static final String BROADCAST_IM_PUSH_OUTRED = "com.action.im.push.outred";
    /*反弹功能*/
    public static final String BROADCAST_IM_PUSH_REBOUND = "com.action.im.push.rebound";
    /*xmpp重连状态改变*/
    public static final String BROADCAST_XMPP_RECONNECTED = "com.action.xmpp.reconnected";
    /*查询家庭信息成功*/
    public static final String BROACAST_SERVICE_QUERY_FAMILY = "com.action.query.family";
    /*获取家庭信息失败*/
    public static final String BROACAST_SERVICE_QUERY_FAMILY_FAIL = "com.action.query.family.fail";
    /*XMPP状态键*/
    public static final String XMPPSTATUS = "xmpp_status_id";
    /**
     * 1000 * 30 evaluates to 30000. As a compile-time constant it is copied into the classes that
     * use it, so a change needs those classes compiled again.
     */
    public static final int XMPP_TIME_OUT = 1000 * 30;
    /*SharePreference配置文件名*/
    public static final String SHARED_PREF_XMPP_CONFIG = "com.bw.acrophone.xmppconfig";
    /**
     * The literal five-character text "_and_". Text joined with it becomes ambiguous if one of the
     * joined parts already contains that sequence.
     */
    public static final String XMPP_NICKNAME_SEPARATOR = "_and_";

    /*删除好友成功广播*/
    public static final String ACTION_DELETE_FRIEND_SUCC = "com.action.deleteFriendSucc";
    /*需要刷新好友列表广播*/
    public static final String ACTION_NEED_FLUSH_FRIEND_LIST = "com.action.needFlushFriendList";

    /*按钮半径*/
    public static final int RADIUS_TYPE1 = 500;

    /*语音识别appId*/
    public static final String SPEECHCONSTANT_APPID = "YOUR_SPEECH_APPID";

    /****语音识别时间类型标示*****/
    public static final String TIME_TYPE_IMME = "IMME"; //即时
    /**
     * Upper-case tags, so any comparison with them through String.equals is case-sensitive.
     */
    public static final String TIME_TYPE_DELAY = "DELAY";   //定时
    public static final String TIME_TYPE_CERT = "CERT";  //周期

    //设备类型名到类型码的映射
    public static Map<String, String> gettypemap() {
        // Builds a new HashMap on each call, so a caller may change its copy without affecting
        // other callers or later calls. Each call allocates the table again. Looking up an unknown
        // name returns null.
        Map<String, String> typemap = new HashMap<String, String>();
        // Eight names map to "KGHW" here.
        typemap.put("空调", "KGHW");
        typemap.put("电视", "KGHW");
        typemap.put("遥控电风扇", "KGHW");
        typemap.put("电视机顶盒", "KGHW");
        typemap.put("遥控音箱", "KGHW");
        typemap.put("DVD播放器", "KGHW");
        typemap.put("空气净化器", "KGHW");
        typemap.put("玩具", "KGHW");
        // Four names map to "KG".
        typemap.put("台灯", "KG");
        typemap.put("插座", "KG");
        typemap.put("开关", "KG");
        typemap.put("电灯", "KG");
        // The short form "空净" maps to "KGKJ", while the full name "空气净化器" above maps to "KGHW".
        // The two spellings therefore give different codes.
        typemap.put("空净", "KGKJ");
        // Returns the mutable map itself, with 13 entries.
        return typemap;
    }
}
