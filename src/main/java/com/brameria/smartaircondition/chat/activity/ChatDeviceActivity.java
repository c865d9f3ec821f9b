/*
 * Screen for chatting with one bound device and controlling it: a message list sits above on/off,
 * mode, temperature, fan speed and fan direction controls, and the device's bigType decides which
 * panel is shown. Each user action is first shown as a local outgoing row and saved to the local
 * database, then sent as a command over HTTP through Volley or on a worker thread. Results come
 * back either in the HTTP response or later through refreshDeviceInfo pushes; parseResult turns
 * them into reply rows and switch-state updates, which are posted to SubInterfaceHandler. The
 * cmdIsSending flag, the what field and showResult link a sent command to its result, so only one
 * command is in flight at a time; a 30-second timeout clears it. On start the screen also loads
 * paged history, weather, firmware status and the device's temperature range.
 */
package com.brameria.smartaircondition.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.mime.VolleyHelper;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.chat.activity2.NewHistoryPowerActivity;
import com.brameria.smartaircondition.chat.activity2.SigleChatDeviceSettingActivity;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.adapter.DeviceChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.bean.InfraConfig;
import com.brameria.smartaircondition.chat.bean.WeatherBean;
import com.brameria.smartaircondition.chat.control.KGKJControllerPanel;
import com.brameria.smartaircondition.chat.control.KGTVControllerPanel;
import com.brameria.smartaircondition.chat.deviceface.DeviceFaceRelativeLayout;
import com.brameria.smartaircondition.chat.parser.InfraConfigParser;
import com.brameria.smartaircondition.chat.response.InfraConfigResponse;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.activity.SubDeviceStatuesActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.network.JsonObjectRequest;
import com.brameria.smartaircondition.newhome.activity.WebActivity;
import com.brameria.smartaircondition.qalist.activity.AboutDeviceIconActivity;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.TopWindowService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.thirdplatform.xfspeech.SpeechUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.widget.SwipeBackLayout;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

public class ChatDeviceActivity extends SubDeviceStatuesActivity implements View.OnTouchListener , SpeechUtil.SpeechListener , SwipeBackLayout.SwipeBackListener
{

