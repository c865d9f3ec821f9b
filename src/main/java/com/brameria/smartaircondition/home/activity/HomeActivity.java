/*
 * Runs the app's home screen: a two-page pager with a conversation list on page 0 and a contact
 * list of bound devices and family members on page 1, plus a radio group and a sliding line
 * indicator that follow the pager. Data comes from the local database through appDataBaseHelper
 * and db on worker threads. The workers post results to SubInterfaceHandler, which updates the
 * adapters on the UI thread. refreshFriendList rebuilds friendInfoList with devices first, then
 * calls getMsgList to derive conversation items from it. Broadcast receivers, the BoxinReceiver
 * listener and the chat-service listener trigger these refreshes, and the isFriendListRefreshing
 * flag keeps them from overlapping. refreshDeviceInfo applies pushed device changes to both
 * adapters and the database.
 */
package com.brameria.smartaircondition.home.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.bluetooth.BluetoothUtil;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.bean.BoxinItem;
import com.brameria.smartaircondition.chat.deviceface.FaceConversionUtilForDevice;
import com.brameria.smartaircondition.chat.util.FaceConversionUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.facservice.activity.FactoryService;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.activity.SubDeviceStatuesActivity;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.friend.activity.AddFamily;
import com.brameria.smartaircondition.friend.activity.FriendInfoActivity;
import com.brameria.smartaircondition.friend.activity.NewFriend;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.guide.activity.GuideActivityFir;
import com.brameria.smartaircondition.home.adapter.ContactAdapter;
import com.brameria.smartaircondition.home.adapter.HomePagerAdapter;
import com.brameria.smartaircondition.home.adapter.MessageAdapter;
import com.brameria.smartaircondition.home.been.CheckAppVersionResponse;
import com.brameria.smartaircondition.home.parser.CheckAppVersionParser;
import com.brameria.smartaircondition.home.view.LineView;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.mainc_communicationlist.activity.ContactUsActivity;
import com.brameria.smartaircondition.receiver.BoxinReceiver;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.service.TopWindowService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.setting.activity.AboutUs;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.util.AppInfoUtil;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.CustomDialog;
import com.brameria.smartaircondition.widget.xlistview.XListView;
import com.brameria.smartaircondition.wifi.activity.WifiSetting;
import com.brameria.smartaircondition.wx.activity.WxMessageActivity;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Hosts both lists and acts as the listener for pager, radio group, list item clicks, popup
 * dismissal and popup touches, so every one of these callbacks is routed through this single
 * object.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends SubDeviceStatuesActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, View.OnTouchListener {
    private ViewPager mViewPager;
    private LineView mLineView;
    private RadioGroup mRadioGroup;
    private ImageView iv_more, iv_add, iv_newFriendDot;
    /**
     * Request code for ChatDeviceActivity; on RESULT_OK its "devId" extra names a device to drop
     * from the contacts, the database and the conversation list.
     */
    public final static int CHAT_TO_DEVICE = 2007;
    /**
     * Request code used whenever WifiSetting is started for a result, from the add-device menu
     * item or from a type 4355 contact row.
     */
    private final static int BLUETOOTH_CODE = 2008;
    /**
     * Message code that carries a parsed CheckAppVersionResponse from the version-check worker to
     * the handler.
     */
    private final static int CHECK_VERSION = 2009;
    /**
     * Backing list of contacts, with devices first and then people; refreshFriendList replaces it
     * with a new list on a worker thread, and REFRESH_FRIEND hands the new object to conAdapter.
     */
    private List<FriendInfo> friendInfoList;
    private ContactAdapter<FriendInfo> conAdapter;
    private MessageAdapter msgAdapter;
    private XListView msgListView, conListView;
    private CustomDialog customDialog;
    private PopupWindow pw;
    private View progressMessageView;
    /**
     * Set by the chat service's new-friend callback and cleared when the first contact header is
     * tapped; onResume copies it onto the red dot so the dot survives trips to other screens.
     */
    private boolean isNeedShowNewFriendChanged = false;
    /**
     * Message codes handled by SubInterfaceHandler: REFRESH_MESSAGE carries a List<BoxinItem>
     * (possibly null), and REFRESH_FRIEND carries nothing and rebinds friendInfoList.
     */
    protected final static int REFRESH_MESSAGE = 2004, REFRESH_FRIEND = 2005;
    /**
     * Request code whose result is only logged as the returned Uri.
     */
    private static final int REQUEST_EX = 0x1112;
    /**
     * Pager pages in index order; index 0 is the message page and index 1 the contact page, as
     * added in initView.
     */
    private List<View> views = new ArrayList<View>();
    private NewFriendReceiver receiver;
    private BroadcastReceiver mScreenReceiver;
    private BroadcastReceiver queryFamilyFialedBroadCast;
    /** The home whose listener BoxinReceiver holds; a newer home may have replaced it. */
    private static HomeActivity boxinListenerOwner;
    /**
     * Guard shared by the UI thread and worker threads; refreshFriendList sets it and its worker
     * clears it after posting REFRESH_FRIEND, while onResume and the BoxinReceiver callback skip
     * getMsgList while it is set.
     */
    private boolean isFriendListRefreshing = false;

    /**
     * Supplies the layout before the view-setup hooks run.
     */
    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_home2);
    }

    /**
     * Creates the handler and the empty friendInfoList before registering receivers, because the
     * BoxinReceiver callback and the handler both read them.
     */
    @Override
    public void dealLogicBeforeInitView() {
        // Paired with BluetoothUtil.resetBluetooth in onDestroy.
        BluetoothUtil.saveBluetoothState();
        // Must exist before any worker posts REFRESH_MESSAGE, REFRESH_FRIEND or CHECK_VERSION
        // through it.
        mInterfaceHandler = new SubInterfaceHandler(this);
        friendInfoList = new ArrayList<FriendInfo>();
        /**
         * 注册刷新消息列表的广播
         */
        this.registBoxinRefreshBroadcast();
        /**
         * 注册手机锁屏广播
         */
        this.registScreenLockedBroadcast();
        /**
         * 注册新好友广播
         */
        this.registNewFriendReceiver();
        // A local (in-app) broadcast, so it is unregistered through the same LocalBroadcastManager
        // in onDestroy.
        LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.query.family.fail");
        queryFamilyFialedBroadCast = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // conListView is created only in initView, which runs after this registration, so
                // a failure broadcast that arrives early must be ignored.
                if (conListView != null) {
                    conListView.stopRefresh();
                    // Stopping the pull-to-refresh and stamping the time ends a refresh that
                    // onRefresh left running after CommonUtil.queryFamily returned true.
                    conListView.setRefreshTime(CommonUtil.getRefreshDate());
                }
            }
        };
        lbManager.registerReceiver(queryFamilyFialedBroadCast, filter);
    }

    /**
     * Inflates the two pager pages and adds the contact headers; the order of views.add decides
     * which page each list lands on.
     */
    @Override
    public void initView() {
        findViewById(R.id.iv_search).setOnClickListener(this);
        findViewById(R.id.ll_home_add).setOnClickListener(this);
        findViewById(R.id.ll_home_find).setOnClickListener(this);
        findViewById(R.id.ll_home_warn).setOnClickListener(this);
        iv_more = (ImageView) findViewById(R.id.iv_more);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        mLineView = (LineView) findViewById(R.id.line_view);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
        //初始化布局
        LayoutInflater mInflater = LayoutInflater.from(this.getApplicationContext());
        /**
         * 初始化消息列表
         */
        View view_message = mInflater.inflate(R.layout.layout_home_section1, null);
        msgListView = (XListView) view_message.findViewById(R.id.home_sec1_listview);
        views.add(view_message);
        progressMessageView = view_message.findViewById(R.id.home_sec3_empty);
        // The empty/progress view stays visible until the first REFRESH_MESSAGE reaches the
        // handler, which hides it whether or not a list arrived.
        progressMessageView.setVisibility(View.VISIBLE);
        View view_test = view_message.findViewById(R.id.tv_test_wx);
        // The test entry is hidden, yet it keeps its click listener, so it opens WxMessageActivity
        // through onClickEvent if it is ever made visible.
        view_test.setVisibility(View.GONE);
        view_test.setOnClickListener(this);
        /**
         * 初始化联系人列表
         */
        View view_about_us = mInflater.inflate(R.layout.layout_home_section3, null);
        conListView = (XListView) view_about_us.findViewById(R.id.home_sec3_listview);
        views.add(view_about_us);
        /**
         * 新的家人
         */
        View header = mInflater.inflate(R.layout.item_home_contact_header, null);
        ((TextView) header.findViewById(R.id.tv_name)).setText("新的家人");
        ((ImageView) header.findViewById(R.id.iv_header)).setImageResource(R.drawable.homepage_new);
        // The red dot shown when a new friend request is pending; bindChatService and onResume
        // toggle it.
        iv_newFriendDot = (ImageView) header.findViewById(R.id.tab_new_friend);
        // Header order matters: onItemClick treats position 1 as this first header and position 2
        // as the statistics header added next.
        conListView.addHeaderView(header);
        /**
         * 用电统计
         */
        header = mInflater.inflate(R.layout.item_home_contact_header, null);
        ((TextView) header.findViewById(R.id.tv_name)).setText("用电统计");
        ((ImageView) header.findViewById(R.id.iv_header)).setImageResource(R.drawable.homepage_statistics);
        // The second header drops its divider.
        header.findViewById(R.id.divider).setVisibility(View.GONE);
        conListView.addHeaderView(header);
        TextView tv_devname = (TextView) this.findViewById(R.id.tv_devname);
        tv_devname.setText("U控");
    }

    @Override
    public void dealLogicAfterInitView() {
        iv_add.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        HomePagerAdapter mHomePagerAdapter = new HomePagerAdapter(views);
        mViewPager.setAdapter(mHomePagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        // The message list has no pull gestures; it is refreshed only by code (onResume,
        // BoxinReceiver and refreshFriendList).
        msgListView.setPullLoadEnable(false);
        msgListView.setPullRefreshEnable(false);
        // The message adapter is built with the logged-in user's id, read from
        // softApplication.getUserInfo().
        msgAdapter = new MessageAdapter(getApplicationContext(), softApplication.getUserInfo().user_id);
        msgListView.setAdapter(msgAdapter);
        msgListView.setOnItemClickListener(this);
        // The contact list gets pull-to-refresh but no load-more, which is why onLoadMore is left
        // empty.
        conListView.setPullLoadEnable(false);
        //当视图滑到正向顶部某一定距离时,提升下拉刷新手势的识别;
        conListView.setPullRefreshEnable(true);
        conListView.setRefreshTime(CommonUtil.getRefreshDate());
        conListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // With no network the spinner stops at once; otherwise it stops only if
                // queryFamily reports that no query was started, and a started query is ended
                // later by the failure broadcast or by refreshDeviceInfo type 4353.
                if (!NetUtil.isNetDeviceAvailable(softApplication)) {
                    conListView.stopRefresh();
                    showToastHandle(R.string.network_is_not_available);
                } else {
                    boolean b = CommonUtil.queryFamily();
                    if (!b) {
                        conListView.stopRefresh();
                    }
                }
            }

            @Override
            public void onLoadMore() {

            }
        });
        // The adapter starts on the empty list made in dealLogicBeforeInitView; REFRESH_FRIEND
        // later hands it the rebuilt list.
        conAdapter = new ContactAdapter<FriendInfo>(getApplicationContext());
        conAdapter.setDataList(friendInfoList);
        conListView.setAdapter(conAdapter);
        conListView.setOnItemClickListener(this);
        /**
         * 绑定聊天服务
         */
        bindChatService();
        /**
         * 刷新好友列表
         */
        refreshFriendList();
        /**
         * 加载表情
         */
        this.loadFace();
        /**
         * 是否显示新引导
         */
        boolean showGuide = sharedp.isShowGuide();
        // The screen width sets the indicator geometry: the line is half the width, so with 1080
        // px it is 540 px long and starts at 0 for the left tab or 540 for the right.
        int width = DensityUtil.getWidth(softApplication);
        if (showGuide) {
            // When the guide flag is set, the third radio child is clicked, which through
            // onCheckedChanged moves the pager, and the line is placed on the right half.
            mRadioGroup.getChildAt(2).performClick();
            mLineView.setPos(width / 2, width / 2);
        } else {
            mLineView.setPos(0, width / 2);
        }
        String vendor = softApplication.getAppInfo().vendor;
        // The version check runs only when the shared preference asks for a friend refresh, and
        // onResume uses the same flag to request the roster.
        if (sharedp.isNeedFreshFriend()) {
            checkappvesion(vendor);
        }
        /**
         * 上传场景识别器
         */
        sendScene("start");
    }

    /**
     * Each time the screen returns: it reports the "run" scene, syncs the new-friend dot, reloads
     * conversations and, when flagged, asks the chat service for the roster.
     */
    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 上传场景识别器
         */
        sendScene("run");
        if (isNeedShowNewFriendChanged)
            iv_newFriendDot.setVisibility(View.VISIBLE);
        else
            iv_newFriendDot.setVisibility(View.INVISIBLE);
        // getMsgList runs on the UI thread here, guarded by the flag so it does not overlap a
        // worker refresh; its result still arrives through the handler.
        if (msgAdapter != null && !isFriendListRefreshing) {
            isFriendListRefreshing = true;
            getMsgList(friendInfoList);
            isFriendListRefreshing = false;
        }
        if (sharedp.isNeedFreshFriend()) {
            ChatServiceHandler serviceHandler = ChatServiceHandler.getInstance();
            ChatService.ChatBinder chatBinder = serviceHandler.getBinder();
            // The roster request is skipped when the chat service is not bound.
            if (chatBinder != null) {
                chatBinder.roster();
            }
        }
    }

    /**
     * Single click dispatcher for the header buttons, both popup menus and the logout dialog's
     * buttons, keyed by view id.
     */
    @Override
    public void onClickEvent(View view) {
        Intent intent;
        switch (view.getId()) {
            // Confirm in the logout dialog: dismiss the dialog and forget it, then log out.
            case R.id.tv_yes:
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                logout();
                break;
            case R.id.tv_false:
                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                    customDialog = null;
                }
                break;
            case R.id.iv_add:
                showAddPopuwindow();
                break;
            case R.id.iv_more:
                showMorePopuwindow();
                break;
            case R.id.tv_test_wx:
                intent = new Intent(softApplication, WxMessageActivity.class);
                startActivity(intent);
                break;
            // The header add button and the popup's add-device item share this branch; the popup
            // is closed first so the shared pw field is cleared.
            case R.id.ll_home_add:
            case R.id.tv_adddevice:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                softApplication.setWifijump("2");
                // Chooses the setup flow from the low four bits of bluetooth_way: 0x12 & 0x0f = 2
                // opens the guide, while 0x10 & 0x0f = 0 opens WifiSetting for a result.
                if ((softApplication.bluetooth_way & 0x0f) != 0) {
                    intent = new Intent(softApplication, GuideActivityFir.class);
                    intent.putExtra("isFromInner", true);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), WifiSetting.class);
                    startActivityForResult(intent, BLUETOOTH_CODE);
                }
                break;
            case R.id.ll_home_find:
                intent = new Intent(getApplicationContext(), StatisticalActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_home_warn:
                intent = new Intent(getApplicationContext(), WarnActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_add_family:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                intent = new Intent(getApplicationContext(), AddFamily.class);
                startActivity(intent);
                break;
            case R.id.tv_info_and_password:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                intent = new Intent(getApplicationContext(), Setting.class);
                startActivity(intent);

                break;
            case R.id.tv_about_us:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                startActivity(new Intent(getApplicationContext(), AboutUs.class));
                break;
            case R.id.tv_service:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                intent = new Intent(getApplicationContext(), FactoryService.class);
                startActivity(intent);
                break;
            case R.id.tv_contact_us:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                startActivity(intent);
                break;
            // Logout is not immediate; it opens a confirm dialog whose tv_yes and tv_false buttons
            // come back through this same method.
            case R.id.tv_log_out:
                if (pw != null) {
                    pw.dismiss();
                    pw = null;
                }
                showLogoutDialog();
                break;
        }
    }

    /**
     * 注销登录对话框
     */
    private void showLogoutDialog() {
        // Dialog width is six sevenths of the screen using integer math with the multiply done
        // first, for example 1080 * 6 / 7 = 925.
        int width = DensityUtil.getWidth(softApplication);
        width = width * 6 / 7;
        customDialog = new CustomDialog(this, R.layout.dialog_logout, width, R.style.dialog);
        // Touches outside do not close it, so the dialog ends only through tv_yes or tv_false.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.findViewById(R.id.tv_yes).setOnClickListener(this);
        customDialog.findViewById(R.id.tv_false).setOnClickListener(this);
        customDialog.show();
    }

    /**
     * 注销，清空缓存记录
     */
    private void logout() {
        // Clears the stored chat with "customerservice_lv" for this account before the login state
        // is reset.
        appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
        // Marks the user logged out and resets the first-login and checked flags so the next start
        // goes through login.
        softApplication.setLoginStatus(false);
        sharedp.setIsLoginFirest(true);
        sharedp.setIschecked(false);
        /** 结束服务与退出 **/
        softApplication.quit();
        XmppConnection.closeConnection();
        ChatServiceHandler.getInstance().removeBind();
        CoreServiceHanlder.getInstance().removeBind();
        Intent intent = new Intent(softApplication, UHomeLogin.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles returns from ChatDeviceActivity and from the content picker; results other than
     * RESULT_OK are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EX) {

                Uri uri = data.getData();
                LogUtil.log("select: " + uri);

            } else if (requestCode == CHAT_TO_DEVICE) {
                // Finds the first contact whose friendId equals the returned id and removes it
                // from the contact adapter, the friend table and the message adapter, then stops
                // searching.
                String devID = data.getStringExtra("devId");
                if (friendInfoList == null)
                    return;
                for (int i = 0; i < friendInfoList.size(); i++) {
                    FriendInfo friendInfo = friendInfoList.get(i);
                    if (friendInfo.friendId.equals(devID)) {
                        conAdapter.removeFriendById(friendInfo.friendId);
                        appDataBaseHelper.deleteFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                        if (msgAdapter != null)
                            msgAdapter.removeItem(friendInfo);
                        break;
                    }
                }
            } else if (requestCode == BLUETOOTH_CODE) {
                FamilyInfoDevice familyInfoDevice = softApplication.familyInfoDevice;
            }
        }
    }

    /**
     * 显示popuwindow
     */
    private void showAddPopuwindow() {
        // Acts as a toggle on the single pw field shared with showMorePopuwindow: if any popup is
        // open, a tap on the icon only closes it.
        if (pw != null) {
            pw.dismiss();
            pw = null;
        } else {
            View pwView = View.inflate(this, R.layout.pw_add, null);
            pw = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so the outside-touch setting below can dismiss the
            // window on older Android versions.
            pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            pw.setOutsideTouchable(true);
            // Drops down from iv_add shifted 10 dp right and 50 dp up, with dp converted to pixels
            // by DensityUtil.
            pw.showAsDropDown(iv_add, DensityUtil.dip2px(getApplicationContext(), 10.0F), -DensityUtil.dip2px(softApplication, 50.0F));
            // onDismiss clears pw, so a popup closed by an outside touch can be reopened on the
            // next tap.
            pw.setOnDismissListener(this);
            pwView.findViewById(R.id.tv_add_family).setOnClickListener(this);
            TextView tv_adddevice = (TextView) pwView.findViewById(R.id.tv_adddevice);
            tv_adddevice.setOnClickListener(this);
            tv_adddevice.setText("添加U控");
            // Touching these filler views goes to onTouch, which closes the popup.
            pwView.findViewById(R.id.ll_temp).setOnTouchListener(this);
            pwView.findViewById(R.id.tv_temp).setOnTouchListener(this);
        }
    }

    /**
     * Same toggle rule as showAddPopuwindow, sharing pw, so only one of the two menus can be open
     * at a time.
     */
    private void showMorePopuwindow() {
        if (pw != null) {
            pw.dismiss();
            pw = null;
        } else {
            View pwView = View.inflate(this, R.layout.pw_more, null);
            pw = new PopupWindow(pwView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pw.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
            pw.setOutsideTouchable(true);
            // Also anchored to iv_add, but shifted 70 dp left instead of right.
            pw.showAsDropDown(iv_add, -DensityUtil.dip2px(getApplicationContext(), 70.0F), -DensityUtil.dip2px(softApplication, 50.0F));
            pw.setOnDismissListener(this);
            pwView.findViewById(R.id.tv_service).setOnClickListener(this);
            TextView tv_about_us = (TextView) pwView.findViewById(R.id.tv_about_us);
            tv_about_us.setOnClickListener(this);
            tv_about_us.setText("关于U控");
            pwView.findViewById(R.id.tv_contact_us).setOnClickListener(this);
            pwView.findViewById(R.id.tv_info_and_password).setOnClickListener(this);
            pwView.findViewById(R.id.tv_log_out).setOnClickListener(this);
            // When CommonUtil's platform check is true, the logout item is hidden and the settings
            // item is relabelled.
            if (CommonUtil.isPlatformHaier(softApplication)) {
                pwView.findViewById(R.id.tv_log_out).setVisibility(View.GONE);
                ((TextView) pwView.findViewById(R.id.tv_info_and_password)).setText("个人信息");
            }
            pwView.findViewById(R.id.ll_temp).setOnTouchListener(this);
            pwView.findViewById(R.id.tv_temp).setOnTouchListener(this);
        }
    }

    // ViewPager的三个监听
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Moves the indicator with the swipe; with a width of 1080 the half is 540, so page 0 at
     * offset 0.5 puts the line at 0 * 540 + 540 * 0.5 = 270.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int t_wigth = DensityUtil.getWidth(softApplication) / 2;
        // 将要移动的距离 *　页面偏移的百分比；
        mLineView.setPos((int) (position * t_wigth + t_wigth * positionOffset), t_wigth);
    }

    /**
     * Syncs the radio group to the page; page 1 maps to child 2 and page 0 to child 0, and the
     * button is checked only when it is not already checked, which avoids a redundant call back
     * into onCheckedChanged.
     */
    @Override
    public void onPageSelected(int position) {
        int i = position == 1 ? 2 : position;
        RadioButton temp = (RadioButton) mRadioGroup.getChildAt(i);
        if (temp.getId() != mRadioGroup.getCheckedRadioButtonId()) {
            temp.setChecked(true);
        }
    }

    // 三个按钮的监听
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.rb_center:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.rb_right:
                mViewPager.setCurrentItem(2);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        if (parent == msgListView) {// 点击消息列表
            // Offsets position by one to account for the list's leading row before indexing the
            // adapter.
            FriendInfo friendInfo = ((BoxinItem) msgAdapter.getItem(position - 1)).friendInfo;
            if (friendInfo != null) {
                // Mood "1101" marks device entries, the value initMyDevices assigns; bigType
                // "KGHW" selects jump type "2" and any other value selects "1".
                if ("1101".equals(friendInfo.mood)) {// 点击设备消息列表
                    if ("KGHW".equals(friendInfo.bigType)) {
                        softApplication.setDevicetype_jump("2");
                    } else {
                        softApplication.setDevicetype_jump("1");
                    }
                    softApplication.setDeviceBeen(friendInfo);
                    intent = new Intent(getApplicationContext(), ChatDeviceActivity.class);
                    intent.putExtra("FriendInfo", friendInfo);
                    startActivity(intent);
                    // 点击了好友消息记录
                } else {
                    intent = new Intent(softApplication, ChatActivity.class);
                    // FRIENDID is the device type when one is set, otherwise the friend's jid;
                    // "user" always gets the jid.
                    intent.putExtra("FRIENDID", StringUtil.isNullOrEmpty(friendInfo.getDevType()) ? friendInfo.getJid(sharedp) : friendInfo.getDevType());
                    intent.putExtra("user", friendInfo.getJid(sharedp));
                    intent.putExtra("username", friendInfo.getNickname());
                    startActivity(intent);
                }
            } else {// 点击了群聊,跳转到群聊界面
                // A null friendInfo means a group item; its name, jid, natural name and member
                // limit are stored on the application before GroupChatActivity opens.
                ActionHelper.buttonAction("button_groupchat");
                BoxinItem bb = (BoxinItem) msgAdapter.getItem(position - 1);
                softApplication.setGroupName2(bb.groupName);
                softApplication.setJumptogroupchat("2");
                softApplication.setGroupjid(bb.g_jid);
                softApplication.setNaturalname(bb.groupnickname);
                softApplication.setGroupmaxnumbers(bb.gmaxnumber);
                intent = new Intent(this, GroupChatActivity.class);
                startActivity(intent);

            }
        } else if (parent == conListView) {// 点击联系人列表
            // The first header clears the pending-friend flag and dot before opening the
            // new-friend screen, so onResume will not show the dot again.
            if (position == 1) {// 点击了新的好友
                isNeedShowNewFriendChanged = false;
                iv_newFriendDot.setVisibility(View.INVISIBLE);
                intent = new Intent(getApplicationContext(), NewFriend.class);
                startActivity(intent);
            } else if (position == 2) {// 点击了用电统计
                intent = new Intent(getApplicationContext(), StatisticalActivity.class);
                startActivity(intent);
            } else {
                // Other rows are contacts, indexed after subtracting every header the list holds.
                FriendInfo friendInfo = (FriendInfo) conAdapter.getItem(position - conListView.getHeaderViewsCount());// 减去每个header的index
                if (friendInfo != null) {
                    // Type 4354 rows are the devices built by initMyDevices; they open
                    // ChatDeviceActivity for a result so that CHAT_TO_DEVICE can remove the device
                    // afterwards.
                    if (friendInfo.getType() == 4354) {// 点击了我的U控设备
                        String friendId = friendInfo.getFriendId();
                        // A null id only shows an error toast; the currently bound device is held
                        // back with a wait message when a bound status is stored and its status id
                        // is "A002".
                        if (friendId == null) {
                            ToastUtil.showToast(getApplicationContext(), "设备信息错误");
                        } else if (friendId.equals(sharedp.getCurrentBindDevice())
                                && !"".equals(sharedp.getCurrentBindDeviceStatues())
                                && "A002".equals(friendInfo.getDevStatusID())) {
                            ToastUtil.showToast(getApplicationContext(), "设备正在连接服务器，请耐心等待1-2分钟...");
                        } else {
                            if ("KGHW".equals(friendInfo.bigType)) {
                                softApplication.setDevicetype_jump("2");
                            } else {
                                softApplication.setDevicetype_jump("1");
                            }
                            softApplication.setDeviceBeen(friendInfo);
                            intent = new Intent(getApplicationContext(), ChatDeviceActivity.class);
                            intent.putExtra("FriendInfo", friendInfo);
                            startActivityForResult(intent, CHAT_TO_DEVICE);
                        }
                    } else if (friendInfo.getType() == 4355) {// 添加设备
                        softApplication.setWifijump("2");// 跳转过来的
                        intent = new Intent(getApplicationContext(), WifiSetting.class);
                        startActivityForResult(intent, BLUETOOTH_CODE);
                    } else {// 点击了家人里面的人,
                        intent = new Intent(getApplicationContext(), FriendInfoActivity.class);
                        intent.putExtra("FriendInfo", friendInfo);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Undoes every registration made in dealLogicBeforeInitView and stops TopWindowService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregistScreenLocedBroadcast();
        sharedp.setNeedLogShow(false);
        Intent intent = new Intent(getApplicationContext(), TopWindowService.class);
        stopService(intent);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (queryFamilyFialedBroadCast != null) {
            LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(queryFamilyFialedBroadCast);
            queryFamilyFialedBroadCast = null;
        }
        // Clears the static BoxinReceiver listener only if this instance still owns it, so an
        // older home being destroyed does not remove the listener of a newer home.
        if (boxinListenerOwner == this) {
            BoxinReceiver.setListener(null);
            boxinListenerOwner = null;
        }
        // Restores the Bluetooth state saved in dealLogicBeforeInitView.
        BluetoothUtil.resetBluetooth();
    }

    /**
     * Back never finishes this activity: it either asks to exit or sends the app to the
     * background, and returns true to consume the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (CommonUtil.isPlatformHaier(softApplication)) {// 海尔平台
                showSystemExitDialog();
            } else {
                // 甩到后台
                try {
                    // Starts the launcher home screen as a new task; if that throws, the task is
                    // moved to the back instead.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);
                } catch (Exception e) {
                    this.moveTaskToBack(true);
                }
                // Reports the "stop" scene, which also uploads collected actions in sendScene,
                // then closes the log writer.
                sendScene("stop");
                LogUtil.closeWrite();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获得消息列表
     */
    private void getMsgList(List<FriendInfo> friendInfoList) {
        List<BoxinItem> boxinList = null;
        try {
            if (friendInfoList != null && !friendInfoList.isEmpty()) {
                for (int i = 0; i < friendInfoList.size(); i++) {
                    FriendInfo inf = friendInfoList.get(i);
                    // Removes the customer-service entry from the list passed in, so the caller's
                    // friendInfoList loses it too.
                    if (inf.friendId.equals("customerservice_lv")) {// 剔除客服
                        friendInfoList.remove(inf);
                    }
                }
                // Per-friend items are loaded only for a non-empty list; otherwise boxinList stays
                // null unless a group item creates it.
                boxinList = appDataBaseHelper.getBoxinList(db, friendInfoList, softApplication.getOpenFireUid());
            }
            //处理群列表
            final List<BoxinItem> groupBoxinList = appDataBaseHelper.getGroupBoxinList(db, softApplication.getOpenFireUid());
            if (groupBoxinList != null) {
                for (int i = 0; i < groupBoxinList.size(); i++) {
                    // Each group item's groupName is the key used to look up its stored group
                    // record, whose natural name, member limit and jid are copied onto the item.
                    final String gid = groupBoxinList.get(i).groupName;
                    CKRgroups ckrgroup = appDataBaseHelper.getOneGroupInfo2(db, softApplication.getOpenFireUid(), gid);
                    String gnickname = ckrgroup.getNaturalName();
                    String gmax = ckrgroup.getMaxUsers();
                    String gjid = ckrgroup.getGroupJid();
                    groupBoxinList.get(i).groupnickname = gnickname;
                    groupBoxinList.get(i).gmaxnumber = gmax;
                    groupBoxinList.get(i).g_jid = gjid;
                    // Groups without a natural name are left out of the conversation list.
                    if (!StringUtil.isNullOrEmpty(gnickname)) {
                        if (boxinList == null)
                            boxinList = new ArrayList<BoxinItem>();
                        boxinList.add(groupBoxinList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The handler ignores a null list, so a failed or empty build keeps the old
            // conversations and only hides the progress view.
            mInterfaceHandler.obtainMessage(REFRESH_MESSAGE, boxinList).sendToTarget();
        }
    }

    /**
     * Applies device changes passed in by the base class; the meaning of each argus slot depends
     * on type, so callers must use the layout each case reads.
     */
    @Override
    public void refreshDeviceInfo(int type, String... argus) {
        switch (type) {
            // Type 4353 ends any running pull-to-refresh, stamps the time and rebuilds both lists
            // from the database.
            case 4353:
                if (conListView != null) {
                    conListView.stopRefresh();
                    conListView.setRefreshTime(CommonUtil.getRefreshDate());
                }
                refreshFriendList();
                break;
            // Type 4354 reads the id, status and level from argus[1], argus[2] and argus[3].
            case 4354:
                String devID = argus[1];
                String devstatus = argus[2];
                String slevel = argus[3];
                // 设备状态异常
                if ("A005".equals(devstatus)) {
                    if (Float.parseFloat(slevel) > 0)
                        devstatus = "A004";
                    else
                        devstatus = "A003";
                }
                // The adapter's current status for the id; for the currently bound device it is
                // saved to preferences only when the adapter has none yet.
                String deviceStatues = conAdapter.getDeviceStatues(devID);
                if (devID != null && devID.equals(sharedp.getCurrentBindDevice()) && StringUtil.isNullOrEmpty(deviceStatues))
                    sharedp.setCurrentBindDeviceStatues(devstatus);
                /**
                 * 数据发生了变化
                 */
                if (!devstatus.equals(deviceStatues)) {
                    if (conAdapter != null) {
                        conAdapter.changeDevStatues(devID, devstatus);
                        msgAdapter.changeDevStatues(devID, devstatus);
                    }
                    // 将好友列表中相应设备的状态更新
                    appDataBaseHelper.saveFriendInfo_devStatus(db, devstatus, devID, softApplication.getOpenFireUid());
                    // 将联系人列表重相应设备的状态更新
                    appDataBaseHelper.modifyFamilyDeviceStatus(db, null, softApplication.getUserInfo().user_id, devID, devstatus);
                }
                break;
            // Type 4355 reads the device type, infra type, big type and id from argus[0] to
            // argus[3], updates both adapters and the friend table, then queries the family again.
            case 4355:
                String devType = argus[0];
                String infratype = argus[1];
                String bigtype = argus[2];
                devID = argus[3];
                if (conAdapter != null) {
                    conAdapter.changeDevType(devID, devType, infratype, bigtype);
                    msgAdapter.changeDevType(devID, devType, infratype, bigtype);
                }
                appDataBaseHelper.updataFriendInfo(db, devID, devType, bigtype, softApplication.getOpenFireUid());
                CommonUtil.queryFamily();
                break;
            // Type 4356: when the old user name is this user's and the new one is not, the device
            // is removed from contacts, the database and conversations; the family is queried
            // again in every case.
            case 4356:
                String userName = argus[0];
                String newUserName = argus[1];
                devID = argus[2];
                if (userName.equals(softApplication.getUserInfo().user_name)
                        && !newUserName.equals(softApplication.getUserInfo().user_name)) {
                    if (conAdapter != null) {
                        conAdapter.removeFriendById(devID);
                    }
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.friendId = devID;
                    appDataBaseHelper.deleteFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                    if (msgAdapter != null)
                        msgAdapter.removeItem(friendInfo);
                }
                CommonUtil.queryFamily();
                break;
            // Type 4357 passes a switch instruction to the conversation list only.
            case 4357:
                String inst = argus[0];
                devID = argus[1];
                msgAdapter.changeDevSwitch(devID, inst);
                break;
        }
    }

    // 检查软件版本
    private void checkappvesion(final String vendor) {
        // Posts a version request from a new thread pool; the response is parsed and sent as
        // CHECK_VERSION only when the reply text is non-empty, otherwise nothing happens.
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A5A0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", "910107");
                jb.put("IMGroup", "");
                jb.put("version", "" + AppInfoUtil.getAppVersionCode(softApplication));
                jb.put("vendor", vendor);
                jb.put("osVersion", AppInfoUtil.getOSVersion());
                jb.put("appVersion", AppInfoUtil.getAppVersionName(softApplication));
                String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                if (!StringUtil.isNullOrEmpty(requestPost)) {
                    CheckAppVersionParser checkAppVersionParser = new CheckAppVersionParser();
                    CheckAppVersionResponse response = checkAppVersionParser.parse(requestPost);
                    // The parsed response is evaluated on the UI thread in SubInterfaceHandler,
                    // which may then show the upgrade dialog.
                    mInterfaceHandler.obtainMessage(CHECK_VERSION, response).sendToTarget();
                }
            }
        });
    }

    /**
     * 反注册手机锁屏广播
     */
    private void unregistScreenLocedBroadcast() {
        // Safe to call more than once: the field is nulled after the first unregister.
        if (mScreenReceiver != null) {
            unregisterReceiver(mScreenReceiver);
            mScreenReceiver = null;
        }
    }

    /**
     * 注册更新消息列表的广播
     */
    private void registBoxinRefreshBroadcast() {
        // Records this instance as owner before installing the listener so onDestroy can tell
        // whether it is still the owner.
        boxinListenerOwner = this;
        BoxinReceiver.setListener(new BoxinReceiver.OnReceiveNewMessageListener() {

            @Override
            public void onReceiveNewMessage() {
                // Each new message rebuilds the conversation list on a worker thread, skipped
                // while a refresh already holds the flag; the result still reaches the UI through
                // REFRESH_MESSAGE.
                Executors.newCachedThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFriendListRefreshing) {
                            LogUtil.log("刷新消息");
                            isFriendListRefreshing = true;
                            getMsgList(friendInfoList);
                            isFriendListRefreshing = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * 注册手机锁屏广播
     */
    private void registScreenLockedBroadcast() {
        // Only screen-off is acted on, reported as the "lock" scene; screen-on and user-present
        // broadcasts are received but change nothing.
        mScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {//锁屏状态
                    sendScene("lock");
                }
            }
        };
        final IntentFilter filter = new IntentFilter();
        // screen turned on
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // screen turned off
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // user is present to display private content
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on this activity and removed in onDestroy through
        // unregistScreenLocedBroadcast.
        registerReceiver(mScreenReceiver, filter);
    }

    /**
     * 绑定聊天服务
     */
    private void bindChatService() {
        // Hooks the chat service only when logged in and the binder is already bound; otherwise no
        // new-friend callback is installed.
        if (SoftApplication.softApplication.isLogin()) {
            ChatServiceHandler sHandler = ChatServiceHandler.getInstance();
            com.brameria.smartaircondition.service.ChatService.ChatBinder mChatBinder = sHandler.getBinder();
            if (mChatBinder != null) {
                mChatBinder.initWork();
                mChatBinder.setOnNewFriendChangeListener(new com.brameria.smartaircondition.service.ChatService.OnNewFriendChangeListener() {
                    @Override
                    public void OnNewFriendChanged() {
                        isNeedShowNewFriendChanged = true;
                        // Posting through the view runs the visibility change on the UI thread
                        // whatever thread calls the listener, while the flag keeps the state for
                        // onResume.
                        iv_newFriendDot.post(new Runnable() {

                            @Override
                            public void run() {
                                iv_newFriendDot.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Listens for three actions; it is registered through CommonUtil.registerAppReceiver and
     * removed in onDestroy with unregisterReceiver.
     */
    private void registNewFriendReceiver() {
        receiver = new NewFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_unread_friend_list_count");
        filter.addAction("com.action.needFlushFriendList");
        filter.addAction("com.action.deleteFriendSucc");
        CommonUtil.registerAppReceiver(this, receiver, filter);
    }

    /**
     * Keeps the contact and conversation lists in step with friend changes reported by broadcast,
     * writing each change to the database first.
     */
    public class NewFriendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A "friendInfo" extra means an existing friend was renamed; without it a bare
            // "friendId" is added as a new family member whose name and nickname are the id.
            if ("com.action.needFlushFriendList".equals(action)) {
                // 需要刷新
                if (conAdapter != null) {
                    FriendInfo mFriendInfo = (FriendInfo) intent.getSerializableExtra("friendInfo");
                    if (mFriendInfo != null) {
                        appDataBaseHelper.saveFriendInfo(db, mFriendInfo, softApplication.openFireUid);
                        conAdapter.changeNickName(mFriendInfo);
                        msgAdapter.changeNickName(mFriendInfo);
                    } else {
                        LogUtil.log("HomeActivity : 刷新好友列表");
                        String friendId = intent.getStringExtra("friendId");
                        FriendInfo friendInfo = new FriendInfo();
                        friendInfo.friendId = friendId;
                        friendInfo.name = friendId;
                        friendInfo.nickname = friendId;
                        friendInfo.sortChar = "家人";
                        appDataBaseHelper.saveFriendInfo(db, friendInfo, softApplication.getOpenFireUid());

                        conAdapter.addNewFriend(friendInfo);
                        // The new entry is added to friendInfoList only if the list does not
                        // already contain it, while the adapter receives it in both cases.
                        if (!friendInfoList.contains(friendInfo)) {
                            friendInfoList.add(friendInfo);
                        }
                    }
                }
            } else if ("com.action.deleteFriendSucc".equals(action)) {
                // 刷新消息列表
                LogUtil.log("HomeActivity : 删除好友");
                // A deleted friend is removed from the list, then its chat records, verification
                // messages and friend row are deleted, and finally both adapters drop it.
                FriendInfo dFri = (FriendInfo) intent.getSerializableExtra("FriendInfo");
                friendInfoList.remove(dFri);
                dFri.name = dFri.friendId;
                // 在数据库中删除聊天记录
                appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), dFri.friendId);
                // 在数据库中删除验证消息记录
                appDataBaseHelper.deletVerificationMessage(db, dFri.friendId, softApplication.getOpenFireUid());
                // 在好友表中删除
                appDataBaseHelper.deleteFriendInfo(db, dFri, softApplication.getOpenFireUid());
                // 在联系人列表中删除
                conAdapter.removeItem(dFri);
                msgAdapter.removeItem(dFri);
            }
        }
    }

    /**
     * 发送统计功能 场景识别
     */
    public void sendScene(final String scene) {
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
                SmartConditionCoreService.CoreBind mCoreBind = mCoreServiceHanlder.getCoreBind();
                if (mCoreBind != null) {
                    mCoreBind.startLocation(scene);
                    if ("stop".equals(scene)) {
                        mCoreBind.uploadAction();
                    }
                }
            }
        });
    }

    /**
     * Turns stored family devices into type 4354 contacts and puts them at the front of
     * friendInfoList; it runs on refreshFriendList's worker right after the list is replaced.
     */
    private void initMyDevices() {
        // 获得好友信息未读消息数
        Map<String, Integer> friendInfoUnReadMsgMap = appDataBaseHelper.getFriendInfoUnReadMsgMap(db, softApplication.getUserInfo().user_id);
        /**
         * 联系人列表，加入我的设备
         */
        ArrayList<FamilyInfoDevice> familyInfoDevices = appDataBaseHelper.getFamilyInfoDevices(db, null,
                SharedPrefHelper.getInstance().getUserId());
        FriendInfo mFriendInfo;
        ArrayList<FriendInfo> tempList = new ArrayList<FriendInfo>();
        if (familyInfoDevices != null) {
            for (FamilyInfoDevice mFamilyInfoDevice : familyInfoDevices) {
                mFriendInfo = new FriendInfo();
                mFriendInfo.type = 4354;
                mFriendInfo.name = mFamilyInfoDevice.devName;
                mFriendInfo.nickname = mFamilyInfoDevice.devName;
                mFriendInfo.friendId = mFamilyInfoDevice.devID;
                mFriendInfo.brand = mFamilyInfoDevice.brand;
                mFriendInfo.sortChar = "我的U控";
                mFriendInfo.mood = "1101";
                mFriendInfo.devStatusID = mFamilyInfoDevice.DevStatus;
                mFriendInfo.bigType = mFamilyInfoDevice.bigType;
                mFriendInfo.devType = mFamilyInfoDevice.devType;
                mFriendInfo.lastInst = mFamilyInfoDevice.lastInst.inst;
                // Devices with no entry in the unread map get a count of 0.
                mFriendInfo.unreadMsgCount = friendInfoUnReadMsgMap.get(mFriendInfo.friendId) == null ? 0 : friendInfoUnReadMsgMap.get(mFriendInfo.friendId);
                // Inserting each device at index 0 reverses the stored order, so devices A, B, C
                // appear as C, B, A.
                tempList.add(0, mFriendInfo);
                // 保存家庭列表中的设备
                appDataBaseHelper.saveFriendInfo(db, mFriendInfo, softApplication.getOpenFireUid());
                // Each device is saved to the friend table along with its current status.
                appDataBaseHelper.saveFriendInfo_devStatus(db, mFamilyInfoDevice.DevStatus, mFamilyInfoDevice.devID,
                        softApplication.getOpenFireUid());
            }
            // Devices are prepended so that they come before the people added afterwards in
            // refreshFriendList.
            friendInfoList.addAll(0, tempList);
        }
    }

    /**
     * Loads the two emoji tables from their files on worker threads, each only while its list is
     * still empty.
     */
    private void loadFace() {
        if (FaceConversionUtil.getInstace().emojiLists.size() == 0) {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    FaceConversionUtil.getInstace().getFileText(getApplicationContext());
                }
            });
        }
        if (FaceConversionUtilForDevice.getInstace().emojiLists.size() == 0) {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    FaceConversionUtilForDevice.getInstace().getFileText(getApplicationContext());
                }
            });
        }
    }

    /**
     * Runs on the UI thread and applies worker results to the adapters and views of this activity.
     */
    public class SubInterfaceHandler extends BaseActivity.InterfaceHandler {

        public SubInterfaceHandler(Activity bActivity) {
            super(bActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns before the base handling whenever canGoNext is false.
            if (!canGoNext())
                return;
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MESSAGE:// 刷新消息
                    progressMessageView.setVisibility(View.GONE);
                    if (msgAdapter != null) {
                        List<BoxinItem> boxinList = (List<BoxinItem>) msg.obj;
                        if (boxinList != null) {
                            msgAdapter.setDataList(boxinList);
                            msgAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Rebinds the adapter to whichever list object friendInfoList currently refers to,
                // since refreshFriendList replaced it.
                case REFRESH_FRIEND:// 刷新好友
                    if (conAdapter != null) {
                        conAdapter.setDataList(friendInfoList);
                        conAdapter.notifyDataSetChanged();
                    }
                    break;
                // An upgrade dialog opens only when RTN is "A5B0", the server version code is
                // larger than the installed one and a url is present; for example, installed 12
                // against server "13" shows it.
                case CHECK_VERSION:
                    CheckAppVersionResponse mCheckAppVersionResponse = (CheckAppVersionResponse) msg.obj;
                    if ("A5B0".equals(mCheckAppVersionResponse.RTN)) {
                        int ser_versioncode = Integer.parseInt(mCheckAppVersionResponse.version);
                        String appurl = mCheckAppVersionResponse.url;
                        if (AppInfoUtil.getAppVersionCode(softApplication) < ser_versioncode && appurl != null) {
                            appUpgradDialog(true, appurl, mCheckAppVersionResponse.note);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 刷新好友列表以及消息列表
     */
    public void refreshFriendList() {
        // Returns at once while another refresh holds the flag.
        if (isFriendListRefreshing)
            return;
        isFriendListRefreshing = true;
        if (appDataBaseHelper != null) {
            Executors.newCachedThreadPool().execute(new Runnable() {

                @Override
                public void run() {
                    LogUtil.log("刷新好友列表以及消息列表");
                    // The new list is filled off the UI thread; conAdapter keeps showing the old
                    // list until REFRESH_FRIEND rebinds it.
                    friendInfoList = new ArrayList<FriendInfo>();
                    initMyDevices();
                    // People of type "person" are appended after the devices that initMyDevices
                    // added.
                    List<FriendInfo> friendInfoList2 = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(),
                            "person");
                    friendInfoList.addAll(friendInfoList2);
                    // Called directly rather than through the guarded paths, so the conversation
                    // list is rebuilt from the fresh contacts while the flag is still held.
                    getMsgList(friendInfoList);
                    mInterfaceHandler.obtainMessage(REFRESH_FRIEND).sendToTarget();
                    // The flag is cleared only after both messages have been posted.
                    isFriendListRefreshing = false;
                }
            });
        }
    }

    /**
     * 版本升级弹出框
     *
     * @param forcedUpgrade
     * @param upgradeUrl
     * @param content
     */
    private void appUpgradDialog(boolean forcedUpgrade, final String upgradeUrl, String content) {
        // Shows the server's note and offers download or cancel.
        final CustomDialog upgradeDialog = new CustomDialog(this, R.layout.app_upgrade_dialog, R.style.Theme_dialog);
        Button btn_upgrade_confirm = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_confirm);
        Button btn_upgrade_cancel = (Button) upgradeDialog.findViewById(R.id.btn_upgrade_cancel);
        TextView tv_show_update = (TextView) upgradeDialog.findViewById(R.id.tv_show_update);
        tv_show_update.setText(content);
        btn_upgrade_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application-wide flag stops a second download while one is running; it is
                // set before the download starts and is not reset here.
                if (SoftApplication.softApplication.isAppUpgrading) {
                    ToastUtil.showToast(softApplication, "当前正在升级，您不需要重新下载！");
                } else {
                    SoftApplication.softApplication.isAppUpgrading = true;
                    // 下载新的app
                    if (upgradeUrl != null) {
                        downLoadNewApp(upgradeUrl);
                    }

                }

                upgradeDialog.dismiss();
            }
        });
        btn_upgrade_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upgradeDialog.dismiss();
                // For a forced upgrade, cancel quits the application; the handler always passes
                // true.
                if (forcedUpgrade) {// 强制升级
                    SoftApplication.softApplication.quit();
                }
            }
        });
        upgradeDialog.show();

    }

    /**
     * 下载新的Apk
     */
    private void downLoadNewApp(String upgradeUrl) {
        // Delegates the APK download to the core service and does nothing when that service is not
        // bound.
        CoreServiceHanlder mCoreServiceHanlder = CoreServiceHanlder.getInstance();
        SmartConditionCoreService.CoreBind mCoreBind = mCoreServiceHanlder.getCoreBind();
        if (mCoreBind != null) {
            mCoreBind.startDownLoadApk(upgradeUrl);
        }
    }

    /**
     * Clears the shared field so the next icon tap opens a menu instead of only closing one.
     */
    @Override
    public void onDismiss() {
        if (pw != null) {
            pw.dismiss();
            pw = null;
        }
    }

    /**
     * Consumes every touch on the popup's filler views and closes the popup.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (pw != null) {
            pw.dismiss();
            pw = null;
        }
        return true;
    }
}
