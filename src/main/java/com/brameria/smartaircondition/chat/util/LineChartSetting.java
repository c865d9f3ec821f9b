package com.brameria.smartaircondition.chat.util;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a line chart of power use: one value per x label (a day, or a slot of the live power
 * window), drawn as a line with circles, the values written above their points in the format
 * initShowStyle gives. A coef scales every value (kWh to money at a price per kWh).
 */
public class LineChartSetting {

	/** chart colors: live power points, lines, history points */
	public static String[] colors = { "#FF6F00", "#35C25E", "#FF9A38" };

	private LineChart mChart;
	private DecimalFormat mFormat = new DecimalFormat("0.0");
	private String mCircleColor = colors[0];
	private String mLineColor = colors[1];
	private boolean mDrawValues = true;

	public LineChartSetting(Context context, LineChart chart) {
		mChart = chart;
		mChart.setDescription("");
		mChart.setNoDataText("");
		mChart.setDrawGridBackground(false);
		mChart.setScaleEnabled(false);
		mChart.setDragEnabled(false);
		mChart.getLegend().setEnabled(false);
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAvoidFirstLastClipping(true);
		YAxis left = mChart.getAxisLeft();
		left.setStartAtZero(true);
		left.setDrawGridLines(true);
		mChart.getAxisRight().setEnabled(false);
	}

	/** The format of the values written on the chart, e.g. "0.0" or "0.00". */
	public void initShowStyle(String pattern) {
		mFormat = new DecimalFormat(pattern);
	}

	/** The unit the chart's values are in, shown in its corner (e.g. "度", "w"). */
	public void showUnit(String unit) {
		mChart.setDescription(unit == null ? "" : unit);
		mChart.invalidate();
	}

	/** The days with no values yet: a flat line at 0. */
	public void setDefaultData(List<String> xValues, String circleColor, String lineColor) {
		List<Float> zeros = new ArrayList<Float>();
		for (int i = 0; i < xValues.size(); i++) {
			zeros.add(0f);
		}
		setData(xValues, zeros, circleColor, lineColor, true, 1f);
	}

	public void setData(List<String> xValues, List<Float> values, String circleColor, String lineColor) {
		setData(xValues, values, circleColor, lineColor, true, 1f);
	}

	public void setData(List<String> xValues, List<Float> values, String circleColor, String lineColor, float coef) {
		setData(xValues, values, circleColor, lineColor, true, coef);
	}

	/** values may be null: the chart then shows the x labels only. */
	public void setData(List<String> xValues, List<Float> values, String circleColor, String lineColor,
			boolean drawValues) {
		setData(xValues, values, circleColor, lineColor, drawValues, 1f);
	}

	public void setData(List<String> xValues, List<Float> values, String circleColor, String lineColor,
			boolean drawValues, float coef) {
		mCircleColor = circleColor;
		mLineColor = lineColor;
		mDrawValues = drawValues;
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		if (values != null) {
			dataSets.add(newDataSet(values, Color.parseColor(circleColor), Color.parseColor(lineColor), coef));
		}
		mChart.setData(new LineData(new ArrayList<String>(xValues), dataSets));
		mChart.animateY(600);
	}

	/** Several lines over the same days, each with its own colors. */
	public void setData(List<String> xValues, List<List<Float>> values, Integer[] circleColors,
			Integer[] lineColors, boolean drawValues, float coef) {
		mDrawValues = drawValues;
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		for (int i = 0; i < values.size(); i++) {
			dataSets.add(newDataSet(values.get(i), circleColors[i], lineColors[i], coef));
		}
		mChart.setData(new LineData(new ArrayList<String>(xValues), dataSets));
		mChart.animateY(600);
	}

	/**
	 * Redraws the live power window with its latest values. When append is false the readings
	 * have not changed for a while (the device stopped reporting), and the chart stays as it is.
	 */
	public void addEntry(List<Float> values, boolean append) {
		if (!append || mChart.getData() == null) {
			return;
		}
		LineData data = mChart.getData();
		List<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(newDataSet(values, Color.parseColor(mCircleColor), Color.parseColor(mLineColor), 1f));
		mChart.setData(new LineData(data.getXVals(), dataSets));
	}

	private LineDataSet newDataSet(List<Float> values, int circleColor, int lineColor, float coef) {
		List<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < values.size(); i++) {
			Float value = values.get(i);
			entries.add(new Entry(value == null ? 0f : value * coef, i));
		}
		LineDataSet dataSet = new LineDataSet(entries, "");
		dataSet.setColor(lineColor);
		dataSet.setCircleColor(circleColor);
		dataSet.setLineWidth(2f);
		dataSet.setCircleSize(4f);
		dataSet.setDrawValues(mDrawValues);
		dataSet.setValueTextColor(lineColor);
		dataSet.setValueFormatter(new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return mFormat.format(value);
			}
		});
		return dataSet;
	}
}
