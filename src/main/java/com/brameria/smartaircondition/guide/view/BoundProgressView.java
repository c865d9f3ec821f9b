/*
 * Draws STEP_COUNT circles spaced evenly across the view's width, joined by lines, to show how far
 * a sequence of steps has got. The constructor reads four sizes from the BoundProgressView
 * styleable, with dp defaults. onMeasure takes the full offered width and the height the circles
 * need. setStep clamps the step and redraws, and onDraw colours each line and circle by comparing
 * its index with that step.
 */
package com.brameria.smartaircondition.guide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.ukong.R;

/**
 * Progress of the binding steps: four circles joined by lines (0 found the device, 1 wrote the
 * Wi-Fi settings, 2 uploading, 3 done). Steps up to the current one are filled and their lines
 * drawn in the active colour; the rest are outlined in grey.
 */
public class BoundProgressView extends View {

	public static final int STEP_COUNT = 4;

	private static final int ACTIVE_COLOR = 0xFF2BB3F0;
	private static final int IDLE_COLOR = 0xFFCCCCCC;

	private int step = 0;
	private float horLineWidth;
	private float circleRadius;
	private float proHeight;
	private float strokeWidth;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BoundProgressView(Context context) {
		this(context, null);
	}

	public BoundProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BoundProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoundProgressView, defStyle, 0);
		horLineWidth = a.getDimension(R.styleable.BoundProgressView_hor_line_width, 2 * density);
		circleRadius = a.getDimension(R.styleable.BoundProgressView_circle_radius, 8 * density);
		proHeight = a.getDimension(R.styleable.BoundProgressView_pro_height, 24 * density);
		strokeWidth = a.getDimension(R.styleable.BoundProgressView_stroke_width, 2 * density);
		a.recycle();
	}

	public int getStep() {
		return step;
	}

	/** Shows step (0 to 3) as reached. */
	public void setStep(int step) {
		// Out-of-range values are clamped rather than rejected: setStep(7) shows step 3 and
		// setStep(-1) shows step 0. invalidate makes onDraw run again with the new value.
		this.step = Math.max(0, Math.min(step, STEP_COUNT - 1));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Uses the larger of pro_height and the circle's outer diameter. With the defaults at
		// density 2, that is max(48, 2 * (16 + 4)) = 48 px plus padding. resolveSize lets an exact
		// or at-most height spec override this.
		int height = (int) Math.max(proHeight, 2 * (circleRadius + strokeWidth)) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by radius plus stroke so the stroke of the first and last circle stays inside the
		// padding.
		float left = getPaddingLeft() + circleRadius + strokeWidth;
		float right = getWidth() - getPaddingRight() - circleRadius - strokeWidth;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Distance between circle centres, for example (400 - 100) / 3 = 100 px.
		float gap = (right - left) / (STEP_COUNT - 1);
		paint.setStrokeWidth(horLineWidth);
		for (int i = 0; i < STEP_COUNT - 1; i++) {
			paint.setColor(i < step ? ACTIVE_COLOR : IDLE_COLOR);
			canvas.drawLine(left + gap * i + circleRadius, cy, left + gap * (i + 1) - circleRadius, cy, paint);
		}
		paint.setStrokeWidth(strokeWidth);
		for (int i = 0; i < STEP_COUNT; i++) {
			// Inclusive, so the current step is filled as well as the ones before it.
			boolean reached = i <= step;
			paint.setColor(reached ? ACTIVE_COLOR : IDLE_COLOR);
			paint.setStyle(reached ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			canvas.drawCircle(left + gap * i, cy, circleRadius, paint);
		}
		// Leaves the shared paint in FILL style after the circle loop switched it between styles.
		paint.setStyle(Paint.Style.FILL);
	}
}
