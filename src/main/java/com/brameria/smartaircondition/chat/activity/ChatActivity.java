/*
 * Runs a one-to-one chat with a single friend over an XMPP connection, backed by a local SQLite
 * chat history. Every path that changes the conversation goes through mChatMsgEntityList, which
 * the adapter shares: history pages are prepended, sent texts are appended, and incoming packets
 * are appended through handler. dealLogicBeforeInitView must set friendId, fid, username and chat
 * before initView reads username for the title. initView must set mListView before
 * dealLogicAfterInitView builds the adapter and loads the first page. onResume registers a packet
 * listener that turns incoming text, voice and image messages into rows and database records, and
 * onPause removes that listener. After a location fix, getWeather fetches weather on a worker
 * thread, and mHandler slides the result into a header panel.
 */
package com.brameria.smartaircondition.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.chat.activity2.SingleChatSettingActivity;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.bean.WeatherBean;
import com.brameria.smartaircondition.chat.uploadvoice.AmrLoader;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.RepeatedClickHandler;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.HttpRequestUtil;
import com.brameria.smartaircondition.friend.activity.ChatDetail;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

/**
 * 聊天界面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ChatActivity extends BaseActivity {

    private ChatMsgAdapter mAdapter;
    private ListView mListView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    private XMPPConnection connection;
    private ChatManager chatManager;
    // This is the chat session with friendId that sendTextMessage sends through. It is rebuilt in
    // dealLogicBeforeInitView, IMReconnectListen and onNewIntent.
    private Chat chat;
    // Holds the most recently created instance; onCreate sets it and onDestroy clears it.
    private static ChatActivity chatactivity = null;

    // Returns null before any onCreate and after the registered instance is destroyed. onDestroy
    // clears the reference only when it still points at the dying instance, so an older instance's
    // destroy leaves a newer one in place.
    public static ChatActivity getchatactivity() {
        return chatactivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static reference is set before the duplicate scan and before super.onCreate runs.
        chatactivity = this;
        List<Activity> unDestroyActivityList = SoftApplication.unDestroyActivityList;

        // 解决重复开启activity的问题
        if (unDestroyActivityList != null) {
            Activity result = null;
            // An activity matches only by its fully qualified class name. The break stops at the
            // first match, so at most one earlier ChatActivity is finished per launch.
            for (Activity activity : unDestroyActivityList) {
                Class<? extends Activity> class1 = activity.getClass();
                String name = class1.getName();
                if (name.equals(ChatActivity.class.getName())) {
                    result = activity;
                    activity.finish();// 杀死已经存在的activity
                    break;
                }
            }
            // 将这个activity从集合中去除
            if (result != null && unDestroyActivityList.contains(result)) {
                unDestroyActivityList.remove(result);
            }
        }

        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the chat opens; the user must tap the input to type.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_chat);
        ButterKnife.bind(this);
    }

    private String userChat = "";// 消息来源须包含的用户标识
    private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
    private File mCurrentPhotoFile;// 创建的图片文件 照相文件
    // This is the shared external-storage folder for new photos. The photo methods call mkdirs on
    // it each time, so it need not exist in advance.
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/chakonger/Camera");// 系统相册目录
    private static final int PHOTO_PICKED_WITH_DATA = 3021;// 相册 照片请求码
    private static final int CAMERA_WITH_DATA = 3023;// 照相机拍照 照相请求码

    private List<String> friendNameList;

    private AppDataBaseHelper appDataBaseHelper;
    private SQLiteDatabase db;
    private String openFireUid;
    private String friendId;
    private String username;
    private String fid;

    // Path of the last voice clip that was tapped. Tapping the same path again toggles pause and
    // play, while a different path switches clips.
    private String currentNativePath = "";
    private MediaPlayer mediaPlayer;
    // Stops history loads from overlapping. It is set before the worker starts and cleared in its
    // finally block, so a failed query still allows later loads.
    private boolean isGettingMsg = false;
    // Set when a history page comes back empty, after which scrolling to the top no longer queries
    // the database. onNewIntent resets it for the new friend.
    private boolean isMsgEnd = false;
    private FriendInfo friendInfo;
    private PacketListener packetListener;
    private String fromPage;
    protected RepeatedClickHandler repeatedClickHandler;

    @Override
    public void dealLogicBeforeInitView() {
        friendNameList = new ArrayList<String>();
        appDataBaseHelper = AppDataBaseHelper.getInstance(this);
        db = appDataBaseHelper.getWritableDatabase();

        openFireUid = sharedp.getCurrentAccount();
        Intent intent = getIntent();

        // FRIENDID is a full JID such as "1001@host". getAccountId reduces it to fid "1001", and
        // fid is null when there is no '@'.
        friendId = intent.getStringExtra("FRIENDID");
        userChat = intent.getStringExtra("user");
        username = intent.getStringExtra("username");

        fromPage = intent.getStringExtra("fromPage");

        fid = getAccountId(friendId);
        // 获取好友昵称
        friendInfo = appDataBaseHelper.getFriendInfoByFid(db, fid, softApplication.getUserInfo().user_id);
        // The friend record is first looked up under the user's user_id, then under the current
        // account. A non-empty nickname from either lookup replaces the username extra shown in
        // the title.
        if (friendInfo == null) {
            friendInfo = appDataBaseHelper.getFriendInfoByFid(db, fid, sharedp.getCurrentAccount());
        }
        if (friendInfo != null) {
            if (StringUtil.isNotNull(friendInfo.getNickname())) {
                username = friendInfo.getNickname();
            }
        }

        // 连接openfire
         connection = XmppConnection.getConnection(true);
        chatManager = connection.getChatManager();
        // If sending presence or creating the chat throws, the service is asked to log in again.
        // In that case the chat field keeps whatever value it had before.
        try {
            Presence presence = new Presence(Presence.Type.available);
            connection.sendPacket(presence);
            chat = chatManager.createChat(friendId, null);
        } catch (Exception e) {
            reloginOpenFire();
        }
    }



    // After a successful reconnect, the connection, chat manager and chat are fetched again, so
    // later sends go over the reconnected connection. The current packetListener is re-added only
    // when non-null, which is only between onResume and onPause.
    @Override
    public void IMReconnectListen(boolean isconnected) {
        super.IMReconnectListen(isconnected);
        if (isconnected) {// 重连成功
            LogUtil.e("IM重连成功");
            connection = XmppConnection.getConnection(true);
            chatManager = connection.getChatManager();
            chat = chatManager.createChat(friendId, null);
            try {
                // A connection that is not authenticated gets an error toast and another relogin
                // instead of a presence packet.
                if (connection != null && connection.isAuthenticated()) {
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
                    reloginOpenFire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packetListener != null) {
                PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
                connection.addPacketListener(packetListener, filter);
            }
        } else {// 连接失败
            LogUtil.e("IM重连失败");
        }
    }

    // Stops playback but keeps the player, so playMusic can reuse it after a reset.
    private void stopMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    // Releases the player and nulls it. After this, playMusic and the voice-tap handler do
    // nothing.
    private void destoryMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        // 清除临时会话
        appDataBaseHelper.deleteSomeoneAllChatRecord(db, softApplication.getOpenFireUid(), "customerservice_lv");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryMusic();
        // The identity check stops an older instance, destroyed after a newer one started, from
        // clearing the newer reference.
        if (chatactivity == this) {
            chatactivity = null;
        }
    }

    private void playMusic(String nativePath) {
        // Plays only when the path is non-empty, the player exists and nothing is playing. reset
        // returns the player to idle so setDataSource is allowed after an earlier clip. prepare
        // blocks until the file is ready, and an IOException is only logged.
        if (!StringUtil.isNullOrEmpty(nativePath) && mediaPlayer != null && !mediaPlayer.isPlaying()) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(nativePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setLooping(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a newly delivered friend. The ids are replaced and the list is
        // cleared, so the next history query starts at offset 0. isMsgEnd is reset and the chat is
        // recreated for the new JID.
        super.onNewIntent(intent);
        friendId = intent.getStringExtra("FRIENDID");
        userChat = intent.getStringExtra("user");
        username = intent.getStringExtra("username");
        fromPage = intent.getStringExtra("fromPage");
        fid = getAccountId(friendId);
        mChatMsgEntityList.clear();
        mAdapter.notifyDataSetChanged();
        isMsgEnd = false;
        getChatMsgEntityHistroyList();
        chat = chatManager.createChat(friendId, null);
    }

    // Loads one page of history using the number of rows already shown as the offset, and does
    // nothing while a load is running. The page is prepended from its last item to its first. For
    // example, page [a,b,c] with list [x] becomes [c,x], then [b,c,x], then [a,b,c,x], which keeps
    // the page's order. Rows the list already contains are skipped.
    private void getChatMsgEntityHistroyList() {
        if (!isGettingMsg) {
            isGettingMsg = true;
            // 开启子线程查询聊天记录
            ExecutorService executorService = Executors.newCachedThreadPool();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // When either id is empty nothing is queried, and isMsgEnd stays false.
                        if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
                            final List<ChatMsgEntity> chatMsgEntityList = appDataBaseHelper.getChatMsgEntityListFromDB(db,
                                    openFireUid, fid, mAdapter.getCount());
                            if (chatMsgEntityList != null && chatMsgEntityList.size() > 0) {
                                final int len = chatMsgEntityList.size();
                                // List changes happen on secondHandler's thread instead of this
                                // worker.
                                secondHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = len - 1; i >= 0; i--) {
                                            ChatMsgEntity temp = chatMsgEntityList.get(i);
                                            if (!mChatMsgEntityList.contains(temp)) {
                                                mChatMsgEntityList.add(0, temp);
                                            }
                                        }
                                    }
                                });
                                // The refresh message goes onto the same handler queue after the
                                // prepend runnable, so it runs only once the new rows are in the
                                // list.
                                appDataBaseHelper.updateFriendInfoSendState(db, openFireUid, fid);
                                // 刷新列表并定位到新加载的位置
                                secondHandler.obtainMessage(3, chatMsgEntityList.size()).sendToTarget();
                            } else {
                                // An empty page marks the end of history, so scroll-to-top loads
                                // stop.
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

    // 初始化view
    @Override
    public void initView() {

        mListView = (ListView) findViewById(R.id.listview);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
        iv_common_more = (ImageView) findViewById(R.id.iv_common_more);
        iv_common_more.setVisibility(View.VISIBLE);
        iv_common_more.setOnClickListener(this);
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        findViewById(R.id.tv_common_comp).setOnClickListener(this);
        tv_friend_name = (TextView) findViewById(R.id.tv_common_title);
        // username must be non-null here; it comes from the intent extra or the friend's nickname.
        // The "ckrhu_" prefix is stripped for display.
        tv_friend_name.setText(username.replace("ckrhu_", ""));

        findViewById(R.id.ll_picture).setOnClickListener(this);
        findViewById(R.id.ll_camera).setOnClickListener(this);

        FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        // A tap in the face panel hides the soft keyboard; the text callback is left empty.
        faceRelativeLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {
            @Override
            public void sendText(String msgType, String content) {
            }

            @Override
            public void HandlerClickListener() {
                CommonUtil.hideSoftKey(ChatActivity.this);
            }
        });
    }

    /**
     * 展示信息
     *
     * @param entity (消息实体类)
     */
    private void showChatMsgEntity(ChatMsgEntity entity) {
        // Passes the entity to handler, so list changes run on the handler's thread even when
        // called from the packet listener. msg.what is the parsed type, so the type must be
        // numeric or parseInt throws. Types other than 0, 1 and 2 are ignored by handler.
        Message msg = handler.obtainMessage();
        msg.what = Integer.parseInt(entity.getMsgType());
        msg.obj = entity;
        msg.sendToTarget();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ChatMsgEntity entity = (ChatMsgEntity) msg.obj;
            // Text, voice and image entities are handled the same way: append, refresh, then
            // scroll to the last row.
            switch (msg.what) {
                case 0:
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
                    mListView.setSelection(mListView.getCount() - 1);// 将ListView定位到最后一行
                    break;

                case 1:
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
                    mListView.setSelection(mListView.getCount() - 1);// 将ListView定位到最后一行
                    break;
                case 2:
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
                    mListView.setSelection(mListView.getCount() - 1);// 将ListView定位到最后一行
                    break;
            }
        }
    };

    Handler secondHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3:
                    // index is the size of the page just prepended. For example, 10 new rows
                    // select row 8, which keeps the view near the end of the new block. The
                    // selection is posted to the list so it runs after the refresh has laid out
                    // the rows.
                    final int index = (Integer) msg.obj;
                    mAdapter.notifyDataSetChanged();
                    mListView.post(new Runnable() {
                        @Override
                        public void run() {
                            mListView.setSelection(index - 2);
                        }
                    });
                    break;
                // Closes the shared progress dialog; no message type here adds rows.
                case 4:
                    ProgressUtil.dismissProgressDialog();
                    break;
            }
        }
    };

    @Override
    public void dealLogicAfterInitView() {

        // The player is created here and released only in onDestroy. The adapter gets the same
        // list object as mChatMsgEntityList, so every change to that list shows after
        // notifyDataSetChanged.
        mAdapter = new ChatMsgAdapter(this);
        mediaPlayer = new MediaPlayer();
        mAdapter.setChattype("1");
        mAdapter.setChatMsgEntityList(mChatMsgEntityList);
        mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变

        getChatMsgEntityHistroyList();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Another page is loaded only when scrolling stops with the first row
                        // visible and history is not yet exhausted.
                        if (mListView.getFirstVisiblePosition() == 0 && !isMsgEnd) {
                            getChatMsgEntityHistroyList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(String phone, boolean isCommMsg, int position) {
                if (StringUtil.isNotNull(phone)) {
                    turnToContactDetail(phone);
                }
            }
        });

        mAdapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {
            @Override
            public void OnClickPlay(String nativePath, ImageView imageview, boolean isCommMsg, int position) {
                final List<ChatMsgEntity> chatMsgList = mAdapter.getChatMsgEntityList();
                if (chatMsgList != null && position < chatMsgList.size() && StringUtil.isNotNull(nativePath)
                        && mediaPlayer != null) {
                    if (nativePath.equals(currentNativePath)) {
                        if (mediaPlayer.isPlaying()) {
                            stopMusic();
                            chatMsgList.get(position).setPlayVoiceAnim(false);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            playMusic(nativePath);
                            chatMsgList.get(position).setPlayVoiceAnim(true);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (mediaPlayer.isPlaying()) {
                            stopMusic();
                            for (ChatMsgEntity chatMsgEntity : chatMsgList) {
                                chatMsgEntity.setPlayVoiceAnim(false);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        playMusic(nativePath);
                        chatMsgList.get(position).setPlayVoiceAnim(true);
                        mAdapter.notifyDataSetChanged();
                    }
                    currentNativePath = nativePath;
                }
            }
        });

        mAdapter.setOnClickPicListener(new ChatMsgAdapter.OnClickPicListener() {
            @Override
            public void onClickPic(String nativePath) {
                // 直接查看大图
                turnToLookBigPic(nativePath);
            }
        });

        mAdapter.setOnContentLongClickListener(new ChatMsgAdapter.OnContentLongClickListener() {
            @Override
            public void onContentLongClick(ChatMsgEntity chatMsgEntity, int position,
                                           List<ChatMsgEntity> chatMsgEntityList) {
                // A sent or received row with no database id (0) gets no menu. Text rows get copy
                // and delete, other types get delete only. Rows marked as failed offer a resend
                // instead.
                if (chatMsgEntity.isSendCompleted()) {// 已经发送成功的消息
                    if (chatMsgEntity.getSqliteDbId() != 0) {
                        if ("0".equals(chatMsgEntity.getMsgType())) {// 文本消息
                            showTextItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        } else {// 语音、图片等其他消息
                            showItemLongClickDialog(username, chatMsgEntity, chatMsgEntityList);
                        }
                    }
                } else {// 发送失败的消息
                    showRepeatSendDialog(username, chatMsgEntity, chatMsgEntityList);
                }
            }
        });

        // For the CONTACTUS entry, the device id is typed in and sent at once through the send
        // button's click listener. The history is loaded, and after 1000 ms selfreply adds a
        // canned greeting as a received message.
        if ("CONTACTUS".equals(fromPage)) {
            mEditTextContent.setText("我的设备号是：" + softApplication.getContactus_devID());
            mBtnSend.performClick();

            getChatMsgEntityHistroyList();
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    selfreply();
                }
            }, 1000);
        }


        // 定位后请求天气
        int dip2px = DensityUtil.dip2px(getApplicationContext(), 60);
        rl_weather.setTranslationY(-dip2px);
        startLocation();

    }

    @Override
    public void locationFinish(AMapLocation amapLocation) {
        super.locationFinish(amapLocation);
        String cityname = amapLocation.getCity();
        String area = amapLocation.getDistrict();
        getWeather(area, cityname);
        stopLocation();
    }

    private void selfreply() {

        String uid = softApplication.getOpenFireUid();


        // The greeting is built as an incoming, completed text row and queued on handler for
        // display.
        ChatMsgEntity entity = new ChatMsgEntity();
        entity.setDate(SimpleUtil.getnowtime());
        entity.setComMsg(true);
        entity.setText("您好，我是插控在线服务，请问有什么可以帮助您的？");
        entity.setSendCompleted(true);
        entity.setMsgType("0");
        entity.setMineOpenFireId(uid);
        entity.setFid(getAccountId(friendId));
        showChatMsgEntity(entity);

        // The same argument slot carries "1" here and in the packet listener for received rows,
        // and "0" in sendTextMessage.
        int id = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), "0", entity.getDate(), "",
                "您好，我是插控在线服务，请问有什么可以帮助您的？", "1", "", System.currentTimeMillis() + "", "");

        // The id is set directly on the entity queued to handler, so the row gets it whether or
        // not handler has added it yet.
        entity.setSqliteDbId(id);

        appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
        appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);

    }

    /**
     * 重新发送消息->Dialog
     *
     * @param title            标题
     * @param chatMsgEntity    聊天信息
     * @param chatMsgEntityList 聊天信息列表
     */
    private void showRepeatSendDialog(String title, final ChatMsgEntity chatMsgEntity,
                                      final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items = new String[]{"重发消息"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only text rows are resent. sendTextMessage moves the entity to the end
                        // of the list and sends its stored text, not the input box.
                        if (which == 0) {// 重发
                            String msgType = chatMsgEntity.getMsgType();
                            if ("0".equals(msgType)) {// 文本消息
                                sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, chatMsgEntity);
                            } else if ("1".equals(msgType)) {// 语音消息
                            }
                        }
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 长按信息->Dialog
     *
     * @param title            标题
     * @param chatMsgEntity    聊天信息
     * @param chatMsgEntityList 聊天信息列表
     */
    private void showItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
                                         final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items = new String[]{"删除本条消息", "删除全部消息"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 删除本条消息
                            int sqliteDbId = chatMsgEntity.getSqliteDbId();
                            // The database row is deleted by id first. The list loses the row only
                            // when the helper reports success.
                            boolean bool = appDataBaseHelper.deleteChatRecordInfoById(db, sqliteDbId);
                            if (bool) {
                                chatMsgEntityList.remove(chatMsgEntity);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else if (which == 1) {// 删除全部消息
                            // Deletes every record between this account and fid, and clears the
                            // shared list only when the helper reports success.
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
     * 长按文本信息->Dialog
     *
     * @param title            标题
     * @param chatMsgEntity    聊天信息
     * @param chatMsgEntityList 聊天信息列表
     */
    private void showTextItemLongClickDialog(String title, final ChatMsgEntity chatMsgEntity,
                                             final List<ChatMsgEntity> chatMsgEntityList) {
        String[] items = new String[]{"复制本条消息", "删除本条消息", "删除全部消息"};
        AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 复制本条消息
                            // Uses the older android.text.ClipboardManager. A null text is copied
                            // as an empty string.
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
     * 查看大图
     *
     * @param nativePath 本地存储路径
     */
    private void turnToLookBigPic(String nativePath) {
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_common_back:
                finish();
                break;
            case R.id.iv_common_more:// 转入设置页面
                Intent settingIntent = new Intent();
                settingIntent.putExtra("fid", fid);
                settingIntent.putExtra("fname", username);
                settingIntent.putExtra("jumppage", "1");
                settingIntent.setClass(this, SingleChatSettingActivity.class);
                startActivity(settingIntent);
                break;
            // Opens ChatDetail with no extras, and only when fid is known.
            case R.id.tv_common_comp:// 转入聊天详情
                if (StringUtil.isNotNull(fid)) {
                    Intent intent = new Intent(getApplicationContext(), ChatDetail.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_send:// 发送普通文本信息
                CommonUtil.hideSoftKey(this);
                // With a null entity, the trimmed input box text is sent as a new message.
                sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null);
                break;
            case R.id.ll_picture:// 从相册选择图片
                doPickPhotoFromGallery();
                break;
            case R.id.ll_camera:// 拍照
                doTakePhoto();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dealWithUploadImageOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * 照片上传、拍照上传处理结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        数据
     */
    private void dealWithUploadImageOnActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            }
        }
    }

    /**
     * 重连openfire
     */
    private void reloginOpenFire() {
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        // Does nothing when the chat service binder is not available.
        if (chatBinder != null) {
            chatBinder.relogin();
        }
    }

    /**
     * 从相册选取图片
     */
    protected void doPickPhotoFromGallery() {
        try {
            // The file name is prepared, but the pick intent does not carry it. A missing gallery
            // app shows a toast.
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);// 得到相册界面的用意
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 拍照上传
     */
    private void doTakePhoto() {
        // Without external storage, no camera intent is started.
        if (!SDcardUtil.isHasSdcard()) {
            ToastUtil.showToast(softApplication, "没有SDCard");
            return;
        }
        try {
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            // EXTRA_OUTPUT asks the camera to write the full image to mCurrentPhotoFile.
            final Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 用当前时间给取得的图片命名
     *
     * @return 文件名
     */
    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // The quoted IMG is literal text, followed by the date and time to the second. Two photos
        // taken in the same second get the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 获取从相册取照的Intent
     *
     * @param output 文件
     * @return Intent
     */
    public static Intent getPhotoPickIntent(File output) {
        // Opens the picker on the external images collection. The output file is not attached to
        // this intent.
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 获取用拍照获取图片的Intent
     *
     * @param output 文件
     * @return Intent
     */
    public static Intent getTakePickIntent(File output) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type msgType, ChatMsgEntity repeatEntity) {
        // With no network, nothing is added or sent, even for a resend.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
            return;
        }
        String contString = mEditTextContent.getText().toString().trim();
        // Empty or blank input with no entity to resend only shows a toast.
        if (!StringUtil.isNotNull(contString) && repeatEntity == null) {
            ToastUtil.showToast(softApplication, "发送信息不能为空");
        } else {
            if (repeatEntity == null) {
                // A new message is marked completed before sending; a later failure flips it to
                // failed. The input box is cleared right after the row is added.
                ChatMsgEntity entity = new ChatMsgEntity();
                entity.setDate(getDate());
                entity.setComMsg(false);
                entity.setText(contString);
                entity.setSendCompleted(true);
                entity.setMsgType("0");
                entity.setMineOpenFireId(softApplication.getOpenFireUid());
                mChatMsgEntityList.add(entity);
                mAdapter.notifyDataSetChanged();// 通知ListView，数据已发生改变
                mEditTextContent.setText("");// 清空编辑框数据
                mListView.setSelection(mListView.getCount() - 1);// 发送一条消息时，ListView显示选择最后一项
            } else {
                // A resent entity is moved to the end of the list, so the last-row helpers below
                // act on it.
                contString = repeatEntity.getText();
                mChatMsgEntityList.remove(repeatEntity);
                mChatMsgEntityList.add(repeatEntity);
            }
            try {
                // The progress, warning and database-id helpers all change the last list row,
                // which here is the entity just appended or moved.
                showItemProgressbar(true);
                org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
                msg.setBody(contString);
                // Custom packet properties carry the type "0" and the send time, which a receiving
                // listener reads back.
                PacketProperty.setMsgType(msg, "0");
                msg.setType(msgType);
                PacketProperty.setMsgTime(msg, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));

                // After a successful send, the row is marked completed and a record with direction
                // "0" is saved. Its id is attached to the last row.
                chat.sendMessage(msg);
                showItemWarnIcon(true);

                String uid = softApplication.getOpenFireUid();
                int id = appDataBaseHelper.saveChatRecordInfo(db, uid, fid, "0",
                        DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), contString, "", "0", "", System.currentTimeMillis() + "",
                        "");
                updateChatMsgEntity(id);
                appDataBaseHelper.updateFriendInfoSendState(db, uid, fid);
                appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
            } catch (IllegalStateException e) {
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

    // Attaches a database id to the last row. It does nothing when the adapter is empty. A
    // received message is kept on the connection's thread: the id then waits on handler, behind
    // the row that showChatMsgEntity adds there.
    private void updateChatMsgEntity(final int id) {
        // Off the main thread, the update is posted to handler and the method returns. The posted
        // runnable calls this method again on the main thread, where the check passes.
        if (!CommonUtil.isMainThread()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateChatMsgEntity(id);
                }
            });
            return;
        }
        if (mAdapter.getCount() != 0) {
            mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setSqliteDbId(id);
            mAdapter.notifyDataSetChanged();
        }
    }

    // false marks the last row as failed, which makes a long press offer the resend dialog.
    private void showItemWarnIcon(boolean bool) {
        if (mAdapter.getCount() != 0) {
            mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setSendCompleted(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    private void showItemProgressbar(boolean bool) {
        if (mAdapter.getCount() != 0) {
            mAdapter.getChatMsgEntityList().get(mAdapter.getCount() - 1).setShowProgressbar(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    private String getDate() {
        // Uses the same timestamp format as the saved records and the outgoing packet property.
        return DateUtil.yyyy_MM_dd_HHmmss.format(new Date());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the face panel. The key is consumed only when hideFaceView reports
        // that it hid something.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FaceRelativeLayout temp = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            if (temp.hideFaceView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 记录当前聊天的好友
        softApplication.setCurrrentChatFriendId(fid);

        // 处理删除全部记录的事件
        boolean deleteSomeOneAllChatRecord = softApplication.getDeleteSomeOneAllChatRecord();
        // When another screen has flagged a delete-all, the list is cleared, reloaded from offset
        // 0 and the flag is reset.
        if (deleteSomeOneAllChatRecord) {
            mChatMsgEntityList.clear();
            mAdapter.setChatMsgEntityList(mChatMsgEntityList);
            mAdapter.notifyDataSetChanged();
            getChatMsgEntityHistroyList();
            softApplication.setDeleteSomeOneAllChatRecord(false);
        }

        // clear unread msgcount
        clearUnReadMsg();

        // 获取朋友列表
        getFriendList();

        PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
        // onPause nulls the listener, so each resume builds a new one and registers it for
        // chat-type messages.
        if (packetListener == null) {
            packetListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;
                    // A missing or non-numeric type is rewritten to "0", so showChatMsgEntity's
                    // parseInt cannot fail.
                    if (!StringUtil.isNotNull(PacketProperty.getMsgType(message)) || !CommonUtil.isNumeric(PacketProperty.getMsgType(message))) {
                        PacketProperty.setMsgType(message, "0");
                    }

                    // openfire接受信息
                    if (message != null && message.getFrom() != null && StringUtil.isNotNull(friendId)
                            && (message.getFrom().contains(getAccountId(friendId)))
                            && (message.getFrom().contains(userChat))) {
                        // Only packets whose sender contains both the friend's account id and
                        // userChat reach here. For example, sender "1001@host/x" passes the id
                        // check for friendId "1001@host".
                        final String msgType = PacketProperty.getMsgType(message);
                        if (StringUtil.isNotNull(msgType) && CommonUtil.isNumeric(msgType)) {
                            if (msgType.equals("0")) {// 文本消息
                                String uid = softApplication.getOpenFireUid();
                                ChatMsgEntity entity = new ChatMsgEntity();
                                // The sender's time property is used when present, otherwise the
                                // local time.
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setText(message.getBody());
                                entity.setSendCompleted(true);
                                entity.setMsgType(msgType);
                                entity.setMineOpenFireId(uid);
                                entity.setFid(getAccountId(friendId));
                                // The row is queued on handler before the database save.
                                // updateChatMsgEntity then queues the id behind it, so the id
                                // reaches the same row.
                                showChatMsgEntity(entity);
                                int id = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId), msgType,
                                        entity.getDate(), "", message.getBody(), "1", "", System.currentTimeMillis() + "",
                                        "");
                                updateChatMsgEntity(id);
                                appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
                                appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                            } else if (msgType.equals("1")) {// 语音消息
                                final ChatMsgEntity entity = new ChatMsgEntity();
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setText(message.getBody());
                                entity.setMsgType(msgType);
                                String body = message.getBody();
                                // 消息体格式为 时长_and_地址 时拆分出地址和时长
                                String temp = body;
                                // A body "12_and_path" sets timeMillis "12" and downloads "path".
                                // Without the separator, the whole body is downloaded.
                                if (body.contains("_and_")) {
                                    String[] splitArray = body.split("_and_");
                                    temp = splitArray[1];
                                    entity.setTimeMillis(splitArray[0]);
                                }
                                AmrLoader.download(temp, new AmrLoader.AmrLoaderListener() {
                                    @Override
                                    public void onAmrLoadSuccess(File file) {
                                        // Voice rows are shown and saved only after a download
                                        // succeeds. A failed download only shows a toast, and the
                                        // message is not stored.
                                        if (file != null) {
                                            String uid = softApplication.getOpenFireUid();
                                            entity.setNativePath(file.getAbsolutePath());
                                            entity.setSendCompleted(true);
                                            entity.setMineOpenFireId(uid);
                                            entity.setFid(getAccountId(friendId));
                                            showChatMsgEntity(entity);
                                            int id = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId),
                                                    msgType, entity.getDate(), "", message.getBody(), "1",
                                                    file.getAbsolutePath(), System.currentTimeMillis() + "",
                                                    entity.getTimeMillis());
                                            updateChatMsgEntity(id);
                                            appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
                                            appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                                        }
                                    }

                                    @Override
                                    public void onAmrLoadFailed() {
                                        ToastUtil.showToast(softApplication, "下载语音失败");
                                    }
                                });
                            } else if (msgType.equals("2")) {// 图片消息
                                final ChatMsgEntity entity = new ChatMsgEntity();
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setMsgType(msgType);
                                // The image body is used as the download address. As with voice,
                                // nothing is shown or saved until the file arrives.
                                String url = message.getBody();
                                ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {
                                    @Override
                                    public void onImageLoadSuccess(File file) {
                                        if (file != null) {
                                            String uid = softApplication.getOpenFireUid();
                                            entity.setNativePath(file.getAbsolutePath());
                                            entity.setSendCompleted(true);
                                            entity.setMineOpenFireId(uid);
                                            entity.setFid(getAccountId(friendId));
                                            showChatMsgEntity(entity);
                                            int id = appDataBaseHelper.saveChatRecordInfo(db, uid, getAccountId(friendId),
                                                    msgType, entity.getDate(), "", message.getBody(), "1",
                                                    file.getAbsolutePath(), System.currentTimeMillis() + "", "");
                                            updateChatMsgEntity(id);
                                            appDataBaseHelper.updateFriendInfoSendState(db, uid, getAccountId(friendId));
                                            appDataBaseHelper.updateFriendInfoLastChatTime(db, uid, fid);
                                        }
                                    }

                                    @Override
                                    public void onImageLoadFailed() {
                                        ToastUtil.showToast(softApplication, "下载图片失败");
                                    }
                                });
                            }
                        }
                    }
                }
            };
        }
        connection.addPacketListener(packetListener, filter);
    }

    private void clearUnReadMsg() {
        // 清除未读气泡信息
        appDataBaseHelper.clearFriendInfoUnReadMsgCount(db, openFireUid, fid);
        ChatService.ChatBinder chatBinder = ChatServiceHandler.getInstance().getBinder();
        if (chatBinder != null) {
            chatBinder.clearSingleNotification(3);
            chatBinder.clearReadMsg();
        }
    }

    @Override
    protected void onPause() {

        // 清除当前聊天的好友
        softApplication.setCurrrentChatFriendId("");

        // The listener is removed and nulled so the next onResume builds a fresh one. Voice
        // playback stops but the player is kept.
        super.onPause();
        connection.removePacketListener(packetListener);
        packetListener = null;
        stopMusic();
    }

    /**
     * 从from中获取accountId(取"@"之前的部分)
     *
     * @param from 来源
     * @return accountId
     */
    private String getAccountId(String from) {
        // "1001@host" gives "1001". Null, empty or '@'-less input gives null.
        return (!StringUtil.isNullOrEmpty(from) && from.contains("@")) ? from.split("\\@")[0] : null;
    }

    /**
     * 展示用户详情
     *
     * @param phone 用户phone
     */
    private void turnToContactDetail(String phone) {
        Intent intent = new Intent(this, FriendDetailActivity.class);
        intent.putExtra("friendId", phone);
        startActivity(intent);
    }

    // synchronized only covers starting the thread. The worker clears friendNameList and refills
    // it with unfiled roster entries whose subscription is both, from or to. Errors are only
    // logged.
    private synchronized void getFriendList() {
        new Thread() {
            @Override
            public void run() {
                try {
                    XMPPConnection conn = XmppConnection.getConnection(true);
                    Roster roster = conn.getRoster();
                    friendNameList.clear();
                    Collection<RosterEntry> rosterEntries = roster.getUnfiledEntries();
                    for (RosterEntry entry : rosterEntries) {
                        if (RosterPacket.ItemType.both.name().equals(entry.getType().name())
                                || RosterPacket.ItemType.from.name().equals(entry.getType().name())
                                || RosterPacket.ItemType.to.name().equals(entry.getType().name())) {
                            friendNameList.add(Utils.getJidToUsername(entry.getUser()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // These four fields are filled by ButterKnife.bind in setContentLayout.
    @Bind(R.id.iv_hat_bg)
    ImageView iv_hat_bg;

    @Bind(R.id.iv_weather)
    ImageView iv_weather;

    @Bind(R.id.rl_weather)
    RelativeLayout rl_weather;

    @Bind(R.id.tv_up)
    TextView tv_up;

    private ImageView iv_common_more;
    private TextView tv_friend_name;

    // Message code mHandler uses to receive a parsed WeatherBean.
    public static final int WEATHER_BACK = 8209;

    private void getWeather(final String area, final String cityName) {
        ExecutorService executorService = Executors.newCachedThreadPool();
        executorService.execute(new Runnable() {

            @Override
            public void run() {

                // The request is one JSON object with a command, the Wi-Fi MAC, the sender's user
                // id and the location, sent by HttpRequestUtil.requestPost.
                JSONObject jb = new JSONObject();
                jb.put("CMD", "A9A0");
                jb.put("wifiMAC", softApplication.getWifimac());
                jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
                jb.put("IMGroup", "");
                jb.put("get", "weather");
                jb.put("devID", "");
                jb.put("area", area);
                jb.put("city", cityName);

                String requestPost = HttpRequestUtil.requestPost(jb.toJSONString());
                // A null response or the return code "A9B2" hides the panel. Because this runs on
                // a worker thread, the change is posted to the view.
                if (requestPost == null) {
                    rl_weather.post(new Runnable() {
                        @Override
                        public void run() {
                            rl_weather.setVisibility(View.GONE);
                        }
                    });
                } else {
                    JSONObject parseObject = JSONObject.parseObject(requestPost);
                    String rtn = parseObject.getString("RTN");
                    if ("A9B2".equals(rtn)) {
                        rl_weather.post(new Runnable() {
                            @Override
                            public void run() {
                                rl_weather.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // The nested "weather" string is parsed into a WeatherBean and passed to
                        // mHandler for display.
                        WeatherBean bean = JSONObject.parseObject(parseObject.getString("weather"), WeatherBean.class);
                        mHandler.obtainMessage(WEATHER_BACK, bean).sendToTarget();
                    }
                }

            }
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WEATHER_BACK: {

                    WeatherBean bean = (WeatherBean) msg.obj;

                    // The background image and a 30dp-square icon are loaded through Picasso; the
                    // background falls back to the default drawable.
                    Picasso.with(softApplication).load(bean.url1).placeholder(R.drawable.chat_bg_default).error(R.drawable
                            .chat_bg_default).into(iv_hat_bg);
                    int dipWidth = DensityUtil.dip2px(softApplication, 30);
                    Picasso.with(softApplication).load(bean.url2).resize(dipWidth, dipWidth).into(iv_weather);

                    // Builds text such as "city|25℃,state,wind" from the bean fields.
                    String text_up = bean.city + "|" + bean.temNow + "℃," + bean.stateDetailed + "," + bean.windState;
                    CommonUtil.setSpanExecu(text_up, tv_up, softApplication);

                    rl_weather.setVisibility(View.VISIBLE);
                    // Shows the panel and slides it from its 60dp upward offset to 0 over 800 ms
                    // after a 300 ms delay, with a bounce.
                    ObjectAnimator objAnim = ObjectAnimator.ofFloat(rl_weather, "translationY", new float[]{0}).setDuration(800);
                    objAnim.setStartDelay(300);
                    objAnim.setInterpolator(new BounceInterpolator());
                    objAnim.start();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

}
