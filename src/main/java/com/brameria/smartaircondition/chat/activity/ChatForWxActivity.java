/*
 * A one-to-one chat screen for a single XMPP contact: it loads saved history from the local WxDao
 * database on a background thread, sends typed text through a Smack Chat, and receives incoming
 * chat packets through a PacketListener while the screen is resumed. Every message row lives in
 * mChatMsgEntityList, the same list object the ChatMsgAdapter draws from, so rows appear once the
 * list is changed and notifyDataSetChanged runs. Incoming packets and finished downloads come back
 * off the main thread, so they reach the list through the handler field. History reaches it
 * through secondHandler. The lifecycle methods control that flow: onResume registers the listener
 * and reloads history after a pause, and onPause removes the listener, stops voice playback and
 * flags the reload. A single MediaPlayer plays voice rows, and a static reference exposes the live
 * instance.
 */
package com.brameria.smartaircondition.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.chat.activity2.SingleChatSettingActivity;
import com.brameria.smartaircondition.chat.adapter.ChatMsgAdapter;
import com.brameria.smartaircondition.chat.bean.ChatMsgEntity;
import com.brameria.smartaircondition.chat.uploadvoice.AmrLoader;
import com.brameria.smartaircondition.chat.uploadvoice.ImageLoader;
import com.brameria.smartaircondition.chat.view.FaceRelativeLayout;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.RepeatedClickHandler;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.friend.activity.ChatDetail;
import com.brameria.smartaircondition.service.ChatService;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.SDcardUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.wx.database.WxDao;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * HandlerLeak is silenced for the two anonymous Handler subclasses below, and SimpleDateFormat for
 * the photo file-name format built without an explicit Locale.
 */
@SuppressLint({"HandlerLeak","SimpleDateFormat"})
public class ChatForWxActivity extends BaseActivity {

    private ChatMsgAdapter mAdapter;
    private ListView mListView;
    private Button mBtnSend;
    private EditText mEditTextContent;
    // This same instance is handed to the adapter in dealLogicAfterInitView, so it is only ever
    // cleared or appended to in place, never reassigned; replacing it would leave the adapter
    // drawing a stale list.
    private List<ChatMsgEntity> mChatMsgEntityList = new ArrayList<ChatMsgEntity>();
    // Built lazily in onResume, detached from the connection and set to null in onPause, and
    // re-attached in IMReconnectListen only while it is non-null, that is, while the screen is
    // between onResume and onPause.
    private PacketListener packetListener;

    private TextView tv_friend_name;
    private ImageView iv_common_more;
    // One player is shared by all voice rows, so starting a new clip always goes through stopping
    // the current one first.
    private MediaPlayer mediaPlayer;
    // Path of the voice clip clicked last. It starts empty, so the first click on any clip takes
    // the "different clip" branch in OnClickPlay.
    private String currentNativePath = "";
    private WxDao wxDao;

    private FriendInfo friendInfo;

    private ChatManager chatManager;// 聊天管理者
    private Chat chat;

    private XMPPConnection connection;

    // Full address of the contact, expected to contain "@". fid is the part before it, and
    // userChat is matched as a substring of each incoming sender address.
    private String friendId;
    private String username;

    private String fid;
    private String userChat = "";

    private String openFireUid;

    // Points at the most recently created instance. onDestroy clears it only when it still points
    // at the instance being destroyed.
    private static ChatForWxActivity chatactivity;

    // Set in onPause so that the next onResume reloads history from the database, which picks up
    // messages stored while the screen was not listening.
    private boolean isExecuteOnPause;

    private static OnReadNewMsgListener onReadNewMsgListener;

    private File mCurrentPhotoFile;
    // Request codes passed to startActivityForResult for the gallery picker and the camera.
    private static final int PHOTO_PICKED_WITH_DATA = 3021;
    private static final int CAMERA_WITH_DATA = 3023;
    // Evaluated once, when the class is initialised, from the external storage root at that
    // moment.
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/chakonger/Camera");

    // Returns null once the last created instance has been destroyed, so callers must check for
    // null.
    public static ChatForWxActivity getchatactivity() {
        return chatactivity;
    }

