/* Stand-in for the chart library's bar value (com.github.mikephil.charting.data.BarEntry). */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
