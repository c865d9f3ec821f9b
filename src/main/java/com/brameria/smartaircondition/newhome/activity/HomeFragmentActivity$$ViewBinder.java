/*
 * Connects the three @Bind view fields of a HomeFragmentActivity to views in its layout, and
 * releases them again when unbind is called.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.newhome.view.HomeNavigationView;
import com.brameria.smartaircondition.newhome.view.HomeTopBarView;

public class HomeFragmentActivity$$ViewBinder<T extends HomeFragmentActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each field is found by resource ID with findRequiredView and then cast to the field's
		// type. The quoted text names the field in the error raised when the view is absent or has
		// the wrong type.
		view = finder.findRequiredView(source, R.id.viewpager, "field 'mViewPager'");
		target.mViewPager = finder.castView(view, R.id.viewpager, "field 'mViewPager'");
		view = finder.findRequiredView(source, R.id.home_navigation_root, "field 'mHomeNavigationView'");
		target.mHomeNavigationView = finder.castView(view, R.id.home_navigation_root, "field 'mHomeNavigationView'");
		view = finder.findRequiredView(source, R.id.home_top_bar, "field 'mHomeTopBarView'");
		target.mHomeTopBarView = finder.castView(view, R.id.home_top_bar, "field 'mHomeTopBarView'");
	}

	@Override
	public void unbind(T target) {
		target.mViewPager = null;
		target.mHomeNavigationView = null;
		target.mHomeTopBarView = null;
	}
}
