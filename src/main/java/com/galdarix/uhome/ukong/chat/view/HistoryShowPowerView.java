/*
 * Draws a horizontal progress bar across the vertical middle of the view: a full-width background
 * line, then a line in circleColor from the left edge to progress times the width, then a
 * 5dp-radius circle beside that line's end. setProgress stores the fraction and calls invalidate,
 * so each change redraws through onDraw. setCircleColor does not invalidate, so a new colour
 * appears only on the next redraw.
 */
package com.galdarix.uhome.ukong.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.LogUtil;

@SuppressLint("DrawAllocation")
public class HistoryShowPowerView extends View {

	/** 自定义每条历史电流趋势的颜色 */
	private int circleColor;
	private  float progress=0;
	 

	public HistoryShowPowerView(Context context, AttributeSet attrs){
		super(context, attrs);
		 circleColor=getResources().getColor(R.color._history_power_bg_color);
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}
	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int paintWidth =DensityUtil.dip2px(getContext(), 2);
		int radius =DensityUtil.dip2px(getContext(), 5);
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int startX = 0;
		int startY = height/2;
		int stopX = width;
		int stopY = height/2 ;
		
		LogUtil.log("width : "+width);
		
		Paint paint1 = new Paint();
		canvas.drawColor(Color.WHITE);
	 	paint1.setColor(getResources().getColor(R.color._history_power_bg_color));
		paint1.setStrokeWidth(paintWidth);
		canvas.drawLine(startX, startY, stopX, stopY, paint1);
		
		
		Paint paint =  new Paint();
		paint.setColor(circleColor);
		/** 抗锯齿 */
		paint.setAntiAlias(true);
		// progress is a fraction of the width. For example, progress 0.5 on a 200 px canvas ends
		// the line at x = 100.
		canvas.drawLine(startX, startY, stopX*progress, stopY, paint);
		
		float circleX=stopX*progress+radius;
		// The circle centre normally sits one radius past the line's end. If that reaches the
		// right edge, the centre moves one radius before the end instead. For example, width 200,
		// radius 10 and progress 1.0 give 210, which is at least 200, so the centre becomes 190.
		if(circleX>=stopX)
		{
			circleX=stopX*progress-radius;
		}
		canvas.drawCircle(circleX,startY, radius, paint);
 		
	}

}
