/*
 * Adapts a list of system message beans to rows of item_system_msg, reusing each row's views
 * through a ViewHolder kept as the row's tag. The constructor resolves two text colours and an
 * unread marker once. getView then picks between them by each message's status. It shows the
 * detail text and arrow only when the message has a url, and rewrites the stored time into a
 * second format.
 */
package com.brameria.smartaircondition.newhome.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.newhome.database.SystemMsgBean;
import com.brameria.smartaircondition.util.DateUtil;
import com.brameria.smartaircondition.util.StringUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class SystemMsgAdapter extends BaseAdapter {

	private List<SystemMsgBean> dataList;
	private LayoutInflater mInflater;
	private int textColorBlack;
	private int textColorGray;
	/**
	 * Unread marker drawn to the right of the content text; the same drawable instance is shared
	 * by every unread row.
	 */
	private Drawable drawablUnread;

	public SystemMsgAdapter(Context context, List<SystemMsgBean> dataList) {
		this.mInflater = LayoutInflater.from(context);
		this.dataList = dataList;

		Resources res = context.getResources();
		textColorBlack = res.getColor(R.color.text_color_black);
		textColorGray = res.getColor(R.color.text_color_gray);

		// 未读消息图标
		drawablUnread = res.getDrawable(R.drawable.tab_unread_bg);
		// Bounds are half the drawable's minimum size, so a 20x20 minimum gives a 10x10 marker.
		drawablUnread.setBounds(0, 0, drawablUnread.getMinimumWidth() / 2, drawablUnread.getMinimumHeight() / 2);// 必须设置图片大小，否则不显示
	}

	/**
	 * The list is replaced only by a non-null, non-empty list; null or an empty list keeps the old
	 * rows. Nothing here calls notifyDataSetChanged, so the caller has to make the list redraw.
	 */
	public void setDataList(List<SystemMsgBean> data) {
		if (null != data && !data.isEmpty()) {
			dataList = data;
		}
	}

	@Override
	public int getCount() {
		return (dataList == null) ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only once per inflated row.
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.item_system_msg, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.ivDetail = (ImageView) convertView.findViewById(R.id.iv_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SystemMsgBean systemMsgBean = dataList.get(position);

		// Both branches set the colour and the drawable, because a recycled row may still show the
		// previous message's read state.
		if ("2".equals(systemMsgBean.getStatus())) {// 未读
			holder.tvContent.setTextColor(textColorBlack);
			holder.tvContent.setCompoundDrawables(null, null, drawablUnread, null);
		} else {
			holder.tvContent.setTextColor(textColorGray);
			holder.tvContent.setCompoundDrawables(null, null, null, null);
		}

		holder.tvContent.setText(systemMsgBean.getContent());
		// The raw time is set first so that something stays visible if the parse below fails.
		holder.tvTime.setText(systemMsgBean.getTime());
		if (StringUtil.isNullOrEmpty(systemMsgBean.getUrl())) {// 无跳转链接时，使文字和箭头都不显示，但是控件的位置还要留着。
			holder.tvDetail.setVisibility(View.INVISIBLE);
			holder.ivDetail.setVisibility(View.INVISIBLE);
		} else {
			holder.tvDetail.setVisibility(View.VISIBLE);
			holder.ivDetail.setVisibility(View.VISIBLE);
		}

		// Parses with DateUtil.yyyyMMddHHmmss and reformats with DateUtil.yyyy_MM_dd_HHmmss; on a
		// ParseException the raw text set above remains.
		try {
			Date date = DateUtil.yyyyMMddHHmmss.parse(systemMsgBean.getTime());
			String time = DateUtil.yyyy_MM_dd_HHmmss.format(date);
			holder.tvTime.setText(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvContent, tvTime, tvDetail;
		ImageView ivDetail;
	}
}
