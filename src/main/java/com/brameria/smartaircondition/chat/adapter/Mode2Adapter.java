/*
 * Binds a list of Model2Been scenes to item_model2 rows and routes each row's send and delete
 * buttons back to the owner as row positions. Each row shows the group name, the note, and a
 * footer with one TextView per instruction, built by createTextView. A section header appears on
 * the first row of each run of rows that share a sender. The adapter's own onClick reads the
 * position tag set during binding and passes it to the OnButtonClickListener. The list must be
 * supplied through setModel2list. removeItem edits that same list and then refreshes the rows.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.chat.bean.Model2Been;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.Collections;
import java.util.List;

/**
 * 模板2适配器
 */
public class Mode2Adapter extends BaseAdapter implements View.OnClickListener {
	private Context mcontext;
	private List<Model2Been> model2list;
	/** 屏幕宽度 */
	private int mLcdWidth = 0;
	private OnButtonClickListener mOnButtonClickListener;
	private String type;
	/**
	 * Holds 8dp converted to pixels. It is used as the padding on every side of each instruction
	 * TextView.
	 */
	private int dip_10;
	/**
	 * Compared against each scene's sender to choose the delete button's visibility and the header
	 * text, so it must not be null.
	 */
	private String userId;

	public Mode2Adapter(Context mcontext, String userId) {
		super();
		this.mcontext = mcontext;
		this.mLcdWidth = DensityUtil.getWidth(mcontext);
		this.dip_10 = DensityUtil.dip2px(mcontext, 8);
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Model2Been> getModel2list() {
		return model2list;
	}

	public void setModel2list(List<Model2Been> model2list) {
		this.model2list = model2list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView is not called before setModel2list.
		return model2list == null ? 0 : model2list.size();
	}

	@Override
	public Object getItem(int position) {
		return model2list.get(position);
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
					R.layout.item_model2, null);
			holder.model2xml_item_time_tv = (TextView) convertView
					.findViewById(R.id.model2xml_item_time_tv);
			holder.model2xml_item_mode_tv = (TextView) convertView
					.findViewById(R.id.model2xml_item_mode_tv);
			holder.model2xml_item_checkbox = (CheckBox) convertView
					.findViewById(R.id.model2xml_item_checkbox);
			holder.item_send = (Button) convertView.findViewById(R.id.item_send);
			holder.item_delet = (Button) convertView
					.findViewById(R.id.item_delet);
			holder.item_tv_desc = (TextView) convertView
					.findViewById(R.id.item_tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		final Model2Been bb = model2list.get(position);
		holder.model2xml_item_time_tv.setText(bb.getGroupName());
		holder.model2xml_item_mode_tv.setText(bb.getNote());
		
		// Recycled rows keep the tag from their earlier position, so both buttons are re-tagged on
		// every bind. onClick reads the tag back as an Integer.
		holder.item_send.setTag(position);
		holder.item_send.setOnClickListener(this);

		holder.item_delet.setOnClickListener(this);
		holder.item_delet.setTag(position);

		LinearLayout footer = (LinearLayout) convertView
				.findViewById(R.id.item_footer);
		// 测量底部栏高度，用负的下边距将其收起
		int widthSpec = View.MeasureSpec.makeMeasureSpec(mLcdWidth
				- DensityUtil.dip2px(mcontext, (float) 10.0),
				View.MeasureSpec.EXACTLY);

		// A height spec of 0 is UNSPECIFIED, so the footer measures to its content height at the
		// fixed width of the screen minus 10dp.
		footer.measure(widthSpec, 0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
		// A negative bottom margin equal to the measured height, together with GONE, keeps the
		// footer collapsed when the row is bound.
		params.bottomMargin = -footer.getMeasuredHeight();
		footer.setVisibility(View.GONE);

		// A recycled row still holds the previous scene's instruction views, so they are cleared
		// before rebuilding.
		footer.removeAllViews();
		String device_type = null;
		List<InstBean> instList = bb.getInstList();
		if(instList != null){
			// Sorts the scene's own list in place, so InstBean must be Comparable. The bean's
			// order stays changed after binding.
			Collections.sort(instList);
			// device_type is decided for the whole scene: once any instruction has a six-character
			// real code, every instruction gets "KT", so the single-character stop that ends an
			// air conditioner's timing reads as stopping the air conditioner.
			for (int i = 0; i < instList.size(); i++) {
				InstBean instBean = instList.get(i);
				if(instBean.getRealInst() != null && instBean.getRealInst().length() == 6){
					device_type = "KT";
				}
			}
			for (int i = 0; i < instList.size(); i++) {
				InstBean instBean = instList.get(i);
				// Overwrites device_type on every instruction, with null when no real code has six
				// characters.
				instBean.setDevice_type(device_type);
				footer.addView(createTextView(instBean,i));
			}
		}
		String sender = bb.getSender();
		if(userId.equals(sender)){
			holder.item_delet.setVisibility(View.VISIBLE);
		}else{
			holder.item_delet.setVisibility(View.GONE);
		}
		holder.item_tv_desc.setVisibility(View.GONE);
		// A header shows on row 0 and wherever the sender differs from the row above. For example,
		// senders A, A, B give headers on rows 0 and 2 only.
		if(position == 0){
			holder.item_tv_desc.setVisibility(View.VISIBLE);
			if(userId.equals(sender)){
				holder.item_tv_desc.setText("我的设置");
			}else{
				holder.item_tv_desc.setText("系统推荐");
			}
		}else {
			Model2Been temp = model2list.get(position -1);
			// Calls equals on the current sender, so it must not be null for rows after the first.
			if(!sender.equals(temp.getSender())){
				holder.item_tv_desc.setVisibility(View.VISIBLE);
				if(userId.equals(sender)){
					holder.item_tv_desc.setText("我的设置");
				}else{
					holder.item_tv_desc.setText("系统推荐");
				}
			}
		}
		return convertView;
	}

	/**
	 * Builds one footer line per instruction. If the bean has a duration, it uses the duration
	 * form. Otherwise it uses the execution-time form if one is set. If neither is set, the view
	 * is left empty but still styled.
	 */
	public TextView createTextView(InstBean mInstBean, int index) {
		final TextView textView = new TextView(mcontext);

		if(StringUtil.isNotNull(mInstBean.getDuration())){
			// Only the first instruction gets the notice text. Later ones append to an empty view.
			if(index == 0 ){
				textView.setText("提示：以下操作均以发送时间为起始时间依次执行 \r\n\r\n");
			}
			String text;
			// A duration of "0" shows only the instruction. For example, a duration of "30"
			// appends the 30-second suffix after a comma.
			if("0".equals(mInstBean.getDuration())){
				text = mInstBean.getInst();
			}else {
				text = mInstBean.getInst() + ",持续时间"+ mInstBean.getDuration()+"秒";
			}
			textView.append( text);
		}else  if(StringUtil.isNotNull(mInstBean.getExeTime())){
			// After removing colons, the first two characters are the hour and the rest are the
			// minutes. For example, "08:30" becomes "0830" and then "   08:30  X", so the time
			// sits at characters 3 to 8 for setSpanExecu. The time must have at least two
			// characters.
			String exeTime = mInstBean.getExeTime().replace(":", "");
			String text = "   " + exeTime.substring(0, 2) + ":"
					+ exeTime.substring(2, exeTime.length()) + "  "+ mInstBean.getInst();
			setSpanExecu(text,textView);
		}
		// Applied after the text is set. In the execution-time form, the absolute-size span still
		// overrides the 18sp size for the time.
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(18);
		textView.setPadding(dip_10, dip_10, dip_10, dip_10);
		return textView;
	}

	private class ViewHodler {
		TextView model2xml_item_time_tv, model2xml_item_mode_tv,item_tv_desc;
		CheckBox model2xml_item_checkbox;
		Button item_send;
		Button item_delet;
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by view id. With no listener set,
		// clicks are ignored.
		switch (v.getId()) {
		case R.id.item_delet:
			if (mOnButtonClickListener != null) {
				mOnButtonClickListener.onDeletClicked((Integer) v.getTag());
			}
			break;
		case R.id.item_send:
			if (mOnButtonClickListener != null) {
				mOnButtonClickListener.onSendClicked((Integer) v.getTag());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * One listener receives both send and delete clicks. Setting null stops both.
	 */
	public void setonSendClickListener(
			OnButtonClickListener onsendclicklistener) {
		this.mOnButtonClickListener = onsendclicklistener;
	}

	/**
	 * 改变文本大小
	 */
	public void setSpanExecu(String text, TextView tv) {
		// The fixed range 3 to 8 matches the "HH:MM" that createTextView places after three
		// spaces. 26dp is converted to pixels because AbsoluteSizeSpan takes pixels here.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
				DensityUtil.dip2px(mcontext, 26));
		ssb.setSpan(absoluteSizeSpan, 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	@SuppressWarnings("unused")
	private void setSpan(String text, TextView tv) {
		String[] split = text.split(",");
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(
				DensityUtil.dip2px(mcontext, 26));
		ssb.setSpan(absoluteSizeSpan, 7, split[0].length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (split.length == 2) {
			ssb.setSpan(absoluteSizeSpan, 4, 5,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		tv.append(ssb);
	}

	/**
	 * Positions are the adapter positions tagged during the last bind.
	 */
	public interface OnButtonClickListener {
		public void onDeletClicked(int position);

		public void onSendClicked(int position);
	}

	/**
	 * Removes only the first scene whose operGroup matches, and getOperGroup must be non-null for
	 * each scene compared. It refreshes even when nothing matched. A null list is left alone and
	 * nothing is refreshed.
	 */
	public void removeItem(String operGroup) {
		Model2Been temp  = null;
		if(model2list != null){
			for(int i = 0 ; i < model2list.size() ; i++){
				Model2Been model2Been = model2list.get(i);
				if(model2Been.getOperGroup().equals(operGroup)){
					temp = model2Been;
					break;
				}
			}
			if(temp != null){
				 model2list.remove(temp);
			}
			notifyDataSetChanged();
		}
	}

}
