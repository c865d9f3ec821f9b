/* Stand-in for the chart library's legend (com.github.mikephil.charting.components.Legend): whether a square in each data set's colour and its label are drawn under the chart. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
