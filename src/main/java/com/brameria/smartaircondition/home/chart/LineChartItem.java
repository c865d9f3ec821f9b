/*
 * Builds a chart-list cell drawing one device's values as a single line over the given x labels.
 * getView inflates the row once and caches a LineChartSetting in the holder. It then titles the
 * row with the device name plus a total computed from every value times coef, and passes the
 * values, colour strings and coef to the chart. The unit and price text views are filled but then
 * hidden. coef is 0 until showMoney is called, so the total reads "0.00" before that.
 */
package com.brameria.smartaircondition.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.stetho.common.LogUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.util.LineChartSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 线状图单元
 * 
 *
 */
public class LineChartItem extends ChartItem {

	private List<Float> historyPower;//历史功率
	private ArrayList<String> xValues;
	private Context mContext;
	private String devId;
	private String devName;
	private String lineColor;
	private String circleColor;
	
	private String city;
	private boolean isShow;
	private float coef;
	
	private DecimalFormat mDecimalFormat;
	
	public LineChartItem( String devName,ArrayList<String> xValues, List<Float> historyPower,String circleColor,String lineColor,Context mContext,String devId) {
		// The base class receives the same labels, values and context that are also kept in this
		// class's own fields.
		super(xValues,historyPower,mContext);
		this.mContext=mContext;
		this.xValues=xValues;
		this.historyPower=historyPower;
		this.circleColor=circleColor;
		this.lineColor=lineColor;
		this.devName=devName;
		this.devId=devId;
		// Formats coef with two fixed decimals for the hidden price text, for example 0.5 becomes
		// "0.50".
		mDecimalFormat = new DecimalFormat("#0.00");
	}

	public List<Float> getHistoryPower() {
		return historyPower;
	}
	
	@Override
	public int getItemType() {
		// Type 1 separates line items from bar (0) and multi-line (2) items.
		return 1;
	}

	@Override
	public View getView(int position, View convertView, Context ctx) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_linechart, null);
			holder.chart = (LineChart) convertView.findViewById(R.id.chart);
			// The chart helper is built with the constructor's context, not the ctx passed to
			// getView.
			holder.lineChartSetting = new LineChartSetting(mContext, holder.chart);
			holder.lineChartSetting.initShowStyle("0.00");
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_unit=(TextView)convertView.findViewById(R.id.tv_unit);
			holder.tv_price_unit=(TextView)convertView.findViewById(R.id.tv_price_unit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// setText resets the title on every bind, so the total appended below never piles up on a
		// recycled row.
		holder.tv_name.setText(devName);
		LogUtil.d("isShow : " + isShow + "  coef : " + coef);
		// The data always carries coef; isShow is only logged above and does not change what is
		// drawn.
		holder.lineChartSetting.setData(xValues, historyPower, circleColor,lineColor,true,coef);
		holder.lineChartSetting.showUnit("度");
		holder.tv_unit.setText("元/日期");
		holder.tv_price_unit.setText("用电单价: "+mDecimalFormat.format(coef)+"元");
		holder.tv_name.append("(7天总和:"+getSeventPrice()+"元)");
		// Both views are hidden with GONE, so they take no space even though their text was just
		// set.
		holder.tv_price_unit.setVisibility(View.GONE);
		holder.tv_unit.setVisibility(View.GONE);
		return convertView;
	}

	/**
	 * 计算的是7天总电费
	 * 
	 * @return
	 */
	private String getSeventPrice() {
		// Sums value times coef over the whole list, however long it is, for example values 2 and
		// 3 with coef 0.5 give "2.50".
		float totalPrice = 0;
		for (int i = 0; i < historyPower.size(); i++) {
			totalPrice += historyPower.get(i) * coef;
		}
		// Locale.CHINA fixes the decimal separator as a dot regardless of the device's locale.
		return String.format(Locale.CHINA, "%.2f", totalPrice);

	}

	public void setCity(String city) {
		this.city=city;
	}

	public String getCity() {
		return city;
	}

	public String getDevId() {
		return devId;
	}

	public void showMoney(float coef) {
		this.coef=coef;
	}

	public void setShowMoney(boolean isShow) {
		this.isShow=isShow;
	}
	
	@Override
	public boolean equals(Object o) {
		// A MultiLineChartItem is never equal to a line item; for other line items equality is by
		// device ID, which must not be null on this item.
		if(o instanceof MultiLineChartItem){
			return false;
		}
		if(!(o instanceof LineChartItem)){
			return false;
		}
		LineChartItem mLineChartItem=(LineChartItem)o;
		return this.devId.equals(mLineChartItem.devId);
	}
	
	private static class ViewHolder {
		LineChart chart;
		LineChartSetting lineChartSetting;
		TextView tv_name;
		TextView tv_unit;
		TextView tv_price_unit;
	}
	
}
