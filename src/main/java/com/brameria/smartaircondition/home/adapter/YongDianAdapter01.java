/*
 * Feeds a list of per-device energy-usage beans into an Android list view, one row per bean. The
 * caller hands over the list with setUserpowerinfos, and getView fills a cached row with the bean
 * at that position. Each row shows a device label, falling back to the device ID when the name is
 * null or empty. It also shows three usage readings, each suffixed with "度". Setting a new list
 * does not itself notify the list view.
 */
package com.brameria.smartaircondition.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.home.bean.UserPowerInfoBean;

import java.util.List;

/**
 * 用能概况 listv
 * 
 *
 */
public class YongDianAdapter01 extends BaseAdapter {

	private Context mcontext;
	private List<UserPowerInfoBean> userpowerinfos;

	public List<UserPowerInfoBean> getUserpowerinfos() {
		return userpowerinfos;
	}

	public void setUserpowerinfos(List<UserPowerInfoBean> userpowerinfos) {
		this.userpowerinfos = userpowerinfos;
	}

	public YongDianAdapter01(Context context) {
		mcontext = context;
	}

	@Override
	public int getCount() {
		// An absent list and an empty list both count as 0 rows, so the list view asks for no
		// items or rows when there is no data.
		return userpowerinfos == null || userpowerinfos.size() == 0 ? 0 : userpowerinfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Only reached for positions below getCount, which is 0 when the list is null.
		return userpowerinfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.activity_statistical, null);
			holder.usedpower_item_name = (TextView) convertView.findViewById(R.id.tv_devicename);
			holder.usedpower_item_lastday = (TextView) convertView.findViewById(R.id.tv_yesterday_detail);
			holder.usedpower_item_lastmoth = (TextView) convertView.findViewById(R.id.tv_last_mounth_detail);
			holder.usedpower_item_lastweek = (TextView) convertView.findViewById(R.id.tv_last_week_detail);
			// The holder rides on the view's tag, so a recycled row reuses its four looked-up text
			// views instead of searching the layout again.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (userpowerinfos != null) {
			try {
				UserPowerInfoBean bb = userpowerinfos.get(position);
				String name = bb.devName;
				if (name == null || "".equals(name)) {
					name = bb.devID;
				}
				holder.usedpower_item_name.setText(name);
				// A null reading or the literal text "null" shows as zero: "12.5" becomes "12.5度",
				// while null becomes "0度".
				holder.usedpower_item_lastday.setText((bb.lastDay == null || "null".equals(bb.lastDay) ? "0"
						: bb.lastDay)
						+ "度");
				holder.usedpower_item_lastmoth.setText((bb.lastMonth == null || "null".equals(bb.lastMonth) ? "0"
						: bb.lastMonth)
						+ "度");
				holder.usedpower_item_lastweek.setText((bb.lastWeek == null || "null".equals(bb.lastWeek) ? "0"
						: bb.lastWeek)
						+ "度");
			} catch (Exception e) {
				// Any failure while binding, such as a position past the end of a list that has
				// shrunk, is only printed, and the row keeps whatever text the recycled view
				// already held.
				e.printStackTrace();
			}
		}

		return convertView;
	}

	class ViewHolder {
		TextView usedpower_item_name; // 设备名称
		TextView usedpower_item_lastday; // 昨日用电度数
		TextView usedpower_item_lastmoth; // 上月用电度数
		TextView usedpower_item_lastweek; // 上周用电度数
	}

}
