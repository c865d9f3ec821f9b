/*
 * Draws a row or column of equal text segments with one selected, and changes the selection on a
 * tap. The constructor reads colour, radius, direction, gaps and texts from attributes. onMeasure
 * sizes one cell from the largest text plus gaps; segment splits the padded area evenly,
 * segmentPath rounds its outer corners, and onDraw fills the selected segment and outlines the
 * rest. onTouchEvent uses indexAt to match the down and up segment, then asks the listener before
 * calling setCurrentIndex.
 */
package com.brameria.smartaircondition.widget.segmentControl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.galdarix.uhome.ukong.R;

/**
 * A row (or column) of segments, one selected. Texts come from sc_texts split at '|'. The
 * selected segment is filled with sc_colors and its text drawn in white; the others are outlined
 * and their text drawn in sc_colors. A tap asks the listener first; the selection moves only when
 * it returns true.
 */
public class SegmentControl extends View {

	/** Hears a tap on a segment; return false to keep the current one. */
	public interface OnSegmentControlClickListener {
		boolean onSegmentControlClick(int index);
	}

	public static final int HORIZON = 0;
	public static final int VERTICAL = 1;

	private String[] mTexts = new String[0];
	private int mColor;
	private float mCornerRadius;
	private int mDirection;
	private int mHorizonGap;
	private int mVerticalGap;
	private int mCurrentIndex;
	private float mStrokeWidth;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mTextBounds = new Rect();
	private OnSegmentControlClickListener mListener;
	private int mTouchedIndex = -1;

	public SegmentControl(Context context) {
		this(context, null);
	}

	public SegmentControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SegmentControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// defStyle is passed as the default style attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl, defStyle, 0);
		float textSize = a.getDimension(R.styleable.SegmentControl_android_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
		mColor = a.getColor(R.styleable.SegmentControl_sc_colors, 0xFF33B5E5);
		mCornerRadius = a.getDimension(R.styleable.SegmentControl_sc_cornerRadius, 5 * density);
		mDirection = a.getInt(R.styleable.SegmentControl_sc_direction, HORIZON);
		// sc_gaps is the default for both gaps; sc_horizonGap and sc_verticalGap override it per
		// axis.
		int gaps = a.getDimensionPixelSize(R.styleable.SegmentControl_sc_gaps, (int) (2 * density));
		mHorizonGap = a.getDimensionPixelSize(R.styleable.SegmentControl_sc_horizonGap, gaps);
		mVerticalGap = a.getDimensionPixelSize(R.styleable.SegmentControl_sc_verticalGap, gaps);
		String texts = a.getString(R.styleable.SegmentControl_sc_texts);
		a.recycle();
		if (texts != null) {
			// '|' is escaped because split takes a regex; "Cool|Heat|Fan" gives three segments,
			// and trailing empty texts are dropped by split.
			mTexts = texts.split("\\|");
		}
		// The stroke is at least 1px and otherwise one dp, e.g. 3px at density 3.
		mStrokeWidth = Math.max(1, density);
		mTextPaint.setTextSize(textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setStrokeWidth(mStrokeWidth);
	}

	public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
		mListener = listener;
	}

	public void setTexts(String... texts) {
		mTexts = texts == null ? new String[0] : texts;
		requestLayout();
		invalidate();
	}

	public int getCurrentIndex() {
		return mCurrentIndex;
	}

