/*
 * Draws a thin horizontal bar across the view's vertical middle. A full-width track comes first,
 * then a segment in circleColor over the first progress fraction of the width, then a dot near the
 * segment's end. setProgress stores the fraction and invalidates, and onDraw recomputes everything
 * from it on each pass.
 */
package com.brameria.smartaircondition.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.util.DensityUtil;

@SuppressLint("DrawAllocation")
public class HistoryShowPowerView extends View {

    /**
     * Fraction of the width to fill; onDraw multiplies it by the canvas width, so 0.5 on a 400 px
     * canvas fills to x = 200.
     */
    private float progress = 0.0f;
    private int circleColor;

    public HistoryShowPowerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        TypedArray typedarray = context.obtainStyledAttributes(attrs, R.styleable.HistoryShowPowerView);
        // Falls back to the track's own colour when the view's XML doesn't set the attribute.
        circleColor = typedarray.getColor(0, getResources().getColor(R.color._history_power_bg_color));
        typedarray.recycle();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int radiosDip2px = DensityUtil.dip2px(getContext(),2f);
        int circleDip = DensityUtil.dip2px(getContext(),5);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        int startX = 0;
        int startY = height / 2;
        int stopX = width;
        int stopY = height / 2;
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        paint.setColor(getResources().getColor(R.color._history_power_bg_color));
        paint.setStrokeWidth(radiosDip2px);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
        Paint paint1 = new Paint();
        paint1.setStrokeWidth(radiosDip2px);
        paint1.setColor(circleColor);
        paint1.setAntiAlias(true);
        canvas.drawLine(startX, startY, stopX * progress, stopY, paint1);
        // The dot's centre sits one radius right of the segment's end, but moves to one radius
        // left of it when that would reach the right edge; with a 5 px radius, width 400 and
        // progress 1 give 405, which falls back to 395.
        float cx = progress * stopX + circleDip;
        if (cx >= stopX) {
            cx = progress * stopX - circleDip;
        }
        canvas.drawCircle(cx, startY, circleDip, paint1);
    }

}
