/*
 * Shows and edits the settings of one group chat. Group identity comes from the application
 * object, per-user settings come from the local database, and the member list comes from the
 * server through a custom XMPP IQ (GetUCgroups). Each network request is sent from a worker thread
 * or a packet listener, and its result is posted to mHandler, which updates views on the main
 * thread. The full group name is stored as "<display>_and_<suffix>"; it is split on load, and the
 * suffix is put back on rename. onResume refetches the members each time the screen returns to the
 * front.
 */
package com.galdarix.uhome.ukong.groupchat.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.activity.GroupChatActivity;
import com.galdarix.uhome.ukong.chat.activity2.FriendDetailActivity;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.groupchat.adapter.GroupPersonAdapter;
import com.galdarix.uhome.ukong.groupchat.bean.CKRgroups;
import com.galdarix.uhome.ukong.groupchat.bean.GroupChatSettingShardPerfence;
import com.galdarix.uhome.ukong.groupchat.iq.GetUCgroups;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.MyGridView;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

// 群组管理界面
public class GroupChatSettingActivity extends BaseActivity {
    /**
     * Message codes for mHandler. ERR marks a failed member-list fetch; ERR2 marks a failed
     * delete, rename or nickname change, and its obj tag says which one.
     */
    protected static final int  ERR = 1000;
    protected static final int GETGROUPPERSONS = 1001;
    /**
     * Its obj is the delete type, "1" or "2", which decides whether the screen stays open.
     */
    protected static final int  DELETESUCCEED = 1003;
    protected static final int ERR2 = 1004;
    /**
     * NEWGROUPNAME and NEWGROUPNICKNAME are mainly passed as msg_what to alertDialog_Edite to
     * choose the action; their handler cases do nothing.
     */
    protected static final int NEWGROUPNAME = 1005;
    /**
     * Also sent as the obj of ERR2 to tag a failed rename, so one failure code can carry several
     * toasts.
     */
    protected static final int CHANGEGROUPNAMESUCCEED = 1006;
    protected static final int NEWGROUPNICKNAME = 1007;
    protected static final int CHANGEGROUPNICKNAMESUCCEED = 1008;
    /**
     * Posted after the show-nickname switch is saved, so the icon and adapter are refreshed from
     * isShowGroupNumberNickname.
     */
    private static final int SHOWNUMBERNICKNAME = 1009;
    private TextView groupchatsetting_groupname2;
    private TextView groupchatsetting_groupsize;
    private TextView groupchatsetting_groupmyname;
    private ImageView groupchatsetting_zhiding_checkbox;
    private ImageView groupchatsetting_miandarao_checkbox;
    private ImageView groupchatsetting_xianshinicheng_checkbox;
    private ImageView groupchatsetting_baocuntongxunlu_checkbox;
    private MyGridView groupchatsetting_mygv;
    private GroupPersonAdapter adapter;
    /**
     * Group id taken from getGroupName2; it is the local part of every group address built below.
     */
    private String gname="";
    /**
     * Key for the local settings row, built once in dealLogicBeforeInitView and reused when the
     * switch is toggled.
     */
    private String gJid;
    /**
     * Raw stored setting strings. Only gshownumbernickname is read here; the others are loaded so
     * they can be written back unchanged.
     */
    private String gbackgroundimage;
    private String gchatimages;
    private String gismiandarao;
    private String giszhiding;
    private String gmaxnumbers;
    private String gmynockname;
    private String gsavetofriendlist;
    private String gshownumbernickname;
    /**
     * Full name including the "_and_" suffix, passed as is to the friend picker.
     */
    private String naturalname;
    /**
     * Boxed flag set before initView reads it; it must be assigned first or unboxing in initView
     * throws.
     */
    private Boolean isShowGroupNumberNickname;
    /**
     * Replaced by each server reply. Delete clicks index into it by adapter position, so it must
     * hold the same list the adapter shows.
     */
    private List<CKRgroups> grouppersonlist;
    /**
     * Reassigned from XmppConnection.getConnection(false) by each worker before use; listeners
     * then read this shared field.
     */
    private XMPPConnection connection;
    /**
     * Listener fields: packetListener for member lists, packetListener2 for deletes,
     * packetListener3 for getGroupInfor, and packetListener4 shared by rename and nickname change,
     * so the latest of those two requests owns it.
     */
    private PacketListener packetListener;
    private PacketListener packetListener2;
    private PacketListener packetListener3;
    private PacketListener packetListener4;


