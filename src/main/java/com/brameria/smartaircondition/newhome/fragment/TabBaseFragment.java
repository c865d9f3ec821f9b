package com.brameria.smartaircondition.newhome.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base of the home page tabs that show a loading indicator: the subclass sets progressBar from
 * its layout, then shows and hides it while its list loads.
 */
public class TabBaseFragment extends Fragment {

	/** The tab's loading indicator; null until the view is created. */
	protected View progressBar;

	public void showLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoading() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
