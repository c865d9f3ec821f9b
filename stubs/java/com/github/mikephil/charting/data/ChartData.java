/* Stand-in for the chart library's chart data (com.github.mikephil.charting.data.ChartData): the x labels and the data sets drawn over them. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<String> xVals;
	private final List<T> dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public int getXValCount() {
		return xVals.size();
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	/** The number of entries in all data sets. */
	public int getYValCount() {
		int n = 0;
		for (T set : dataSets) {
			n += set.getEntryCount();
		}
		return n;
	}

	/** Smallest value of all sets; NaN when there is no entry. */
	public float getYMin() {
		float min = Float.NaN;
		for (T set : dataSets) {
			float m = set.getYMin();
			if (!Float.isNaN(m) && (Float.isNaN(min) || m < min)) {
				min = m;
			}
		}
		return min;
	}

	/** Largest value of all sets; NaN when there is no entry. */
	public float getYMax() {
		float max = Float.NaN;
		for (T set : dataSets) {
			float m = set.getYMax();
			if (!Float.isNaN(m) && (Float.isNaN(max) || m > max)) {
				max = m;
			}
		}
		return max;
	}
}
