/*
 * Paints a TextView as a circle with centred text. When checked it draws a filled circle with
 * white text, green if it can be checked and grey if not; when unchecked it draws only black text
 * on white. onDraw reads the two flags, and each setter changes them and invalidates.
 * startAnimation pops the view in by scaling it from 0 to 1 with an overshoot.
 */
package com.brameria.smartaircondition.chat.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;

/**
 * 可设置是否可选，选中之后会变绿色
 */
public class ItemGreenCircle extends TextView {
    private Paint greenPaint;
    private Paint whitePaint;
    /**
     * Read from resources in init; it shrinks the circle's radius and, doubled, shifts the text
     * baseline down.
     */
    private int px_padding;
    private boolean isChecked = false;
    private boolean isCanCheck = true;
    private ValueAnimator animator;
    /**
     * Captured once in init; onDraw draws this snapshot rather than the current getText().
     */
    private CharSequence text;

    public ItemGreenCircle(Context context) {
        super(context);
        init();
    }

    public ItemGreenCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ItemGreenCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        greenPaint = new Paint();
        greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        greenPaint.setColor(Color.parseColor("#34D741"));
        whitePaint = new Paint();
        whitePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.font_small));
        whitePaint.setStrokeWidth(3.0f);
        whitePaint.setTextAlign(Paint.Align.CENTER);
        text = getText();
        px_padding = getResources().getDimensionPixelSize(R.dimen.green_circle_padding);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole canvas white, covering what super.onDraw drew, so only the circle and
        // text below remain.
        canvas.drawColor(Color.WHITE);
        int height = canvas.getHeight();
        int width = canvas.getWidth();

        // Radius is half the shorter side minus the padding; a 100 by 80 view with 8 px padding
        // gets a radius of 32 centred at (50, 40).
        float stopX = 0;
        if (height > width) {
            stopX = width / 2.0f;
        } else {
            stopX = height / 2.0f;
        }
        stopX -= px_padding;
        if (isCanCheck) {
            greenPaint.setColor(Color.parseColor("#34D741"));
        } else {
            greenPaint.setColor(Color.GRAY);
        }
        whitePaint.setColor(Color.WHITE);
        if (isChecked) {
            canvas.drawCircle(width / 2.0f, height / 2.0f, stopX, greenPaint);
            canvas.drawText(text.toString(), width / 2.0f, (height / 2.0f) + (px_padding * 2), whitePaint);
        } else {
            // The unchecked circle uses the white paint on the white background, so only the text
            // shows; the paint turns black for the text and is reset to white at the start of the
            // next draw.
            canvas.drawCircle(width / 2.0f, height / 2.0f, stopX, whitePaint);
            whitePaint.setColor(Color.BLACK);
            canvas.drawText(text.toString(), width / 2.0f, (height / 2.0f) + (px_padding * 2), whitePaint);
        }
    }

    public void startAnimation() {
        // Built on the first call and reused, so later calls restart the same 400 ms animation.
        if (animator == null) {
            // The circle grows from nothing and overshoots a little before it settles.
            animator = ValueAnimator.ofFloat(0f, 1f);
            OvershootInterpolator interpolator = new OvershootInterpolator();
            animator.setInterpolator(interpolator);
            animator.setDuration(400);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float scale = (Float) animation.getAnimatedValue();
                    setScaleX(scale);
                    setScaleY(scale);
                }
            });
        }
        animator.start();
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    /**
     * Acts only on a real change and leaves the checked flag as it is.
     */
    public void setCanClick(boolean canCheck) {
        if (isCanCheck != canCheck) {
            isCanCheck = canCheck;
            setEnabled(canCheck);
            invalidate();
        }
    }

    /**
     * Unlike setCanClick, sets both flags and redraws even when nothing changed.
     */
    public void setCanCheck(boolean canCheck, boolean checked) {
        isChecked = checked;
        isCanCheck = canCheck;
        setEnabled(canCheck);
        invalidate();
    }
}
