/*
 * Adapter that lists infrared types by name and puts a sort-character header and divider above the
 * first row of each group. The caller must supply a list already ordered by sort character,
 * because grouping only compares each row with the one before it. Row views are recycled through a
 * ViewHolder.
 */
package com.brameria.smartaircondition.mainc_communicationlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.mainc_communicationlist.been.AddDeviceinfraTypeBeen;

import java.util.List;

public class InfraAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<AddDeviceinfraTypeBeen> dataList;
	
	/**
	 * Holds the previous row's sort char during one getView call. It is reset or recomputed at the
	 * start of every call, so rows bound in any order get the same result.
	 */
	private String lastSort = "";

	public InfraAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}
	
	public void setDataList(List<AddDeviceinfraTypeBeen> list){
		this.dataList = list;
	}
	
	@Override
	public int getCount() {
		return dataList!=null?dataList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AddDeviceinfraTypeBeen t;
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_home_contact, parent, false);
			holder = new ViewHolder();
			holder.divider = convertView.findViewById(R.id.divider);
			holder.tv_sort = (TextView) convertView.findViewById(R.id.tv_sort);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.iv_header = (ImageView) convertView.findViewById(R.id.iv_header);
			// Made visible only when the view is first inflated; recycled views keep that state
			// because nothing here hides it.
			convertView.findViewById(R.id.item_up).setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		t = dataList.get(position);
		
		if(position == 0){
			lastSort = "";
		}else if(position > 0){
			lastSort = dataList.get(position-1).getSortChar();
		}

		// Example: sort chars A, A, B show a header at rows 0 and 2 and hide it at row 1.
		if (lastSort.equals(t.getSortChar())) {
			holder.tv_sort.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.tv_sort.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.tv_sort.setText(t.getSortChar());
		}
		// Hidden on every bind, so no row shows the header image.
		holder.iv_header.setVisibility(View.GONE);
		holder.tv_name.setText(t.getInfratype_name());
		
		return convertView;
	}
	
	private class ViewHolder {
		View divider;
		TextView tv_sort;
		TextView tv_name;
		ImageView iv_header;
	}
}
