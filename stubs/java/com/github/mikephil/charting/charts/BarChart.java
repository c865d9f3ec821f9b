/* Stand-in for the chart library's bar chart (com.github.mikephil.charting.charts.BarChart): draws one bar per entry from zero in its x slot (the bars of several sets side by side), with an optional shadow behind each and the value above or inside its top. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
	private static final int SHADOW_COLOR = Color.rgb(215, 215, 215);

	private boolean drawBarShadow = false;
	private boolean drawValueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** A grey bar over the whole height behind each bar. */
	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	/** Value labels above the bars; otherwise inside their top. */
	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
	}

	/** Left and right pixel edges of the bar of set setIndex in slot xIndex. */
	private float[] barEdges(int setIndex, BarDataSet set, int xIndex) {
		int sets = mData.getDataSets().size();
		float share = slotWidth() / sets;
		float width = share * (1f - set.getBarSpace());
		float center = xPixel(xIndex) - slotWidth() / 2f + share * (setIndex + 0.5f);
		return new float[] { center - width / 2f, center + width / 2f };
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<BarDataSet> sets = mData.getDataSets();
		float baseY = yPixel(baseValue());
		mFillPaint.setStyle(Paint.Style.FILL);
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			for (BarEntry e : set.getYVals()) {
				if (!inWindow(e.getXIndex())) {
					continue;
				}
				float[] edges = barEdges(s, set, e.getXIndex());
				if (drawBarShadow) {
					mFillPaint.setColor(SHADOW_COLOR);
					canvas.drawRect(edges[0], mContentRect.top, edges[1], mContentRect.bottom, mFillPaint);
				}
				float topY = phasedYPixel(e.getVal());
				mFillPaint.setColor(set.getColor());
				canvas.drawRect(edges[0], Math.min(topY, baseY), edges[1], Math.max(topY, baseY), mFillPaint);
			}
		}
	}

	@Override
	protected void drawValues(Canvas canvas) {
		List<BarDataSet> sets = mData.getDataSets();
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			if (!set.isDrawValuesEnabled()) {
				continue;
			}
			ValueFormatter f = valueFormatter(set);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setColor(set.getValueTextColor());
			mTextPaint.setTextSize(dp(TEXT_SIZE));
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float gap = dp(4f);
			for (BarEntry e : set.getYVals()) {
				if (!inWindow(e.getXIndex())) {
					continue;
				}
				float[] edges = barEdges(s, set, e.getXIndex());
				float topY = phasedYPixel(e.getVal());
				// Above means away from zero; inside means just within the bar's end.
				boolean up = e.getVal() >= 0f;
				float y;
				if (drawValueAboveBar == up) {
					y = topY - gap - fm.descent;
				} else {
					y = topY + gap - fm.ascent;
				}
				canvas.drawText(f.getFormattedValue(e.getVal()), (edges[0] + edges[1]) / 2f, y, mTextPaint);
			}
		}
	}
}