	/** Selects index without asking the listener. */
	public void setCurrentIndex(int index) {
		mCurrentIndex = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxW = 0;
		int maxH = 0;
		for (String text : mTexts) {
			mTextPaint.getTextBounds(text, 0, text.length(), mTextBounds);
			maxW = Math.max(maxW, mTextBounds.width());
			maxH = Math.max(maxH, mTextBounds.height());
		}
		// For example a widest text of 60px and a gap of 4 give a cell 68px wide; three horizontal
		// segments then want 204px plus padding.
		int cellW = maxW + mHorizonGap * 2;
		int cellH = maxH + mVerticalGap * 2;
		// With no texts one empty cell is still measured.
		int n = Math.max(1, mTexts.length);
		int w = (mDirection == HORIZON ? cellW * n : cellW) + getPaddingLeft() + getPaddingRight();
		int h = (mDirection == HORIZON ? cellH : cellH * n) + getPaddingTop() + getPaddingBottom();
		// resolveSize lets an exact or smaller parent size override the wanted size.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	/** The bounds of segment i inside the padding. */
	private RectF segment(int i) {
		// Insetting by half the stroke keeps the outline inside the view instead of clipped at its
		// edges.
		float left = getPaddingLeft() + mStrokeWidth / 2;
		float top = getPaddingTop() + mStrokeWidth / 2;
		float w = getWidth() - getPaddingLeft() - getPaddingRight() - mStrokeWidth;
		float h = getHeight() - getPaddingTop() - getPaddingBottom() - mStrokeWidth;
		int n = Math.max(1, mTexts.length);
		if (mDirection == HORIZON) {
			// For example a width of 300 and three segments put segment 1 from left+100 to
			// left+200; float division leaves no gaps from rounding.
			return new RectF(left + w * i / n, top, left + w * (i + 1) / n, top + h);
		}
		return new RectF(left, top + h * i / n, left + w, top + h * (i + 1) / n);
	}

	/** A rectangle rounded only on the outer corners of the first and last segments. */
	private Path segmentPath(int i) {
		RectF r = segment(i);
		float c = mCornerRadius;
		boolean first = i == 0;
		boolean last = i == mTexts.length - 1;
		float[] radii;
		if (mDirection == HORIZON) {
			// The radii are x,y pairs for the top-left, top-right, bottom-right and bottom-left
			// corners: horizontally the first segment rounds its left corners and the last its
			// right ones, so a single segment is rounded on all four.
			radii = new float[] { first ? c : 0, first ? c : 0, last ? c : 0, last ? c : 0, last ? c : 0,
					last ? c : 0, first ? c : 0, first ? c : 0 };
		} else {
			radii = new float[] { first ? c : 0, first ? c : 0, first ? c : 0, first ? c : 0, last ? c : 0,
					last ? c : 0, last ? c : 0, last ? c : 0 };
		}
		Path path = new Path();
		path.addRoundRect(r, radii, Path.Direction.CW);
		return path;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mTexts.length; i++) {
			Path path = segmentPath(i);
			boolean selected = i == mCurrentIndex;
			mPaint.setColor(mColor);
			// The selected segment is filled and stroked with the same colour so its size matches
			// the outlined ones.
			mPaint.setStyle(selected ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
			canvas.drawPath(path, mPaint);
			RectF r = segment(i);
			mTextPaint.setColor(selected ? 0xFFFFFFFF : mColor);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// ascent is negative, so subtracting half of ascent plus descent centres the glyphs on
			// the segment's middle.
			float baseline = r.centerY() - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mTexts[i], r.centerX(), baseline, mTextPaint);
		}
	}

	private int indexAt(float x, float y) {
		for (int i = 0; i < mTexts.length; i++) {
			if (segment(i).contains(x, y)) {
				return i;
			}
		}
		// -1 means the point is in no segment, e.g. in the padding.
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchedIndex = indexAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int index = indexAt(event.getX(), event.getY());
			// A tap must start and end on the same segment; tapping the current segment does
			// nothing and the listener is not asked.
			if (index != -1 && index == mTouchedIndex && index != mCurrentIndex) {
				// Without a listener every such tap changes the selection.
				boolean change = mListener == null || mListener.onSegmentControlClick(index);
				if (change) {
					setCurrentIndex(index);
				}
			}
			mTouchedIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mTouchedIndex = -1;
			return true;
		}
		// Other actions, such as moves, go to View's own handling.
		return super.onTouchEvent(event);
	}
}
