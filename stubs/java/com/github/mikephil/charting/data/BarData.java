/* Stand-in for the chart library's bar chart data (com.github.mikephil.charting.data.BarData). */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {
	public BarData(List<String> xVals, BarDataSet dataSet) {
		super(xVals, listOf(dataSet));
	}

	private static List<BarDataSet> listOf(BarDataSet set) {
		List<BarDataSet> list = new ArrayList<BarDataSet>();
		// A null set leaves the list empty here, whereas the library adds it as is.
		if (set != null) {
			list.add(set);
		}
		return list;
	}
}
