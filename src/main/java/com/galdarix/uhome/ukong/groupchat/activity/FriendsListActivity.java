/*
 * Lets the user pick friends from a locally stored friend list and then either creates a new
 * persistent multi-user chat room and invites them, or invites them into an existing room,
 * depending on the jump-page value held by the application object. A worker thread loads and
 * orders the list, hands it to FriendListAdapter through mHandler message 1, and indexes it by
 * sort letter so the side letter bar can scroll the list and flash an overlay. The network steps
 * run on background threads over the shared XMPP connection and report back through mHandler,
 * whose INVITESUCCEED case starts the follow-up tagging requests. The selection list read on
 * confirm is shared by the create, invite and tag steps, and its friendId values are rewritten in
 * place along the way.
 */
package com.galdarix.uhome.ukong.groupchat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.activity.ChatActivity;
import com.galdarix.uhome.ukong.chat.activity.ChatDeviceActivity;
import com.galdarix.uhome.ukong.chat.activity.GroupChatActivity;
import com.galdarix.uhome.ukong.contactlist.bean.FriendInfo;
import com.galdarix.uhome.ukong.contant.Constants;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.groupchat.adapter.FriendListAdapter;
import com.galdarix.uhome.ukong.groupchat.bean.FriendListadapterZaBean;
import com.galdarix.uhome.ukong.groupchat.iq.GetUCgroups;
import com.galdarix.uhome.ukong.groupchat.util.DoGroup;
import com.galdarix.uhome.ukong.home.sort.MyLetterListView;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class FriendsListActivity extends BaseActivity {

	private MyLetterListView friendlistxml_letter_listview; //右侧的字母表的控件
	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置  
	private String[] sections;//存放存在的汉语拼音首字母  
	private XListView friendlistxml_lv;
	/**
	 * A Runnable, not a thread: it is posted to mHandler to hide the letter overlay and is removed
	 * again before each repost.
	 */
	private OverlayThread overlayThread;
	private FriendListAdapter adapter = null;
	private TextView overlay;//中部的提示首字母的控件
	private XMPPConnection connection;
	/**
	 * Count the selection must exceed before confirm is enabled; it is fixed at 0, so any
	 * non-empty selection enables it.
	 */
	private int unnumber;
	private TextView tv_common_comp;
	
	private String fid;
	private String type;
	/**
	 * Read from the application object: "1" creates a new group and "2" adds members to the
	 * existing room named by fid. Any other value leaves the title unset and makes confirm do
	 * nothing.
	 */
	private String jumppage;
	private String groupType;
	private PacketListener packetListener;
	
	private List<String> selectpersons;
	private String naturalname = "";
	/**
	 * Room name before the "_and_" separator; gnaturalname_end holds the part after it and stays
	 * empty if there is none.
	 */
	private String gnaturalname = "";
	private String gnaturalname_end = "";
	/**
	 * Category id resolved from gnaturalname_end; it is only set when jumppage is "2", so
	 * otherwise the adapter receives null.
	 */
	private String grouptypeid;
	/**
	 * Holds the latest tag or rename listener; each such listener removes itself after its first
	 * matching reply.
	 */
	private PacketListener packetListener4;//打标签的监听
	
	/**
	 * Codes handled by mHandler; the codes 1, 222 and 444 appear there as literals instead.
	 */
	protected static final int ERR = 2000;
	protected static final int ACC = 2001;
	protected static final int INVITESUCCEED = 2002;
	protected static final int CHANGEGROUPNAMESUCCEED = 2003;
	
	@Override
	public void setContentLayout() {
		setContentView(R.layout.friendlistxml);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// fid is the friend or room id this screen was opened for; later code calls equals on it,
		// so the extra is expected.
		fid = getIntent().getStringExtra("fid");
		myfriendlist = new ArrayList<FriendInfo>();
		// Ids already in the chat; the loader matches them against friendIds to pre-check rows.
		selectpersons = softApplication.getGroupChatSelectPerson();
		
		jumppage = softApplication.getJumptofriendlist();
		connection = XmppConnection.getConnection(false);
		if ("2".equals(jumppage)) {
			naturalname = getIntent().getStringExtra("naturalname");
			gnaturalname = naturalname;
			// Split the display name at "_and_": "Team_and_T" gives gnaturalname "Team" and
			// gnaturalname_end "T", and a name with no separator keeps an empty suffix.
			if(gnaturalname.contains("_and_")){
				String[] temp = gnaturalname.split("_and_");
				gnaturalname = temp[0];
				if(temp.length > 1){
					gnaturalname_end = temp[1];
				}
			}
			// Map the suffix to a category id, which is passed to the adapter below.
			Map<String,String> smap = Constants.gettypemap();
			String stype = SimpleUtil.strissometype(gnaturalname_end,smap);
			grouptypeid = stype;
		}
		type = "all";
		unnumber = 0;
		// The adapter is fully set up here, before initView, because the loader thread later hands
		// it the list through message 1.
		adapter = new FriendListAdapter(this);
		adapter.setmHandler(mHandler);
		adapter.setFffid(fid);
		adapter.setConnection(connection);
		FriendListadapterZaBean friendlistadapterzabean = new FriendListadapterZaBean();
		adapter.setFriendlistadapterzabean(friendlistadapterzabean);
		//传分类id
		adapter.setGrouptypeid(grouptypeid);
		alphaIndexer = new HashMap<String, Integer>();
		overlayThread = new OverlayThread();
	}
	
	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		if("1".equals(jumppage)){
			setTitle("发起群聊");
		}else if("2".equals(jumppage)){
			setTitle("添加好友/小仆人");
		}
		tv_common_comp = (TextView) findViewById(R.id.tv_common_comp);
		tv_common_comp.setVisibility(View.VISIBLE);
		tv_common_comp.setText("确定");
		tv_common_comp.setOnClickListener(this);
		//不可点击
		tv_common_comp.setClickable(false);
		tv_common_comp.setBackgroundColor(Color.GRAY);
		
		friendlistxml_letter_listview = (MyLetterListView) findViewById(R.id.friendlistxml_letter_listview);
		friendlistxml_letter_listview.setOnTouchingLetterChangedListener(new LetterListViewListener());
		friendlistxml_lv = (XListView) findViewById(R.id.friendlistxml_lv);
		// Runs after the views exist; the overlay is added straight to the window, not to this
		// layout.
		initOverlay();
		
		friendlistxml_lv.setPullLoadEnable(false);
		friendlistxml_lv.setPullRefreshEnable(false);
	}

	@Override
	public void dealLogicAfterInitView() { 
		// Loads friends off the main thread; UI changes go back through mHandler message 1 and a
		// posted cacuChart call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<FriendInfo> mylist = new ArrayList<FriendInfo>();
				myfriendlist = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), type);
				if (myfriendlist != null && myfriendlist.size() != 0) {
					for (int i = 0; i < myfriendlist.size(); i++) {
						FriendInfo friendInfo = myfriendlist.get(i);
						// These two service ids, and friends with no nickname, are left out of the
						// list.
						if ("customerservice_lv".equals(friendInfo.friendId)||"kundianqi".equals(friendInfo.friendId)) {
							
						}else if("".equals(friendInfo.nickname) || friendInfo.nickname == null){
							
						}else {
							Boolean ischenked = false;
							if(selectpersons != null){
								// Each selected id is normalized before comparing: "u12@server"
								// becomes "u12", and the CKRLVAU prefix with its underscore is
								// stripped.
								for (int j = 0; j < selectpersons.size(); j++) {
									String str = selectpersons.get(j);
									if(str.contains("@")){
										str = str.split("@")[0];
									}
									if(str.contains(Constants.CKRLVAU)){
										str = str.replace(Constants.CKRLVAU + "_", "");
									}
									if(friendInfo.friendId.equals(str)){
										ischenked = true;
									}
								}
							}
							// Pre-check the row for the person this screen was opened from and for
							// anyone already selected.
							if(fid.equals(friendInfo.friendId) || ischenked){
								friendInfo.setIschencked(true);
							}
							// Mood "1101" rows are appended in load order, while the rest are
							// inserted at index 0, which reverses them; a, b(1101), c loads as c,
							// a, b.
							if("1101".equals(friendInfo.mood)){
								mylist.add(mylist.size(), friendInfo);
							}else{
								mylist.add(0, friendInfo);
							}
						}
					}
					// The filtered list replaces the raw one before message 1, because the handler
					// reads the field.
					myfriendlist = null;
					myfriendlist = mylist;
					mHandler.obtainMessage(1).sendToTarget();
				}
				// One slot per row plus jumpNum leading slots, since cacuChart writes at row index
				// + jumpNum. An empty query result skips the block above, so only the jumpNum
				// slots exist; a null result skips cacuChart.
				sections = new String[(myfriendlist == null ? 0 : myfriendlist.size()) + jumpNum];
				if (myfriendlist != null) {
					// cacuChart runs on the main thread, where the letter listener reads
					// alphaIndexer and sections.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							cacuChart();
						}
					});
				}
			}
		}).start();
	}

	//批量打标签
	protected void changeGroupnickname(final String uid , final String newgroupname , final String sigh , final String gid) {
		new Thread(new Runnable() {
			private GetUCgroups testIQ;
			@Override
			public void run() {
				try {
					// Reassigns the activity's connection field, which this listener later uses to
					// remove itself.
					connection = XmppConnection.getConnection(false);
					testIQ = new GetUCgroups();
					testIQ.setTtype(102);//打标签
					testIQ.setGnickname(newgroupname);
					testIQ.setGnumbers(sigh); //传了标签编号
					testIQ.setDeletejid(uid + "@" + XmppConnection.SERVER_HOST);
					testIQ.setGname(gid+"@conference."+XmppConnection.SERVER_HOST);
					// Matches only IQ packets that carry this request's packet id.
					PacketFilter packetFilter2 = 
						new AndFilter(new PacketTypeFilter(IQ.class),
									  new PacketIDFilter(testIQ.getPacketID()));
					
					packetListener4 = new PacketListener(){

						@Override
						public void processPacket(Packet packet) {
							if(packet instanceof IQ){
								IQ iq = (IQ) packet;
								if(iq.getType() == IQ.Type.RESULT){
								}else if(iq.getType() == IQ.Type.ERROR){
								}
							}
							connection.removePacketListener(this);
						}
						
					};
					// The listener is registered before sending so that a fast reply is not
					// missed.
					connection.addPacketListener(packetListener4, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Letters missing from alphaIndexer, meaning no friend has that sort char, are ignored.
	 */
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener{  
		@Override  
		public void onTouchingLetterChanged(final String s){  
			if(alphaIndexer.get(s) != null){  
				int position = alphaIndexer.get(s);  
				friendlistxml_lv.setSelection(position);
				// cacuChart fills sections at exactly the positions stored in alphaIndexer, so
				// this lookup finds the touched letter.
				overlay.setText(sections[position]);  
				overlay.setVisibility(View.VISIBLE);
				// Cancel any pending hide so repeated touches keep the overlay up until 1.5 s
				// after the last one.
				mHandler.removeCallbacks(overlayThread);
				mHandler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable{  
		@Override
		public void run() {overlay.setVisibility(View.GONE);} 
	}
	
	//计算chat中字母表的位置
	private void cacuChart(){
		// The "↑" entry always maps to position 0, the top of the list.
		alphaIndexer.put("↑", 0);
		sections[0] = "↑";
		for (int i = 0 ; i < myfriendlist.size(); i ++){
			String currentStr = myfriendlist.get(i).sortChar;
			String previewStr = (i - 1) >= 0 ? myfriendlist.get(i - 1).sortChar : " ";
			// Only the first row of each run of equal sortChar values is recorded. With jumpNum 5,
			// sortChars A, A, B give A→5 and B→7, with sections[5]="A" and sections[7]="B". A
			// letter that appears in two separate runs keeps the later position.
			if (!previewStr.equals(currentStr)){
				String name = myfriendlist.get(i).sortChar;   
				alphaIndexer.put(name, i+jumpNum);
				sections[i+jumpNum] = name;
			}
		}
	}
	
	//初始化汉语拼音首字母弹出提示框  
	private void initOverlay(){  
		overlay = (TextView)LayoutInflater.from(this).inflate(R.layout.overlay, null);   
		overlay.setVisibility(View.INVISIBLE);
		overlay.setGravity(Gravity.CENTER);
		// A 100 dp square window that neither takes focus nor receives touches, so the list
		// underneath keeps working while a letter shows.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				DensityUtil.dip2px(getApplicationContext(), 100), 
				DensityUtil.dip2px(getApplicationContext(), 100),
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);  
		WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);   
		windowManager.addView(overlay, lp);
	}
	
	@Override
	public void onDestroy() {
		// Drop the pending hide first, then detach the overlay from the window before the activity
		// goes away.
		mHandler.removeCallbacks(overlayThread);
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.tv_common_comp:
			//confirm to create or add to group chat
			selectefriendlist = adapter.getSelectfriendlist();
			if (selectefriendlist != null && selectefriendlist.size() != 0) {
				
				if("1".equals(jumppage)){
					//get type of group
					String grouptype = adapter.getGrouptype();
					StringBuilder insertuserids = new StringBuilder();
					// topinvite joins the nicknames with commas, such as "Ann,Bo", and becomes the
					// visible room name.
					StringBuilder topinvite = new StringBuilder(); 
					for (int i = 0; i < selectefriendlist.size(); i++) {
						insertuserids.append(selectefriendlist.get(i).getFriendId());
						if (i != selectefriendlist.size() - 1) {
							topinvite.append(selectefriendlist.get(i).getNickname() + ",");
						}else{
							topinvite.append(selectefriendlist.get(i).getNickname());
						}
					}
					// The room node name is the OpenFire uid plus a time string; creatgroup
					// rejects it if it contains a space.
					final String groupname = softApplication.getOpenFireUid() + SimpleUtil.getnowtime2();//群名字
					final String groupname2 = topinvite.toString();
					// Display name is the nicknames, then "_and_", then the group type, such as
					// "Ann,Bo_and_T".
					final String gname2 = groupname2 + "_and_" + grouptype;
					
					creatgroup(selectefriendlist,groupname,gname2);
				}else if("2".equals(jumppage)){
					//group chat
					final String grouNameJid = fid + "@conference." + XmppConnection.SERVER_HOST;
					//群名还没有分类时，补上所选的分类
					if(gnaturalname_end == null || "".equals(gnaturalname_end)){
						if(!"".equals(adapter.getGrouptype())){
							String grouptype = adapter.getGrouptype();
							final String gname = gnaturalname + "_and_" +grouptype;
							changeGroupname(gname,fid);
						}
					}
					//invite user to group chat
					StringBuilder inviterjids = new StringBuilder();
					// Builds a comma-separated JID list in which mood "1101" entries get the
					// "ckrlvau_" prefix; u1 (mood 1101) and u2 give "ckrlvau_u1@HOST,u2@HOST".
					for (int i = 0; i < selectefriendlist.size(); i++) {
						LogUtil.log("=====mood==========" + selectefriendlist.get(i).mood + "======" + selectefriendlist.get(i).getFriendId());
						if (i != selectefriendlist.size() - 1) {
							if("1101".equals(selectefriendlist.get(i).mood)){
								inviterjids.append("ckrlvau_" + selectefriendlist.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST + ",");
							}else{
								inviterjids.append(selectefriendlist.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST + ",");
							}
						}else{
							if("1101".equals(selectefriendlist.get(i).mood)){
								inviterjids.append("ckrlvau_" + selectefriendlist.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST);
							}else{
								inviterjids.append(selectefriendlist.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST);
							}
						}
					}
					// fid is also the room name carried back with INVITESUCCEED for tagging.
					InviteFriends2(inviterjids.toString(),grouNameJid,fid);
					
				}
			}
			break;
		default:
			break;
		}
	}

	protected void changeGroupname(final String newgroupname , final String gid) {
		new Thread(new Runnable() {
			private GetUCgroups testIQ;
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					testIQ = new GetUCgroups();
					testIQ.setTo(gid + "@conference." + XmppConnection.SERVER_HOST);
					testIQ.setTtype(101);
					testIQ.setNewgroupname(newgroupname);
					testIQ.setType(IQ.Type.SET);
					PacketFilter packetFilter2 = 
						new AndFilter(new PacketTypeFilter(IQ.class),
									  new PacketIDFilter(testIQ.getPacketID()));
					
					packetListener4 = new PacketListener(){

						@Override
						public void processPacket(Packet packet) {
							if(packet instanceof IQ){
								IQ iq = (IQ) packet;
								if(iq.getType() == IQ.Type.RESULT){
									if(GroupChatActivity.getgroupchatactivity() != null){
										GroupChatActivity.getgroupchatactivity().finish();
									}
								}else if(iq.getType() == IQ.Type.ERROR){
								}
							}
							connection.removePacketListener(this);
						}
						
					};
					connection.addPacketListener(packetListener4, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends one GetUCgroups request with ttype 4 that invites the comma-separated JIDs into
	 * roomjid. Success posts INVITESUCCEED carrying roomName; an error reply, or an exception
	 * while sending, posts ERR.
	 */
	private void InviteFriends2(final String inviterjids, final String roomjid , final String roomName) {
		new Thread(new Runnable() {
			private GetUCgroups testIQ;
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					testIQ = new GetUCgroups();
					testIQ.setGname(roomjid);
					testIQ.setTtype(4);
					testIQ.setInviterjids(inviterjids);
					// This filter matches only the GetUCgroups reply to this request. That reply
					// decides success or error, then the listener removes itself.
					PacketFilter packetFilter = new AndFilter(new PacketTypeFilter(GetUCgroups.class),
							new PacketIDFilter(testIQ.getPacketID()));
					// Stored in the packetListener field, which processPacket uses to remove it.
					packetListener = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof GetUCgroups) {
								IQ iq = (IQ) packet;
								if (iq.getType() == IQ.Type.RESULT) {
									//邀请成功
									mHandler.obtainMessage(INVITESUCCEED,roomName).sendToTarget();
								} else if (iq.getType() == IQ.Type.ERROR) {
									mHandler.obtainMessage(ERR).sendToTarget();
								}
							}
							connection.removePacketListener(packetListener);
						}
					};
					connection.addPacketListener(packetListener, packetFilter);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Sends one DoGroup invite per selected friend over a fresh connection lookup; an exception
	 * stops the loop and is only logged.
	 */
	private void InviteFriends(final List<FriendInfo> selectefriendlist,final String roomJid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					for (int i = 0; i < selectefriendlist.size(); i++) {
						DoGroup.sendMsgToInvite(connection, roomJid, fid, selectefriendlist.get(i).friendId);
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Creates the room on a background thread behind a progress dialog. The room JID is groupname
	 * plus the user's user_name, under conference.host.
	 */
	private void creatgroup(final List<FriendInfo> selectefriendlist, final String groupname, final String gname2) {
		if(groupname.contains(" ")){
			Toast.makeText(this,"群名不允许出现空格",Toast.LENGTH_SHORT).show();
		}else{
			ProgressUtil.showProgressDialog("正在创建群...", FriendsListActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String jid = groupname + softApplication.getUserInfo().user_name + "@conference." + XmppConnection.SERVER_HOST;
					try {
						XMPPConnection connection = XmppConnection.getConnection(false);
						MultiUserChat muc = new MultiUserChat(connection,jid);
						createRoom(connection, groupname + softApplication.getUserInfo().user_name, gname2, muc ,selectefriendlist, jid);
					} catch (Exception e) {
						mHandler.obtainMessage(ERR).sendToTarget();
						return;
					}
					// ACC is sent once the room is configured and the invite thread is started;
					// the invite reply comes later as INVITESUCCEED or ERR.
					mHandler.obtainMessage(ACC).sendToTarget();
					// The new room's name, display name and JID are stored on the application
					// object before GroupChatActivity is started.
					softApplication.setGroupName2(groupname + softApplication.getUserInfo().user_name);
					softApplication.setJumptogroupchat("1");
					softApplication.setNaturalname(gname2);
					softApplication.setGroupjid(groupname + softApplication.getUserInfo().user_name + "@conference." + XmppConnection.SERVER_HOST);
					startActivity(new Intent(FriendsListActivity.this,GroupChatActivity.class));
					// Finish ChatActivity and ChatDeviceActivity if an instance is open, then
					// finish this screen.
					if(ChatActivity.getchatactivity() != null){
						ChatActivity.getchatactivity().finish();
					}
					if(ChatDeviceActivity.getchatdeviceactivity() != null){
						ChatDeviceActivity.getchatdeviceactivity().finish();
					}
					finish();
				}
			}).start();
		}
	}
	
	//创建群，并邀请人加入
	public void createRoom(XMPPConnection connection,String groupname, String gname2,MultiUserChat muc, List<FriendInfo> selectefriendlist,String roomJid) {
		// Creates the room with user_name as the nickname and joins it. It then accepts the
		// default for every non-hidden field and overrides owner, persistence, membership, invite,
		// password, subject, name, logging, nick-change and registration settings. Any failure is
		// rethrown unchecked so creatgroup reports ERR.
		try {
			muc.create(softApplication.getUserInfo().user_name);
			muc.join(softApplication.getUserInfo().user_name);
			Form form = muc.getConfigurationForm();
			Form answerForm = form.createAnswerForm();
			@SuppressWarnings("unchecked")
			Iterator<FormField> fields = form.getFields();
			while (fields.hasNext()) {
				FormField field = (FormField) fields.next();
				if (!FormField.TYPE_HIDDEN.equals(field.getType())
						&& field.getVariable() != null) {
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			List<String> owners = new ArrayList<String>();
			owners.add(connection.getUser());
			// The connected user is the only owner listed.
			answerForm.setAnswer("muc#roomconfig_roomowners", owners);
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
			answerForm.setAnswer("muc#roomconfig_membersonly", false);
			answerForm.setAnswer("muc#roomconfig_allowinvites", false);
			answerForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			answerForm.setAnswer("muc#roomconfig_changesubject",false);// 允许更改主题
			answerForm.setAnswer("muc#roomconfig_roomname", gname2);
			answerForm.setAnswer("muc#roomconfig_enablelogging", false);
			answerForm.setAnswer("x-muc#roomconfig_canchangenick", true);// 允许更改昵称
			answerForm.setAnswer("x-muc#roomconfig_registration", true);// 是否为允许注册的房间，是否让成员向房间注册备案
			muc.sendConfigurationForm(answerForm);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// Invites are only sent for a non-empty selection, which onClickEvent already ensures.
		if(selectefriendlist.size() != 0){
			StringBuilder inviterjids = new StringBuilder();
			// Same list object, not a copy, so the friendId rewrites below also change the list
			// onClickEvent passed in.
			List<FriendInfo> selectefriendlist2 = selectefriendlist;
			try {
				//邀请仆人，将仆人id转换成车辆真实id
				//通过_and_切割字符串，取出分类
				String gnaturalname_end = "";
				// Recover the category suffix from the display name: "Ann,Bo_and_T" yields "T",
				// and a name with no suffix leaves it empty.
				String[] temp = gname2.split("_and_");
				if(temp.length > 1){
					gnaturalname_end = temp[1];
				}
				//获取该车分类id
				Map<String,String> smap = Constants.gettypemap();
				String stype = SimpleUtil.strissometype(gnaturalname_end,smap);
				for (int i = 0; i < selectefriendlist2.size(); i++) {
					// Mood "1101" friends whose bigType matches the room category get their
					// friendId replaced by the result of SimpleUtil.getdevid_xml before the JIDs
					// are built. If this step throws, the loop stops and ids already changed stay
					// changed.
					if("1101".equals(selectefriendlist.get(i).mood) && stype.equals(selectefriendlist2.get(i).bigType)){
						//车辆
						//获取车辆对应的真正id
						String deviceId = SimpleUtil.getdevid_xml(selectefriendlist2.get(i).friendId);
						selectefriendlist2.get(i).friendId = deviceId;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			for (int i = 0; i < selectefriendlist2.size(); i++) {
				if (i != selectefriendlist2.size() - 1) {
					inviterjids.append(selectefriendlist2.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST + ",");
				}else{
					inviterjids.append(selectefriendlist2.get(i).getFriendId() + "@" + XmppConnection.SERVER_HOST);
				}
			}
			
			// groupname is the room node without the host; it comes back with INVITESUCCEED for
			// tagging.
			InviteFriends2(inviterjids.toString(),roomJid,groupname);
		}
	}
	
	/**
	 * Selection read on confirm and shared with the INVITESUCCEED handler, which rewrites its
	 * friendIds.
	 */
	private List<FriendInfo> selectefriendlist = null;
	
	private List<FriendInfo> myfriendlist = null;
	
	/**
	 * Leading slots before the first friend row in the letter index; cacuChart adds it to each row
	 * position, and sections is sized with it.
	 */
	private int jumpNum = 5;
	
	/**
	 * Runs on the main thread and applies loaded data, dialogs, toasts and button state on behalf
	 * of the background threads.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 binds the loaded list; the adapter is attached only now, so the list
				// stays empty until loading finishes.
				if(myfriendlist != null){
					adapter.setFriendlist(myfriendlist);
					friendlistxml_lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				break;
			case ERR:
				try {
					ProgressUtil.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(FriendsListActivity.this, "操作失败，请检查网络", 0).show();
				break;
			case ACC:
				try {
					ProgressUtil.dismissProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(FriendsListActivity.this, "创建群组成功！", 0).show();
				
				break;
			case INVITESUCCEED:
				final String roomName = (String) msg.obj;
				// For a new room, mood "1101" ids whose bigType equals type (always "all" here)
				// are rewritten, then each id containing CKRLVAU is tagged with label "30" in
				// roomName.
				if("1".equals(jumppage)){
					post(new Runnable() {
						@Override
						public void run() {
							final List<FriendInfo> selectefriendlist3 = selectefriendlist;
							for (int i = 0; i < selectefriendlist3.size(); i++) {
								if("1101".equals(selectefriendlist.get(i).mood) && type.equals(selectefriendlist3.get(i).bigType)){
									//车辆,获取车辆真正id
									String deviceId = SimpleUtil.getdevid_xml(selectefriendlist3.get(i).friendId);
									selectefriendlist3.get(i).friendId = deviceId;
								}
							}
							//邀请仆人之后，车设备打标注
							for (int i = 0; i < selectefriendlist3.size(); i++) {
								if(selectefriendlist3.get(i).getFriendId().contains(Constants.CKRLVAU)){
									//仆人加标签
									changeGroupnickname(selectefriendlist3.get(i).getFriendId(), selectefriendlist3.get(i).getNickname(), "30", roomName);
								}
							}
						}
					});
				}else if("2".equals(jumppage)){
					// For an existing room every mood "1101" id is rewritten, without the category
					// check, before tagging.
					post(new Runnable() {
						@Override
						public void run() {
							final List<FriendInfo> selectefriendlist3 = selectefriendlist;
							for (int i = 0; i < selectefriendlist3.size(); i++) {
								if("1101".equals(selectefriendlist.get(i).mood)){
									//车辆,获取车辆真正id
									String deviceId = SimpleUtil.getdevid_xml(selectefriendlist3.get(i).friendId);
									selectefriendlist3.get(i).friendId = deviceId;
								}
							}
							//邀请仆人之后，车设备打标注
							for (int i = 0; i < selectefriendlist3.size(); i++) {
								if(selectefriendlist3.get(i).getFriendId().contains(Constants.CKRLVAU)){
									//仆人加标签
									changeGroupnickname(selectefriendlist3.get(i).getFriendId(), selectefriendlist3.get(i).getNickname(), "30", roomName);
								}
							}
						}
					});
					// These run before the posted tagging runnable, which executes on a later pass
					// of the message loop.
					ProgressUtil.dismissProgressDialog();
					Toast.makeText(FriendsListActivity.this, "邀请成功！", 0).show();
					finish();
				}
				break;
			// Selection-changed message whose obj is the current selection; confirm is enabled
			// only when it has more than unnumber entries.
			case 222:
				List<FriendInfo> select_friendlist = (List<FriendInfo>) msg.obj;
				if (select_friendlist == null || select_friendlist.size() == 0) {
					//不可点击
					tv_common_comp.setClickable(false);
					tv_common_comp.setBackgroundColor(Color.GRAY);
				}else {
					if (select_friendlist.size() > unnumber ) {
						//可点击
						tv_common_comp.setClickable(true);
						tv_common_comp.setBackgroundColor(Color.BLUE);
					}else {
						//不可点击
						tv_common_comp.setClickable(false);
						tv_common_comp.setBackgroundColor(Color.GRAY);
					}
				}
				break;
			case 444:
				// obj is a two-item list: a String, unused here, and a map of image views to
				// drawables, applied here on the main thread.
				List<Object> getimage = (List<Object>) msg.obj;
				if(getimage != null && getimage.size() != 0){
					String content = (String) getimage.get(0);
					Map<ImageView, Drawable> map = (Map<ImageView, Drawable>) getimage.get(1);
					for (Map.Entry<ImageView, Drawable> entry : map.entrySet()) {
						entry.getKey().setImageDrawable(entry.getValue());
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
   
}
