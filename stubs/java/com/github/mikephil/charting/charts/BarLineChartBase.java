/* Stand-in for the chart library's base of line and bar charts (com.github.mikephil.charting.charts.BarLineChartBase): an x axis of labelled slots, a left and a right y axis, grid lines and legend, a window over the slots that a pinch narrows and a drag moves, and the value to pixel mapping that LineChart and BarChart draw with. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.ViewParent;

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
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;

	/** Slots shown after a pinch; NaN shows them all. */
	private float zoomedSpan = Float.NaN;
	/** The x index at the left edge of the window. */
	private float lowestVisibleX = 0f;

	/** The data area, worked out at each draw. */
	protected final RectF mContentRect = new RectF();

	private final ScaleGestureDetector scaleDetector;
	private float lastTouchX;
	private float downX;
	private boolean dragging;

	public BarLineChartBase(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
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

	/** Whether a finger moves the window along x when a pinch has narrowed it. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	/** Whether pinching changes how many x slots are shown. */
	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	protected int slotCount() {
		return Math.max(1, mData == null ? 0 : mData.getXValCount());
	}

	/** How many x slots the window shows. */
	protected float visibleSpan() {
		int count = slotCount();
		if (Float.isNaN(zoomedSpan)) {
			return count;
		}
		return Math.max(Math.min(count, 2f), Math.min(count, zoomedSpan));
	}

	private void clampWindow() {
		float maxLow = slotCount() - visibleSpan();
		lowestVisibleX = Math.max(0f, Math.min(maxLow, lowestVisibleX));
	}

	protected int lowestVisibleIndex() {
		return (int) Math.ceil(lowestVisibleX - 1e-4f);
	}

	protected int highestVisibleIndex() {
		int last = (int) Math.floor(lowestVisibleX + visibleSpan() - 1 + 1e-4f);
		return Math.min(last, slotCount() - 1);
	}

	/** Whether entries at this x index are near enough the window to be drawn. */
	protected boolean inWindow(int xIndex) {
		return xIndex >= lowestVisibleIndex() - 1 && xIndex <= highestVisibleIndex() + 1;
	}

	// ---------------------------------------------------------------- mapping

	/** Width of one x slot in px. */
	protected float slotWidth() {
		return mContentRect.width() / visibleSpan();
	}

	/** The pixel x of the middle of this slot. */
	protected float xPixel(float xIndex) {
		return mContentRect.left + (xIndex - lowestVisibleX + 0.5f) * slotWidth();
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
		float bottomEdge = b.bottom - Math.max(halfY, top ? 0f : xLabel) - legendHeight() - descriptionHeight();
		mContentRect.set(left, topEdge, Math.max(left, right), Math.max(topEdge, bottomEdge));
	}

	// ---------------------------------------------------------------- drawing

	@Override
	protected void drawChart(Canvas canvas) {
		axisLeft.calculate(mData.getYMin(), mData.getYMax());
		axisRight.calculate(mData.getYMin(), mData.getYMax());
		clampWindow();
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
		float below = xLabels() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? xLabelHeight() : 0f;
		drawLegend(canvas, innerBounds().left, mContentRect.bottom + below);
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

	private int firstDrawn(int skip) {
		int step = skip + 1;
		return ((lowestVisibleIndex() + step - 1) / step) * step;
	}

	private void drawGrid(Canvas canvas, int skip) {
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setColor(LINE_COLOR);
		mLinePaint.setStrokeWidth(dp(0.5f));
		if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
			for (int i = firstDrawn(skip); i <= highestVisibleIndex(); i += skip + 1) {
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
		for (int i = firstDrawn(skip); i <= highestVisibleIndex() && i < labels.size(); i += skip + 1) {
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

	// ---------------------------------------------------------------- touch

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (hasNothing() || (!dragEnabled && !scaleEnabled)) {
			return super.onTouchEvent(event);
		}
		if (scaleEnabled) {
			scaleDetector.onTouchEvent(event);
		}
		ViewParent parent = getParent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = event.getX();
			downX = event.getX();
			dragging = false;
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragEnabled && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				float x = event.getX();
				if (!dragging && Math.abs(x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					dragging = true;
				}
				if (dragging && slotWidth() > 0f) {
					lowestVisibleX -= (x - lastTouchX) / slotWidth();
					clampWindow();
					invalidate();
				}
				lastTouchX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging && !scaleDetector.isInProgress()) {
				performClick();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float span = visibleSpan();
			float focusIndex = lowestVisibleX + (detector.getFocusX() - mContentRect.left) / slotWidth();
			zoomedSpan = span / detector.getScaleFactor();
			float newSpan = visibleSpan();
			// Keeps the slot under the fingers in place.
			lowestVisibleX = focusIndex - (focusIndex - lowestVisibleX) * newSpan / span;
			clampWindow();
			invalidate();
			return true;
		}
	}
}
