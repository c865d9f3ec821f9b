package com.brameria.smartaircondition.chat.util;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a bar chart of power use (e.g. yesterday against today): one bar per x label, the
 * values written above the bars in the format initShowStyle gives. A coef scales every value (kWh
 * to money at a price per kWh).
 */
public class BarChartSetting {

	private static final String BAR_COLOR = LineChartSetting.colors[1];

	private BarChart mChart;
	private DecimalFormat mFormat = new DecimalFormat("0.0");

	public BarChartSetting(BarChart chart) {
		mChart = chart;
		mChart.setDescription("");
		mChart.setNoDataText("");
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setScaleEnabled(false);
		mChart.setDragEnabled(false);
		mChart.getLegend().setEnabled(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		mChart.getAxisLeft().setStartAtZero(true);
		mChart.getAxisRight().setEnabled(false);
	}

	/** The format of the values written on the bars, e.g. "0.00". */
	public void initShowStyle(String pattern) {
		mFormat = new DecimalFormat(pattern);
	}

	public void setData(List<String> xVals, List<Float> yVals, boolean drawValues) {
		setData(xVals, yVals, drawValues, 1f);
	}

	public void setData(List<String> xVals, List<Float> yVals, boolean drawValues, float coef) {
		List<BarEntry> entries = new ArrayList<BarEntry>();
		for (int i = 0; i < yVals.size(); i++) {
			Float value = yVals.get(i);
			entries.add(new BarEntry(value == null ? 0f : value * coef, i));
		}
		BarDataSet dataSet = new BarDataSet(entries, "");
		dataSet.setColor(Color.parseColor(BAR_COLOR));
		dataSet.setBarSpacePercent(50f);
		dataSet.setDrawValues(drawValues);
		dataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return mFormat.format(value);
			}
		});
		mChart.setData(new BarData(new ArrayList<String>(xVals), dataSet));
		mChart.animateY(600);
	}
}
