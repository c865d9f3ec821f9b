/* Stand-in for the chart library's base of line and bar charts (com.github.mikephil.charting.charts.BarLineChartBase): an x axis of labelled slots (all of them shown: the app turns pinch and drag off), a left and a right y axis, grid lines, and the value to pixel mapping that LineChart and BarChart draw with. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {
	/** Free space between two x labels, in characters. */
	private static final int SPACE_BETWEEN_LABELS = 4;
	private static final int LINE_COLOR = Color.GRAY;
	private static final int GRID_BACKGROUND = Color.rgb(240, 240, 240);

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	private boolean drawGridBackground = true;

	/** The data area, worked out at each draw. */
	protected final RectF mContentRect = new RectF();

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** A light grey area behind the data. */
	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	/** Dragging along x; the app turns it off, and this chart takes no drag. */
	public void setDragEnabled(boolean enabled) {
	}

	/** Pinching the x slots; the app turns it off, and this chart takes no pinch. */
	public void setScaleEnabled(boolean enabled) {
	}

	protected int slotCount() {
		return Math.max(1, mData == null ? 0 : mData.getXValCount());
	}

	/** Whether entries at this x index are near enough the slots to be drawn. */
	protected boolean inWindow(int xIndex) {
		return xIndex >= -1 && xIndex <= slotCount();
	}

	// ---------------------------------------------------------------- mapping

	/** Width of one x slot in px. */
	protected float slotWidth() {
		return mContentRect.width() / slotCount();
	}

	/** The pixel x of the middle of this slot. */
	protected float xPixel(float xIndex) {
		return mContentRect.left + (xIndex + 0.5f) * slotWidth();
	}

	/** The pixel y of a value on the left axis. */
	protected float yPixel(float value) {
		float min = axisLeft.getAxisMinimum();
		float max = axisLeft.getAxisMaximum();
		float f = max == min ? 0f : (value - min) / (max - min);
		return mContentRect.bottom - f * mContentRect.height();
	}

	/** The value bars start from: 0 when in range, else the nearer edge. */
	protected float baseValue() {
		return Math.max(axisLeft.getAxisMinimum(), Math.min(0f, axisLeft.getAxisMaximum()));
	}

	/** The pixel y of a value as drawn while animateY runs. */
	protected float phasedYPixel(float value) {
		float base = baseValue();
		return yPixel(base + (value - base) * mPhaseY);
	}

	// ---------------------------------------------------------------- layout

	private boolean xLabels() {
		return xAxis.isEnabled();
	}

	private void setAxisTextPaint() {
		mTextPaint.setTextSize(dp(TEXT_SIZE));
		mTextPaint.setColor(Color.BLACK);
	}

	private float yLabelRoom(YAxis axis) {
		if (!axis.isEnabled()) {
			return 0f;
		}
		setAxisTextPaint();
		return mTextPaint.measureText(axis.getLongestLabel()) + 2 * dp(5f);
	}

	private float xLabelHeight() {
		setAxisTextPaint();
		return textHeight(mTextPaint) + dp(5f);
	}

	private void computeContentRect() {
		RectF b = innerBounds();
		setAxisTextPaint();
		float halfY = textHeight(mTextPaint) / 2f;
		boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
		float xLabel = xLabels() ? xLabelHeight() : 0f;
		float left = b.left + Math.max(dp(5f), yLabelRoom(axisLeft));
		float right = b.right - Math.max(dp(5f), yLabelRoom(axisRight));
		float topEdge = b.top + Math.max(halfY, top ? xLabel : 0f);
		float bottomEdge = b.bottom - Math.max(halfY, top ? 0f : xLabel) - descriptionHeight();
		mContentRect.set(left, topEdge, Math.max(left, right), Math.max(topEdge, bottomEdge));
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void drawChart(Canvas canvas) {
		axisLeft.calculate(mData.getYMin(), mData.getYMax());
		axisRight.calculate(mData.getYMin(), mData.getYMax());
		computeContentRect();
		if (drawGridBackground) {
			mFillPaint.setStyle(Paint.Style.FILL);
			mFillPaint.setColor(GRID_BACKGROUND);
			canvas.drawRect(mContentRect, mFillPaint);
		}
		int skip = xLabelSkip();
		drawGrid(canvas, skip);

		canvas.save();
		// The point circles and value labels may reach a little past the area.
		canvas.clipRect(mContentRect.left - dp(8f), 0, mContentRect.right + dp(8f), mContentRect.bottom + dp(8f));
		drawData(canvas);
		drawValues(canvas);
		canvas.restore();

		drawAxisLines(canvas);
		drawXLabels(canvas, skip);
		drawYLabels(canvas, axisLeft, true);
		drawYLabels(canvas, axisRight, false);
	}

	/** Draws the data sets inside mContentRect. */
	protected abstract void drawData(Canvas canvas);

	/** Draws the value labels of the data sets. */
	protected abstract void drawValues(Canvas canvas);

	/** Labels left out after each drawn one, so that they keep their space between them. */
	private int xLabelSkip() {
		setAxisTextPaint();
		float widest = 0f;
		for (String s : mData.getXVals()) {
			if (s != null) {
				widest = Math.max(widest, mTextPaint.measureText(s));
			}
		}
		float need = widest + SPACE_BETWEEN_LABELS * mTextPaint.measureText("h");
		float slot = slotWidth();
		return slot <= 0f ? 0 : Math.max(0, (int) Math.ceil(need / slot) - 1);
	}

	private void drawGrid(Canvas canvas, int skip) {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(dp(0.5f));
		if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
			for (int i = 0; i < slotCount(); i += skip + 1) {
				float x = xPixel(i);
				canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mLinePaint);
			}
		}
		YAxis axis = axisLeft.isEnabled() ? axisLeft : axisRight;
		if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
			for (float v : axis.getEntries()) {
				float y = yPixel(v);
				canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mLinePaint);
			}
		}
	}

	private void drawAxisLines(Canvas canvas) {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(dp(1f));
		if (xAxis.isEnabled()) {
			float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? mContentRect.top : mContentRect.bottom;
			canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mLinePaint);
		}
		if (axisLeft.isEnabled()) {
			canvas.drawLine(mContentRect.left, mContentRect.top, mContentRect.left, mContentRect.bottom, mLinePaint);
		}
		if (axisRight.isEnabled()) {
			canvas.drawLine(mContentRect.right, mContentRect.top, mContentRect.right, mContentRect.bottom,
					mLinePaint);
		}
	}

	private void drawXLabels(Canvas canvas, int skip) {
		if (!xLabels()) {
			return;
		}
		setAxisTextPaint();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		float off = dp(5f) / 2f;
		boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
		List<String> labels = mData.getXVals();
		for (int i = 0; i < slotCount() && i < labels.size(); i += skip + 1) {
			String label = labels.get(i);
			if (label == null) {
				continue;
			}
			float x = xPixel(i);
			if (xAxis.isAvoidFirstLastClippingEnabled()) {
				float half = mTextPaint.measureText(label) / 2f;
				x = Math.max(half, Math.min(getWidth() - half, x));
			}
			float y = top ? mContentRect.top - off - fm.descent : mContentRect.bottom + off - fm.ascent;
			canvas.drawText(label, x, y, mTextPaint);
		}
	}

	private void drawYLabels(Canvas canvas, YAxis axis, boolean left) {
		if (!axis.isEnabled()) {
			return;
		}
		setAxisTextPaint();
		Paint.FontMetrics fm = mTextPaint.getFontMetrics();
		mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float x = left ? mContentRect.left - dp(5f) : mContentRect.right + dp(5f);
		float[] entries = axis.getEntries();
		for (int i = 0; i < entries.length; i++) {
			float y = yPixel(entries[i]) - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(axis.getFormattedLabel(i), x, y, mTextPaint);
		}
	}
}
