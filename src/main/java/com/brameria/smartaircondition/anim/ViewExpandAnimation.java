package com.brameria.smartaircondition.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens or closes a view by sliding its bottom margin: a hidden view (GONE, bottom margin minus
 * its height, as the adapters leave it) is shown and opened to margin 0; a shown view is closed
 * to minus its height and then hidden. The view's parent must use margin layout params.
 */
public class ViewExpandAnimation extends Animation {

	private static final int DEFAULT_DURATION = 300;

	private View mAnimatedView;
	private ViewGroup.MarginLayoutParams mViewLayoutParams;
	private int mMarginStart;
	private int mMarginEnd;
	private boolean mIsVisibleAfter = false;
	private boolean mWasEndedAlready = false;

	public ViewExpandAnimation(View view) {
		this(view, DEFAULT_DURATION);
	}

	public ViewExpandAnimation(View view, int duration) {
		setDuration(duration);
		mAnimatedView = view;
		mViewLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// a view that is shown now is closing
		mIsVisibleAfter = (view.getVisibility() == View.VISIBLE);
		mMarginStart = mViewLayoutParams.bottomMargin;
		if (mIsVisibleAfter) {
			int height = view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight();
			mMarginEnd = -height;
		} else {
			mMarginEnd = 0;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mWasEndedAlready) {
			mViewLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mWasEndedAlready = true;
		}
	}
}
