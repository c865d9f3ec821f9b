package com.brameria.smartaircondition.facservice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices on the manufacturer service page (layout item_fac_service): the device name,
 * a setting text that opens the device settings and a message icon that opens the service chat.
 * Both report to the OnRightButtonClickListener with the row position; the icon is an ImageView,
 * the setting a TextView.
 */
public class FacServiceAdapter extends BaseAdapter {

	/** Hears a tap on a row's message icon (ImageView) or setting text (TextView). */
	public interface OnRightButtonClickListener {
		void onRightButtonClicked(View v, int pos);
	}

	private final LayoutInflater inflater;
	private final List<FriendInfo> datalist = new ArrayList<FriendInfo>();
	private OnRightButtonClickListener onRightButtonClickListener;

	public FacServiceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** Copies the rows; call notifyDataSetChanged afterwards. */
	public void setDatalist(List<FriendInfo> list) {
		datalist.clear();
		if (list != null) {
			datalist.addAll(list);
		}
	}

	public void setOnRightButtonClickListener(OnRightButtonClickListener listener) {
		onRightButtonClickListener = listener;
	}

	@Override
	public int getCount() {
		return datalist.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_fac_service, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_setting = (TextView) convertView.findViewById(R.id.tv_setting);
			holder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendInfo info = datalist.get(position);
		holder.tv_name.setText(StringUtil.isNullOrEmpty(info.nickname) ? info.name : info.nickname);
		// A device without a brand is not set up yet: the service chat is dimmed.
		holder.iv_msg.setAlpha(info.setted ? 1f : 0.4f);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRightButtonClickListener != null) {
					onRightButtonClickListener.onRightButtonClicked(v, position);
				}
			}
		};
		holder.tv_setting.setOnClickListener(listener);
		holder.iv_msg.setOnClickListener(listener);
		return convertView;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_setting;
		ImageView iv_msg;
	}
}
