/*
 * Fills a grid with a group's members and up to two control cells. Position list.size() is the add
 * cell, and when there are members the next position is the remove cell, which flips
 * isshowdeleteicon and redraws. A member cell gets its name from nameOf and its picture from
 * showAvatar, which reads the vCard on ExecutorHelper's executor, caches it per jid and hands it
 * to the handler. Taps go out through the three listeners, each optional. setList does not redraw,
 * so the caller must call notifyDataSetChanged.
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

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.util.DoOpenfireUtil;
import com.brameria.smartaircondition.contant.Constants;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.network.ExecutorHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Members of a group in a grid, followed by an "add" cell and, when there are members, a "remove"
 * cell that shows or hides the delete marks. A tap on a member opens it, or deletes it while the
 * marks show. Avatars read from the vCards arrive at the handler as message 333 with
 * {ImageView: Drawable}.
 */
public class GroupPersonAdapter extends BaseAdapter {

	private static final int MSG_AVATAR = 333;

	public interface OnAddIconClickListener {
		void onAddIconClick(View v);
	}

	public interface OnDeleteIconClickLineter {
		void ondeleteclick(View v, int postion);
	}

	public interface OnClickPhotoListener {
		void onclickphotolistener(View v, int position, String jid);
	}

	private final Context context;
	private final LayoutInflater inflater;
	private List<CKRgroups> list = new ArrayList<CKRgroups>();
	/**
	 * Flipped by the remove cell as well as by its setter; while it is true, a tap on a member's
	 * picture deletes the member instead of opening it.
	 */
	private boolean isshowdeleteicon = false;
	/**
	 * When false, people show their account name, while a device can still show its own nickname.
	 */
	private boolean isshowgroupnumbernickname = false;
	private XMPPConnection connection;
	private Handler mHandler;
	// 群的设备类型名, 用作没有昵称的设备成员的名字
	private String groupchattype;
	private OnAddIconClickListener onaddclicklistener;
	private OnDeleteIconClickLineter ondeleteiconclicklineter;
	private OnClickPhotoListener onclickphotolistener;
	// avatars already read, null for "none"
	private final Map<String, Drawable> avatars = new HashMap<String, Drawable>();
	/**
	 * Jids whose read is under way, so that redrawing a cell starts no second read.
	 */
	private final Set<String> loading = new HashSet<String>();

	public GroupPersonAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(List<CKRgroups> list) {
		// The list is kept by reference, and the positions passed to the delete and photo
		// listeners index into it.
		this.list = list == null ? new ArrayList<CKRgroups>() : list;
	}

	public void setIsshowdeleteicon(boolean isshowdeleteicon) {
		this.isshowdeleteicon = isshowdeleteicon;
	}

