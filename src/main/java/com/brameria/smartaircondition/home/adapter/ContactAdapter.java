/*
 * Binds a list of FriendInfo rows to the home contact list, choosing for each row a section
 * header, a display name and either a device icon or an avatar. Callers replace the whole list
 * with setDataList, or edit single entries by friendId through the remove, change and add methods,
 * which call notifyDataSetChanged themselves. getView reads the previous row's sortChar to decide
 * on headers, so the list order decides which headers appear. Avatars load through an XMPP
 * connection fetched once in the constructor.
 */
package com.brameria.smartaircondition.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.home.sort.bean.BaseModel;
import com.brameria.smartaircondition.util.LogUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class ContactAdapter<T extends BaseModel> extends BaseAdapter {

	/**
	 * The adapter's own list; setDataList refills it rather than keeping the caller's list.
	 */
	private List<FriendInfo> dataList;
	/**
	 * sortChar of the row above the one being bound; it is reset at position 0, so the first row
	 * counts as a new group unless its own sortChar is empty.
	 */
	private String lastSort = "";
	private LayoutInflater mInflater;
	private XMPPConnection connection;
	private Context context;

	public ContactAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		connection = XmppConnection.getConnection(false);
		this.context = context;
		dataList = new ArrayList<FriendInfo>();
	}

	/**
	 * Copies the given rows into the adapter's list, and a null argument leaves the current rows
	 * as they are. No notifyDataSetChanged happens here, so the view refreshes only when the
	 * caller triggers it.
	 */
	public void setDataList(List<FriendInfo> dataList) {
		if (dataList != null) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
		}
	}

	@Override
	public int getCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Removes the first entry equal to t and refreshes; if none matches, nothing is removed but
	 * the refresh still runs.
	 */
	public void removeItem(T t) {
		dataList.remove(t);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New views are inflated once and their child views cached in a ViewHolder tag; recycled
		// views reuse that holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_contact, parent,
					false);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_header = (NetWorkImageView2) convertView
					.findViewById(R.id.iv_header);

			holder.ll_up = (LinearLayout) convertView.findViewById(R.id.item_up);
			// item_home_contact has no lower part (no item_down): a detached layout stands for it.
			holder.ll_down = new LinearLayout(context);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			FriendInfo t = dataList.get(position);

			// A row shows its sort header only when its sortChar differs from the row above and is
			// one of the two named groups. For example, two rows with sortChar 家人 give a header on
			// the first row only; any other new group hides both header and divider.
			if (position == 0) {
				lastSort = "";
			} else if (position > 0) {
				lastSort = dataList.get(position - 1).sortChar;
			}

			if (lastSort.equals(t.sortChar)) {
				holder.tv_sort.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			} else {
				if ("我的U控".equals(t.sortChar) || "家人".equals(t.sortChar)) {
					holder.tv_sort.setVisibility(View.VISIBLE);
					holder.divider.setVisibility(View.VISIBLE);
					holder.tv_sort.setText(t.sortChar);
				} else {
					holder.tv_sort.setVisibility(View.GONE);
					holder.divider.setVisibility(View.GONE);
				}
			}

			// Each row resets both parts first, because a recycled view may still carry the other
			// state from a previous row.
			holder.ll_up.setVisibility(View.VISIBLE);
			holder.ll_down.setVisibility(View.GONE);
			// Shows nickname if set, else name, with the ckrhu_ prefix removed in either case.
			holder.tv_name
					.setText(StringUtil.isNullOrEmpty(t.nickname) ? t.name
							.replace("ckrhu_", "") : t.nickname.replace(
							"ckrhu_", ""));
			if ("1101".equals(t.mood)) {
				// 机器人
				int bm = R.drawable.mydevice_chazuo_n;
				// Without a devType the plug icon stays; otherwise DeviceTypeUtil picks the icon
				// from status ID, devType and bigType.
				if(t.devType != null)
				{
					bm = DeviceTypeUtil.getDeviceIcon(context,t.devStatusID,t.devType,t.bigType);	
				}
				holder.iv_header.setImageResource(bm);
			} else if ("1012".equals(t.mood)) {
				// 添加人
				holder.ll_up.setVisibility(View.GONE);
				holder.ll_down.setVisibility(View.VISIBLE);
			} else if ("1013".equals(t.mood)) {
				// 邀请
				holder.ll_up.setVisibility(View.GONE);
				holder.ll_down.setVisibility(View.VISIBLE);
			} else {
				// 家人朋友
				holder.iv_header.loadBitmap(connection, t.name,
						R.drawable.default_avatar, true);
			}
		} catch (Exception e) {
			// Any exception while binding is printed, and the view is returned with whatever had
			// been bound so far.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Finds the first row with this friendId, removes it and refreshes. The scan ends without
	 * removing anything if it reaches a null row before a match.
	 */
	public void removeFriendById(String friendId) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo t = dataList.get(i);
				if (t == null)
					return;

				if (t.friendId.equals(friendId)) {
					dataList.remove(i);
					notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * Sets devType and bigType on the first row whose friendId matches, so getView picks that
	 * row's icon again.
	 */
	public void changeDevType(String friendId, String devType,String infratype,String bigType) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo t = dataList.get(i);

				if (t != null && t.friendId.equals(friendId)) {
					t.devType = devType;
					t.bigType = bigType;
					LogUtil.log("刷新设备红外类型");
					notifyDataSetChanged();
					return;
				}
			}
		}
	}
	
	
	/**
	 * Stores the new status ID on the first matching row; getView passes it to DeviceTypeUtil when
	 * choosing the icon.
	 */
	public void changeDevStatues(String friendId, String devStatues) {
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo t = dataList.get(i);

				if (t != null && t.friendId.equals(friendId)) {
					t.devStatusID = devStatues;
					notifyDataSetChanged();
					LogUtil.log("刷新设备状态");
					return;
				}
			}
		}
	}

	/**
	 * Copies only the nickname from the given info onto the first row with the same friendId; a
	 * null argument does nothing.
	 */
	public void changeNickName(FriendInfo mfriFriendInfo) {
		if (mfriFriendInfo != null) {
			if (dataList != null) {
				for (int i = 0; i < dataList.size(); i++) {
					FriendInfo t = dataList.get(i);

					if (t != null
							&& mfriFriendInfo.friendId.equals(t.friendId)) {
						t.nickname = mfriFriendInfo.nickname;
						notifyDataSetChanged();
						return;
					}
				}
			}
		}
	}

	/**
	 * Returns the status ID of the first row whose friendId equals deviceId. It returns an empty
	 * string when deviceId is null or empty or nothing matches, and null when a matching row has
	 * no status.
	 */
	public String getDeviceStatues(String deviceId) {
		if (!StringUtil.isNullOrEmpty(deviceId)) {

			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo t = dataList.get(i);
				if (t != null && t.friendId != null
						&& t.friendId.equals(deviceId)) {
					return t.devStatusID;
				}
			}
		}

		return "";
	}

	/**
	 * Inserts the new row just after the leading run of rows whose mood is 1101 or 1012, so it
	 * lands before the first other row. For example, moods [1101, 1101, 1012, other] give index 3,
	 * and an empty list gives index 0.
	 */
	public void addNewFriend(FriendInfo friendInfo) {
		if (friendInfo != null) {
			if (dataList == null) {
				dataList = new ArrayList<FriendInfo>();
			}

			int index = 0;

			for (int i = 0; i < dataList.size(); i++) {
				FriendInfo mFriendInfo = dataList.get(i);
				if ("1101".equals(mFriendInfo.mood)
						|| "1012".equals(mFriendInfo.mood)) {
					index = i + 1;
				} else {
					break;
				}
			}
			dataList.add(index, friendInfo);
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		TextView tv_sort;
		TextView tv_name;
		NetWorkImageView2 iv_header;
		LinearLayout ll_up;
		LinearLayout ll_down;
		View divider;
	}

}
