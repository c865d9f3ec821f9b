/*
 * Runs a chat-style screen for one household device: a message list above, and below it one of
 * four control panels picked by the device's bigType, which send on/off, mode, temperature, fan
 * and preset commands. Most controls first echo a line into the list and the local database, then
 * post a JSON command over HTTP on a worker thread. Replies come back through the Handler fields,
 * which run on the main thread and append messages, redraw the switch or change the device status
 * the adapter shows. The fields mode_inst, temp_inst, windspeed_inst and winddirection_inst are
 * shared by every air-conditioner control and are joined behind an on/off digit into one code,
 * while cmdIsSending lets only one command be in flight at a time. The hooks depend on each other:
 * dealLogicBeforeInitView resolves friendInfo and fid, initView finds the views, and
 * dealLogicAfterInitView builds the adapter before it loads history or restores the last
 * instruction, which onPause writes back to the database.
 */
package com.galdarix.uhome.ukong.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.action.ActionHelper;
import com.galdarix.uhome.ukong.aircmd.AirCmdBuilder;
import com.galdarix.uhome.ukong.aircmd.DeviceTypeUtil;
import com.galdarix.uhome.ukong.application.SoftApplication;
import com.galdarix.uhome.ukong.chat.activity2.FriendDetailActivity;
import com.galdarix.uhome.ukong.chat.activity2.HistoryPowerDisplayActivity;
import com.galdarix.uhome.ukong.chat.activity2.ModelActivity;
import com.galdarix.uhome.ukong.chat.activity2.SingleChatSettingActivity;
import com.galdarix.uhome.ukong.chat.adapter.ChatMsgAdapter;
import com.galdarix.uhome.ukong.chat.adapter.DeviceChatMsgAdapter;
import com.galdarix.uhome.ukong.chat.bean.ChatMsgEntity;
import com.galdarix.uhome.ukong.chat.control.KGKJControllerPanel;
import com.galdarix.uhome.ukong.chat.control.KGTVControllerPanel;
import com.galdarix.uhome.ukong.chat.deviceface.DeviceFaceRelativeLayout;
import com.galdarix.uhome.ukong.chat.view.FaceRelativeLayout;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.framework.activity.SubDeviceStatuesActivity;
import com.galdarix.uhome.ukong.framework.network.HttpRequestUtil;
import com.galdarix.uhome.ukong.framework.spfs.SharedPrefHelper;
import com.galdarix.uhome.ukong.login.bean.FamilyInfoDevice;
import com.galdarix.uhome.ukong.mainc_communicationlist.activity.SetDeviceActivity;
import com.galdarix.uhome.ukong.mainc_communicationlist.been.ChatToChaKonge_Msg;
import com.galdarix.uhome.ukong.qalist.activity.AboutDeviceIconActivity;
import com.galdarix.uhome.ukong.service.ChatService;
import com.galdarix.uhome.ukong.service.TopWindowService;
import com.galdarix.uhome.ukong.service.util.ChatServiceHandler;
import com.galdarix.uhome.ukong.util.CommonUtil;
import com.galdarix.uhome.ukong.util.DateUtil;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.ImageUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.NetUtil;
import com.galdarix.uhome.ukong.util.StringUtil;
import com.galdarix.uhome.ukong.util.TextDrawable;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.xfspeech.SpeechUtil;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;

/**
 * 控制设备
 */
