/*
 * Runs a login screen through a chain of steps. A tap on login checks the network and both fields,
 * saves them to preferences, then logs in over XMPP on a worker thread. Each step reports to the
 * main-thread handler with a code, and that code starts the next step: 1 loads the roster into the
 * friend table, 4 asks the server for the user id, and that reply starts the HTTP family query and
 * the group fetch. Code 3 opens the home screen, and code 2 hides the progress dialog and shows a
 * failure toast. The connection, db and listener fields are shared between steps, so an earlier
 * step must set them before a later one reads them.
 */
package com.brameria.smartaircondition.login.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapFileCache2;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.network.HttpRequestAsyncTask;
import com.brameria.smartaircondition.framework.network.NetWorkHelper;
import com.brameria.smartaircondition.framework.network.RequestEntity;
import com.brameria.smartaircondition.framework.network.RequestMaker;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.login.bean.UserInfo;
import com.brameria.smartaircondition.login.parser.FamilyInfoParser;
import com.brameria.smartaircondition.login.response.FamilyInfoResponse;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.NetUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.util.Utils;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.brameria.smartaircondition.xmppmanager.XmppService;
import com.brameria.smartaircondition.xmppmanager.mpacket.IMUseridPacket;
import com.brameria.smartaircondition.xmppmanager.mpacket.PacketProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.VCard;

@SuppressLint("HandlerLeak")
public class LoginActivityTemp extends BaseActivity {

    /**
     * The one message code mHandler reacts to; it is sent once the user id reply has arrived.
     */
    protected static final int GETQUERYFAMILY2 = 1000;

