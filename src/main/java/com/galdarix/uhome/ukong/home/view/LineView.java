/*
 * Custom view that fills a full-height vertical band from start to end in the _bg_button colour;
 * setPos moves the band and requests a redraw.
 */
package com.galdarix.uhome.ukong.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.ukong.R;

public class LineView extends View {
	private Paint mPaint;
	private int start;
	private int end;
	
	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(context.getResources().getColor(R.color._bg_button));
		
		
	}
	@Override
	protected void onDraw(Canvas canvas) {
		 super.onDraw(canvas);
		 canvas.drawColor(Color.TRANSPARENT);
		 int height = canvas.getHeight();
		 // Until setPos is called, start and end are both 0, so the band has zero width.
		 canvas.drawRect(start, 0, end, height, mPaint);
	}
	public void setPos(int start, int width){
		this.start=start;
		this.end=start+width;
		invalidate();
	}

}
