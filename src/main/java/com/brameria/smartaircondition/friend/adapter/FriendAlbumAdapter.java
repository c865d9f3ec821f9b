package com.brameria.smartaircondition.friend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;

/**
 * Strip above the contact picker that holds the friends picked so far; while none is picked it
 * shows the empty slot alone.
 */
public class FriendAlbumAdapter extends BaseAdapter {

	private LayoutInflater mInflater;

	public FriendAlbumAdapter(Context context) {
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
			convertView = mInflater.inflate(R.layout.item_gv, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.media_gv_item);
		image.setImageResource(R.drawable.avatar_dotline_add_bg);
		return convertView;
	}
}
