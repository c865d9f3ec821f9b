/*
 * Renders one device's power as a bar chart row, with the device name and an optional hint box
 * saying how much more or less power today may use than yesterday. The constructor stores the
 * series and the percent change. getView inflates the row once, caches its widgets in a ViewHolder
 * tag, then binds text, colour and chart data on every call.
 */
package com.galdarix.uhome.ukong.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.chat.util.BarChartSetting;

import java.util.ArrayList;

public class BarChartItem extends ChartItem {

	private static class ViewHolder {
		TextView tv_devname;
		TextView tv_power;
		FrameLayout fr_power;
		BarChart chart;
		BarChartSetting chartSetting;
		
	}

	private ArrayList<String> xVals;
	private ArrayList<Float> yVals;
	private String devName;
	/**
	 * Signed percent change: a positive value picks strMore, a negative value picks strLess, and
	 * -1 also hides the hint box.
	 */
	private int powerUpOrDown;
	
	private String strMore = "注意~\r\n" +
			"今天可能比昨\r\n" +
			"天多耗电@NUM%";
	private String strLess = "今天可能比昨\r\n" +
			"天节电@NUM%多为\r\n" +
			"环保做了贡献";
	
	private Context context;

	public BarChartItem(String devName, ArrayList<String> xVals, ArrayList<Float> yVals, int powerUpOrDown, Context context) {
		super(xVals, yVals, null);
		this.xVals = xVals;
		this.yVals = yVals;
		this.devName = devName;
		this.powerUpOrDown = powerUpOrDown;
		this.context = context;
	}

	@Override
	public int getItemType() {
		return TYPE_BARCHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(c).inflate(R.layout.list_item_barchart, null);
			holder.chart = (BarChart) convertView.findViewById(R.id.chart);
			holder.chartSetting = new BarChartSetting(holder.chart);
			// The chart style, with a three-decimal value pattern, is set once per inflated view,
			// so later calls only swap the data.
			holder.chartSetting.initShowStyle("0.000");
			holder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
			holder.fr_power = (FrameLayout) convertView.findViewById(R.id.fr_power);
			holder.tv_power = (TextView) convertView.findViewById(R.id.tv_power);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_power.setLines(3);
		// For 0 the hint box is hidden, as there is no change to show.
		if (powerUpOrDown != -1 && powerUpOrDown != 0) {
			holder.fr_power.setVisibility(View.VISIBLE);
			if (powerUpOrDown > 0) {
				holder.tv_power.setText(strMore.replace("@NUM", powerUpOrDown + ""));
				holder.tv_power.setTextColor(context.getResources().getColor(R.color._history_power_circle_color));
			}else if (powerUpOrDown < 0) {
				// The sign is dropped for the text, so -12 is written as 12 in the saving message.
				holder.tv_power.setText(strLess.replace("@NUM", Math.abs(powerUpOrDown) + ""));
				holder.tv_power.setTextColor(context.getResources().getColor(R.color.text_color_green));
			}
		}else {
			holder.fr_power.setVisibility(View.INVISIBLE);
		}

		holder.chartSetting.setData(xVals, yVals, true);
		holder.tv_devname.setText(devName);
		return convertView;
	}
}
