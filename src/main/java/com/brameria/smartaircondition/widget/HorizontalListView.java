/*
 * Shows adapter views side by side and scrolls them sideways. dispatchTouchEvent feeds every event
 * to a GestureDetector: drags add to mNextX and flings start the Scroller, and both only request a
 * layout. onLayout then does the work: it clamps mNextX to 0..mMaxX, turns the change since the
 * last pass into dx, drops children that left the screen into a reuse queue, adds adapter views at
 * either end (reusing queued ones), places the children and posts another layout while a fling
 * runs. All of that state is guarded by the view's monitor.
 */
package com.brameria.smartaircondition.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list laid out left to right: it shows the adapter's views side by side, scrolls and flings
 * sideways, recycles the views that leave the screen and reports taps to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** Adapter positions of the first and last child shown. */
	private int mLeftViewIndex = -1;
	/**
	 * mRightViewIndex is the next adapter position to add on the right; mLeftViewIndex is the
	 * position just before the first child, so child i is position mLeftViewIndex + 1 + i.
	 */
	private int mRightViewIndex = 0;
	/** Scroll position (px) from the start of the list. */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Stays at MAX_VALUE until fillListRight adds the adapter's last item and learns how far the
	 * list can scroll.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	/** Left edge of the first child relative to the view. */
	private int mDisplayOffset = 0;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();
	/**
	 * Set by the observer and consumed by onLayout, which rebuilds the children.
	 */
	private boolean mDataChanged = false;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// onLayout is synchronized on the same object, so the flag can't change halfway
			// through a layout pass.
			synchronized (HorizontalListView.this) {
				mDataChanged = true;
			}
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, invalidation drops all children and returns the scroll to the
			// start.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching down stops a running fling; returning true lets the detector see the
				// rest of the gesture.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				synchronized (HorizontalListView.this) {
					// A swipe to the left has negative velocity and must move further into the
					// list, hence the sign flip; the fling is bounded by 0 and mMaxX.
					mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				synchronized (HorizontalListView.this) {
					// distanceX is the previous x minus the current x, so dragging left makes it
					// positive and scrolls forward.
					mNextX += (int) distanceX;
				}
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mLeftViewIndex + 1 + i;
						if (getOnItemClickListener() != null) {
							getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
									mAdapter.getItemId(position));
						}
						if (getOnItemSelectedListener() != null) {
							getOnItemSelectedListener().onItemSelected(HorizontalListView.this, child, position,
									mAdapter.getItemId(position));
						}
						break;
					}
				}
				return true;
			}
		});
	}

	private synchronized void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		// The children are dropped without going to the reuse queue.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Selection is not shown in this list.
	}

	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		// Children are measured AT_MOST this view's size, so none is wider than the view.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// The children are rebuilt from position 0, but mNextX keeps the old scroll, so the
			// following dx fills from the start until the old viewport is covered.
			int oldCurrentX = mCurrentX;
			reset();
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		// For example mCurrentX 100 and mNextX 130 give dx -30: every child moves 30px left.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;
		// While the scroller is still running, a posted layout advances it one step per pass.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);
		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, final int dx) {
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// With mCurrentX 0, the last item's right edge at 1500 and a width of 1080, mMaxX
				// becomes 420.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, final int dx) {
		// Stops once position 0 has been added, since mLeftViewIndex then drops to -1.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			// The new first child sits one width further left, so the start offset moves with it.
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(final int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			// Removing the first child moves the start offset right by its width, so the remaining
			// children keep their places.
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			// The removed right child will be fetched again from the adapter when it comes back
			// into view.
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {
			// The start offset follows the scroll; the children are then placed edge to edge from
			// it.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children see the event first; the detector sees every event as well, and either one
		// handling it counts.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
