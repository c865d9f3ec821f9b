/* Stand-in for the chart library's y axis (com.github.mikephil.charting.components.YAxis): its range, worked out from the data (from zero when asked), and about six round labels over it. */
package com.github.mikephil.charting.components;

import java.text.DecimalFormat;

public class YAxis extends AxisBase {
	private static final int LABEL_COUNT = 6;
	/** Room above the data, as a share of its range. */
	private static final float SPACE_TOP = 0.1f;
	private static final float SPACE_BOTTOM = 0.1f;

	private boolean startAtZero = true;
	private float axisMinimum = 0f;
	private float axisMaximum = 1f;
	private float[] entries = new float[0];
	private DecimalFormat labelFormat = new DecimalFormat("0");

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public float getAxisMinimum() {
		return axisMinimum;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}

	/** The label values, lowest first. */
	public float[] getEntries() {
		return entries;
	}

	/** Works out the range and the labels for data from dataMin to dataMax (NaN when there is none). */
	public void calculate(float dataMin, float dataMax) {
		if (Float.isNaN(dataMin) || Float.isNaN(dataMax)) {
			dataMin = 0f;
			dataMax = 0f;
		}
		float min = dataMin;
		float max = dataMax;
		if (startAtZero) {
			min = Math.min(min, 0f);
			max = Math.max(max, 0f);
		}
		float range = max - min;
		if (range == 0f) {
			// A flat line still gets a range above it (and below it unless it stands on zero).
			float pad = max == 0f ? 1f : Math.abs(max) * 0.5f;
			max += pad;
			if (!(startAtZero && min == 0f)) {
				min -= pad;
			}
			range = max - min;
		}
		max += range * SPACE_TOP;
		if (!(startAtZero && min == 0f)) {
			min -= range * SPACE_BOTTOM;
		}
		axisMinimum = min;
		axisMaximum = max;

		double interval = niceStep((max - min) / (LABEL_COUNT - 1));
		double first = Math.ceil(min / interval) * interval;
		double last = Math.floor(max / interval) * interval;
		int n = Math.max(1, (int) Math.round((last - first) / interval) + 1);
		entries = new float[n];
		for (int i = 0; i < n; i++) {
			double v = first + i * interval;
			// Keeps -0 and rounding noise out of the labels.
			entries[i] = Math.abs(v) < interval * 1e-6 ? 0f : (float) v;
		}
		int decimals = interval < 1 ? (int) Math.ceil(-Math.log10(interval) - 1e-9) : 0;
		StringBuilder pattern = new StringBuilder("0");
		for (int i = 0; i < decimals; i++) {
			pattern.append(i == 0 ? ".0" : "0");
		}
		labelFormat = new DecimalFormat(pattern.toString());
	}

	/** The step of 1, 2, 5 or 10 times a power of ten that is at least raw. */
	private static double niceStep(double raw) {
		if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
			return 1;
		}
		double mag = Math.pow(10, Math.floor(Math.log10(raw)));
		double norm = raw / mag;
		double nice = norm <= 1 ? 1 : norm <= 2 ? 2 : norm <= 5 ? 5 : 10;
		return nice * mag;
	}

	/** The text of the label at this index of getEntries(). */
	public String getFormattedLabel(int index) {
		return index < 0 || index >= entries.length ? "" : labelFormat.format(entries[index]);
	}

	/** The widest label text, to reserve room for it. */
	public String getLongestLabel() {
		String longest = "";
		for (int i = 0; i < entries.length; i++) {
			String s = getFormattedLabel(i);
			if (s.length() > longest.length()) {
				longest = s;
			}
		}
		return longest;
	}
}
