/*
 * Feeds a ListView from two parallel string arrays of questions and answers, where the row at
 * position i shows question i and carries answer i in a collapsed footer. Views are inflated once
 * per row and reused through a holder stored in the row's tag. Each bind rebuilds the footer text
 * and collapses it again, so a recycled row never appears expanded or with another row's answer.
 * The last question is shown underlined and without a number. Two span helpers enlarge fixed
 * character ranges of a TextView's text.
 */
package com.brameria.smartaircondition.qalist.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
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
import com.brameria.smartaircondition.util.DensityUtil;

public class AboutDeviceIconAdapter extends BaseAdapter implements View.OnClickListener {


	private Context mcontext;

	/**
	 * Screen width in pixels, read once in the constructor and used as the footer's measuring
	 * width.
	 */
	private int mLcdWidth = 0;

	private OnSendClickListener mOnSendClickListener;

	/**
	 * Questions; getCount follows this array, so secQA needs at least as many entries for
	 * createTextView to stay in bounds.
	 */
	private String[] firQA = {
		"插控儿不同颜色分别代表什么？",
		"如何修改设备类型？",
		"头像变红了怎么办？",
		"可以添加好友聊天你知道吗？",
		"关于更多解答，请关注插控儿贴吧",
	};


	/**
	 * Answers, indexed the same as firQA; the last one is empty.
	 */
	private String[] secQA = {
		"a)红色代表设备连接服务器故障;\r\n\r\nb)蓝色代表设备可以正常工作了;\r\n\r\nc)绿色表示设备上面已经有电器在用电。",
		"为了避免无法正确控制设备的情况出现，在控制设备前需要先进行设备类型设置，点击聊天窗口设备的头像就可以进行设置了。",
		"对于初次绑定成功后头像变红，需要等待1-2分钟，此时设备正在配置相关信息链接服务器。当设备变成蓝色时可以进行相关操作了;",
		"点击首页顶部‘+’号，通过手机号搜索，可以添加好友，同时可以在控制插座的时候添加好友一起控制同一个插控儿，这样就可以不用担心没有控控玩不了了，赶紧试试吧！o(∩_∩)o",
		"",
	};


	/**
	 * Ten density-independent pixels converted to pixels, used as the answer view's padding on
	 * every side.
	 */
	private int dip_10;

	public AboutDeviceIconAdapter(Context mcontext) {
		this.mcontext = mcontext;
		mLcdWidth = DensityUtil.getWidth(mcontext);
		dip_10 = DensityUtil.dip2px(mcontext, 10);
	}

	@Override
	public int getCount() {
		return firQA.length;
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler = null;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_model2, null);
			viewHodler.model2xml_item_time_tv = (TextView) convertView.findViewById(R.id.model2xml_item_time_tv);
			viewHodler.model2xml_item_mode_tv = (TextView) convertView.findViewById(R.id.model2xml_item_mode_tv);
			viewHodler.model2xml_item_checkbox = (CheckBox) convertView.findViewById(R.id.model2xml_item_checkbox);
			viewHodler.item_send = (Button) convertView.findViewById(R.id.item_send);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}

		// The send button and mode text are hidden on every bind, so only the question text and
		// the footer show.
		viewHodler.item_send.setVisibility(View.GONE);
		viewHodler.model2xml_item_mode_tv.setVisibility(View.GONE);

		if (position == firQA.length - 1) {
			viewHodler.model2xml_item_time_tv.setText(firQA[position]);
			viewHodler.model2xml_item_time_tv.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		} else {
			// Position 0 shows as "1." followed by the first question. The underline flag is
			// cleared because a recycled view may come from the underlined last row.
			viewHodler.model2xml_item_time_tv.setText((position + 1) + "." + firQA[position]);
			viewHodler.model2xml_item_time_tv.setPaintFlags(viewHodler.model2xml_item_time_tv.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}
		viewHodler.model2xml_item_time_tv.setTextColor(Color.BLACK);
		viewHodler.item_send.setTag(position);
		viewHodler.item_send.setOnClickListener(this);

		LinearLayout footer = (LinearLayout) convertView.findViewById(R.id.item_footer);
		// The previous answer view is removed, so a recycled row only holds this position's text.
		footer.removeAllViews();
		footer.addView(createTextView(position));
		// The width is exactly the screen width minus 10dp. A height spec of 0 is UNSPECIFIED with
		// size 0, so the footer measures to the full height of its wrapped answer text.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(mLcdWidth - DensityUtil.dip2px(mcontext, 10), View.MeasureSpec.EXACTLY);
		footer.measure(widthMeasureSpec, 0);

		// The cast requires the footer's parent in item_model2 to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) footer.getLayoutParams();
		// A negative bottom margin equal to the measured height, together with GONE, keeps the
		// footer collapsed until it is expanded.
		params.bottomMargin = -footer.getMeasuredHeight();
		footer.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * Each call makes a new, unattached TextView holding the answer at the given position, with
	 * 18sp black text and 10dp padding.
	 */
	public TextView createTextView(int position) {
		TextView textview = new TextView(mcontext);
		textview.setText(secQA[position]);
		textview.setTextColor(Color.BLACK);
		textview.setTextSize(18);
		textview.setPadding(dip_10, dip_10, dip_10, dip_10);

		return textview;
	}

	/**
	 * Reports the position that getView stored as the button's tag; nothing happens when no
	 * listener is set.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_send:

				if (mOnSendClickListener != null) {
					mOnSendClickListener.onSendClicked((Integer) v.getTag());
				}
				break;
		}
	}

	public void setonSendClickListener(OnSendClickListener mOnSendClickListener) {
		this.mOnSendClickListener = mOnSendClickListener;
	}

	/**
	 * Caches the views looked up at inflation so later binds skip findViewById for them; the
	 * checkbox is stored but not set during binding.
	 */
	class ViewHodler {
		TextView model2xml_item_time_tv;
		TextView model2xml_item_mode_tv;
		CheckBox model2xml_item_checkbox;
		Button item_send;
	}

	public interface OnSendClickListener {
		public void onSendClicked(int position);
	}

	/**
	 * Enlarges characters 3 to 7 (end 8 exclusive) to 55 pixels and replaces the view's text; a
	 * string shorter than 8 characters makes setSpan throw.
	 */
	public void setSpanExecu(String cQATv, TextView tv) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(cQATv);
		AbsoluteSizeSpan tsc = new AbsoluteSizeSpan(55);
		ssb.setSpan(tsc, 3, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
	}

	/**
	 * The first size span runs from index 7 to the end of the text before the first comma, so a
	 * first piece shorter than 7 characters makes setSpan throw. Unlike setSpanExecu, the result
	 * is appended after the existing text.
	 */
	private void setSpan(String needLable, TextView tv) {
		String[] split = needLable.split(",");
		SpannableStringBuilder ssb = new SpannableStringBuilder(needLable);

		AbsoluteSizeSpan tsc = new AbsoluteSizeSpan(55);
		ssb.setSpan(tsc, 7, split[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (split.length == 2) {
			ssb.setSpan(tsc, 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		tv.append(ssb);
	}

}
