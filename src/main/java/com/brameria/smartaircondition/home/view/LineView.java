/*
 * Draws one filled rectangle across the view's full height between two x positions, in a colour
 * from the LineView styleable attribute; setPos moves it and requests a redraw.
 */
package com.brameria.smartaircondition.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.ukong.R;

/**
 * @Title 线条效果
 * 
 */
public class LineView extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int start;
	private int end;

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.LineView);
		// Reads index 0 of the styleable array with the blue text colour resource as fallback;
		// recycle frees the array once read.
		int color = attributes.getColor(0, getResources().getColor(R.color.text_color_blue));
		attributes.recycle();

		mPaint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);

		int h = canvas.getHeight();
		// For setPos(120, 80) the band covers x 120 to 200; before any setPos both ends are 0 and
		// nothing shows.
		canvas.drawRect(start, 0, end, h, mPaint);
	}

	public void setPos(int position, int width) {
		start = position;
		end = start + width;
		invalidate();
	}

}
