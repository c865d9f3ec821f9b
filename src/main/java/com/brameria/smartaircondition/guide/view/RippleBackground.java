/*
 * Builds every ripple once, in init. init reads the rb_ attributes, configures one shared paint,
 * and adds rippleAmount centred child RippleViews that all draw with that paint. For each child it
 * creates three infinitely repeating animators: scale X, scale Y and alpha. The start of child i
 * is delayed by i times duration divided by amount. All the animators go into one AnimatorSet,
 * which startRippleAnimation runs and stopRippleAnimation or detaching from the window ends. The
 * animationRunning flag keeps start and stop from acting twice.
 */
package com.brameria.smartaircondition.guide.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Background of rippleAmount circles that grow from the centre to rb_scale times rb_radius and
 * fade out, one after another, over rb_duration; filled (rb_type 0) or outlined (1).
 */
public class RippleBackground extends RelativeLayout {

	private static final int DEFAULT_RIPPLE_COUNT = 6;
	private static final int DEFAULT_DURATION_TIME = 3000;
	private static final float DEFAULT_SCALE = 6.0f;
	private static final int DEFAULT_FILL_TYPE = 0;

	private int rippleColor;
	private float rippleStrokeWidth;
	private float rippleRadius;
	private int rippleDurationTime;
	private int rippleAmount;
	private float rippleScale;
	private int rippleType;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean animationRunning = false;
	private AnimatorSet animatorSet;
	private final List<RippleView> rippleViewList = new ArrayList<RippleView>();

	public RippleBackground(Context context) {
		super(context);
		init(context, null);
	}

	public RippleBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RippleBackground(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// In the layout editor nothing is built. animatorSet stays null, which
		// startRippleAnimation checks for.
		if (isInEditMode()) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleBackground);
		rippleColor = a.getColor(R.styleable.RippleBackground_rb_color, 0xFF0099CC);
		rippleStrokeWidth = a.getDimension(R.styleable.RippleBackground_rb_strokeWidth, 2 * density);
		rippleRadius = a.getDimension(R.styleable.RippleBackground_rb_radius, 64 * density);
		rippleDurationTime = a.getInt(R.styleable.RippleBackground_rb_duration, DEFAULT_DURATION_TIME);
		rippleAmount = a.getInt(R.styleable.RippleBackground_rb_rippleAmount, DEFAULT_RIPPLE_COUNT);
		rippleScale = a.getFloat(R.styleable.RippleBackground_rb_scale, DEFAULT_SCALE);
		rippleType = a.getInt(R.styleable.RippleBackground_rb_type, DEFAULT_FILL_TYPE);
		a.recycle();

		// The filled type draws no stroke, so its width is zeroed. The view size and the radius in
		// RippleView.onDraw then leave no room for one.
		if (rippleType == DEFAULT_FILL_TYPE) {
			rippleStrokeWidth = 0;
			paint.setStyle(Paint.Style.FILL);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(rippleStrokeWidth);
		}
		paint.setColor(rippleColor);

		// With the defaults, 3000 / 6 = 500 ms, so ripple i starts at i * 500 ms. Math.max avoids
		// dividing by zero when the amount is 0.
		int rippleDelay = rippleDurationTime / Math.max(1, rippleAmount);
		// With the default 64 dp radius at density 2 and the fill type (stroke 0), each ripple is
		// a 256 px square.
		int size = (int) (2 * (rippleRadius + rippleStrokeWidth));
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(CENTER_IN_PARENT, TRUE);

		animatorSet = new AnimatorSet();
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
		List<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < rippleAmount; i++) {
			RippleView rippleView = new RippleView(getContext());
			// Ripples take the first child indices at construction, so children added after
			// construction are drawn above them.
			addView(rippleView, i, params);
			rippleViewList.add(rippleView);
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleX", 1.0f, rippleScale), i * rippleDelay));
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "scaleY", 1.0f, rippleScale), i * rippleDelay));
			animators.add(repeating(ObjectAnimator.ofFloat(rippleView, "alpha", 1.0f, 0f), i * rippleDelay));
		}
		// All animators play together; only their own start delays stagger the waves.
		animatorSet.playTogether(animators);
	}

	private ObjectAnimator repeating(ObjectAnimator animator, long delay) {
		// RESTART makes each cycle jump back to scale 1 and full opacity before growing and fading
		// again.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setRepeatMode(ValueAnimator.RESTART);
		animator.setStartDelay(delay);
		animator.setDuration(rippleDurationTime);
		return animator;
	}

	public void startRippleAnimation() {
		if (!isRippleAnimationRunning() && animatorSet != null) {
			for (RippleView rippleView : rippleViewList) {
				// Ripples are created INVISIBLE, so nothing shows until the first start.
				rippleView.setVisibility(VISIBLE);
			}
			animatorSet.start();
			animationRunning = true;
		}
	}

	public void stopRippleAnimation() {
		if (isRippleAnimationRunning()) {
			animatorSet.end();
			animationRunning = false;
		}
	}

	public boolean isRippleAnimationRunning() {
		return animationRunning;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the infinite animators when the view leaves the window.
		stopRippleAnimation();
		super.onDetachedFromWindow();
	}

	/** One circle of the ripple. */
	private class RippleView extends View {

		RippleView(Context context) {
			super(context);
			setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Subtracting the stroke width keeps an outlined circle's stroke inside the view's
			// bounds. Growth comes from the view's scale, not from the radius drawn here.
			int radius = Math.min(getWidth(), getHeight()) / 2;
			canvas.drawCircle(radius, radius, radius - rippleStrokeWidth, paint);
		}
	}
}
