/*
 * Extends ListView with a pull-down refresh header and a pull-up load footer. onTouchEvent turns
 * finger movement into header height or footer bottom margin. On release it either starts a
 * refresh or load through IXListViewListener, or springs the view back with a Scroller that
 * computeScroll steps frame by frame; mScrollBack tells it which view to drive. The list registers
 * itself as its own scroll listener to learn the item count, and forwards the events to any
 * listener a caller sets. The footer joins on the first setAdapter, and the owner ends a refresh
 * or load with stopRefresh or stopLoadMore.
 */
package com.brameria.smartaircondition.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;

/**
 * ListView with pull-down refresh and pull-up load more. The refresh header is always the first
 * header view (position 0); the load footer is added with the adapter. Either gesture can be
 * switched off; the listener hears when the user asks for a refresh or for more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Receives the user's pull gestures. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * These tell computeScroll whether the running Scroller animation drives the header's visible
	 * height or the footer's bottom margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	private static final int SCROLL_DURATION = 400;
	/** Pull this far (px) above the bottom to load more. */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** Finger movement is halved while pulling. */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Raw Y of the previous touch event; -1 means there is none yet, so the next event takes its
	 * own Y and yields a zero delta.
	 */
	private float mLastY = -1;
	/**
	 * Animates the header height or footer margin back after release; its Y values are heights and
	 * margins, not scroll offsets.
	 */
	private Scroller mScroller;
	private OnScrollListener mScrollListener;
	private IXListViewListener mListViewListener;

	private Header mHeaderView;
	private View mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content, taken from layout or from a measure in
	 * updateHeaderHeight. A pull beyond it arms the refresh, and during a refresh the header
	 * settles at it. While it is 0 no refresh can start.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from a release that starts a refresh until stopRefresh; it freezes the header's state
	 * and keeps the header open.
	 */
	private boolean mPullRefreshing = false;

	private Footer mFooterView;
	private boolean mEnablePullLoad;
	/**
	 * True from startLoadMore until stopLoadMore or re-enabling load; it blocks a second
	 * onLoadMore and freezes the footer's state.
	 */
	private boolean mPullLoading;
	private boolean mIsFooterReady = false;

	/**
	 * Rows counted by the list, headers and footer included, as last reported to onScroll, so
	 * index mTotalItemCount - 1 is the last row: the footer once setAdapter has run.
	 */
	private int mTotalItemCount;
	private int mScrollBack;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Calls the superclass so the list reports scrolling to this object; the overridden
		// setOnScrollListener only stores a caller's listener for forwarding.
		super.setOnScrollListener(this);

		mHeaderView = new Header(context);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Added before any adapter, so the header is row 0, which the touch code tests with
		// getFirstVisiblePosition() == 0.
		addHeaderView(mHeaderView);

		mFooterView = new Footer(context);

		// Runs on every layout pass and keeps the latest non-zero content height; a zero height is
		// ignored.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mHeaderViewContent != null && mHeaderViewContent.getHeight() > 0) {
					mHeaderViewHeight = mHeaderViewContent.getHeight();
				}
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so that it is the last row.
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE hides the arrow and text but keeps their size; onTouchEvent
		// stops opening the header while this is disabled.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		} else {
			// Clearing the flag drops any load still marked as running, so the next pull or tap
			// can call onLoadMore again.
			mPullLoading = false;
			mFooterView.show();
			mFooterView.setState(Footer.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** Ends a refresh: the header scrolls back. */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// Called after the flag is cleared, so resetHeaderHeight scrolls the header all the
			// way to 0 instead of leaving it at full height.
			resetHeaderHeight();
		}
	}

	/** Ends a load: the footer returns to its normal hint. */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(Footer.STATE_NORMAL);
		}
	}

	/** Text shown in the header as the last refresh time. */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stored rather than passed on: the list's own listener stays this object, which forwards
		// every event to l.
		mScrollListener = l;
	}

	private void updateHeaderHeight(float delta) {
		if (mHeaderViewHeight == 0) {
			// Not laid out yet at full size: measure the content on its own.
			mHeaderViewContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderViewHeight = mHeaderViewContent.getMeasuredHeight();
		}
		// Header.setVisibleHeight clamps values below 0, so pushing up past closed leaves the
		// header at 0.
		mHeaderView.setVisibleHeight((int) delta + mHeaderView.getVisibleHeight());
		// During a refresh the header keeps its refreshing state while it is dragged.
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Example: with a full height of 100, a visible height of 101 shows the ready hint,
			// and dropping back to 100 shows the normal hint again.
			if (mHeaderView.getVisibleHeight() > mHeaderViewHeight) {
				mHeaderView.setState(Header.STATE_READY);
			} else {
				mHeaderView.setState(Header.STATE_NORMAL);
			}
		}
		// Holds row 0 in view while the header grows, so the drag opens the header instead of
		// scrolling the rows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = mHeaderView.getVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, the header stays fully shown unless it was pulled only part way.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// When not refreshing, the header closes fully. Example: refreshing with visible 150 and
		// full 100, it scrolls from 150 by -50 to 100; not refreshing at 80, it scrolls from 80 by
		// -80 to 0.
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		// Set before startScroll so that computeScroll applies the Y values to the header.
		mScrollBack = SCROLL_BACK_HEADER;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// delta is positive for an upward finger move. Example: a margin of 30 plus 25 gives 55,
		// which is above 50, so the ready hint shows.
		int height = mFooterView.getBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			if (height > PULL_LOAD_MORE_DELTA) {
				mFooterView.setState(Footer.STATE_READY);
			} else {
				mFooterView.setState(Footer.STATE_NORMAL);
			}
		}
		// Footer.setBottomMargin ignores a negative value, so a downward move past 0 keeps the
		// previous margin.
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = mFooterView.getBottomMargin();
		// Only a lifted footer is animated, from its margin back to 0.
		if (bottomMargin > 0) {
			mScrollBack = SCROLL_BACK_FOOTER;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Stops a second onLoadMore, from a pull and a tap or from two taps, before stopLoadMore
		// is called.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(Footer.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Covers a gesture whose ACTION_DOWN never reached this view, so the first move measures
		// from its own position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header branch wins when both apply. It acts with row 0 in view and either the
			// header already open or the finger moving down, so an upward move closes the header
			// before the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				// Movement is divided by 1.8: a 36 px finger move changes the header height by 20
				// px.
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Negated so that an upward move, which gives a negative deltaY, lifts the footer;
				// this is tested with the last row, the footer, in view.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as ACTION_UP or ACTION_CANCEL, ends the drag and clears mLastY
		// for the next gesture.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header was pulled past its full height and that
				// height is known; otherwise the header just springs back.
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderViewHeight
						&& mHeaderViewHeight > 0) {
					mPullRefreshing = true;
					mHeaderView.setState(Header.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs after the flag is set, so a refresh that has just started keeps the header
				// at full height instead of closing it.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == mTotalItemCount - 1) {
				// Releasing with the footer lifted more than 50 px starts a load; the margin then
				// springs back either way.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every path passes the event on, so the list keeps its own scrolling and click handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// True while the animation runs; each frame writes the current Y as the height or margin
		// and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			if (mScrollBack == SCROLL_BACK_HEADER) {
				mHeaderView.setVisibleHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded before forwarding so that onTouchEvent can tell when the footer row is the last
		// one in view.
		mTotalItemCount = totalItemCount;
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** Refresh header (layout xlistview_header) whose visible height grows as it is pulled. */
	static class Header extends LinearLayout {
		/**
		 * Normal and ready show the arrow, turned in ready; refreshing shows the progress bar
		 * instead.
		 */
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_REFRESHING = 2;

		private final LinearLayout mContainer;
		private final ImageView mArrowImageView;
		private final ProgressBar mProgressBar;
		private final TextView mHintTextView;
		private final Animation mRotateUpAnim;
		private final Animation mRotateDownAnim;
		private int mState = STATE_NORMAL;

		Header(Context context) {
			super(context);
			// The header starts with no height and opens as the list is pulled.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
			addView(mContainer, lp);
			// Bottom gravity places the container at the header's lower edge, next to the first
			// row.
			setGravity(android.view.Gravity.BOTTOM);

			mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
			mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
			mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

			mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// Both rotations take 180 ms and keep their end angle afterwards, so the arrow stays
			// turned until the next animation or clearAnimation.
			mRotateUpAnim.setDuration(180);
			mRotateUpAnim.setFillAfter(true);
			mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateDownAnim.setDuration(180);
			mRotateDownAnim.setFillAfter(true);
		}

		void setState(int state) {
			// Repeated calls with the same state do nothing, so the per-move calls from
			// updateHeaderHeight do not restart the arrow animation.
			if (state == mState) {
				return;
			}
			if (state == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
				mArrowImageView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mArrowImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
			}
			switch (state) {
			case STATE_NORMAL:
				// The arrow turns back only when leaving ready; leaving refreshing just resets it.
				if (mState == STATE_READY) {
					mArrowImageView.startAnimation(mRotateDownAnim);
				}
				if (mState == STATE_REFRESHING) {
					mArrowImageView.clearAnimation();
				}
				mHintTextView.setText(R.string.xlistview_header_hint_normal);
				break;
			case STATE_READY:
				if (mState != STATE_READY) {
					mArrowImageView.clearAnimation();
					mArrowImageView.startAnimation(mRotateUpAnim);
					mHintTextView.setText(R.string.xlistview_header_hint_ready);
				}
				break;
			case STATE_REFRESHING:
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
				break;
			}
			mState = state;
		}

		void setVisibleHeight(int height) {
			// Negative heights clamp to 0; changing the layout params makes the list lay the
			// header out again.
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return mContainer.getLayoutParams().height;
		}
	}

	/** Load-more footer (layout xlistview_footer); pulling up lifts it by its bottom margin. */
	static class Footer extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;

		private final View mContentView;
		private final View mProgressBar;
		private final TextView mHintView;

		Footer(Context context) {
			super(context);
			LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
			addView(moreView);
			moreView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mContentView = moreView.findViewById(R.id.xlistview_footer_content);
			mProgressBar = moreView.findViewById(R.id.xlistview_footer_loading);
			mHintView = (TextView) moreView.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			// Both views are hidden first, then the one for the state is shown; any value other
			// than ready or loading shows the normal hint.
			mHintView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == STATE_LOADING) {
				mProgressBar.setVisibility(View.VISIBLE);
			} else {
				mHintView.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		void setBottomMargin(int height) {
			// Negative values are ignored rather than clamped, so the margin keeps its previous
			// value.
			if (height < 0) {
				return;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.bottomMargin = height;
			mContentView.setLayoutParams(lp);
		}

		int getBottomMargin() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			return lp.bottomMargin;
		}

		/** Collapses the footer so that the list shows no load row. */
		void hide() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			// Height 0 on the content collapses the row, while the footer itself stays in the list
			// as its last row.
			lp.height = 0;
			mContentView.setLayoutParams(lp);
		}

		void show() {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
			lp.height = LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
		}
	}
}
