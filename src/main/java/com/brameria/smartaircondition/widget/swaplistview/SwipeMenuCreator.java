/*
 * Single-method callback that receives a SwipeMenu and returns nothing.
 */
package com.brameria.smartaircondition.widget.swaplistview;

public interface SwipeMenuCreator {

	public void create(SwipeMenu menu);
}
