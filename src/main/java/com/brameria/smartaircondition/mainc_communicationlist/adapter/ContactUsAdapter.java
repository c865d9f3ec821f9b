/*
 * Adapter that shows one row per FriendInfo, with its nickname and an image that opens a
 * customer-service chat. setDatalist stores the caller's list by reference. Tapping a row's image
 * builds a chat intent addressed to a fixed service account at the IM address from
 * SharedPrefHelper and attaches that row's FriendInfo. It also records the row's friendId on
 * SoftApplication before starting ChatForServiceActivity.
 */
package com.brameria.smartaircondition.mainc_communicationlist.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatForServiceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;

import java.io.Serializable;
import java.util.List;

public class ContactUsAdapter extends BaseAdapter {
	private Context mcontext;
	private List<FriendInfo> datalist;

	public List<FriendInfo> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<FriendInfo> datalist) {
		this.datalist = datalist;
	}

	class ViewHolder {
		ImageView contactus_item_iv;
		TextView contactus_item_tv;
	}

	public ContactUsAdapter(Context context) {
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view can render before setDatalist is called.
		return datalist == null || datalist.size() == 0 ? 0 : datalist.size();
	}

	@Override
	public Object getItem(int position) {

		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Recycled rows reuse the ViewHolder kept in the tag and skip inflation and view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.contactus_item, null);
			holder.contactus_item_tv = (TextView) convertView.findViewById(R.id.contactus_item_tv);
			holder.contactus_item_iv = (ImageView) convertView.findViewById(R.id.contactus_item_iv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (datalist != null) {
			final FriendInfo inf = datalist.get(position);

			holder.contactus_item_tv.setText(inf.getNickname());

			// A new listener is set on every bind and replaces the one left from the view's
			// previous position, so a tap always acts on the position shown.
			holder.contactus_item_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String server_uhome_user = SharedPrefHelper.getInstance().getIMAddress();
					Intent intent = new Intent(mcontext, ChatForServiceActivity.class);
					// FRIENDID and user carry the same address: a fixed account name, "@", and the
					// stored IM address.
					intent.putExtra("FRIENDID", "customerservice_lv" + "@" + server_uhome_user);

					intent.putExtra("user", "customerservice_lv" + "@" + server_uhome_user);
					intent.putExtra("username", "插控儿服务");
					// Read from the list at tap time, so it reflects whatever the list holds at
					// that position then. The cast assumes FriendInfo is Serializable.
					intent.putExtra("FriendInfo", (Serializable) datalist.get(position));
					intent.putExtra("fromPage", "CONTACTUS");
					SoftApplication.softApplication.setContactus_devID(inf.friendId);
					mcontext.startActivity(intent);
				}
			});
		}
		return convertView;
	}

}
