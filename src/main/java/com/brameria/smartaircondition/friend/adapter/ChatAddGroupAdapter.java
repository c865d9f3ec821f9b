/*
 * Shows the user's groups, one row per CKRgroups with a fixed group icon and a name.
 * setGroupInfoList replaces the list and redraws it. getGroupInfoList returns that same list
 * object, so changes made through it show after the next notifyDataSetChanged.
 */
package com.brameria.smartaircondition.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.groupchat.bean.CKRgroups;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups, each shown by its display name (the room name when it has none).
 */
public class ChatAddGroupAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CKRgroups> groupInfoList = new ArrayList<CKRgroups>();

	public ChatAddGroupAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public List<CKRgroups> getGroupInfoList() {
		return groupInfoList;
	}

	/** A null list shows no groups. */
	public void setGroupInfoList(List<CKRgroups> groupInfoList) {
		this.groupInfoList = groupInfoList == null ? new ArrayList<CKRgroups>() : groupInfoList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groupInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return groupInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_group, parent, false);
			holder = new ViewHolder();
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CKRgroups group = groupInfoList.get(position);
		String name = group.getNaturalName();
		// The natural name is used unless it is null, empty or the literal text null; in those
		// cases the group name shows instead. A name containing _and_ keeps only the text before
		// its first _and_. For example, Alpha_and_Beta shows Alpha.
		if (StringUtil.isNullOrEmpty(name) || "null".equals(name)) {
			name = group.getGroupName();
		} else if (name.contains("_and_")) {
			// "名字_and_设备类型": the name part, as the conversation list shows it
			name = name.split("_and_")[0];
		}
		holder.tv_name.setText(name);
		holder.iv_header.setImageResource(R.drawable.icon_group);
		return convertView;
	}

	private class ViewHolder {
		ImageView iv_header;
		TextView tv_name;
	}
}
