package com.brameria.smartaircondition.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.home.sort.bean.BaseModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Contacts to pick for a chat, sorted by their first letter: the first row of each letter shows
 * the letter above it, and each row has a check box that keeps its state while scrolling.
 */
public class ChatAddFriendAdapter<T extends BaseModel> extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<T> dataList = new ArrayList<T>();
	private Set<Integer> checked = new HashSet<Integer>();

	public ChatAddFriendAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/** A null list keeps the current one; the picks are cleared. */
	public void setDataList(List<T> dataList) {
		if (dataList != null) {
			this.dataList.clear();
			this.dataList.addAll(dataList);
			checked.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_contact_add, parent, false);
			holder = new ViewHolder();
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.divider = convertView.findViewById(R.id.divider);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		T t = dataList.get(position);
		String lastSort = position == 0 ? null : dataList.get(position - 1).sortChar;
		if (t.sortChar != null && !t.sortChar.equals(lastSort)) {
			holder.tv_sort.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.tv_sort.setText(t.sortChar);
		} else {
			holder.tv_sort.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}
		holder.tv_name.setText(t.name);
		holder.iv_header.setImageResource(R.drawable.default_avatar);
		// The listener is cleared before the state is set, so a recycled box does not report it
		holder.cb.setOnCheckedChangeListener(null);
		holder.cb.setChecked(checked.contains(position));
		holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checked.add(position);
				} else {
					checked.remove(position);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		TextView tv_sort;
		View divider;
		TextView tv_name;
		ImageView iv_header;
		CheckBox cb;
	}
}