@SuppressLint({ "HandlerLeak", "DefaultLocale" })
public class ChatDeviceActivity extends SubDeviceStatuesActivity implements View.OnTouchListener,
        SpeechUtil.SpeechListener {

    // Request code for SetDeviceActivity; onActivityResult closes this screen when that activity
    // returns any data intent.
    private final static int SETTING = 2001; // 跳转模式
    protected static final int STARTE = 2002; // 跳转到设备信息获取线程请求设备相关信息
    // UPDATALIST carries a timing reply to mHandler2, which writes its text into the chat. The
    // WHEELSELECTED codes make mHandler2 store a display label together with its AirCmdBuilder
    // instruction code.
    protected static final int UPDATALIST = 2003; // 更新聊天数据
    protected static final int WHEELSELECTED_MODE = 2004; // 选择模式
    // DEV_ON and DEV_OFF are handed to sendCmd as the message to replay on mHandler2 once the
    // server accepts the command, so the switch icon and devstatus_my change only after a
    // successful reply.
    protected static final int DEV_ON = 2010; // 开
    private static final int DEV_OFF = 2009; // 关
    private static final int WHEELSELECTED_TEMP = 2005; // 选择温度
    private static final int WHEELSELECTED_WIND = 2006; // 选择风速
    private static final int WHEELSELECTED_WIND_OREN = 2007; // 选择风向
    // Last instance that ran setContentLayout, exposed through getchatdeviceactivity; onDestroy
    // clears it only while it still points at the instance being destroyed.
    private static ChatDeviceActivity chatdeviceactivity;
    // ITEM_PROGRESS_SHOW and ITEM_WARN_SHOW are posted from command threads to mhandler, so the
    // spinner and warning on the newest list row change on the main thread.
    private static final int ITEM_PROGRESS_SHOW = 2011;
    private static final int ITEM_WARN_SHOW = 2012;
    private ListView mListView;
    private DeviceChatMsgAdapter mAdapter;
    private Button mBtnSend;
    private EditText mEditTextContent2;
    // Set when an unbind broadcast says another user took the device. From then on, back returns
    // RESULT_OK with this device's id instead of simply closing.
    private boolean isBoundedByOther = false;
    // Starts as the raw extra when no FriendInfo is passed. It is then rebuilt into a full IM
    // address, and refreshDeviceInfo tests whether a pushed devID occurs inside it.
    private String friendId; // 好友id
    private String openFireUid; // 账号
    // devType is filled only when the friend has a nickname, and a 4355 refresh may replace it.
    // fid is the bare account id used for database rows and server requests.
    private String username, devType, fid; // 好友用户名，好友类型，好友帐号
    // Backing list shared with the adapter. History pages are inserted at the front and new
    // messages appended at the end, always on the main thread.
    private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>(); // 消息列表

    private ImageView chatdevice_onoff_iv, chatdevice_onoff_iv1;
    private LinearLayout chatdevice_profiles_linear1, chatdevice_profiles_linear;
    private View pop_cha_modle;// mode pop
    // Holds "1" or "2" from the application. It chooses between single-digit plug commands and the
    // six-character air-conditioner code in sendTextMessage, initDefaultInstType, initBottomShow
    // and the KG switch.
    private String devicetype_jump = ""; // 从哪个界面传递来的设备类型

    // Device status read from the database on a 4353 refresh and pushed into the adapter. The
    // power-history buttons treat A002 as lost contact, as their toast says.
    private String devstatus = "A003";
    // Local switch state: A004 means the switch is drawn on and A003 off. The on/off clicks read
    // it to decide which command to send, and only mHandler2 and initBottomShow change it.
    private String devstatus_my = "A003";

    private ImageView image_device_name, image_device_name1; // 窗口添加使用的图标
    private TextView tv_device_name, tv_device_name1; // 窗口添加使用的设备名称
    private ImageView image_moshi, image_windspeed, image_windoption;
    private TextView text_moshi, text_temp, text_windspeed, text_windoption;
    // Current set point in degrees. The temperature buttons keep it between 16 and 32, and
    // initBottomShow restores it from the last instruction.
    private int temp = 24;
    // Devices picked in the @ dialog. mhandler rebuilds the list on each confirm, and setAtContent
    // turns it into tags in the input box.
    private List<FamilyInfoDevice> devicesliat;

    // The four fields below are joined after an on/off digit into the six-character air code: "1"
    // + "0" + "08" + "0" + "0" gives "100800", the same code the KG switch sends for on. temp_inst
    // is the only two-character part.
    private String mode_inst = "0"; // 模式指令
    private String temp_inst = "08"; // 温度指令
    private String windspeed_inst = "0"; // 风速指令
    private String winddirection_inst = "0"; // 风向指令

    // Display labels matching the instruction fields. They are joined with "_" after 开 into the
    // text echoed in the chat, and temp_str gains a ℃ suffix after the first temperature change.
    private String mode_str = AirCmdBuilder.STR_CMD_MODEL[0]; // 模式字符串
    private String temp_str = "24"; // 温度字符串
    private String windspeed_str = "自动风速"; // 风速字符串
    private String winddirection_str = "自动风向"; // 风向字符串
    // Most recent instruction or action id sent. sendCmd sets it on its worker thread, a 4357
    // broadcast overwrites it, and onPause stores it in the device record.
    private String last_cmd; // 最后的指令
    // Filled by initDefaultInstType. cmd_codes[0] is what sendTextMessage sends as the action id
    // when devicetype_jump is "1".
    private String[] cmd_codes;
    private String[] cmd_strs;
    private FriendInfo friendInfo;
    // Handler code from the latest sendCmd call. parseResult posts it to mHandler2 on a successful
    // reply, and the -1 from the two-argument overload matches no case there.
    private int what;
    // Every device of the logged-in user, from the local database. The @ dialog lists them from
    // row 1 on, so dialog row i maps to my_devices.get(i - 1).
    private List<FamilyInfoDevice> my_devices; // 当前手机下所有的设备信息

    private RelativeLayout rl_kghw, rl_kg;
    private KGTVControllerPanel rl_kgtv;
    private KGKJControllerPanel rl_kgkj;
    private LinearLayout chatdevice_profiles_linear_kgtv;
    private LinearLayout chatdevice_profiles_linear_kgkj;
    private TextView tv_device_name_kgkj;
    private TextView tv_switch_on, tv_switch_on1;
    private ImageView iv_common_more;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private DeviceFaceRelativeLayout facerelativelayout;

    // Speech recognizer: created in dealLogicBeforeInitView, given this activity as listener in
    // dealLogicAfterInitView, released in onDestroy. Recognized text arrives in listenVoice.
    private SpeechUtil mSpeechUtil;

    // Returns null before the first setContentLayout and after that instance is destroyed, so
    // callers have to check for null.
    public static ChatDeviceActivity getchatdeviceactivity() {
        return chatdeviceactivity;
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_chat_device);
        ChatDeviceActivity.chatdeviceactivity = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        mSpeechUtil = SpeechUtil.createSpeech();
        mSpeechUtil.initSpeech(this);

        // Read before initDefaultInstType below, which picks its defaults from this value.
        devicetype_jump = softApplication.getDevicetype_jump();

        // 获取我自己的uid
        if (softApplication.isLogin()) {
            // Without a login openFireUid stays null, and getChatMsgEntityHistroyList then loads
            // no history.
            openFireUid = softApplication.getOpenFireUid();
        }

        // 获取好友信息，如果对方先发起对话，可能在本地获取不到好友信息
        friendInfo = (FriendInfo) getIntent().getSerializableExtra("FriendInfo");
        // When FriendInfo is passed, fid comes straight from it and the FRIENDID extra is ignored.
        if (friendInfo != null) {
            fid = friendInfo.friendId;
        } else {
            friendId = getIntent().getStringExtra("FRIENDID");
            fid = CommonUtil.getAccountId(friendId);
            // The lookup is scoped to the current user, so it depends on openFireUid from above.
            friendInfo = appDataBaseHelper.getFriendInfoById(db, openFireUid, fid);
            if (friendInfo == null) {
                // Returning here skips the device list, the default instructions and the friendId
                // rebuild below.
                finish();
                return;
            }
            LogUtil.log("chatdevice - friendInfo : " + friendInfo.toString());
        }
        String imAddress = SharedPrefHelper.getInstance().getIMAddress();
        // Both branches end with friendId as the full IM address. Later, friendId.contains(devID)
        // matches pushed device ids against it.
        friendId = "ckrlvau_" + friendInfo.friendId + "@" + imAddress;

        // username and devType stay null when the nickname is empty. username becomes the dialog
        // title, and devType the device name on the panels.
        if (StringUtil.isNotNull(friendInfo.getNickname())) {
            username = friendInfo.getNickname();
            devType = friendInfo.getDevType();
        }
        my_devices = new ArrayList<FamilyInfoDevice>();
        // Loads the devices for the stored user id, replacing the empty list created just above.
        my_devices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId());
        // Must run after devicetype_jump is read, because cmd_codes is filled from it.
        initDefaultInstType(); // 初始化两个功能键的指令
        // 判读当前绑定的设备是否是聊天的设备
        if (fid.contains(sharedp.getCurrentBindDevice())) {
            sharedp.setCurrentBindDevice("");
            sharedp.setCurrentBindDeviceStatues("");
        }
    }

    @Override
    public void initView() {
        if (friendInfo != null) {
            // The title falls back to the plain name when the nickname is empty.
            setTitle(StringUtil.isNullOrEmpty(friendInfo.nickname) ? friendInfo.name : friendInfo.nickname);
        }

        // mListView
        mListView = (ListView) findViewById(R.id.listview);

        // button
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mEditTextContent2 = (EditText) findViewById(R.id.et_sendmessage);

        // 右上角更多
        iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
        iv_common_more.setVisibility(View.VISIBLE);
        // 10 dp converted to pixels for the current density, used as the left and right padding of
        // the settings icon.
        int dip_10 = DensityUtil.dip2px(getApplicationContext(), 10);
        iv_common_more.setPadding(dip_10, 0, dip_10, 0); // 还是要留点空隙好
        iv_common_more.setImageResource(R.drawable.setting_pic2);

        // 红外插控分解
        chatdevice_onoff_iv = (ImageView) findViewById(R.id.image_switch);

        // 初始化底部：1、红外插控，2、科挂，3、电视控制器，4、空挂
        rl_kg = (RelativeLayout) findViewById(R.id.in_kg);
        rl_kghw = (RelativeLayout) findViewById(R.id.in_kghw);
        rl_kgtv = (KGTVControllerPanel) findViewById(R.id.in_kgtv);
        rl_kgkj = (KGKJControllerPanel) findViewById(R.id.in_kgkj);
        int width = DensityUtil.getWidth(softApplication);
        int height = DensityUtil.getHeight(softApplication);
        // The infrared, TV and preset panels all get full width and 9/40 of the screen height; on
        // a 1920 px tall screen that is 432 px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (height * 9) / 40);
        rl_kghw.setLayoutParams(params);
        rl_kgtv.setLayoutParams(params);
        rl_kgkj.setLayoutParams(params);

        // The KG panel gets a fifth of the height instead, 384 px on the same 1920 px screen.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, height * 1 / 5);
        rl_kg.setLayoutParams(params1);

        tv_switch_on = (TextView) findViewById(R.id.tv_switch_on);
        findViewById(R.id.chatdevice_onoff_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_mode_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_temp_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windspeed_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_windoption_linear).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear).setOnClickListener(this);
        chatdevice_profiles_linear = (LinearLayout) findViewById(R.id.chatdevice_profiles_linear);
        chatdevice_profiles_linear.setOnClickListener(this);
        // 科挂指令和电视指令pannel监听
        chatdevice_profiles_linear_kgkj = (LinearLayout) findViewById(R.id.chatdevice_profiles_linear_kgkj);
        chatdevice_profiles_linear_kgkj.setOnClickListener(this);
        chatdevice_profiles_linear_kgtv = (LinearLayout) findViewById(R.id.chatdevice_profiles_linear_kgtv);
        chatdevice_profiles_linear_kgtv.setOnClickListener(this);
        // The middle areas of all four panels lead to the same device settings screen.
        findViewById(R.id.ll_middle).setOnClickListener(this);
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        findViewById(R.id.iv_common_more).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgkj).setOnClickListener(this);
        findViewById(R.id.ll_middle_kgtv).setOnClickListener(this);

        // 空挂
        findViewById(R.id.chatdevice_onoff_linear1).setOnClickListener(this);
        findViewById(R.id.ll_middle1).setOnClickListener(this);
        findViewById(R.id.chatdevice_timing_linear1).setOnClickListener(this);
        chatdevice_profiles_linear1 = (LinearLayout) findViewById(R.id.chatdevice_profiles_linear1);
        chatdevice_profiles_linear1.setOnClickListener(this);
        // 科挂
        chatdevice_onoff_iv1 = (ImageView) findViewById(R.id.image_switch1);
        tv_switch_on1 = (TextView) findViewById(R.id.tv_switch_on1);

        image_device_name = (ImageView) findViewById(R.id.image_device_name);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        image_device_name1 = (ImageView) findViewById(R.id.image_device_name1);
        tv_device_name1 = (TextView) findViewById(R.id.tv_device_name1);
        tv_device_name_kgkj = (TextView) findViewById(R.id.tv_device_name_kgkj);

        // Emoji and text input panel. Its callbacks hide the keyboard, send typed text and open
        // the @ device picker.
        facerelativelayout = (DeviceFaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        facerelativelayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
            @Override
            public void HandlerClickListener() {
                CommonUtil.hideSoftKey(ChatDeviceActivity.this);
            }

            @Override
            public void sendText(String showText, String content) {
                // The text is echoed locally first; addStrToScreen skips the echo while a command
                // is in flight.
                addStrToScreen(showText);
                // The target is the application's current device bean, not friendInfo. The text
                // goes out as an A7A0 request with an empty action id.
                String devID = softApplication.getDeviceBeen().friendId;
                String actionID = "";
                sendMessage(showText, devID, actionID);
            }
        });

        facerelativelayout.setAtListener(new FaceRelativeLayout.OnShowAtListener() {

            @Override
            public void ShowAtListener() {
                // Row 0 is the select-all entry and row i shows my_devices[i - 1]; with two
                // devices the array has three entries.
                String[] arrayFruit = new String[my_devices.size() + 1];
                int i;
                for (i = 0; i < arrayFruit.length; i++) {
                    arrayFruit[0] = "全部设备";
                    if (i > 0)
                        arrayFruit[i] = my_devices.get(i - 1).devName;
                }
                // All rows start unchecked, and the dialog writes its checks back into this same
                // array.
                boolean[] arrayselected = new boolean[arrayFruit.length];
                for (i = 0; i < arrayselected.length; i++) {
                    arrayselected[i] = false;
                }
                showdialog(ChatDeviceActivity.this, arrayFruit, "请选择设备", arrayselected);
            }
        });

        // Inflater for the pop-up layouts built in onClickEvent.
        inflater = LayoutInflater.from(getApplicationContext());

        image_moshi = (ImageView) findViewById(R.id.image_moshi);
        text_moshi = (TextView) findViewById(R.id.tv_moshi);

        text_temp = (TextView) findViewById(R.id.tv_temp);
        // Shows the default 24 until initBottomShow restores the saved temperature.
        text_temp.setText(temp + "℃");

        image_windspeed = (ImageView) findViewById(R.id.image_windspeed);
        text_windspeed = (TextView) findViewById(R.id.tv_windspeed);

        image_windoption = (ImageView) findViewById(R.id.image_windoption);
        text_windoption = (TextView) findViewById(R.id.tv_windoption);

        findViewById(R.id.btn_voice).setOnClickListener(this);

    }

    @Override
    public void dealLogicAfterInitView() {
        mSpeechUtil.registListener(this);

        // Shows the panel for friendInfo.bigType before the panel callbacks are registered.
        initDefaultBottomShow();

        // 科挂指令
        rl_kgkj.registCallback(new KGTVControllerPanel.InstCallback() {

            @Override
            public void handleTurn(String bigType, String tag) {
            }

            @Override
            public void callback(String actionID, String inst, String show) {
                // Each preset button echoes its label and sends its instruction with action id
                // "6", the same id sendCmd uses when none is given.
                addStrToScreen(show);
                sendCmd("6", inst);
            }
        });
        // 电视指令
        rl_kgtv.registCallback(new KGTVControllerPanel.InstCallback() {

            @Override
            public void handleTurn(String bigType, String tag) {
            }

            @Override
            public void callback(String actionID, String inst, String show) {
                // TV panel buttons follow the same path as the preset panel: echo the label, then
                // send action "6" with the button's instruction.
                addStrToScreen(show);
                sendCmd("6", inst);
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state is handled. Once scrolling stops with the first row visible,
                // the next older page is requested unless history has already run out.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 静止状态
                    if (mListView.getFirstVisiblePosition() == 0) {
                        if (!isMsgEnd) {
                            getChatMsgEntityHistroyList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Chattype "2", plus the device type and bigType from the application's device bean,
        // configure how rows are drawn.
        mAdapter = new DeviceChatMsgAdapter(this);
        mAdapter.setChattype("2");
        mAdapter.setDevtype(softApplication.getDeviceBeen().devType);
        mAdapter.setDevBigType(softApplication.getDeviceBeen().bigType);
        mAdapter.setChatMsgEntityList(mChatMsgEntityList);
        mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());
        // The initial status comes from the stored friend record. Pushes, refreshes and command
        // replies replace it later.
        mAdapter.setDevStatus(friendInfo.devStatusID); // 设置现在的插控状态，开or关
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Touches on the list hide the keyboard and the face panel; onTouch returns false, so
        // scrolling still works.
        mListView.setOnTouchListener(this);
        // 点击聊天界面的头像，跳转到设备信息与模式也
        mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(String phone, boolean bool, int position) {
                // A head tap with a phone opens the contact detail when the flag is true,
                // otherwise device settings. If settings returns any data, onActivityResult closes
                // this screen.
                if (StringUtil.isNotNull(phone)) {
                    if (bool) {
                        turnToContactDetail(phone);
                    } else {
                        softApplication.setModelactivity_devID(friendInfo.friendId);
                        Intent intent = new Intent(ChatDeviceActivity.this, SetDeviceActivity.class);
                        startActivityForResult(intent, SETTING);
                    }
                }
            }
        });
        mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
            @Override
            public void onContentLongClick(final ChatMsgEntity chatMsgEntity, int position,
                    final List<ChatMsgEntity> chatMsgEntityList) {
                // Sent rows with database id 0 were never saved and get no menu. Unsent rows offer
                // a resend, and text rows (type "0") also get a copy entry.
                if (chatMsgEntity.isSendCompleted()) {
                    if (chatMsgEntity.getSqliteDbId() == 0) {
                        return;
                    }
                    if ("0".equals(chatMsgEntity.getMsgType())) {
                        showTextItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                    } else {
                        showItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                    }
                } else {
                    showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
                }
            }
        });

        mAdapter.setOnMiddleMessageClickListener(new DeviceChatMsgAdapter.OnMiddleMessageClickListener() {
            @Override
            public void onMiddleMessageClicked(String type) {
                // Type "1" is the only middle-message tap handled; it opens the device icon help
                // screen.
                if ("1".equals(type)) {
                    startActivity(new Intent(ChatDeviceActivity.this, AboutDeviceIconActivity.class));
                }
            }
        });

        // Applies a pending bind status when the saved bind device equals fid. The value pushed
        // into the adapter, the friend record and handler code 365 is the devstatus field, not the
        // saved status string. The marker is cleared whenever a status string was present.
        String currentBindDevice = sharedp.getCurrentBindDevice();
        if (StringUtil.isNotNull(currentBindDevice) && currentBindDevice.equals(fid)) {
            String currentBindDeviceStatues = sharedp.getCurrentBindDeviceStatues();
            if (StringUtil.isNotNull(currentBindDeviceStatues)) {
                if (mAdapter != null && !(mAdapter.getDevStatus().equals(devstatus))) {
                    mAdapter.setDevStatus(devstatus);
                    mAdapter.notifyDataSetChanged();
                    // 更新该设备的此时的设备状态
                    appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId,
                            softApplication.getOpenFireUid());
                    mhandler.obtainMessage(365, devstatus).sendToTarget();
                }
                sharedp.setCurrentBindDevice("");
                sharedp.setCurrentBindDeviceStatues("");
            }
        }

        // Location is requested once per screen; locationFinish reports the fix and stops updates.
        startLocation();
        // Restores the switch and air settings from the last stored instruction, then loads the
        // first history page and hooks up timing replies.
        initBottomShow();
        getChatMsgEntityHistroyList();
        handleTimingBack();
    }

    // Registers a listener for timing replies on the chat service binder, when one is bound. It
    // also greys all four power-history buttons if the adapter's status is A002.
    private void handleTimingBack() {
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            ChatService.OnTimingBackListener mOnTimingBackListener = new ChatService.OnTimingBackListener() {

                @Override
                public void onTimingBacked(org.jivesoftware.smack.packet.Message message) {
                    // The body is JSON with a CMDList array of objects carrying actionID, delay
                    // and msg. A body that is not JSON makes parseObject throw inside the
                    // listener.
                    String body = message.getBody();
                    JSONObject jsonObject = JSONObject.parseObject(body);
                    JSONArray array = jsonObject.getJSONArray("CMDList");
                    List<ChatToChaKonge_Msg> chattochakongemsglist = new ArrayList<ChatToChaKonge_Msg>();
                    int i;
                    if (array != null && array.size() != 0) {
                        for (i = 0; i < array.size(); i++) {
                            JSONObject ob = array.getJSONObject(i);
                            ChatToChaKonge_Msg bb = new ChatToChaKonge_Msg();
                            bb.setActionID(ob.getString("actionID"));
                            bb.setDelay(ob.getString("delay"));
                            bb.setMsg(ob.getString("msg"));
                            chattochakongemsglist.add(bb);
                        }
                    }
                    // Only the first entry is used: index 0 is posted as UPDATALIST and the method
                    // returns, so a list with three entries puts just the first msg into the chat.
                    if (chattochakongemsglist != null && chattochakongemsglist.size() != 0) {
                        for (i = 0; i < chattochakongemsglist.size(); i++) {
                            ChatToChaKonge_Msg mmb = chattochakongemsglist.get(i);
                            if (i == 0) {
                                mHandler2.obtainMessage(UPDATALIST, mmb).sendToTarget();
                                return;
                            }
                        }

                    }
                }

                @Override
                public boolean accept(String from) {
                    return from.contains(fid);
                }
            };
            chatBinder.setOnTimeBackListener(mOnTimingBackListener);
        }

        // Reads the status set on the adapter, so it must run after the adapter exists.
        if ("A002".equals(mAdapter.getDevStatus())) {
            chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg));
            chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg));
            chatdevice_profiles_linear_kgkj.setBackgroundColor(getResources().getColor(R.color._bg));
            chatdevice_profiles_linear_kgtv.setBackgroundColor(getResources().getColor(R.color._bg));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 登陆后查看xmpp连接是否正常
        handleXmppConnect();

        // 进入聊天界面，清空此人未读消息
        clearUnReadMsg();

        // 清空本地用户聊天记录
        if (softApplication.getDeleteSomeOneAllChatRecord()) {
            if (mAdapter != null) {
                mChatMsgEntityList.clear();
                mAdapter.setChatMsgEntityList(mChatMsgEntityList);
                mAdapter.notifyDataSetChanged();
                getChatMsgEntityHistroyList();
                // 本地标志符
                softApplication.setDeleteSomeOneAllChatRecord(false);
            }
        }
    }

    // 接收广播过后的处理，主要是更新状态user ---- push
    @Override
    public void refreshDeviceInfo(int type, String... argus) {
        switch (type) {
        case 4353:
            if (softApplication.getUserInfo() != null) {
                String user_id = softApplication.getUserInfo().user_id;
                // Looks up this device for the logged-in user; if there is no record, nothing
                // changes.
                FamilyInfoDevice oneFamilyInfoDevices = appDataBaseHelper.getOneFamilyInfoDevices(db, "", user_id, fid);
                if (oneFamilyInfoDevices != null) {
                    // Here devstatus is still the field; the local variable of the same name is
                    // declared only in the next case.
                    devstatus = oneFamilyInfoDevices.getDevStatus();
                    if (mAdapter != null && !(mAdapter.getDevStatus().equals(devstatus))) {
                        mAdapter.setDevStatus(devstatus);
                        mAdapter.notifyDataSetChanged();
                        // 更新该设备的此时的设备状态
                        appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId,
                                softApplication.getOpenFireUid());

                        mAdapter.setDevStatus(devstatus);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 4354:
            // 服务器下推消息添加
            String uptime = argus[0];
            String devID = argus[1];
            // From here on, devstatus names this local variable, so the field keeps its value.
            String devstatus = argus[2];
            String slevel = argus[3];

            // Matches when devID occurs inside the full IM address built in
            // dealLogicBeforeInitView.
            if (friendId.contains(devID)) {
                if (!StringUtil.isNullOrEmpty(uptime)) {
                    // Both uptime and the current time are yyyyMMddHHmmss digit strings compared
                    // as longs. The push is taken only when its number is at least now minus
                    // Constants.DIFF_TIME; older pushes are dropped.
                    long sendTime = Long.parseLong(uptime);
                    String dateStr = DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis()));
                    if (sendTime >= (Long.parseLong(dateStr) - Constants.DIFF_TIME)) {
                        // A005 is resolved by power level: a level of 0.5 becomes A004, and 0 or
                        // below becomes A003. A non-numeric level throws NumberFormatException.
                        if ("A005".equals(devstatus)) {
                            if (Float.parseFloat(slevel) > 0) {
                                devstatus = "A004";
                            } else {
                                devstatus = "A003";
                            }
                        }
                        // Only a real change updates the adapter, saves the status and posts code
                        // 365.
                        if (mAdapter != null && !(mAdapter.getDevStatus().equals(devstatus))) {
                            mAdapter.setDevStatus(devstatus);
                            mAdapter.notifyDataSetChanged();
                            // 更新该设备的此时的设备状态
                            appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, friendInfo.friendId,
                                    softApplication.getOpenFireUid());

                            mhandler.obtainMessage(365, devstatus).sendToTarget();
                        }
                    }
                }
            }
            break;
        case 4355:
            // argus[1] is skipped here: the device type is at 0, bigType at 2 and devID at 3.
            String devType = argus[0];
            String bigType = argus[2];
            devID = argus[3];
            LogUtil.log("红外变更 chatDeviceActivity : " + friendId + " - " + devID);
            if (friendId.contains(devID)) {
                // KGHW and KGKJ get the same treatment. Both switch to six-character air codes
                // (devicetype_jump "2"), reset the default instructions and the panel, and pass
                // the new type to the adapter and the application's device bean.
                if ("KGHW".equals(bigType)) { // 红外
                    CommonUtil.queryFamily();
                    this.devType = devType;
                    devicetype_jump = "2";// 指令交给识别的红外类型
                    friendInfo.bigType = "KGHW";
                    friendInfo.name = devType;

                    softApplication.setDevicetype_jump("2");
                    // 默认指令
                    initDefaultInstType();
                    // 默认显示
                    initDefaultBottomShow();
                    mAdapter.setDevtype(devType);
                    mAdapter.setDevBigType(friendInfo.bigType);
                    mAdapter.notifyDataSetChanged();
                    FriendInfo deviceBeen = softApplication.getDeviceBeen();
                    deviceBeen.setDevType(devType);
                } else if ("KGKJ".equals(bigType)) { // 科挂
                    CommonUtil.queryFamily();

                    this.devType = devType;
                    devicetype_jump = "2";// 指令交给识别的红外类型
                    friendInfo.bigType = "KGKJ";
                    friendInfo.name = devType;

                    softApplication.setDevicetype_jump("2");
                    // 默认指令
                    initDefaultInstType();
                    // 默认显示
                    initDefaultBottomShow();

                    mAdapter.setDevtype(devType);
                    mAdapter.setDevBigType(friendInfo.bigType);
                    mAdapter.notifyDataSetChanged();
                    FriendInfo deviceBeen = softApplication.getDeviceBeen();
                    deviceBeen.setDevType(devType);
                }
            }
            break;
        case 4356:
            String userName = argus[0];
            String newUserName = argus[1];
            devID = argus[2];
            // 接收到解绑播报后，提示插控已被他人绑走
            if (friendId.contains(devID) && userName.equals(softApplication.getUserInfo().user_name)
                    && !newUserName.equals(softApplication.getUserInfo().user_name)) {
                // The notice is shown without being saved to the chat history.
                showMsg("您的插控被【" + newUserName + "】绑走了，您无法操作该插控了。", false);
                isBoundedByOther = true;
                // The infrared and KG panels and the input panel are hidden; the preset and TV
                // panels keep their visibility.
                rl_kghw.setVisibility(View.GONE);
                rl_kg.setVisibility(View.GONE);
                facerelativelayout.setVisibility(View.INVISIBLE);
            }
            break;
        case 4357:
            String infraInst = argus[0];
            devID = argus[1];
            if (friendId.contains(devID)) {
                LogUtil.log("ChatDeviceActivity : lastInst=" + friendInfo.lastInst);
                // Stores the pushed instruction for onPause. initBottomShow below rereads the last
                // instruction from the database, not from this field.
                last_cmd = infraInst;
                initBottomShow();
            }
            break;
        default:
            break;
        }
    }

    // Hides all four panels and shows the one matching friendInfo.bigType. An unknown bigType
    // shows a data error toast and falls back to the KG panel. The icon is always chosen for
    // status A003.
    private void initDefaultBottomShow() {
        tv_device_name1.setText(devType);
        tv_device_name.setText(devType);
        tv_device_name_kgkj.setText(devType);
        int deviceIcon = DeviceTypeUtil.getDeviceIcon(softApplication, "A003", devType, friendInfo.bigType);
        image_device_name.setBackgroundResource(deviceIcon);
        image_device_name1.setBackgroundResource(deviceIcon);
        rl_kg.setVisibility(View.GONE);
        rl_kghw.setVisibility(View.GONE);
        rl_kgkj.setVisibility(View.GONE);
        rl_kgtv.setVisibility(View.GONE);
        if ("KG".equals(friendInfo.bigType)) {
            rl_kg.setVisibility(View.VISIBLE);
        } else if ("KGHW".equals(friendInfo.bigType)) {
            rl_kghw.setVisibility(View.VISIBLE);
        } else if ("KGKJ".equals(friendInfo.bigType)) {
            rl_kgkj.setVisibility(View.VISIBLE);
        } else if ("KGTV".equals(friendInfo.bigType)) {
            rl_kgtv.setVisibility(View.VISIBLE);
        } else {
            showToastHandle("数据异常");
            rl_kg.setVisibility(View.VISIBLE);
        }
    }

    private void turnToContactDetail(String phone) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("friendId", phone);
        startActivity(intent);
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
        case R.id.tv_common_back:
            // Same result as the back key when the device was taken, so the calling screen
            // receives devId.
            if (isBoundedByOther) {
                Intent intent = getIntent();
                intent.putExtra("devId", fid);
                setResult(RESULT_OK, intent);
            }
            finish();
            break;
        case R.id.iv_common_more:
            Intent intent_set = new Intent();
            intent_set.putExtra("fid", fid);
            intent_set.putExtra("fname", username);
            // Passes this device's id, name, type and bigType to the chat settings screen, with
            // jumppage "2".
            intent_set.putExtra("jumppage", "2");
            intent_set.putExtra("devtype", devType);
            intent_set.putExtra("bigtype", friendInfo.bigType);
            intent_set.setClass(this, SingleChatSettingActivity.class);
            startActivity(intent_set);
            break;
        case R.id.btn_send:
            CommonUtil.hideSoftKey(this);
            ActionHelper.buttonAction("device_send");
            String chat_words2 = mEditTextContent2.getText().toString().trim();
            // 判断日志
            if ("**log".equals(chat_words2)) {
                bindLogService();
                break;
            }
            // **slog only flips the background log flag. No break follows, so the text then goes
            // on to the send path below like any other message.
            if ("**slog".equals(chat_words2)) {
                startSLog();
            }

            // Empty input only shows a toast; anything else goes out as plain text with wordtype
            // "2".
            if ("".equals(chat_words2) || chat_words2 == null) {
                Toast.makeText(softApplication, R.string._message_null, Toast.LENGTH_LONG).show();
            } else {
                sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "2", "");
            }
            break;
        case R.id.btn_voice:
            mSpeechUtil.startSpeech();
            break;
        case R.id.ll_middle:
        case R.id.ll_middle1:
        case R.id.ll_middle_kgkj:
        case R.id.ll_middle_kgtv:
            softApplication.setModelactivity_devID(friendInfo.friendId);
            Intent intent = new Intent(this, SetDeviceActivity.class);
            intent.putExtra("devName", friendInfo.nickname);
            startActivityForResult(intent, SETTING);
            break;
        // Infrared air switch. When the switch is drawn on (A004) it sends the current settings
        // behind "0", otherwise behind "1"; with the defaults, turning on sends "100800". Success
        // replays DEV_OFF or DEV_ON on mHandler2, which redraws the switch.
        case R.id.chatdevice_onoff_linear:// 红外
            ActionHelper.buttonAction("device_KG");
            if ("A004".equals(devstatus_my)) {
                // 更改状态为关
                addStrToScreen("关");
                String inst = "0" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                sendCmd("6", inst, DEV_OFF);
            } else {
                String ints_str = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_"
                        + winddirection_str;
                addStrToScreen(ints_str);
                String inst = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
                sendCmd("6", inst, DEV_ON);
            }
            break;
        case R.id.chatdevice_mode_linear:// 模式
            ActionHelper.buttonAction("device_model");
            // A fresh mode pop-up is inflated each time, and its five rows are wired back to this
            // method.
            pop_cha_modle = inflater.inflate(R.layout.pop_chat_modle, null);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_01).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_02).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_03).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_04).setOnClickListener(this);
            pop_cha_modle.findViewById(R.id.ll_chat_modle_05).setOnClickListener(this);
            showPopWindow(pop_cha_modle);
            final View parentView_modle = findViewById(R.id.chatdevice_mode_linear);
            int modle_y = DensityUtil.dip2px(getApplicationContext(), 256);
            int modle_x = DensityUtil.dip2px(getApplicationContext(), 3);
            // A negative y offset of 256 dp lifts the pop-up above its anchor, 3 dp to the right.
            // The other pop-ups use their own offsets: 136 dp for temperature and 216 dp for fan.
            popupWindow.showAsDropDown(parentView_modle, modle_x, -modle_y);
            break;
        case R.id.chatdevice_temp_linear:// 温度
            ActionHelper.buttonAction("device_temp");
            final View pop_cha_temp = inflater.inflate(R.layout.pop_chat_temp, null);
            pop_cha_temp.findViewById(R.id.ll_temp_add).setOnClickListener(this);
            pop_cha_temp.findViewById(R.id.ll_temp_cut).setOnClickListener(this);
            showPopWindow(pop_cha_temp);
            View parentView_temp = findViewById(R.id.chatdevice_temp_linear);
            int temp_y = DensityUtil.dip2px(getApplicationContext(), 136);
            int temp_x = DensityUtil.dip2px(getApplicationContext(), 3);
            popupWindow.showAsDropDown(parentView_temp, temp_x, -temp_y);
            break;
        case R.id.chatdevice_timing_linear:// 定时
            ActionHelper.buttonAction("device_timing_air");
            // The timing screens read the target device id from the application, so it is set
            // before starting them.
            softApplication.setModelactivity_devID(friendInfo.friendId);
            Intent modelintent = new Intent(this, ModelActivity.class);
            startActivity(modelintent);
            break;
        case R.id.chatdevice_profiles_linear:// 电量曲线
        case R.id.chatdevice_profiles_linear1: // 空挂电量曲线
        case R.id.chatdevice_profiles_linear_kgkj:
        case R.id.chatdevice_profiles_linear_kgtv:
            // A002 blocks the power history with a toast. Otherwise the buttons are made
            // transparent again and the history screen opens for fid.
            if ("A002".equals(mAdapter.getDevStatus())) {
                chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color._bg));
                chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color._bg));
                showToastHandle("插控失联了,无法查看电量");
            } else {
                chatdevice_profiles_linear1.setBackgroundColor(getResources().getColor(R.color.transparent));
                chatdevice_profiles_linear.setBackgroundColor(getResources().getColor(R.color.transparent));
                ActionHelper.buttonAction("device_history");
                Intent intent1 = new Intent(getApplicationContext(), HistoryPowerDisplayActivity.class);
                intent1.putExtra("fid", fid);
                startActivity(intent1);
            }
            break;
        case R.id.chatdevice_windspeed_linear:// 风速
            ActionHelper.buttonAction("device_windspeed");
            final View pop_cha_windspeed = inflater.inflate(R.layout.pop_chat_windspeed, null);
            pop_cha_windspeed.findViewById(R.id.ll_wind_auto).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_big).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_middle).setOnClickListener(this);
            pop_cha_windspeed.findViewById(R.id.ll_wind_small).setOnClickListener(this);
            showPopWindow(pop_cha_windspeed);
            View parentView_windspeed = findViewById(R.id.chatdevice_windspeed_linear);
            int windspeed_y = DensityUtil.dip2px(getApplicationContext(), 216);
            int windopeed_x = DensityUtil.dip2px(getApplicationContext(), 3);
            popupWindow.showAsDropDown(parentView_windspeed, windopeed_x, -windspeed_y);
            break;
        case R.id.chatdevice_windoption_linear:// 风向
            ActionHelper.buttonAction("device_windoption");
            final View pop_cha_windoption = inflater.inflate(R.layout.pop_chat_windoption, null);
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
        case R.id.chatdevice_onoff_linear1:// 空挂开关
            ActionHelper.buttonAction("device_KG_AIR");
            // KG air switch. With devicetype_jump "1" the action id itself is the command: "0" for
            // off and "2" for on, with no instruction. With "2", action "6" carries "0" for off or
            // the default "100800" for on. Any other value does nothing.
            if ("1".equals(devicetype_jump)) {
                if ("A004".equals(devstatus_my)) {
                    addStrToScreen("关");
                    String inst = "0";
                    sendCmd(inst, "", DEV_OFF);
                } else {
                    addStrToScreen("开");
                    String inst = "2";
                    sendCmd(inst, "", DEV_ON);
                }
            } else if ("2".equals(devicetype_jump)) {
                if ("A004".equals(devstatus_my)) {
                    addStrToScreen("关");
                    String inst = "0";
                    sendCmd("6", inst, DEV_OFF);
                } else {
                    addStrToScreen("开_自动_24度_自动_自动");
                    String inst = "100800";
                    sendCmd("6", inst, DEV_ON);
                }
            }
            break;
        case R.id.chatdevice_timing_linear1:// 空挂定时
            ActionHelper.buttonAction("device_timing");
            softApplication.setModelactivity_devID(friendInfo.friendId);
            Intent modelintent1 = new Intent(this, ModelActivity.class);
            startActivity(modelintent1);
            break;
        case R.id.ll_chat_modle_01:// 模式自动
            ActionHelper.buttonAction("device_model_auto");
            mode_inst = "0";
            popupWindow.dismiss();
            // Each mode row sets its mode digit, 0 to 4, updates the icon and label, and resends
            // the full code through sendTextMessage with wordtype "1"; choosing cold with the
            // other defaults sends "110800".
            image_moshi.setBackgroundResource(R.drawable.new_auto);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[0]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[0];
            String ints_str = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str);
            // sendTextMessage still reads the input box. Text waiting there is appended and saved
            // as a sent row too, and text starting with & is run as a debug command instead of
            // this code.
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints);
            break;
        case R.id.ll_chat_modle_02:// 模式制冷
            ActionHelper.buttonAction("device_model_cold");
            mode_inst = "1";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_cold);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[1]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[1];
            String ints_str2 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints2 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str2);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints2);
            break;
        case R.id.ll_chat_modle_03:// 模式制热
            ActionHelper.buttonAction("device_model_hot");
            mode_inst = "2";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_hot);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[2]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[2];
            String ints_str3 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints3 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str3);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints3);
            break;
        case R.id.ll_chat_modle_04:// 模式除湿
            ActionHelper.buttonAction("device_model_wet");
            mode_inst = "3";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_delete_wet);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[3]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[3];
            String ints_str4 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints4 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str4);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints4);
            break;
        case R.id.ll_chat_modle_05:// 模式送风
            ActionHelper.buttonAction("device_model_wind");
            mode_inst = "4";
            popupWindow.dismiss();
            image_moshi.setBackgroundResource(R.drawable.new_wind);
            text_moshi.setText(AirCmdBuilder.STR_CMD_MODEL[4]);
            mode_str = AirCmdBuilder.STR_CMD_MODEL[4];
            String ints_str5 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints5 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str5);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints5);
            break;
        case R.id.ll_temp_add:// 温度＋
            // Upper limit 32. At the limit a toast shows, but the unchanged code is still sent.
            // temp_inst comes from AirCmdBuilder's table for the new degree.
            if (temp < 32) {
                temp++;
                text_temp.setText(temp + "℃");
                temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
            } else {
                Toast.makeText(getApplicationContext(), "已到最大温度", Toast.LENGTH_SHORT).show();
            }
            // temp_str gets the ℃ suffix here, so the echoed text reads e.g. 25℃ after a change.
            temp_str = temp + "℃";
            ActionHelper.buttonAction("device_tempAdd_" + temp);
            String ints_str6 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints6 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str6);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints6);
            break;
        case R.id.ll_temp_cut:// 温度－
            // Lower limit 16, with the same resend when the limit is reached.
            if (temp > 16) {
                temp--;
                text_temp.setText(temp + "℃");
                temp_inst = AirCmdBuilder.getCmdCode(3, temp + "");
            } else {
                Toast.makeText(getApplicationContext(), "已到最低温度", Toast.LENGTH_SHORT).show();
            }

            temp_str = temp + "℃";
            ActionHelper.buttonAction("device_tempAdd_" + temp);
            String ints_str7 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
            String ints7 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
            addStrToScreen(ints_str7);
            sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints7);
            break;
        case R.id.ll_windoption_auto:// 风向自动
            ActionHelper.buttonAction("device_windoption_auto");
            // Fan direction digits: auto 0, low 1, middle 2, high 3. Speed below uses auto 0,
            // small 1, middle 2, big 3.
            winddirection_inst = "0";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_auto);
            sendWindDirCmd();
            break;
        case R.id.ll_windoption_high:// 风向高位
            ActionHelper.buttonAction("device_windoption_hor");
            winddirection_inst = "3";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_high);
            sendWindDirCmd();
            break;
        case R.id.ll_windoption_middle:// 风向中位
            ActionHelper.buttonAction("device_windoption_oblique");
            winddirection_inst = "2";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_middle);
            sendWindDirCmd();
            break;
        case R.id.ll_windoption_low:// 风向低位
            ActionHelper.buttonAction("device_windoption_ver");
            winddirection_inst = "1";
            popupWindow.dismiss();
            image_windoption.setBackgroundResource(R.drawable.new_wind_low);
            sendWindDirCmd();
            break;
        case R.id.ll_wind_auto:
            ActionHelper.buttonAction("device_wind_auto");
            windspeed_inst = "0";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_auto);
            sendWindCmd();
            break;
        case R.id.ll_wind_big:
            ActionHelper.buttonAction("device_wind_big");
            windspeed_inst = "3";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
            sendWindCmd();
            break;
        case R.id.ll_wind_middle:
            ActionHelper.buttonAction("device_wind_middle");
            windspeed_inst = "2";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
            sendWindCmd();
            break;
        case R.id.ll_wind_small:
            ActionHelper.buttonAction("device_wind_small");
            windspeed_inst = "1";
            popupWindow.dismiss();
            image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
            sendWindCmd();
            break;
        case R.id.pop_wheelview_wheelview1:// popwindow
            popupWindow.dismiss();
            break;
        }
    }

    // Turns the chosen speed digit into its label, updates the text and resends the full code; big
    // speed with the other defaults gives "100830".
    private void sendWindCmd() {
        String strCode = AirCmdBuilder.getStrCode(4, windspeed_inst);
        text_windspeed.setText(strCode);
        windspeed_str = strCode;
        String ints_str8 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String ints8 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str8);
        sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints8);
    }

    // Same for direction: high with the other defaults gives "100803".
    private void sendWindDirCmd() {
        String strCode = AirCmdBuilder.getStrCode(5, winddirection_inst);
        text_windoption.setText(strCode);
        winddirection_str = strCode;
        String ints_str13 = "开" + "_" + mode_str + "_" + temp_str + "_" + windspeed_str + "_" + winddirection_str;
        String ints13 = "1" + mode_inst + temp_inst + windspeed_inst + winddirection_inst;
        addStrToScreen(ints_str13);
        sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null, "1", ints13);
    }

    // Flips the stored overlay-log flag and starts or stops TopWindowService to match.
    private void bindLogService() {
        if (sharedp.isNeedLogShow()) {
            ToastUtil.showToast(getApplication(), "关闭日志显示");
            sharedp.setNeedLogShow(false);
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            stopService(intent);
        } else {
            ToastUtil.showToast(getApplication(), "打开日志显示");
            sharedp.setNeedLogShow(true);
            Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
            startService(intent);
        }
    }

    // Flips only the stored background-log flag; no service is started or stopped.
    private void startSLog() {
        if (sharedp.isNeedSLogShow()) {
            ToastUtil.showToast(getApplication(), "关闭后台日志");
            sharedp.setNeedSLogShow(false);
        } else {
            ToastUtil.showToast(getApplication(), "打开后台日志");
            sharedp.setNeedSLogShow(true);
        }
    }

    /**
     * 重发消息
     */
    private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList) {
        // A single resend item. Only text rows (type "0") are resent, through sendTextMessage with
        // the original entity, so its text is reused and no new row is added.
        String[] items = new String[] { "重发消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(ChatDeviceActivity.this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 重发消息
                        if (which == 0) {
                            String msgType = chatMsgEntity.getMsgType();
                            if ("0".equals(msgType)) {
                                sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity, "2",
                                        "");
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    // Sends whatever the input box or a resend entity holds. Afterwards any non-empty text, or any
    // resend, is recorded: a new sent row is appended and the box cleared, then the text is saved
    // to the database. The new row, or the resent entity, takes the returned id.
    private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type type, ChatMsgEntity repeatEntity,
            String wordtype, String inst2) {
        // Without a network only a toast shows; nothing is echoed or saved.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            // Text starting with "&" is a debug command, split on commas after the "&". With G or
            // g, the second part is the operMode, so "&G,3" sends predefined mode "3". Otherwise
            // "&6,100800" becomes sendCmd("6", "100800") and "&2" becomes sendCmd("2", ""); three
            // or more parts send nothing. wordtype "2" comes from the send button or a resend and
            // forwards plain text. The air controls pass "1" with the instruction in inst2.
            String contString2 = repeatEntity != null ? repeatEntity.getText()
                    : mEditTextContent2.getText().toString().trim();
            String inst;

            // 如果以&开头，则发送调试指令
            if (contString2.startsWith("&")) {
                // 如果包含G或者g的话，说明直接发送的是预定义指令
                if (contString2.contains("G") || contString2.contains("g")) {
                    inst = contString2.substring(1, contString2.length());
                    String[] split = inst.split(",");
                    if (split.length > 1) {
                        sendPreDefineCmd(split[1]);
                    }
                } else {
                    inst = contString2.substring(1, contString2.length());
                    String[] split = inst.split(",");
                    if (split.length == 2) {
                        sendCmd(split[0], split[1]);
                    } else if (split.length == 1) {
                        sendCmd(split[0], "");
                    }
                }
            } else if ("2".equals(wordtype)) {
                // 发送文本
                String devID = softApplication.getDeviceBeen().friendId;
                String actionID = "";
                sendMessage(contString2, devID, actionID);
            } else if ("1".equals(devicetype_jump)) {
                // For plug devices the action id from cmd_codes[0] is sent with no instruction;
                // with the defaults that is "0".
                if (cmd_codes[0] != null) {
                    inst = cmd_codes[0];
                    sendCmd(inst, "");
                }
            } else if ("2".equals(devicetype_jump)) {
                // For air devices inst2 carries the six-character code, and sendCmd turns the null
                // action id into "6".
                sendCmd(null, inst2);
            }

            // Debug commands also reach this point, so "&2" is shown and saved as a sent row like
            // any text.
            if (StringUtil.isNotNull(contString2) || repeatEntity != null) {
                if (repeatEntity == null) {
                    ChatMsgEntity entity = new ChatMsgEntity();
                    entity.setDate(getDate());
                    entity.setComMsg(false);
                    entity.setText(contString2);
                    entity.setSendCompleted(true);
                    entity.setMsgType("0");
                    entity.setMineOpenFireId(softApplication.getOpenFireUid());
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    // Clearing the box after reading it keeps the next air control click from
                    // echoing the same text again.
                    mEditTextContent2.setText("");
                    mListView.setSelection(mListView.getCount() - 1);
                }
                try {
                    // 保存聊天记录
                    showItemProgressbar(true);
                    showItemWarnIcon(true);

                    String uid = softApplication.getOpenFireUid();
                    int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0",
                            DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), contString2, "", "0", "",
                            System.currentTimeMillis() + "", "");
                    // A resend keeps its list position and only takes the new database id. A new
                    // row is the last list entry, which updateChatMsgEntity updates.
                    if (repeatEntity != null) {
                        repeatEntity.setSqliteDbId(dbid);
                    } else {
                        updateChatMsgEntity(dbid);
                    }
                    // 聊天信息界面,最后一次聊天时间
                    appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
                    appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                } catch (IllegalStateException e) {
                    // IllegalStateException is handled as a lost IM connection: log in again, tell
                    // the user and mark the row unsent.
                    reloginOpenFire();
                    ToastUtil.showToast(softApplication, "未连接至IM服务器");
                    e.printStackTrace();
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

    /**
     * 如果文本发送成功，更新该条目的数据库id
     */
    private void updateChatMsgEntity(int sqliteDbId) {
        // Assumes the row just added is the last one; with an empty adapter nothing happens.
        if (mAdapter.getCount() != 0) {
            ChatMsgEntity chatMsgEntity = mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
            chatMsgEntity.setSqliteDbId(sqliteDbId);
        }
    }

    /**
     * 如果消息发送失败，show出红色感叹号
     */
    private void showItemWarnIcon(boolean bool) {
        // false marks the newest row as not sent, which shows the warning icon and routes a long
        // press to the resend dialog.
        if (mAdapter.getCount() != 0) {
            ChatMsgEntity chatMsgEntity = mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
            chatMsgEntity.setSendCompleted(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    /**
     * 显示progressBar
     */
    private void showItemProgressbar(boolean bool) {
        // Toggles the spinner of the newest row and keeps the list scrolled to the end.
        if (mAdapter.getCount() != 0) {
            ChatMsgEntity chatMsgEntity = mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1);
            chatMsgEntity.setShowProgressbar(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    private String getDate() {
        // Current time formatted with DateUtil.yyyy_MM_dd_HHmmss, the same format used when
        // records are saved.
        return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
    }

    /**
     * show发送成功,删除消息alertDialog
     */
    private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList) {
        // Non-text rows can only be deleted, one at a time or all together.
        String[] items = new String[] { "删除本条消息", "删除全部消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(ChatDeviceActivity.this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        // 删除本条消息
                        if (which == 0) {
                            int sqliteDbId = chatMsgEntity.getSqliteDbId();
                            // The row leaves the list only if the database delete reports success,
                            // so list and database stay in step.
                            boolean bool = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
                            if (bool) {
                                chatMsgEntityList.remove(chatMsgEntity);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (which == 1) {
                            // 删除全部消息
                            boolean bool = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
                            if (bool) {
                                chatMsgEntityList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * show文本消息长按alertDialog
     */
    private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
            final List<ChatMsgEntity> chatMsgEntityList) {
        // Text rows can also be copied; a null text is copied as an empty string.
        String[] items = new String[] { "复制本条消息", "删除本条消息", "删除全部消息" };
        AlertDialog alertDialog = new AlertDialog.Builder(ChatDeviceActivity.this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 复制本条消息
                            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                            clipboardManager.setText(chatMsgEntity.getText() == null ? "" : chatMsgEntity.getText());
                        } else if (which == 1) {// 删除本条消息
                            int sqliteDbId = chatMsgEntity.getSqliteDbId();
                            boolean bool = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
                            if (bool) {
                                chatMsgEntityList.remove(chatMsgEntity);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (which == 2) {// 删除全部消息
                            boolean bool = appDataBaseHelper.deleteSomeoneAllChatRecord(db, openFireUid, fid);
                            if (bool) {
                                chatMsgEntityList.clear();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 通过handler把消息显示到列表
     */
    private void showChatMsgEntity(ChatMsgEntity entity) {
        // Goes through handler so worker threads can call it. The message code is the parsed
        // msgType, so a non-numeric type throws NumberFormatException here.
        Message msg = handler.obtainMessage();
        msg.what = Integer.parseInt(entity.getMsgType());
        msg.obj = entity;
        msg.sendToTarget();
    }

    // isGettingMsg stops a second page request from starting while one runs. isMsgEnd turns true
    // once a page comes back empty, after which the scroll listener stops asking.
    private boolean isGettingMsg = false;
    private boolean isMsgEnd = false;

    // Loads the next older page on a worker thread, using the adapter's current row count as the
    // offset, and inserts it at the top on the main thread.
    private void getChatMsgEntityHistroyList() {
        if (!isGettingMsg) {
            isGettingMsg = true; // 开始下拉获取数据，标示置为true
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
                            final List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db,
                                    openFireUid, fid, mAdapter.getCount());

                            if (null != chatMsgEntityList && chatMsgEntityList.size() > 0) {
                                secondHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Inserting at index 0 from the last element down keeps
                                        // page order: for a page a, b, c, the front of the list
                                        // becomes a, b, c. Rows already in the list are skipped by
                                        // equals.
                                        for (int i = chatMsgEntityList.size() - 1; i >= 0; i--) {
                                            ChatMsgEntity temp = chatMsgEntityList.get(i);
                                            if (!mChatMsgEntityList.contains(temp)) {
                                                mChatMsgEntityList.add(0, temp);
                                            }
                                        }
                                    }
                                });
                                appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);

                                // Posted after the insert runnable on the same handler, so the
                                // list already holds the new rows when code 3 refreshes the
                                // adapter.
                                secondHandler
                                        .obtainMessage(3,
                                                Integer.valueOf(chatMsgEntityList.size()))
                                        .sendToTarget();
                            } else {
                                // 数据加载完毕
                                isMsgEnd = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        isGettingMsg = false; // 下拉数据获取完毕，标示置为false
                    }
                }
            });
        }
    }

    /**
     * 发送预定义指令到快控服务器
     */
    private void sendPreDefineCmd(final String operMode) {

        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                JSONObject jb = new JSONObject();
                jb.put("CMD", "AFA0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", friendInfo.friendId);
                jb.put("operMode", operMode);
                jb.put("startTime", "0");

                String response = HttpRequestUtil.requestPost(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(response)) {
                    showMsg("发送失败");
                } else {
                    JSONObject resultJb = JSONObject.parseObject(response);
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

    private void sendCmd(String actionID, String inst) {
        // -1 matches no case in mHandler2, so a success redraws nothing.
        sendCmd(actionID, inst, -1);
    }

    // 指令发送
    private boolean cmdIsSending = false;

    // Posts an AEA0 device control request on a worker thread. An empty reply shows the timeout
    // row and a warning. A reply with DevStatus A002 is parsed at once; any other reply is parsed
    // only after a second device query by sdid returns something, and is otherwise handled like an
    // empty reply.
    private void sendCmd(final String actionID, final String inst, final int what) {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
            return;
        }
        if (cmdIsSending)
            return;
        cmdIsSending = true;
        // Remembered for parseResult, which replays it on mHandler2 when the server accepts the
        // command.
        this.what = what;
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                // Posted from the worker thread, so the newest row's spinner changes on the main
                // thread.
                mhandler.obtainMessage(ITEM_PROGRESS_SHOW, Boolean.valueOf(true)).sendToTarget();
                JSONObject jb = new JSONObject();
                jb.put("CMD", "AEA0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("duration", "");
                jb.put("devID", friendInfo.friendId);

                // A null action id, as passed for air codes, becomes "6".
                if (actionID == null) {
                    jb.put("actionID", "6");
                } else {
                    jb.put("actionID", actionID);
                }

                jb.put("inst", inst);
                jb.put("exeTime", "");

                // last_cmd keeps the instruction, or the action id when there is none; for example
                // "2" for a plug switched on.
                if (StringUtil.isNotNull(inst))
                    last_cmd = inst;
                else
                    last_cmd = actionID;

                String result = HttpRequestUtil.requestPostForDeviceContro(jb.toJSONString());
                if (StringUtil.isNullOrEmpty(result)) {
                    mhandler.obtainMessage(ITEM_WARN_SHOW, Boolean.valueOf(false)).sendToTarget();
                } else {
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String devstatus = jsonObject.getString("DevStatus");
                    if ("A002".equals(devstatus)) {
                        mhandler.obtainMessage(ITEM_PROGRESS_SHOW, Boolean.valueOf(false)).sendToTarget();
                        parseResult(result, null);
                    } else {
                        // 网络请求
                        HashMap<String, String> request = new HashMap<String, String>();
                        request.put("sdid", fid);
                        // Requests device info for fid before the reply is parsed; an empty answer
                        // is reported like an empty command reply.
                        String requestGetForDevice = HttpRequestUtil.requestGetForDevice(request, softApplication);

                        mhandler.obtainMessage(ITEM_PROGRESS_SHOW, Boolean.valueOf(false)).sendToTarget();
                        if (StringUtil.isNullOrEmpty(requestGetForDevice)) {
                            mhandler.obtainMessage(ITEM_WARN_SHOW, Boolean.valueOf(false)).sendToTarget();
                        } else {
                            parseResult(result, requestGetForDevice);
                        }
                    }
                }
                } finally {
                    cmdIsSending = false;
                }
            }
        });
    }

    // Reads a server reply. A DevStatus for this fid that differs from the adapter's is
    // rebroadcast as an N0A0 status push stamped with the current time. Then a body containing
    // "word" shows the word field when RTN is A7B0. Otherwise any RTN except A3B0 shows
    // msg.Content: AEB0 and AEB4 also replay what on mHandler2, and every other code gets a
    // failure prefix. Parse errors are printed and dropped.
    private void parseResult(String result, String deviceResult) {
        try {
            JSONObject jb = JSONObject.parseObject(result);
            String devstatus = jb.getString("DevStatus");
            String devid = jb.getString("devID");
            if (StringUtil.isNotNull(devstatus) && StringUtil.isNotNull(fid) && fid.equals(devid)) {
                if (mAdapter != null && !(mAdapter.getDevStatus().equals(devstatus))) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uptime", DateUtil.yyyyMMddHHmmss.format(new Date(System.currentTimeMillis())));
                    jsonObject.put("devStatus", devstatus);
                    jsonObject.put("CMD", "N0A0");
                    jsonObject.put("devID", fid);
                    Intent intent = new Intent("com.action.im.push.statues");
                    intent.putExtra("body", jsonObject.toJSONString());
                    sendBroadcast(intent);
                }
            }
            String rtn = jb.getString("RTN");
            // A plain substring check on the raw reply text, so any key or value containing "word"
            // picks this branch.
            if (result.contains("word")) {
                if ("A7B0".equals(rtn)) {
                    String words = jb.getString("word");
                    showMsg(words);
                }
            } else if (!"A3B0".equals(rtn)) {
                String content = jb.getJSONObject("msg").getString("Content");
                if ("AEB0".equals(rtn) || "AEB4".equals(rtn)) {
                    // what is the field set by the latest sendCmd; DEV_ON or DEV_OFF redraws the
                    // switch only at this point.
                    mHandler2.obtainMessage(what).sendToTarget();
                    showMsg(content);
                } else {// 发送失败提示信息
                    String msg = jb.getJSONObject("msg").getString("Content");
                    showMsg("发送失败：" + msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMsg(String msg) {
        showMsg(msg, true);
    }

    // Adds an incoming-style row with the given text. When isNeedWriteToDB is true it is also
    // saved, with the text in the received slot after the date and "1", where sent rows use the
    // slot before it and "0".
    private void showMsg(String msg, boolean isNeedWriteToDB) {
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(getDate());
        entity.setComMsg(true);
        entity.setText(msg);
        entity.setSendCompleted(true);
        entity.setMsgType("0");
        entity.setMineOpenFireId(openFireUid);
        entity.setFid(fid);
        showChatMsgEntity(entity);

        // The saved record id is written to this entity so that long-press delete can find it.
        // The row itself reaches the list through the handler.
        if (isNeedWriteToDB) {
            String date = entity.getDate();
            int dbid = appDataBaseHelper.saveChatRecordInfo(db, openFireUid, fid, "0", date, "", msg, "1", "",
                    System.currentTimeMillis() + "", "");
            entity.setSqliteDbId(dbid);
            appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
            appDataBaseHelper.updateFriendInfoLastChatTime(db, openFireUid, fid);
        }
    }

    // handle the untimely showMsg question
    Handler secondHandler = new Handler() {
        // Code 3 carries the size of the page just inserted at the top; the adapter is refreshed
        // and the list jumps to near that boundary.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 3:
                final int index = (Integer) msg.obj;
                mAdapter.notifyDataSetChanged();
                // The selection is posted to the list, so it applies after the refreshed rows are
                // laid out.
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.setSelection(index - 2);// -2为了显示出加载条，否则刚好跟开始位置重合，不能区分消息是否加载完毕
                    }
                });
                break;
            default:
                break;
            }
        }
    };

    private Handler handler = new Handler() {
        // Appends rows sent by showChatMsgEntity. Every code appends and jumps to the end; code 0,
        // the text type, also scrolls smoothly once the list has laid out.
        public void handleMessage(android.os.Message msg) {
            ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
            switch (msg.what) {
            case 0:
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);

                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListView.smoothScrollToPosition(mListView.getCount() - 1);
                    }
                });
                break;
            case 1:
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
                break;
            case 2:
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
                break;
            default:
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
                break;
            }
        };
    };

    private Handler mHandler2 = new Handler() {
        // Main-thread updates of the shared air state and the switch. The WHEELSELECTED codes
        // store a label and its AirCmdBuilder code, DEV_OFF and DEV_ON set devstatus_my and redraw
        // the switch, and UPDATALIST writes a timing reply into the chat and database.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case WHEELSELECTED_MODE:
                String string_mode = (String) msg.obj;
                mode_str = string_mode;
                mode_inst = AirCmdBuilder.getCmdCode(2, mode_str);
                break;
            case WHEELSELECTED_TEMP:
                String string_temp = (String) msg.obj;
                temp_str = string_temp;
                temp_inst = AirCmdBuilder.getCmdCode(3, temp_str);
                break;
            case WHEELSELECTED_WIND:
                String string_wind = (String) msg.obj;
                windspeed_str = string_wind;
                windspeed_inst = AirCmdBuilder.getCmdCode(4, windspeed_str);
                break;
            case WHEELSELECTED_WIND_OREN:
                String string_windoren = (String) msg.obj;
                winddirection_str = string_windoren;
                winddirection_inst = AirCmdBuilder.getCmdCode(5, winddirection_str);
                break;
            case DEV_OFF:
                devstatus_my = "A003";
                // KG devices use the second switch set (image_switch1); every other type redraws
                // the first.
                if ("KG".equals(friendInfo.bigType)) {
                    chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                    tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                } else {
                    chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                    tv_switch_on.setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case DEV_ON:
                devstatus_my = "A004";
                if ("KG".equals(friendInfo.bigType)) {
                    tv_switch_on1.setTextColor(getResources().getColor(R.color.switch_on));
                    chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
                } else {
                    tv_switch_on.setTextColor(getResources().getColor(R.color.switch_on));
                    chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);
                }
                break;
            case UPDATALIST: // 接收到推送消息时的处理
                ChatToChaKonge_Msg mmb = (ChatToChaKonge_Msg) msg.obj;
                // showMsg saves this text, so timing replies stay in the history.
                showMsg(mmb.getMsg());
                break;
            }
        };

    };

    /* 设备多选对话框的列表 */
    private ListView lv;

    /**
     * 显示设备多选对话框
     */
    private void showdialog(Context context, final String[] arrayFruit, String title,
            final boolean[] arrayFruitSelected) {

        // Multi-choice device picker. Row 0 selects or clears all, and confirm sends one flag per
        // row, 1 for checked, to mhandler as code 200.
        Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
                .setMultiChoiceItems(arrayFruit, arrayFruitSelected, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {

                        // 让数组按照 checkBox 的选中状态来更新
                        arrayFruitSelected[which] = isChecked;
                        // Checking row 0 checks every row in the ListView and marks rows 1 onward
                        // as selected, while row 0's own flag is reset to false so that only real
                        // devices are reported.
                        if (which == 0 && isChecked) {
                            SparseBooleanArray sb = lv.getCheckedItemPositions();
                            int i;
                            for (i = 0; i <= arrayFruit.length; i++) {
                                if (!sb.get(i)) {
                                    lv.setItemChecked(i, true);
                                }
                            }
                            for (i = 0; i < arrayFruitSelected.length; i++) {
                                arrayFruitSelected[i] = true;
                                if (i == 0) {
                                    arrayFruitSelected[0] = false;
                                }
                            }
                        } else if (which == 0 && !isChecked) {
                            // Unchecking row 0 unchecks every row and clears all flags.
                            SparseBooleanArray sb = lv.getCheckedItemPositions();
                            int i;
                            for (i = 0; i <= arrayFruit.length; i++) {
                                if (sb.get(i)) {
                                    lv.setItemChecked(i, false);
                                }
                            }
                            for (i = 0; i < arrayFruitSelected.length; i++) {
                                arrayFruitSelected[i] = false;
                            }
                            lv.clearChoices();
                        }
                    }

                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // selectedindex[] 标示 选中还是没选中的状态[非0即1]
                        int[] selectedindex = new int[arrayFruit.length];
                        StringBuilder stringBuilder = new StringBuilder();
                        // Builds a 0/1 flag per row. With devices A and B and select-all, the
                        // flags [false, true, true] become [0, 1, 1].
                        for (int i = 0; i < arrayFruitSelected.length; i++) {
                            if (arrayFruitSelected[i] == true) {
                                stringBuilder.append(arrayFruit[i] + "、");
                                selectedindex[i] = 1;

                            }

                        }
                        // Code 200 on mhandler turns the flags into the device list for the input
                        // box tags.
                        Message message = mhandler.obtainMessage(200, 0, 0, selectedindex);
                        mhandler.sendMessage(message);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        // The dialog's ListView is kept in lv before showing, so the select-all handler can change
        // row checks.
        lv = ((AlertDialog) alertDialog).getListView();
        alertDialog.show();
    }

    Handler mhandler = new Handler() {
        // Main-thread handler for worker results. Code 200 builds the picked device list and tags
        // it, 365 sets the adapter status, and the item codes change the newest row's spinner or
        // show a timeout row with a warning.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 200:
                int[] selecteddevices = (int[]) msg.obj;
                devicesliat = new ArrayList<FamilyInfoDevice>();
                // Starts at 1 because index 0 is the select-all row; flags [0, 1, 1] add
                // my_devices[0] and my_devices[1].
                for (int i = 1; i < selecteddevices.length; i++) {
                    if (selecteddevices[i] == 1) {
                        devicesliat.add(my_devices.get(i - 1));
                    }
                }
                setAtContent();
                break;
            case 365:
                String devstatus = (String) msg.obj;
                mAdapter.setDevStatus(devstatus);
                mAdapter.notifyDataSetChanged();
                break;
            case ITEM_PROGRESS_SHOW:
                boolean bool = (Boolean) msg.obj;
                showItemProgressbar(bool);
                break;
            case ITEM_WARN_SHOW:
                // The timeout row is added through handler, so showItemWarnIcon below runs on the
                // row that was newest before the timeout row is appended.
                showMsg("执行超时");
                bool = (Boolean) msg.obj;
                showItemWarnIcon(bool);
                break;
            }
            super.handleMessage(msg);
        };
    };

    /**
     * 将选中的设备以@标签的形式追加到输入框
     */
    private void setAtContent() {
        // Appends each picked device to the input box as a tag: @ plus the name plus two carriage
        // returns. An image span drawn by TextDrawable covers the @ and the name. For the name
        // Lamp the span covers indexes 0 to 5, leaving the two returns as plain text.
        if (devicesliat == null || devicesliat.size() == 0)
            return;
        for (int i = 0; i < devicesliat.size(); i++) {
            SpannableString spannableString = new SpannableString("@" + devicesliat.get(i).devName + "\r\r");
            TextDrawable td = new TextDrawable(softApplication);
            td.setText("@" + devicesliat.get(i).devName);
            td.setTextAlign(Layout.Alignment.ALIGN_CENTER);
            Bitmap drawableToBitmap = ImageUtil.drawableToBitmap(td);
            ImageSpan imageSpan = new ImageSpan(softApplication, drawableToBitmap);
            spannableString.setSpan(imageSpan, 0, devicesliat.get(i).devName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mEditTextContent2.append(spannableString);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SETTING is handled. Any returned data intent closes this screen, whatever the
        // result code.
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

    // Latest location values, filled in locationFinish.
    String longitude = "";
    String latitude = "";
    String cityname = "";
    String area = "";

    @Override
    public void locationFinish(AMapLocation amapLocation) {
        super.locationFinish(amapLocation);
        latitude = amapLocation.getLatitude() + "";
        longitude = amapLocation.getLongitude() + "";
        cityname = amapLocation.getCity();
        area = amapLocation.getDistrict();
        sendaddtoservice(longitude, latitude, cityname, area);
        stopLocation();
    }

    private void sendaddtoservice(final String lng, final String lat, final String city, final String area) {
        // Location report (A8A0) for the stored user, skipped without a network; its response is
        // ignored.
        if (NetUtil.isNetDeviceAvailable(softApplication)) {
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String uid = "";
                    uid = sharedp.getUserId();
                    JSONObject jb = new JSONObject();
                    jb.put("CMD", "A8A0");
                    jb.put("wifiMAC", softApplication.getWifimac());
                    jb.put("sender", uid);
                    jb.put("IMGroup", "");
                    jb.put("lng", lng);
                    jb.put("lat", lat);
                    jb.put("city", city);
                    jb.put("area", area);
                    HttpRequestUtil.requestPost(jb.toJSONString());
                }
            });
        }
    }

    /**
     * 发送文本消息
     */
    private void sendMessage(final String message, final String devID, final String actionID) {
        // Sends chat text to the device as an A7A0 request with the given action id. A non-empty
        // reply goes through parseResult, where an A7B0 reply with a word field becomes an
        // incoming row; an empty reply shows nothing.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {

                JSONObject jb = new JSONObject();
                jb.put("CMD", "A7A0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("devID", devID);
                jb.put("msg", message);
                jb.put("actionID", actionID);

                String result = HttpRequestUtil.requestPostForDeviceContro(jb.toJSONString());
                if (!StringUtil.isNullOrEmpty(result)) {
                    parseResult(result, null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (StringUtil.isNotNull(last_cmd) && (softApplication.getUserInfo() != null)) {
            FamilyInfoDevice device = new FamilyInfoDevice();
            device.bigType = friendInfo.bigType;
            device.brand = friendInfo.brand;
            device.devID = friendInfo.friendId;
            device.devName = friendInfo.nickname;
            device.devType = friendInfo.devType;
            device.lastInst = device.new LastInst();
            device.lastInst.inst = last_cmd;
            appDataBaseHelper.modifyFamilyDeviceInfo(db, null, softApplication.getUserInfo().user_id, device);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.removeOnTimeBackListener();
        }
        mSpeechUtil.recycle();
        mSpeechUtil = null;
        if (chatdeviceactivity == this) {
            chatdeviceactivity = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void showPopWindow(View v) {
        // Only builds the pop-up into the popupWindow field. Callers show it with showAsDropDown,
        // and the item clicks dismiss it through the same field.
        popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);// 创建PopupWindow实例
        // Focusable, so the pop-up receives touches and the back key while open.
        popupWindow.setFocusable(true);
        // 设置PopupWindow以外的地方是可以触摸的
        popupWindow.setOutsideTouchable(true);
        // 这一步是为了点击除菜单以外的区域，让菜单消失。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isBoundedByOther) {
                Intent intent = getIntent();
                intent.putExtra("devId", fid);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            } else if (facerelativelayout.hideFaceView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 进入聊天界面，清空此人未读消息
    private void clearUnReadMsg() {
        // Clears the stored unread count for this device, then clears notification 3 and the read
        // messages in the chat service when it is bound.
        appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.clearSingleNotification(3);
            chatBinder.clearReadMsg();
        }
    }

    /* 初始化设定两个按键 的指令 */
    private void initDefaultInstType() {
        // Plug devices get one action code, "0". Air devices get five codes, "0", "0", "08", "0",
        // "0", the same defaults as the instruction fields. Other values leave both arrays as they
        // were.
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
     * 获取子设备默认显示
     */
    private void initBottomShow() {
        // Restores the controls from the device's stored last instruction. The local last_cmd
        // hides the field of the same name and falls back to "2" when empty.
        String[] fields = appDataBaseHelper.getFieldByUserId(db, null, null, friendInfo.friendId);
        String last_cmd = fields[0]; // 获取最后的指令值
        LogUtil.log("最后的指令 ： " + last_cmd);
        if (StringUtil.isNullOrEmpty(last_cmd))
            last_cmd = "2";
        if (StringUtil.isNotNull(last_cmd)) {
            // Plug devices: a single-character code is compared with CMD_OPEN_OR_CLOSE_KG[1] to
            // pick on or off, and any longer code is shown as on. The redraw is queued on
            // mHandler2.
            if ("1".equals(devicetype_jump)) {
                if (last_cmd.length() == 1) {// 红外插控
                    if ((AirCmdBuilder.CMD_OPEN_OR_CLOSE_KG[1].equals(last_cmd))) {
                        mHandler2.sendEmptyMessage(DEV_ON);
                    } else {
                        mHandler2.sendEmptyMessage(DEV_OFF);
                    }
                } else {
                    mHandler2.sendEmptyMessage(DEV_ON);
                }
            } else {
                // Air devices: only six-character codes are parsed, as switch, mode, two-digit
                // temperature, speed and direction, so "100830" splits into 1, 0, 08, 3, 0. Other
                // lengths, such as the "2" fallback, leave the controls at their defaults.
                if (last_cmd.length() == 6) {// 空挂
                    String tempCode = last_cmd.substring(0, 1);
                    // CMD_OPEN_OR_CLOSE[0] or [2] in the first position draws both switch sets
                    // off; anything else draws them on.
                    if ((AirCmdBuilder.CMD_OPEN_OR_CLOSE[0].equals(tempCode))
                            || AirCmdBuilder.CMD_OPEN_OR_CLOSE[2].equals(tempCode)) {
                        tv_switch_on.setTextColor(getResources().getColor(R.color.black));
                        tv_switch_on1.setTextColor(getResources().getColor(R.color.black));
                        chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_off);
                        chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_off);
                        devstatus_my = "A003";
                    } else {
                        tv_switch_on.setTextColor(getResources().getColor(R.color.switch_on));
                        tv_switch_on1.setTextColor(getResources().getColor(R.color.switch_on));
                        chatdevice_onoff_iv.setImageResource(R.drawable.new_switch_on);
                        chatdevice_onoff_iv1.setImageResource(R.drawable.new_switch_on);
                        devstatus_my = "A004";
                    }

                    tempCode = last_cmd.substring(1, 2);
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

                    tempCode = last_cmd.substring(2, 4);
                    temp_str = AirCmdBuilder.getStrCode(3, tempCode);
                    // The label from the table is parsed as an integer for the +/- buttons before
                    // ℃ is added to temp_str.
                    temp = Integer.parseInt(temp_str);
                    text_temp.setText(temp_str + "℃");
                    temp_inst = tempCode;
                    temp_str = temp_str + "℃";

                    tempCode = last_cmd.substring(4, 5);
                    windspeed_inst = tempCode;
                    windspeed_str = AirCmdBuilder.getStrCode(4, tempCode);
                    text_windspeed.setText(windspeed_str);
                    if (AirCmdBuilder.CMD_WIND[0].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_auto);
                    } else if (AirCmdBuilder.CMD_WIND[1].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_smallwind);
                    } else if (AirCmdBuilder.CMD_WIND[2].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_middlewind);
                    } else if (AirCmdBuilder.CMD_WIND[3].equals(tempCode)) {
                        image_windspeed.setBackgroundResource(R.drawable.new_bigwind);
                    }

                    tempCode = last_cmd.substring(5, 6);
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
    }

    // Echoes text as a sent row and saves it. Nothing happens without a network, for empty text,
    // or while a command is in flight. The click handlers call this just before sendCmd, which
    // drops the command in that last case too.
    private void addStrToScreen(String str) {
        if (NetUtil.isNetDeviceAvailable(getApplicationContext())) {
            if (StringUtil.isNotNull(str)) {
                if (cmdIsSending)
                    return;
                ChatMsgEntity entity = new ChatMsgEntity();
                entity.setDate(getDate());
                entity.setComMsg(false);
                entity.setText(str);
                entity.setSendCompleted(true);
                entity.setMsgType("0");
                entity.setMineOpenFireId(softApplication.getOpenFireUid());
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();
                mListView.setSelection(mListView.getCount() - 1);
                try {
                    // 保存聊天记录
                    showItemProgressbar(true);
                    showItemWarnIcon(true);

                    String uid = softApplication.getOpenFireUid();
                    int dbid = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0",
                            DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), str, "", "0", "",
                            System.currentTimeMillis() + "", "");
                    // The new row is the last one, so updateChatMsgEntity attaches the database id
                    // that long-press delete needs.
                    updateChatMsgEntity(dbid);
                    // 聊天信息界面,最后一次聊天时间
                    appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
                    appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                } catch (IllegalStateException e) {
                    // An IllegalStateException marks the row unsent without a toast.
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

    /**
     * 登陆后查看xmpp连接是否正常
     */
    private void handleXmppConnect() {
        // getConnection(true) supplies the connection. An authenticated one gets an available
        // presence; anything else, including a thrown exception, triggers reloginOpenFire.
        XMPPConnection connection = XmppConnection.getConnection(true);

        try {
            if ((connection != null) && connection.isAuthenticated()) {
                Presence presence = new Presence(Presence.Type.available);
                connection.sendPacket(presence);
            } else {
                ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
                reloginOpenFire();
            }
        } catch (Exception e) {
            reloginOpenFire();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard and the face panel; returning false leaves the
        // event to the list.
        CommonUtil.hideSoftKey(ChatDeviceActivity.this);
        if (facerelativelayout != null) {
            facerelativelayout.hideFaceView();
        }
        return false;
    }

    /**
     * 接收到的语音转换的文本
     */
    @Override
    public void listenVoice(String content) {

        // Recognized speech is echoed, then sent to the application's current device as an A7A0
        // text message; empty results are only logged.
        String devID = softApplication.getDeviceBeen().friendId;
        String actionID = "";
        if (StringUtil.isNotNull(content)) {
            addStrToScreen(content);
            sendMessage(content, devID, actionID);
        } else {
            LogUtil.log("没听懂你说什么！！！");
        }
    }
}
