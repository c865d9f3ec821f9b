/*
 * Runs the account login screen: before the views are built it asks the server whether a newer app
 * version exists, then prefills the fields from shared preferences. A login tap validates the
 * input, saves the credentials and runs a fixed chain on a worker thread: HTTP account login, XMPP
 * registration, XMPP login, roster copy into the local database, a custom IQ that fetches the
 * numeric user id, the family device query, and navigation. Each step throws to stop the chain,
 * and the catch blocks turn the exception into a toast or the activation screen. The steps share
 * the account_String/password_String fields, the softApplication user info and openfire uid, and
 * the XmppConnection singleton, so their order matters.
 */
package com.galdarix.uhome.ukong.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.exception.ErrorUserException;
import com.galdarix.uhome.ukong.exception.UnCheckExecption;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.framework.cacheimage2.BitmapFileCache2;
import com.galdarix.uhome.ukong.framework.network.HttpRequestAsyncTask;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.network.NetWorkHelper;
import com.galdarix.uhome.ukong.framework.network.RequestEntity;
import com.galdarix.uhome.ukong.framework.network.RequestMaker;
import com.galdarix.uhome.ukong.framework.network.ServerInterfaceDefinition;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.guide.activity.GuideActivityFir;
import com.galdarix.uhome.ukong.home.activity.HomeActivity;
import com.galdarix.uhome.ukong.home.been.CheckAppVersionResponse;
import com.galdarix.uhome.ukong.home.parser.CheckAppVersionParser;
import com.galdarix.uhome.ukong.login.bean.FamilyInfo;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.login.bean.UserInfo;
import com.galdarix.uhome.ukong.login.parser.FamilyInfoParser;
import com.galdarix.uhome.ukong.login.response.FamilyInfoResponse;
import com.galdarix.uhome.ukong.service.SmartConditionCoreService;
import com.galdarix.uhome.ukong.service.util.CoreServiceHanlder;
import com.galdarix.uhome.ukong.util.AppInfoUtil;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.StringUtils;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.util.Utils;
import com.galdarix.uhome.ukong.util.VerifyCheck;
import com.galdarix.uhome.ukong.widget.CustomDialog;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;
import com.galdarix.uhome.ukong.xmppmanager.mpacket.IMUseridPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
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
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.packet.VCard;

//uhome登录
@SuppressLint("DefaultLocale")
public class UHomeLogin extends BaseActivity {

    protected static final int GETQUERYFAMILY = 0x1000;
    protected static final int DO_LOGIN_XMPP = 0x1102;// 执行登录xmpp
    protected static final int LOGIN_SUCC = 0x1101;// 登录成功
    protected static final int SHOW_TOAST = 0x1103;// 弹出吐司
    /**
     * Request code for the register screen, also reused when the activation screen is opened after
     * an inactive-account login, so a RESULT_OK from either one reloads the saved credentials and
     * retries the login.
     */
    public static final int REGIST_UHOME = 0x1104;// uhome注册
    /**
     * Request code for the forgot-password screen; its RESULT_OK intent must carry the new
     * password in the "pwd" extra.
     */
    protected static final int INTENT_FORGOT_PWD = 0x1105;
    private TextView tv_regist;

    private RelativeLayout rl_checkbox;
    private CheckBox login_checkbox;

    private EditText et_phone;
    private EditText et_password;

    /**
     * Both are set from the fields in doUhomeLogin() before the worker thread starts, and every
     * later step reads them to build the "ckrhu_" XMPP user name and passwords.
     */
    private String account_String;// uhome 账户
    private String password_String;// uhome 密码

