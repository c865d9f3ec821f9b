/*
 * Shows and edits one group chat's settings: its member grid, the group name, your own nickname in
 * the group, a show-member-nicknames toggle, clearing local history and leaving the group. Setup
 * reads the group id and display name from the application object and this group's stored settings
 * from the local database, then wires the member adapter's callbacks. Each server operation builds
 * a GetUCgroups IQ, registers a listener filtered by that IQ's packet ID, and sends it. The
 * listener removes itself after one reply and reports through mHandler, which updates the views on
 * the main thread. onResume reloads the member list each time the screen comes back.
 */
package com.brameria.smartaircondition.groupchat.activity;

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
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.chat.activity2.FriendDetailActivity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.adapter.GroupPersonAdapter;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.bean.GroupChatSettingShardPerfence;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.MyGridView;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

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

public class GroupChatSettingActivity extends BaseActivity {

	/**
	 * Message codes for mHandler. ERR2 carries the code of the failed operation in obj
	 * (CHANGEGROUPNAMESUCCEED or CHANGEGROUPNICKNAMESUCCEED); a failed removal sends it with no
	 * obj.
	 */
	protected static final int DELETESUCCEED = 1003;
	protected static final int GETGROUPPERSONS = 1001;
	protected static final int ERR = 1000;
	protected static final int ERR2 = 1004;
	protected static final int CHANGEGROUPNAMESUCCEED = 1006;
	/**
	 * NEWGROUPNAME and NEWGROUPNICKNAME are passed to alertDialog_Edite only to choose which
	 * change its confirm button starts.
	 */
	protected static final int NEWGROUPNAME = 1005;
	protected static final int CHANGEGROUPNICKNAMESUCCEED = 1008;
	protected static final int NEWGROUPNICKNAME = 1007;
	private static final int SHOWNUMBERNICKNAME = 1009;
	private MyGridView groupchatsetting_mygv;
	private GroupPersonAdapter adapter;
	private TextView groupchatsetting_groupname2;
	/**
	 * Group id from the application object. It is the local part of every group JID built here.
	 */
	private String gname = "";
	private String maxnumbers;
	private TextView groupchatsetting_groupsize;
	private TextView groupchatsetting_groupmyname;
	private XMPPConnection connection;
	/**
	 * Read once when the activity is constructed. It is appended after "@" in both your own JID
	 * and the group JIDs.
	 */
	private String imAddress = SharedPrefHelper.getInstance().getImSuffix();
	/**
	 * Each member-list reply replaces this list outright. The delete callback indexes it by
	 * adapter position, so it must stay the same list that was handed to the adapter.
	 */
	private List<CKRgroups> grouppersonlist;
	/**
	 * Each field holds only the listener registered last. The listeners in deleteperson,
	 * getGroupPersonlist and the two change methods remove themselves through this, so overlapping
	 * requests each clean up their own listener.
	 */
	private PacketListener packetListener;
	private PacketListener packetListener2;
	private PacketListener packetListener3;
	private PacketListener packetListener4;
	private ImageView groupchatsetting_xianshinicheng_checkbox;
	/**
	 * Boxed flag set in dealLogicBeforeInitView. initView unboxes it, so that method must run
	 * first or the null would throw.
	 */
	private Boolean isShowGroupNumberNickname;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.groupchatsettingxml);
	}

	@Override
	public void dealLogicBeforeInitView() {
		gname = softApplication.getGroupName2();
		grouppersonlist = new ArrayList<CKRgroups>();
		naturalname = softApplication.getNaturalname();
		gnaturalname = naturalname;
		// The display name has the form name_and_suffix: "Family_and_3" gives gnaturalname
		// "Family" and suffix "3". Without "_and_" the whole string is the name and the suffix
		// stays "". "Family_and_" splits to a single element, so the suffix also stays "".
		if(gnaturalname.contains("_and_")){
			String[] temp = gnaturalname.split("_and_");
			gnaturalname = temp[0];
			if(temp.length > 1) gnaturalname_end = temp[1];
		}
		maxnumbers = softApplication.getGroupmaxnumbers();
		// A missing or empty size falls back to "30", which initView shows as "30人群".
		if (maxnumbers == null || "".equals(maxnumbers)) {
			maxnumbers = "30";
		}
		adapter = new GroupPersonAdapter(this);
		connection = XmppConnection.getConnection(false);
		adapter.setOnaddclicklistener(new GroupPersonAdapter.OnAddIconClickListener() {
			@Override
			public void onAddIconClick(View v) {
				softApplication.setJumptofriendlist("2");
				Intent intent = new Intent(GroupChatSettingActivity.this,FriendsListActivity.class);	
				intent.putExtra("fid", gname);
				intent.putExtra("naturalname", naturalname);
				startActivity(intent);
			}
		});
		adapter.setOndeleteiconclicklineter(new GroupPersonAdapter.OnDeleteIconClickLineter() {
			@Override
			public void ondeleteclick(View v, int postion) {
				 // The delete icons are hidden again as soon as any one of them is tapped.
				 adapter.setIsshowdeleteicon(false);
				 adapter.notifyDataSetChanged(); 
				 String deletejid = grouppersonlist.get(postion).getJid();
				 // "1" removes another member. "2" is chosen when the tapped JID's local part
				 // equals your own uid (for example "1234@host" with uid "1234"), and it is
				 // handled as leaving the group.
				 String delettype = "1";
				 if(!StringUtil.isNullOrEmpty(deletejid) && deletejid.contains("@")){
					 String id = deletejid.split("@")[0];
					 if(id.equals(softApplication.getOpenFireUid())){
						 delettype = "2";
					 }
				 }
				 deleteperson(deletejid,delettype);
			}
		});
		
		//照片按钮触发的点击事件
		adapter.setOnclickphotolistener(new GroupPersonAdapter.OnClickPhotoListener() {
			@Override
			public void onclickphotolistener(View v, int position, String jid) {
				// Only the JID's local part is passed as the friend id, so "1234@host" becomes
				// "1234". A null JID or one without "@" is passed unchanged.
				String s = jid;
				if(jid != null && jid.contains("@")){
					String[] temp = jid.split("@");
					s = temp[0];
				}
				Intent intent = new Intent(GroupChatSettingActivity.this,FriendDetailActivity.class);	
				intent.putExtra("friendId", s);
				startActivity(intent);
			}

		});
		// Database key for this group's stored settings, used together with your own uid. The
		// toggle in onClickEvent saves under the same pair.
		this.gJid = gname + "@" + XmppConnection.SERVER_HOST_TAG
				+ imAddress;
		// Every stored field is kept so the toggle can write them all back unchanged. Only the
		// nickname flag affects the view here.
		GroupChatSettingShardPerfence groupchatsetting = appDataBaseHelper.getGroupChatSetting(db, gJid, softApplication.getOpenFireUid());
		gbackgroundimage = groupchatsetting.getGbackgroundimage();
		gchatimages = groupchatsetting.getGchatimages();
		gismiandarao = groupchatsetting.getGismiandarao();
		giszhiding = groupchatsetting.getGiszhiding();
		gmaxnumbers = groupchatsetting.getGmaxnumbers();
		gmynockname = groupchatsetting.getGmynockname();
		gsavetofriendlist = groupchatsetting.getGsavetofriendlist();
		gshownumbernickname  = groupchatsetting.getGshownumbernickname();
		// Only "1" means show; null or any other value means hide.
		if("1".equals(gshownumbernickname)){
			isShowGroupNumberNickname = true;
		}else{
			isShowGroupNumberNickname = false;
		}
		adapter.setIsshowgroupnumbernickname(isShowGroupNumberNickname);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		setTitle("聊天信息");
		groupchatsetting_mygv = (MyGridView) findViewById(R.id.groupchatsetting_mygv);
		groupchatsetting_mygv.setAdapter(adapter);

		findViewById(R.id.groupchatsetting_relative_gname).setOnClickListener(
				this);
		findViewById(R.id.groupchatsetting_relative_gsize).setOnClickListener(
				this);
		findViewById(R.id.groupchatsetting_relative_gpic).setOnClickListener(
				this);
		findViewById(R.id.groupchatsetting_zhiding_checkbox)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_miandarao_checkbox)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_baocuntongxunlu_checkbox)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_relative_myname).setOnClickListener(
				this);
		findViewById(R.id.groupchatsetting_xianshinicheng_checkbox)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_relative_shezhibeijing)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_relative_chazhaojilv)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_relative_qingkong)
				.setOnClickListener(this);
		findViewById(R.id.groupchatsetting_relative_tuichu).setOnClickListener(
				this);
		groupchatsetting_groupname2 = (TextView) findViewById(R.id.groupchatsetting_groupname2);
		groupchatsetting_groupsize = (TextView) findViewById(R.id.groupchatsetting_groupsize);
		groupchatsetting_groupmyname = (TextView) findViewById(R.id.groupchatsetting_groupmyname);
		groupchatsetting_xianshinicheng_checkbox = (ImageView) findViewById(R.id.groupchatsetting_xianshinicheng_checkbox);
		// Shows the name without its _and_ suffix.
		groupchatsetting_groupname2.setText(gnaturalname);
		groupchatsetting_groupsize.setText(maxnumbers + "人群");
		// Placeholder with the "ckrhu_" prefix stripped. A member-list reply replaces it with your
		// own nickname in the group when one is set.
		groupchatsetting_groupmyname.setText(softApplication.getUserInfo().user_name.replace("ckrhu_", ""));
		// Only the "on" icon is set here. SHOWNUMBERNICKNAME sets either icon after a toggle.
		if (isShowGroupNumberNickname) {
			groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_lv);
		}
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	/**
	 * Created during construction on the main thread, so its messages run there even when they are
	 * sent from listener or worker threads.
	 */
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case ERR:
				ProgressUtil.dismissProgressDialog();
				ToastUtil.showToast(softApplication, "获取群组成员失败");
				break;
			case ERR2:
				// 删除成员失败时不带 obj
				int tag = msg.obj instanceof Integer ? (Integer) msg.obj : 0;
				if(CHANGEGROUPNAMESUCCEED == tag){
					ToastUtil.showToast(softApplication, "修改群名称失败");
				}else 
				if(CHANGEGROUPNICKNAMESUCCEED == tag){
					ToastUtil.showToast(softApplication, "修改昵称失败");
				}else{
					ProgressUtil.dismissProgressDialog();
					ToastUtil.showToast(softApplication, "删除群组成员失败");
				}
				
				break;
			case GETGROUPPERSONS:
				grouppersonlist.clear();//清空
				ProgressUtil.dismissProgressDialog();
				GetUCgroups grouppersoniq = (GetUCgroups) msg.obj;
				grouppersonlist = grouppersoniq.getUcgrouplist();
				adapter.setIsshowdeleteicon(false);//一开始不显示删除图标
				// The adapter receives the connection, this handler and the name suffix along with
				// the new list, before it is redrawn.
				adapter.setConnection(connection);
				adapter.setmHandler(mHandler);
				adapter.setGroupchattype(gnaturalname_end);
				adapter.setList(grouppersonlist);
				adapter.notifyDataSetChanged();
				// Stores every member JID in the application object, so the current members are
				// available outside this activity.
				List<String> list1 = new ArrayList<String>();
				for (int i = 0; i < grouppersonlist.size(); i++) {
					list1.add(grouppersonlist.get(i).getJid());
				}
				softApplication.setGroupChatSelectPerson(list1);
				//得到本人在群组里的设定的昵称
				post(new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < grouppersonlist.size(); i++) {
							CKRgroups ckRgroups = grouppersonlist.get(i);
							if(null != ckRgroups.getJid()
								 && softApplication.getOpenFireUid().equals(ckRgroups.getJid().split("@")[0])
								 && null !=ckRgroups.getNickname()
								 && !"".equals(ckRgroups.getNickname())){
								groupchatsetting_groupmyname.setText(ckRgroups.getNickname());
							}
						}
					}
				});

				break;
			case DELETESUCCEED:
				String deletetype = (String) msg.obj;
				if("1".equals(deletetype)){
					ToastUtil.showToast(softApplication, "删除群组成员成功");
				}else if("2".equals(deletetype)){//退群
					//1.如果对应的groupchatactivity不为null，则finish下
					if(GroupChatActivity.getgroupchatactivity() != null){
						GroupChatActivity.getgroupchatactivity().finish();
					}
					ToastUtil.showToast(softApplication, "退出群成功");
					// Leaving also deletes this group's local records for your own uid, records
					// the outcome in the application object and closes this screen.
					Boolean deletes = appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db,softApplication.getOpenFireUid(),gname);
					softApplication.setDeleteSomeOneAllChatRecord(deletes);
					if(deletes){
						softApplication.setDeleteSomeGroupChatRecord(true);
					}
					finish();
				}
				break;
			case CHANGEGROUPNAMESUCCEED:
				String newgname = (String) msg.obj;
				// Re-appends the suffix so the stored name keeps the form that
				// dealLogicBeforeInitView splits: "Work" with suffix "3" is stored as
				// "Work_and_3".
				softApplication.setNaturalname(newgname+"_and_"+gnaturalname_end);
				groupchatsetting_groupname2.setText(newgname);
				break;
			case CHANGEGROUPNICKNAMESUCCEED:
				String newgnickname = (String) msg.obj;
				groupchatsetting_groupmyname.setText(newgnickname);
				// Reloads the members so the grid shows the new nickname. Because it is posted,
				// the request is sent from the main thread.
				post(new Runnable() {
					@Override
					public void run() {
						connection = XmppConnection.getConnection(false);
						getGroupPersonlist(connection, gname);
					}
				});
				break;
			case SHOWNUMBERNICKNAME:
				// Applies the flag that onClickEvent already flipped and saved, to both the icon
				// and the adapter.
				if(isShowGroupNumberNickname){
					groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_lv);
				}else{
					groupchatsetting_xianshinicheng_checkbox.setImageResource(R.drawable.liaotianshezhi_bai);
				}
				adapter.setIsshowgroupnumbernickname(isShowGroupNumberNickname);
				adapter.notifyDataSetChanged();
				break;
			// 为头像控件设置图片
			case 333:
				// obj maps each ImageView to the Drawable it should show. This code has no named
				// constant.
				Map<ImageView, Drawable> photomapsbutton = (Map<ImageView, Drawable>) msg.obj;
				for (Map.Entry<ImageView, Drawable> entry : photomapsbutton
						.entrySet()) {
					ImageView imagetemp = entry.getKey();
					imagetemp.setImageDrawable(entry.getValue());
				}
			}
			// Every case, including 333 which has no break, ends here.
			super.handleMessage(msg);
		};
	};
	private String naturalname;
	private String gbackgroundimage;
	private String gchatimages;
	private String gismiandarao;
	private String giszhiding;
	private String gmaxnumbers;
	private String gmynockname;
	private String gsavetofriendlist;
	private String gshownumbernickname;
	private String gnaturalname = "";
	private String gnaturalname_end = "";
	private String gJid;
	
	@Override
	protected void onResume() {// 重新加载任务

		// Runs on every resume, including the first, on a worker thread. An exception while
		// connecting or sending posts ERR.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 连接IM服务器
					connection = XmppConnection.getConnection(false);
					getGroupPersonlist(connection, gname);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
		super.onResume();
	}

	protected void getGroupInfor(XMPPConnection connection2, String gname2) {		
		// Sends a GET IQ with ttype 100 to the group JID. A RESULT reply posts GETGROUPPERSONS and
		// an ERROR reply posts ERR, just like a member-list reply; any other type only dismisses
		// the progress dialog.
		GetUCgroups testIQ = new GetUCgroups();
		testIQ.setTo(gname + "@" + XmppConnection.SERVER_HOST_TAG + imAddress);
		testIQ.setType(IQ.Type.GET);
		testIQ.setTtype(100);
		PacketFilter packetFilter = new AndFilter(new PacketIDFilter(
				testIQ.getPacketID()), new PacketTypeFilter(IQ.class));
		packetListener3 = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof GetUCgroups) {
					IQ response = (IQ) packet;
					if (response.getType() == IQ.Type.RESULT) {
						GetUCgroups groups = (GetUCgroups) packet;
						mHandler.obtainMessage(GETGROUPPERSONS, groups)
								.sendToTarget();// 消息分发
					} else if (response.getType() == IQ.Type.ERROR) {
						mHandler.obtainMessage(ERR).sendToTarget();
					}
				}
				ProgressUtil.dismissProgressDialog();
				connection.removePacketListener(packetListener3);
			}
		};
		connection.addPacketListener(packetListener3, packetFilter);
		connection.sendPacket(testIQ);
	}

	/**
	 * Removes deletejid from the group on a worker thread. delettype is passed back in
	 * DELETESUCCEED, where "2" takes the leave path.
	 */
	protected void deleteperson(final String deletejid, final String delettype) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// 连接IM服务器
					connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					// Group JID with a conference domain. The remover is named by user_name, while
					// the JID of a member who leaves is built from the OpenFire uid.
					testIQ.setGname(gname + "@conference." + imAddress);// 发起群名称
					testIQ.setTtype(6);
					testIQ.setDeletejid(deletejid);// 要删除的jid
					testIQ.setDoRemoveJid(softApplication.getUserInfo().user_name + "@" + imAddress);// 执行删除者的jid
					// Only the reply to this request (another IQ, such as a picture's vCard, is not
					// the answer). The listener removes itself after it. Any type other than ERROR
					// counts as success.
					PacketFilter packetFilter2 = new AndFilter(new PacketTypeFilter(IQ.class),
							new PacketIDFilter(testIQ.getPacketID()));
					packetListener2 = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.ERROR) {
									mHandler.obtainMessage(ERR2).sendToTarget();
								} else {
									mHandler.obtainMessage(DELETESUCCEED,delettype).sendToTarget();// 消息分发
									if("1".equals(delettype)){//删除他人后刷新成员列表
										getGroupPersonlist(connection, gname);
									}
								}
							}
							ProgressUtil.dismissProgressDialog();
							connection.removePacketListener(this);
						}
					};
					connection.addPacketListener(packetListener2, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					// No obj here, so the handler reports a removal failure.
					mHandler.obtainMessage(ERR2).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Requests the member list for gname with ttype 2; the name is sent without a domain. Success
	 * posts GETGROUPPERSONS with the whole reply, and an error posts ERR.
	 */
	private void getGroupPersonlist(XMPPConnection connection, String gname) {
		GetUCgroups testIQ = new GetUCgroups();
		testIQ.setGname(gname);
		testIQ.setTtype(2);
		// Only the reply to this request (the answer to a removal is a GetUCgroups too). The
		// listener handles one packet and then removes itself. It is called both from a worker
		// thread and, through post, from the main thread.
		PacketFilter packetFilter = new AndFilter(new PacketIDFilter(testIQ.getPacketID()),
				new PacketTypeFilter(GetUCgroups.class));
		packetListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof GetUCgroups) {
					IQ response = (IQ) packet;
					if (response.getType() == IQ.Type.RESULT) {
						GetUCgroups groups = (GetUCgroups) packet;
						mHandler.obtainMessage(GETGROUPPERSONS, groups)
								.sendToTarget();// 消息分发
					} else if (response.getType() == IQ.Type.ERROR) {
						mHandler.obtainMessage(ERR).sendToTarget();
					}
				}
				ProgressUtil.dismissProgressDialog();
				// Removes this listener rather than the field, which a later call may already have
				// replaced.
				connection.removePacketListener(this);
			}
		};
		connection.addPacketListener(packetListener, packetFilter);
		connection.sendPacket(testIQ);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;
		case R.id.groupchatsetting_relative_gname:// 群名称
			LayoutInflater mimflater2 = getLayoutInflater();
			View layout2 = mimflater2.inflate(R.layout.edite,
					(ViewGroup) findViewById(R.id.edite_linear));
			EditText text2 = (EditText) layout2.findViewById(R.id.yujian_edite);
			String title2 = "群组名称";
			// Both edit dialogs share the edite layout. The last argument decides whether
			// confirming renames the group or changes your own nickname.
			alertDialog_Edite(GroupChatSettingActivity.this,R.drawable.ic_launcher, title2, layout2, text2,
					mHandler, NEWGROUPNAME);
			break;
		case R.id.groupchatsetting_relative_myname:// 本群昵称
			LayoutInflater mimflater = getLayoutInflater();
			View layout = mimflater.inflate(R.layout.edite,
					(ViewGroup) findViewById(R.id.edite_linear));
			EditText text = (EditText) layout.findViewById(R.id.yujian_edite);
			String title = "本群昵称";
			alertDialog_Edite(GroupChatSettingActivity.this,R.drawable.ic_launcher, title, layout, text,
					mHandler, NEWGROUPNICKNAME);
			break;
		case R.id.groupchatsetting_xianshinicheng_checkbox://显示群成员昵称
			// Settings are read again from the database, and the flip uses the stored value rather
			// than isShowGroupNumberNickname. Stored "1" saves "0" and hides nicknames; anything
			// else saves "1". All other fields are written back as read.
			GroupChatSettingShardPerfence groupchatsetting = appDataBaseHelper.getGroupChatSetting(db, gJid, softApplication.getOpenFireUid());
			gbackgroundimage = groupchatsetting.getGbackgroundimage();
			gchatimages = groupchatsetting.getGchatimages();
			gismiandarao = groupchatsetting.getGismiandarao();
			giszhiding = groupchatsetting.getGiszhiding();
			gmaxnumbers = groupchatsetting.getGmaxnumbers();
			gmynockname = groupchatsetting.getGmynockname();
			gsavetofriendlist = groupchatsetting.getGsavetofriendlist();
			gshownumbernickname  = groupchatsetting.getGshownumbernickname();
			if("1".equals(groupchatsetting.getGshownumbernickname())){//当前为显示成员昵称，下一步操作则为不显示成员昵称
				isShowGroupNumberNickname = false;
				gshownumbernickname  = "0";
			}else{//当前为不显示成员昵称，下一步操作为显示成员昵称
				isShowGroupNumberNickname = true;
				gshownumbernickname  = "1";
			}	
			appDataBaseHelper.saveGroupChatSetting(db, gJid, softApplication.getOpenFireUid(), gname, giszhiding, gismiandarao, gsavetofriendlist, gshownumbernickname, gchatimages, gbackgroundimage, gmaxnumbers, gmynockname);
			// The handler then redraws the icon and the adapter from the flipped flag.
			mHandler.obtainMessage(SHOWNUMBERNICKNAME).sendToTarget();
			break;
		case R.id.groupchatsetting_relative_qingkong:// 清空聊天记录
			showClearDialog();
			break;
		case R.id.groupchatsetting_relative_tuichu:// 退群
			// Leaving is a removal of your own uid's JID with type "2", the same request as
			// tapping your own delete icon.
			String deletejid = softApplication.getOpenFireUid() + "@" + imAddress;
			String delettype = "2";
			deleteperson(deletejid,delettype);
			break;

		default:
			break;
		}
	}

	/**
	 * Asks before deleting. Confirming deletes every local record of this group for your own uid,
	 * and only on success sets the application flag that group records were deleted.
	 */
	private void showClearDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("确定清空聊天记录吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Boolean deletes = appDataBaseHelper.deleteSomeoneAllGroupChatRecord(db,softApplication.getOpenFireUid(),gname);
						softApplication.setDeleteSomeOneAllChatRecord(deletes);
						if(deletes){
							ToastUtil.showToast(softApplication, "删除记录成功！");
							softApplication.setDeleteSomeGroupChatRecord(true);
						}else{
							ToastUtil.showToast(softApplication, "删除记录失败！");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}

	// 修改群名称或群昵称的输入对话框
	private Dialog alertDialog_Edite(Context context, int icon_id,
			String title, View view, final EditText text, final Handler mhandler,
			final int msg_what) {
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setIcon(icon_id)
				.setView(view)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The input is trimmed, so "  Home " becomes "Home". An empty result is
						// still sent.
						final String newtext = text.getText().toString().trim();

						if (msg_what == NEWGROUPNAME) {
							changeGroupname(newtext);
														
						} else if (msg_what == NEWGROUPNICKNAME) {
							changeGroupnickname(newtext);												
						}

					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
		return alertDialog;
	}

	/**
	 * Sets your own nickname on a worker thread with ttype 102. It sends your own JID in the
	 * deletejid field, along with the group size and the group JID. A RESULT reply posts the new
	 * nickname; an ERROR reply or an exception posts ERR2 tagged CHANGEGROUPNICKNAMESUCCEED. Any
	 * other reply type only removes the listener.
	 */
	protected void changeGroupnickname(final String newtext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					testIQ.setTtype(102);//更改昵称 code
					testIQ.setGnickname(newtext);				
					testIQ.setGnumbers(maxnumbers);//群最大人数
					testIQ.setDeletejid(softApplication.getOpenFireUid() + "@" + imAddress);//本人jid
					testIQ.setGname(gname + "@conference." + imAddress);//群名称
					PacketFilter packetFilter2 = new AndFilter(
							new PacketTypeFilter(IQ.class), new PacketIDFilter(
									testIQ.getPacketID()));
					
					packetListener4 = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.RESULT) {						
									//发送一个消息维护群组昵称
									mHandler.obtainMessage(CHANGEGROUPNICKNAMESUCCEED,newtext).sendToTarget();
								} else if (response.getType() == IQ.Type.ERROR) {
									mHandler.obtainMessage(ERR2, CHANGEGROUPNICKNAMESUCCEED).sendToTarget();
								}
							}
							connection.removePacketListener(this);
						}
					};
					connection.addPacketListener(packetListener4, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR2, CHANGEGROUPNICKNAMESUCCEED).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Renames the group on a worker thread with a SET IQ of ttype 101 sent to the group JID. The
	 * suffix is re-appended: "Work" with suffix "3" sends "Work_and_3", and with no suffix it
	 * sends "Work_and_". Success posts only the typed name, which the handler combines in the same
	 * way.
	 */
	protected void changeGroupname(final String newtext) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					connection = XmppConnection.getConnection(false);
					GetUCgroups testIQ = new GetUCgroups();
					testIQ.setTo(gname + "@conference."+imAddress);	
					testIQ.setTtype(101);//更改群组名称 code
					testIQ.setNewgroupname(newtext+"_and_"+gnaturalname_end);//新的群名称
					testIQ.setType(IQ.Type.SET);
					PacketFilter packetFilter2 = new AndFilter(
							new PacketTypeFilter(IQ.class), new PacketIDFilter(
									testIQ.getPacketID()));
					
					packetListener4 = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							if (packet instanceof IQ) {
								IQ response = (IQ) packet;
								if (response.getType() == IQ.Type.RESULT) {
									//发送一个消息维护群组名称
									mHandler.obtainMessage(CHANGEGROUPNAMESUCCEED,newtext).sendToTarget();
								} else if (response.getType() == IQ.Type.ERROR) {
									mHandler.obtainMessage(ERR2, CHANGEGROUPNAMESUCCEED).sendToTarget();
								}
							}
							connection.removePacketListener(this);
						}
					};
					connection.addPacketListener(packetListener4, packetFilter2);
					connection.sendPacket(testIQ);
				} catch (Exception e) {
					mHandler.obtainMessage(ERR2, CHANGEGROUPNAMESUCCEED).sendToTarget();
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 从jid中获取昵称
	 */
	private String getnickname(String jid) {
		// Returns the JID's local part, so "1234@host" gives "1234". null or "" gives "", and a
		// string without "@" is returned whole.
		String nick = "";
		if(jid != null && !"".equals(jid)){
			String[] temp = jid.split("@");
			nick = temp[0];
		}
		return nick;
	}

}
