/*
 * Binds WebActivity's views. The webview id is fetched as required and stored as an
 * AdvancedWebView in mWebView. The progressbar id is stored as a ProgressBar in mProgressBar. The
 * back view gets a debounced listener calling turnBack. A missing id fails during bind. unbind
 * nulls both fields so the activity no longer holds the views.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.newhome.view.AdvancedWebView;

public class WebActivity$$ViewBinder<T extends WebActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
		target.mWebView = (AdvancedWebView) finder.castView(view, R.id.webview, "field 'mWebView'");
		view = (View) finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
		target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
		((View) finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					public void doClick(View p1) {
						target.turnBack();
					}
				});
	}

	public void unbind(T target) {
		target.mWebView = null;
		target.mProgressBar = null;
	}
}
