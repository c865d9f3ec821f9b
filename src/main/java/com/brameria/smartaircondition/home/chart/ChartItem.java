/*
 * Defines the base type for rows of a chart list. Each subclass reports a type code and builds or
 * reuses its row view in getView, following the adapter convertView pattern.
 */
package com.brameria.smartaircondition.home.chart;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * abstract class that represents a chart list item
 */
public abstract class ChartItem {

	protected static final int TYPE_BARCHART = 0;
	protected static final int TYPE_LINECHART = 1;
	protected static final int TYPE_PIECHART = 2;
	
	protected static final int TYPE_MULTI_LINCHART = 2;
	
    public ChartItem(ArrayList<String> xValues, List<Float> historyPower, String lineColor, String circleColor, Context softApplication) {
    }
    public ChartItem(ArrayList<String> xVals, List<Float> yVals, Context context) {
	}
    /**
     * Subclasses return one of the TYPE_ constants declared here.
     */
    public abstract int getItemType();
    public abstract View getView(int position, View convertView, Context context);
}
