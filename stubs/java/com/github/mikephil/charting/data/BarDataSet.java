/* Stand-in for the chart library's bar series (com.github.mikephil.charting.data.BarDataSet): entries plus the space left beside each bar. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	/** Share of each x slot left empty, 0 to 0.9. */
	private float barSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** In percent of the slot, 0 to 90. */
	public void setBarSpacePercent(float percent) {
		barSpace = Math.max(0f, Math.min(90f, percent)) / 100f;
	}

	public float getBarSpace() {
		return barSpace;
	}
}
