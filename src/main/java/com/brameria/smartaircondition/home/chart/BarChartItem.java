/*
 * Builds a chart-list cell for one device: a bar chart plus a three-line note comparing today with
 * yesterday. The constructor stores the x labels, y values and a signed percentage change.
 * showMoney and setShowMoney, if called before getView, switch the note and chart from percentages
 * to amounts computed with coef. getView inflates the layout once, caches a BarChartSetting in the
 * holder, then chooses the note's text, colour and visibility from the sign of powerUpOrDown.
 * Equality is by device ID.
 */
package com.brameria.smartaircondition.home.chart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.util.BarChartSetting;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class BarChartItem extends ChartItem {
	private DecimalFormat floatFormat;

	private Context context;

	private String strLess = "今天可能比昨\r\n天节电@NUM%为\r\n环保做了贡献";
	private String strLessPrice = "今天可能比昨\r\n天节省@NUM为\r\n环保做了贡献";

	private String strMore = "注意~\r\n今天可能比昨\r\n天多耗电@NUM%";
	private String strMorePrice = "注意~\r\n今天可能比昨\r\n天多花费@NUM";
	private String devName;
	private String devId;
	private String city;

	public BarChartItem(String devName, ArrayList<String> xVals, ArrayList<Float> yVals, int powerUpOrDown,
			Context context, String devId) {
		// The base class gets a null context here; this class keeps its own context field, which
		// getView uses to resolve the note colours.
		super(xVals, yVals, null);
		this.xVals = xVals;
		this.yVals = yVals;
		this.devName = devName;
		this.powerUpOrDown = powerUpOrDown;
		this.devId = devId;
		this.context = context;
		// Two fixed decimals, for example 3.456 formats as "3.46".
		floatFormat = new DecimalFormat("#0.00");
	}

	private ArrayList<String> xVals;
	private ArrayList<Float> yVals;

	private int powerUpOrDown;

	@Override
	public int getItemType() {
		// Type 0 tells this bar item apart from the single-line (1) and multi-line (2) chart
		// items.
		return 0;
	}

	/**
	 * coef stays 0 and isShow false until showMoney and setShowMoney are called, so by default the
	 * percentage text and the chart without coef are used.
	 */
	private float coef;
	private boolean isShow;

	@Override
	public View getView(int position, View convertView, Context ctx) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_barchart, null);
			holder.chart = (BarChart) convertView.findViewById(R.id.chart);
			holder.chartSetting = new BarChartSetting(holder.chart);
			holder.chartSetting.initShowStyle("0.00");
			holder.tv_devname = (TextView) convertView.findViewById(R.id.tv_devname);
			holder.fr_power = (FrameLayout) convertView.findViewById(R.id.fr_power);
			holder.tv_power = (TextView) convertView.findViewById(R.id.tv_power);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Three lines fit the templates, each of which holds two "\r\n" breaks.
		holder.tv_power.setLines(3);
		// -1 and 0 hide the note. A positive value uses the "more" text and a negative value the
		// "less" text.
		if (powerUpOrDown != -1 && powerUpOrDown != 0) {
			holder.fr_power.setVisibility(View.VISIBLE);
			if (powerUpOrDown > 0) {
				if (isShow) {
					// Money mode reads the third y value, so it needs at least three values; with
					// coef 0.5 and yVals[2] = 8 the note reads "8" replaced by "4.00元".
					Float money = coef * yVals.get(2);
					holder.tv_power.setText(strMorePrice.replace("@NUM", floatFormat.format(money) + "元"));
				} else {
					// The percentage is used as stored, for example 15 gives "多耗电15%".
					holder.tv_power.setText(strMore.replace("@NUM", powerUpOrDown + ""));
				}
				holder.tv_power.setTextColor(context.getResources().getColor(R.color._history_power_circle_color));
			} else if (powerUpOrDown < 0) {
				if (isShow) {
					Float money = coef * yVals.get(2);
					holder.tv_power.setText(strLessPrice.replace("@NUM", floatFormat.format(money) + "元"));
				} else {
					// The sign is dropped for display, so -12 gives "节电12%".
					holder.tv_power.setText(strLess.replace("@NUM", Math.abs(powerUpOrDown) + ""));
				}

				holder.tv_power.setTextColor(context.getResources().getColor(R.color.text_color_green));
			}
		} else {
			// INVISIBLE rather than GONE keeps the note's space, so the row layout does not shift
			// between items.
			holder.fr_power.setVisibility(View.INVISIBLE);
		}

		if (isShow) {
			// coef is handed to the chart only in money mode.
			holder.chartSetting.setData(xVals, yVals, true, coef);
		} else {
			holder.chartSetting.setData(xVals, yVals, true);
		}

		holder.tv_devname.setText(devName);

		return convertView;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public String getDevId() {
		return devId;
	}

	public void showMoney(float coef) {
		this.coef = coef;
	}

	public void setShowMoney(boolean isShow) {
		this.isShow = isShow;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BarChartItem)) {
			return false;
		}
		BarChartItem mBarChartItem = (BarChartItem) o;
		// Two items for the same device ID are equal whatever their chart values; this item's
		// devId must not be null or the comparison throws.
		return this.devId.equals(mBarChartItem.devId);
	}

	private static class ViewHolder {
		BarChart chart;
		BarChartSetting chartSetting;
		TextView tv_devname;
		FrameLayout fr_power;
		TextView tv_power;
	}
}
