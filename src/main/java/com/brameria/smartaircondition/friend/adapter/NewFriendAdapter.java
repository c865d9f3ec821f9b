/*
 * Lists friend-verification messages, one row per message. Each row shows the sender id, an avatar
 * fetched through the XMPP connection taken at construction, and a status line chosen by the
 * message's isAgree code. Rows for incoming requests show an agree button, and a click on it hands
 * the row position to the registered OnAgreeListener.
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

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class NewFriendAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater mInflater;
	private List<VerificationMessage> veriMessage;
	/**
	 * Fetched once in the constructor and passed to every avatar load.
	 */
	private XMPPConnection connection;

	public NewFriendAdapter(Context context,List<VerificationMessage> veriMessage) {
		mInflater = LayoutInflater.from(context);
		this.veriMessage = veriMessage;
		connection = XmppConnection.getConnection(false);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of throwing.
		return veriMessage==null?0:veriMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return veriMessage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled through the ViewHolder stored as the view's tag, so visibility set for
		// one message carries over to a reused row unless a branch below sets it again.
		ViewHolder holder = null;
		if (null == convertView) {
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
		VerificationMessage vm = veriMessage.get(position);
		// Every "ckrhu_" occurrence is removed for display, so "ckrhu_alice" shows as "alice".
		holder.tv_name.setText(vm.friend_id.replace("ckrhu_",""));
		holder.iv_header.loadBitmap(connection, vm.friend_id, R.drawable.default_avatar, true);

		// Code "0" is an incoming request and shows the agree button. Codes "1" (waiting), "2"
		// (accepted) and "3" (already friends) hide the button and show only the description.
		if ("0".equals(vm.isAgree)) {
			holder.tv_add.setVisibility(View.VISIBLE);
			holder.tv_add.setText("同意");
			holder.tv_desc.setText(vm.friend_id.replace("ckrhu_","") + "请求添加您为好友");
		}else if ("1".equals(vm.isAgree)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText("等待好友验证");
		}else if ("2".equals(vm.isAgree)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText(vm.friend_id.replace("ckrhu_","") + "同意了您的添加请求");
		}else if ("3".equals(vm.isAgree)) {
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText("你们已经是好友了");
		}

		// The position is stored on the button because one listener, this adapter, serves every
		// row; onClick reads it back to tell the rows apart.
		holder.tv_add.setTag(position);
		holder.tv_add.setOnClickListener(this);

		return convertView;
	}

	private class ViewHolder {
		NetWorkImageView2 iv_header;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_add;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();

		// With no listener set, a click does nothing.
		if (listener != null) {
			listener.onAgree(pos);
		}

	}

	private OnAgreeListener listener;

	public interface OnAgreeListener {
		void onAgree(int pos);
	}

	/**
	 * Replaces any earlier listener; passing null turns off agree clicks.
	 */
	public void setOnAgreeListener(OnAgreeListener listener) {
		this.listener = listener;
	}
}
