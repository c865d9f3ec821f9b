/* Stand-in for the chart library's legend (com.github.mikephil.charting.components.Legend): switched on or off (the app switches it off; this stand-in draws none). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
