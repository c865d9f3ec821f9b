package com.brameria.smartaircondition.newhome.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;

/**
 * Lets the pull-to-refresh layout take a pull only while the list shows its top; anywhere else a
 * downward drag scrolls the list.
 */
public class SwipeListViewOnScrollListener implements AbsListView.OnScrollListener {

	private final SwipeRefreshLayout mSwipeView;

	public SwipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
		mSwipeView = swipeView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View firstView = view.getChildAt(0);
		// At the top when the first item shows from its top edge, or the list is empty.
		boolean atTop = firstVisibleItem == 0 && (firstView == null || firstView.getTop() >= view.getPaddingTop());
		mSwipeView.setEnabled(atTop);
	}
}
