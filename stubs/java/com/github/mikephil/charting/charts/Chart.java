/* Stand-in for the chart library's chart base (com.github.mikephil.charting.charts.Chart): a View that holds its ChartData and draws it on a Canvas, with a description, or a "no data" text while it has nothing; animateY grows the values from zero with a plain ValueAnimator. */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
	/** Text sizes in dp. */
	protected static final float TEXT_SIZE = 10f;
	private static final float DESCRIPTION_TEXT_SIZE = 9f;

	protected T mData;
	private String description = "";
	private String noDataText = "No chart data available.";
	private final Legend legend = new Legend();

	/** How far the values have grown, 0 to 1, while animateY runs. */
	protected float mPhaseY = 1f;
	private ValueAnimator animatorY;

	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Chart(Context context) {
		super(context);
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** dp to px. */
	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Drawn at the bottom right; empty draws nothing. */
	public void setDescription(String description) {
		this.description = description == null ? "" : description;
		invalidate();
	}

	/** Shown while there is no data; empty shows nothing. */
	public void setNoDataText(String text) {
		noDataText = text == null ? "" : text;
		invalidate();
	}

	public Legend getLegend() {
		return legend;
	}

	/** Grows the values from zero to their height within this time. */
	public void animateY(int durationMillis) {
		if (animatorY != null) {
			animatorY.cancel();
		}
		animatorY = ValueAnimator.ofFloat(0f, 1f);
		animatorY.setDuration(Math.max(0, durationMillis));
		animatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mPhaseY = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animatorY.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (animatorY != null) {
			animatorY.end();
		}
		super.onDetachedFromWindow();
	}

	/** True while there is nothing to draw: no data, or neither x labels nor entries. */
	protected boolean hasNothing() {
		return mData == null || (mData.getXValCount() == 0 && mData.getYValCount() == 0);
	}

	/** Draws axes and data. */
	protected abstract void drawChart(Canvas canvas);

	/** The room inside the view's padding, in px. */
	protected RectF innerBounds() {
		return new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasNothing()) {
			if (noDataText.length() > 0) {
				mTextPaint.setColor(Color.rgb(247, 189, 51));
				mTextPaint.setTextSize(dp(12f));
				mTextPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
			}
			return;
		}
		drawChart(canvas);
		if (description.length() > 0) {
			RectF b = innerBounds();
			mTextPaint.setColor(Color.BLACK);
			mTextPaint.setTextSize(dp(DESCRIPTION_TEXT_SIZE));
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, b.right - dp(2f), b.bottom - dp(2f), mTextPaint);
		}
	}

	/** Height of the description line, in px; 0 when there is none. */
	protected float descriptionHeight() {
		if (description.length() == 0) {
			return 0f;
		}
		mTextPaint.setTextSize(dp(DESCRIPTION_TEXT_SIZE));
		return textHeight(mTextPaint) + dp(4f);
	}

	protected static float textHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return fm.descent - fm.ascent;
	}

	/** The set's formatter, or a plain one with more decimals for small values. */
	protected ValueFormatter valueFormatter(DataSet<? extends Entry> set) {
		if (set.getValueFormatter() != null) {
			return set.getValueFormatter();
		}
		float max = mData.getYMax();
		float min = mData.getYMin();
		float range = Float.isNaN(max) ? 0f : Math.max(Math.abs(max), Math.abs(min));
		final DecimalFormat format = new DecimalFormat(range < 2f ? "0.00" : range < 10f ? "0.0" : "0");
		return new ValueFormatter() {
			@Override
			public String getFormattedValue(float value) {
				return format.format(value);
			}
		};
	}
}
