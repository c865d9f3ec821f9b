/* Stand-in for the chart library's line chart (com.github.mikephil.charting.charts.LineChart): draws each LineDataSet as a line through its entries in x order, with a circle at each point and the value above it. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draws each set as straight segments through its entries, sorted by x index at every draw, with
 * solid circles and values above; unlike the library's LineChart, this stub draws no cubic curves,
 * no filled area, no circle holes and no tap highlights.
 */
public class LineChart extends BarLineChartBase<LineData> {
	private static final Comparator<Entry> BY_X = new Comparator<Entry>() {
		@Override
		public int compare(Entry a, Entry b) {
			return a.getXIndex() < b.getXIndex() ? -1 : (a.getXIndex() == b.getXIndex() ? 0 : 1);
		}
	};

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The entries of a set near the window, in x order. */
	private List<Entry> drawnEntries(LineDataSet set) {
		List<Entry> out = new ArrayList<Entry>();
		for (Entry e : set.getYVals()) {
			if (inWindow(e.getXIndex())) {
				out.add(e);
			}
		}
		Collections.sort(out, BY_X);
		return out;
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (LineDataSet set : mData.getDataSets()) {
			List<Entry> entries = drawnEntries(set);
			if (entries.isEmpty()) {
				continue;
			}
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				float x = xPixel(e.getXIndex());
				float y = phasedYPixel(e.getVal());
				if (i == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			mLinePaint.setStyle(Paint.Style.STROKE);
			mLinePaint.setColor(set.getColor());
			mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
			canvas.drawPath(path, mLinePaint);
			mFillPaint.setStyle(Paint.Style.FILL);
			mFillPaint.setColor(set.getCircleColor());
			float r = dp(set.getCircleSize());
			for (Entry e : entries) {
				canvas.drawCircle(xPixel(e.getXIndex()), phasedYPixel(e.getVal()), r, mFillPaint);
			}
		}
	}

	@Override
	protected void drawValues(Canvas canvas) {
		for (LineDataSet set : mData.getDataSets()) {
			if (!set.isDrawValuesEnabled()) {
				continue;
			}
			ValueFormatter f = valueFormatter(set);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setColor(set.getValueTextColor());
			mTextPaint.setTextSize(dp(TEXT_SIZE));
			float lift = dp(set.getCircleSize()) + dp(4f);
			for (Entry e : drawnEntries(set)) {
				canvas.drawText(f.getFormattedValue(e.getVal()), xPixel(e.getXIndex()),
						phasedYPixel(e.getVal()) - lift, mTextPaint);
			}
		}
	}
}
