/*
 * Backs a list of TimingBeen schedule rows, turning each row's time fields into open/close text
 * and letting the user tick rows for batch work. Ticked rows live in indexArray in the order they
 * were ticked. getView rebuilds each checkbox and its 1-based number badge from that list, so
 * indexArray, not the beans' ischeck flag, decides selection. Every selection change, whether by
 * click, select-all, deletion or clearing, ends by reporting indexArray's size to the
 * OnItemNumChangeListener if one is set. Deletions go through AppDataBaseHelper on the writable
 * database opened in the constructor, then remove the beans from memory.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.TimingBeen;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.util.StringUtil;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class ModeAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mcontext;
	/**
	 * Set by the caller via setDatalist. getCount treats null as empty, but getItem, getView and
	 * the selection methods read it directly, so it must be set before rows are drawn or selected.
	 */
	private List<TimingBeen> datalist;
	/**
	 * Selected beans in tick order; a bean's index here plus one is the number on its badge.
	 * Membership is tested with contains and indexOf, so it follows TimingBeen's equals.
	 */
	private ArrayList<TimingBeen> indexArray;
	/**
	 * When equal to "1", getView hides the mode line of every row.
	 */
	private String type;
	protected AppDataBaseHelper appDataBaseHelper;
	/**
	 * Opened once in the constructor and reused by both deletItem overloads.
	 */
	protected SQLiteDatabase db;
	private OnItemNumChangeListener listener;
	@SuppressLint("UseSparseArrays")
	public ModeAdapter(Context context) {
		mcontext = context;
		indexArray= new ArrayList<>();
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
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.modelxml_item, parent, false);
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
			holder.tv_index = (TextView) convertView.findViewById(R.id.tv_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}

		if ("1".equals(type)) {
			holder.modelxml_item_mode_tv.setVisibility(View.GONE);
		} else {
			holder.modelxml_item_mode_tv.setVisibility(View.VISIBLE);
		}

		TimingBeen bb = datalist.get(position);
		String time = bb.getTime1();
		// The duration line is hidden first and shown again only in the fallback branch, because a
		// recycled view may still carry the previous row's state.
		holder.modelxml_item_sustain_tv.setVisibility(View.GONE);
		// time2 chooses the layout. "CERT", "DELAY" and "IMME" put the time and an open/close word
		// in the main line via setNextShow. Any other value is treated as an end time or a minute
		// count for a second line.
		if ("CERT".equals(bb.getTime2())) {
			holder.modelxml_item_time_tv.setText(bb.getTime1());
			setNextShow(holder, bb);
		} else if ("DELAY".equals(bb.getTime2())) {
			holder.modelxml_item_time_tv.setText("延迟" + bb.getTime1());
			setNextShow(holder, bb);
		} else if ("IMME".equals(bb.getTime2())) {
			holder.modelxml_item_time_tv.setText("立即");
			setNextShow(holder, bb);
		} else {
			holder.modelxml_item_sustain_tv.setVisibility(View.VISIBLE);
			setSpanExecu("打开" + time, holder.modelxml_item_time_tv);
			holder.modelxml_item_mode_tv.setText(bb.getMode() + " "
					+ bb.getTemperature() + " " + bb.getWind_speed() + " "
					+ bb.getWind_direction());

			String duration = bb.getTime2();
			// A value containing ':' is shown as the end time unchanged; otherwise it is a minute
			// count added to time1. Example: time1 "08:50" and time2 "30分钟" give 50+30=80 minutes,
			// so the hour becomes 8+80/60=9 and the minutes 80%60=20. The hour is not wrapped at
			// 24.
			if (duration.contains(":")) {
				setSpanExecu("关闭" + bb.getTime2(), holder.modelxml_item_sustain_tv);
			} else {
				String hoursandmin = bb.getTime1();
				int hourss = 0;
				int seconds = 0;
				// With a null or empty time1 the end time falls back to hour 0, minute 0.
				if (hoursandmin != null && !"".equals(hoursandmin)) {
					String[] ss = hoursandmin.split(":");
					hourss = Integer.parseInt(ss[0]);

					seconds = Integer.parseInt(ss[1])
							+ Integer.parseInt(duration.replace("分钟", ""));// 更新分钟数
					if (seconds > 59) {
						hourss = hourss + seconds / 60;
						seconds = seconds % 60;
					}
				}
				String time2 = StringUtil.addZreoIfLessThanTen(hourss) + ":"
						+ StringUtil.addZreoIfLessThanTen(seconds);
				setSpanExecu("关闭" + time2, holder.modelxml_item_sustain_tv);
			}
		}
		// Recycled views change rows, so the position and the holder tag on the checkbox are
		// refreshed on every bind for onClick to read.
		holder.position = position;
		holder.modelxml_item_checkbox.setTag(holder);
		holder.modelxml_item_checkbox.setOnClickListener(this);
		// The bean's ischeck flag is overwritten from indexArray here, which keeps the two in step
		// on every redraw.
		if (indexArray.contains(bb)) {
			holder.tv_index.setVisibility(View.VISIBLE);
			holder.tv_index.setText("" + (indexArray.indexOf(bb) + 1));
			bb.setIscheck(true);
			holder.modelxml_item_checkbox.setChecked(bb.getIscheck());
		}else {
			holder.tv_index.setVisibility(View.GONE);
			bb.setIscheck(false);
			holder.modelxml_item_checkbox.setChecked(bb.getIscheck());
		}
		return convertView;
	}

	/**
	 * Appends the open/close word to the time text getView already set, then rewrites the mode
	 * line. For bigtype "KGHW" the word depends on whether code starts with "0"; otherwise code
	 * "2" gives open and any other code gives close.
	 */
	private void setNextShow(ViewHodler holder, TimingBeen bb) {
		if ("KGHW".equals(bb.getBigtype())) {
			if (bb.getCode().startsWith("0")) {
				holder.modelxml_item_time_tv.append("关闭");
				holder.modelxml_item_mode_tv.setVisibility(View.GONE);
			} else {
				holder.modelxml_item_time_tv.append("打开");
			}
			holder.modelxml_item_mode_tv.setText(bb.getMode() + " "
					+ bb.getTemperature() + " " + bb.getWind_speed() + " "
					+ bb.getWind_direction());
		} else if ("2".equals(bb.getCode())) {
			holder.modelxml_item_time_tv.append(",打开");
		} else {
			holder.modelxml_item_time_tv.append(",关闭");
		}
		holder.modelxml_item_mode_tv.setText(bb.getMode() + " "
				+ bb.getTemperature() + " " + bb.getWind_speed() + " "
				+ bb.getWind_direction());
		setSpanExecu(holder.modelxml_item_time_tv.getText().toString(),
				holder.modelxml_item_time_tv,0);
	}

	public void setSpanExecu(String srt, TextView t,int i) {
		t.setText(srt);
	}
	
	public void setSpanExecu(String srt, TextView t) {
        t.setText(srt);
    }

	public void setOnItemNumChangeListener(OnItemNumChangeListener listener){
		this.listener = listener;
	}
	@Override
	public void onClick(View v) {
        //checkbox点击事件
		ViewHodler holder = (ViewHodler) v.getTag();
		// The tag was set to the row's holder in getView, so position is the row last bound to
		// this checkbox.
		CheckBox cb = ((CheckBox) v);
		datalist.get(holder.position).setIscheck(cb.isChecked());
		changeIndex(cb.isChecked(),holder.position);
		// On check, only this row's badge is set and animated, since earlier numbers don't change.
		// On uncheck, the whole list is redrawn because every later selection moves down one
		// place.
		if (cb.isChecked()) {
			holder.tv_index.setVisibility(View.VISIBLE);
			TimingBeen timingBeen = datalist.get(holder.position);
			holder.tv_index.setText("" + (indexArray.indexOf(timingBeen)+1));
			startAnimation(holder.tv_index, holder.modelxml_item_checkbox);
		}else{
			notifyDataSetChanged();
		}
		if (listener !=null){
			listener.onNumChanged(getSelectNum());
		}
	}

	/**
	 * Applies the flag to every row through changeIndex, which skips beans already selected. Rows
	 * ticked earlier therefore keep their numbers and the rest follow in list order; false empties
	 * indexArray.
	 */
	public void isCheckAll(boolean isCheck){
		for (int i=0;i<datalist.size();i++){
			TimingBeen timingBeen = datalist.get(i);
			timingBeen.setIscheck(isCheck);
			changeIndex(isCheck,i);
		}
		notifyDataSetChanged();
		if (listener !=null){
			listener.onNumChanged(getSelectNum());
		}
	}

	public int getSelectNum(){
		return indexArray.size();
	}

	/**
	 * The bean at position leaves memory only when the database delete reports success. On failure
	 * nothing changes and the listener is not called.
	 */
	public void deletItem(String t_id,int position){
        Boolean deletecussee = appDataBaseHelper.deleteChatDeviceTiming(db, t_id);
		if (deletecussee){
			TimingBeen timingBeen = datalist.get(position);
			indexArray.remove(timingBeen);
			getDatalist().remove(timingBeen);
			notifyDataSetChanged();
			if (listener !=null){
				listener.onNumChanged(getSelectNum());
			}
		}
	}

	/**
	 * Deletes every selected bean from the database by its t_id and from datalist without checking
	 * each delete's result, then empties the selection.
	 */
	public void deletItem(){
		int len = indexArray.size();
        for (int i=0;i<len;i++){
			TimingBeen index = indexArray.get(i);
			appDataBaseHelper.deleteChatDeviceTiming(db, index.getT_id());
			datalist.remove(index);
		}
		indexArray.clear();
		notifyDataSetChanged();
		if (listener !=null){
			listener.onNumChanged(getSelectNum());
		}
	}

	/**
	 * Keeps indexArray free of duplicates and in tick order: adding appends only if the bean is
	 * absent, and removing drops the matching bean.
	 */
	private void changeIndex(boolean b, Integer position) {
		TimingBeen timingBeen = datalist.get(position);
		if (b) {
			if (!indexArray.contains(timingBeen)){
				indexArray.add(timingBeen);
			}
		} else {
			indexArray.remove(timingBeen);
		}

	}

	public ArrayList<TimingBeen> getIndexArray() {
		return indexArray;
	}

	public void clearIndexArray(){
		indexArray.clear();
		notifyDataSetChanged();
		if (listener !=null){
			listener.onNumChanged(getSelectNum());
		}
	}
	/**
	 * Caches one row's child views as the row view's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	class ViewHodler {
		TextView modelxml_item_time_tv;
		TextView modelxml_item_mode_tv;
		TextView modelxml_item_sustain_tv;
		CheckBox modelxml_item_checkbox;
		TextView modelxml_item_update;
		TextView tv_index;
		int position;
		LinearLayout modelxml_item_linear;
		TextView modelxml_item_delete;
	}
	
	/**
	 * Grows the number badge from half to full size over 600 ms with a bounce.
	 */
	private void startAnimation(View view,View checkBox){
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(
		ObjectAnimator.ofFloat(view,"scaleX",0.5f,1.0f),
				ObjectAnimator.ofFloat(view,"scaleY",0.5f,1.0f)
		);
		animatorSet.setDuration(600);
		BounceInterpolator interpolator = new BounceInterpolator();
		animatorSet.setInterpolator(interpolator);
		animatorSet.start();
	}

	/**
	 * Receives the number of selected rows after every selection or deletion change.
	 */
	public interface OnItemNumChangeListener{
		public void onNumChanged(int count);
	}
}
