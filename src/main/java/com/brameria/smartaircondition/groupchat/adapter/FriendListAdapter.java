/*
 * Backs the list for picking the friends and devices of a group chat. setFriendlist loads the rows
 * and takes the checked ones as the starting choice. getView draws each row with a heading, a
 * check mark and an avatar, and a tap on a row goes to toggle. The choice lives in the
 * FriendListadapterZaBean, and after each change updateGrouptype, notifyDataSetChanged and
 * sendSelection run in that order, so the bean's type name, the screen and the handler agree.
 * Avatars are read on ExecutorHelper's executor and cached per friendId. Without a handler, no
 * avatar is read and no choice is sent.
 */
package com.brameria.smartaircondition.groupchat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.groupchat.bean.FriendListadapterZaBean;
import com.brameria.smartaircondition.network.ExecutorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Friends and devices to choose for a group chat. A tap checks or unchecks a row; the friend the
 * chat started from (fffid) stays checked. A group holds devices of one big type: that of the
 * group (grouptypeid) or else of the first device chosen. Each change of the choice is sent to the
 * handler as message 222 with the chosen list; avatars read from the vCards arrive as message 444
 * with [friendId, {ImageView: Drawable}].
 */
public class FriendListAdapter extends BaseAdapter {

	/**
	 * A row whose mood equals this value is a device: it sorts under the device heading, its big
	 * type is checked when it is chosen, and no vCard avatar is read for it.
	 */
	private static final String MOOD_DEVICE = "1101";
	private static final int MSG_SELECTED = 222;
	private static final int MSG_AVATAR = 444;

	private final Context context;
	private final LayoutInflater inflater;
	private List<FriendInfo> friendlist = new ArrayList<FriendInfo>();
	private Handler mHandler;
	/**
	 * friendId of the row that cannot be unchecked; while it is null every row can be unchecked.
	 */
	private String fffid;
	private XMPPConnection connection;
	/**
	 * The list inside this bean is edited in place by toggle, but setFriendlist puts a new list
	 * into it, so read the choice back through the bean or getSelectfriendlist.
	 */
	private FriendListadapterZaBean friendlistadapterzabean = new FriendListadapterZaBean();
	/**
	 * Big type of an existing group; when it is empty, the first chosen device that has a big type
	 * sets the rule instead.
	 */
	private String grouptypeid;
	// avatars already read, null for "none"
	private final Map<String, Drawable> avatars = new HashMap<String, Drawable>();
	/**
	 * friendIds whose read is under way, so a row redrawn during the read starts no second one.
	 */
	private final Set<String> loading = new HashSet<String>();

