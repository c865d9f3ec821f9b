/*
 * Lists users found by a search; each row shows the name, the jid and the avatar, plus an add
 * button. A click passes the row's position, kept in the button's tag, to an OnAgreeListener
 * borrowed from NewFriendAdapter. removeItem drops a row and redraws the list, so later positions
 * move up. The XMPP connection fetched once in the constructor is handed to each avatar view for
 * loading its picture.
 */
package com.brameria.smartaircondition.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.VerificationMessage;
import com.brameria.smartaircondition.framework.cacheimage2.NetWorkImageView2;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

/**
 * Users found by a search, each with an add button that hands its position to the listener.
 */
public class AddFriendListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;
	private List<VerificationMessage> searchResult;
	private XMPPConnection connection;
	private NewFriendAdapter.OnAgreeListener listener;

	public AddFriendListAdapter(Context context, List<VerificationMessage> searchResult) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes an empty one. A given list is kept by reference, so removeItem also
		// changes the caller's list.
		this.searchResult = searchResult == null ? new ArrayList<VerificationMessage>() : searchResult;
		connection = XmppConnection.getConnection(false);
	}

	@Override
	public int getCount() {
		return searchResult.size();
	}

	@Override
	public Object getItem(int position) {
		return searchResult.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Drops a row once its request has been sent. */
	public void removeItem(int position) {
		// Out-of-range positions are ignored. After a removal, the rows below move up one place
		// and get their new index as a tag when they are redrawn.
		if (position >= 0 && position < searchResult.size()) {
			searchResult.remove(position);
			notifyDataSetChanged();
		}
	}

	public void setOnAgreeListener(NewFriendAdapter.OnAgreeListener listener) {
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_new_friend, parent, false);
			holder = new ViewHolder();
			holder.iv_header = (NetWorkImageView2) convertView.findViewById(R.id.iv_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VerificationMessage vm = searchResult.get(position);
		// Shows friend_id with every occurrence of ckrhu_ removed; a null id shows an empty name.
		String name = vm.friend_id == null ? "" : vm.friend_id.replace("ckrhu_", "");
		holder.tv_name.setText(name);
		holder.tv_desc.setText(vm.jid);
		// Uses the connection fetched in the constructor, with R.drawable.default_avatar as the
		// placeholder.
		holder.iv_header.loadBitmap(connection, vm.friend_id, R.drawable.default_avatar, true);
		holder.tv_add.setVisibility(View.VISIBLE);
		holder.tv_add.setText("添加");
		// The tag is rewritten on every bind, so a recycled button reports the row it now shows.
		holder.tv_add.setTag(position);
		holder.tv_add.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag was set from an int, which was boxed to Integer, so this cast holds for tags
			// set in getView.
			listener.onAgree((Integer) v.getTag());
		}
	}

	private class ViewHolder {
		NetWorkImageView2 iv_header;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_add;
	}
}
