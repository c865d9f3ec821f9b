package com.brameria.smartaircondition.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Scatters the fed keywords as clickable TextViews over the view, each flying in from the centre
 * (or from outside) to a random spot. The keywords are laid out one per row band so that they do
 * not overlap.
 */
public class KeywordsFlow extends FrameLayout {

	public static final int ANIMATION_IN = 1;
	public static final int ANIMATION_OUT = 2;
	public static final int MAX = 10;
	public static final long ANIM_DURATION = 800L;

	private static final int TEXT_SIZE_MIN = 14;
	private static final int TEXT_SIZE_MAX = 24;

	private final List<String> keywords = new ArrayList<String>();
	private final Random random = new Random();
	private long animDuration = ANIM_DURATION;
	private OnClickListener itemClickListener;
	/** Asked for before the view had a size: shown once it is laid out. */
	private int pendingAnimType = 0;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeywordsFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDuration(long duration) {
		animDuration = duration;
	}

	/** Listener for a tap on a keyword; the view passed is its TextView. */
	public void setOnItemClickListener(OnClickListener listener) {
		itemClickListener = listener;
	}

	/** Adds a keyword for the next show; false when MAX are already fed. */
	public boolean feedKeyword(String keyword) {
		if (keywords.size() >= MAX) {
			return false;
		}
		return keywords.add(keyword);
	}

	/** Shows the fed keywords with the given animation (ANIMATION_IN or ANIMATION_OUT). */
	public boolean go2Show(int animType) {
		if (getWidth() == 0 || getHeight() == 0) {
			if (pendingAnimType == 0) {
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (getWidth() > 0 && getHeight() > 0 && pendingAnimType != 0) {
							getViewTreeObserver().removeGlobalOnLayoutListener(this);
							int type = pendingAnimType;
							pendingAnimType = 0;
							show(type);
						}
					}
				});
			}
			pendingAnimType = animType;
			return false;
		}
		show(animType);
		return true;
	}

	private void show(int animType) {
		removeAllViews();
		int width = getWidth();
		int height = getHeight();
		int count = keywords.size();
		if (count == 0) {
			return;
		}
		int band = height / count;
		for (int i = 0; i < count; i++) {
			TextView text = new TextView(getContext());
			text.setText(keywords.get(i));
			text.setGravity(Gravity.CENTER);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_MIN + random.nextInt(TEXT_SIZE_MAX - TEXT_SIZE_MIN + 1));
			text.setTextColor(Color.rgb(60 + random.nextInt(150), 60 + random.nextInt(150), 60 + random.nextInt(150)));
			text.setOnClickListener(itemClickListener);
			text.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(band, MeasureSpec.AT_MOST));
			int x = random.nextInt(Math.max(1, width - text.getMeasuredWidth()));
			int y = i * band + random.nextInt(Math.max(1, band - text.getMeasuredHeight()));
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp.leftMargin = x;
			lp.topMargin = y;
			lp.gravity = Gravity.LEFT | Gravity.TOP;
			addView(text, lp);
			text.startAnimation(animation(animType, width / 2 - x, height / 2 - y));
		}
		keywords.clear();
	}

	/** Flies from (or out to) the point dx, dy away, growing or shrinking. */
	private AnimationSet animation(int animType, int dx, int dy) {
		AnimationSet set = new AnimationSet(true);
		boolean in = animType != ANIMATION_OUT;
		set.addAnimation(in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(-dx, 0, -dy, 0));
		set.addAnimation(in ? new ScaleAnimation(0f, 1f, 0f, 1f) : new ScaleAnimation(2f, 1f, 2f, 1f));
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.setDuration(animDuration);
		return set;
	}
}