    /**
     * Created with the no-argument Handler during activity construction, so it is bound to the
     * main looper and handleMessage runs on the UI thread. Every view change that follows a
     * network reply goes through here.
     */
    Handler mHandler=new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj is a map from ImageView to Drawable, and each drawable is set on its view.
                // The adapter receives this handler through setmHandler and so can post such maps.
                case 333:
                    Map<ImageView, Drawable> map = (Map<ImageView, Drawable>) msg.obj;
                    for (Map.Entry<ImageView, Drawable> entry : map.entrySet()) {
                        ImageView imageView = entry.getKey();
                        imageView.setImageDrawable(entry.getValue());

                    }
                    break;
                case ERR:
                    ProgressUtil.dismissProgressDialog();
                    ToastUtil.showToast(softApplication, "获取群组成员失败");
                    break;
                // A member-list reply: the list is replaced, delete icons are hidden, and the name
                // suffix is passed to the adapter as the group type before the grid is redrawn.
                case GETGROUPPERSONS:
                    grouppersonlist.clear();
                    ProgressUtil.dismissProgressDialog();
                    GetUCgroups grouppersoniq = (GetUCgroups) msg.obj;
                    grouppersonlist = grouppersoniq.getUcgrouplist();
                    adapter.setIsshowdeleteicon(false);
                    adapter.setConnection(connection);
                    adapter.setmHandler(mHandler);
                    adapter.setGroupchattype(gnaturalname_end);
                    adapter.setList(grouppersonlist);
                    adapter.notifyDataSetChanged();
                    // Member jids are stored in the application, for example ["a@host","b@host"],
                    // so other screens can see who is already in the group.
                    List<String> list=new ArrayList<String>();
                    for (int i = 0; i < grouppersonlist.size(); i++) {
                        list.add(grouppersonlist.get(i).getJid());
                    }
                    softApplication.setGroupChatSelectPerson(list);
                    // The unqualified post is Handler.post, so the runnable runs on the main
                    // thread after this message has finished.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < grouppersonlist.size(); i++) {
                                CKRgroups chatpeopleinfor = grouppersonlist.get(i);
                                // The own entry is found by comparing the jid's local part
                                // ("abc@host" gives "abc") with the OpenFire uid. The loop does
                                // not stop, so the last match with a non-empty nickname is shown.
                                if(chatpeopleinfor.getJid()!=null&&softApplication.getOpenFireUid().equals(chatpeopleinfor.getJid().split("@")[0])){
                                    if(chatpeopleinfor.getNickname()!=null&&!"".equals(chatpeopleinfor.getNickname())) {
                                        groupchatsetting_groupmyname.setText(chatpeopleinfor.getNickname());
                                    }
                                }
                            }
                        }
                    });
                    break;
                // "1" means another member was removed, and only a toast is shown. "2" means this
                // user left: the open group chat screen is closed, local records are cleared and
                // flagged in the application, and this screen finishes.
                case DELETESUCCEED:
                    String deletetype = (String) msg.obj;
                    if("1".equals(deletetype)){
                        ToastUtil.showToast(softApplication, "删除群组成员成功");
                    }else if("2".equals(deletetype)){
                        if(GroupChatActivity.getgroupchatactivity() != null){
                            GroupChatActivity.getgroupchatactivity().finish();
                        }
                        ToastUtil.showToast(softApplication, "退出群成功");
                        //删除记录
                        Boolean deletesomeone=appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db,softApplication.getOpenFireUid(),gname);
                        // The application flags tell other screens whether the group's records
                        // were removed.
                        softApplication.setDeleteSomeOneAllChatRecord(deletesomeone);
                        if(deletesomeone){
                            softApplication.setDeleteSomeGroupChatRecord(true);
                        }
                        finish();
                    }
                    break;
                case ERR2:
                    // A non-Integer obj becomes tag 0. Delete failures send no obj, so they fall
                    // through to the last branch, which is the only one that also dismisses the
                    // progress dialog.
                    int tag = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
                    if(CHANGEGROUPNAMESUCCEED==tag){
                        ToastUtil.showToast(softApplication, "修改群名称失败");
                    }else if(CHANGEGROUPNICKNAMESUCCEED==tag){
                        ToastUtil.showToast(softApplication, "修改昵称失败");
                    }else{
                        ProgressUtil.dismissProgressDialog();
                        ToastUtil.showToast(softApplication, "删除群组成员失败");
                    }
                    break;
                case NEWGROUPNAME:

                    break;
                // Stores the full name again with the kept suffix, for example "Team" plus "x"
                // gives "Team_and_x", while the label shows only "Team".
                case CHANGEGROUPNAMESUCCEED:
                    String newgname =(String) msg.obj;
                    softApplication.setNaturalname(newgname+"_and_"+gnaturalname_end);
                    groupchatsetting_groupname2.setText(newgname);
                    break;
                case NEWGROUPNICKNAME:

                    break;
                // After the nickname is shown, the member list is fetched again so the grid shows
                // the new nickname as well. That request is sent from the main thread through
                // post.
                case CHANGEGROUPNICKNAMESUCCEED:
                    String newgnickname =(String) msg.obj;
                    groupchatsetting_groupmyname.setText(newgnickname);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            connection = XmppConnection.getConnection(false);
                            getGroupPersonlist(connection,gname);
                        }
                    });
                    break;
                // Green icon when names are shown, white when not. The adapter redraws members
                // with the new flag.
                case SHOWNUMBERNICKNAME:
                    if(isShowGroupNumberNickname){
                        groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_lv);
                    }else{
                        groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_bai);
                    }
                    adapter.setIsshowgroupnumbernickname(isShowGroupNumberNickname);
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Group capacity from the application, defaulting to "30" when null or empty. It is shown as
     * "<n>人群" and sent with nickname changes.
     */
    private String maxnumbers;
    /**
     * Display part and suffix of the full name; both stay "" when there is no suffix to split.
     */
    private String gnaturalname="";
    private String gnaturalname_end="";

    @Override
    public void setContentLayout() {
        setContentView(R.layout.groupchatsettingxml);
    }

    /**
     * Prepares state that initView reads (gnaturalname, maxnumbers, isShowGroupNumberNickname,
     * adapter), so it must run first. It also wires the adapter's add, delete and photo callbacks
     * and loads local settings.
     */
    @Override
    public void dealLogicBeforeInitView() {
        gname=softApplication.getGroupName2();

        grouppersonlist=new ArrayList<CKRgroups>();
        naturalname = softApplication.getNaturalname();
        gnaturalname=naturalname;
        // Example: "Friends_and_abc" gives display "Friends" and suffix "abc". "Friends" without
        // the marker stays whole with an empty suffix. Any parts after the second are ignored.
        if(gnaturalname.contains("_and_")) {
            String[] temp=gnaturalname.split("_and_");
            gnaturalname=temp[0];
            if(temp.length>1){
                gnaturalname_end=temp[1];
            }
        }
            maxnumbers= softApplication.getGroupmaxnumbers();
            if(maxnumbers==null||"".equals(maxnumbers)){
                maxnumbers="30";
            }

        this.adapter = new GroupPersonAdapter(this);
        connection = XmppConnection.getConnection(false);

        // The add icon sets the "2" jump flag and opens the friend picker with the group id and
        // full name. New members appear when onResume refetches the list.
        adapter.setOnaddclicklistener(new GroupPersonAdapter.OnAddIconClickListener() {
            @Override
            public void onAddIconClick(View v) {
                softApplication.setJumptofriendlist("2");
                Intent intent=new Intent(GroupChatSettingActivity.this, FriendsListActivity.class);
                intent.putExtra("fid",gname);
                intent.putExtra("naturalname",naturalname);
                startActivity(intent);
            }
        });

        // Delete icons are hidden at once. The chosen jid is typed "2" if its local part is this
        // user's uid (leaving the group), otherwise "1" (removing someone); null or jids without
        // "@" stay "1".
        adapter.setOndeleteiconclicklineter(new GroupPersonAdapter.OnDeleteIconClickLineter() {
            @Override
            public void ondeleteclick(View v, int postion) {
                adapter.setIsshowdeleteicon(false);
                adapter.notifyDataSetChanged();
                String deletejid=grouppersonlist.get(postion).getJid();
                String delettype="1";
                if (!SimpleUtil.isNull(deletejid) && deletejid.contains("@")) {
                    String id = deletejid.split("@")[0];
                    if(id.equals(softApplication.getOpenFireUid())){
                        delettype="2";
                    }
                }

                deleteperson(deletejid,delettype);
            }
        });
        
        // The jid's domain is stripped so the detail screen gets a bare id, for example "li@host"
        // gives "li". A null jid or one without "@" is passed unchanged.
        adapter.setOnclickphotolistener(new GroupPersonAdapter.OnClickPhotoListener() {
            @Override
            public void onclickphotolistener(View v, int position,String jid) {
            	String s=jid;
            	 if (jid!=null&&jid.contains("@")) {
            	        String id = jid.split("@")[0];
            	        s=id;
            	 }
                Intent intent = new Intent(GroupChatSettingActivity.this, FriendDetailActivity.class);
                intent.putExtra("friendId", s);
                startActivity(intent);
            }
        });

        // Built as gname + "@" + SERVER_HOST_TAG + SERVER_HOST; the same address format is used by
        // getGroupInfor.
        gJid=gname+"@"+XmppConnection.SERVER_HOST_TAG+XmppConnection.SERVER_HOST;
        GroupChatSettingShardPerfence groupchatsetting=appDataBaseHelper.getGroupChatSetting(db,gJid,softApplication.getOpenFireUid());
        gbackgroundimage =groupchatsetting.getGbackgroundimage();
        gchatimages = groupchatsetting.getGchatimages();
        gismiandarao=groupchatsetting.getGismiandarao();
        giszhiding=groupchatsetting.getGiszhiding();
        gmaxnumbers=groupchatsetting.getGmaxnumbers();
        gmynockname=groupchatsetting.getGmynockname();
        gsavetofriendlist=groupchatsetting.getGsavetofriendlist();
        gshownumbernickname=groupchatsetting.getGshownumbernickname();



        // Only the exact string "1" enables showing nicknames; null or any other value means off.
        if("1".equals(gshownumbernickname)){
            isShowGroupNumberNickname=true;
        }else{
            isShowGroupNumberNickname=false;
        }

        adapter.setIsshowgroupnumbernickname(isShowGroupNumberNickname);
        adapter.notifyDataSetChanged();

    }

    /**
     * Routes all listed clicks to onClickEvent through this activity, binds the adapter to the
     * grid and fills the labels from state prepared earlier.
     */
    @Override
    public void initView() {
        findViewById(R.id.tv_common_back).setOnClickListener(this);
        setTitle("聊天信息");
        groupchatsetting_mygv = (MyGridView) findViewById(R.id.groupchatsetting_mygv);
        groupchatsetting_mygv.setAdapter(this.adapter);
        findViewById(R.id.groupchatsetting_relative_gname).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_gsize).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_gpic).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_zhiding_checkbox).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_miandarao_checkbox).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_baocuntongxunlu_checkbox).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_myname).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_xianshinicheng_checkbox).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_shezhibeijing).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_chazhaojilv).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_qingkong).setOnClickListener(this);
        findViewById(R.id.groupchatsetting_relative_tuichu).setOnClickListener(this);

        groupchatsetting_groupname2=(TextView) findViewById(R.id.groupchatsetting_groupname2);
        groupchatsetting_groupsize=(TextView) findViewById(R.id.groupchatsetting_groupsize);
        groupchatsetting_groupmyname=(TextView) findViewById(R.id.groupchatsetting_groupmyname);
        groupchatsetting_zhiding_checkbox=(ImageView) findViewById(R.id.groupchatsetting_zhiding_checkbox);
        groupchatsetting_miandarao_checkbox=(ImageView) findViewById(R.id.groupchatsetting_miandarao_checkbox);
        groupchatsetting_baocuntongxunlu_checkbox=(ImageView) findViewById(R.id.groupchatsetting_baocuntongxunlu_checkbox);
        groupchatsetting_xianshinicheng_checkbox=(ImageView) findViewById(R.id.groupchatsetting_xianshinicheng_checkbox);
        // Only the display part is shown, never the "_and_" suffix.
        groupchatsetting_groupname2.setText(gnaturalname);
        groupchatsetting_groupsize.setText(maxnumbers+"人群");
        // Every occurrence of the literal "ckrhu_" is removed from the user name. A server
        // nickname replaces this text once the member list arrives.
        groupchatsetting_groupmyname.setText(softApplication.getUserInfo().user_name.replace("ckrhu_", ""));
        // Only the on-state icon is set here; otherwise the layout's own image stays.
        if (isShowGroupNumberNickname) {
            groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_lv);
        }
    }

    @Override
    public void dealLogicAfterInitView() {

    }

    @Override
    protected void onResume() {
        // Runs on a worker thread because sending on the connection is network work. Any exception
        // before the listener is registered becomes ERR.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    connection = XmppConnection.getConnection(false);
                    getGroupPersonlist(connection,gname);
                }catch(Exception e){
                    mHandler.obtainMessage(ERR).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();
        super.onResume();
    }

    /**
     * Requests group data with type GET and ttype 100, addressed to the group jid. The reply is
     * handled the same way as a member list through GETGROUPPERSONS, and the listener matches only
     * this request's packet id.
     */
    protected void getGroupInfor(XMPPConnection connection2,final String gname2) {
            GetUCgroups testIQ = new GetUCgroups();
            testIQ.setTo(gname+"@"+XmppConnection.SERVER_HOST_TAG+XmppConnection.SERVER_HOST);
            testIQ.setType(IQ.Type.GET);
            testIQ.setTtype(100);
            connection.sendPacket(testIQ);
            PacketFilter packetFilter = new AndFilter(new PacketIDFilter(testIQ.getPacketID()), new PacketTypeFilter(IQ.class));
            packetListener3 = new PacketListener() {
                public void processPacket(Packet packet) {
                    if (packet instanceof GetUCgroups) {
                        IQ response = (IQ) packet;
                        if (response.getType() == IQ.Type.RESULT) {
                            GetUCgroups groups = (GetUCgroups) packet;
                            mHandler.obtainMessage(GETGROUPPERSONS, groups)
                                    .sendToTarget();
                        } else if (response.getType() == IQ.Type.ERROR) {
                            mHandler.obtainMessage(ERR).sendToTarget();
                        }
                    }
                    // Removes the listener after the first matching packet, whatever its type.
                    ProgressUtil.dismissProgressDialog();
                        connection.removePacketListener(packetListener3);
                }
            };
            connection.addPacketListener(packetListener3, packetFilter);
    }

    /**
     * Sends a ttype 6 request naming the group, the member to remove and this user as the remover.
     * The listener is registered before the packet is sent, so a fast reply cannot be missed.
     */
    protected void deleteperson(String deletejid,String delettype) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    connection = XmppConnection.getConnection(false);
                    GetUCgroups testIQ = new GetUCgroups();
                    testIQ.setGname(gname+"@conference."+XmppConnection.SERVER_HOST);
                    testIQ.setTtype(6);
                    testIQ.setDeletejid(deletejid);
                    testIQ.setDoRemoveJid(softApplication.getUserInfo().user_name+"@"+XmppConnection.SERVER_HOST);
                    PacketFilter packetFilter = new AndFilter(new PacketTypeFilter(IQ.class), new PacketIDFilter(testIQ.getPacketID()));
                    packetListener2 = new PacketListener() {
                        public void processPacket(Packet packet) {
                            if (packet instanceof IQ) {
                                IQ response = (IQ) packet;
                                // Any reply not of type ERROR counts as success.
                                if (response.getType() == IQ.Type.ERROR) {
                                    mHandler.obtainMessage(ERR2).sendToTarget();
                                } else {
                                    mHandler.obtainMessage(DELETESUCCEED,delettype).sendToTarget();
                                    // Only removal of another member refreshes the list; after
                                    // leaving, the screen is closed instead.
                                    if("1".equals(delettype)){
                                        getGroupPersonlist(connection,gname);
                                    }
                                }
                            }
                            ProgressUtil.dismissProgressDialog();
                            connection.removePacketListener(packetListener2);
                        }
                    };
                    connection.addPacketListener(packetListener2, packetFilter);
                    connection.sendPacket(testIQ);
                } catch (Exception e) {
                    mHandler.obtainMessage(ERR2).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Asks for the members of the group with ttype 2 and the IQ's default type. The filter matches
     * any GetUCgroups packet rather than this request's id, and the listener removes itself after
     * the first one. It is called from worker threads, listener threads and the main thread.
     */
    private void getGroupPersonlist(XMPPConnection connection, String gname) {
        GetUCgroups testIQ = new GetUCgroups();
        testIQ.setGname(gname);
        testIQ.setTtype(2);
        connection.sendPacket(testIQ);
        PacketFilter packetFilter = new PacketTypeFilter(GetUCgroups.class);
        packetListener = new PacketListener() {
            public void processPacket(Packet packet) {
                if (packet instanceof GetUCgroups) {
                    IQ response = (IQ) packet;
                    if (response.getType() == IQ.Type.RESULT) {
                        GetUCgroups groups = (GetUCgroups) packet;
                        mHandler.obtainMessage(GETGROUPPERSONS, groups)
                                .sendToTarget();
                    } else if (response.getType() == IQ.Type.ERROR) {
                        mHandler.obtainMessage(ERR).sendToTarget();
                    }
                }
                ProgressUtil.dismissProgressDialog();
                // Passes this because the packetListener field can be reassigned by a later call
                // before this reply arrives.
                connection.removePacketListener(this);
            }

        };
        connection.addPacketListener(packetListener, packetFilter);

    }

    @Override
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_common_back:
                finish();
                break;

            // Opens the shared edit dialog; NEWGROUPNAME makes its confirm button call
            // changeGroupname.
            case  R.id.groupchatsetting_relative_gname:
                final Context context2=GroupChatSettingActivity.this;
                final LayoutInflater inflater2 = getLayoutInflater();
                final View layout2=inflater2.inflate(R.layout.edite, (ViewGroup)findViewById(R.id.edite_linear));
                final EditText text2=(EditText) layout2.findViewById(R.id.yujian_edite);
                String title2="群组名称";
                int resid=R.drawable.ic_launcher;
                alertDialog_Edite(context2, resid,title2, layout2,text2,mHandler,NEWGROUPNAME);

                break;

            // Same dialog; NEWGROUPNICKNAME makes its confirm button call changeGroupnickname.
            case  R.id.groupchatsetting_relative_myname:
                final Context context=GroupChatSettingActivity.this;
                final LayoutInflater inflater = getLayoutInflater();
                final View layout=inflater.inflate(R.layout.edite, (ViewGroup)findViewById(R.id.edite_linear));
                final EditText text=(EditText) layout.findViewById(R.id.yujian_edite);
                String title="本群昵称";
                int resid2=R.drawable.ic_launcher;
                alertDialog_Edite(context, resid2,title, layout,text,mHandler,NEWGROUPNICKNAME);

                break;

            // Reads the stored row again so all other settings are written back exactly as stored,
            // flips the show flag ("1" becomes "0" and anything else becomes "1"), saves the whole
            // row and posts SHOWNUMBERNICKNAME to redraw.
            case R.id.groupchatsetting_xianshinicheng_checkbox:
                GroupChatSettingShardPerfence groupchatsetting=appDataBaseHelper.getGroupChatSetting(db,gJid,softApplication.getOpenFireUid());
                gbackgroundimage =groupchatsetting.getGbackgroundimage();
                gchatimages = groupchatsetting.getGchatimages();
                gismiandarao=groupchatsetting.getGismiandarao();
                giszhiding=groupchatsetting.getGiszhiding();
                gmaxnumbers=groupchatsetting.getGmaxnumbers();
                gmynockname=groupchatsetting.getGmynockname();
                gsavetofriendlist=groupchatsetting.getGsavetofriendlist();
                gshownumbernickname=groupchatsetting.getGshownumbernickname();

                if("1".equals(groupchatsetting.getGshownumbernickname())){
                    isShowGroupNumberNickname=false;
                    gshownumbernickname="0";
                }else{
                    isShowGroupNumberNickname=true;
                    gshownumbernickname="1";
                }
                appDataBaseHelper.saveGroupChatSetting(db,gJid,softApplication.getOpenFireUid(),gname,giszhiding,
                        gismiandarao,gsavetofriendlist,gshownumbernickname,gchatimages,
                        gbackgroundimage,gmaxnumbers,gmynockname);
                mHandler.obtainMessage(SHOWNUMBERNICKNAME).sendToTarget();
                break;

            case R.id.groupchatsetting_relative_qingkong:
                //清空聊天记录
                showClearDialog();
                break;
            case R.id.groupchatsetting_relative_tuichu:
                //退出群
                String deletejid=softApplication.getOpenFireUid()+"@"+XmppConnection.SERVER_HOST;
                String delettype="2";
                deleteperson(deletejid,delettype);
                break;
            default:
                break;
        }
    }

    // 清空聊天记录
    private void showClearDialog(){
        // Confirm deletes this user's local records for the group and sets the application flags
        // only when the deletion reports success; cancel does nothing.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("确定清空聊天记录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Boolean deletesomeone=appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db,softApplication.getOpenFireUid(),gname);
                        softApplication.setDeleteSomeOneAllChatRecord(deletesomeone);
                        if(deletesomeone){
                            ToastUtil.showToast(softApplication, "删除记录成功！");
                            softApplication.setDeleteSomeGroupChatRecord(true);
                        }else{
                            ToastUtil.showToast(softApplication, "删除记录失败！");
                        }
                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create();
        dialog.show();
    }

    /**
     * Builds and shows an edit dialog and returns it. On confirm the trimmed text, which may be
     * empty, goes to changeGroupname or changeGroupnickname depending on msg_what; other codes do
     * nothing.
     */
    private Dialog alertDialog_Edite(Context context, int icon_id, String title, View mview,
                                     final EditText text, final Handler mhandler, final int msg_what){

        Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title).setIcon(icon_id).setView(mview)
                .setPositiveButton("确认",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String newtext=text.getText().toString().trim();
                        if (msg_what==NEWGROUPNAME){
                            changeGroupname(newtext);
                        }else if(msg_what==NEWGROUPNICKNAME){
                            changeGroupnickname(newtext);
                        }
                    }
                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Sends ttype 102 carrying the new nickname, the capacity, this user's jid (in the deletejid
     * field) and the group address. A RESULT reply posts the text for display; ERROR, or an
     * exception, posts ERR2 tagged as a nickname failure.
     */
    protected void changeGroupnickname(final String newtext) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    connection = XmppConnection.getConnection(false);
                    GetUCgroups testIQ = new GetUCgroups();
                    testIQ.setTtype(102);
                    testIQ.setGnickname(newtext);
                    testIQ.setGnumbers(maxnumbers);
                    testIQ.setDeletejid(softApplication.getOpenFireUid()+"@"+XmppConnection.SERVER_HOST);
                    testIQ.setGname(gname+"@conference."+XmppConnection.SERVER_HOST);
                    connection.sendPacket(testIQ);
                    PacketFilter packetFilter = new AndFilter(new PacketTypeFilter(IQ.class), new PacketIDFilter(testIQ.getPacketID()));
                    packetListener4 = new PacketListener() {
                        public void processPacket(Packet packet) {
                            if (packet instanceof IQ) {
                                IQ response = (IQ) packet;
                                if (response.getType() == IQ.Type.RESULT) {
                                    mHandler.obtainMessage(CHANGEGROUPNICKNAMESUCCEED,newtext).sendToTarget();
                                } else if (response.getType() == IQ.Type.ERROR) {
                                    mHandler.obtainMessage(ERR2,CHANGEGROUPNICKNAMESUCCEED).sendToTarget();
                                }
                            }
                            // Removes through this rather than the shared packetListener4 field,
                            // which a later rename may have replaced.
                            connection.removePacketListener(this);
                        }
                    };
                    connection.addPacketListener(packetListener4, packetFilter);
                } catch (Exception e) {
                    mHandler.obtainMessage(ERR2,CHANGEGROUPNICKNAMESUCCEED).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Sends a SET with ttype 101 to the group, sending the new full name with the suffix kept, for
     * example "Team" with suffix "x" gives "Team_and_x". A RESULT reply posts only the display
     * text; an ERROR reply or an exception posts ERR2 tagged as a rename failure.
     */
    protected void changeGroupname(final String newtext) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    connection = XmppConnection.getConnection(false);
                    GetUCgroups testIQ = new GetUCgroups();
                    testIQ.setTo(gname+"@conference."+XmppConnection.SERVER_HOST);
                    testIQ.setTtype(101);
                    testIQ.setNewgroupname(newtext+"_and_"+gnaturalname_end);
                    testIQ.setType(IQ.Type.SET);
                    connection.sendPacket(testIQ);
                    PacketFilter packetFilter = new AndFilter(new PacketTypeFilter(IQ.class), new PacketIDFilter(testIQ.getPacketID()));
                    packetListener4 = new PacketListener() {
                        public void processPacket(Packet packet) {
                            if (packet instanceof IQ) {
                                IQ response = (IQ) packet;
                                if (response.getType() == IQ.Type.RESULT) {
                                    mHandler.obtainMessage(CHANGEGROUPNAMESUCCEED,newtext).sendToTarget();
                                } else if (response.getType() == IQ.Type.ERROR) {
                                    mHandler.obtainMessage(ERR2,CHANGEGROUPNAMESUCCEED).sendToTarget();
                                }
                            }
                            connection.removePacketListener(this);
                        }
                    };
                    connection.addPacketListener(packetListener4, packetFilter);
                } catch (Exception e) {
                    mHandler.obtainMessage(ERR2,CHANGEGROUPNAMESUCCEED).sendToTarget();
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Returns the jid's local part, for example "li@host" gives "li", or "" for a null or empty
     * jid; a jid without "@" is returned whole.
     */
    private String getnickname(String jid) {
        String nick = "";
        if (jid != null && !"".equals(jid)) {
            nick = jid.split("@")[0];
        }
        return nick;
    }


}
