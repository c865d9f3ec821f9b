/* Stand-in for the chart library's line series (com.github.mikephil.charting.data.LineDataSet): entries plus the width of the line and the size and colour of its point circles. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {
	/** Sizes in dp. */
	private float lineWidth = 1f;
	private float circleSize = 4f;
	private int circleColor = Color.rgb(140, 234, 255);

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** In dp, from 0.2 to 10. */
	public void setLineWidth(float width) {
		lineWidth = Math.max(0.2f, Math.min(10f, width));
	}

	public float getLineWidth() {
		return lineWidth;
	}

	/** Radius in dp, at least 1. */
	public void setCircleSize(float size) {
		circleSize = Math.max(1f, size);
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}
}
