package com.brameria.smartaircondition.chat.wheeldialog.adapter;

import android.content.Context;

import com.brameria.smartaircondition.widget.wheelview.adapter.AbstractWheelTextAdapter;

/**
 * Wheel items for the whole numbers from minValue to maxValue, each written with the given
 * format (e.g. "%02d" gives "07"), or as a plain number when the format is null.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	protected CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}
}
