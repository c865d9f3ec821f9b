/*
 * Lets the user pick friends from the local contact database, then either builds a new multi-user
 * chat room with them (jumppage "1") or invites them into an existing room whose id arrives as the
 * "fid" extra (jumppage "2"). The base activity's hooks run in order: dealLogicBeforeInitView
 * reads the intent and application state and wires the adapter, initView prepares the title and
 * confirm button, and dealLogicAfterInitView loads and filters friends on an executor thread.
 * Background threads talk to the XMPP server through custom GetUCgroups IQs and MultiUserChat, and
 * report back through mHandler by message code. The INVITESUCCEED code then sends one nickname IQ
 * per matching member. selectefriendlist, filled on the confirm click, is shared by the click
 * handler, createRoom and mHandler.
 */
package com.brameria.smartaircondition.groupchat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.ChatActivity;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.adapter.FriendListAdapter;
import com.brameria.smartaircondition.groupchat.bean.FriendListadapterZaBean;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.SimpleUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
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
	private XListView friendlistxml_lv;
	private FriendListAdapter adapter = null;
	/**
	 * Mode taken from the application object: "1" creates a room and "2" invites into the room
	 * named by fid. Any other value leaves the title unset and makes the confirm button do
	 * nothing.
	 */
	private String jumppage;
	private String naturalname = "";
	private String gnaturalname = "";
	/**
	 * Text after the first "_and_" in the room's natural name, or empty when there is none; for
	 * "a,b_and_x" gnaturalname becomes "a,b" and this becomes "x". It drives the grouptypeid
	 * lookup and decides whether confirm renames the room.
	 */
	private String gnaturalname_end = "";

	/**
	 * Replaced wholesale on the executor thread, then handed to the adapter when message 1 arrives
	 * on the main thread.
	 */
	private List<FriendInfo> myfriendlist = null;
	/**
	 * Set on each confirm click; the friendId values inside may be rewritten in place by
	 * getdevid_xml in createRoom and in the INVITESUCCEED branch.
	 */
	private List<FriendInfo> selectefriendlist = null;
	/**
	 * Ids already chosen for the chat; the loader compares them with friend ids after dropping any
	 * "@" suffix and the CKRLVAU prefix.
	 */
	private List<String> selectpersons = null;
	private XMPPConnection connection;
	protected static final int ERR = 2000;
	protected static final int ACC = 2001;
	protected static final int INVITESUCCEED = 2002;
	protected static final int CHANGEGROUPNAMESUCCEED = 2003;
	/**
	 * Confirm is enabled only when more friends than this are selected; it is set to 0, so any
	 * non-empty selection enables it.
	 */
	private int unnumber;
	private TextView tv_common_comp;
	private PacketListener packetListener;
	private PacketListener packetListener4;
	private String grouptypeid;
	private String fid;
	private String imAddress = SharedPrefHelper.getInstance().getImSuffix();
	/**
	 * Set to "all" before the load; it is passed to the database query and compared with bigType
	 * in the jumppage "1" invite branch.
	 */
	private String type;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Sent once by the loader after the list is rebuilt; the adapter is attached here
				// rather than in initView.
				case 1:
					if (myfriendlist != null) {
						adapter.setFriendlist(myfriendlist);
						friendlistxml_lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
					break;
				// obj is the current selection list, which the adapter can send since it holds
				// this handler. With unnumber 0, one selected friend makes confirm clickable and
				// transparent, while zero makes it grey and unclickable.
				case 222:
					List<FriendInfo> select_friendlist = (List<FriendInfo>) msg.obj;
					if (select_friendlist == null || select_friendlist.size() == 0) {
						tv_common_comp.setClickable(false);
						tv_common_comp.setBackgroundColor(Color.GRAY);
					} else {
						if (select_friendlist.size() > unnumber) {
							tv_common_comp.setClickable(true);
							tv_common_comp.setBackgroundColor(Color.TRANSPARENT);
						} else {
							tv_common_comp.setClickable(false);
							tv_common_comp.setBackgroundColor(Color.GRAY);
						}
					}

					break;
				// obj is a list whose element at index 1 is a map from ImageView to Drawable; each
				// drawable is set on its view here on the main thread.
				case 444:
					List<Object> list = (List<Object>) msg.obj;
					if (list != null && list.size() != 0) {
						Map<ImageView, Drawable> map = (Map<ImageView, Drawable>) list.get(1);
						for (Map.Entry<ImageView, Drawable> entry : map.entrySet()) {
							ImageView imageview = entry.getKey();
							Drawable d = entry.getValue();
							imageview.setImageDrawable(d);
						}
					}
					break;
				// 错误信息提示定义
				case ERR:
					// Dismissal errors are caught and printed so the toast below is still shown.
					try {
						ProgressUtil.dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(FriendsListActivity.this, "\u64cd\u4f5c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
					break;
				// 创建群组成功
				case ACC:
					try {
						ProgressUtil.dismissProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					Toast.makeText(FriendsListActivity.this, "\u521b\u5efa\u7fa4\u7ec4\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
					break;
				// obj is the room name given to InviteFriends2: groupname plus user_name in mode
				// "1", or fid in mode "2".
				case INVITESUCCEED:
					String roomName = (String) msg.obj;
					if ("1".equals(jumppage)) {
						final String finalRoomName = roomName;
						// The runnable is queued on this handler and runs after this message. It
						// rewrites the ids of "1101" entries whose bigType equals type, then sends
						// a nickname IQ with limit "30" for each id containing CKRLVAU.
						post(new Runnable() {
							public void run() {
								List<FriendInfo> selectefriendlist3 = selectefriendlist;
								for (int i = 0; i < selectefriendlist3.size(); i++) {
									if ("1101".equals(selectefriendlist.get(i).mood)) {
										if (type.equals(selectefriendlist3.get(i).bigType)) {
											selectefriendlist3.get(i).friendId = SimpleUtil.getdevid_xml(selectefriendlist3.get(i).friendId);
										}
									}
								}
								for (int i = 0; i < selectefriendlist3.size(); i++) {
									if (selectefriendlist3.get(i).getFriendId().contains(Constants.CKRLVAU)) {
										changeGroupnickname(selectefriendlist3.get(i).getFriendId(),
												selectefriendlist3.get(i).getNickname(), "30", finalRoomName
										);
									}
								}
							}
						});
					} else if ("2".equals(jumppage)) {
						final String finalRoomName = roomName;
						// In this mode every "1101" entry is rewritten regardless of bigType.
						// Because the runnable is only queued, it runs after the dialog is
						// dismissed and finish() has been called below.
						post(new Runnable() {
							public void run() {
								List<FriendInfo> selectefriendlist3 = selectefriendlist;
								for (int i = 0; i < selectefriendlist3.size(); i++) {
									if ("1101".equals(selectefriendlist.get(i).mood)) {
										selectefriendlist3.get(i).friendId = SimpleUtil.getdevid_xml(selectefriendlist3.get(i).friendId);
									}
								}
								for (int i = 0; i < selectefriendlist3.size(); i++) {
									if (selectefriendlist3.get(i).getFriendId().contains(Constants.CKRLVAU)) {
										changeGroupnickname(selectefriendlist3.get(i).getFriendId(),
												selectefriendlist3.get(i).getNickname(), "30", finalRoomName
										);
									}
								}
							}
						});
						ProgressUtil.dismissProgressDialog();
						Toast.makeText(FriendsListActivity.this, "\u9080\u8bf7\u6210\u529f\uff01", Toast.LENGTH_SHORT).show();
						finish();
					}
					break;

			}

			super.handleMessage(msg);
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.friendlistxml);

	}

	@Override
	public void dealLogicBeforeInitView() {
		// The loader calls fid.equals for every friend, so the intent is expected to carry this
		// extra.
		fid = getIntent().getStringExtra("fid");
		myfriendlist = new ArrayList<>();
		selectpersons = softApplication.getGroupChatSelectPerson();
		jumppage = softApplication.getJumptofriendlist();
		// The same connection instance is given to the adapter below.
		connection = XmppConnection.getConnection(false);
		if ("2".equals(jumppage)) {
			naturalname = getIntent().getStringExtra("naturalname");
			gnaturalname = naturalname;
			if (gnaturalname.contains("_and_")) {
				String[] temp = gnaturalname.split("_and_");
				gnaturalname = temp[0];
				if (temp.length > 1) {
					gnaturalname_end = temp[1];
				}
			}
			//获取类型Map
			Map<String, String> map = Constants.gettypemap();
			//传递群组名，查找类型信息
			String type = SimpleUtil.strissometype(gnaturalname_end, map);
			grouptypeid = type;
		}
		this.type = "all";
		unnumber = 0;
		// The adapter receives the handler, fid, connection, data bean and grouptypeid before
		// initView attaches anything to the screen.
		adapter = new FriendListAdapter(FriendsListActivity.this);
		adapter.setmHandler(mHandler);
		adapter.setFffid(fid);//Intent传递 的用户id
		adapter.setConnection(connection);
		FriendListadapterZaBean friendlistadapterzabean = new FriendListadapterZaBean();
		adapter.setFriendlistadapterzabean(friendlistadapterzabean);//适配器数据
		adapter.setGrouptypeid(grouptypeid);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		if ("1".equals(jumppage)) {
			setTitle("\u53d1\u8d77\u7fa4\u804a");
		} else if ("2".equals(jumppage)) {
			setTitle("\u6dfb\u52a0\u597d\u53cb/U\u63a7");
		}
		tv_common_comp = (TextView) findViewById(R.id.tv_common_comp);
		tv_common_comp.setVisibility(View.VISIBLE);
		tv_common_comp.setText("\u786e\u5b9a");
		tv_common_comp.setOnClickListener(this);
		// Starts disabled; only message 222 from the adapter enables it.
		tv_common_comp.setClickable(false);

		friendlistxml_lv = (XListView) findViewById(R.id.friendlistxml_lv);
		// Both pull-to-load and pull-to-refresh are off, so the list is filled only once, by
		// dealLogicAfterInitView.
		friendlistxml_lv.setPullLoadEnable(false);
		friendlistxml_lv.setPullRefreshEnable(false);
	}

	@Override
	public void dealLogicAfterInitView() {
		// The query runs off the main thread. Two fixed special accounts and entries with empty or
		// null nicknames are skipped. An entry is pre-checked if it equals fid or any selected
		// person. "1101" entries are appended while all others are inserted at the front; for
		// database order A, B(1101), C, D(1101) the result is C, A, B, D.
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				ArrayList<FriendInfo> tempFriendList = new ArrayList<FriendInfo>();
				myfriendlist = appDataBaseHelper.getFriendInfoList(db, softApplication.getOpenFireUid(), type);
				 // With no rows, message 1 is never sent and the list stays without an adapter.
				 if(myfriendlist == null || myfriendlist.size() ==0){

				 }else{
					 for(int i =0; i < myfriendlist.size();i++){
						 FriendInfo info = myfriendlist.get(i);
						 if("customerservice_lv".equals(info.friendId) || "kundianqi".equals(info.friendId)){
							 // 客服等特殊账号不显示
						 }else{
							 if("".equals(info.nickname) || info.nickname == null){
								 // 名称为空的不显示
							 }else{
								 Boolean selected = false;
								 if(selectpersons == null){

								 }else{
									 for(int j = 0; j < selectpersons.size(); j++){
										 String uid = selectpersons.get(j);
										 // Normalises a stored id before comparing: "x@host"
										 // becomes "x", and CKRLVAU followed by "_" is removed.
										 if(uid.contains("@")){
											 uid = uid.split("@")[0];
										 }
										 if(uid.contains(Constants.CKRLVAU)){
											 uid = uid.replace(Constants.CKRLVAU + "_","");
										 }
										 if(info.friendId.equals(uid)){
											 selected = true;
										 }
									 }
								 }
								 if(fid.equals(info.friendId)||selected){
									 info.setIschencked(true);
								 }
								 if("1101".equals(info.mood)){
									 tempFriendList.add(tempFriendList.size(), info);
								 }else{
									 tempFriendList.add(0, info);
								 }
							 }

						 }
					 }
					 // The filtered list replaces the field before message 1 is sent, so the
					 // handler sees only the new list.
					 myfriendlist = null;
					 myfriendlist = tempFriendList;
					 mHandler.obtainMessage(1).sendToTarget();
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
			case R.id.tv_common_comp:
				//获取选择的好友信息列表
				selectefriendlist = adapter.getSelectfriendlist();
				if(selectefriendlist == null || selectefriendlist.size() == 0){

				}else{
					// 发起群聊中点击这个按钮,创建群组
					if ("1".equals(jumppage)) {
						String groupname = "";
						String grouptype = adapter.getGrouptype();
						StringBuilder builder = new StringBuilder();
						StringBuilder builder2 = new StringBuilder();
						// Nicknames are joined with commas after removing "ckrhu_"; with nicknames
						// "ckrhu_a" and "b" and adapter group type "t", the natural name becomes
						// "a,b_and_t".
						for(int i = 0; i < selectefriendlist.size(); i++){
							builder.append(selectefriendlist.get(i).getFriendId());
							if(i != (selectefriendlist.size() -1)){
								builder2.append(selectefriendlist.get(i).getNickname().replace("ckrhu_","") + ",");
							}else{
								builder2.append(selectefriendlist.get(i).getNickname().replace("ckrhu_",""));
							}
						}
						// The room name is the user's uid plus the current time in milliseconds;
						// creatgroup appends user_name to build the room JID.
						groupname = softApplication.getOpenFireUid() + System.currentTimeMillis();
						String groupname2 = "";
						groupname2 = builder2.toString();
						creatgroup(selectefriendlist, groupname, groupname2 + "_and_" + grouptype);


					} else if ("2".equals(jumppage)) {
						String roomJid = fid + "@conference." + imAddress;
						// The room is renamed only when its natural name had no suffix and the
						// adapter reports a group type, so an existing suffix is never replaced.
						if ((gnaturalname_end == null || "".equals(gnaturalname_end))
								&& !"".equals(adapter.getGrouptype())) {
							String grouptype = adapter.getGrouptype();
							changeGroupname(gnaturalname + "_and_" + grouptype, fid);
						}
						StringBuilder builder2 = new StringBuilder();
						// Builds a comma-separated JID list; "1101" entries get a "ckrlvau_"
						// prefix. With ids "d1" (mood "1101") and "u2" and domain "h", the result
						// is "ckrlvau_d1@h,u2@h".
						for(int i = 0; i < selectefriendlist.size(); i++){
							LogUtil.log("=====mood==========" +selectefriendlist.get(i).mood +"======" + selectefriendlist.get(i).getFriendId());
							if(i != (selectefriendlist.size() -1)){
								if("1101".equals(selectefriendlist.get(i).mood)){
									builder2.append("ckrlvau_" +selectefriendlist.get(i).getFriendId() + "@" + imAddress + ",");
								}else{
									builder2.append(selectefriendlist.get(i).getFriendId() + "@" + imAddress + ",");
								}
							}else{
								if("1101".equals(selectefriendlist.get(i).mood)){
									builder2.append("ckrlvau_" +selectefriendlist.get(i).getFriendId() + "@" + imAddress);
								}else{
									builder2.append(selectefriendlist.get(i).getFriendId() + "@" + imAddress);
								}
							}
						}
						String inviterjids = builder2.toString();
						// fid is passed as the room name, so INVITESUCCEED later addresses
						// nickname changes to fid at the conference domain.
						InviteFriends2(inviterjids, roomJid, fid);
					}
				}
				break;
		}

	}


	protected void changeGroupname(final String newtext, final String gname) {
		// Sends a type-101 SET IQ carrying the new natural name to the room JID, on a new thread.
		// The listener is registered before sending so the reply cannot arrive unheard. It matches
		// only this packet id, closes any open GroupChatActivity on RESULT, and removes itself
		// after the first match.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This local connection shadows the field; the listener below uses this local
					// one.
					XMPPConnection connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					testIQ.setTo(gname + "@conference." + imAddress);// 群组的唯一标示
					testIQ.setTtype(101);
					testIQ.setNewgroupname(newtext);// 新群名
					testIQ.setType(IQ.Type.SET);

					PacketFilter packetFilter2 = new AndFilter(new PacketTypeFilter(IQ.class),
							new PacketIDFilter(testIQ.getPacketID()));
					packetListener4 = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.RESULT) {
									if (GroupChatActivity.getgroupchatactivity() != null) {
										GroupChatActivity.getgroupchatactivity().finish();
									}
								} else if (response.getType() == IQ.Type.ERROR) {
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

	private void InviteFriends2(final String inviterjids, final String roomjid, final String roomName) {
		// Sends a type-4 GetUCgroups IQ with the room JID and the comma-separated invitee JIDs. A
		// RESULT posts INVITESUCCEED with roomName, an ERROR posts ERR, and any exception while
		// building or sending also posts ERR.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					testIQ.setGname(roomjid);// 群ID
					testIQ.setTtype(4);
					testIQ.setInviterjids(inviterjids);

					// This filter matches on packet type and this IQ's packet ID. The reply to
					// this request is taken as the answer, and the listener then removes itself.
					PacketFilter packetFilter = new AndFilter(new PacketTypeFilter(GetUCgroups.class),
							new PacketIDFilter(testIQ.getPacketID()));
					packetListener = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof GetUCgroups) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.RESULT) {
									mHandler.obtainMessage(INVITESUCCEED, roomName).sendToTarget();
								} else if (response.getType() == IQ.Type.ERROR) {
									mHandler.obtainMessage(ERR).sendToTarget();
								}
							}
							// Removal goes through the field rather than "this", so it removes
							// whichever listener the field holds at that moment.
							connection.removePacketListener(packetListener);
						}
					};

					connection.addPacketListener(packetListener, packetFilter);
					connection.sendPacket(testIQ);// 开始发送IQ
				} catch (Exception e) {
					mHandler.obtainMessage(ERR).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();

	}

	private void creatgroup(final List<FriendInfo> selectefriendlist2, final String groupname, final String gname2) {

		// Any space in the generated name aborts before the progress dialog is shown.
		if (groupname.contains(" ")) {
			Toast.makeText(this, "\u7fa4\u540d\u4e0d\u5141\u8bb8\u51fa\u73b0\u7a7a\u683c", Toast.LENGTH_SHORT).show();
			return;
		}

		ProgressUtil.showProgressDialog("\u6b63\u5728\u521b\u5efa\u7fa4...", this);
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				MultiUserChat muc = null;
				// Room JID: groupname plus the user's user_name at "conference." plus imAddress;
				// the same string is rebuilt for setGroupjid below.
				String jid = groupname + softApplication.getUserInfo().user_name + "@conference." + imAddress;
				try {
					XMPPConnection connection = XmppConnection.getConnection(false);
					muc = new MultiUserChat(connection, jid);
					createRoom(connection, groupname + softApplication.getUserInfo().user_name, gname2, muc,
							selectefriendlist2, jid);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR).sendToTarget();
					return;
				}
				// ERR is sent when getting the connection, building the MultiUserChat, or
				// creating and configuring the room throws. Otherwise ACC is sent.
				mHandler.obtainMessage(ACC).sendToTarget();
				// After ACC, the room name, natural name, JID and a jump flag are stored in the
				// application object before GroupChatActivity starts. Any open ChatActivity or
				// ChatDeviceActivity is finished, and so is this activity.
				softApplication.setGroupName2(groupname + softApplication.getUserInfo().user_name);
				softApplication.setJumptogroupchat("1");
				softApplication.setNaturalname(gname2);// 自然名
				softApplication
						.setGroupjid(groupname + softApplication.getUserInfo().user_name + "@conference." + imAddress);
				startActivity(new Intent(FriendsListActivity.this, GroupChatActivity.class));
				if (ChatActivity.getchatactivity() != null) {
					ChatActivity.getchatactivity().finish();
				}
				if (ChatDeviceActivity.getchatdeviceactivity() != null) {
					ChatDeviceActivity.getchatdeviceactivity().finish();
				}
				finish();
			}
		});

	}

	/**
	 * 创建群并把成员邀请到群
	 * 
	 * @param connection
	 * @param roomName
	 * @param gname2
	 * @param muc
	 * @param selectefriendlist2
	 * @param roomJid
	 */
	public void createRoom(XMPPConnection connection, String roomName, String gname2, MultiUserChat muc,
			List<FriendInfo> selectefriendlist2, String roomJid) {
		// Create and join use user_name as the room nickname. Any failure in creation or
		// configuration is logged and rethrown, so no invitations are sent.
		try {
			muc.create(softApplication.getUserInfo().user_name);
			muc.join(softApplication.getUserInfo().user_name);
			// Configure Room
			Form form = muc.getConfigurationForm();
			Form answerForm = form.createAnswerForm();
			for (@SuppressWarnings("rawtypes")
			Iterator fields = form.getFields(); fields.hasNext();) {
				FormField field = (FormField) fields.next();
				if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
					answerForm.setDefaultAnswer(field.getVariable());
				}
			}
			List<String> owners = new ArrayList<String>();
			owners.add(connection.getUser());
			answerForm.setAnswer("muc#roomconfig_roomowners", owners);
			answerForm.setAnswer("muc#roomconfig_persistentroom", true);
			answerForm.setAnswer("muc#roomconfig_membersonly", false);
			answerForm.setAnswer("muc#roomconfig_allowinvites", false);
			answerForm.setAnswer("muc#roomconfig_passwordprotectedroom", false);
			answerForm.setAnswer("muc#roomconfig_changesubject", false);
			answerForm.setAnswer("muc#roomconfig_roomname", gname2);
			answerForm.setAnswer("muc#roomconfig_enablelogging", false);
			answerForm.setAnswer("x-muc#roomconfig_canchangenick", true);
			answerForm.setAnswer("x-muc#roomconfig_registration", true);
			// Submitting the form completes room setup; only after this can the invitations below
			// be sent.
			muc.sendConfigurationForm(answerForm);

		} catch (Exception e1) {
			e1.printStackTrace();
			throw new RuntimeException(e1);
		}

		// 遍历邀请成员
		if (selectefriendlist2.size() == 0) {

		} else {
			StringBuilder builder = new StringBuilder();
			List<FriendInfo> selectefriendlist3 = selectefriendlist2;
			try {
				String grouptype = "";
				// The group type is the text after "_and_" in gname2. Matching "1101" entries have
				// their friendId rewritten in place, which also changes the field list. Errors
				// here are printed and the invitations still go out.
				String[] temp = gname2.split("_and_");
				if (temp.length > 1) {
					grouptype = temp[1];
				}
				Map<String, String> map = Constants.gettypemap();
				String type = SimpleUtil.strissometype(grouptype, map);
				for (int i = 0; i < selectefriendlist3.size(); i++) {
					if ("1101".equals(selectefriendlist.get(i).mood)) {
						if (type.equals(selectefriendlist3.get(i).bigType)) {
							selectefriendlist3.get(i).friendId = SimpleUtil.getdevid_xml(selectefriendlist3.get(i).friendId);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Joins each id with "@" plus imAddress, separated by commas, and the room name given
			// to InviteFriends2 is later passed back through INVITESUCCEED.
			for (int i = 0; i < selectefriendlist3.size(); i++) {
				if (i != (selectefriendlist3.size() - 1)) {
					builder.append(selectefriendlist3.get(i).getFriendId() + "@" + imAddress + ",");
				} else {
					builder.append(selectefriendlist3.get(i).getFriendId() + "@" + imAddress);
				}
			}
			String inviterjids = builder.toString();
			InviteFriends2(inviterjids, roomJid, roomName);

		}

	}

	/**
	 * 修改群内昵称
	 * 
	 * @param uid
	 * @param newtext
	 * @param maxnumbers
	 * @param gname
	 */
	protected void changeGroupnickname(final String uid, final String newtext, final String maxnumbers, final String gname) {
		// Sends a type-102 IQ that sets the member's group nickname and the member limit for the
		// room gname at the conference domain. The reply is only used to remove the listener.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Assigns the shared connection field, so the adapter's earlier reference and
					// this field may differ after this call.
					connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					testIQ.setTtype(102);
					testIQ.setGnickname(newtext);// 昵称
					testIQ.setGnumbers(maxnumbers);// 群上限人数
					testIQ.setDeletejid(uid + "@" + imAddress);
					testIQ.setGname(gname + "@conference." + imAddress);// 群ID

					PacketFilter packetFilter2 = new AndFilter(new PacketTypeFilter(IQ.class),
							new PacketIDFilter(testIQ.getPacketID()));
					PacketListener listener = new PacketListener() {

						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.RESULT) {
								} else if (response.getType() == IQ.Type.ERROR) {
								}
							}
							connection.removePacketListener(this);
						}
					};
					// Kept in packetListener4, the same field changeGroupname uses; the listener
					// itself removes "this", not the field.
					packetListener4 = listener;
					connection.addPacketListener(listener, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

}
