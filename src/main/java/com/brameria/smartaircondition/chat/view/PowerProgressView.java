/*
 * Draws a horizontal bar on a light background. A band fills up to the progress fraction and holds
 * darker slanted stripes, with a curved cap at its end and white curved masks at the bar's two
 * ends. setProgress stores the fraction and invalidates; showStyle swaps the band and stripe
 * colours between a green and a grey set.
 */
package com.brameria.smartaircondition.chat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制进度条，带镂空的箭头，显示电量
 */
public class PowerProgressView extends View {

    private Path path;
    private float progress;
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private float widthItem;
    /**
     * The width is cut into this many equal slots; each stripe spans two, so at most 20 stripes
     * fit.
     */
    private int totalNum = 40;
    private Paint paint4;
    private int style = STYLE_GREEN;
    public final static int STYLE_GREEN = 0x1101; 	// 绿色
    public final static int STYLE_GRAY = 0x1102;    // 灰色

    public PowerProgressView(Context context,AttributeSet attrs) {
        super(context,attrs);
        paint1 = new Paint();
        paint1.setColor(Color.parseColor("#B4F078"));
        paint2 = new Paint();
        paint2.setColor(Color.parseColor("#90E23F"));
        paint3 = new Paint();
        paint3.setColor(Color.parseColor("#E9EAEB"));
        paint3.setAntiAlias(true);
        paint3.setShadowLayer(10, 5, 5, 0x00FF00FF);
        paint4 = new Paint();
        paint4.setColor(Color.WHITE);
        paint4.setAntiAlias(true);
        path = new Path();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Reacts only to a changed value; other values are stored but keep the current colours. New
     * colours show when the view next draws.
     */
    public void showStyle(int style) {
        if (this.style != style) {
            this.style = style;
            if (STYLE_GRAY == style) {
                paint1.setColor(Color.parseColor("#DCDDDE"));
                paint2.setColor(Color.parseColor("#CCCDCE"));
            } else if (STYLE_GREEN == style) {
                paint1.setColor(Color.parseColor("#B4F078"));
                paint2.setColor(Color.parseColor("#90E23F"));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.parseColor("#E9EAEB"));
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // The band never ends before x = height; with height 20, width 400 and progress 0.02 the
        // band's end moves from 8 to 20.
        float left = progress * width;
        if (left < height) {
            left = height;
        }
        canvas.drawRect(0, 0, left, height, paint1);
        widthItem = width / (float) totalNum;
        for (int i = 0; i < totalNum / 2; i++) {
            // Stops at the first stripe that would pass the band's end; with 10 px slots and the
            // band ending at 95, stripes 0 to 3 are drawn.
            if (widthItem * 2 * (i + 1) > left) {
                break;
            }
            path.reset();
            // Each stripe's top edge spans slots 2i+1 to 2i+2 and its bottom edge slots 2i to
            // 2i+1, so it leans right by one slot.
            path.moveTo(widthItem * (i * 2 + 1), 0);
            path.lineTo(widthItem * 2 * (i + 1), 0);
            path.lineTo(widthItem * (i * 2 + 1), height);
            path.lineTo(widthItem * 2 * i, height);
            path.close();
            canvas.drawPath(path, paint2);
        }

        //左边去掉半圆
        path.reset();
        path.moveTo(0, height);
        path.lineTo(0, 0);
        path.lineTo(height / 2, 0);
        // The curve runs from (h/2, 0) to (h/2, h) with its control point on the left edge, so it
        // reaches only x = h/4 at mid height; for h = 20 that is x = 5.
        path.quadTo(0, height / 2, height / 2, height);
        path.close();
        canvas.drawPath(path, paint4);

        path.reset();
        // The area between the same kind of curve and x = left is painted in the background
        // colour, rounding the band's end.
        path.moveTo(left - height / 2, 0);
        path.quadTo(left, height / 2, left - height / 2, height);
        path.lineTo(left, height);
        path.lineTo(left, 0);
        path.close();
        canvas.drawPath(path, paint3);

        //右边去掉半圆
        path.reset();
        path.moveTo(width - height / 2, 0);
        path.quadTo(width, height / 2, width - height / 2, height);
        path.lineTo(width, height);
        path.lineTo(width, 0);
        path.close();
        canvas.drawPath(path, paint4);
    }
}
