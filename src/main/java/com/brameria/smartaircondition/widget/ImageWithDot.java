/*
 * ImageView that can draw a red anti-aliased dot near its top-right corner over the image. Every
 * constructor reaches initView, which sets up the paint and reads the dot's size and inset from
 * dimension resources. setDotEnable toggles the dot and requests a redraw.
 */
package com.brameria.smartaircondition.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdarix.uhome.ukong.R;

public class ImageWithDot extends ImageView {
	private int dotWidth,dotPadding;
	private boolean isDotEnable;
	private Paint mDotPaint;

	public ImageWithDot(Context context) {
		super(context);
		initView();
	}

	public ImageWithDot(Context context, AttributeSet attrs) {
		// Delegates with defStyle 0, so initView runs once on this path as well.
		this(context, attrs, 0);
	}

	public ImageWithDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		mDotPaint = new Paint();
		mDotPaint.setColor(Color.RED);
		mDotPaint.setAntiAlias(true);
		dotWidth=getResources().getDimensionPixelOffset(R.dimen.dot_width);
		dotPadding=getResources().getDimensionPixelOffset(R.dimen.dot_padding);
	}

	public void setDotEnable(boolean enable) {
		this.isDotEnable = enable;
		// postInvalidate() can be called from a non-UI thread as well as the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isDotEnable) {
			int width = getWidth();
			// Drawn after super.onDraw so it sits over the image, centered dotPadding in from the
			// right and top edges with radius dotWidth; for example, width 100, padding 8 and
			// dotWidth 5 draw a circle of radius 5 centered at (92, 8).
			canvas.drawCircle(width - dotPadding, dotPadding, dotWidth,
					mDotPaint);
		}
	}
}
