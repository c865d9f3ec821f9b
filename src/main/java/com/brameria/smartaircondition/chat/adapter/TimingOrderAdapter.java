/*
 * Feeds a list view of timed instructions, one row per TimeOrderBean, showing a today/tomorrow
 * label, the execution time and the decoded instruction text from its InstBean. Row selection
 * lives in checkedValue, keyed by list position rather than stored in the views, so recycled rows
 * get their checked state back. setShowType turns the checkboxes on or off and wipes that
 * selection, setSelectAll toggles every position, and getSelectedOrder and getStartAndEnd read the
 * result back as InstBean lists. setDataList does not refresh the list; callers call
 * notifyDataSetChanged themselves.
 */
package com.brameria.smartaircondition.chat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.aircmd.DeviceTypeUtil;
import com.brameria.smartaircondition.chat.bean.InstBean;
import com.brameria.smartaircondition.login.bean.TimeOrderBean;
import com.brameria.smartaircondition.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 定时界面
 */
@SuppressLint("UseSparseArrays")
public class TimingOrderAdapter extends BaseAdapter {
	private Context context;
	private List<TimeOrderBean> dataList;
	private boolean isShowChecked = false;
	private LayoutInflater mInflater;
	// 单个checkebox是否选中
	private HashMap<Integer, Boolean> checkedValue;
	// 全选标志
	private boolean isSelectAll = false;
	// 当前天
	private String day_of_month;
	/**
	 * Fixed status passed to DeviceTypeUtil when choosing the row icon, so the icon does not
	 * follow live device status.
	 */
	private String devStatus = "A003";
	private String devtype;

	public void setDevType(String devtype) {
		this.devtype = devtype;
	}

	public void setDataList(List<TimeOrderBean> dataList) {
		this.dataList = dataList;
	}

	public TimingOrderAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		checkedValue = new HashMap<Integer, Boolean>();
		// Captured once here, so rows keep comparing against the day the adapter was built.
		day_of_month = StringUtil.addZreoIfLessThanTen(Calendar.getInstance()
				.get(Calendar.DAY_OF_MONTH));
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_timing_order,
					parent, false);
			holder = new ViewHolder();
			holder.tv = (TextView) convertView.findViewById(R.id.tv);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_left);
			holder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimeOrderBean timeOrderBean = dataList.get(position);

		// exeTime must hold at least 12 characters: characters 6-7 are read as the day, 8-9 as
		// hours and 10-11 as minutes, so "14" and "30" at those last two slots give "14:30".
		String exeTime = timeOrderBean.mInstBean.getExeTime() + "";
		String time = exeTime.substring(8, 10) + ":" + exeTime.substring(10, 12);
		String day = exeTime.substring(6, 8);
		// Any day other than today's, earlier ones included, is labelled 明日.
		String isCurrDay = "明日";
		if (day_of_month.equals(day)) {
			isCurrDay = "今日";
		}
        // The label is two characters and the time five, so the span over indices 2 to 7 in
        // setSpanExecu enlarges exactly the HH:MM part.
        setSpanExecu(isCurrDay + time
                + timeOrderBean.mInstBean.getInst(), holder.tv);
		if (isShowChecked) {// 是否显示选择框
			holder.cb.setVisibility(View.VISIBLE);
			boolean isChecked = false;
			if (checkedValue.containsKey(position)) {
				isChecked = checkedValue.get(position);
			}
			holder.cb.setChecked(isChecked);
			final ViewHolder finalHolder = holder;
			// The listener is replaced on every bind because the view is recycled; the captured
			// position ties the click to this row's key in checkedValue.
			holder.cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkedValue.put(position,
							finalHolder.cb.isChecked());
				}
			});
		} else {
			holder.cb.setVisibility(View.INVISIBLE);
		}
		// 设置图片
		if (position == 0) {
			// Only the first row shows the icon; INVISIBLE keeps the image's space in the other
			// rows.
			holder.iv.setVisibility(View.VISIBLE);
		} else {
			holder.iv.setVisibility(View.INVISIBLE);
		}
		holder.iv.setImageResource(DeviceTypeUtil.getDeviceIcon(context, devStatus, devtype ,null));
		return convertView;
	}

	class ViewHolder {
		TextView tv;
		ImageView iv;
		CheckBox cb;
	}

	public void setSpanExecu(String str, TextView tv) {
    	SpannableStringBuilder ssb = new SpannableStringBuilder(str);
    	
        // 设置字体大小 （绝对值,单位：像素）
		AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(55);
		// Indices 2 to 7 need a string of at least 7 characters, otherwise setSpan throws.
		ssb.setSpan(absoluteSizeSpan, 2, 7,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		tv.setText(ssb);
    }
	
	
	/**
	 * 设置全选
	 */
	public void setSelectAll() {
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		// Toggles: the first call checks every position and the next unchecks them all; an empty
		// or null list leaves the flag unchanged.
		isSelectAll = !isSelectAll;
		for (int i = 0; i < dataList.size(); i++) {
			checkedValue.put(i, isSelectAll);
		}
		notifyDataSetChanged();
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}

	/**
	 * 获取所选的指令
	 */
	public ArrayList<InstBean> getSelectedOrder() {
		// Stays null when no position is checked, so callers get null rather than an empty list.
		ArrayList<InstBean> selectedOrder = null;
		for (Map.Entry<Integer, Boolean> entry : checkedValue.entrySet()) {
			Integer key = entry.getKey();
			Boolean value = entry.getValue();
			if (value) {
				if (null == selectedOrder) {
					selectedOrder = new ArrayList<InstBean>();
				}
				// Result order follows HashMap iteration, not list order.
				selectedOrder.add(dataList.get(key).mInstBean);
			}
		}
		return selectedOrder;
	}

	/**
	 * 获取开始和结束指令
	 */
	public ArrayList<InstBean> getStartAndEnd() {
		ArrayList<InstBean> selectedOrder = new ArrayList<InstBean>();
		// Returns the first and last instructions, or the only one for a one-entry list; an empty
		// list gives an empty result, and dataList must already be set.
		if (dataList.size() == 1) {
			TimeOrderBean timeOrderBean = dataList.get(0);
			selectedOrder.add(timeOrderBean.mInstBean);
		} else if (dataList.size() > 1) {
			// 开始指令
			TimeOrderBean timeOrderBean = dataList.get(0);
			selectedOrder.add(timeOrderBean.mInstBean);
			// 结束指令
			TimeOrderBean lastOrderBean = dataList.get(dataList.size() - 1);
			selectedOrder.add(lastOrderBean.mInstBean);
		}
		return selectedOrder;
	}

	/**
	 * 设置是否显示选择框
	 */
	public void setShowType(boolean showtype) {
		// 清空之前选中项
		checkedValue.clear();
		// Select-all restarts from false so the next setSelectAll call checks everything.
		isSelectAll = false;
		isShowChecked = showtype;
		notifyDataSetChanged();
	}

}
