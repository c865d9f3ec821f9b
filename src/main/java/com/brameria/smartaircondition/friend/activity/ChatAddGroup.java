/*
 * Lists the user's XMPP groups and opens a group chat when one is tapped. Each `onResume` shows a
 * progress dialog and moves to a background executor. There it builds the user's JID and sends a
 * `GetUCgroups` IQ, with a listener that matches only the reply to that IQ. The listener hands the
 * result or error to `mHandler` on the main thread. The handler drops groups without a name, saves
 * the rest to the local database and binds them to the list. A tap copies the chosen group's
 * details into the shared `softApplication` before starting `GroupChatActivity`.
 */
package com.brameria.smartaircondition.friend.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity.GroupChatActivity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.friend.adapter.ChatAddGroupAdapter;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.groupchat.iq.GetUCgroups;
import com.brameria.smartaircondition.network.ExecutorHelper;
import com.brameria.smartaircondition.util.ProgressUtil;
import com.brameria.smartaircondition.util.ToastUtil;
import com.brameria.smartaircondition.widget.xlistview.XListView;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class ChatAddGroup extends BaseActivity {

	private XListView mListView;

	private ChatAddGroupAdapter mAdapter;

	// 群组
	private XMPPConnection connection;
	/**
	 * `what` codes for `mHandler`: `ERR` closes the dialog and shows a failure toast,
	 * `GETGROUPLIST` carries the `GetUCgroups` reply in `obj`.
	 */
	protected static final int ERR = 1000;
	protected static final int GETGROUPLIST = 1001;
	// 群组
	public static final String ELEMENT_NAME = "GroupService";
	public static final String NAMESPACE = "com:group:service";
	/**
	 * Set on each `onResume` to the user's name plus "@" and the IM suffix.
	 */
	public static String value1 = null;
	public static String value2 = null;
	/**
	 * Keeps a reference to the listener most recently registered by `getGrouplist`.
	 */
	private PacketListener packetListener2;
	
	private TextView tv_comm;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_add_group);
	}

	@Override
	public void dealLogicBeforeInitView() {
		// Created before `initView` so the item click listener always has an adapter to read from.
		mAdapter = new ChatAddGroupAdapter(this);
	}

	@Override
	public void initView() {
		findViewById(R.id.tv_common_back).setOnClickListener(this);
		tv_comm = (TextView) findViewById(R.id.tv_common_comp);
		mListView = (XListView) findViewById(R.id.listview);

		setTitle("选择群聊");
		// The "create group" button is hidden, so no click on it can reach `onClickEvent`.
		tv_comm.setVisibility(View.INVISIBLE);
		tv_comm.setText("创建群");
		tv_comm.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
				// 进入群聊
				List<CKRgroups> list = mAdapter.getGroupInfoList();
				// List positions are one ahead of the adapter's list, so position 1 is the first
				// group.
				CKRgroups groupinfo = list.get(position - 1);
				// The group details travel through `softApplication` rather than intent extras, so
				// they must all be set before `startActivity`.
				softApplication.setGroupName2(groupinfo.getGroupName());
				softApplication.setJumptogroupchat("2");
				softApplication.setGroupjid(groupinfo.getGroupJid());
				softApplication.setNaturalname(groupinfo.getNaturalName());
				softApplication.setGroupmaxnumbers(groupinfo.getMaxUsers());

				Intent intent = new Intent(ChatAddGroup.this, GroupChatActivity.class);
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
		// Dismissed either by the packet listener once a matching reply arrives or by the `ERR`
		// message.
		ProgressUtil.showProgressDialog("获取群组......", this);
		ExecutorHelper.getExecutor().execute(new Runnable() {

					@Override
					public void run() {
						try {
							connection = XmppConnection.getConnection(false);

							String imAddress = SharedPrefHelper.getInstance().getImSuffix();
							value1 = softApplication.getUserInfo().user_name + "@" + imAddress;
							String jid = softApplication.getOpenFireUid() + "@" + imAddress;
							getGrouplist(connection, jid);
						} catch (Exception e) {
							mHandler.obtainMessage(ERR).sendToTarget();
							e.printStackTrace();
						}

					}
				});
		super.onResume();
	}

	/**
	 * 通过自定义的IQ来获取群组的信息
	 * 
	 * @param connection
	 */
	private void getGrouplist(XMPPConnection connection, String jid) {
		// The packet ID filter pairs the listener with this one request. The type filter only lets
		// through packets parsed as `GetUCgroups`.
		GetUCgroups testIQ = new GetUCgroups();
		PacketFilter packetFilter = new AndFilter(
				new PacketIDFilter(testIQ.getPacketID()), new PacketTypeFilter(
						GetUCgroups.class));
		// Runs on Smack's packet thread, so results are posted to `mHandler` instead of touching
		// views here.
		final PacketListener listener = new PacketListener() {
			public void processPacket(Packet packet) {
				if (packet instanceof GetUCgroups) {
					IQ response = (IQ) packet;
					if (response.getType() == IQ.Type.RESULT) {
						GetUCgroups groups = (GetUCgroups) packet;
						mHandler.obtainMessage(GETGROUPLIST, groups)
								.sendToTarget();
					} else if (response.getType() == IQ.Type.ERROR) {
						mHandler.obtainMessage(ERR).sendToTarget();
					}
				}
				ProgressUtil.dismissProgressDialog();
				// The listener removes itself after the first matching packet, so each request is
				// handled once.
				connection.removePacketListener(this);
			}
		};
		packetListener2 = listener;
		// Registered before sending, so a fast reply cannot arrive before anyone is listening.
		connection.addPacketListener(listener, packetFilter);
		testIQ.setJid(jid);
		testIQ.setTtype(1);
		try {
			connection.sendPacket(testIQ);
		} catch (RuntimeException e) {
			connection.removePacketListener(listener);
			throw e;
		}
	}

	/**
	 * Created as the activity is built on the main thread, so `handleMessage` runs there and may
	 * update the list.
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
				if (null != groupInfoList && groupInfoList.size() != 0) {
					for (int i = 0; i < groupInfoList.size(); i++) {
						if (groupInfoList.get(i).getGroupName() == null
								|| "".equals(groupInfoList.get(i)
										.getGroupName())) {
							// After a removal `i` is stepped back so the element that moved into
							// slot `i` is still checked. For example, with [A, "", B], "" is
							// removed at `i`=1 and B is then checked at `i`=1.
							groupInfoList.remove(i);
							i--;
						} else {
							// 将群组的信息存储到SQLite中
							appDataBaseHelper.saveGroupInfo2(db,
									groupInfoList.get(i).getGroupJid(),
									groupInfoList.get(i).getGroupName(),
									softApplication.getOpenFireUid(),
									groupInfoList.get(i).getNaturalName(),
									groupInfoList.get(i).getMaxUsers());
						}
					}
				}
				// A null or empty result is still passed to the adapter.
				mAdapter.setGroupInfoList(groupInfoList);
				mListView.setAdapter(mAdapter);
				break;
			}
			super.handleMessage(msg);
		}

	};
	
	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_common_back:
			finish();
			break;

		default:
			break;
		}
	}

}