    protected RepeatedClickHandler repeatedClickHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.log("onCreate");

        // The static reference is set before super.onCreate, so it already points at this instance
        // during the base class's setup.
        chatactivity = this;

        // Finishes an older ChatForWxActivity that is still in the application's list, so only one
        // chat screen stays alive. Only the first match is finished, and the loop breaks right
        // after it.
        List<Activity> unDestroyActivityList = SoftApplication.unDestroyActivityList;
        if (unDestroyActivityList != null) {
            Activity removeActivity = null;
            for (Activity activity : unDestroyActivityList) {
                Class<? extends Activity> class1 = activity.getClass();
                String name = class1.getName();
                if (name.equals(ChatForWxActivity.class.getName())) {
                    removeActivity = activity;
                    activity.finish();
                    break;
                }
            }
            // The removal happens after the for-each loop ends, because removing inside it would
            // throw ConcurrentModificationException.
            if (removeActivity != null && unDestroyActivityList.contains(removeActivity)) {
                unDestroyActivityList.remove(removeActivity);
            }
        }
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, until the user taps the input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_chat);
    }

    @Override
    public void dealLogicBeforeInitView() {
        wxDao = new WxDao(softApplication);
        // openFireUid stays null when not logged in. The history loader then skips its database
        // query but still dismisses its progress dialog.
        if (softApplication.isLogin()) {
            openFireUid = softApplication.getOpenFireUid();
        }
        Intent intent = getIntent();
        friendId = intent.getStringExtra("FRIENDID");
        userChat = intent.getStringExtra("user");
        username = intent.getStringExtra("username");

        // For example, a FRIENDID of "abc@host" gives fid "abc". Without an "@", fid becomes null
        // and both the friend lookup and the history load find nothing.
        fid = getAccountId(friendId);
        friendInfo = wxDao.getFriendInfoByFid(fid);
        // A stored nickname takes priority over the "username" extra for the title and the
        // settings screen.
        if (friendInfo != null && StringUtil.isNotNull(friendInfo.getNickname())) {
            username = friendInfo.getNickname();
        }

        getChatMsgEntityHistroyList();

        connection = XmppConnection.getConnection(true);
        chatManager = connection.getChatManager();

        // Announces this client as available before the chat is opened, so the server treats the
        // user as online.
        Presence presence = new Presence(Presence.Type.available);
        connection.sendPacket(presence);

        // The chat is created without a message listener. Incoming messages are caught by the
        // connection-level packetListener registered in onResume instead.
        chat = chatManager.createChat(friendId, null);
        initMediaplayer();

        // When a clip ends naturally, every row's play animation flag is cleared, not just the one
        // that was playing, so no row keeps animating.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopMusic();
                if (mAdapter != null) {
                    List<ChatMsgEntity> chatMsgEntityList = mAdapter.getChatMsgEntityList();
                    for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
                        chatMsgEntity.setPlayVoiceAnim(false);
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        });

    }

    @Override
    public void IMReconnectListen(boolean result) {
        super.IMReconnectListen(result);
        if (result) {
            LogUtil.e("IM重连成功");

            connection = XmppConnection.getConnection(true);
            chatManager = connection.getChatManager();

            chat = chatManager.createChat(friendId, null);

            try {
                if (connection != null && connection.isAuthenticated()) {// 连接登陆成功
                    Presence presence = new Presence(Presence.Type.available);
                    connection.sendPacket(presence);
                } else {
                    ToastUtil.showToast(getApplicationContext(), "连接服务器异常");
                    reloginOpenFire();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The listener was attached to the old connection, so it is added to the new one only
            // if the screen currently holds one. After onPause it is null and onResume will add it
            // later.
            if (packetListener != null) {
                PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
                connection.addPacketListener(packetListener, filter);// 添加收消息监听
            }

        } else {
            LogUtil.e("IM重连失败");
        }
    }

    // Any existing player is reset and released before a new one is made, so native player
    // resources are not held twice.
    private void initMediaplayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
    }

    /**
     * 停止播放语音
     */
    private void stopMusic() {
        // The player is only stopped, not reset. playMusic calls reset before setting a new
        // source, so a stopped player can be reused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * 销毁播放器
     */
    private void destoryMusic() {
        // Called from onDestroy. After it, mediaPlayer is null and the play paths, which check for
        // null, do nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destoryMusic();
        // A newer instance may already have replaced the static reference in its own onCreate, so
        // it is cleared only if it still points here.
        if (chatactivity == this) {
            chatactivity = null;
        }
    }

    // Does nothing when the path is empty or a clip is already playing, so callers stop the
    // current clip first. prepare() is synchronous, and a file that cannot be read only prints an
    // IOException.
    private void playMusic(String nativePath) {
        if (!(StringUtil.isNullOrEmpty(nativePath))) {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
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
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        friendId = intent.getStringExtra("FRIENDID");
        userChat = intent.getStringExtra("user");
        username = intent.getStringExtra("username");
        fid = getAccountId(friendId);
        friendInfo = wxDao.getFriendInfoByFid(fid);
        if (friendInfo != null && StringUtil.isNotNull(friendInfo.getNickname())) {
            username = friendInfo.getNickname();
        }
        // replace removes every occurrence of "ckrhu_" in the name, not only a leading one.
        tv_friend_name.setText(username.replace("ckrhu_", ""));
        mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());
        mAdapter.notifyDataSetChanged();

        getChatMsgEntityHistroyList();
        chat = chatManager.createChat(friendId, null);
    }

    /**
     * 获取好友聊天历史记录
     */
    private void getChatMsgEntityHistroyList() {
        // The dialog is shown on the calling thread before the worker starts. Message 4, sent from
        // finally, always dismisses it, even when the query is skipped or throws.
        ProgressUtil.showProgressDialog("正在获取历史记录...", this);

        new Thread() {
            public void run() {
                try {
                    if (StringUtil.isNotNull(openFireUid) && StringUtil.isNotNull(fid)) {
                        List<ChatMsgEntity> chatMsgEntityListFromDB = wxDao.getChatMsgEntityListFromDB(openFireUid, fid);
                        // Opening the conversation marks the contact's messages as read in the
                        // database right after they are loaded.
                        wxDao.updateFriendInfoSendState(openFireUid, fid);// 更新聊天状态为已读

                        // Message 3 is queued before message 4 on the same handler, so the rows
                        // are replaced before the dialog is dismissed.
                        Message msg = secondHandler.obtainMessage(3, chatMsgEntityListFromDB);
                        secondHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    secondHandler.sendEmptyMessage(4);
                }
            };
        }.start();
    }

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
        // Uses the username chosen in dealLogicBeforeInitView, that is, the stored nickname or the
        // intent extra.
        tv_friend_name.setText(username.replace("ckrhu_", ""));

        findViewById(R.id.ll_picture).setOnClickListener(this);
        findViewById(R.id.ll_camera).setOnClickListener(this);

        FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
        // Face panel text is not sent from here; the panel's handler-click callback only hides the
        // soft keyboard.
        faceRelativeLayout.setHandlerClickListener(new FaceRelativeLayout.OnFaceClickListener() {

            @Override
            public void sendText(String showText, String content) {
            }

            @Override
            public void HandlerClickListener() {
                CommonUtil.hideSoftKey(ChatForWxActivity.this);
            }
        });

    }

    // Receives results from the history worker thread. Message 3 carries the loaded list and
    // message 4 ends the progress dialog.
    Handler secondHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 3:
                    List<ChatMsgEntity> chatMsgEntityList = (List<ChatMsgEntity>) msg.obj;
                    showChatMsgEntityHistroyList(chatMsgEntityList);
                    break;

                case 4:
                    ProgressUtil.dismissProgressDialog();
                    break;
            }
        }
    };

    // A null list leaves the current rows untouched. Otherwise the rows are cleared and replaced at
    // once by the loaded entries of types 0, 1 and 2.
    private void showChatMsgEntityHistroyList(List<ChatMsgEntity> chatMsgEntityList) {
        if (chatMsgEntityList != null) {
            if (mChatMsgEntityList != null) {
                mChatMsgEntityList.clear();
            }
            for (ChatMsgEntity chatMsgEntity : chatMsgEntityList) {
                // A missing type counts as "0". For example, types "0", "1" and "2" are kept,
                // while "3" is skipped.
                int type = Integer.parseInt(StringUtil.isNotNull(chatMsgEntity.getMsgType()) ? chatMsgEntity.getMsgType() : "0");
                if (type >= 0 && type <= 2) {
                    mChatMsgEntityList.add(chatMsgEntity);
                }
            }
            mAdapter.notifyDataSetChanged();
            // Scrolls to the newest row, which is the last index, count minus 1.
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    // Called from the packet listener and the download callbacks, which do not run on the main
    // thread. The entity's type becomes message.what, so the handler decides on the main thread
    // whether it is appended.
    private void showChatMsgEntity(ChatMsgEntity entity) {
        Message msg = handler.obtainMessage();
        msg.what = Integer.parseInt(StringUtil.isNotNull(entity.getMsgType()) ? entity.getMsgType() : "0");
        msg.obj = entity;
        msg.sendToTarget();
    }

    // Created in a field initializer, so it binds to the main looper where the activity is
    // constructed, and all list changes from incoming messages run there. Types 0, 1 and 2 are
    // appended the same way, and any other value is ignored.
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            ChatMsgEntity entity = (ChatMsgEntity) msg.obj;

            switch (msg.what) {
                case 0:
                    // 文本信息
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);

                    break;

                case 1:
                    // 语音
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    break;

                case 2:
                    // 图片
                    mChatMsgEntityList.add(entity);
                    mAdapter.notifyDataSetChanged();
                    mListView.setSelection(mListView.getCount() - 1);
                    break;

            }
        }
    };

    public void dealLogicAfterInitView() {
        // The adapter gets the shared list itself, not a copy of it, and the contact's avatar URL,
        // which is empty when no friend record was found.
        mAdapter = new ChatMsgAdapter(this);
        mAdapter.setChattype("1");
        mAdapter.setChatMsgEntityList(mChatMsgEntityList);

        mAdapter.setFriendHeadUrl(friendInfo == null ? "" : friendInfo.getImageUrl());

        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mAdapter.setOnHeadIconClickListener(new ChatMsgAdapter.OnHeadIconClickListener() {
            @Override
            public void onHeadIconClick(String phone, boolean bool, int positon) {
                // A tap on a head icon opens the friend detail screen only when the row supplies a
                // non-empty phone value.
                if(StringUtil.isNotNull(phone)) {
                    turnToContactDetail(phone);
                }

            }
        });

        mAdapter.setOnPlayVoiceListener(new ChatMsgAdapter.OnPlayVoiceListener() {

            @Override
            public void OnClickPlay(String nativePath, ImageView iv, boolean isComMsg, int position) {
                // Toggles playback by clip path. Tapping the clip that is playing stops it.
                // Tapping the same clip while stopped replays it. Tapping another clip stops any
                // playing clip, clears every row's flag, then plays the new one and flags its row.
                List<ChatMsgEntity> chatMsgEntityList2 = mAdapter.getChatMsgEntityList();
                // The position is checked against the list size first, so a stale position from
                // the adapter cannot cause an out-of-range get.
                if (chatMsgEntityList2 != null && position < chatMsgEntityList2.size()) {
                    if (StringUtil.isNotNull(nativePath)) {
                        if (mediaPlayer != null) {
                            if (nativePath.equals(currentNativePath)) {
                                if (mediaPlayer.isPlaying()) {
                                    stopMusic();
                                    chatMsgEntityList2.get(position).setPlayVoiceAnim(false);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    playMusic(nativePath);
                                    chatMsgEntityList2.get(position).setPlayVoiceAnim(true);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (mediaPlayer.isPlaying()) {
                                    stopMusic();
                                    for (ChatMsgEntity chatMsgEntity : chatMsgEntityList2) {
                                        chatMsgEntity.setPlayVoiceAnim(false);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                                playMusic(nativePath);
                                chatMsgEntityList2.get(position).setPlayVoiceAnim(true);
                                mAdapter.notifyDataSetChanged();
                            }
                            // Remembered only when a player exists and the path is non-empty, so
                            // ignored clicks do not change which clip counts as current.
                            currentNativePath = nativePath;
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_common_back:
                finish();

                break;
            case R.id.iv_common_more:
                // The settings screen receives the bare account id, the display name, and a
                // "jumppage" value of "1".
                Intent _intent = new Intent();
                _intent.putExtra("fid", fid);
                _intent.putExtra("fname", username);
                _intent.putExtra("jumppage", "1");
                _intent.setClass(this, SingleChatSettingActivity.class);
                startActivity(_intent);
                break;
            case R.id.tv_common_comp:

                // The chat detail screen opens only when fid was derived, and it gets no extras.
                if (StringUtil.isNotNull(fid)) {
                    Intent mIntent = new Intent(getApplicationContext(), ChatDetail.class);
                    startActivity(mIntent);
                }

                break;

            case R.id.btn_send:
                // A null repeat entity means a fresh send: the typed text is appended as a new row
                // first.
                sendTextMessage(org.jivesoftware.smack.packet.Message.Type.chat, null);
                break;

            case R.id.ll_picture:
                doPickPhotoFromGallery();
                break;

            case R.id.ll_camera:
                doTakePhoto();
                break;

        }
    }

    private void reloginOpenFire() {
        // When the service binder is not available, nothing is attempted.
        ChatService.ChatBinder binder = ChatServiceHandler.getInstance().getBinder();
        if (binder != null) {
            binder.relogin();
        }
    }

    // Makes sure the photo folder exists, records a time-stamped file there, then opens the
    // gallery with the picker request code. If no app can handle the pick, a toast appears
    // instead.
    protected void doPickPhotoFromGallery() {
        try {
            PHOTO_DIR.mkdirs();
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            final Intent intent = getPhotoPickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "not find photo", Toast.LENGTH_LONG).show();
        }
    }

    private void doTakePhoto() {
        // The camera path requires external storage, because the capture intent writes the picture
        // into PHOTO_DIR.
        if (!SDcardUtil.isHasSdcard()) {
            ToastUtil.showToast(softApplication, "没有SDCard");
        } else {
            try {
                PHOTO_DIR.mkdirs();
                mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
                final Intent intent = getTakePickIntent(mCurrentPhotoFile);
                startActivityForResult(intent, CAMERA_WITH_DATA);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有照相机程序", Toast.LENGTH_LONG).show();
            }
        }
    }

    // The quoted 'IMG' is a literal, so names follow the pattern IMG_yyyyMMdd_HHmmss.jpg in the
    // default time zone. Two calls in the same second give the same name.
    public static String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从图库选择图片的intent
     */
    public static Intent getPhotoPickIntent(File f) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The picker is pointed at MediaStore's external image collection.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        return intent;
    }

    /**
     * 用来标识请求照相功能的activity
     */
    public static Intent getTakePickIntent(File f) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT tells the camera app to write the full image into the given file, here
        // mCurrentPhotoFile.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    private void sendTextMessage(org.jivesoftware.smack.packet.Message.Type type, ChatMsgEntity repeatEntity) {
        // The network check comes first, so nothing is shown or stored while the device is
        // offline.
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
            return;
        }

        String contString = mEditTextContent.getText().toString().trim();
        // Blank text, after trimming, is rejected only for fresh sends. A resend with a repeat
        // entity passes with whatever text the field holds.
        if (!StringUtil.isNotNull(contString) && repeatEntity == null) {
            ToastUtil.showToast(softApplication, "发送信息不能为空");
            return;
        }
        if (repeatEntity == null) {
            ChatMsgEntity entity = new ChatMsgEntity();
            entity.setDate(getDate());
            entity.setComMsg(false);
            entity.setText(contString);
            entity.setSendCompleted(true);
            entity.setMsgType("0");

            entity.setMineOpenFireId(softApplication.getOpenFireUid());

            // The row is appended before sending because showItemProgressbar, showItemWarnIcon and
            // updateChatMsgEntity all act on whatever row is last in the list.
            mChatMsgEntityList.add(entity);

            mAdapter.notifyDataSetChanged();
            mEditTextContent.setText("");

            mListView.setSelection(mListView.getCount() - 1);
        }

        try {
            showItemProgressbar(true);
            org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message();
            msg.setBody(contString);
            // Custom packet properties carry the type "0" for text and a send time, which the
            // receiving listener reads back the same way.
            PacketProperty.setMsgType(msg, "0");
            msg.setType(type);

            PacketProperty.setMsgTime(msg, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));

            chat.sendMessage(msg);

            // The last row is marked completed only after sendMessage returns without throwing.
            // Each catch below marks it not completed instead.
            showItemWarnIcon(true);

            String uid = softApplication.getOpenFireUid();

            // Outgoing text is stored in the first text slot with direction flag "0", while
            // received text goes in the next slot with "1". The row id returned is then attached
            // to the displayed row.
            int dbid = wxDao.saveChatRecordInfo(uid, fid, "0", DateUtil.yyyy_MM_dd_HHmmss.format(new Date()), contString, "", "0", "", System.currentTimeMillis() + "",
                    "");// 保存文本消息

            updateChatMsgEntity(dbid);

            wxDao.updateFriendInfoSendState(uid, fid);// 更新发送状态

            wxDao.updateFriendInfoLastChatTime(uid, fid);// 更新最后聊天时间,便于联系人列表显示

        } catch (IllegalStateException e) {
            // An IllegalStateException from sending asks the chat service to log in again, and the
            // row is marked not completed. The finally block still hides the row's progress bar.
            reloginOpenFire();

            ToastUtil.showToast(softApplication, "未连接至IM服务器");
            e.printStackTrace();
            showItemWarnIcon(false);

            return;
        } catch (Exception e) {

            ToastUtil.showToast(softApplication, "文本发送异常失败");

            e.printStackTrace();
            showItemWarnIcon(false);

            return;
        } finally {
            showItemProgressbar(false);
        }

    }

    // Does nothing on an empty list. Otherwise it stores the database id on the last row so later
    // actions on that row can find its record.
    private void updateChatMsgEntity(int sqliteDbId) {
        int count = mAdapter.getCount();
        if (count != 0) {
            List<ChatMsgEntity> chatMsgEntityList = mAdapter.getChatMsgEntityList();

            ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(count - 1);
            chatMsgEntity.setSqliteDbId(sqliteDbId);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showItemWarnIcon(boolean bool) {
        int count = mAdapter.getCount();
        if (count != 0) {
            List<ChatMsgEntity> chatMsgEntityList = mAdapter.getChatMsgEntityList();
            ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(count - 1);
            chatMsgEntity.setSendCompleted(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    private void showItemProgressbar(boolean bool) {
        int count = mAdapter.getCount();
        if (count != 0) {
            List<ChatMsgEntity> chatMsgEntityList = mAdapter.getChatMsgEntityList();
            ChatMsgEntity chatMsgEntity = chatMsgEntityList.get(count - 1);
            chatMsgEntity.setShowProgressbar(bool);
            mAdapter.notifyDataSetChanged();
            mListView.setSelection(mListView.getCount() - 1);
        }
    }

    // Uses the shared DateUtil formatter, so displayed dates match the times written to the
    // database.
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat format = DateUtil.yyyy_MM_dd_HHmmss;
        return format.format(date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FaceRelativeLayout faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            // Back first closes the emoji panel if it was open and consumes the key. Only a second
            // press reaches the normal back handling.
            if (faceRelativeLayout.hideFaceView()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registers this contact as the current chat partner with the application for as long as
        // the screen is in the foreground. onPause clears it with an empty string.
        softApplication.setCurrrentChatFriendId(fid);// 注册当前聊天对象ID

        if (isExecuteOnPause) {// 从onPause返回时重新加载聊天记录
            isExecuteOnPause = false;
            getChatMsgEntityHistroyList();
        }

        // When the application flag says this contact's records were deleted, the list is emptied
        // in place, reloaded from the database, and the flag is reset so it applies only once.
        if (softApplication.getDeleteSomeOneAllChatRecord()) {// 删除好友聊天记录
            mChatMsgEntityList.clear();
            mAdapter.setChatMsgEntityList(mChatMsgEntityList);
            mAdapter.notifyDataSetChanged();
            getChatMsgEntityHistroyList();

            softApplication.setDeleteSomeOneAllChatRecord(false);
        }

        PacketFilter filter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);

        if (packetListener == null) {
            // A new listener object is built after each pause, because onPause nulls the field
            // after removing it from the connection.
            packetListener = new PacketListener() {

                @Override
                public void processPacket(Packet packet) {

                    // The MessageTypeFilter passed when registering admits only chat-type
                    // messages, so the cast to Message holds.
                    final org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

                    // A missing or non-numeric type is rewritten to "0", so unknown payloads are
                    // handled as text.
                    if (!StringUtil.isNotNull(PacketProperty.getMsgType(message)) || !CommonUtil.isNumeric(PacketProperty.getMsgType(message))) {
                        PacketProperty.setMsgType(message, "0");// 异常处理
                    }

                    // The sender must contain both the contact's bare account id and userChat.
                    // These are substring checks, so a sender address with a resource suffix still
                    // matches.
                    if (message != null && message.getFrom() != null && StringUtil.isNotNull(friendId)
                            && message.getFrom().contains(getAccountId(friendId)) && message.getFrom().contains(userChat)) {

                        final String msgType = PacketProperty.getMsgType(message);
                        if (StringUtil.isNotNull(msgType) && CommonUtil.isNumeric(msgType)) {
                            if (msgType.equals("0"))// 0:文本 1：语音 2：图片
                            {
                                // Text is stored and shown at once. When the packet has no time
                                // property, the local current time is used instead.
                                String uid = softApplication.getOpenFireUid();

                                final ChatMsgEntity entity = new ChatMsgEntity();
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setText(message.getBody());
                                entity.setSendCompleted(true);
                                entity.setMsgType(msgType);

                                entity.setMineOpenFireId(uid);
                                entity.setFid(getAccountId(friendId));

                                int dbid = wxDao.saveChatRecordInfo(uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1", "", System.currentTimeMillis()
                                        + "", "");// 保存文本消息

                                entity.setSqliteDbId(dbid);

                                // This is the same order as outgoing text: the record is saved
                                // first, then the row is posted to the main thread already
                                // carrying its database id.
                                showChatMsgEntity(entity);

                                // 更新好友发送状态,列表用来显示哪个好友给我们发了消息
                                wxDao.updateFriendInfoSendState(uid, getAccountId(friendId));

                                wxDao.updateFriendInfoLastChatTime(uid, fid);// 更新最后聊天时间
                            } else if (msgType.equals("1")) {
                                final ChatMsgEntity entity = new ChatMsgEntity();
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setText(message.getBody());
                                entity.setMsgType(msgType);

                                // A voice body of the form "duration_and_url" is split. For
                                // example, "5_and_X" gives a duration of "5" and a URL of "X". A
                                // body without "_and_" is used whole as the URL.
                                String body = message.getBody();

                                String url = body;
                                if (body.contains("_and_")) {
                                    String[] split = body.split("_and_");
                                    url = split[1];
                                    entity.setTimeMillis(split[0]);
                                }

                                // The clip is saved and shown only after its download succeeds
                                // with a file. A failed download only shows a toast, and no row or
                                // record is created.
                                AmrLoader.download(url, new AmrLoader.AmrLoaderListener() {
                                    @Override
                                    public void onAmrLoadSuccess(File nativefile) {
                                        if (nativefile != null) {
                                            String uid = softApplication.getOpenFireUid();

                                            entity.setNativePath(nativefile.getAbsolutePath());
                                            entity.setSendCompleted(true);
                                            entity.setMineOpenFireId(uid);
                                            entity.setFid(getAccountId(friendId));

                                            int dbid = wxDao.saveChatRecordInfo(uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1",
                                                    nativefile.getAbsolutePath(), System.currentTimeMillis() + "", entity.getTimeMillis());

                                            entity.setSqliteDbId(dbid);
                                            showChatMsgEntity(entity);

                                            // 更新好友发送状态,列表用来显示哪个好友给我们发了消息
                                            wxDao.updateFriendInfoSendState(uid, getAccountId(friendId));

                                            wxDao.updateFriendInfoLastChatTime(uid, fid);// 更新最后聊天时间
                                        }
                                    }

                                    @Override
                                    public void onAmrLoadFailed() {

                                        ToastUtil.showToast(softApplication, "下载语音失败");
                                    }
                                });

                            } else if (msgType.equals("2")) {
                                final ChatMsgEntity entity = new ChatMsgEntity();
                                entity.setDate(StringUtil.isNullOrEmpty(PacketProperty.getMsgTime(message)) ? getDate() : PacketProperty.getMsgTime(message));
                                entity.setComMsg(true);
                                entity.setMsgType(msgType);

                                // An image body is the image URL itself. As with voice, the row
                                // and the record appear only after the download succeeds.
                                String url = message.getBody();

                                ImageLoader.download(url, new ImageLoader.ImageLoaderListener() {
                                    @Override
                                    public void onImageLoadSuccess(File nativefile) {
                                        if (nativefile != null) {
                                            String uid = softApplication.getOpenFireUid();

                                            entity.setNativePath(nativefile.getAbsolutePath());
                                            entity.setSendCompleted(true);
                                            entity.setMineOpenFireId(uid);
                                            entity.setFid(getAccountId(friendId));

                                            int dbid = wxDao.saveChatRecordInfo(uid, getAccountId(friendId), msgType, entity.getDate(), "", message.getBody(), "1",
                                                    nativefile.getAbsolutePath(), System.currentTimeMillis() + "", "");

                                            entity.setSqliteDbId(dbid);
                                            showChatMsgEntity(entity);

                                            // 更新好友发送状态,列表用来显示哪个好友给我们发了消息
                                            wxDao.updateFriendInfoSendState(uid, getAccountId(friendId));

                                            wxDao.updateFriendInfoLastChatTime(uid, fid);// 更新最后聊天时间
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

        // Registration happens on every resume, paired with the removal in onPause, so the
        // listener is never attached while the screen is in the background.
        connection.addPacketListener(packetListener, filter);// 添加收消息监听

    }

    @Override
    protected void onPause() {

        // The current-partner id is cleared before super.onPause, so as soon as the screen leaves
        // the foreground this contact is no longer registered as the open chat.
        softApplication.setCurrrentChatFriendId("");// 注销当前聊天好友ID

        super.onPause();
        connection.removePacketListener(packetListener);// 移除监听

        // It is set to null so that onResume builds a fresh listener, and so that
        // IMReconnectListen does not re-attach one while paused.
        packetListener = null;

        stopMusic();
        // Requests a history reload on the next resume, because messages arriving in the meantime
        // are not caught by this screen's listener.
        isExecuteOnPause = true;
    }

    // Returns the text before the first "@". For example, "abc@host/res" gives "abc". A null or
    // empty input, or one without "@", gives null.
    private String getAccountId(String from) {
        String result = null;
        if (!StringUtil.isNullOrEmpty(from) && from.contains("@")) {
            result = from.split("\\@")[0];
        }
        return result;
    }

    public static OnReadNewMsgListener getOnReadNewMsgListener() {
        return onReadNewMsgListener;
    }

    // A static holder shared by every instance, so the last value set stays in place across
    // screens until replaced.
    public static void setOnReadNewMsgListener(OnReadNewMsgListener onReadNewMsgListener1) {
        onReadNewMsgListener = onReadNewMsgListener1;
    }

    public interface OnReadNewMsgListener {
        public void onReadNewMsg(boolean bool);
    }

    private void turnToContactDetail(String phone) {
        // The value from the tapped row is passed to the friend detail screen under the "friendId"
        // key.
        Intent intent = new Intent(ChatForWxActivity.this, FriendDetailActivity.class);
        intent.putExtra("friendId", phone);
        startActivity(intent);
    }

}
