/*
 * Supplies the rows of a timing list that is built from a list the caller passes to
 * setTimingBList, which appends a placeholder row to it. getCount and getItem read that same list.
 * getView inflates timing_item only when there is no view to recycle, keeps its looked-up views in
 * a ViewHolder tag, and shows or hides the row's three sections depending on whether the position
 * is the last one. setTimingBList must run before the list is shown, because getItem and getView
 * read the list without a null check.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.TimingBeen;

import java.util.List;

/**
 * 定时适配器
 */
public class TimingAdapter extends BaseAdapter {
	/**
	 * Used only to get a LayoutInflater in getView.
	 */
	private Context mcontext;

	/**
	 * Once set through setTimingBList, always ends with the placeholder row.
	 */
	private List<TimingBeen> timingblist;

	public TimingAdapter(Context context) {
		super();
		this.mcontext = context;

	}

	/**
	 * Returns the list including the trailing placeholder row.
	 */
	public List<TimingBeen> getTimingBList() {
		return timingblist;
	}

	/**
	 * Appends a placeholder row (num "+", other fields empty) to the caller's own list. The list
	 * must be non-null and modifiable, and each call adds one more placeholder.
	 */
	public void setTimingBList(List<TimingBeen> timingBList) {
		// For example, a list of two entries becomes three: positions 0 and 1 are real and
		// position 2 is the placeholder.
		TimingBeen b = new TimingBeen();
		b.setNum("+");
		b.setTime1("");
		b.setTime2("");
		b.setIscheck(false);
		b.setMode("");
		b.setTemperature("");
		b.setWind_direction("");
		b.setWind_speed("");
		// After a second call, only the last placeholder has its sections hidden by getView;
		// earlier ones show as ordinary rows.
		timingBList.add(b);
		this.timingblist = timingBList;
	}

	@Override
	public int getCount() {
		int count = 0;
		// The count includes the placeholder row, so a list set through setTimingBList never
		// counts as empty.
		if (timingblist != null && timingblist.size() != 0) {
			count = timingblist.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside the list, or if setTimingBList has not been called.
		return timingblist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so the layout parameters on its XML root are
			// not applied.
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.timing_item, null);
			holder.timing_item_linear1_num = (TextView) convertView
					.findViewById(R.id.timing_item_linear1_num);
			holder.timing_item_linear1_time1 = (TextView) convertView
					.findViewById(R.id.timing_item_linear1_time1);
			holder.timing_item_linear1_time2 = (TextView) convertView
					.findViewById(R.id.timing_item_linear1_time2);
			holder.timing_item_linear2_mode = (TextView) convertView
					.findViewById(R.id.timing_item_linear2_mode);
			holder.timing_item_linear2_temperature = (TextView) convertView
					.findViewById(R.id.timing_item_linear2_temperature);
			holder.timing_item_linear2_wind_speed = (TextView) convertView
					.findViewById(R.id.timing_item_linear2_wind_speed);

			holder.timing_item_linear2_wind_direction = (TextView) convertView
					.findViewById(R.id.timing_item_linear2_wind_direction);
			holder.timing_item_checkbox = (CheckBox) convertView
					.findViewById(R.id.timing_item_checkbox);

			holder.timing_item_linear1 = (LinearLayout) convertView
					.findViewById(R.id.timing_item_linear1);
			holder.timing_item_linear2 = (LinearLayout) convertView
					.findViewById(R.id.timing_item_linear2);
			holder.timing_item_linear3 = (LinearLayout) convertView
					.findViewById(R.id.timing_item_linear3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last position is the placeholder row, so its three content sections are hidden.
		if ((timingblist.size() - 1) == position) {
			holder.timing_item_linear1.setVisibility(View.GONE);
			holder.timing_item_linear2.setVisibility(View.GONE);
			holder.timing_item_linear3.setVisibility(View.GONE);
		} else {
			// Visibility is reset here because a recycled view may come from the placeholder row
			// with its sections still hidden.
			holder.timing_item_linear1.setVisibility(View.VISIBLE);
			holder.timing_item_linear2.setVisibility(View.VISIBLE);
			holder.timing_item_linear3.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * The looked-up views are kept in the row's tag so that findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHolder {
		TextView timing_item_linear1_num, timing_item_linear1_time1,
				timing_item_linear1_time2, timing_item_linear2_mode,
				timing_item_linear2_temperature,
				timing_item_linear2_wind_direction,
				timing_item_linear2_wind_speed;
		CheckBox timing_item_checkbox;
		LinearLayout timing_item_linear1, timing_item_linear2,
				timing_item_linear3;

	}

}
