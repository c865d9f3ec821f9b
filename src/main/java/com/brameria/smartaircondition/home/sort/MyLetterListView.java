/*
 * Draws LETTERS in equal rows over the height inside the padding. dispatchTouchEvent maps the
 * finger's y to a row index and stores it in choose, which onDraw then highlights. Each time the
 * row changes, the listener receives its letter. A translucent background shows while the finger
 * is down. When the touch ends, the highlight and the background are cleared.
 */
package com.brameria.smartaircondition.home.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside a sorted list: "↑", A to Z and "#" from top to bottom. Touching or
 * sliding over it reports the letter under the finger.
 */
public class MyLetterListView extends View {

	/** Hears the letter under the finger each time it changes. */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "↑", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;
	private boolean showBackground = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context) {
		super(context);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBackground) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int width = getWidth();
		// For example, 560 px / 28 letters = 20 px per row.
		float singleHeight = (float) height / LETTERS.length;
		// Text is 80% of the row height, but never larger than 12sp.
		paint.setTextSize(Math.min(singleHeight * 0.8f,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#8c8c8c"));
			paint.setFakeBoldText(i == choose);
			// Baseline that centres the glyph in its row. ascent is negative, so subtracting half
			// of ascent plus descent moves the text down to the middle.
			float y = getPaddingTop() + singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(LETTERS[i], width / 2f, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// For example, with a height of 560 and a touch 100 px below the top padding: 100 / 560 *
		// 28 = 5, which is "E". A zero height yields -1.
		int index = height <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBackground = true;
			// Only a change of letter calls the listener, so sliding within one row reports it
			// once. Indices outside the range are ignored, but the background is still shown.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		// Any other action, such as up or cancel, clears the highlight and the background.
		default:
			showBackground = false;
			choose = -1;
			invalidate();
			break;
		}
		// Always consumes the event so that the later moves of the gesture keep arriving here.
		return true;
	}
}
