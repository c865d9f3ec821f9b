package com.brameria.smartaircondition.widget.wheelview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdarix.uhome.ukong.R;

/**
 * A vertical wheel: visibleItems rows, the current one in the middle between two divider lines,
 * the others dimmed.
 */
public class WheelVerticalView extends AbstractWheel {

	private static final int DEF_ITEMS_DIMMED_ALPHA = 0x50;
	private static final int DEF_DIVIDER_HEIGHT_DP = 1;

	private int mItemHeight = 0;
	private int mItemWidth = 0;
	private int mItemsDimmedAlpha;
	private int mSelectionDividerHeight;
	private Drawable mSelectionDivider;
	/** Item views by adapter index, kept while the adapter stays the same. */
	private final SparseArray<View> mItemViews = new SparseArray<View>();

	public WheelVerticalView(Context context) {
		this(context, null);
	}

	public WheelVerticalView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.abstractWheelViewStyle);
	}

	public WheelVerticalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheelView, defStyle, 0);
		mItemsDimmedAlpha = a.getInt(R.styleable.AbstractWheelView_itemsDimmedAlpha, DEF_ITEMS_DIMMED_ALPHA);
		mSelectionDivider = a.getDrawable(R.styleable.AbstractWheelView_selectionDivider);
		a.recycle();
		TypedArray b = context.obtainStyledAttributes(attrs, R.styleable.WheelVerticalView, defStyle, 0);
		mSelectionDividerHeight = b.getDimensionPixelSize(R.styleable.WheelVerticalView_selectionDividerHeight,
				(int) (DEF_DIVIDER_HEIGHT_DP * context.getResources().getDisplayMetrics().density));
		b.recycle();
	}

	@Override
	protected void invalidateItems() {
		mItemViews.clear();
		mItemHeight = 0;
		super.invalidateItems();
	}

	@Override
	protected int getItemDimension() {
		if (mItemHeight == 0) {
			measureItems(getMeasuredWidth() > 0 ? getMeasuredWidth() : 0);
		}
		return mItemHeight;
	}

	@Override
	protected float getMotionEventPosition(MotionEvent event) {
		return event.getY();
	}

	@Override
	protected float getMotionVelocity(float velocityX, float velocityY) {
		return velocityY;
	}

	private View itemView(int index) {
		View view = mItemViews.get(index);
		if (view == null && mViewAdapter != null) {
			view = mViewAdapter.getItem(index, null, null);
			if (view != null) {
				if (view.getLayoutParams() == null) {
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				mItemViews.put(index, view);
			}
		}
		return view;
	}

	/** Finds the tallest and widest item; width 0 means unbounded. */
	private void measureItems(int width) {
		int count = itemsCount();
		int maxHeight = 0;
		int maxWidth = 0;
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			View view = itemView(i);
			if (view == null) {
				continue;
			}
			view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
		}
		mItemHeight = maxHeight;
		mItemWidth = maxWidth;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		measureItems(0);
		int width = mItemWidth + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// Items take the full inner width.
		measureItems(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
		int height = mItemHeight * Math.max(1, mVisibleItems) + getPaddingTop() + getPaddingBottom();
		height = resolveSize(height, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		int left = getPaddingLeft();
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerTop = (getHeight() - mItemHeight) / 2;
		int half = mVisibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = itemIndex(i);
			if (index < 0) {
				continue;
			}
			View view = itemView(index);
			if (view == null) {
				continue;
			}
			if (view.getMeasuredWidth() != innerWidth) {
				view.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY));
			}
			view.layout(0, 0, innerWidth, mItemHeight);
			int top = centerTop + i * mItemHeight + mScrollingOffset;
			canvas.save();
			canvas.translate(left, top);
			boolean centred = Math.abs(top - centerTop) < mItemHeight / 2;
			if (!centred) {
				canvas.saveLayerAlpha(0, 0, innerWidth, mItemHeight, mItemsDimmedAlpha, Canvas.ALL_SAVE_FLAG);
			}
			view.draw(canvas);
			if (!centred) {
				canvas.restore();
			}
			canvas.restore();
		}
		if (mSelectionDivider != null) {
			mSelectionDivider.setBounds(0, centerTop - mSelectionDividerHeight, getWidth(), centerTop);
			mSelectionDivider.draw(canvas);
			mSelectionDivider.setBounds(0, centerTop + mItemHeight, getWidth(),
					centerTop + mItemHeight + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
		}
	}
}