    /**
     * Assigned only in getUserId_2().
     */
    private XMPPConnection connection;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_login_uhome);
        // turnToMain() only navigates while this flag is false, so clearing it here lets a
        // successful login on this screen open the next page.
        softApplication.setLoginStatus(false);//UHomeLogin页面为登录页，因此此处设置总的登录标记为false
    }

    @Override
    public void dealLogicBeforeInitView() {
        // The version check is asynchronous, so the upgrade dialog may appear after the login form
        // is already shown.
        String vendor = softApplication.getAppInfo().vendor;
        checkappvesion(vendor);
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_forgot).setOnClickListener(this);//忘记密码
        tv_regist = (TextView) findViewById(R.id.tv_regist); // 注册
        et_phone = (EditText) findViewById(R.id.et_phone); // 电话号码
        et_password = (EditText) findViewById(R.id.et_password); // 密码
        tv_regist.setOnClickListener(this);
        login_checkbox = (CheckBox) findViewById(R.id.login_checkbox);

        rl_checkbox = (RelativeLayout) findViewById(R.id.rl_checkbox);
    }

    @Override
    public void dealLogicAfterInitView() {
        // The account name is always restored, but the password is filled in and the box ticked
        // only if "remember" was on at the last login attempt.
        et_phone.setText(SharedPrefHelper.getInstance().getUHomeName());
        if (SharedPrefHelper.getInstance().getUhomeChecked()) {
            et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
            login_checkbox.setChecked(true);
        }
        rl_checkbox.setOnClickListener(this);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                CommonUtil.hideSoftKey(this);// 隐藏输入法键盘
                doUhomeLogin();
                break;
            case R.id.tv_regist:// 跳转至注册页面
                Intent intent = new Intent(getApplicationContext(), UHomeRegist.class);
                startActivityForResult(intent, REGIST_UHOME);
                break;
            case R.id.rl_checkbox:// 勾选记住密码
                // The whole row toggles the box, so a tap on its label area works the same as a
                // tap on the box itself.
                login_checkbox.setChecked(!login_checkbox.isChecked());
                break;
            case R.id.tv_forgot:
                Intent intent2 = new Intent(softApplication, ForgotPsw.class);
                startActivityForResult(intent2, INTENT_FORGOT_PWD);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REGIST_UHOME:
                    et_phone.setText(SharedPrefHelper.getInstance().getUHomeName());
                    if (SharedPrefHelper.getInstance().getUhomeChecked()) {
                        et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
                        login_checkbox.setChecked(true);
                    }
                    // The simulated click runs the same path as the button, including hiding the
                    // keyboard and validating the fields.
                    findViewById(R.id.btn_login).performClick();
                    break;
                case INTENT_FORGOT_PWD:
                    // A RESULT_OK without data would throw here, so ForgotPsw must always return
                    // an intent.
                    String pwd = data.getStringExtra("pwd");
                    // The new password is saved whatever the checkbox state, but it is shown in
                    // the field only when "remember" is on.
                    sharedp.setUHomePsw(pwd);
                    if (SharedPrefHelper.getInstance().getUhomeChecked()) {
                        et_password.setText(SharedPrefHelper.getInstance().getUHomePsw());
                        login_checkbox.setChecked(true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 执行uhome登录
     */
    public void doUhomeLogin() {
        // Checked before any field is read, so nothing is saved while offline.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
            return;
        }
        account_String = et_phone.getText().toString().trim();
        // Unlike the account, the password is not trimmed, so leading or trailing spaces are part
        // of it.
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
        // Credentials are written before any request, so they stay saved even if the login fails.
        sharedp.setUHomeName(phoneNumber);
        sharedp.setUHomePsw(password);
        sharedp.setUhomeChecked(login_checkbox.isChecked());
        // The matching dismissProgress() is in the finally block of the worker, so it runs after
        // success and after every caught failure.
        showProgress("正在登录", false);
        // A new cached pool is created on each tap; the blocking network work runs there instead
        // of on the UI thread.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                try {// 获取手机唯一标识
                    // Steps must stay in this order: XMPP login sets the openfire uid read by
                    // getFriendList and getUserId_2, getUserId_2 sets the user_id read by
                    // queryFamily, and turnToMain comes last.
                    final String clientId = CommonUtil.getClientId(softApplication);
                    doUhomeLogin(clientId);
                    // Reached only after the HTTP login returned success code "00000".
                    BitmapFileCache2.clearFileCache();
                    doXmppRegisterTemp();
                    doXmppLoginTemp();
                    getFriendList(softApplication.getOpenFireUid());
                    getUserId_2();
                    queryFamily();
                    turnToMain();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    showToastHandle("请求超时");
                } catch (UnCheckExecption e) {
                    //进入激活界面
                    Intent intent = new Intent(softApplication, UhomeActiveActivity.class);
                    // The activation screen uses this extra to know where it was opened from; its
                    // RESULT_OK comes back as REGIST_UHOME and retries the login.
                    intent.putExtra("from", UHomeLogin.class.getSimpleName());//标志激活页面的源页面：用于激活页面结束后的操作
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

    /**
     * 执行uhome登录
     *
     * @param clientId
     * @throws TimeoutException
     * @throws UnCheckExecption
     * @throws ErrorUserException
     */
    private void doUhomeLogin(String clientId) throws TimeoutException, UnCheckExecption, ErrorUserException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginId", account_String);
        jsonObject.put("password", password_String);
        jsonObject.put("accType", "0");
        // Chosen by pattern: an account matching the mobile check gives "1", otherwise one
        // matching the email check gives "2", and anything else, for example "abc123", stays "0".
        String loginType = "0";//0：用户ID类型;1：手机号类型；2：邮箱类型
        if (VerifyCheck.isMobilePhoneVerify(account_String))
            loginType = "1";
        else if (VerifyCheck.isEmailVerify(account_String)) {
            loginType = "2";
        }
        jsonObject.put("loginType", loginType);
        // Millisecond time and serial number are joined as text, not added; for example time 1000
        // and serial "7" give "10007".
        jsonObject.put("sequenceId", String.valueOf(System.currentTimeMillis()) + SharedPrefHelper.getInstance().getSerialNum());
        jsonObject.put("thirdpartyAppId", "");
        jsonObject.put("thirdpartyAccessToken", "");

        HashMap<String, String> headers = new HashMap<>();
        headers.put("appId", "YOUR_APP_ID");
        headers.put("appKey", "YOUR_APP_KEY");
        headers.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
        headers.put("clientId", clientId);
        headers.put("accessToken", "");
        String requestPostForUhome = HttpRequestUtil.requestPostForUhome(jsonObject.toJSONString(), headers, ServerInterfaceDefinition.OPT_UHOME_LOGIN.getOpt());
        // A null body is treated as a timeout, which the caller shows as "请求超时".
        if (requestPostForUhome == null) {
            throw new TimeoutException();
        }
        //判断结果
        JSONObject parseObject = JSONObject.parseObject(requestPostForUhome);
        String retCode = parseObject.getString("retCode");
        if ("00000".equals(retCode)) {
            //00000：请求成功
        } else {
            if ("22113".equals(retCode)) {
                //22113：未激活
                throw new UnCheckExecption();
            } else {
                //非00000情况均为错误请求
                throw new ErrorUserException(parseObject.getString("retInfo"));
            }
        }
    }

    private void doXmppRegisterTemp() throws TimeoutException {
        XmppConnection.closeConnection();
        // hash 密码：md5(ckrhu_账号)_密码 为openfire的注册密码
        String pwd = StringUtils.hash(("ckrhu_" + account_String).toLowerCase(), "MD5") + "_" + password_String;
        //成功返回(注意：这里由于xmpp内部判断连接了则直接返回相同链接，当注册的时候也会走这里获取xmpp，如果这里不释放xmpp，返回的仍是现在的xmpp，导致注册回调方法是与当前用户信息相同，注册必失败)
        XMPPConnection connection = XmppConnection.getConnection(false);
        Registration reg = new Registration();
        reg.setType(IQ.Type.SET);
        reg.setTo(connection.getServiceName());
        reg.setUsername("ckrhu_" + account_String);
        reg.setPassword(pwd);// hash密码为在app端进行hash账号,然后拼接原密码
        reg.addAttribute("android", "android_smart_air_regist");// 必须是和服务器约定的格式
        // 如果用户已存在也会返回节相同的返回
        PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
        // The collector is created before sending so a fast reply cannot be missed.
        PacketCollector collector = connection.createPacketCollector(filter);
        connection.sendPacket(reg);
        // Waits at most Smack's configured reply timeout; null means no reply arrived in time.
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        // Cancelled at once so the collector stops queueing packets on the shared connection.
        collector.cancel();
        if (result == null) {
            throw new TimeoutException();
        } else if (result.getType() == IQ.Type.ERROR) {
            // "conflict" means the account is already registered, so existing users go straight on
            // to login; any other error stops the chain as a timeout.
            if ("conflict".equals(result.getError().getCondition())) {
                return;
            } else {
                throw new TimeoutException();
            }
        }
    }

    /**
     * 执行xmpp登录
     *
     * @throws XMPPException
     */
    private void doXmppLoginTemp() throws XMPPException {
        // 这个方法是先将xmpp释放 之后再重新new 因为注册之后xmpp里有注册时的userid和passwrod
        // 必须重新connection 将新的userid和password放进去
        XmppConnection.closeConnection();
        XMPPConnection connection = XmppConnection.getConnection(false);
        sharedp.saveImSuffix(connection.getServiceName());
        // Throws XMPPException on rejected credentials, which the worker shows as "登录失败".
        connection.login("ckrhu_" + account_String, password_String);
        Roster roster = connection.getRoster();
        // In manual mode incoming subscription requests are not accepted automatically and are
        // left to the app to handle.
        roster.setSubscriptionMode(Roster.SubscriptionMode.manual);// 手动验证
        SharedPrefHelper.getInstance().setCurrentAccount("ckrhu_" + account_String);
        SharedPrefHelper.getInstance().setCurrentPassword(password_String);
        // getFriendList() and getUserId_2() read this uid, so it must be set before they run.
        softApplication.setOpenFireUid("ckrhu_" + account_String);// 保存用户id
        softApplication.suffixJid = connection.getServiceName();

        // The user info is replaced with a new object holding only the name; getUserId_2 fills
        // user_id and queryFamily fills familyId later.
        UserInfo userInfo = new UserInfo();
        userInfo.user_name = "ckrhu_" + account_String;
        softApplication.setUserInfo(userInfo);

    }

    /**
     * 通过服务器请求获取到userid
     *
     * @throws TimeoutException
     */
    private void getUserId_2() throws TimeoutException {
        connection = XmppConnection.getConnection(false);
        // 通过自定义包发送数据给服务器 通过id进行判断 收到自定义返回包时 存收到的userid的值
        IMUseridPacket testIQ = new IMUseridPacket();
        testIQ.setUserName(softApplication.getOpenFireUid());
        // Filtered on packet id only, so any reply type with that id is accepted and then cast to
        // IMUseridPacket.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(testIQ.getPacketID()));
        connection.sendPacket(testIQ);
        // Waits up to 30 seconds, a fixed limit unlike the Smack default used during registration.
        IMUseridPacket response = (IMUseridPacket) collector.nextResult(30000);
        collector.cancel();
        if (response == null) {
            throw new TimeoutException();
        } else {
            // Kept both in memory for queryFamily and in preferences.
            softApplication.getUserInfo().user_id = response.getUserid();
            SharedPrefHelper.getInstance().setUserId(response.getUserid());
        }
    }

    public void queryFamily() throws TimeoutException {
        JSONObject jb = new JSONObject();
        jb.put("CMD", "A0A0");
        jb.put("wifiMAC", softApplication.getWifimac());
        // Both sender and userID use the id from getUserId_2(), so this method must run after it.
        jb.put("sender", softApplication.getUserInfo().user_id);
        jb.put("IMGroup", "");
        jb.put("userID", softApplication.getUserInfo().user_id);
        String response = HttpRequestUtil.requestPost(jb.toJSONString());
        // A null or empty body stops the login chain as a timeout.
        if (StringUtil.isNullOrEmpty(response)) {
            throw new TimeoutException();
        }
        FamilyInfoParser familyInfoParser = new FamilyInfoParser();
        FamilyInfoResponse result = familyInfoParser.parse(response);
        // Any RTN other than "A0B0" clears this user's stored family devices instead of failing
        // the login.
        if (!"A0B0".equals(result.RTN)) {
            // 清除相应数据库的表
            appDataBaseHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);
        } else {
            List<FamilyInfo> familyInfos = result.familyInfos;
            softApplication.setFamilyInfo(familyInfos);
            ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
            // Null families are skipped, and familyId ends as the id of the last non-null family;
            // for families F1 then F2 it is F2.
            if (familyInfos != null) {
                for (FamilyInfo familyInfo : familyInfos) {
                    if (familyInfo != null) {
                        ArrayList<FamilyInfoDevice> devices = familyInfo.device;
                        softApplication.getUserInfo().familyId = familyInfo.familyID;
                        if (devices != null && devices.size() > 0) {
                            // Any family with at least one device turns the guide off, so
                            // turnToMain() opens the home screen instead.
                            sharedp.setShowGuide(false);
                            mDevices.addAll(devices);
                        }
                    }
                }
            }
            // Devices from all families are merged and saved in one call; with no devices an empty
            // list is saved.
            appDataBaseHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
        }
    }

    public void getFriendList(String openFireUid) throws XMPPException {

        // Local friends are deleted before the server is contacted, so a failure below leaves the
        // table empty.
        appDataBaseHelper.deleteFriendInfoTabdle(db, openFireUid);//从服务器获取到好友列表,删除本地记录

        XMPPConnection conn = XmppConnection.getConnection(true);
        Roster roster = conn.getRoster();
        VCard vCard = new VCard();
        // Loads the vCard once; it is then queried for each friend's nickname in the loop.
        vCard.load(conn);
        // Only roster entries that belong to no group are copied.
        Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
        for (RosterEntry r : unfiledEntries) {
            // Keeps entries with subscription both, from or to, compared by enum name, so entries
            // of any other type are skipped.
            if (RosterPacket.ItemType.both.name().equals(r.getType().name())
                    || RosterPacket.ItemType.from.name().equals(r.getType().name())
                    || RosterPacket.ItemType.to.name().equals(r.getType().name())) {

                FriendInfo f = new FriendInfo();
                // devType keeps the full JID while friendId holds only the user name part taken
                // from it.
                f.devType = r.getUser();
                f.setFriendId(Utils.getJidToUsername(r.getUser()));// 可以显示友好名称
                // 取出用户的备注信息
                f.setNickname(XmppService.getNickname(r.getName()));
                f.setGroup_name(""); // 分组名称
                // vcard服务器上的昵称
                if (StringUtil.isNotNull(vCard.getUserNickName(f.getFriendId()))) {
                    f.setNickname(vCard.getUserNickName(f.getFriendId()));// vcard有名称更改好友信息
                }
                // 向本地数据库生成好友列表
                appDataBaseHelper.saveFriendInfo(db, f, openFireUid);
            }

        }
    }

    protected void turnToMain() {
        // The flag makes navigation happen once; it is cleared again in setContentLayout().
        if (softApplication.isLogin() == false) {
            softApplication.setLoginStatus(true);
            boolean showGuide = sharedp.isShowGuide();
            Intent intent;
            // True unless queryFamily() found a family with devices or the flag was already off
            // from an earlier session.
            if (showGuide) {
                intent = new Intent(getApplicationContext(), GuideActivityFir.class);
            } else {
                intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("isNeedFlush", false);
            }
            startActivity(intent);
            // Finishing removes the login screen, so Back from the next page does not return here.
            finish();
        }
    }

    private void checkappvesion(final String vendor) {
        // The installed version code that is compared with the integer version from the server.
        final int versioncode = AppInfoUtil.getAppVersionCode(softApplication);
        JSONObject jb = new JSONObject();
        jb.put("CMD", "A5A0");
        jb.put("wifiMAC", softApplication.getWifimac());
        jb.put("sender", "910107");
        jb.put("IMGroup", "");
        jb.put("version", versioncode + "");
        jb.put("vendor", vendor);
        LogUtil.log(jb.toJSONString());
        RequestEntity request = RequestMaker.getInstance().getCheckAppVersion(jb.toJSONString(), new CheckAppVersionParser());
        // Runs asynchronously; onComplete receives both the parsed result and the raw string.
        NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<CheckAppVersionResponse>() {

            @Override
            public void onComplete(CheckAppVersionResponse result, String resultString) {
                try {
                    // RTN is read from the raw response text, not from the parsed result object.
                    String rtn = JSONObject.parseObject(resultString).getString("RTN");
                    if ("A5B0".equals(rtn)) {
                        // For installed code 12, a server "13" with a url shows the dialog, while
                        // "12" shows nothing; a non-numeric version throws NumberFormatException,
                        // which is caught and printed.
                        int ser_versioncode = Integer.parseInt(result.version);
                        String appurl = result.url;
                        if (versioncode < ser_versioncode && appurl != null) {
                            // Always passes true, so cancelling this dialog quits the app.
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
     * app有更新时弹出窗口
     */
    private void appUpgradDialog(final boolean forcedUpgrade, final String upgradeUrl, String content) {
        final CustomDialog upgradeDialog = new CustomDialog(UHomeLogin.this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
        Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
        Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
        TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
        tv_show_update.setText(content);
        btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The app-wide flag stops a second download from starting while one is in
                // progress.
                if (SoftApplication.softApplication.isAppUpgrading) {
                    ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
                } else {
                    // Set before the download request, so it stays true even when no download
                    // actually starts.
                    SoftApplication.softApplication.isAppUpgrading = true;
                    if (upgradeUrl!=null)
                        downLoadNewApp(upgradeUrl);
                }
                upgradeDialog.dismiss();
            }
        });

        btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // A forced upgrade leaves no way to keep using the old version except to upgrade.
                if (forcedUpgrade) {
                    SoftApplication.softApplication.quit();
                }
            }
        });

        upgradeDialog.show();
    }

    /**
     * 下载最新的app
     */
    private void downLoadNewApp(String upgradeUrl) {
        SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
        // If the core service is not bound, nothing is downloaded and no message is shown.
        if (coreBind != null) {
            coreBind.startDownLoadApk(upgradeUrl);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressUtil.dismissProgressDialog();//避免退出activity时没有关闭progressDialog
    }
}
