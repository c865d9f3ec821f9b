/* Stand-in for the chart library's data set (com.github.mikephil.charting.data.DataSet): the entries of one line or one bar series, with its colour, label and value labels. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
	private final List<T> yVals;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private int valueTextColor = Color.BLACK;
	private ValueFormatter valueFormatter;
	private boolean drawValues = true;

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<T>() : yVals;
		this.label = label;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public int getEntryCount() {
		return yVals.size();
	}

	/** Smallest value; NaN when there is no entry. */
	public float getYMin() {
		float min = Float.NaN;
		for (T e : yVals) {
			if (Float.isNaN(min) || e.getVal() < min) {
				min = e.getVal();
			}
		}
		return min;
	}

	/** Largest value; NaN when there is no entry. */
	public float getYMax() {
		float max = Float.NaN;
		for (T e : yVals) {
			if (Float.isNaN(max) || e.getVal() > max) {
				max = e.getVal();
			}
		}
		return max;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public int getValueTextColor() {
		return valueTextColor;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	/** Null until one is set: the chart then uses a plain number format. */
	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
