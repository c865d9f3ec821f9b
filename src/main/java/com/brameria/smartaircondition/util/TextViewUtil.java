package com.brameria.smartaircondition.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Text view helpers.
 */
public class TextViewUtil {

	/**
	 * Shows the parts one after the other, part i in colors[i] (the colors repeat when there are
	 * fewer of them than parts).
	 */
	public static void textColorSpan(String[] contents, TextView textView, int[] colors) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		for (int i = 0; i < contents.length; i++) {
			int start = ssb.length();
			ssb.append(contents[i]);
			if (colors != null && colors.length > 0) {
				ssb.setSpan(new ForegroundColorSpan(colors[i % colors.length]), start, ssb.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		textView.setText(ssb);
	}

	/**
	 * Height the text view needs for its text, measured before layout.
	 */
	public static int getHeight(TextView textView) {
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(w, h);
		return textView.getMeasuredHeight();
	}
}
