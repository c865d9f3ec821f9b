/* Stand-in for the chart library's value label formatter (com.github.mikephil.charting.formatter.ValueFormatter): turns a data value into the text drawn beside it. */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
	String getFormattedValue(float value);
}
