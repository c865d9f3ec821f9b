/*
 * Builds a line-chart row labelled for all devices, holding one running total curve over a fixed x
 * axis. The constructor seeds that curve with a zero for each x value. Each addData call adds a
 * curve point by point into the total and appends colours. getView draws the stored curve list
 * with those colours, inflating and caching its widgets on first use.
 */
package com.galdarix.uhome.ukong.home.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.util.LineChartSetting;

import java.util.ArrayList;
import java.util.List;

public class MultiLineChartItem extends ChartItem {

	private static class ViewHolder {
		TextView tv_name;
		LineChart chart;
		LineChartSetting lineChartSetting;

	}

	/**
	 * Only index 0 is used: it is the summed curve, whose length equals xValues.size().
	 */
	private List<List<Float>> historyPower;
	private ArrayList<Integer> lineColor;
	private ArrayList<Integer> circleColor;
	private String devName = "所有设备";
	private ArrayList<String> xValues;

	private Context mContext;

	public MultiLineChartItem(ArrayList<String> xValues, Context context) {
		super(xValues, null, null, null, context);
		this.mContext = context;
		this.xValues = xValues;
		this.historyPower = new ArrayList<List<Float>>();
		// This must run after historyPower is created, because it appends to that list.
		createFirstYVaule(xValues.size());
		circleColor = new ArrayList<Integer>();
		lineColor = new ArrayList<Integer>();
	}
	
	private void createFirstYVaule(int size) {
		ArrayList<Float> firstList = new ArrayList<Float>();
		for (int i = 0; i < size; i++) {
			firstList.add(0f);
		}
		historyPower.add(firstList);
	}

	@Override
	public int getItemType() {
		return TYPE_MULTI_LINCHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_linechart, null);
			holder.chart = (LineChart) convertView.findViewById(R.id.chart);
			holder.lineChartSetting = new LineChartSetting(mContext, holder.chart);
			holder.lineChartSetting.initShowStyle("0.00");
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_name.setText(devName);

		holder.lineChartSetting.setData(xValues, historyPower, circleColor.toArray(new Integer[circleColor.size()]), lineColor.toArray(new Integer[circleColor.size()]), true);

		return convertView;
	}
	
	public void addData(List<Float> curveData){
		if (curveData == null) {
			return;
		}
		//参数对不上的化，直接返回不处理
		if (curveData.size() != xValues.size()) {
			// A curve of another length is ignored, so the total keeps one point per x value; with
			// 7 x labels, a 6-point list changes nothing.
			return;
		}
		List<Float> allFloatList = historyPower.get(0);
		//更新数据，统一修改allFloatList里面的数据
		for (int i = 0; i < curveData.size(); i++) {
			Float temp = allFloatList.get(i);
			Float temp2 = curveData.get(i);
			// Both values are unboxed and the sum is reboxed, so a null element in either list
			// throws here.
			temp += temp2;
			allFloatList.set(i, temp);
		}
		int size = historyPower.size();
		for (int i = 0; i < size; i++) {
			circleColor.add(Color.parseColor((LineChartSetting.colors[2])));
			lineColor.add(Color.parseColor(LineChartSetting.colors[1]));
		}
		
	}
}
