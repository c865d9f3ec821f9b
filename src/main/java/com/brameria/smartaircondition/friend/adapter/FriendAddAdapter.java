package com.brameria.smartaircondition.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;

/**
 * Members grid of the chat details screen. A one-to-one chat lists no one else, so the grid holds
 * the single "add" cell that opens the contact picker.
 */
public class FriendAddAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public FriendAddAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_gridview_add, parent, false);
		}
		ImageView iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
		iv_header.setImageResource(R.drawable.avatar_dotline_add_bg);
		return convertView;
	}
}