	public void setIsshowgroupnumbernickname(Boolean isshowgroupnumbernickname) {
		// A null Boolean counts as false.
		this.isshowgroupnumbernickname = Boolean.TRUE.equals(isshowgroupnumbernickname);
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setGroupchattype(String groupchattype) {
		this.groupchattype = groupchattype;
	}

	public void setOnaddclicklistener(OnAddIconClickListener onaddclicklistener) {
		this.onaddclicklistener = onaddclicklistener;
	}

	public void setOndeleteiconclicklineter(OnDeleteIconClickLineter ondeleteiconclicklineter) {
		this.ondeleteiconclicklineter = ondeleteiconclicklineter;
	}

	public void setOnclickphotolistener(OnClickPhotoListener onclickphotolistener) {
		this.onclickphotolistener = onclickphotolistener;
	}

	/**
	 * Example: 3 members give 5 cells (0 to 2 members, 3 add, 4 remove); an empty group gives the
	 * add cell alone.
	 */
	@Override
	public int getCount() {
		// 成员 + 添加 (+ 删除)
		return list.size() + (list.isEmpty() ? 1 : 2);
	}

	@Override
	public Object getItem(int position) {
		// The control cells have no item and give null.
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.grouppersons_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.grouppersons_item_image);
			holder.nickname = (TextView) convertView.findViewById(R.id.grouppersons_item_nickname);
			holder.shanchu = (ImageView) convertView.findViewById(R.id.grouppersons_item_shanchu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Cleared first, so a recycled cell that becomes a control cell no longer matches a
		// pending avatar.
		holder.image.setTag(null);
		if (position == list.size()) {
			holder.image.setImageResource(R.drawable.add);
			holder.nickname.setText("");
			holder.shanchu.setVisibility(View.GONE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onaddclicklistener != null) {
						onaddclicklistener.onAddIconClick(v);
					}
				}
			});
			return convertView;
		}
		// Any position past the add cell is the remove cell.
		if (position > list.size()) {
			holder.image.setImageResource(R.drawable.minus);
			holder.nickname.setText("");
			holder.shanchu.setVisibility(View.GONE);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag covers every member, so the whole grid is redrawn to show or hide
					// the marks.
					isshowdeleteicon = !isshowdeleteicon;
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		final CKRgroups member = list.get(position);
		holder.nickname.setText(nameOf(member));
		holder.shanchu.setVisibility(isshowdeleteicon ? View.VISIBLE : View.GONE);
		// One listener serves both the delete mark and, in delete mode, the picture; position is
		// this cell's index when it was drawn.
		View.OnClickListener delete = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ondeleteiconclicklineter != null) {
					ondeleteiconclicklineter.ondeleteclick(v, position);
				}
			}
		};
		holder.shanchu.setOnClickListener(delete);
		if (isshowdeleteicon) {
			holder.image.setOnClickListener(delete);
		} else {
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onclickphotolistener != null) {
						onclickphotolistener.onclickphotolistener(v, position, member.getJid());
					}
				}
			});
		}
		// Called last, so the tag set there ties the picture to this member's jid.
		showAvatar(holder.image, member.getJid());
		return convertView;
	}

	// The group nickname when shown and set, else the account (without its "ckrhu_" prefix)
	private String nameOf(CKRgroups member) {
		// Example: with the nickname hidden, the jid "ckrhu_abc@host" gives "abc". A device jid
		// (one containing Constants.CKRLVAU) with no nickname takes groupchattype, and falls back
		// to the account part when that is empty too.
		String nickname = member.getNickname();
		if (isshowgroupnumbernickname && !TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		String jid = member.getJid();
		if (jid == null) {
			return nickname == null ? "" : nickname;
		}
		if (jid.contains(Constants.CKRLVAU)) {
			// 设备: 有昵称用昵称, 否则用群的设备类型
			if (!TextUtils.isEmpty(nickname)) {
				return nickname;
			}
			if (!TextUtils.isEmpty(groupchattype)) {
				return groupchattype;
			}
		}
		// split keeps the part before the first "@"; a jid with no "@" is used whole.
		return jid.split("@")[0].replace("ckrhu_", "");
	}

	private void showAvatar(final ImageView image, final String jid) {
		image.setTag(jid);
		// A null jid has no cache entry and starts no read, so the default avatar stays.
		Drawable cached = jid == null ? null : avatars.get(jid);
		if (cached != null) {
			image.setImageDrawable(cached);
			return;
		}
		image.setImageResource(R.drawable.default_avatar);
		// A read starts once per jid at most: a cached null, a read under way or a missing handler
		// leave the default picture.
		if (jid == null || avatars.containsKey(jid) || loading.contains(jid) || mHandler == null) {
			return;
		}
		loading.add(jid);
		final XMPPConnection conn = connection;
		ExecutorHelper.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Drawable d = DoOpenfireUtil.getUserImage(conn, jid);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loading.remove(jid);
						avatars.put(jid, d);
						// the cell may show another member by now
						if (d != null && jid.equals(image.getTag())) {
							Map<ImageView, Drawable> map = new HashMap<ImageView, Drawable>();
							map.put(image, d);
							// The picture is passed to the handler in a one-entry map instead of
							// being set here.
							mHandler.obtainMessage(MSG_AVATAR, map).sendToTarget();
						}
					}
				});
			}
		});
	}

	private static class ViewHolder {
		ImageView image;
		TextView nickname;
		ImageView shanchu;
	}
}
