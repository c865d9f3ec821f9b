/*
 * Loads the current user's groups from the XMPP server, lists them, and opens a group chat for the
 * tapped group. On each onResume the screen shows a progress dialog and starts a background thread
 * that sends a GetUCgroups IQ. A one-shot packet listener, matched by that IQ's packet ID,
 * forwards the reply to mHandler. On the main thread, mHandler drops groups without a name, saves
 * the rest through appDataBaseHelper and hands the list to mAdapter. A tap stores the chosen
 * group's fields on softApplication before GroupChatActivity starts.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.activity.GroupChatActivity;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.friend.adapter.ChatAddGroupAdapter;
import com.galdarix.uhome.ukong.groupchat.bean.CKRgroups;
import com.galdarix.uhome.ukong.groupchat.iq.GetUCgroups;
import com.galdarix.uhome.ukong.util.ProgressUtil;
import com.galdarix.uhome.ukong.util.ToastUtil;
import com.galdarix.uhome.ukong.widget.xlistview.XListView;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.xmppmanager.XmppService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatAddGroup extends BaseActivity {

	private TextView tv_comm;
	private XListView mListView;
	private ChatAddGroupAdapter mAdapter;
	private XMPPConnection connection;
	public static String value1 = null;
	public static String value2 = null;
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "com:group:service";
	// 监听器
	private PacketListener packetListener2;
	protected static final int ERR = 1000;
	protected static final int GETGROUPLIST = 1001;

	/**
	 * Created along with the activity on the main thread, so the background task and the packet
	 * listener reach the UI only by posting ERR or GETGROUPLIST here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ERR:
				ProgressUtil.dismissProgressDialog();
				ToastUtil.showToast(softApplication, "获取群组失败");
				break;
			case GETGROUPLIST:
				GetUCgroups groups = (GetUCgroups) msg.obj;
				List<CKRgroups> groupInfoList = groups.getUcgrouplist();
				if (groupInfoList != null && groupInfoList.size() != 0) {
					for (int i = 0; i < groupInfoList.size(); i++) {
						if (groupInfoList.get(i).getGroupName() != null && !"".equals(groupInfoList.get(i).getGroupName())) {
							appDataBaseHelper.saveGroupInfo2(db, groupInfoList.get(i).getGroupJid(), groupInfoList.get(i).getGroupName(), softApplication.getOpenFireUid(), groupInfoList.get(i)
									.getNaturalName(), groupInfoList.get(i).getMaxUsers());
						} else {
							// Removing an element shifts the later ones down a slot, so i-- makes
							// the next pass re-check the element now at i; for example, removing
							// index 2 of 5 moves the old index 3 to 2.
							groupInfoList.remove(i);
							i--;
						}
					}
				}
				// The adapter gets the list after the unnamed groups were removed, so its rows
				// match the saved groups; a null list is passed on unchanged.
				mAdapter.setGroupInfoList(groupInfoList);
				mListView.setAdapter(mAdapter);
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_add_group);
	}

	@Override
	public void dealLogicBeforeInitView() {
		mAdapter = new ChatAddGroupAdapter(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);

		tv_comm = (TextView) findViewById(R.id.tv_common_comp);
		mListView = (XListView) findViewById(R.id.listview);

		setTitle("选择群聊");

		tv_comm.setVisibility(View.INVISIBLE);
		tv_comm.setText("创建群");
		tv_comm.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				List<CKRgroups> list = mAdapter.getGroupInfoList();
				// The code treats list position 1 as the first group, so position - 1 is the
				// adapter index.
				CKRgroups groupinfo = list.get(position - 1);
				softApplication.setGroupName2(groupinfo.getGroupName());
				softApplication.setJumptogroupchat("2");
				softApplication.setGroupjid(groupinfo.getGroupJid());
				softApplication.setNaturalname(groupinfo.getNaturalName());
				softApplication.setGroupmaxnumbers(groupinfo.getMaxUsers());
				Intent intent =new Intent (ChatAddGroup.this,GroupChatActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void dealLogicAfterInitView() {
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so coming back from a chat reloads the list; the connection and
		// the send run on a new thread instead of the main thread.
		ProgressUtil.showProgressDialog("获取群组......", ChatAddGroup.this);
		final Runnable task = new Runnable() {
			@SuppressWarnings("static-access")
			public void run() {
				try {
					connection = XmppConnection.getConnection(false);

					value1 = new String(softApplication.getUserInfo().user_name + "@" + XmppConnection.SERVER_HOST);
					String groupjid = new String(softApplication.getOpenFireUid() + "@" + XmppConnection.SERVER_HOST);
					getGrouplist(connection, groupjid);
				} catch (Exception e) {
					// Any exception while connecting or sending posts ERR, which closes the dialog
					// and shows a failure toast.
					mHandler.obtainMessage(ERR).sendToTarget();
					e.printStackTrace();
				}
			};
		};
		new Thread(task).start();

		super.onResume();
	}

	private void getGrouplist(final XMPPConnection connection, String jid) {
		final GetUCgroups testIQ = new GetUCgroups();
		// Matches only GetUCgroups packets that carry this request's packet ID, so replies to
		// other requests are not handled here.
		PacketFilter packetFilter = new AndFilter(new PacketIDFilter(testIQ.getPacketID()), new PacketTypeFilter(GetUCgroups.class));
		packetListener2 = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof GetUCgroups) {
					IQ response = (IQ) packet;
					if (response.getType() == IQ.Type.RESULT) {
						GetUCgroups groups = (GetUCgroups) packet;
						mHandler.obtainMessage(GETGROUPLIST, groups).sendToTarget();
					} else if (response.getType() == IQ.Type.ERROR) {
						mHandler.obtainMessage(ERR).sendToTarget();
					}
				}
				// Runs for every matched packet whatever its IQ type, so the dialog closes and the
				// listener removes itself after the first reply, and listeners do not pile up
				// across resumes.
				ProgressUtil.dismissProgressDialog();
				connection.removePacketListener(this);
			}
		};
		connection.addPacketListener(packetListener2, packetFilter);
		testIQ.setJid(jid);
		testIQ.setTtype(1);
		connection.sendPacket(testIQ);
	}

	/**
	 * Lists the hosted multi-user chat rooms of the connection's service and only logs each room's
	 * name and JID, plus the total count; errors are printed, not rethrown.
	 */
	private void initHostRoom(XMPPConnection connection2) {
		List<HostedRoom> roominfos = new ArrayList<HostedRoom>();
		try {
			Collection<HostedRoom> hostrooms = MultiUserChat.getHostedRooms(connection2, connection2.getServiceName());
			for (HostedRoom entry : hostrooms) {
				roominfos.add(entry);
				Log.i("IM", "名字：" + entry.getName() + " - ID:" + entry.getJid());
			}
			Log.i("IM", "服务会议数量:" + roominfos.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			return;
		}
	}

	/**
	 * Builds a group JID from the OpenFire uid and the connection's service name, then passes it
	 * with a fixed group name to XmppService.addUserToGroup.
	 */
	private void createGroup(String groupName) {
		String group_jid;
		XMPPConnection connection = XmppConnection.getConnection(false);
		group_jid = softApplication.getOpenFireUid() + "@" + connection.getServiceName();
		XmppService.addUserToGroup(group_jid, "测试测试群", connection);
	}
}
