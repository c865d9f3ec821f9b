/*
 * Builds the button's background in code from two rounded rectangles, a face in buttonColor over a
 * shadow strip, and swaps between them by state. The constructor reads the layout attributes into
 * the fields, saves the layout padding, then calls refresh. refresh builds a StateListDrawable
 * whose entries come from layers, takes the shadow colour from darker when none was set, and
 * widens the bottom padding by the strip height. setButtonColor runs refresh again.
 */
package com.brameria.smartaircondition.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.galdarix.uhome.ukong.R;

/**
 * Flat button: a rounded face in buttonColor over an optional shadow strip of shadowHeight in
 * shadowColor. Pressed, the face sinks onto the shadow.
 */
public class FButton extends Button {

	private int buttonColor;
	private int shadowColor;
	private boolean shadowEnabled;
	private int shadowHeight;
	private int cornerRadius;
	/** Padding given in the layout; the shadow is added below it. */
	private int padLeft, padTop, padRight, padBottom;

	public FButton(Context context) {
		this(context, null);
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		buttonColor = Color.rgb(0x3f, 0x9f, 0xe0);
		shadowEnabled = true;
		// Defaults are in dp scaled to pixels and truncated, e.g. at density 2 the strip is 8px
		// and the corners 16px.
		shadowHeight = (int) (4 * density);
		cornerRadius = (int) (8 * density);
		// Integer.MIN_VALUE marks "no shadow colour given"; refresh then derives one from
		// buttonColor with darker.
		shadowColor = Integer.MIN_VALUE;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FButton);
			buttonColor = a.getColor(R.styleable.FButton_buttonColor, buttonColor);
			shadowColor = a.getColor(R.styleable.FButton_shadowColor, shadowColor);
			shadowEnabled = a.getBoolean(R.styleable.FButton_shadowEnabled, shadowEnabled);
			shadowHeight = a.getDimensionPixelSize(R.styleable.FButton_shadowHeight, shadowHeight);
			cornerRadius = a.getDimensionPixelSize(R.styleable.FButton_cornerRadius, cornerRadius);
			a.recycle();
		}
		// Padding is captured once, before refresh first adds the strip height, so each refresh
		// adds to these stored values and repeated calls never grow the padding.
		padLeft = getPaddingLeft();
		padTop = getPaddingTop();
		padRight = getPaddingRight();
		padBottom = getPaddingBottom();
		refresh();
	}

	/** Sets the face colour; the shadow follows it unless a shadow colour was given. */
	public void setButtonColor(int color) {
		buttonColor = color;
		refresh();
	}

	private void refresh() {
		int shadow = shadowColor != Integer.MIN_VALUE ? shadowColor : darker(buttonColor);
		int height = shadowEnabled ? shadowHeight : 0;
		StateListDrawable states = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, so pressed must come before the
		// others; only the pressed entry sinks the face onto the strip.
		states.addState(new int[] { android.R.attr.state_pressed }, layers(buttonColor, shadow, height, height));
		states.addState(new int[] { -android.R.attr.state_enabled }, layers(buttonColor, shadow, height, 0));
		// An empty state set matches every state, so this default entry has to stay last.
		states.addState(new int[0], layers(buttonColor, shadow, height, 0));
		setBackgroundDrawable(states);
		setPadding(padLeft, padTop, padRight, padBottom + height);
	}

	/** Face over shadow; sink moves the face down by that much. */
	private Drawable layers(int face, int shadow, int height, int sink) {
		GradientDrawable bottom = new GradientDrawable();
		bottom.setColor(shadow);
		bottom.setCornerRadius(cornerRadius);
		GradientDrawable top = new GradientDrawable();
		top.setColor(face);
		top.setCornerRadius(cornerRadius);
		LayerDrawable layer = new LayerDrawable(new Drawable[] { bottom, top });
		// With height 8 and sink 0, the shadow spans from 8px below the top to the bottom and the
		// face from the top to 8px above the bottom, leaving an 8px strip visible; with sink 8 the
		// face spans from 8px down to the bottom and covers the strip.
		layer.setLayerInset(0, 0, height, 0, 0);
		layer.setLayerInset(1, 0, sink, 0, height - sink);
		return layer;
	}

	private static int darker(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		// Only the HSV value is scaled (1.0 becomes 0.8); hue, saturation and alpha are kept.
		hsv[2] *= 0.8f;
		return Color.HSVToColor(Color.alpha(color), hsv);
	}
}
