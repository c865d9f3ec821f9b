/*
 * Binds TimingBeen timers to modelxml_item rows, each showing an open time, an optional mode line
 * and a close time, with a checkbox for multi-selection. Selection state is stored on the beans
 * themselves. Every change reports the current selected count to an OnItemNumChangeListener.
 * Deletes first go through AppDataBaseHelper on a writable database opened once in the
 * constructor, and then remove rows from the same list the owner supplied.
 */
package com.galdarix.uhome.ukong.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.bean.TimingBeen;
import com.galdarix.uhome.ukong.framework.db.AppDataBaseHelper;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.SimpleUtil;
import com.galdarix.uhome.ukong.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板一适配器
 */
public class ModeAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mcontext;
	private List<TimingBeen> datalist;
	private OnItemNumChangeListener listener;
	/**
	 * A value of "1" hides the mode line on every row.
	 */
	private String type;
	/**
	 * Opened once here and reused by both delete methods.
	 */
	protected SQLiteDatabase db;
	protected AppDataBaseHelper appDataBaseHelper;

	@SuppressLint("UseSparseArrays")
	public ModeAdapter(Context context) {
		super();
		this.mcontext = context;
		appDataBaseHelper = AppDataBaseHelper.getInstance(context);
		db = appDataBaseHelper.getWritableDatabase();

	}

	public List<TimingBeen> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<TimingBeen> datalist) {
		this.datalist = datalist;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public int getCount() {

		int count = 0;
		if (datalist != null) {
			count = datalist.size();
		}
		return count;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.modelxml_item, null);
			holder.modelxml_item_time_tv = (TextView) convertView
					.findViewById(R.id.modelxml_item_time_tv);
			holder.modelxml_item_mode_tv = (TextView) convertView
					.findViewById(R.id.modelxml_item_mode_tv);
			holder.modelxml_item_sustain_tv = (TextView) convertView
					.findViewById(R.id.modelxml_item_sustain_tv);
			holder.modelxml_item_checkbox = (CheckBox) convertView
					.findViewById(R.id.modelxml_item_checkbox);

			holder.modelxml_item_linear = (LinearLayout) convertView
					.findViewById(R.id.modelxml_item_linear);
			holder.modelxml_item_update = (TextView) convertView
					.findViewById(R.id.modelxml_item_update);
			holder.modelxml_item_delete = (TextView) convertView
					.findViewById(R.id.modelxml_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		// Visibility is set on every bind because recycled rows keep the previous state.
		if ("1".equals(type)) {
			holder.modelxml_item_mode_tv.setVisibility(View.GONE);
		} else {
			holder.modelxml_item_mode_tv.setVisibility(View.VISIBLE);
		}
		if (datalist != null) {
			final TimingBeen bb = datalist.get(position);
			String time = bb.getTime1();
			try {
				// If changetimetype7 throws ParseException, the raw time1 value is shown
				// unchanged.
				time = SimpleUtil.changetimetype7(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}   setSpanExecu("打开"+time, holder.modelxml_item_time_tv);
			holder.modelxml_item_mode_tv.setText(bb.getMode() + " "
					+ bb.getTemperature() + " " + bb.getWind_speed() + " " + bb.getWind_direction());
			// time2 is either a clock time containing ":" that is shown directly, or a minute
			// count ending in "分钟" that is added to the raw time1. time2 must not be null.
			String duration = bb.getTime2();
			if (duration.contains(":")) {
				setSpanExecu("关闭"+bb.getTime2(), holder.modelxml_item_sustain_tv);
			} else {
				String hoursandmin = bb.getTime1();
				String[] ss = null;
				int hourss = 0;
				int seconds = 0;
				// An empty or null time1 leaves the close time at "00:00".
				if (null != hoursandmin && !"".equals(hoursandmin)) {
					ss = hoursandmin.split(":");
					// time1 must look like "H:M" with numeric parts, or parseInt throws. For
					// example, "07:50" plus "25分钟" gives 50+25=75, which becomes 8 hours and 15
					// minutes, shown as "08:15". Hours carry past 23 without wrapping.
					hourss = Integer.parseInt(ss[0]);
					seconds = Integer.parseInt(ss[1]) + Integer.parseInt(duration.replace("分钟", ""));
					if (seconds > 59) {
						hourss += seconds / 60;
						seconds = seconds % 60;
					}
				}
				time = StringUtil.addZreoIfLessThanTen(hourss) + ":"
						+ StringUtil.addZreoIfLessThanTen(seconds) ;
				setSpanExecu("关闭"+time, holder.modelxml_item_sustain_tv);
			}

			// The position tag and the checked state are reapplied on every bind, so recycled rows
			// show their own bean's selection.
			holder.modelxml_item_checkbox.setTag(position);
			holder.modelxml_item_checkbox.setOnClickListener(this);
			holder.modelxml_item_checkbox.setChecked(bb.getIscheck());
		}
		return convertView;
	}

	/**
	 * 改变文本大小
	 */
	public void setSpanExecu(String text, TextView tv) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
				DensityUtil.dip2px(mcontext, 26));
		// Enlarges everything after the two-character open or close prefix, so the text must be at
		// least two characters long.
		ssb.setSpan(absoluteSizeSpan, 2, text.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	class ViewHodler {
		TextView modelxml_item_time_tv, modelxml_item_mode_tv,
				modelxml_item_sustain_tv, modelxml_item_update,
				modelxml_item_delete;
		CheckBox modelxml_item_checkbox;
		LinearLayout modelxml_item_linear;

	}

	public interface OnItemNumChangeListener {
		public void onNumChanged(int num);
	}

	public void setOnItemNumChangeListener(OnItemNumChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only checkboxes use this listener. isChecked already reflects the toggle, so the new
		// state is copied onto the bean and the listeners get a recount.
		int position = (Integer) v.getTag();
		CheckBox cb = (CheckBox) v;
		datalist.get(position).setIscheck(cb.isChecked());
		if (listener != null) {
			listener.onNumChanged(getSelectNum());
		}
	}

	/**
	 * 选中与取消选中
	 * 
	 * @param isCheck
	 */
	public void isCheckAll(boolean isCheck) {
		// Requires a non-null list. It reports the list size or 0 directly instead of recounting.
		for (int i = 0; i < datalist.size(); i++) {
			datalist.get(i).setIscheck(isCheck);
		}
		notifyDataSetChanged();
		if (listener != null) {
			if (isCheck) {
				listener.onNumChanged(datalist.size());
			} else {
				listener.onNumChanged(0);
			}
		}
	}

	public int getSelectNum() {
		int num = 0;
		if (datalist == null || datalist.size() == 0) {
			return num;
		}
		for (int i = 0; i < datalist.size(); i++) {
			if (datalist.get(i).getIscheck()) {
				num++;
			}
		}
		return num;
	}

	/**
	 * 删除定时
	 * 
	 * @param position
	 */
	public void deletItem(String t_id, int position) {
		// The row is removed only when the database delete reports success, so position must be
		// the row of t_id. The listener is notified either way.
		Boolean deletecussee = appDataBaseHelper.deleteChatDeviceTiming(db,
				t_id);
		if (deletecussee) {
			getDatalist().remove(position);
			notifyDataSetChanged();
		}

		if (listener != null) {
			listener.onNumChanged(getSelectNum());
		}
	}

	public void deletItem() {
		// Iterates over a copy so that removing from datalist does not shift the loop index. Each
		// checked row is removed whatever the database delete returns. The recount that follows
		// then reports the selected rows that remain.
		ArrayList<TimingBeen> tempList = new ArrayList<TimingBeen>();
		tempList.addAll(datalist);
		for (int i = 0; i < tempList.size(); i++) {
			TimingBeen timingBeen = tempList.get(i);
			if (timingBeen.getIscheck()) {
				String t_id = timingBeen.getT_id();
				appDataBaseHelper.deleteChatDeviceTiming(db, t_id);
				datalist.remove(timingBeen);
			}
		}
		notifyDataSetChanged();
		if (listener != null) {
			listener.onNumChanged(getSelectNum());
		}
	}
}
