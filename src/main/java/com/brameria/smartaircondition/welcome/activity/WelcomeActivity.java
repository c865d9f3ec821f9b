/*
 * Welcome screen that installs crash handling, starts the core service and plays an entry
 * animation; when the animation ends it either opens the login screen or, for a user whose
 * credentials were kept, logs in on a background thread. A successful automatic login goes on to
 * the guide or home screen, while a failure posts LOGIN_RESULT to SubInterfaceHandler. Each
 * onStart also binds to the core service and asks it to upload logs. getUserId_2 and queryFamily
 * hold an XMPP user-ID lookup and a family-device sync over HTTP.
 */
package com.brameria.smartaircondition.welcome.activity;

import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.crash.CrashHandler;
import com.brameria.smartaircondition.exception.ConnectFailedException;
import com.brameria.smartaircondition.exception.NetWorkException;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.login.activity.LoginActivity;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.util.BinderListener;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.util.CrcUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.IMUseridPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * <p>
 * Description： 欢迎页
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Message code sent from the login thread when automatic login throws.
     */
    private static final int LOGIN_RESULT = 0x2001;
    private View loginView; // 登陆
    private View uhomeLoginView; // uhome第三方登陆
    private RelativeLayout rootView;
    private XMPPConnection connection;
    private String account_String;
    private String password_String;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_welcome);
    }

	@Override
	protected void onStart() {
		// Runs on every start, so each return to this screen registers another callback and binds
		// again.
		super.onStart();
        //启动上传日志的服务
        uploadService();

	}

    @Override
    public void dealLogicBeforeInitView() {
        // The handler must exist before any login attempt, since the failure path in doLogin sends
        // LOGIN_RESULT through it.
        mInterfaceHandler = new SubInterfaceHandler();
        // 程序崩溃异常捕获和处理
        CrashHandler mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(this);

        //启动后台服务
        Intent intent = new Intent(this.getApplicationContext(), SmartConditionCoreService.class);
		// The friend-list refresh flag is cleared at launch and set back to true only after an
		// automatic login succeeds in doLogin.
		this.startService(intent);
      //不需要重新获取好友列表
        sharedp.setNeedFreshFriend(false);
    }

    @Override
    public void initView() {
        rootView = (RelativeLayout) findViewById(R.id.root_view);

        loginView = findViewById(R.id.tv_go_on);
        loginView.setOnClickListener(this);

        uhomeLoginView = findViewById(R.id.login_uhome);
        uhomeLoginView.setOnClickListener(this);

        // 修改标题
        final TextView titleTextView = (TextView) findViewById(R.id.tv_up_title);
        titleTextView.setText("插控儿");
    }

    @Override
    public void dealLogicAfterInitView() {
        rootView.startAnimation(createAnim());
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

   
    /**
     * 跳转到登陆页
     */
    private void turnToLogin() {
    	ActionHelper.buttonAction("进入插空");
        Intent tointent = new Intent();
        tointent.setClass(this, LoginActivity.class);
        startActivity(tointent);
        finish();

    }

    /**
     * 初始化动画
     * 
     * @return
     */
    private Animation createAnim() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.welcome_animation);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handleLoginEvent();
            }
        });
        return anim;
    }

    /**
     * 进入登陆或回话
     */
    protected void handleLoginEvent() {
        // Without the saved-login flag, or with it but no network device, the user lands on the
        // login screen; only the flag plus an available network reaches doLogin.
        if (sharedp.getIschecked()) {
            // 用户账号密码都保留了 自动登录
            if (!NetUtil.isNetDeviceAvailable(softApplication)) {
                ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
                // 无法登陆跳转到登陆页面
                turnToLogin();
            } else {
                doLogin();
            }
        } else {
            // 跳转到登陆页面
            turnToLogin();
        }
    }

    /**
     * 上传日志的service
     */


	public void uploadService() {
		// The callback is registered first and binding starts after; once bound, the IBinder is
		// cast to CoreBind and asked to upload logs, and a null binder is ignored.
		CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
		BinderListener binderListener = new  BinderListener(null){

			@Override
			public void bindSucced(IBinder service, String param) {
				 SmartConditionCoreService.CoreBind coreBind = (SmartConditionCoreService.CoreBind) service;
				if (coreBind == null){
					return;
				}
				coreBind.uploadLog();
			}
		};
		mCoreServiceHanlder.registCallBack(binderListener);
		mCoreServiceHanlder.bindCoreBinder(getApplicationContext());
	}
	
    /**
     * 执行登陆网络
     */
    public void doLogin() {
        // Credentials are read on the calling thread; hashing, login and the screen switch run on
        // a new cached-pool thread, and dismissProgress runs in finally whether login succeeds or
        // fails.
        account_String = sharedp.getPhoneNumber();
        password_String = sharedp.getShowPwd();
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {       
                	 // The display-password value decides whether the stored password is already
                	 // hashed: if it contains "A", the stored password is used, and one of 12
                	 // characters or fewer is taken as still raw, hashed and saved. Otherwise the
                	 // value is the raw password: its length is saved as the display value and its
                	 // MD5 as the password. For example, a raw 8-character password leads to
                	 // setShowPwd(8) and the MD5 string being sent to login.
                	 if (password_String.contains("A")) {
                		 password_String = sharedp.getPassword();
                		 if (password_String.length() <= 12) {
	            			  password_String =CrcUtil.MD5(password_String);//不超过12位,取出来的密码还未经过md5加密
	            			  sharedp.setPassword(password_String);
	            		  }
                	 } else {
	              		  sharedp.setShowPwd(password_String.length());
	                		password_String =CrcUtil.MD5(password_String);//未登陆过，密码还不是经过md5加密满足规则的密码
	              		  sharedp.setPassword(password_String);
                	 }
                     // Offline login without roster; the friend list is marked for refresh only
                     // after it returns without throwing, and turnToMain then switches screens.
                     doXmppLogin(account_String,password_String,false,false);//离线登录,不需要载入好友列表
                     sharedp.setNeedFreshFriend(true);
                     turnToMain();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a connection failure, is reported to the handler
                    // instead of switching screens.
                    mInterfaceHandler.sendEmptyMessage(LOGIN_RESULT);
                    return;
                } finally {
                    dismissProgress();
                }
            }
        });
    }

  
    private void getUserId_2() throws XMPPException {
        // Sends a user-ID query for the current getOpenFireUid value and waits up to 30000 ms for
        // the reply with the same packet ID; the collector is cancelled before the null check, and
        // a missing reply throws XMPPException.
        connection = XmppConnection.getConnection(false);
        IMUseridPacket testIQ = new IMUseridPacket();
         testIQ.setUserName(softApplication.getOpenFireUid() );
         PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(
                 testIQ.getPacketID()));
         connection.sendPacket(testIQ);
         IMUseridPacket response = (IMUseridPacket) collector.nextResult(30000);
         collector.cancel();

         if (response == null) {
             throw new XMPPException(new XMPPError(0));
         }

         softApplication.getUserInfo().user_id = response.getUserid();
         SharedPrefHelper.getInstance().setUserId(response.getUserid());
    }

    /**
     * 获取家庭成员 的JID
     * 
     * @throws NetWorkException
     * @throws XMPPException
     */
    public  void queryFamily() throws NetWorkException, XMPPException {

        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            throw new NetWorkException();

        }
        JSONObject jb = new JSONObject();
        jb.put("CMD", "A0A0");
        jb.put("wifiMAC", softApplication.getWifimac());
        jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
        jb.put("IMGroup", "");
        jb.put("userID", softApplication.getUserInfo().user_id);
        // A null or empty response is raised as XMPPException.
        String response = HttpRequestUtil.requestPost(jb.toJSONString());
        if(StringUtil.isNullOrEmpty(response)){
            throw new XMPPException(new XMPPError(0));
        }
        FamilyInfoParser familyInfoParser = new FamilyInfoParser();
        FamilyInfoResponse result = familyInfoParser.parse(response);

        // Any RTN other than "A0B0" clears the saved family devices for this user; "A0B0" replaces
        // them with the devices of every returned family.
        if (!"A0B0".equals(result.RTN)) {
            appDataBaseHelper.clearFamilyDevices(db, null,softApplication.getUserInfo().user_id);
        } else {

            List<FamilyInfo> familyInfos = result.familyInfos;
            softApplication.setFamilyInfo(familyInfos);
            ArrayList<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();

            if (familyInfos != null) {
                for (FamilyInfo familyInfo : familyInfos) {
                    if (familyInfo != null) {
                        ArrayList<FamilyInfoDevice> devices = familyInfo.device;
                        // Overwritten for each non-null family, so the last one in the list sets
                        // familyId.
                        softApplication.getUserInfo().familyId = familyInfo.familyID;

                        if (devices != null && devices.size() > 0) {
                            // Finding any family with devices turns the guide off, so a later
                            // turnToMain skips GuideActivityFir.
                            sharedp.setShowGuide(false);
                            mDevices.addAll(devices);
                        }
                    }
                }
            }
            // Saves even an empty list, so families without devices still replace the stored set
            // with nothing.
            appDataBaseHelper.saveFamilyDevices(db, "", softApplication.getUserInfo().user_id, mDevices);
        }

    }

   private void doXmppLogin(String account, String password,boolean online,boolean loadRoster)
            throws XMPPException, ConnectFailedException {

		// The previous connection is closed before a new one is requested, and a null connection
		// throws ConnectFailedException before login.
		XmppConnection.closeConnection();

		XMPPConnection connection = XmppConnection
				.getConnection(online, loadRoster);
		if (connection == null) {
			throw new ConnectFailedException();
		}
		connection.login(account, password);
		if (loadRoster) {
			Roster roster = connection.getRoster();
			// Manual mode leaves incoming subscription requests for the app to accept or reject.
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		}
        // State is saved only after login() returns; the password passed in, already hashed by
        // doLogin, is what gets stored, and a fresh UserInfo replaces the old one, taking user_id
        // from preferences.
        SharedPrefHelper.getInstance().setCurrentAccount(account);
        SharedPrefHelper.getInstance().setCurrentPassword(password);
        softApplication.setOpenFireUid(account);
        UserInfo userInfo = new UserInfo();
        userInfo.user_name = account;
        softApplication.setUserInfo(userInfo);
        softApplication.setLoginStatus(true);
        softApplication.getUserInfo().user_id= sharedp.getUserId();
    }

    /**
     * 进入主页
     */
    protected void turnToMain() {
        Intent intent;
        //如果显示引导页
        boolean isShow =sharedp.isShowGuide();
        // The guide flag chooses GuideActivityFir; otherwise HomeActivity opens with isNeedFlush
        // false, and this activity finishes either way.
        if (isShow) {
            intent = new Intent(getApplicationContext(), GuideActivityFir.class);
        } else {
            intent = new Intent(getApplicationContext(), HomeActivity.class);
            intent.putExtra("isNeedFlush", false);
        }
        startActivity(intent);
        finish();
    }

    private class SubInterfaceHandler extends InterfaceHandler {

        SubInterfaceHandler() {
            super(WelcomeActivity.this);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

            case LOGIN_RESULT:
                // Simulates a tap on the continue view, sending it through the click listener set
                // in initView.
                loginView.performClick();
                break;

            default:
                break;
            }
        }
    }
}