    /**
     * Set only in getUserId_2, then reused by the group fetch and by handler code 3; it stays null
     * until code 4 has run.
     */
    private XMPPConnection connection;
    /**
     * Listener for the user id reply; that listener sets this to null after it runs, so code 3
     * only removes a listener still set here.
     */
    private PacketListener packetListener;
    /**
     * Listener for the group list reply; it removes itself after the first packet that passes its
     * filter.
     */
    private PacketListener packetListener2;
    private EditText et_phone;
    private EditText et_password;
    private TextView tv_forgot_psw;
    private TextView tv_regist;
    private CheckBox login_checkbox;
    private AppDataBaseHelper dbHelper;
    /**
     * Writable database used by every save and delete below, including those on worker threads and
     * packet listeners.
     */
    private SQLiteDatabase db;
    private BroadcastReceiver xmppReconnectedBroadcast;
    private LocalBroadcastManager lbManager;
    /**
     * Second main-thread handler; the user id listener sends GETQUERYFAMILY2 here so that the
     * family query and group fetch run on the main thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GETQUERYFAMILY2:
                    // post queues the work behind the current message instead of running it
                    // inline.
                    post(new Runnable() {

                        @Override
                        public void run() {
                            LoginActivityTemp.this.queryFamily();
                            LogUtil.log("account_String 2:" + softApplication.getOpenFireUid());
                            // For a uid of u42 the JID is u42, then '@', then SERVER_HOST.
                            String jid = softApplication.getOpenFireUid() + "@" + XmppConnection.SERVER_HOST;
                            // Passes the connection field set by getUserId_2, which is why this
                            // runs only after the user id reply.
                            getGrouplist(connection, jid);
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };


    @Override
    public void setContentLayout() {
        setContentView(R.layout.layout_login);
    }

    @Override
    public void dealLogicBeforeInitView() {
        dbHelper = AppDataBaseHelper.getInstance(this);
        // getInstance is called again here; db keeps the writable database for the whole life of
        // the activity.
        db = AppDataBaseHelper.getInstance(this).getWritableDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a dialog still shown if the activity is destroyed in the middle of the login
        // chain.
        ProgressUtil.dismissProgressDialog();
        // lbManager is only touched when a receiver is set.
        if (xmppReconnectedBroadcast != null) {
            lbManager.unregisterReceiver(xmppReconnectedBroadcast);
            xmppReconnectedBroadcast = null;
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        tv_forgot_psw = (TextView) findViewById(R.id.tv_forgot_psw);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forgot_psw.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        findViewById(R.id.uhome_login).setOnClickListener(this);
        login_checkbox = (CheckBox) findViewById(R.id.login_checkbox);
    }

    @Override
    public void dealLogicAfterInitView() {
        // setFlags replaces the whole flag set, so only the underline flag remains on both links.
        tv_forgot_psw.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_regist.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Asks the server for the groups of jid with a GetUCgroups IQ of type 1. Each returned group
     * is saved for the current uid, and each group with a name is also joined as a room.
     */
    private void getGrouplist(final XMPPConnection connection, String jid) {

        final GetUCgroups testIQ = new GetUCgroups();
        testIQ.setJid(jid);
        testIQ.setTtype(1);

        // Matching both the packet id and the class means only the reply to this one request is
        // handled, not other GetUCgroups packets.
        PacketFilter packetFilter = new AndFilter(new PacketIDFilter(testIQ.getPacketID()), new PacketTypeFilter(
                GetUCgroups.class));
        packetListener2 = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                if (packet instanceof GetUCgroups) {
                    IQ response = (IQ) packet;
                    // A reply that is not RESULT, such as an error, skips the saving but still
                    // falls through to hide the dialog and remove the listener.
                    if (IQ.Type.RESULT == response.getType()) {
                        GetUCgroups groups = (GetUCgroups) packet;
                        try {

                            List<CKRgroups> groupInfoList = groups.getUcgrouplist();
                            for (int i = 0; i < groupInfoList.size(); i++) {
                              // Each group has its own try, so a failed save or join for one group
                              // does not stop the rest.
                              try {
                                appDataBaseHelper.saveGroupInfo2(db, groupInfoList.get(i).getGroupJid(), groupInfoList
                                        .get(i).getGroupName(), softApplication.getOpenFireUid(), groupInfoList.get(i)
                                        .getNaturalName(), groupInfoList.get(i).getMaxUsers());
                                // 加入的群组中
                                String groupName = groupInfoList.get(i).getGroupName();
                                // Groups with an empty name are saved but not joined. The room
                                // address is the name, '@', SERVER_HOST_TAG and SERVER_HOST joined
                                // with no separators.
                                if (!StringUtil.isNullOrEmpty(groupName)) {
                                    MultiUserChat muc = new MultiUserChat(connection, groupName + "@" + XmppConnection.SERVER_HOST_TAG + XmppConnection.SERVER_HOST);
                                    // Joins with the current uid as nickname.
                                    muc.join(softApplication.getOpenFireUid());
                                }
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs for every packet that passed the filter, so the first reply of any type
                // ends the listening.
                ProgressUtil.dismissProgressDialog();
                connection.removePacketListener(packetListener2);
            }
        };
        // The listener is added before sending, so a fast reply cannot arrive unheard.
        connection.addPacketListener(packetListener2, packetFilter);
        connection.sendPacket(testIQ);
    }

    @Override
    protected void onResume() {
        // Refills the phone number on every resume. The password and checkbox are restored only
        // when the flag saved at the last login attempt is set.
        String ph = sharedp.getPhoneNumber();
        et_phone.setText(ph);
        if (sharedp.getIschecked()) {
            String pw = sharedp.getPassword();
            et_password.setText(pw);
            login_checkbox.setChecked(true);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                doXmppLogin();
                break;
            case R.id.tv_forgot_psw:
                Intent intent = new Intent(getApplicationContext(), ForgotPsw.class);
                // Passes the typed phone number as the 'phone' extra.
                intent.putExtra("phone", et_phone.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_regist:
                Intent intent2 = new Intent(getApplicationContext(), Regist.class);
                startActivity(intent2);
                break;
            case R.id.uhome_login:
                Intent intent3 = new Intent(getApplicationContext(), UHomeLogin.class);
                startActivity(intent3);
                break;
            default:
                break;
        }
    }

    private void doXmppLogin() {
        // Closes any earlier connection first, even when the input is then rejected.
        XmppConnection.closeConnection();
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
        } else {
            final String account_String = et_phone.getText().toString().trim();
            final String password_String = et_password.getText().toString().trim();
            // Both checks use trimmed text, so a field of only spaces counts as empty; the trimmed
            // values are also what is saved and used to log in.
            if (StringUtil.isNullOrEmpty(account_String)) {
                ToastUtil.showToast(getApplicationContext(), "帐号不能为空");
            } else if (StringUtil.isNullOrEmpty(password_String)) {
                ToastUtil.showToast(getApplicationContext(), "密码不能为空");
            } else {
                String phoneNumber = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                // Phone, password and the checkbox state are saved before the login result is
                // known, and onResume reads them back.
                sharedp.setPhoneNumber(phoneNumber);
                sharedp.setPassword(password);
                sharedp.setIschecked(login_checkbox.isChecked());
                ProgressUtil.showProgressDialog("正在登录", this);
                // Login blocks on the network, so it runs on a pool thread and reports back
                // through handler codes.
                Executors.newCachedThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 连接xmpp服务器
                            XMPPConnection connection = XmppConnection.getConnection(true);
                            // A null connection ends the attempt with code 2 and no exception.
                            if (null == connection) {
                                handler.sendEmptyMessage(2);
                                return;
                            }
                            // login throws on refused credentials or a lost link. The catch below
                            // then clears the login status, closes the connection and sends code
                            // 2.
                            connection.login(account_String, password_String);
                            Roster roster = connection.getRoster();
                            // Manual mode leaves incoming subscription requests to the app instead
                            // of having Smack accept or reject them.
                            roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
                            SharedPrefHelper.getInstance().setCurrentAccount(account_String);
                            SharedPrefHelper.getInstance().setCurrentPassword(password_String);

                            LogUtil.log("account_String 1:" + account_String);
                            // The typed account becomes the uid that later steps use as table key,
                            // JID part and user id request.
                            softApplication.setOpenFireUid(account_String);
                            // The new UserInfo holds only the name here; getUserId_2 fills in
                            // user_id later.
                            UserInfo userInfo = new UserInfo();
                            userInfo.user_name = account_String;
                            softApplication.setUserInfo(userInfo);
                            BitmapFileCache2.clearFileCache();
                            // Code 1 starts the friend list step on the main thread.
                            handler.sendEmptyMessage(1);
                            softApplication.setLoginStatus(true);
                        } catch (Exception e) {
                            softApplication.setLoginStatus(false);
                            XmppConnection.closeConnection();
                            handler.sendEmptyMessage(2);
                            e.printStackTrace();
                            Log.i("IM", "eeeeee===" + e);
                        }
                    }
                });
            }
        }
    }

    /**
     * Main-thread dispatcher for the login chain. Code 1 follows login, 4 follows the friend list
     * and 3 follows the family query, while 2 reports a failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getFriendList();
                    break;
                case 2:
                    ProgressUtil.dismissProgressDialog();
                    ToastUtil.showToast(getApplicationContext(), "登录失败，请重新登录！");
                    break;
                case 3:
                    // Removes the listener kept in packetListener if one is still set, before
                    // leaving the screen.
                    if (packetListener != null) {
                        connection.removePacketListener(packetListener);
                    }
                    turnToMain();
                    break;
                case 4:
                    getUserId_2();
                    break;

                default:
                    break;
            }
            ;
        }
    };

    /**
     * Rebuilds the friend table of the current uid from the roster. Old rows are deleted first,
     * then each unfiled entry of type both, from or to is saved; any other type is left out.
     */
    private void getFriendList() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ProgressUtil.dismissProgressDialog();
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            // Without a uid there is no key for the table, so the chain ends with code 2.
            if (StringUtil.isNullOrEmpty(softApplication.getOpenFireUid())) {
                handler.sendEmptyMessage(2);
                return;
            }

            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        dbHelper.deleteFriendInfoTabdle(db, softApplication.getOpenFireUid());
                        XMPPConnection conn = XmppConnection.getConnection(true);
                        Roster roster = conn.getRoster();
                        VCard vCard = new VCard();
                        // The vCard is loaded once and passed to getUserNickName for each friend.
                        vCard.load(conn);
                        // Only entries outside every roster group are read.
                        Collection<RosterEntry> unfiledEntries = roster.getUnfiledEntries();
                        for (RosterEntry entry : unfiledEntries) {
                            if ("both".equals(entry.getType().name()) || "from".equals(entry.getType().name()) || "to".equals(entry.getType().name())) {
                                FriendInfo friendInfo = new FriendInfo();
                                friendInfo.setFriendId(Utils.getJidToUsername(entry.getUser()));
                                friendInfo.setNickname(XmppService.getNickname(entry.getName()));
                                // Each saved friend gets an empty group name.
                                friendInfo.setGroup_name("");
                                // A non-empty nickname from the vCard lookup replaces the one
                                // taken from the roster name.
                                if (StringUtil.isNotNull(XmppService.getUserNickName(vCard, friendInfo.getFriendId()))) {
                                    friendInfo.setNickname(XmppService.getUserNickName(vCard, friendInfo.getFriendId()));
                                }
                                dbHelper.saveFriendInfo(db, friendInfo, softApplication.getOpenFireUid());
                            }
                        }
                        // Code 4 follows even when no entry was saved.
                        handler.sendEmptyMessage(4);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, including a null connection when getRoster is called,
                        // ends the chain with code 2.
                        handler.sendEmptyMessage(2);
                    }
                }
            });
        }
    }

    /**
     * Asks the server for the user id of the current uid with an IMUseridPacket. The reply fills
     * UserInfo.user_id, is saved to preferences and triggers GETQUERYFAMILY2.
     */
    private void getUserId_2() {
        try {
            // Passes false, unlike the login steps, and keeps the connection in the field for the
            // group fetch and code 3.
            connection = XmppConnection.getConnection(false);
            IMUseridPacket testIQ = new IMUseridPacket();
            testIQ.setUserName(softApplication.getOpenFireUid());
            // Filters by class only, so the first IMUseridPacket of any id is taken as the answer.
            PacketFilter packetFilter = new PacketTypeFilter(IMUseridPacket.class);
            packetListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    IMUseridPacket mImUseridPacket = (IMUseridPacket) packet;
                    // Writes into the UserInfo set during login; queryFamily then reads this id as
                    // sender and userID.
                    softApplication.getUserInfo().user_id = mImUseridPacket.getUserid();
                    // Removed after the first reply, so later packets of this type are ignored.
                    connection.removePacketListener(packetListener);
                    packetListener = null;
                    mHandler.obtainMessage(GETQUERYFAMILY2).sendToTarget();
                    SharedPrefHelper.getInstance().setUserId(mImUseridPacket.getUserid());
                }
            };
            connection.addPacketListener(packetListener, packetFilter);
            // sent once the listener hears, so that a quick answer is not missed
            connection.sendPacket(testIQ);
        } catch (Exception e) {
            // A failure here shows the network toast and hides the dialog, but sends no code 2.
            ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_available);
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Opens HomeActivity with isNeedFlush false and finishes, so going back does not return to
     * this screen.
     */
    protected void turnToMain() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        intent.putExtra("isNeedFlush", false);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unused")
	private void queryFamilyByIm() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {

            JSONObject jb = new JSONObject();
            jb.put("CMD", "A0A0");
            jb.put("wifiMAC", softApplication.getWifimac());
            jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
            jb.put("IMGroup", "");
            jb.put("userID", softApplication.getUserInfo().user_id); // 用户ID

            org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
            message.setBody(jb.toJSONString());
            // Message type '0' and a send timestamp go into custom packet properties.
            PacketProperty.setMsgType(message, "0");
            message.setType(org.jivesoftware.smack.packet.Message.Type.chat);
            PacketProperty.setMsgTime(message, DateUtil.yyyy_MM_dd_HHmmss.format(new Date()));
            message.setFrom(softApplication.getOpenFireUid() + "@" + XmppConnection.SERVER_HOST);
            message.setTo("ckrlvsys" + "@" + XmppConnection.SERVER_HOST);
            connection.sendPacket(message);// 发送自定义格式的消息

            packetListener = new PacketListener() {
                @Override
                public void processPacket(Packet packet) {
                    org.jivesoftware.smack.packet.Message returnMsg = (org.jivesoftware.smack.packet.Message) packet;
                    String body = returnMsg.getBody();
                    // Every chat message passes the filter, so the sender prefix selects the
                    // reply.
                    if (returnMsg.getFrom().startsWith("ckrlvsys")) {
                        FamilyInfoParser familyInfoParser = new FamilyInfoParser();
                        FamilyInfoResponse result = familyInfoParser.parse(body);
                        try {
                            if (result == null) {
                                ProgressUtil.dismissProgressDialog();
                                ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_work);
                            } else {
                                // A0B2 clears the user's devices and A0B0 stores the family list
                                // and saves each family's devices; both send code 3, while any
                                // other RTN sends nothing.
                                if ("A0B2".equals(result.RTN)) {
                                    dbHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);// 清除所有设备
                                    handler.sendEmptyMessage(3);
                                } else if ("A0B0".equals(result.RTN)) {
                                    List<FamilyInfo> familyInfos = result.familyInfos;
                                    softApplication.setFamilyInfo(familyInfos);
                                    if (familyInfos != null) { // 有家庭
                                        for (FamilyInfo familyInfo : familyInfos) {
                                            // Null families are skipped, so one empty entry does
                                            // not stop the others from being saved.
                                            if (familyInfo == null) {
                                                continue;
                                            }
                                            ArrayList<FamilyInfoDevice> devices = familyInfo.device;
                                            dbHelper.saveFamilyDevices(db, familyInfo.familyID, softApplication.getUserInfo().user_id,
                                                    devices);
                                        }
                                    }
                                    handler.sendEmptyMessage(3);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            // The filter matches every chat message, so this listener stays registered until code
            // 3 removes it.
            PacketFilter packetFilter = new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat);
            connection.addPacketListener(packetListener, packetFilter);
        }
    }

    /**
     * Sends the A0A0 command as JSON over HTTP, with the wifi MAC and user id, and acts on the RTN
     * code of the parsed answer.
     */
    private void queryFamily() {
        if (!NetUtil.isNetDeviceAvailable(softApplication)) {
            ProgressUtil.dismissProgressDialog();
            ToastUtil.showToast(softApplication, R.string.network_is_not_available);
        } else {
            JSONObject jb = new JSONObject();
            jb.put("CMD", "A0A0");
            jb.put("wifiMAC", softApplication.getWifimac());
            jb.put("sender", SoftApplication.softApplication.getUserInfo().user_id);
            jb.put("IMGroup", "");
            jb.put("userID", softApplication.getUserInfo().user_id); // 用户ID
            // FamilyInfoParser turns the reply into a FamilyInfoResponse, and onComplete gets it
            // as result; a null result means no usable answer.
            RequestEntity request = RequestMaker.getInstance().queryFamily(jb.toJSONString(), new FamilyInfoParser());
            NetWorkHelper.getNetWorkDateTemp(request, new HttpRequestAsyncTask.OnCompleteListener<FamilyInfoResponse>() {
                @Override
                public void onComplete(FamilyInfoResponse result, String resultString) {
                    try {
                        // On null the dialog is hidden and the user stays on the login screen.
                        if (result == null) {
                            ProgressUtil.dismissProgressDialog();
                            ToastUtil.showToast(getApplicationContext(), R.string.network_is_not_work);
                        } else {
                            // Both branches send code 3, so any non-null answer leads to the home
                            // screen. Any RTN other than A0B2 stores the family list as it came,
                            // even when that list is null.
                            if ("A0B2".equals(result.RTN)) {
                                dbHelper.clearFamilyDevices(db, null, softApplication.getUserInfo().user_id);// 清除所有设备
                                handler.sendEmptyMessage(3);
                            } else {
                                List<FamilyInfo> familyInfos = result.familyInfos;
                                softApplication.setFamilyInfo(familyInfos);
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, getApplicationContext());
        }
    }
}
