/*
 * Lists friend verification messages one per row and reports taps on a row's agree button to a
 * registered OnAgreeListener with that row's position. getView binds each row from its message:
 * the name is friend_id without its "ckrhu_" prefix, the avatar loads through the XMPP connection
 * fetched once in the constructor, and the isAgree code picks the description and whether the
 * button shows.
 */
package com.galdarix.uhome.ukong.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.bean.VerificationMessage;
import com.galdarix.uhome.ukong.framework.cacheimage2.NetWorkImageView2;
import com.galdarix.uhome.ukong.xmppmanager.XmppConnection;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class NewFriendAdapter extends BaseAdapter implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private List<VerificationMessage> veriMessage;
	private XMPPConnection connection;

	public NewFriendAdapter(Context cotnext,List<VerificationMessage> veriMessage){
		this.mInflater = LayoutInflater.from(cotnext);
		this.veriMessage = veriMessage;
		connection = XmppConnection.getConnection(false);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested from getItem or getView.
		return veriMessage == null ? 0 : veriMessage.size();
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
		// Rows are recycled through the holder kept in the view tag, so child views are looked up
		// only when a row is first inflated.
		ViewHolder holder = null;
		if (convertView == null){
			convertView = mInflater.inflate(R.layout.item_new_friend, parent, false);
			holder = new ViewHolder();
			holder.iv_header = (NetWorkImageView2)convertView.findViewById(R.id.iv_header);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_desc = (TextView)convertView.findViewById(R.id.tv_desc);
			holder.tv_add = (TextView)convertView.findViewById(R.id.tv_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		VerificationMessage vm = veriMessage.get(position);
		holder.tv_name.setText(vm.friend_id.replace("ckrhu_", ""));
		holder.iv_header.loadBitmap(connection, vm.friend_id, R.drawable.default_avatar, true);
		// Only code "0" shows the button; a message with isAgree "1" shows the pending text with
		// the button gone, so no agree tap can come from it.
		if ("0".equals(vm.isAgree)){// 收到对方的好友请求，待同意
			holder.tv_add.setVisibility(View.VISIBLE);
			holder.tv_add.setText("同意");
			holder.tv_desc.setText(vm.friend_id.replace("ckrhu_", "") + "请求添加您为好友");
		} else if ("1".equals(vm.isAgree)){// 已发出请求，等待对方验证
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText("等待好友验证");
		} else if ("2".equals(vm.isAgree)){// 对方同意了我的请求
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText(vm.friend_id.replace("ckrhu_", "") + "同意了您的添加请求");
		} else if ("3".equals(vm.isAgree)){// 已经是好友
			holder.tv_desc.setVisibility(View.VISIBLE);
			holder.tv_add.setVisibility(View.GONE);
			holder.tv_desc.setText("你们已经是好友了");
		}
		// The tag is rewritten on every bind so a recycled button reports the position it now
		// shows, which onClick reads back.
		holder.tv_add.setTag(position);
		holder.tv_add.setOnClickListener(this);
		return convertView;
	}
	
	private class ViewHolder{
		NetWorkImageView2 iv_header;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_add;
	}

	@Override
	public void onClick(View v) {
		// Unboxes the position stored in getView; with no listener set the tap is dropped.
		int pos = (Integer)v.getTag();
		if (listener != null){
			listener.onAgree(pos);
		}
	}
	
	private OnAgreeListener listener;
	
	public void setOnAgreeListener(OnAgreeListener listener){
		this.listener = listener;
	}
	
	public interface OnAgreeListener{
		void onAgree(int position);
	}

}
