/*
 * Adapts the same per-device energy-usage beans as the plain usage adapter, but inflates a
 * different row layout. It also writes the readings unchanged. The caller supplies the list
 * through setUserpowerinfos, and getView binds the bean at each position into four text views
 * cached in a tagged ViewHolder. The device label falls back to the device ID when the name is
 * null or empty.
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
public class YongDianSortAdapter extends BaseAdapter {

	private Context mcontext;
	private List<UserPowerInfoBean> userpowerinfos;

	public List<UserPowerInfoBean> getUserpowerinfos() {
		return userpowerinfos;
	}

	public void setUserpowerinfos(List<UserPowerInfoBean> userpowerinfos) {
		this.userpowerinfos = userpowerinfos;
	}

	public YongDianSortAdapter(Context context) {
		mcontext = context;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both report zero rows, which keeps getItem and getView
		// from being called without data.
		return userpowerinfos == null || userpowerinfos.size() == 0 ? 0 : userpowerinfos.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.activity_statistical_sort, null);
			holder.usedpower_item_name = (TextView) convertView.findViewById(R.id.tv_devicename);
			holder.usedpower_item_lastday = (TextView) convertView.findViewById(R.id.tv_yesterday_detail);
			holder.usedpower_item_lastmoth = (TextView) convertView.findViewById(R.id.tv_last_mounth_detail);
			holder.usedpower_item_lastweek = (TextView) convertView.findViewById(R.id.tv_last_week_detail);
			// Storing the holder as the tag lets the else branch below skip the findViewById
			// lookups for recycled rows.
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
				// Unlike the other usage adapter, readings get no "度" suffix and no null-to-zero
				// substitution, so a null reading leaves the field empty and the text "null" is
				// shown as is.
				holder.usedpower_item_lastday.setText(bb.lastDay);
				holder.usedpower_item_lastmoth.setText(bb.lastMonth);
				holder.usedpower_item_lastweek.setText(bb.lastWeek);
			} catch (Exception e) {
				// A failing bind is only logged, leaving the recycled row showing its previous
				// values.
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
