/*
 * Wraps any adapter so that each row sits in a MenuLayout beside its button menu, built once by
 * the SwipeMenuCreator when the row view is first made. The down event stores the row and its
 * start point in mTouchView, mTouchPosition, mDownX and mDownY. A move that is sideways past the
 * touch slop turns the gesture into a swipe. From then on each move goes to the row's onSwipe, and
 * the list gets a cancel so it neither scrolls nor clicks. A down on another row while one is open
 * only closes it. A button tap reaches the listener, and the menu stays open only when the
 * listener returns true.
 */
package com.brameria.smartaircondition.widget.swaplistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows slide left to reveal a menu of buttons built by a SwipeMenuCreator. Only one
 * row is open at a time; tapping a button reports the row position, its menu and the button index.
 */
public class SwipeMenuListView extends ListView {

	/** Hears a tap on a menu button; returning false closes the menu. */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Per-gesture direction: NONE until decided, X for a sideways swipe the rows own, and Y for a
	 * vertical scroll left to the list.
	 */
	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	private int mTouchPosition;
	private MenuLayout mTouchView;

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter is passed through unwrapped so the list can still be cleared.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.mOnMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mTouchState = TOUCH_STATE_NONE;
			// Outside any row this is INVALID_POSITION (-1); getChildAt then gets a negative index
			// and yields null, so no row is tracked.
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			View view = getChildAt(position - getFirstVisiblePosition());
			if (mTouchView != null && mTouchView.isOpen() && position != mTouchPosition) {
				// A touch on another row only closes the open one.
				mTouchView.smoothCloseMenu();
				mTouchView = null;
				mTouchPosition = -1;
				// Intercepting the down sends it to onTouchEvent, where state X makes the list
				// swallow the rest of the gesture, so the tap neither clicks nor reopens.
				mTouchState = TOUCH_STATE_X;
				return true;
			}
			mTouchPosition = position;
			mTouchView = view instanceof MenuLayout ? (MenuLayout) view : null;
			if (mTouchView != null) {
				// Lets the row record where the finger went down and its current offset, and stops
				// any slide still running.
				mTouchView.onSwipe(ev);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = Math.abs(ev.getX() - mDownX);
			// Checked only while NONE, so the row steals the gesture from a child button at most
			// once per gesture.
			if (mTouchState == TOUCH_STATE_NONE && dx > mTouchSlop && dx > dy) {
				// A sideways drag belongs to the row, even when it started on a button.
				mTouchState = TOUCH_STATE_X;
				return true;
			}
			break;
		}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mTouchState == TOUCH_STATE_X) {
				// The rest of this gesture only closes the open menu.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			float dy = Math.abs(ev.getY() - mDownY);
			float dx = Math.abs(ev.getX() - mDownX);
			// The direction is decided once; after Y, later sideways movement is left to the list.
			if (mTouchState == TOUCH_STATE_NONE) {
				if (dx > mTouchSlop && dx > dy) {
					mTouchState = TOUCH_STATE_X;
				} else if (dy > mTouchSlop) {
					mTouchState = TOUCH_STATE_Y;
				}
			}
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_X) {
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				// Reset here because the next down does not always pass through
				// onInterceptTouchEvent first.
				mTouchState = TOUCH_STATE_NONE;
				cancelListTouch(ev);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Lets the list drop its own press and scroll handling of this gesture. */
	private void cancelListTouch(MotionEvent ev) {
		// The cancel is a copy, so the event still in dispatch is not altered; the copy is
		// recycled once the list has seen it.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void onMenuButtonClick(MenuLayout layout, int index) {
		boolean keepOpen = false;
		if (mOnMenuItemClickListener != null) {
			keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.position, layout.menu, index);
		}
		if (!keepOpen) {
			layout.smoothCloseMenu();
		}
	}

	/** Wraps each row of the real adapter together with its menu. */
	private class MenuAdapter implements WrapperListAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuLayout layout;
			// Only a fresh row gets a menu; a recycled row keeps the menu it was built with.
			// ListView recycles rows within one item view type, so that menu's view type still
			// matches.
			if (convertView == null) {
				View contentView = mAdapter.getView(position, null, parent);
				SwipeMenu menu = new SwipeMenu(getContext());
				menu.setViewType(mAdapter.getItemViewType(position));
				if (mMenuCreator != null) {
					mMenuCreator.create(menu);
				}
				layout = new MenuLayout(contentView, menu);
			} else {
				layout = (MenuLayout) convertView;
				// Snaps shut without animation so a row recycled while open does not show its old
				// menu for the new position.
				layout.closeMenu();
				View contentView = mAdapter.getView(position, layout.contentView, parent);
				// The wrapped adapter may ignore the convert view and return a new one, which then
				// replaces the old content.
				if (contentView != layout.contentView) {
					layout.setContentView(contentView);
				}
			}
			// Set on every bind so a button tap reports the position the row shows now, not the
			// one it was built for.
			layout.position = position;
			return layout;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}

	/** A row: the adapter's view, with the menu buttons laid out just past its right edge. */
	private class MenuLayout extends ViewGroup {
		View contentView;
		final SwipeMenu menu;
		final LinearLayout menuView;
		int position;
		private final Scroller mScroller;
		/** How far (px) the content is slid left: 0 closed, menu width open. */
		private int mOffset;
		private float mDownX;
		private int mDownOffset;

		MenuLayout(View contentView, SwipeMenu menu) {
			super(SwipeMenuListView.this.getContext());
			this.menu = menu;
			mScroller = new Scroller(getContext());
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			menuView = new LinearLayout(getContext());
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			// Buttons are added in menu order, and each click reports its own index in that order.
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				addButton(menu.getMenuItem(i), i);
			}
			setContentView(contentView);
			addView(menuView);
		}

		void setContentView(View view) {
			if (contentView != null) {
				removeView(contentView);
			}
			contentView = view;
			// Needed because onMeasure reads the content's layout height to build its height spec.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Index 0 keeps the content before menuView in child order, including when it replaces
			// an earlier content view.
			addView(view, 0);
		}

		private void addButton(SwipeMenuItem item, final int index) {
			LinearLayout button = new LinearLayout(getContext());
			button.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
			button.setOrientation(LinearLayout.VERTICAL);
			button.setGravity(Gravity.CENTER);
			button.setBackgroundDrawable(item.getBackground());
			if (item.getIcon() != null) {
				ImageView icon = new ImageView(getContext());
				icon.setImageDrawable(item.getIcon());
				button.addView(icon);
			}
			if (!TextUtils.isEmpty(item.getTitle())) {
				TextView title = new TextView(getContext());
				title.setText(item.getTitle());
				title.setGravity(Gravity.CENTER);
				title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				title.setTextColor(item.getTitleColor());
				button.addView(title);
			}
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMenuButtonClick(MenuLayout.this, index);
				}
			});
			menuView.addView(button);
		}

		/**
		 * This is the sum of the button widths after the last measure, and 0 before the first one,
		 * so setOffset clamps any swipe to 0 until then.
		 */
		private int menuWidth() {
			return menuView.getMeasuredWidth();
		}

		boolean isOpen() {
			// True once at least half the menu shows. With a 300 px menu, 150 counts as open and
			// 149 does not; the mOffset > 0 test keeps an empty menu from counting as open.
			return mOffset > 0 && mOffset >= menuWidth() / 2;
		}

		void onSwipe(MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mDownX = ev.getX();
				mDownOffset = mOffset;
				break;
			case MotionEvent.ACTION_MOVE:
				// The offset grows as the finger moves left: down at x 400 with offset 0, then a
				// move to x 280, gives setOffset(120).
				setOffset(mDownOffset + (int) (mDownX - ev.getX()));
				break;
			default:
				// Released: open when more than half the menu shows.
				if (mOffset > menuWidth() / 2) {
					smoothTo(menuWidth());
				} else {
					smoothTo(0);
				}
				break;
			}
		}

		void smoothCloseMenu() {
			smoothTo(0);
		}

		void closeMenu() {
			mScroller.forceFinished(true);
			setOffset(0);
		}

		private void smoothTo(int target) {
			// A 250 ms glide from the current offset; computeScroll advances it frame by frame.
			mScroller.startScroll(mOffset, 0, target - mOffset, 0, 250);
			postInvalidate();
		}

		private void setOffset(int offset) {
			// Kept within 0 and the menu width; requestLayout makes onLayout move both children to
			// the new offset.
			mOffset = Math.max(0, Math.min(offset, menuWidth()));
			requestLayout();
		}

		@Override
		public void computeScroll() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postInvalidate();
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// The content gets the row's exact width, and its height follows its own layout
			// params.
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, contentView.getLayoutParams().height));
			int height = contentView.getMeasuredHeight();
			// The menu is measured at its natural width and forced to the content's height, so the
			// buttons fill the row's height.
			menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			// Both children shift left by mOffset: with a width of 1080 and an offset of 300, the
			// content spans -300 to 780 and the menu 780 to 1080.
			contentView.layout(-mOffset, 0, width - mOffset, height);
			menuView.layout(width - mOffset, 0, width - mOffset + menuView.getMeasuredWidth(), height);
		}
	}
}
