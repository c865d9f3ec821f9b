/*
 * Builds the "所有设备" chart-list cell, which sums several devices' daily values into one line. The
 * constructor creates a zero-filled first series with one entry per x label. Each accepted addData
 * call adds its values element by element into that series and appends colours. getView then shows
 * the title with a cost total, a clickable price text that forwards to an
 * OnElecPriceClickListener, and the series with their colours. addData must come before getView
 * for the line and colour arrays to hold anything.
 */
package com.brameria.smartaircondition.home.chart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.util.LineChartSetting;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MultiLineChartItem extends ChartItem implements View.OnClickListener {

	private Context mContext;

	private List<List<Float>> historyPower;// 历史功率

	private ArrayList<String> xValues;

	private ArrayList<Integer> circleColor;

	private ArrayList<Integer> lineColor;

	/**
	 * Set only through addData(data, priceUnit); until then it is 0, so the total and price text
	 * show zero.
	 */
	private float priceUnit;// 用电单价

	private String devName = "所有设备";

	public String devId;

	public MultiLineChartItem(ArrayList<String> xValues, Context mContext) {
		// No y values go to the base class; the series live in historyPower instead.
		super(xValues, null, mContext);
		this.mContext = mContext;
		this.xValues = xValues;
		historyPower = new ArrayList<List<Float>>();
		createFirstYVaule();
		circleColor = new ArrayList<Integer>();
		lineColor = new ArrayList<Integer>();
	}

	/**
	 * 创建第一条线的y值并且赋值为0
	 */
	public void createFirstYVaule() {
		int size = xValues.size();
		// With exactly one series the existing list is zeroed in place, keeping the same
		// reference; otherwise a new zero list is appended. From the constructor, seven labels
		// give one series of seven 0f.
		if (historyPower.size() == 1) {
			List<Float> list = historyPower.get(0);
			for (int i = 0; i < size; i++) {
				list.set(i, 0f);
			}
		} else {
			ArrayList<Float> arrayList = new ArrayList<Float>();
			for (int i = 0; i < size; i++) {
				arrayList.add(0f);
			}
			historyPower.add(arrayList);
		}

	}

	@Override
	public int getItemType() {
		// Type 2 marks the multi-line item, apart from bar (0) and single-line (1) items.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, Context ctx) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_linechart, null);
			holder.chart = (LineChart) convertView.findViewById(R.id.chart);
			holder.lineChartSetting = new LineChartSetting(mContext, holder.chart);
			holder.lineChartSetting.initShowStyle("0.00");
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price_unit = (TextView) convertView.findViewById(R.id.tv_price_unit);
			holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(devName);
		holder.tv_price_unit.setText("");
		// The price is joined as a float, for example 0.6 shows as "0.6元/度".
		holder.tv_unit.setText(priceUnit + "元/度");
		// Clicking the price text reaches onClick below, which forwards to the registered listener
		// if there is one.
		holder.tv_unit.setOnClickListener(this);
		holder.lineChartSetting.showUnit("度");
		// Appended after setText resets the title, so the total does not repeat on recycled rows.
		holder.tv_name.append(String.format("(7天总和:%s元)", getSevenPower()));
		// Both colour arrays are sized from circleColor; addData always grows the two lists
		// together, so the sizes match.
		holder.lineChartSetting.setData(xValues, historyPower, (Integer[]) circleColor.toArray(new Integer[circleColor
				.size()]), (Integer[]) lineColor.toArray(new Integer[circleColor.size()]), true, priceUnit);
		return convertView;
	}

	private String getSevenPower() {
		float totalPower = 0;
		// Adds every value of every series, then multiplies once by priceUnit, for example 3 and 5
		// at 0.5 give "4.00".
		for (int i = 0; i < historyPower.size(); i++) {
			List<Float> list = historyPower.get(i);
			for (int j = 0; j < list.size(); j++) {
				totalPower += list.get(j);
			}
		}
		return String.format(Locale.CHINA, "%.2f", totalPower * priceUnit);
	}

	public void addData(List<Float> data) {
		// Data is ignored when null or when its length differs from the label count, for example 6
		// values against 7 labels add nothing.
		if (data != null && data.size() == xValues.size()) {
			List<Float> temp0 = historyPower.get(0);
			for (int i = 0; i < data.size(); i++) {

				Float tempFloat = temp0.get(i);
				Float tempFloat2 = data.get(i);
				tempFloat += tempFloat2;
				temp0.set(i, tempFloat);
			}
			int size = historyPower.size();
			// Each accepted call appends one circle and one line colour per existing series, so
			// with one series three calls leave three entries in each list.
			for (int i = 0; i < size; i++) {
				circleColor.add(Color.parseColor(LineChartSetting.colors[2]));
				lineColor.add(Color.parseColor(LineChartSetting.colors[1]));
			}
		}
	}

	public void addData(List<Float> data, float priceUnit) {

		// The price is stored even when the data is rejected by the length check.
		this.priceUnit = priceUnit;

		addData(data);
	}

	public interface OnElecPriceClickListener {
		public void onElecPriceClicked();
	}

	private static class ViewHolder {
		LineChart chart;
		LineChartSetting lineChartSetting;
		TextView tv_name;
		TextView tv_price_unit;
		TextView tv_unit;
	}

	private OnElecPriceClickListener listener;

	public void setOnElecPriceClickListener(OnElecPriceClickListener listener) {
		this.listener = listener;
	}

	public boolean isListenerNull() {
		// Reports whether setOnElecPriceClickListener has stored a listener.
		return this.listener == null;
	}

	@Override
	public void onClick(View v) {
		// Without a listener the click does nothing.
		if (listener != null) {
			listener.onElecPriceClicked();
		}
	}
}
