package com.brameria.smartaircondition.guide.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;

/**
 * The talk styles offered in the guide, one row each with a name and a sample answer; exactly one
 * is checked. Row i stands for the style that GuideActivityFor sends for index i.
 */
public class GuideForListViewAdapter extends BaseAdapter {

	private static final String[] TITLES = { "标准", "活泼", "简洁" };
	private static final String[] SAMPLES = { "空调已打开，现在是26度。", "遵命！空调开好啦，26度~", "空调已开，26℃" };

	private final LayoutInflater inflater;
	private int currentSelectedItem = 0;

	public GuideForListViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public int getCurrentSelectedItem() {
		return currentSelectedItem;
	}

	/** Checks the row at position and unchecks the others. */
	public void setCurrentSelectedItem(int position) {
		if (position >= 0 && position < TITLES.length) {
			currentSelectedItem = position;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return TITLES.length;
	}

	@Override
	public Object getItem(int position) {
		return TITLES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_guide_for, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_content);
			// The row handles the tap; the box only shows the choice.
			holder.checkBox.setClickable(false);
			holder.checkBox.setFocusable(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(TITLES[position]);
		holder.content.setText(SAMPLES[position]);
		holder.checkBox.setChecked(position == currentSelectedItem);
		return convertView;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		TextView title;
		TextView content;
	}
}