	public FriendListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setFffid(String fffid) {
		this.fffid = fffid;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public void setFriendlistadapterzabean(FriendListadapterZaBean friendlistadapterzabean) {
		this.friendlistadapterzabean = friendlistadapterzabean;
	}

	public void setGrouptypeid(String grouptypeid) {
		this.grouptypeid = grouptypeid;
	}

	/** Rows already checked (the start friend, members of the group) count as chosen. */
	public void setFriendlist(List<FriendInfo> friendlist) {
		this.friendlist = friendlist == null ? new ArrayList<FriendInfo>() : friendlist;
		// The choice is rebuilt from the check flags, so rows A (checked), B and C (checked) give
		// [A, C].
		List<FriendInfo> selected = new ArrayList<FriendInfo>();
		for (FriendInfo info : this.friendlist) {
			if (Boolean.TRUE.equals(info.getIschencked())) {
				selected.add(info);
			}
		}
		friendlistadapterzabean.setSelectfriendlist(selected);
		updateGrouptype();
		notifyDataSetChanged();
		// Sent even when nothing is checked, so the handler always gets the starting choice,
		// perhaps empty.
		sendSelection();
	}

	public List<FriendInfo> getSelectfriendlist() {
		return friendlistadapterzabean.getSelectfriendlist();
	}

	/** The device type name of the group being built, "" when no device is chosen. */
	public String getGrouptype() {
		String grouptype = friendlistadapterzabean.getGrouptype();
		return grouptype == null ? "" : grouptype;
	}

	@Override
	public int getCount() {
		return friendlist.size();
	}

	@Override
	public Object getItem(int position) {
		return friendlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friendlist_item, parent, false);
			holder = new ViewHolder();
			holder.sort = (TextView) convertView.findViewById(R.id.friendlist_item_sort);
			holder.bg = convertView.findViewById(R.id.friendlist_item_bg);
			holder.photo = (ImageView) convertView.findViewById(R.id.friendlist_item_photo);
			holder.nickname = (TextView) convertView.findViewById(R.id.friendlist_item_nickname);
			holder.checkbox = (ImageView) convertView.findViewById(R.id.friendlist_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FriendInfo info = friendlist.get(position);
		// 人在前, 设备在后: 类别变化处显示标题
		String sort = sortOf(info);
		// The heading shows on the first row and wherever the kind differs from the row above. For
		// example, the kinds person, person, device give headings at positions 0 and 2.
		if (position == 0 || !sort.equals(sortOf(friendlist.get(position - 1)))) {
			holder.sort.setVisibility(View.VISIBLE);
			holder.sort.setText(sort);
		} else {
			holder.sort.setVisibility(View.GONE);
		}
		holder.nickname.setText(info.getNickname().replace("ckrhu_", ""));
		holder.checkbox.setImageResource(Boolean.TRUE.equals(info.getIschencked()) ? R.drawable.checkbox_checked
				: R.drawable.checkbox_unchecked);
		showAvatar(holder.photo, info);
		// Set again on each call because a recycled row must toggle the friend it shows now.
		holder.bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(info);
			}
		});
		return convertView;
	}

	private static String sortOf(FriendInfo info) {
		return MOOD_DEVICE.equals(info.mood) ? "我的U控" : "家人";
	}

	private void toggle(FriendInfo info) {
		List<FriendInfo> selected = friendlistadapterzabean.getSelectfriendlist();
		if (Boolean.TRUE.equals(info.getIschencked())) {
			if (info.friendId != null && info.friendId.equals(fffid)) {
				// 发起聊天的好友不能取消
				return;
			}
			info.setIschencked(false);
			selected.remove(info);
		} else {
			// Only devices face the big-type rule; people are always accepted.
			if (MOOD_DEVICE.equals(info.mood) && !fitsGroupBigType(info)) {
				Toast.makeText(context, "一个群只能加入同一类设备", Toast.LENGTH_SHORT).show();
				return;
			}
			info.setIschencked(true);
			selected.add(info);
		}
		updateGrouptype();
		notifyDataSetChanged();
		sendSelection();
	}

	// The device's big type must be the group's, or that of the devices already chosen
	private boolean fitsGroupBigType(FriendInfo device) {
		// Example: with grouptypeid empty and one device of big type "a" already chosen, a device
		// of big type "b" is refused. A device with no big type passes, and so does any device
		// when no rule can be found.
		String bigType = grouptypeid;
		if (TextUtils.isEmpty(bigType)) {
			for (FriendInfo info : friendlistadapterzabean.getSelectfriendlist()) {
				if (MOOD_DEVICE.equals(info.mood) && !TextUtils.isEmpty(info.bigType)) {
					bigType = info.bigType;
					break;
				}
			}
		}
		return TextUtils.isEmpty(bigType) || TextUtils.isEmpty(device.bigType) || bigType.equals(device.bigType);
	}

	private void updateGrouptype() {
		// The name comes from the first chosen device, in choice order, that has a devType.
		// Unchecking that device passes the name to the next such device, or leaves "" when none
		// is left.
		String grouptype = "";
		for (FriendInfo info : friendlistadapterzabean.getSelectfriendlist()) {
			if (MOOD_DEVICE.equals(info.mood) && !TextUtils.isEmpty(info.devType)) {
				grouptype = info.devType;
				break;
			}
		}
		friendlistadapterzabean.setGrouptype(grouptype);
	}

	private void sendSelection() {
		if (mHandler != null) {
			// A copy is sent so the handler's list does not change when later taps edit the bean's
			// list.
			mHandler.obtainMessage(MSG_SELECTED, new ArrayList<FriendInfo>(friendlistadapterzabean.getSelectfriendlist()))
					.sendToTarget();
		}
	}

	private void showAvatar(final ImageView photo, FriendInfo info) {
		final String friendId = info.friendId;
		// The tag records which friend this ImageView shows now; the posted result compares it
		// before passing the picture on.
		photo.setTag(friendId);
		Drawable cached = avatars.get(friendId);
		// A cached null means an earlier read found no picture, so the default avatar stays and no
		// new read starts.
		if (cached != null) {
			photo.setImageDrawable(cached);
			return;
		}
		photo.setImageResource(R.drawable.default_avatar);
		// 设备没有vCard头像
		if (friendId == null || MOOD_DEVICE.equals(info.mood) || avatars.containsKey(friendId)
				|| loading.contains(friendId) || mHandler == null) {
			return;
		}
		loading.add(friendId);
		final String jid = info.getJid(SharedPrefHelper.getInstance());
		final XMPPConnection conn = connection;
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor's thread. The result is posted back through mHandler, so
				// the cache and loading change only on the handler's thread.
				final Drawable d = DoOpenfireUtil.getUserImage(conn, jid);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(friendId);
						avatars.put(friendId, d);
						// the row may have been reused for another friend meanwhile
						if (d != null && friendId.equals(photo.getTag())) {
							Map<ImageView, Drawable> map = new HashMap<ImageView, Drawable>();
							map.put(photo, d);
							List<Object> list = new ArrayList<Object>();
							list.add(friendId);
							list.add(map);
							// The picture is not set on the ImageView here; it goes to the handler
							// as message 444.
							mHandler.obtainMessage(MSG_AVATAR, list).sendToTarget();
						}
					}
				});
			}
		});
	}

	private static class ViewHolder {
		TextView sort;
		View bg;
		ImageView photo;
		TextView nickname;
		ImageView checkbox;
	}
}
