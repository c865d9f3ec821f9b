/*
 * Custom view holding a fill state, a radius and a white fill paint. startAnimation runs a
 * nineoldandroids float animator from 0 to 1 for 300 ms after a 100 ms delay, with
 * accelerate-decelerate easing. setCurrentRadues stores a radius and requests a redraw.
 */
package com.brameria.smartaircondition.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;

public class CircleRevelView extends View {
	/**
	 * Three distinct state codes; currentState starts at STATE_NOT_START.
	 */
	public static final int STATE_FILL_START = 0x1103;
	public static final int STATE_NOT_START = 0x1102;
	public static final int STATE_FINISHED = 0x1101;

	private static final int ANIM_INTERVER = 300;

	private int currentState = STATE_NOT_START;
	private float currentRaduies;
	private Paint paint;

	public CircleRevelView(Context context) {
		super(context);
	}

	public CircleRevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleRevelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * No constructor calls this, so paint stays null until a caller invokes init().
	 */
	public void init() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (currentState == STATE_FINISHED) {
		}
	}

	public void finishAnimation() {

	}

	/**
	 * 开始动画
	 */
	public void startAnimation() {
		final ObjectAnimator ofFloatAnim = ObjectAnimator.ofFloat(this, "", 0,
				1);
		// ANIM_INTERVER gives a 300 ms run, which starts after the 100 ms delay set below.
		ofFloatAnim.setDuration(ANIM_INTERVER);
		AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
		ofFloatAnim.setInterpolator(accelerateDecelerateInterpolator);
		ofFloatAnim.setStartDelay(100);
		ofFloatAnim.start();
	}

	public void setCurrentRadues(float radius) {
		this.currentRaduies = radius;
		// invalidate() schedules onDraw, so a later draw sees the new radius.
		invalidate();
	}
}