    /**
     * Message codes handled by SubInterfaceHandler. DEV_ON and DEV_OFF also serve as the what
     * value passed to sendCmd, so a successful result in parseResult posts one of them and the
     * switch display changes through showSwitch.
     */
    protected static final int GET_AT_DEVICES = 0x2000;
    private static final int SETTING = 0x2001;
    protected static final int STARTE = 0x2002;
    protected static final int UPDATALIST = 0x2003;
    protected static final int WHEELSELECTED_MODE = 0x2004;
    private static final int WHEELSELECTED_TEMP = 0x2005;
    private static final int WHEELSELECTED_WIND = 0x2006;
    private static final int WHEELSELECTED_WIND_OREN = 0x2007;
    private static final int DEV_OFF = 0x2009;
    protected static final int DEV_ON = 0x2010;
    private static final int ITEM_PROGRESS_SHOW = 0x2012;
    private static final int ITEM_WARN_SHOW = 0x2013;
    private static final int LISTVIEW_UPDATE = 0x2015;
    private static final int LISTVIEW_SHOW_TEXT = 0x2016;
    private static final int LISTVIEW_SHOW_PIC = 0x2017;
    private static final int LISTVIEW_SHOW_VOICE = 0x2018;
    private static final int LISTVIEW_SHOW_OTHER = 0x2019;
    private static final int CHANGE_SHOW = 0x2020;
    /**
     * Posted with a 30-second delay by getCmdResult. It is removed when push case 4357 delivers
     * the result; otherwise it fires and reports a timeout.
     */
    private static final int CHECK_SEND_STATUS = 0x2021;
    @Bind(R.id.FaceRelativeLayout)
    DeviceFaceRelativeLayout facerelativelayout;              // UI：输入法表情区
    @Bind(R.id.btn_send)
    Button mBtnSend; // UI：发送按钮
    @Bind(R.id.et_sendmessage)
    EditText mEditTextContent2;
    @Bind(R.id.rootView)
    SwipeBackLayout rootView;
    @Bind(R.id.listview)
    ListView mListView; // UI：消息对话列表
    @Bind(R.id.image_switch)
    ImageView chatdevice_onoff_iv;
    @Bind(R.id.chatdevice_profiles_linear)
    LinearLayout chatdevice_profiles_linear;
    @Bind(R.id.chatdevice_profiles_linear_kgkj)
    LinearLayout chatdevice_profiles_linear_kgkj;
    @Bind(R.id.chatdevice_profiles_linear_kgtv)
    LinearLayout chatdevice_profiles_linear_kgtv;
    @Bind(R.id.image_switch1)
    ImageView chatdevice_onoff_iv1;
    @Bind(R.id.chatdevice_profiles_linear1)
    LinearLayout chatdevice_profiles_linear1;
    @Bind(R.id.tv_device_name)
    TextView tv_device_name;
    @Bind(R.id.tv_device_name_kgkj)
    TextView tv_device_name_kgkj;
    @Bind(R.id.tv_device_name1)
    TextView tv_device_name1;
    @Bind(R.id.image_device_name)
    ImageView image_device_name;
    @Bind(R.id.image_device_name1)
    ImageView image_device_name1;
    @Bind(R.id.tv_switch_on)
    TextView tv_switch_on;
    @Bind(R.id.tv_switch_on1)
    TextView tv_switch_on1;
    @Bind(R.id.in_kg)
    RelativeLayout rl_kg;
    @Bind(R.id.in_kgkj)
    KGKJControllerPanel rl_kgkj;
    @Bind(R.id.in_kgtv)
    KGTVControllerPanel rl_kgtv;
    @Bind(R.id.rl_container)
    RelativeLayout rl_container;
    @Bind(R.id.iv_common_more)
    ImageView iv_common_more;
    @Bind(R.id.ll_common_more)
    View ll_common_more;
    @Bind(R.id.in_kghw)
    RelativeLayout rl_kghw;
    @Bind(R.id.rl_weather)
    RelativeLayout rl_weather;
    @Bind(R.id.iv_weather)
    ImageView iv_weather;
    @Bind(R.id.iv_hat_bg)
    ImageView iv_hat_bg;
    @Bind(R.id.tv_up)
    TextView tv_up;
    @Bind(R.id.ivShadow)
    ImageView ivShadow;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    /**
     * Set in setContentLayout to the newest instance. The reference is weak so this static field
     * does not keep a finished activity alive.
     */
    private static WeakReference<Activity> chatdeviceactivity;
    private ImageView image_moshi, image_windspeed, image_windoption;
    private TextView text_moshi, text_temp, text_windspeed, text_windoption;
    private View pop_cha_modle;
    /**
     * Tag attached to every Volley request from this screen, so onDestroy can cancel them all in
     * one call.
     */
    private String requestTag = ChatDeviceActivity.class.getSimpleName();
    private Drawable blankDrawable;
    /**
     * Set by every sendCmd call; the two-argument overload passes -1. parseResult posts it to the
     * handler on success, and only DEV_ON and DEV_OFF have a case there.
     */
    private int what; // 控制命令执行成功后所需要进行的UI操作
    private boolean isBoundedByOther = false; // 是否已被他人绑定
    private CustomDialog customDialog;
    private SpeechUtil mSpeechUtil;
    private DeviceChatMsgAdapter mAdapter;
    /**
     * The adapter holds this same list, so rows are added or removed here and then
     * notifyDataSetChanged is called; there is no second copy to keep in sync.
     */
    private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
    private FriendInfo friendInfo;
    private String fid;
    /**
     * Holds the full IM address built in dealLogicBeforeInitView. Push handlers test
     * friendId.contains(devID) to decide whether a push belongs to this device.
     */
    private String friendId;
    private String openFireUid;
    private String devType;
    private String username;
    private List<FamilyInfoDevice> my_devices;
    private List<FamilyInfoDevice> devicesliat;
    /**
     * "1" selects the single on/off command style and "2" the six-character air-conditioner style
     * in sendTextMessage, the power buttons and initBottomShow. Push case 4355 switches it to "2".
     */
    private String devicetype_jump = "";
    /**
     * Last status read from the local device record in push case 4353; it is compared with the
     * adapter's status before anything is updated.
     */
    private String devstatus = "A003";
    /**
     * Switch state as shown on screen. showSwitch and initBottomShow set it to "A004" for on and
     * "A003" for off, and the power buttons read it to decide whether to send an off or an on
     * command.
     */
    private String devstatus_my = "A003";
    /**
     * Filled by initDefaultInstType. sendTextMessage uses element 0 as the actionID for devices
     * with devicetype_jump "1".
     */
    private String[] cmd_codes;
    private String[] cmd_strs;
    /**
     * Most recent instruction. sendCmd sets it to inst, or to actionID when inst is empty, and
     * push case 4357 also sets it; onDestroy stores it through saveLastCmd when it is not empty.
     */
    private String last_cmd;
    /**
     * Current temperature in degrees. The plus/minus popup changes it within the configured range,
     * and initBottomShow reloads it from the cached instruction.
     */
    private int temp = 24;
    /**
     * The four *_inst codes are joined after a power digit to form the six-character instruction.
     * With these defaults the power-on string is "1"+"0"+"08"+"0"+"0" = "100800", the same literal
     * the KG-style power button sends. The *_str fields hold the matching labels shown in the
     * echoed chat row.
     */
    private String mode_inst = "0";
    private String temp_inst = "08";
    private String windspeed_inst = "0";
    private String winddirection_inst = "0";
    private String mode_str = "自动";
    private String temp_str = "24";
    private String windspeed_str = "自动风速";
    private String winddirection_str = "自动风向";
    /**
     * 获取单例
     */
    public static ChatDeviceActivity getchatdeviceactivity()
    {
        // Returns null both when no instance was ever created and when the referenced activity has
        // been collected.
        return chatdeviceactivity!=null && chatdeviceactivity.get()!=null?
                (ChatDeviceActivity) chatdeviceactivity.get():null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Before the base class builds the screen, the first earlier instance of this activity
        // found in the application's list of live activities is finished. The break stops the
        // search after that first match.
        List<Activity> activitys = SoftApplication.unDestroyActivityList;
        if(activitys != null) {
            Activity oldActivity = null;
            for(Activity activity : activitys) {
                String name = activity.getClass().getName();
                if(name.equals(ChatDeviceActivity.class.getName())) {
                    oldActivity = activity;
                    activity.finish();
                    break;
                }
            }
            // The instance is removed after the loop, because changing the list while iterating
            // over it would throw ConcurrentModificationException.
            if(oldActivity != null && activitys.contains(oldActivity)) {
                activitys.remove(oldActivity);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only logs. setIntent is not called, so getIntent() still returns the intent that created
        // this screen.
        super.onNewIntent(intent);
        LogUtil.log(ChatDeviceActivity.class, " --- onNewIntent --- ");
    }

    @Override
    public void setContentLayout()
    {

        setContentView(R.layout.layout_chat_device);
        // Set after setContentView, so getchatdeviceactivity returns this instance from here on.
        // ButterKnife.bind has to follow setContentView because it looks up the @Bind views in the
        // inflated layout.
        chatdeviceactivity = new WeakReference<>(this);
        ButterKnife.bind(this);
    }

    @Override
    public void dealLogicBeforeInitView()
    {
        // The speech recognizer is created here, its listener is registered later in
        // dealLogicAfterInitView, and onDestroy recycles it.
        mSpeechUtil = SpeechUtil.createSpeech();
        mSpeechUtil.initSpeech(this);
        blankDrawable = getResources().getDrawable(R.drawable.blank_drawable);
        devicetype_jump = softApplication.getDevicetype_jump();
        openFireUid = softApplication.getOpenFireUid();
        // 获取目标用户的信息
        friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
        // There are two entry paths: a full FriendInfo extra, or only a "FRIENDID" string from
        // which the account id is derived and the record loaded from the local database. With
        // neither, the screen finishes and this method returns early.
        if (friendInfo != null) {
            // 保存朋友的ID
            fid = friendInfo.friendId;
        } else {
            friendId = getIntent().getStringExtra("FRIENDID");
            fid = CommonUtil.getAccountIdAT(friendId);
            friendInfo = appDataBaseHelper.getFriendInfoById(db, openFireUid, fid);
            if (friendInfo == null) {
                finish();
                return;
            }
        }
        String imAddress = SharedPrefHelper.getInstance().getIMAddress();
        // friendId is rebuilt here in every case from the fixed prefix, the id and the IM server
        // address in preferences, replacing any FRIENDID extra. Push handlers compare device ids
        // against this string.
        friendId = "ckrlvau_" + friendInfo.friendId + "@" + imAddress;
        devType = friendInfo.getDevType();
        // username stays null when no nickname is set. It is later used as the title of the
        // long-press dialogs and passed to the settings screen.
        if (StringUtil.isNotNull(friendInfo.getNickname())) {
            username = friendInfo.getNickname();
        }
        // The empty list is replaced on the next line by the database result. The GET_AT_DEVICES
        // handler case indexes into my_devices.
        my_devices = new ArrayList<FamilyInfoDevice>();
        // 初始化数据库设备列表
        my_devices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId());
        /***** 初始化一些动作数据 *****/
        initDefaultInstType();
    }

    @Override
    public void initView()
    {
        // Swipe-back works from the left edge, and onViewPositionChanged fades the shadow as the
        // drag goes on.
        rootView.setOnSwipeBackListener(this);
        rootView.setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        if (friendInfo != null) {
            setTitle(StringUtil.isNullOrEmpty(friendInfo.nickname) ? friendInfo.name : friendInfo.nickname);
        }
        mBtnSend.setOnClickListener(this);
        iv_common_more.setVisibility(View.VISIBLE);
        ll_common_more.setOnClickListener(this);

        int width = DensityUtil.getWidth(softApplication);
        int height = DensityUtil.getHeight(softApplication);

        // Panels are sized from the screen: the infrared, TV and KGKJ panels get 9/40 of the
        // height and the KG panel 1/5, all at full width. On a 1080x1920 screen that is 1920*9/40
        // = 432 px and 1920/5 = 384 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height * 9 / 40);
        rl_kghw.setLayoutParams(params);
        rl_kgtv.setLayoutParams(params);
        rl_kgkj.setLayoutParams(params);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height * 1 / 5);
        rl_kg.setLayoutParams(params1);

        // Every listener here is this activity, so each tap lands in onClickEvent and is
        // dispatched by view id.
        findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        chatdevice_profiles_linear.setOnClickListener(this);
        chatdevice_profiles_linear_kgkj.setOnClickListener(this);
        chatdevice_profiles_linear_kgtv.setOnClickListener(this);
        findViewById(R.id.ll_middle).setOnClickListener(this);
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgtv).setOnClickListener(this);
        findViewById(R.id.chatdevice_onoff_linear1).setOnClickListener(this);
        findViewById(R.id.ll_middle1).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear1).setOnClickListener(this);
        chatdevice_profiles_linear1.setOnClickListener(this);

        // Send callback of the emoji/input panel. The text is echoed locally through
        // addStrToScreen and then posted to the device's chat endpoint with an empty actionID; the
        // device id comes from the application's selected device, not from fid.
        facerelativelayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
            @Override
            public void HandlerClickListener()
            {
                CommonUtil.hideSoftKey(ChatDeviceActivity.this);
            }

            @Override
            public void sendText(String str, String funcType)
            {
                MobclickAgent.onEvent(softApplication, "059");
                addStrToScreen(str);
                String devID = softApplication.getDeviceBeen().friendId;
                String actionID = "";
                sendMessage(str, devID, actionID);
            }
        });

        // Application-context inflater, used for the mode, temperature and wind popups built in
        // onClickEvent.
        inflater = LayoutInflater.from(getApplicationContext());

        /** 以下为底部的五个操作界面 */
        image_moshi = (ImageView) findViewById(R.id.image_moshi);
        text_moshi = (TextView) findViewById(R.id.tv_moshi);
        text_temp = (TextView) findViewById(R.id.tv_temp);
        // The label first shows the default 24; initBottomShow may replace it with the cached
        // temperature.
        text_temp.setText(String.format("%s℃", temp));
        image_windspeed = (ImageView) findViewById(R.id.image_windspeed);
        text_windspeed = (TextView) findViewById(R.id.tv_windspeed);
        image_windoption = (ImageView) findViewById(R.id.image_windoption);
        text_windoption = (TextView) findViewById(R.id.tv_windoption);
        findViewById(R.id.btn_voice).setOnClickListener(this);
    }

    @Override
    public void dealLogicAfterInitView()
    {
        // The handler is created first because every later step (history loading, command results,
        // pushes) posts to mInterfaceHandler.
        mInterfaceHandler = new SubInterfaceHandler(this);
        mSpeechUtil.registListener(this);
        // Chooses the visible control panel from friendInfo.bigType before the panels get their
        // callbacks.
        initDefaultBottomShow();
        // Both the KGKJ and the TV panel echo the label and send their instruction with actionID
        // "6" and what -1. A successful result therefore only shows the reply and leaves the
        // switch display as it is.
        rl_kgkj.registCallback(new KGTVControllerPanel.InstCallback() {
            @Override
            public void callback(String actionId, String inst, String show)
            {
                addStrToScreen(show);
                sendCmd("6", inst);
            }

            @Override
            public void handleTurn(String bigType, int model)
            {
            }
        });
        rl_kgtv.registCallback(new KGTVControllerPanel.InstCallback() {
            @Override
            public void callback(String actionId, String inst, String show)
            {
                addStrToScreen(show);
                sendCmd("6", inst);
            }

            @Override
            public void handleTurn(String bigType, int model)
            {
            }
        });

        // Chat type "2", the device type and the bigType select the device-specific rows, and the
        // initial status comes from friendInfo. The adapter shares mChatMsgEntityList, so later
        // list edits only need notifyDataSetChanged.
        mAdapter = new DeviceChatMsgAdapter(this);
        mAdapter.setChattype("2");
        mAdapter.setDevtype(friendInfo.devType);
        mAdapter.setDevBigType(friendInfo.bigType);
        mAdapter.setChatMsgEntityList(mChatMsgEntityList);
        mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());
        mAdapter.setDevStatus(friendInfo.devStatusID); // 设置设备的初始状态
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mListView.setOnTouchListener(this);
        // The left head opens the contact detail for phone. The other head opens device settings
        // for a result, and a non-null result then closes this screen in onActivityResult. An
        // empty phone does nothing.
        mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(String phone, boolean isLeftHead, int position)
            {
                if (StringUtil.isNotNull(phone)) {
                    if (isLeftHead) {
                        turnToContactDetail(phone);
                    } else {
                        softApplication.setModelactivity_devID(friendInfo.friendId);
                        Intent intent = new Intent(ChatDeviceActivity.this, SetDeviceActivity.class);
                        startActivityForResult(intent, SETTING);
                    }
                }
            }
        });
        mAdapter.setOnLeftMessageClickListener(new DeviceChatMsgAdapter.OnLeftMessageClickListener() {
            @Override
            public void onOnLeftMessageClicked(String msgUrl)
            {
                Intent intent = new Intent(ChatDeviceActivity.this, WebActivity.class);
                intent.putExtra("web_url", msgUrl);
                startActivity(intent);
            }
        });

        // Paging: when scrolling stops with the first row visible and isMsgEnd is still false, the
        // next older page is loaded. getChatMsgEntityHistroyList ignores calls while a load is
        // running.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                int pos = mListView.getFirstVisiblePosition();
                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (pos == 0 && !isMsgEnd) {
                        getChatMsgEntityHistroyList();
                    }
                    break;

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
        // Completed rows with a database id get a delete dialog, with a copy option added for text
        // type "0". Completed rows without an id get no dialog, and rows not marked completed get
        // the resend dialog.
        mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
            @Override
            public void onContentLongClick(final ChatMsgEntity chatMsgEntity, int position,
                    final List<ChatMsgEntity> chatMsgEntityList)
            {
                if (chatMsgEntity.isSendCompleted()) {
                    if (chatMsgEntity.getSqliteDbId() != 0) {
                        String msgType = chatMsgEntity.getMsgType();
                        if ("0".equals(msgType)) {
                            showTextItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        } else {
                            showItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        }
                    }
                } else {
                    showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
                }
            }
        });
        // Only middle-message type "1" has an action; other types are ignored.
        mAdapter.setOnMiddleMessageClickListener(new DeviceChatMsgAdapter.OnMiddleMessageClickListener() {

            @Override
            public void onMiddleMessageClicked(String type)
            {
                if ("1".equals(type)) {
                    startActivity(new Intent(ChatDeviceActivity.this, AboutDeviceIconActivity.class));
                }
            }
        });

        // 调用高德地图接口开始定位
        startLocation();
        // 初始化指令状态
        initBottomShow();
        // 获取历史消息
        getChatMsgEntityHistroyList();
        // 处理定时器返回
        handleTimingBack();
        // The weather strip starts 60 dp above its place (180 px at density 3.0). getWeather
        // animates translationY back to 0 once the weather has loaded.
        int dip2px = DensityUtil.dip2px(getApplicationContext(), 60);
        rl_weather.setTranslationY(-dip2px);
        // 获取天气信息
        getWeather();
        // 检查固件信息
        checkRom();
        // 查询控制类设备空调&电视温度有效值
        getControllerInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.log(ChatDeviceActivity.class, String.format("ChatDeviceActivity onWindowFocusChanged - %s", hasFocus));
    }

    /**
     * 处理定时器返回
     */
    private void handleTimingBack()
    {
        // The timing listener is attached only when the chat service binder exists. accept() keeps
        // senders whose address contains fid, and each accepted message is shown as a device reply
        // with its URL and stored. onDestroy removes the listener.
        ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
        if (binder != null) {
            ChatService.OnTimingBackListener mOnTimingBackListener = new ChatService.OnTimingBackListener() {
                @Override
                public void onTimingBacked(Message message)
                {
                    String msgStr = message.getBody();
                    showMsg(msgStr, PacketProperty.getMsgUrl(message));
                }

                @Override
                public boolean accept(String from)
                {
                    return from.contains(fid);
                }
            };
            binder.setOnTimeBackListener(mOnTimingBackListener);
        }
        // Reads the adapter's status, so this must run after mAdapter is created in
        // dealLogicAfterInitView. For "A002" the four profile buttons get the _bg_up background,
        // the same colour the click handler sets before refusing to open the history screen.
        if ("A002".equals(mAdapter.getDevStatus())) {
            chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear_kgkj.setBackgroundColor(getResources().getColor(R.color._bg_up));
            chatdevice_profiles_linear_kgtv.setBackgroundColor(getResources().getColor(R.color._bg_up));
        }
    }

    @Override
    protected void onResume()
    {
        // Each resume re-announces presence and clears unread counts. If another screen flagged
        // this conversation's history as deleted, the list is emptied and reloaded from the
        // database, and then the flag is cleared. The flag stays set while mAdapter is still null.
        super.onResume();
        // 处理xmpp连接
        handleXmppConnect();
        // 清空小红点
        clearUnReadMsg();
        // 删除和xxx的所有聊天记录
        if (softApplication.getDeleteSomeOneAllChatRecord()) {
            if (mAdapter != null) {
                mChatMsgEntityList.clear();
                mAdapter.setChatMsgEntityList(mChatMsgEntityList);
                mAdapter.notifyDataSetChanged();
                getChatMsgEntityHistroyList();
                softApplication.setDeleteSomeOneAllChatRecord(false);
            }
        }
    }

    @SuppressWarnings("unused")
    @Override
    public void refreshDeviceInfo(int jpushType, String... jsonpush)
    {
        // Push dispatcher: 4353 reloads status from the local device record, 4354 applies a status
        // push, 4355 changes the device type, 4356 handles the device being bound by another user,
        // and 4357 delivers a command result. The jsonpush positions differ per type, as read
        // below.
        switch (jpushType) {
        case 4353: {
            // A通道
            if (softApplication.getUserInfo() != null) {
                // 防止未登录状态收到推送时崩溃
                String user_id = softApplication.getUserInfo().user_id;
                // The status is re-read from the local family-device table by fid. The adapter and
                // the stored friend record are only updated when it differs from what the adapter
                // shows.
                FamilyInfoDevice deviceInfo = appDataBaseHelper.getOneFamilyInfoDevices(db, "", user_id, fid);
                if (deviceInfo != null) {
                    devstatus = deviceInfo.getDevStatus();
                    if (mAdapter != null) {
                        if (!mAdapter.getDevStatus().equals(devstatus)) {
                            mAdapter.setDevStatus(devstatus);
                            mAdapter.notifyDataSetChanged();
                            appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId,
                                    softApplication.getOpenFireUid());
                            /**** 跟新界面状态 *****/
                            mAdapter.setDevStatus(devstatus);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }

        }
            break;
        case 4354: {
            // IM通道
            String uptime = jsonpush[0];
            // Positions for this push: 0 uptime, 1 device id, 2 status, 3 level. The local
            // devstatus hides the field of the same name.
            String devID = jsonpush[1];
            String devstatus = jsonpush[2];
            String slevel = jsonpush[3];
            if (friendId.contains(devID)) {
                if (!StringUtil.isNullOrEmpty(uptime)) {
                    // Freshness check: uptime and now are both yyyyMMddHHmmss digit strings
                    // compared as plain numbers, so the push is accepted when uptime >= now -
                    // Constants.DIFF_TIME and dropped otherwise. Long.parseLong throws on a
                    // non-numeric uptime.
                    long timestamp = Long.parseLong(uptime);
                    String now = DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis()));
                    if (timestamp >= Long.parseLong(now) - Constants.DIFF_TIME) {
                        // "A005" is folded into the two switch states by level. For example slevel
                        // "0.5" gives "A004", while "0" or "-1" gives "A003"; a non-numeric level
                        // throws NumberFormatException.
                        if ("A005".equals(devstatus)) {
                            // 如果是A005行转换为A003和A004状态
                            if (Float.parseFloat(slevel) > 0.0f) {
                                devstatus = "A004";
                            } else {
                                devstatus = "A003";
                            }
                        }
                        // 1. 更新数据库状态
                        if (mAdapter != null) {
                            // When the status equals what the adapter already shows, nothing is
                            // redrawn or written, so a repeated push costs nothing.
                            if (!mAdapter.getDevStatus().equals(devstatus)) {
                                mAdapter.setDevStatus(devstatus);
                                mAdapter.notifyDataSetChanged();
                                appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId,
                                        softApplication.getOpenFireUid());
                                // 2. 更新界面状态
                                mInterfaceHandler.obtainMessage(CHANGE_SHOW, devstatus).sendToTarget();
                            }
                        }
                    }
                }
            }
        }
            break;
        case 4355:
            // 设备类型变更
            String devType = jsonpush[0];
            // Positions for this push: 0 device type, 2 bigType, 3 device id; position 1 is not
            // read.
            String bigType = jsonpush[2];
            String devID = jsonpush[3];
            LogUtil.log("红外变更 chatDeviceActivity : " + friendId + " - " + devID);
            if (friendId.contains(devID)) {
                // 按照传送的信息进行设备界面更新
                if ("KGHW".equals(bigType)) {
                    // 设备类型为 KGHW 万能转换器
                    CommonUtil.queryFamily();
                    // Both branches refresh family data, move the screen to the six-character
                    // style (devicetype_jump "2"), rebuild the default codes and the visible
                    // panel, and update the adapter and the application's selected device. Any
                    // other bigType leaves the screen unchanged.
                    this.devType = devType;
                    devicetype_jump = "2";
                    friendInfo.bigType = "KGHW";
                    friendInfo.name = devType; // 更新设备名称
                    softApplication.setDevicetype_jump(devicetype_jump);
                    initDefaultInstType();
                    initDefaultBottomShow();
                    mAdapter.setDevtype(devType);
                    mAdapter.setDevBigType(friendInfo.bigType);
                    mAdapter.notifyDataSetChanged();
                    //在控制和通信界面选择设备此设备的大小类型在这里更新
                    FriendInfo friendInfo2 = softApplication.getDeviceBeen();
                    friendInfo2.setDevType(devType);
                    friendInfo2.setBigtype(friendInfo.bigType);
                } else if ("KGKJ".equals(bigType)) {
                    // 设备类型为 KGKJ
                    CommonUtil.queryFamily();
                    this.devType = devType;
                    devicetype_jump = "2";
                    friendInfo.bigType = "KGKJ";
                    friendInfo.name = devType; // 更新设备名称
                    softApplication.setDevicetype_jump(devicetype_jump);
                    initDefaultInstType();
                    initDefaultBottomShow();
                    mAdapter.setDevtype(devType);
                    mAdapter.setDevBigType(friendInfo.bigType);
                    mAdapter.notifyDataSetChanged();
                    //在控制和通信界面选择设备此设备的大小类型在这里更新
                    FriendInfo friendInfo2 = softApplication.getDeviceBeen();
                    friendInfo2.setDevType(devType);
                }
            }
            break;
        case 4356:
            // 设备绑定关系变更
            String userName = jsonpush[0];
            String newUserName = jsonpush[1];
            String devID2 = jsonpush[2];
            // The notice is shown only when all three hold: the device id matches, the old owner
            // is the current user, and the new owner is not. Every other combination skips it.
            if (!friendId.contains(devID2) || !userName.equals(softApplication.getUserInfo().user_name)
                    || newUserName.equals(softApplication.getUserInfo().user_name)) {
                break;
            }
            // 发生绑定关系变更，输出提示，并且屏蔽输入法...
            showMsg(String.format("您的U控被【%s】绑走了，您无法操作该U控了。", newUserName.replace("ckrhu_", "")),
                    false);
            // From here the screen is locked: the flag makes back navigation return RESULT_OK with
            // devId, and the KG, infrared and input panels are hidden. The notice above strips the
            // "ckrhu_" prefix from the new owner's name and is shown with isNeedWriteToDB false,
            // so it is not stored.
            isBoundedByOther = true;
            rl_kghw.setVisibility(View.GONE);
            rl_kg.setVisibility(View.GONE);
            facerelativelayout.setVisibility(View.GONE);
            break;
        case 4357: {
            // 获取命令执行结果
            String lastInst = jsonpush[0];
            String devID3 = jsonpush[1];
            // showResult is non-null only while a command waits for its pushed result. In that
            // case the parked HTTP response is parsed, the 30-second timeout is cancelled and new
            // commands are allowed. last_cmd takes the pushed instruction either way, but
            // initBottomShow redraws from the cached instruction in the database, not from
            // last_cmd.
            if (friendId.contains(devID3)) {
                if (showResult != null) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget(); // 关闭等待动画
                    parseResult(showResult);
                    showResult = null;
                    cmdIsSending = false; // 执行完成后才能继续发送指令
                    mInterfaceHandler.removeMessages(CHECK_SEND_STATUS);
                }
                LogUtil.log(ChatDeviceActivity.class, "lastInst=" + friendInfo.lastInst);
                last_cmd = lastInst;
                initBottomShow();
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * <p>
     * 初始化底部一些UI操作
     * <p>
     * 注意：设备控制显示哪一个，需要在这里控制显示状态
     */
    private void initDefaultBottomShow()
    {
        // Labels show devType, and the icon is picked for status "A003" with the current device
        // type and bigType. All four panels are hidden first so that only one ends up visible; an
        // unknown bigType shows a toast and falls back to the KG panel.
        tv_device_name1.setText(devType);
        tv_device_name.setText(devType);
        tv_device_name_kgkj.setText(devType);
        int deviceIcon1 = DeviceTypeUtil.getDeviceIcon(softApplication, "A003", devType, friendInfo.bigType);
        image_device_name.setBackgroundResource(deviceIcon1);
        image_device_name1.setBackgroundResource(deviceIcon1);
        rl_kg.setVisibility(View.GONE);
        rl_kghw.setVisibility(View.GONE);
        rl_kgkj.setVisibility(View.GONE);
        rl_kgtv.setVisibility(View.GONE);
        if ("KG".equals(friendInfo.bigType)) {
            rl_kg.setVisibility(View.VISIBLE);
        } else if ("KGHW".equals(friendInfo.bigType)) {
            rl_kghw.setVisibility(View.VISIBLE);
            // Switching to the infrared panel resets the switch state to off until initBottomShow
            // or a command result sets it again.
            devstatus_my = "A003";
        } else if ("KGKJ".equals(friendInfo.bigType)) {
            rl_kgkj.setVisibility(View.VISIBLE);
        } else if ("KGTV".equals(friendInfo.bigType)) {
            rl_kgtv.setVisibility(View.VISIBLE);
        } else {
            showToastHandle("数据异常");
            rl_kg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 跳转到好友详情
     * @param phone
     */
    private void turnToContactDetail(String phone)
    {
        Intent intent = new Intent(ChatDeviceActivity.this, FriendDetailActivity.class);
        intent.putExtra("friendId", phone);
        startActivity(intent);
    }
    @Override
    public void onClickEvent(View view)
    {
        // Single click dispatcher for the screen, the popups and the firmware dialog. Every popup
        // item also sends a command right away.
        switch (view.getId()) {
        case R.id.tv_common_back:
            // When the device was taken over (push 4356), the caller receives RESULT_OK with this
            // device id before the screen closes.
            if (isBoundedByOther) {
                Intent intent = getIntent();
                intent.putExtra("devId", fid);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
            break;
        case R.id.btn_send:
            MobclickAgent.onEvent(softApplication, "001");
            CommonUtil.hideSoftKey(this);
            ActionHelper.buttonAction("device_send");
            String chat_words2 = mEditTextContent2.getText().toString().trim();
            // Hidden text commands: "**log" toggles the on-screen log window and stops here.
            // "**slog" toggles background logging and then continues to the send step, so it also
            // goes out as a chat message.
            if ("**log".equals(chat_words2)) {
                // 显示/隐藏日志
                bindLogService();
                break;
            } else if ("**slog".equals(chat_words2)) {
                // 开启/关闭后台日志
                startSLog();
            }

            if (!"".equals(chat_words2) && chat_words2 != null) {
                // wordType "2" marks typed chat. sendTextMessage reads the box itself, so no text
                // is passed.
                sendTextMessage(Message.Type.chat, null, "2", "");
            } else {
                Toast.makeText(softApplication, "不能发送空内容", Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.btn_voice:
            // 语音识别
            MobclickAgent.onEvent(softApplication, "060");
            mSpeechUtil.startSpeech();
            break;
        // tv_yes and tv_false are the buttons of the dialog built in showRomCheckDialog. Both
        // dismiss it and clear the reference, and only tv_yes then requests the upgrade.
        case R.id.tv_yes:
            if (customDialog != null) {
                customDialog.dismiss();
                customDialog = null;
            }
            // 开始固件升级
            updateRom();
            break;
        case R.id.tv_false:
            if (customDialog != null) {
                customDialog.dismiss();
                customDialog = null;
            }
            break;
        case R.id.ll_common_more:
            // Opens device settings with the device id, nickname, page marker "2", device type and
            // bigType as extras.
            Intent intent_set = new Intent();
            intent_set.putExtra("fid", fid);// 设备ID
            intent_set.putExtra("fname", username); // 昵称
            intent_set.putExtra("jumppage", "2"); // 二级跳
            intent_set.putExtra("devtype", devType);
            intent_set.putExtra("bigtype", friendInfo.bigType);
            intent_set.setClass(ChatDeviceActivity.this, SigleChatDeviceSettingActivity.class);
            startActivity(intent_set);
            break;
        case R.id.ll_middle1:
        case R.id.ll_middle:
        case R.id.ll_middle_kgkj:
        case R.id.ll_middle_kgtv:
            // All four header areas store the device id in the application and then open the
            // settings screen for a result.
            softApplication.setModelactivity_devID(friendInfo.friendId);
            Intent intent = new Intent(ChatDeviceActivity.this, SetDeviceActivity.class);
            intent.putExtra("devName", friendInfo.nickname);
            startActivityForResult(intent, SETTING);
            break;
        case R.id.chatdevice_onoff_linear1:
            MobclickAgent.onEvent(softApplication, "003");
            ActionHelper.buttonAction("device_KG_AIR");
            // 开关
            if ("1".equals(devicetype_jump)) {
                // 代表该设备是KG
                if ("A004".equals(devstatus_my)) {
                    // 关闭操作
                    addStrToScreen("关");
                    // KG style sends only an actionID with an empty inst: "0" turns the device off
                    // and "2" turns it on. sendCmd therefore records the actionID as last_cmd.
                    String cmdStr = "0";
                    sendCmd(cmdStr, "", DEV_OFF);
                } else {
                    // 开启操作
                    addStrToScreen("开");
                    String cmdStr = "2";
                    sendCmd(cmdStr, "", DEV_ON);
                }
            } else if ("2".equals(devicetype_jump)) {
                // 代表该设备是空调 
                if ("A004".equals(devstatus_my)) {
                    // 关闭操作
                    addStrToScreen("关");
                    // Air-conditioner style always uses actionID "6". Off is inst "0", and on is
                    // the fixed default "100800" (power 1, mode 0, code 08, speed 0, direction 0),
                    // matching the echoed label rather than the current popup settings.
                    String cmdStr = "0";
                    sendCmd("6", cmdStr, DEV_OFF);
                } else {
                    // 开启操作
                    addStrToScreen("开_自动_24度_自动_自动");
                    String cmdStr = "100800";
                    sendCmd("6", cmdStr, DEV_ON);
                }
            }
            break;
        case R.id.chatdevice_timing_linear1:
            MobclickAgent.onEvent(softApplication, "007");
            ActionHelper.buttonAction("device_timing");
            softApplication.setModelactivity_devID(friendInfo.friendId);
            startActivity(new Intent(ChatDeviceActivity.this, ModelActivity.class));
            break;
        case R.id.chatdevice_profiles_linear1:
        case R.id.chatdevice_profiles_linear:
        case R.id.chatdevice_profiles_linear_kgkj:
        case R.id.chatdevice_profiles_linear_kgtv:
            // For status "A002" the history screen is blocked with the notice string. Otherwise
            // the profile buttons are reset to transparent and the history screen opens for fid.
            if ("A002".equals(mAdapter.getDevStatus())) {
                chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg_up));
                chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg_up));
                showToastHandle(R.string._no_elec_notice);
            } else {
                chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color.transparent));
                chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color.transparent));
                MobclickAgent.onEvent(softApplication, "058");
                ActionHelper.buttonAction("device_history");
                Intent intent1 = new Intent(getApplicationContext(), NewHistoryPowerActivity.class);
                intent1.putExtra("fid", fid);// 设备ID
                startActivity(intent1);
            }
            break;
        case R.id.chatdevice_onoff_linear:
            MobclickAgent.onEvent(softApplication, "002");
            ActionHelper.buttonAction("device_KG");
            // Full power toggle: the current mode, temperature and wind codes are kept and only
            // the first digit changes. With the defaults, off sends "000800" and on sends
            // "100800".
            if ("A004".equals(devstatus_my)) {
                addStrToScreen("关");
                String cmdStr = "0" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                sendCmd("6", cmdStr, DEV_OFF);
            } else {
                String ints_str = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
                addStrToScreen(ints_str);
                String cmdStr = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                sendCmd("6", cmdStr, DEV_ON);
            }
            break;
        case R.id.chatdevice_mode_linear:
            MobclickAgent.onEvent(softApplication, "008");
            ActionHelper.buttonAction("device_model");
            // The mode popup is inflated anew on each tap, and its five rows route back to
            // onClickEvent. The negative 256 dp y offset places the drop-down above the anchor,
            // and x is moved 3 dp to the right.
            pop_cha_modle = inflater.inflate(R.layout.pop_chat_modle, null);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);
            showPopWindow(pop_cha_modle);
            View parentView_modle = findViewById(R.id.chatdevice_mode_linear);
            int modle_y = DensityUtil.dip2px(getApplicationContext(), 256);
            int modle_x = DensityUtil.dip2px(getApplicationContext(), 3);
            popupWindow.showAsDropDown(parentView_modle, modle_x, -modle_y);
            break;
        case R.id.chatdevice_temp_linear:
            MobclickAgent.onEvent(softApplication, "004");
            ActionHelper.buttonAction("device_temp");
            // The temperature popup only opens when canTempTouch allows it; otherwise the tap only
            // records analytics.
            if (canTempTouch()) {
                View pop_cha_temp = inflater.inflate(R.layout.pop_chat_temp, null);
                pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
                pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
                showPopWindow(pop_cha_temp);
                View parentView_temp = findViewById(R.id.chatdevice_temp_linear);
                int temp_y = DensityUtil.dip2px(getApplicationContext(), 136);
                int temp_x = DensityUtil.dip2px(getApplicationContext(), 3);
                popupWindow.showAsDropDown(parentView_temp, temp_x, -temp_y);
            }
            break;
        case R.id.chatdevice_timing_linear:
            MobclickAgent.onEvent(softApplication, "014");
            ActionHelper.buttonAction("device_timing_air");
            softApplication.setModelactivity_devID(friendInfo.friendId);
            startActivity(new Intent(ChatDeviceActivity.this, ModelActivity.class));
            break;
        case R.id.chatdevice_windspeed_linear:
            MobclickAgent.onEvent(softApplication, "005");
            ActionHelper.buttonAction("device_windspeed");
            View pop_cha_windspeed = inflater.inflate(R.layout.pop_chat_windspeed, null);
            pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
            showPopWindow(pop_cha_windspeed);
            View parentView_windspeed = findViewById(R.id.chatdevice_windspeed_linear);
            // Speed and direction popups are raised 216 dp and the temperature popup 136 dp, each
            // shifted 3 dp to the right of its anchor.
            int windspeed_y = DensityUtil.dip2px(getApplicationContext(), 216);
            int windopeed_x = DensityUtil.dip2px(getApplicationContext(), 3);
            popupWindow.showAsDropDown(parentView_windspeed, windopeed_x, -windspeed_y);
            break;
        case R.id.chatdevice_windoption_linear:
            MobclickAgent.onEvent(softApplication, "006");
            ActionHelper.buttonAction("device_windoption");
            View pop_cha_windoption = inflater.inflate(R.layout.pop_chat_windoption, null);
            pop_cha_windoption.findViewById(R.id.ll_windoption_auto).setOnClickListener(this);
            pop_cha_windoption.findViewById(R.id.ll_windoption_high).setOnClickListener(this);
            pop_cha_windoption.findViewById(R.id.ll_windoption_middle).setOnClickListener(this);
            pop_cha_windoption.findViewById(R.id.ll_windoption_low).setOnClickListener(this);
            showPopWindow(pop_cha_windoption);
            View parentView_windoption = findViewById(R.id.chatdevice_windoption_linear);
            int windoption_y = DensityUtil.dip2px(getApplicationContext(), 216);
            int windoption_x = DensityUtil.dip2px(getApplicationContext(), 3);
            popupWindow.showAsDropDown(parentView_windoption, windoption_x, -windoption_y);
            break;
        // Mode rows set mode_inst to 0..4 in row order and update the icon and label. They then
        // echo the full label and send the six-character instruction with wordType "1"; for
        // example, cool with the other defaults sends "110800".
        case R.id.ll_chat_modle_01:
            MobclickAgent.onEvent(softApplication, "009");
            ActionHelper.buttonAction("device_model_auto");
            mode_inst = "0";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_auto);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[0]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[0];
            // In auto mode, when the loaded config gives an auto temperature other than -1 and -2,
            // that value replaces temp_inst and the temperature label.
            if (mInfraConfig != null) {
                int tempAt = mInfraConfig.getAutoTemp();
                if (-2 != tempAt && -1 != tempAt) {
                    temp_inst = AirCmdBuilder.getCmdCode(3, String.format("%d", tempAt));
                    temp_str = String.format("%d℃", tempAt);
                    text_temp.setText(temp_str);
                }
            }
            String ints_str = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_auto = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str);
            // wordType "1" goes through the devicetype_jump branch of sendTextMessage. For style
            // "2" that sends actionID "6" with this instruction, unless the input box holds text
            // starting with "&".
            sendTextMessage(Message.Type.chat, null, "1", and_mode_auto);
            break;
        case R.id.ll_chat_modle_02:
            MobclickAgent.onEvent(softApplication, "010");
            ActionHelper.buttonAction("device_model_cold");
            mode_inst = "1";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_cold);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[1]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[1];
            String ints_str2 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_cold = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str2);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_cold);
            break;
        case R.id.ll_chat_modle_03:
            MobclickAgent.onEvent(softApplication, "011");
            ActionHelper.buttonAction("device_model_hot");
            mode_inst = "2";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_hot);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[2]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[2];
            String ints_str3 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_hot = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str3);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_hot);
            break;
        case R.id.ll_chat_modle_04:
            MobclickAgent.onEvent(softApplication, "012");
            ActionHelper.buttonAction("device_model_wet");
            mode_inst = "3";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[3]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[3];
            String ints_str4 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_wet = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str4);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_wet);
            break;
        case R.id.ll_chat_modle_05:
            MobclickAgent.onEvent(softApplication, "013");
            ActionHelper.buttonAction("device_model_wind");
            mode_inst = "4";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_wind);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[4]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[4];
            String ints_str5 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_wind = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str5);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_wind);
            break;
        case R.id.ll_temp_add:
            // The upper bound is 32 unless the loaded config gives its own maximum. At the limit
            // temp is kept and a toast is shown, and the command below is still echoed and sent
            // with that value. Example: temp 24 with max 32 becomes 25 and sends "1" + mode +
            // code(25) + speed + direction.
            int maxTemper = 32;
            if (mInfraConfig != null) {
                maxTemper = mInfraConfig.getMaxTemp();
            }
            if (temp < maxTemper) {
                temp++;
                text_temp.setText(temp + "℃");
                temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
            } else {
                Toast.makeText(getApplicationContext(), "已到最大温度", Toast.LENGTH_SHORT).show();
            }
            temp_str = temp + "℃";
            // Analytics event ids are "0" plus the temperature, e.g. "025" for 25. The decrease
            // branch reuses the same tempAdd action name.
            MobclickAgent.onEvent(softApplication, "0" + temp);
            ActionHelper.buttonAction("device_tempAdd_" + temp);
            String ints_str6 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_temp = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str6);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_temp);
            break;
        case R.id.ll_temp_cut:
            // The lower bound is 16 unless the config gives a minimum. The flow is the same as the
            // increase branch, ending with a send even at the limit.
            int miniTemper = 16;
            if (mInfraConfig != null) {
                miniTemper = mInfraConfig.getMinTemp();
            }
            if (temp > miniTemper) {
                temp--;
                text_temp.setText(temp + "℃");
                temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");

            } else {
                Toast.makeText(getApplicationContext(), "已到最低温度", Toast.LENGTH_SHORT).show();
            }
            temp_str = temp + "℃";
            MobclickAgent.onEvent(softApplication, "0" + temp);
            ActionHelper.buttonAction("device_tempAdd_" + temp);
            String ints_str7 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String and_mode_temp_cut = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str7);
            sendTextMessage(Message.Type.chat, null, "1", and_mode_temp_cut);
            break;
        case R.id.ll_windoption_auto:
            MobclickAgent.onEvent(softApplication, "037");
            ActionHelper.buttonAction("device_windoption_auto");
            // Direction codes: auto 0, low 1, middle 2, high 3. Each row sets its code and icon,
            // closes the popup, and then sendWindDirCmd rebuilds the label and sends.
            winddirection_inst = "0";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_auto);
            sendWindDirCmd();
            break;

        case R.id.ll_windoption_high:
            MobclickAgent.onEvent(softApplication, "040");
            ActionHelper.buttonAction("device_windoption_hor");
            winddirection_inst = "3";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_high);
            sendWindDirCmd();
            break;

        case R.id.ll_windoption_middle:
            MobclickAgent.onEvent(softApplication, "039");
            ActionHelper.buttonAction("device_windoption_oblique");
            winddirection_inst = "2";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_middle);
            sendWindDirCmd();
            break;

        case R.id.ll_windoption_low:
            MobclickAgent.onEvent(softApplication, "038");
            ActionHelper.buttonAction("device_windoption_ver");
            winddirection_inst = "1";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_low);
            sendWindDirCmd();
            break;

        case R.id.ll_wind_auto:
            MobclickAgent.onEvent(softApplication, "033");
            ActionHelper.buttonAction("device_wind_auto");
            // Speed codes: auto 0, small 1, middle 2, big 3. Each row sets its code and icon,
            // closes the popup, and hands over to sendWindCmd.
            windspeed_inst = "0";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_auto);
            sendWindCmd();
            break;

        case R.id.ll_wind_big:
            MobclickAgent.onEvent(softApplication, "036");
            ActionHelper.buttonAction("device_wind_big");
            windspeed_inst = "3";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
            sendWindCmd();
            break;

        case R.id.ll_wind_middle:
            MobclickAgent.onEvent(softApplication, "035");
            ActionHelper.buttonAction("device_wind_middle");
            windspeed_inst = "2";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
            sendWindCmd();
            break;

        case R.id.ll_wind_small:
            MobclickAgent.onEvent(softApplication, "034");
            ActionHelper.buttonAction("device_wind_small");
            windspeed_inst = "1";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
            sendWindCmd();
            break;

        // Only closes the current popup.
        case R.id.pop_wheelview_wheelview1:
            popupWindow.dismiss();
            break;
        default:
            break;
        }
    }
    private void sendWindCmd()
    {
        // The label comes from AirCmdBuilder category 4 (speed) for the current code and is stored
        // in windspeed_str for the echoed line. The sent string keeps all five current codes; with
        // the defaults, big speed sends "1"+"0"+"08"+"3"+"0" = "100830".
        String strCode = AirCmdBuilder.getStrCode(4, windspeed_inst);
        text_windspeed.setText(strCode);
        windspeed_str = strCode;
        String ints_str8 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String and_speed = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str8);
        sendTextMessage(Message.Type.chat, null, "1", and_speed);
    }

    private void sendWindDirCmd()
    {
        // Works like sendWindCmd with category 5 (direction). With the defaults, high direction
        // sends "100803".
        String strCode = AirCmdBuilder.getStrCode(5, winddirection_inst);
        text_windoption.setText(strCode);
        winddirection_str = strCode;
        String ints_str13 = "开_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String and_direction = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str13);
        sendTextMessage(Message.Type.chat, null, "1", and_direction);
    }

    /**
     * 开启/关闭Log显示
     */
    private void bindLogService()
    {
        // Toggles the stored flag and starts or stops the overlay log service to match the new
        // value.
        if (sharedp.isNeedLogShow()) {
            ToastUtil.showToast(getApplication(), "关闭日志显示");
            sharedp.setNeedLogShow(false);
            // 关闭Log显示
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            stopService(intent);
        } else {
            ToastUtil.showToast(getApplication(), "打开日志显示");
            sharedp.setNeedLogShow(true);
            // 开启Log显示
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            startService(intent);
        }

    }

    /**
     * 开启/关闭后台日志
     */
    private void startSLog()
    {
        // Only flips the stored flag and shows a toast; no service is started here.
        if (sharedp.isNeedSLogShow()) {
            ToastUtil.showToast(getApplication(), "关闭后台日志");
            sharedp.setNeedSLogShow(false);
        } else {
            ToastUtil.showToast(getApplication(), "打开后台日志");
            sharedp.setNeedSLogShow(true);
        }
    }

    /**
     * 消息失败提示对话框
     */
    private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList)
    {
        // Single-item dialog. Only text rows (type "0") are resent, through sendTextMessage with
        // the row itself, so its own text is used and no new row is added. Types "1" and "2" do
        // nothing.
        String[] items = new String[] { "重发消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0) {
                            String msgType = chatMsgEntity.getMsgType();
                            if ("2".equals(msgType)) {
                            } else if ("0".equals(msgType)) {
                                sendTextMessage(Message.Type.chat, chatMsgEntity, "2", "");
                            } else if ("1".equals(msgType)) {
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(Message.Type msgType, ChatMsgEntity chatMsgEntity, String wordType, String inst)
    {
        // Without network only a toast is shown and nothing is saved. Otherwise the command is
        // routed in this order: a leading "&" comes first, then wordType "2" (chat), then
        // devicetype_jump "1" or "2" (button commands).
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            // 没有网络
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            // The box text is read on every call, including button commands; a resend takes its
            // row's text. A chat line is therefore added here only when the box holds text or a
            // message is being resent.
            String contText = chatMsgEntity != null ? chatMsgEntity.getText()
                    : mEditTextContent2.getText().toString().trim();
            // Text starting with "&" is a manual command. With a G it is predefined: "&G-3" gives
            // cmdText "G-3" and sends operMode "3", and without a dash nothing is sent. Otherwise
            // "&6-100800" sends actionID "6" with inst "100800", "&2" sends actionID "2" alone,
            // and three or more parts send nothing.
            if (contText.startsWith("&")) {
                if (contText.contains("G") || contText.contains("g")) {
                    // 预定义指令
                    String cmdText = contText.substring(1, contText.length());
                    String[] split2 = cmdText.split("-");
                    if (split2.length > 1) {
                        sendPreDefineCmd(split2[1]);
                    }
                } else {
                    // 原指令
                    String cmdText = contText.substring(1, contText.length());
                    String[] split = cmdText.split("-");
                    if (split.length == 2) {
                        inst = split[1];
                        sendCmd(split[0], inst);
                    } else if (split.length == 1) {
                        sendCmd(split[0], "");
                    }
                }
            } else if ("2".equals(wordType)) {
                // Plain chat goes to the device's text endpoint on a worker thread, and the reply
                // is parsed there by parseResult.
                String devID = softApplication.getDeviceBeen().friendId;
                String actionID = "";
                sendMessage(contText, devID, actionID);
            } else if ("1".equals(devicetype_jump)) {
                // KG设备
                if (cmd_codes[0] != null) {
                    // For devicetype_jump "1" the actionID is cmd_codes[0] from
                    // initDefaultInstType, which is "0", sent with no inst.
                    inst = cmd_codes[0];
                    sendCmd(inst, "");
                }
            } else if ("2".equals(devicetype_jump)) {
                // 显示指令send
                sendCmd(null, inst);
            }
            if (StringUtil.isNotNull(contText) || chatMsgEntity != null) {
                // A new row is added only for text from the box, and the box is cleared only here.
                // A resend reuses its existing row.
                if (chatMsgEntity == null) {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setDate(CommonUtil.getDate());
                    entity.setComMsg(false);
                    entity.setText(contText);
                    entity.setSendCompleted(true);
                    entity.setMsgType("0");
                    entity.setMineOpenFireId(softApplication.getOpenFireUid());
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mEditTextContent2.setText("");
                    mListView.setSelection(mListView.getCount() - 1);
                }
                // The progress and warning helpers act on the last row of the list. The saved
                // record's id goes straight onto a resent row, and onto a new row through
                // updateChatMsgEntity, which targets the last row.
                try {
                    // 显示消息条目小菊花.
                    showItemProgressbar(true);
                    // 关闭小红叹号
                    showItemWarnIcon(true);
                    String openFireUid = softApplication.getOpenFireUid();
                    int dbId = appDataBaseHelper.saveChatRecordInfo(db, openFireUid, fid, "0",
                            DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), contText, "", "0", "",
                            System.currentTimeMillis() + "", "");
                    if (chatMsgEntity != null) {
                        chatMsgEntity.setSqliteDbId(dbId);
                    } else {
                        updateChatMsgEntity(dbId);
                    }
                    appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
                    appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, fid);
                } catch (IllegalStateException e) {
                    // IllegalStateException is treated as a lost IM connection: a re-login starts
                    // and the row is marked unsent (red mark) instead of complete.
                    reloginOpenFire();
                    ToastUtil.showToast(softApplication, "未连接至IM服务器");
                    e.printStackTrace();
                    showItemWarnIcon(false);
                } catch (Exception e) {
                    ToastUtil.showToast(softApplication, "文本发送异常失败");
                    e.printStackTrace();
                    showItemWarnIcon(false);
                } finally {
                    // finally hides the row spinner whether saving worked or not.
                    showItemProgressbar(false);
                }
            }
        }
    }

    private void updateChatMsgEntity(int dbId)
    {
        // Attaches the database id to the last row so the long-press dialog can delete it. Does
        // nothing on an empty list.
        if (mAdapter.getCount() != 0) {
            List<ChatMsgEntity> list = mAdapter.getChatMsgEntityList();
            ChatMsgEntity chatMsgEntity = list.get(mAdapter.getCount() - 1);
            chatMsgEntity.setSqliteDbId(dbId);
        }
    }

    /**
     * 点击重发-隐藏红叹号
     * 自动更新小红叹号(无提示)
     */
    private void showItemWarnIcon(boolean bool)
    {
        // true marks the last row as sent (no red mark) and false as failed; the list then jumps
        // to its end.
        if (mAdapter.getCount() != 0) {
            List<ChatMsgEntity> list = mAdapter.getChatMsgEntityList();
            list.get(mAdapter.getCount() - 1).setSendCompleted(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * 显示消息条目转圈等待动画
     * @param bool
     */
    private void showItemProgressbar(boolean bool)
    {
        // Toggles the spinner on the last row and jumps to the end; does nothing when the list is
        // empty.
        if (mAdapter.getCount() != 0) {
            List<ChatMsgEntity> list = mAdapter.getChatMsgEntityList();
            list.get(mAdapter.getCount() - 1).setShowProgressbar(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * 显示list条目长按对话框
     */
    private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList)
    {
        String[] items = { "删除本条消息", "删除全部消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The database row is deleted first, and the list row is removed only when
                        // that succeeded, which keeps list and storage in step. "Delete all"
                        // clears every record for this user and device pair (openFireUid, fid).
                        if (which == 0) {
                            int sqliteDbId = chatMsgEntity.getSqliteDbId();
                            boolean deleteChatRecordInfoById = appDataBaseHelper.deleteChatRecordInfoById(db,
                                    sqliteDbId);
                            if (deleteChatRecordInfoById) {
                                chatMsgEntityList.remove(chatMsgEntity);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (which == 1) {
                            boolean deleteSomeoneAllChatRecord = appDataBaseHelper.deleteSomeoneAllChatRecord(db,
                                    openFireUid, fid);
                            if (deleteSomeoneAllChatRecord) {
                                chatMsgEntityList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 显示list条目（文本）长按对话框
     */
    private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList)
    {
        String[] items = { "复制本条消息", "删除本条消息", "删除全部消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == 0) {
                            // Uses the legacy android.text.ClipboardManager; a null text is copied
                            // as an empty string.
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            String text = chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText();
                            clipboardManager.setText(text);
                        } else if (which == 1) {
                            int sqliteDbId = chatMsgEntity.getSqliteDbId();
                            boolean deleteChatRecordInfoById = appDataBaseHelper.deleteChatRecordInfoById(db,
                                    sqliteDbId);
                            if (deleteChatRecordInfoById) {
                                chatMsgEntityList.remove(chatMsgEntity);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (which == 2) {
                            boolean deleteSomeoneAllChatRecord = appDataBaseHelper.deleteSomeoneAllChatRecord(db,
                                    openFireUid, fid);
                            if (deleteSomeoneAllChatRecord) {
                                chatMsgEntityList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 显示其他人的消息
     * @param chatMsgEntity
     */
    private void showChatMsgEntity(ChatMsgEntity chatMsgEntity)
    {
        // Type strings map to list messages: "0" text, "1" voice, "2" picture, anything else
        // other. All four append the row and jump to the end, and text also smooth-scrolls. A
        // non-numeric type throws NumberFormatException. Going through the handler lets worker
        // threads add rows.
        android.os.Message msg = mInterfaceHandler.obtainMessage();
        int what = Integer.parseInt(chatMsgEntity.getMsgType());
        if (what == 0) {
            what = LISTVIEW_SHOW_TEXT;
        } else if (1 == what) {
            what = LISTVIEW_SHOW_VOICE;
        } else if (2 == what) {
            what = LISTVIEW_SHOW_PIC;
        } else {
            what = LISTVIEW_SHOW_OTHER;
        }
        msg.what = what;
        msg.obj = chatMsgEntity;
        msg.sendToTarget();
    }

    /**
     * 从本地数据库分页读取历史消息，并显示
     */
    private boolean isGettingMsg = false;
    /**
     * isGettingMsg stops page loads from overlapping. isMsgEnd becomes true once a query returns
     * no rows, and the scroll listener then stops asking for more.
     */
    private boolean isMsgEnd = false;

    /**
     * Loads the next older page on the executor, with the adapter's current row count as the
     * offset. Rows are prepended on the main thread in reverse loop order, so a page [a, b, c]
     * ends up as a, b, c above the existing rows; rows already present by equals are skipped.
     * LISTVIEW_UPDATE then redraws and scrolls.
     */
    private void getChatMsgEntityHistroyList()
    {
        if (!isGettingMsg) {
            isGettingMsg = true;
            ExecutorHelper.getExecutor().execute(new Runnable() {
                @Override
                public void run()
                {
                    try {
                        if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
                            final List<ChatMsgEntity> listdb = appDataBaseHelper.getChatMsgEntityListFromDB(db, openFireUid,
                                    fid, mAdapter.getCount());
                            if (listdb != null && listdb.size() > 0) {
                                mInterfaceHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = listdb.size() - 1; i >= 0; i--) {
                                            ChatMsgEntity temp = listdb.get(i);
                                            if (!mChatMsgEntityList.contains(temp)) {
                                                mChatMsgEntityList.add(0, temp);
                                            }
                                        }
                                    }
                                });
                                // The friend's send state is updated whenever a non-empty page was
                                // read.
                                appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
                                mInterfaceHandler.obtainMessage(LISTVIEW_UPDATE, listdb.size()).sendToTarget();
                            } else {
                                isMsgEnd = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isGettingMsg = false;
                    }
                }
            });
        }
    }

    /**
     * 发送预定义指令
     */
    private void sendPreDefineCmd(final String operMode)
    {
        // Posts a predefined operating-mode command, blocking on the executor. An empty response
        // shows a failure row, RTN "AFB0" a success row, and anything else the server's msg. Rows
        // are stored through showMsg from this worker thread.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "AFA0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", friendInfo.friendId);
                jb.put("operMode", operMode);
                jb.put("startTime", "0");
                String jsonstr = jb.toJSONString();
                String result = HttpRequestUtil.requestPost(jsonstr);
                if (StringUtil.isNullOrEmpty(result)) {
                    showMsg("发送失败");
                } else {
                    JSONObject resultJb = JSONObject.parseObject(result);
                    String rtn = resultJb.getString("RTN");
                    if ("AFB0".equals(rtn)) {
                        showMsg("指令发送成功");
                    } else {
                        String msg = resultJb.getString("msg");
                        showMsg("发送失败：" + msg);
                    }
                }
            }
        });
    }

    /**
     * 组织命令编码
     */
    private void sendCmd(String actionID, String inst)
    {
        // Overload with what -1, so a success has no switch-state effect in the handler.
        sendCmd(actionID, inst, -1);
    }
    /**
     * 按照动作发送指令，上一条指令未完成时不发送
     */
    private boolean cmdIsSending;
    /**
     * One command at a time: while cmdIsSending is true, further calls are dropped without notice.
     * The flag is cleared by the HTTP error listener, by an immediate "A002" result, by a push
     * result in case 4357, or by the 30-second CHECK_SEND_STATUS timeout.
     */
    private synchronized void sendCmd(String actionID, String inst, int what)
    {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            // 没有网络
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            if (!cmdIsSending) {
                cmdIsSending = true;
                this.what = what;
                // last_cmd records inst when present, otherwise the actionID. For example, KG
                // power-on stores "2" and air-conditioner power-on stores "100800".
                if (StringUtil.isNotNull(inst)) {
                    last_cmd = inst;
                } else {
                    last_cmd = actionID;
                }
                // 用来显示转圈等待
                mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, true).sendToTarget();
                JsonObjectRequest request = makeInstRequest(actionID, inst);
                VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
            }
        }
        
    }

    private JsonObjectRequest cmdResultRequest;
    /**
     * Non-null only between a non-final HTTP response and its push result or timeout.
     */
    private String showResult;
    /**
     * Keeps the HTTP response until the device's result push arrives; refreshDeviceInfo case 4357
     * parses it then. If no push comes within 30 s, CHECK_SEND_STATUS discards it and shows a
     * timeout.
     */
    public void getCmdResult(String result)
    {
        showResult = result;
        // 等待推送返回命令执行结果，若30s内无法获取到结果则抛出超时提示
        mInterfaceHandler.sendEmptyMessageDelayed(CHECK_SEND_STATUS, 30 * 1000);
    }
    
    /**
     * <p>创建获取指令执行结果Request
     * <p><b>注意：需要调用方法发送指令之后才能调用该方法</b>
     * @param result 
     * @return
     */
    private JsonObjectRequest makeCmdResultReqeust(final String result) 
    {
        // Built once and cached in cmdResultRequest, so later calls return the same request, whose
        // listener holds the result from the first call. The URL is the server address without
        // "/pyapp" plus "/sdps?sdid=sd" and fid. Timeouts run 1.5, 3, 6 and 12 s over three
        // retries with multiplier 1.
        if (cmdResultRequest == null) {
            HashMap<String, String> requestBody = new HashMap<String, String>();
            requestBody.put("sdid", fid);
            String serverAddress = CommonUtil.getServerAddr();
            StringBuilder sb = new StringBuilder();
            sb.append(serverAddress.replace("/pyapp", ""));
            sb.append("/sdps?");
            int index = 0;
            for (Map.Entry<String, String> entry : requestBody.entrySet()) {
                if (index > 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey() + "=sd" + entry.getValue());
                index++;
            }
            String url = sb.toString();
            String body = null;

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                    parseResult(result);
                    cmdIsSending = false; // 执行完成后才能继续发送指令
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                    cmdIsSending = false; // 执行完成后才能继续发送指令
                }
            };
            cmdResultRequest = new JsonObjectRequest(Request.Method.GET, url, body, listener, errorListener,
                    Request.Priority.HIGH);
            RetryPolicy retryPolicy = new DefaultRetryPolicy(1500, 3, 1);
            cmdResultRequest.setRetryPolicy(retryPolicy);
        }
        return cmdResultRequest;
    }
    
    /**
     * <p>创建指令请求
     * @param param actionID 与 inst
     * @return
     */
    public JsonObjectRequest makeInstRequest(String... param) 
    {
        // Builds the command request from the common header (command code "AEA0", user, device)
        // plus actionID ("6" when param[0] is null), inst, and empty duration and exeTime. param
        // must hold at least two entries.
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest("AEA0", sharedp.getUserId(), friendInfo.friendId);
        commonRequest.put("duration", "");
        if (param[0] == null) {
            commonRequest.put("actionID", "6");
        } else {
            commonRequest.put("actionID", param[0]);
        }
        commonRequest.put("inst", param[1]);
        commonRequest.put("exeTime", "");
        String body = commonRequest.toJSONString();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 设备状态为A002时直接处理返回结果
                String devstatus = response.getString("DevStatus");
                // DevStatus "A002" means the response is final and is parsed now. Any other status
                // means the real result arrives later by push, so the response is parked through
                // getCmdResult.
                if ("A002".equals(devstatus)) {
                    mInterfaceHandler.obtainMessage(ITEM_PROGRESS_SHOW, false).sendToTarget();
                    parseResult(response.toJSONString());
                    cmdIsSending = false; // 执行完成后才能继续发送指令
                } else {
                    // 否则等待推送返回执行结果
                    getCmdResult(response.toJSONString());
                }
            }

        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                cmdIsSending = false; // 执行完成后才能继续发送指令
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, body, listener, errorListener,
                Request.Priority.HIGH);
        // The Volley timeout starts at 30 s and grows by the multiplier on each of the two
        // retries: 30 s, 60 s, 120 s.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(30 * 1000, 2, 1);
        jsonObjectRequest.setRetryPolicy(retryPolicy);
        return jsonObjectRequest;
    }

    /**
     * 解析返回结果，更新设备状态等UI
     * @param result
     */
    private void parseResult(String result) 
    {
        // 解析返回结果，更新设备状态
        try {
            // Takes both Volley responses and raw results from worker threads. When the status
            // belongs to this device and differs from the adapter's, a status broadcast is sent
            // whose body has the uptime, devStatus, CMD and devID fields of a status push; the
            // adapter itself is not changed here.
            JSONObject jb = JSONObject.parseObject(result);
            String devstatus = jb.getString("DevStatus");
            String devid = jb.getString("devID");
            if (StringUtil.isNotNull(devstatus) && (StringUtil.isNotNull(fid)) && (fid.equals(devid))) {
                if (mAdapter != null) {
                    if (!mAdapter.getDevStatus().equals(devstatus)) {
                        // 如果返回的结果中有DevStatus信息，则将本设备的状态全局广播
                        // 组织广播内容，提取时间戳，设备状态
                        JSONObject jsonObject = new JSONObject();
                        String uptime = DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis()));
                        jsonObject.put("uptime", uptime);
                        jsonObject.put("devStatus", devstatus);
                        jsonObject.put("CMD", "N0A0");
                        jsonObject.put("devID", fid);
                        // 展示数据
                        Intent intent = new Intent("com.action.im.push.statues");
                        intent.putExtra("body", jsonObject.toJSONString());
                        sendBroadcast(intent); // 作为普通的广播
                    }
                }
            }
            // Reply handling: a result whose text contains "word" shows the word field, but only
            // for RTN "A7B0". "A3B0" is ignored. Everything else reads msg.Content and shows it,
            // with a failure prefix unless RTN is "AEB0" or "AEB4". Missing fields throw and are
            // swallowed by the catch.
            String rtn = jb.getString("RTN");
            if (result.contains("word")) {
                if ("A7B0".equals(rtn)) {
                    String words = jb.getString("word");
                    showMsg(words);
                }
            } else if ("A3B0".equals(rtn)) {
                // 不处理
            } else {
                String content = jb.getJSONObject("msg").getString("Content");
                if ("AEB0".equals(rtn) || "AEB4".equals(rtn)) {
                    // 执行成功
                    mInterfaceHandler.obtainMessage(what).sendToTarget();
                    
                    // On success the stored what is posted before the reply row, so a power
                    // command changes the switch display first.
                    showMsg(content);
                } else {
                    // 执行失败
                    String msg = jb.getJSONObject("msg").getString("Content");
                    showMsg("发送失败：" + msg);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示设备返回的消息
     */
    private void showMsg(String text, String url, boolean isNeedWriteToDB)
    {
        // Device replies are built as incoming text rows and added through the handler, so this
        // may be called from worker threads. When isNeedWriteToDB is true, the record is saved and
        // its id set on the same entity the list holds, which enables delete by long-press.
        ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
        chatMsgEntity.setDate(CommonUtil.getDate());
        chatMsgEntity.setComMsg(true);
        chatMsgEntity.setText(text);
        chatMsgEntity.setSendCompleted(true);
        chatMsgEntity.setMsgType("0");
        chatMsgEntity.setMineOpenFireId(openFireUid);
        chatMsgEntity.setFid(fid);
        chatMsgEntity.setNativePath(url);
        showChatMsgEntity(chatMsgEntity);
        if (isNeedWriteToDB) {
            // 将消息插到数据库 -> 插到数据库后更新Item，以便于显示长按删除对话框
            int dbid = appDataBaseHelper.saveChatRecordInfo(db, openFireUid, fid, "0", chatMsgEntity.getDate(), "",
                    text, "1", url, System.currentTimeMillis() + "",  "");
            chatMsgEntity.setSqliteDbId(dbid);
            appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
            appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, fid);
        }
    }
    private void showMsg(String text, boolean isNeedWriteToDB)
    {
        showMsg(text, "", isNeedWriteToDB);
    }
    /**
     * Short forms: text alone and text with a URL are stored; the boolean form chooses whether to
     * store, with an empty URL.
     */
    private void showMsg(String text)
    {
        showMsg(text, true);
    }
    private void showMsg(String text, String url)
    {
        showMsg(text, url, true);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any non-null result from the settings screen (request SETTING) closes this screen as
        // well.
        switch (requestCode) {
        case SETTING:
            if (data != null) {
                finish();
            }
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void locationFinish(AMapLocation amapLocation)
    {
        // Location is one-shot: updates stop on the first fix, and the coordinates, city and
        // district are reported to the server as strings.
        stopLocation();
        String latitude = "" + amapLocation.getLatitude();
        String longitude = "" + amapLocation.getLongitude();
        String cityname = amapLocation.getCity();
        String area = amapLocation.getDistrict();
        // 上报服务器经纬度
        postGeograpPosition(longitude, latitude, cityname, area);
    }

    private void postGeograpPosition(String lng, String lat, String city, String area)
    {
        // Fire-and-forget report with command code "A8A0" and no device id. The response is
        // ignored and no error listener is given.
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest("A8A0", sharedp.getUserId(), null);
        commonRequest.put("lng", lng);
        commonRequest.put("lat", lat);
        commonRequest.put("city", city);
        commonRequest.put("area", area);
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                // 向服务器发送定位信息，不需要处理返回
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }

    /**
     * 发送文本消息给设备，并解析返回结果
     */
    private void sendMessage(final String message, final String devID, final String actionID)
    {
        // Runs the blocking HTTP post on the executor with command "A7A0", the Wi-Fi MAC, sender
        // id, device id, text and actionID. A non-empty reply is parsed on that worker thread; an
        // empty one is ignored and adds no row.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A7A0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devID);
                jb.put("msg", message);
                jb.put("actionID", actionID);
                String jsonstr = jb.toJSONString();
                String result = HttpRequestUtil.requestPostForDeviceContro(jsonstr);
                if (!StringUtil.isNullOrEmpty(result)) {
                    parseResult(result);
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // After the base teardown, the last instruction is saved asynchronously, the timing
        // listener is detached, speech is released, and every request tagged requestTag is
        // cancelled, so no Volley callback reaches this screen afterwards.
        saveLastCmd();
        ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
        if (binder != null) {
            binder.removeOnTimeBackListener();
        }
        mSpeechUtil.recycle();
        mSpeechUtil = null;
        VolleyHelper.cancelAllRequests(softApplication, requestTag);
    }

    /**
     * 缓存最后一次指令
     */
    private void saveLastCmd()
    {
        // Skipped when last_cmd is empty or no user is logged in. Otherwise a device record with
        // the friend's ids, names, types and last_cmd as lastInst is written through
        // modifyFamilyDeviceInfo.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                // 如果指令为空，不必进行存储操作
                if (StringUtil.isNotNull(last_cmd) && softApplication.getUserInfo() != null) {
                    FamilyInfoDevice info = new FamilyInfoDevice();
                    info.bigType = friendInfo.bigType;
                    info.brand = friendInfo.brand;
                    info.devID = friendInfo.friendId;
                    info.devName = friendInfo.nickname;
                    info.devType = friendInfo.devType;
                    info.lastInst = info.new LastInst();
                    info.lastInst.inst = last_cmd;
                    appDataBaseHelper.modifyFamilyDeviceInfo(db, null, softApplication.getUserInfo().user_id, info);
                }
            }
        });
    }

    @SuppressLint("InlinedApi")
    private void showPopWindow(View view)
    {
        // Creates a new window each time and stores it in popupWindow. The caller shows it, and
        // the row handlers dismiss whatever popupWindow currently points to.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置此参数获得焦点，否则无法点击 
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失 
        popupWindow.setOutsideTouchable(true);
        // 设置背景透明
        popupWindow.setBackgroundDrawable(blankDrawable);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back first handles a taken-over device (sets a result with devId and closes), then
        // closes an open emoji panel. The default back action runs only when neither applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBoundedByOther) {
                Intent intent = getIntent();
                intent.putExtra("devId", fid);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            }
            if (facerelativelayout.hideFaceView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 清空小红点
     */
    private void clearUnReadMsg()
    {
        // 清空未读消息小红点
        appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
        // The database count is cleared even when the chat service is not bound; clearing the
        // notification and read state needs the binder.
        ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
        if (binder != null) {
            binder.clearSingleNotification(3);
            binder.clearReadMsg();
        }
    }
    private void initDefaultInstType()
    {
        // Style "1" has one code, "0". Style "2" has five default codes "0", "0", "08", "0", "0",
        // matching the mode, temperature, speed and direction defaults. Any other value leaves
        // both arrays as they were, which is null on first use.
        if ("1".equals(devicetype_jump)) {
            cmd_strs = new String[1];
            cmd_strs[0] = AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];

            cmd_codes = new String[1];
            cmd_codes[0] = "0";
        } else if ("2".equals(devicetype_jump)) {
            cmd_strs = new String[5];
            cmd_strs[0] = AirCmdBuilder.STR_CMD_OPEN_OR_CLOSE[0];
            cmd_strs[1] = AirCmdBuilder.STR_CMD_MODEL[0];
            cmd_strs[2] = AirCmdBuilder.STR_CMD_TEMP[8];
            cmd_strs[3] = AirCmdBuilder.STR_CMD_WIND[0];
            cmd_strs[4] = AirCmdBuilder.STR_CMD_WIND_OREN[0];

            cmd_codes = new String[5];
            cmd_codes[0] = "0";
            cmd_codes[1] = "0";
            cmd_codes[2] = "08";
            cmd_codes[3] = "0";
            cmd_codes[4] = "0";
        }
    }

    /**
     * 根据不同的Msgtype，来控制开关状态
     */
    public void showSwitch(int MsgType)
    {
        // DEV_ON sets devstatus_my to "A004" and shows the on image and green label; DEV_OFF sets
        // "A003" with the off image and black label. KG devices use the suffix-1 views and all
        // others the main ones. Any other value changes nothing.
        if (MsgType == DEV_ON) {
            // ON
            devstatus_my = "A004";
            if ("KG".equals(friendInfo.bigType)) {
                tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
                chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
            } else {
                tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
                chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);
            }
        } else if (MsgType == DEV_OFF) {
            // OFF
            devstatus_my = "A003";
            if ("KG".equals(friendInfo.bigType)) {
                chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
            } else {
                chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                tv_switch_on.setTextColor(getResources().getColor(R.color.black));
            }
        }
    }
    /**
     * 根据缓存的最后一条指令初始化底部显示，无缓存时按"2"处理
     * <p>对于类型为 1(KG)的设备: 长度为1的指令按开关处理，其他视为开
     * 
     * <p>对于长度为6的指令:
     * <p>第一位为开关
     * <p>第二位为模式 0:自动,1:制冷,2:制热,3:除湿,4:送风
     * <p>第三至四位为温度
     * <p>第五位为风速 0:自动,1:小风,2:中风,3:大风
     * <p>第六位为风向 0:自动,1:低,2:中,3:高
     */
    private void initBottomShow()
    {
        // Reads element 0 of the cached fields for this device, and no cache counts as "2". For
        // style "1", a single character equal to CMD_OPEN_OR_CLOSE_KG[1] means on, any other
        // single character off, and longer values on. Otherwise only a value of exactly six
        // characters is applied; the fallback "2" has length 1 and leaves the controls unchanged.
        String[] lastcmd2 = appDataBaseHelper.getFieldByUserId(db, null, null, friendInfo.friendId);
        String last_cmd2 = lastcmd2[0];
        if (StringUtil.isNullOrEmpty(last_cmd2)) {
            last_cmd2 = "2";
        }
        if (StringUtil.isNotNull(last_cmd2)) {
            String tempCode = null;
            if ("1".equals(devicetype_jump)) {
                if (last_cmd2.length() == 1) {
                    // 如何判断开关
                    if (AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd2)) {
                        showSwitch(DEV_ON);
                    } else {
                        showSwitch(DEV_OFF);
                    }
                } else {
                    showSwitch(DEV_ON);
                }
            } else if (last_cmd2.length() == 6) {
                // 取得开关索引
                tempCode = last_cmd2.substring(0, 1);
                // Example "131210": power "1", mode "3", temperature code "12", speed "1",
                // direction "0". Power codes at index 0 and 2 of CMD_OPEN_OR_CLOSE count as off
                // and anything else as on; both switch views are updated together.
                if (AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode)
                        || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {
                    tv_switch_on.setTextColor(getResources().getColor(R.color.black));
                    tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                    chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                    devstatus_my = "A003";
                    chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                } else {
                    tv_switch_on.setTextColor(getResources().getColor(R.color.primary_green));
                    tv_switch_on1.setTextColor(getResources().getColor(R.color.primary_green));
                    chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);
                    devstatus_my = "A004";
                    chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
                }
                // 取得模式索引
                tempCode = last_cmd2.substring(1, 2);
                mode_inst = tempCode;
                mode_str = AirCmdBuilder.getStrCode(2, tempCode);
                text_moshi.setText(mode_str);
                if (AirCmdBuilder.CMD_MODEL[0].equals(tempCode)) {
                    image_moshi.setBackgroundResource(R.drawable.new_auto);
                } else if (AirCmdBuilder.CMD_MODEL[1].equals(tempCode)) {
                    image_moshi.setBackgroundResource(R.drawable.new_cold);
                } else if (AirCmdBuilder.CMD_MODEL[2].equals(tempCode)) {
                    image_moshi.setBackgroundResource(R.drawable.new_hot);
                } else if (AirCmdBuilder.CMD_MODEL[3].equals(tempCode)) {
                    image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
                } else if (AirCmdBuilder.CMD_MODEL[4].equals(tempCode)) {
                    image_moshi.setBackgroundResource(R.drawable.new_wind);
                }
                // 取得温度索引
                tempCode = last_cmd2.substring(2, 4);
                // The temperature code is turned into its label and parsed as an int. An empty
                // label keeps the previous temp, temp_inst and text, and a non-numeric label makes
                // parseInt throw NumberFormatException.
                temp_str = AirCmdBuilder.getStrCode(3, tempCode);
                if (!StringUtil.isNullOrEmpty(temp_str)) {
                    temp = Integer.parseInt(temp_str);
                    temp_inst = tempCode;
                    temp_str += "℃";
                    text_temp.setText(temp_str);
                }
                // 取得风力索引
                tempCode = last_cmd2.substring(4, 5);
                windspeed_inst = tempCode;
                windspeed_str = AirCmdBuilder.getStrCode(4, tempCode);
                text_windspeed.setText(windspeed_str);
                // An unknown speed or direction code still becomes the _inst value and the label,
                // but the old icon stays.
                if (AirCmdBuilder.CMD_WIND[0].equals(tempCode)) {
                    image_windspeed.setBackgroundResource(R.drawable.new_auto);
                } else if (AirCmdBuilder.CMD_WIND[1].equals(tempCode)) {
                    image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
                } else if (AirCmdBuilder.CMD_WIND[2].equals(tempCode)) {
                    image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
                } else if (AirCmdBuilder.CMD_WIND[3].equals(tempCode)) {
                    image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
                }
                // 取得风向索引
                tempCode = last_cmd2.substring(5, 6);
                winddirection_inst = tempCode;
                winddirection_str = AirCmdBuilder.getStrCode(5, tempCode);
                text_windoption.setText(winddirection_str);
                if (AirCmdBuilder.CMD_WIND_OREN[0].equals(tempCode)) {
                    image_windoption.setBackgroundResource(R.drawable.new_auto);
                } else if (AirCmdBuilder.CMD_WIND_OREN[1].equals(tempCode)) {
                    image_windoption.setBackgroundResource(R.drawable.new_wind_low);
                } else if (AirCmdBuilder.CMD_WIND_OREN[2].equals(tempCode)) {
                    image_windoption.setBackgroundResource(R.drawable.new_wind_middle);
                } else if (AirCmdBuilder.CMD_WIND_OREN[3].equals(tempCode)) {
                    image_windoption.setBackgroundResource(R.drawable.new_wind_high);
                }
            }
        }
    }

    /**
     * 添加一条内容到界面显示
     */
    private void addStrToScreen(String str)
    {
        // Echoes the user's action as an outgoing row and stores it. Nothing is shown offline, for
        // empty text, or while a command is in flight. Callers echo before calling sendCmd, so a
        // tap during a pending command neither shows a row nor sends anything.
        if (!NetUtil.isNetDeviceAvailable(getApplicationContext())) {
            // 没有网络
        } else {
            if (StringUtil.isNotNull(str)) {
                if (cmdIsSending) {
                    // 如果正在发送，不显示在消息列表中
                } else {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setDate(CommonUtil.getDate());
                    entity.setComMsg(false);
                    entity.setText(str);
                    entity.setSendCompleted(true);
                    entity.setMsgType("0");
                    entity.setMineOpenFireId(softApplication.getOpenFireUid());
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    try {
                        // 显示消息条目小菊花.
                        showItemProgressbar(true);
                        // 关闭小红叹号
                        showItemWarnIcon(true);
                        String openFireUid = softApplication.getOpenFireUid();
                        int dbid = appDataBaseHelper.saveChatRecordInfo(db, openFireUid, fid, "0",
                                DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), str, "", "0", "",
                                System.currentTimeMillis() + "",  "");
                        // The saved record's id goes to the last row, which is the one just
                        // appended.
                        updateChatMsgEntity(dbid);
                        appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
                        appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, fid);
                    } catch (IllegalStateException e) {
                        showItemWarnIcon(false);
                    } catch (Exception e) {
                        ToastUtil.showToast(softApplication, "文本发送异常失败");
                        e.printStackTrace();
                        showItemWarnIcon(false);
                    } finally {
                        showItemProgressbar(false);
                    }
                }
            }
        }
    }
    private void handleXmppConnect()
    {
        // Runs on the executor. With an authenticated connection an available presence is sent;
        // otherwise, or if sending throws, a re-login starts.
        ExecutorHelper.getExecutor().execute(new Runnable() {
            @Override
            public void run()
            {
                XMPPConnection connection = XmppConnection.getConnection(true);
                try {
                    if ((connection != null) && connection.isAuthenticated()) {
                        Presence presence = new Presence(Presence.Type.available);
                        connection.sendPacket(presence);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
                        // try to connect
                        reloginOpenFire();
                    }
                } catch (Exception e) {
                    reloginOpenFire();
                }
            }
        });
    }
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Touching the list hides the keyboard and the emoji panel. Returning false lets the list
        // still scroll and handle clicks.
        CommonUtil.hideSoftKey(this);
        if (facerelativelayout != null) {
            facerelativelayout.hideFaceView();
        }
        return false;
    }
    /**
     * Static, so it holds no implicit reference to the activity; it reaches the screen through
     * getActivity() and acts only when canGoNext() is true.
     */
    public static class SubInterfaceHandler extends BaseActivity.InterfaceHandler
    {
        public SubInterfaceHandler(Activity activity)
        {
            super(activity);
        }

        @Override
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            if (canGoNext()) {
                final ChatDeviceActivity activity = (ChatDeviceActivity) getActivity();
                switch (msg.what) {
                // selecteddevices uses indices from 1 for my_devices from 0, and index 0 is
                // skipped. Example: {x, 1, 0, 1} selects my_devices[0] and my_devices[2].
                case GET_AT_DEVICES:
                    int[] selecteddevices = (int[]) msg.obj;
                    activity.devicesliat = new ArrayList<FamilyInfoDevice>();
                    for (int i = 1; i < selecteddevices.length; i++) {
                        if (selecteddevices[i] == 1) {
                            activity.devicesliat.add(activity.my_devices.get(i - 1));
                        }
                    }
                    break;

                // Shows a device reply row and stores it.
                case UPDATALIST:
                    String msgStr = (String) msg.obj;
                    activity.showMsg(msgStr);
                    break;
                // Wheel cases store a label and turn it back into a code, using the same category
                // numbers as elsewhere: 2 mode, 3 temperature, 4 speed, 5 direction.
                case WHEELSELECTED_MODE:
                    String string_mode = (String) msg.obj;
                    activity.mode_str = string_mode;
                    activity.mode_inst = AirCmdBuilder.getCmdCode(2, activity.mode_str);
                    break;
                case WHEELSELECTED_TEMP:
                    String string_temp = (String) msg.obj;
                    activity.temp_str = string_temp;
                    activity.temp_inst = AirCmdBuilder.getCmdCode(3, activity.temp_str);
                    break;
                case WHEELSELECTED_WIND:
                    String string_wind = (String) msg.obj;
                    activity.windspeed_str = string_wind;
                    activity.windspeed_inst = AirCmdBuilder.getCmdCode(4, activity.windspeed_str);
                    break;
                case WHEELSELECTED_WIND_OREN:
                    String string_windoren = (String) msg.obj;
                    activity.winddirection_str = string_windoren;
                    activity.winddirection_inst = AirCmdBuilder.getCmdCode(5, activity.winddirection_str);
                    break;

                case ITEM_PROGRESS_SHOW:
                    boolean pres = (Boolean) msg.obj;
                    activity.showItemProgressbar(pres);
                    break;
                // Every warn request, including HTTP errors, first adds a stored timeout reply row
                // and then marks the last row.
                case ITEM_WARN_SHOW:
                    activity.showMsg("执行超时");
                    boolean pre = (Boolean) msg.obj;
                    activity.showItemWarnIcon(pre);
                    break;
                case LISTVIEW_UPDATE: {
                    // After a page is prepended, the list jumps to size-2 to stay near the rows
                    // that were on top before; for example, a page of 20 selects position 18.
                    final int index = (Integer) msg.obj;
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mListView.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            activity.mListView.setSelection(index - 2);
                        }
                    });
                }
                    break;
                // Text rows also get a smooth scroll, posted after layout, in addition to the
                // immediate jump.
                case LISTVIEW_SHOW_TEXT: {
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    activity.mChatMsgEntityList.add(entity);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mListView.setSelection(activity.mListView.getCount() - 1);
                    activity.mListView.post(new Runnable() {
                        @Override
                        public void run()
                        {
                            activity.mListView.smoothScrollToPosition(activity.mListView.getCount() - 1);
                        }
                    });
                }

                    break;
                case LISTVIEW_SHOW_PIC: {
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    activity.mChatMsgEntityList.add(entity);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mListView.setSelection(activity.mListView.getCount() - 1);
                }

                    break;
                case LISTVIEW_SHOW_VOICE: {
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    activity.mChatMsgEntityList.add(entity);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mListView.setSelection(activity.mListView.getCount() - 1);
                }

                    break;
                case LISTVIEW_SHOW_OTHER: {
                    ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
                    activity.mChatMsgEntityList.add(entity);
                    activity.mAdapter.notifyDataSetChanged();
                    activity.mListView.setSelection(activity.mListView.getCount() - 1);
                }
                    break;
                // DEV_ON and DEV_OFF arrive here from parseResult through the stored what.
                case DEV_ON:
                case DEV_OFF:
                    activity.showSwitch(msg.what);
                    break;
                case CHANGE_SHOW:
                    String devstatus = (String) msg.obj;
                    activity.mAdapter.setDevStatus(devstatus);
                    activity.mAdapter.notifyDataSetChanged();
                    break;
                // Timeout path: the parked response is discarded, the warning with its timeout row
                // is queued, and new commands are allowed again.
                case CHECK_SEND_STATUS:
                    // 30s内没有得到结果 
                    activity.showResult = null;
                    activity.mInterfaceHandler.obtainMessage(ITEM_WARN_SHOW, false).sendToTarget();
                    activity.cmdIsSending = false; // 执行完成后才能继续发送指令
                    break;
                default:
                    break;
                }
            }

        }
    }

    @Override
    public void listenVoice(String str)
    {
        // Recognized text is normalised by replacing every key of Constants.MAP_VOICE with its
        // value. HashMap iteration order is unspecified, so overlapping keys may be applied in any
        // order. The result is echoed and sent as chat to the selected device.
        String devID = softApplication.getDeviceBeen().friendId;
        String actionID = "";
        HashMap<String, String> mapVoice = Constants.MAP_VOICE;
        for (Map.Entry<String, String> entry : mapVoice.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            str = str.replace(key, value);
        }
        addStrToScreen(str);
        sendMessage(str, devID, actionID);
    }
    //*************************** 天气请求 start **************************************//
    /**
     * 天气获取失败，隐藏天气信息和天气头部图片
     */
    private void weatherFailed()
    {
        // Hides the weather header, restores the default list background and removes the list
        // padding that left room for the header.
        rl_container.setVisibility(View.GONE);
        mListView.setBackgroundResource(R.drawable.chat_bg_default);
        mListView.setPadding(0, 0, 0, 0);
    }
    /**
     * 对url最后一段进行编码，不足两段时返回空串
     */
    private String encodeUrl(String url) throws UnsupportedEncodingException
    {
        // Only the last path segment is URL-encoded in UTF-8, with spaces becoming "+"; for
        // example "x/y/a b.png" becomes "x/y/a+b.png". A string with no slash, or one like "x/"
        // whose trailing empty segment split drops, has one part and returns an empty string,
        // which callers skip.
        String[] split = url.split("/");
        if (split.length < 2) {
            return "";
        }
        split[split.length - 1] = URLEncoder.encode(split[split.length - 1], "UTF-8");
        StringBuilder sbr = new StringBuilder();
        for (int i = 0; i < split.length; i++) {
            if (i > 0) {
                sbr.append("/");
            }
            sbr.append(split[i]);
        }
        return sbr.toString();
    }
    private void getWeather()
    {
        // Requests weather (command "A9A0", get=weather, empty area and city) for this device.
        // With a bean, Picasso loads the header and a 30 dp square icon, the one-line text is
        // filled, and the strip slides down. A null bean or an error calls weatherFailed.
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest("A9A0", sharedp.getUserId(), fid);
        commonRequest.put("get", "weather");
        commonRequest.put("area", "");
        commonRequest.put("city", "");
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                WeatherBean bean = JSONObject.parseObject(response.getString("weather"), WeatherBean.class);
                if (bean == null) {
                    weatherFailed();
                } else {
                    try {
                        if (StringUtil.isNotNull(bean.url1)) {
                            String url1 = encodeUrl(bean.url1);
                            if (StringUtil.isNotNull(url1)) {
                                // 设置天气头部背景
                                Picasso.with(softApplication).load(url1).placeholder(R.drawable.chat_bg_default)
                                        .error(R.drawable.chat_bg_default).into(iv_hat_bg);
                            }
                        }
                        if (StringUtil.isNotNull(bean.url2)) {
                            int dipWidth = DensityUtil.dip2px(softApplication, 30);
                            String url2 = encodeUrl(bean.url2);
                            if (StringUtil.isNotNull(url2)) {
                                // 设置天气头像
                                Picasso.with(softApplication).load(url2).resize(dipWidth, dipWidth).into(iv_weather);
                            }
                        }
                        // 设置天气信息
                        String text_up = bean.area + "|" + bean.temNow + "℃" + "," + bean.stateDetailed + ","
                                + bean.windState;

                        // The line joins the area, the current temperature with ℃, the detailed
                        // state and the wind state; setSpanExecu styles it into tv_up.
                        CommonUtil.setSpanExecu(text_up, tv_up, softApplication);
                        rl_container.setVisibility(View.VISIBLE);
                        // Animates from the -60 dp offset set in dealLogicAfterInitView back to 0
                        // over 500 ms, after a 300 ms delay, slowing down at the end.
                        ObjectAnimator objAnim = ObjectAnimator.ofFloat(rl_weather, "translationY", 0).setDuration(500);
                        objAnim.setStartDelay(300);
                        DecelerateInterpolator interpolator = new DecelerateInterpolator();
                        objAnim.setInterpolator(interpolator);
                        objAnim.start();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // 接口返回异常也会导致天气信息暂未更新
                weatherFailed();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
        request.setDescription("获取设备天气信息");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }
    //*************************** 天气请求 end ****************************************//
    //*************************** 主动获取空调&电视可控温度范围 start ****************************************//
    private InfraConfig mInfraConfig;
    /**
     * 获取空调&电视可控温度范围
     */
    private void getControllerInfo()
    {
        // Needs the device's local record for its infraName. Without one nothing is requested and
        // mInfraConfig stays null, so temperature limits default to 16..32 and canTempTouch allows
        // changes. The response is cached with a cache time of 3600.
        FamilyInfoDevice oneFamilyInfoDevices = appDataBaseHelper.getOneFamilyInfoDevices(db, null,
                sharedp.getUserId(), fid);
        if (oneFamilyInfoDevices != null) {
            String url = CommonUtil.getServerAddr();
            JSONObject commonRequest = CommonUtil.getCommonRequest("A9A0", sharedp.getUserId(), fid);
            commonRequest.put("get", "infraTypeConfig");
            commonRequest.put("infraName", oneFamilyInfoDevices.infraName);
            String body = commonRequest.toJSONString();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response)
                {                
                    InfraConfigParser infraConfigParser = new InfraConfigParser();
                    InfraConfigResponse mConfigResponse = (InfraConfigResponse) infraConfigParser
                            .parse(response.toJSONString());
                    LogUtil.log(ChatDeviceActivity.class, mConfigResponse.mInfraConfig.toString());
                    // Replacing mInfraConfig changes later temperature bounds, the auto-mode
                    // temperature and canTempTouch. Both branches of isSwitchSame do nothing.
                    mInfraConfig = mConfigResponse.mInfraConfig;
                    if (mInfraConfig.isSwitchSame()) {
                        // 温度不需要切换
                    } else {
                        // 温度需要切换
                    }

                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // 默认温度范围没有，所以可以不需要处理
                }
            };
            JsonObjectRequest request = new JsonObjectRequest(url, body, listener, errorListener);
            request.setDescription("红外控制命令范围配置查询");
            request.setCacheTime(3600);
            request.setShouldCache(true);
            VolleyHelper.addRequest(getApplicationContext(), request, requestTag);
        }
    }
    //*************************** 主动获取空调&电视可控温度范围 end ****************************************//
    //*************************** 请求检查固件信息 start ****************************************//
    /**
     * 检查固件信息
     */
    private void checkRom()
    {
        // Firmware check with command "AWA0" and the Wi-Fi MAC. Only RTN "AWB0" opens the upgrade
        // dialog; other replies are ignored, and no error listener is given.
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest("AWA0", sharedp.getUserId(),
                fid, softApplication.getWifimac());
        String body = commonRequest.toJSONString();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                String rtn = response.getString("RTN");
                if ("AWB0".equals(rtn)) {
                    showRomCheckDialog();
                }
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, body, listener, null);
        request.setDescription("检查硬件版本");
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }
    /**
     * 通知服务器开始固件升级
     */
    private void updateRom()
    {
        // Asks the server to start the upgrade with command "AXA0"; the response is ignored.
        String url = CommonUtil.getServerAddr();
        JSONObject commonRequest = CommonUtil.getCommonRequest("AXA0", sharedp.getUserId(), fid);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(url, commonRequest.toJSONString(), listener, null);
        VolleyHelper.addRequest(softApplication, request, requestTag);
    }
    /**
     * 显示检查固件更新对话框
     */
    private void showRomCheckDialog()
    {
        // The dialog width is 6/7 of the screen, e.g. 1080*6/7 = 925 px with integer division.
        // Both buttons route to onClickEvent, which dismisses the dialog.
        int width = DensityUtil.getWidth(softApplication) * 6 / 7;
        customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
        customDialog.setCanceledOnTouchOutside(false);
        TextView tv_content = (TextView) customDialog.findViewById(R.id.tv_content);
        tv_content.setText("有新的固件可以升级啦");
        TextView tv_yes = (TextView) customDialog.findViewById(R.id.tv_yes);
        tv_yes.setOnClickListener(this);
        tv_yes.setText("升级");
        TextView tv_false = (TextView) customDialog.findViewById(R.id.tv_false);
        tv_false.setOnClickListener(this);
        tv_false.setText("取消");
        customDialog.show();
    }
    //*************************** 请求检查固件信息 end ****************************************//
    //*************************** 默认界面下滑动handle start ****************************************//
    @Override
    public void onViewPositionChanged(float fractionAnchor, float fractionScreen)
    {
        // The shadow fades as the page is dragged: fractionScreen 0.25 gives alpha 0.75, and a
        // full drag gives 0.
        ivShadow.setAlpha(1 - fractionScreen);
    }
    //*************************** 默认界面下滑动handle end ****************************************//
    /**
     * 处理当前界面温度是否可控
     * @return true 可控 | false 不可控
     */
    private boolean canTempTouch()
    {
        // Returns false only when all of these hold: the config is loaded, the cached instruction
        // has six characters, its mode is "0", "3" or "4", and the config gives that mode a
        // temperature other than -1 and -2. Example: mode "1" leaves tempAt at -1 and returns
        // true; mode "0" with an auto temperature of 26 returns false, so the popup stays closed.
        boolean result = true;
        String[] lastcmd2 = appDataBaseHelper.getFieldByUserId(db, null, null, friendInfo.friendId);
        String last_cmd2 = lastcmd2[0];
        if (mInfraConfig != null && StringUtil.isNotNull(last_cmd2)) {
            if (last_cmd2.length() == 6) {
                String modeStr = last_cmd2.substring(1, 2);
                int tempAt = -1;
                if ("0".equals(modeStr)) {
                    tempAt = mInfraConfig.getAutoTemp();
                } else if ("3".equals(modeStr)) {
                    tempAt = mInfraConfig.getWaterTemp();
                } else if ("4".equals(modeStr)) {
                    tempAt = mInfraConfig.getFanTemp();
                }
                if (-1 == tempAt || -2 == tempAt) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }
}
