/*
 * Lets the first child be dragged away from dragEdge and finishes the activity once it is fully
 * off. onMeasure and onLayout size that child to the padded area and offset it by draggingOffset
 * toward the edge. onInterceptTouchEvent and onTouchEvent pass touches to a ViewDragHelper, whose
 * callback keeps movement on the edge's axis and direction, records draggingOffset, reports
 * fractions to the listener and, on release, settles the child either back to rest or a full range
 * away. computeScroll drives the settling; when it ends at the full range, finish ends the
 * activity. The ranges come from onSizeChanged.
 */
package com.brameria.smartaircondition.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets the user drag the screen's content away from one edge to close the activity. The first
 * child is the content; past a third of the way (or on a fast fling) it slides out and the
 * activity finishes, otherwise it springs back. The listener follows the position.
 */
public class SwipeBackLayout extends ViewGroup {

	public enum DragEdge {
		LEFT, TOP, RIGHT, BOTTOM
	}

	/** Hears the drag: fractionAnchor of the finish distance, fractionScreen of the screen. */
	public interface SwipeBackListener {
		void onViewPositionChanged(float fractionAnchor, float fractionScreen);
	}

	/**
	 * Releasing past this share of the range slides the view out; fractionAnchor also reaches 1 at
	 * this point.
	 */
	private static final float BACK_FACTOR = 0.33f;
	/**
	 * Release speed, in px per second toward the finishing direction, above which the view slides
	 * out whatever the distance.
	 */
	private static final double AUTO_FINISHED_SPEED_LIMIT = 2000.0;

	private DragEdge dragEdge = DragEdge.TOP;
	private final ViewDragHelper viewDragHelper;
	private View target;
	/**
	 * Both ranges are set to the full view size in onSizeChanged and stay 0 before the first size.
	 */
	private int horizontalDragRange = 0;
	private int verticalDragRange = 0;
	private int draggingOffset;
	private SwipeBackListener swipeBackListener;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
	}

	public void setDragEdge(DragEdge dragEdge) {
		this.dragEdge = dragEdge;
	}

	public void setOnSwipeBackListener(SwipeBackListener listener) {
		swipeBackListener = listener;
	}

	private boolean horizontal() {
		return dragEdge == DragEdge.LEFT || dragEdge == DragEdge.RIGHT;
	}

	private int dragRange() {
		return horizontal() ? horizontalDragRange : verticalDragRange;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			child.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0) {
			return;
		}
		// target is set only here, so touches are not intercepted before the first layout.
		target = getChildAt(0);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A drag in progress keeps its offset through a relayout.
		int x = left;
		int y = top;
		if (dragEdge == DragEdge.LEFT) {
			// For example with LEFT and an offset of 200, the child is laid out 200px right of the
			// left padding.
			x += draggingOffset;
		} else if (dragEdge == DragEdge.RIGHT) {
			x -= draggingOffset;
		} else if (dragEdge == DragEdge.TOP) {
			y += draggingOffset;
		} else {
			y -= draggingOffset;
		}
		target.layout(x, y, x + width, y + height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		verticalDragRange = h;
		horizontalDragRange = w;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (target == null || !isEnabled()) {
			return false;
		}
		try {
			// ViewDragHelper can throw IllegalArgumentException when it has lost a pointer index.
			return viewDragHelper.shouldInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// A pointer index the helper lost track of: leave the event to the children.
			viewDragHelper.cancel();
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		viewDragHelper.processTouchEvent(event);
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// Each call moves the settling view one step; postInvalidate schedules the next call until
		// it stops.
		if (viewDragHelper.continueSettling(true)) {
			postInvalidate();
		}
	}

	private void finish() {
		Context context = getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			activity.finish();
			// The content has already slid off, so the exit animation is switched off.
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the content child can be captured.
			return child == target;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// A range of 0 on the unused axis keeps the helper from dragging along it.
			return horizontal() ? 0 : verticalDragRange;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return horizontal() ? horizontalDragRange : 0;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int topBound = getPaddingTop();
			if (dragEdge == DragEdge.TOP) {
				// With TOP the child's top stays between the top padding and the range, so it can
				// only move down.
				return Math.min(Math.max(top, topBound), verticalDragRange);
			} else if (dragEdge == DragEdge.BOTTOM) {
				// With BOTTOM the top stays between minus the range and the top padding, so it can
				// only move up.
				return Math.min(Math.max(top, -verticalDragRange), topBound);
			}
			return topBound;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			int leftBound = getPaddingLeft();
			if (dragEdge == DragEdge.LEFT) {
				return Math.min(Math.max(left, leftBound), horizontalDragRange);
			} else if (dragEdge == DragEdge.RIGHT) {
				return Math.min(Math.max(left, -horizontalDragRange), leftBound);
			}
			return leftBound;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			// Distance from the resting position, the same whichever direction the edge drags.
			draggingOffset = horizontal() ? Math.abs(left - getPaddingLeft()) : Math.abs(top - getPaddingTop());
			int range = dragRange();
			if (range <= 0) {
				return;
			}
			// For example a range of 1200 and an offset of 200 give fractionAnchor 200/396 ≈ 0.51
			// and fractionScreen ≈ 0.17; from an offset of 396 fractionAnchor stays 1.
			float fractionAnchor = (float) draggingOffset / (range * BACK_FACTOR);
			if (fractionAnchor >= 1) {
				fractionAnchor = 1;
			}
			float fractionScreen = (float) draggingOffset / range;
			if (fractionScreen >= 1) {
				fractionScreen = 1;
			}
			if (swipeBackListener != null) {
				swipeBackListener.onViewPositionChanged(fractionAnchor, fractionScreen);
			}
		}

		@Override
		public void onViewDragStateChanged(int state) {
			// The activity finishes only once settling ends a full range away; the range check
			// keeps an unsized view (offset 0, range 0) from finishing.
			if (state == ViewDragHelper.STATE_IDLE && draggingOffset >= dragRange() && dragRange() > 0) {
				finish();
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Nothing was dragged, so there is nothing to settle.
			if (draggingOffset == 0) {
				return;
			}
			float velocity = horizontal() ? xvel : yvel;
			// Flipping the sign makes a positive velocity always mean "toward finishing".
			if (dragEdge == DragEdge.RIGHT || dragEdge == DragEdge.BOTTOM) {
				velocity = -velocity;
			}
			// With a range of 1200 the threshold is 396: an offset of 400 slides out, and so does
			// an offset of 300 released at 2500 px/s.
			boolean back = velocity > AUTO_FINISHED_SPEED_LIMIT || draggingOffset >= dragRange() * BACK_FACTOR;
			int finalLeft = getPaddingLeft();
			int finalTop = getPaddingTop();
			if (back) {
				switch (dragEdge) {
				case LEFT:
					// Settling at these targets makes draggingOffset reach the full range (for
					// RIGHT and BOTTOM with zero padding), which triggers finish.
					finalLeft = horizontalDragRange + getPaddingLeft();
					break;
				case RIGHT:
					finalLeft = -horizontalDragRange;
					break;
				case TOP:
					finalTop = verticalDragRange + getPaddingTop();
					break;
				case BOTTOM:
					finalTop = -verticalDragRange;
					break;
				}
			}
			// settleCapturedViewAt returns true while movement remains, and computeScroll carries
			// it on.
			if (viewDragHelper.settleCapturedViewAt(finalLeft, finalTop)) {
				postInvalidate();
			}
		}
	}
}
