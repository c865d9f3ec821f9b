/*
 * Connects the views of a CopyOfHomePowerFragment layout to the fragment's fields and to its two
 * click handlers. bind looks up each id with findRequiredView, casts the view with castView to the
 * field's type, and stores it on the target. The quoted text names the field or method in the
 * error ButterKnife raises when a view is missing or has the wrong type. unbind clears the same
 * ten fields so the fragment stops holding the views.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.newhome.view.HomePowerUpView;
import com.brameria.smartaircondition.widget.xlistview.XListView;

@SuppressWarnings("unchecked")
public class CopyOfHomePowerFragment$$ViewBinder<T extends CopyOfHomePowerFragment> implements ButterKnife.ViewBinder<T> {
	public void bind(final butterknife.ButterKnife.Finder finder,
			final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source,
				R.id.statistical_7_listview, "field 'usedListView'");
		target.usedListView = (ListView) finder.castView(view,
				R.id.statistical_7_listview, "field 'usedListView'");
		view = (View) finder.findRequiredView(source,
				R.id.statistical_y_listview, "field 'predictListView'");
		// The cast is to XListView to match the field's declared type; a view of another type at
		// this id fails here.
		target.predictListView = (XListView) finder.castView(view,
				R.id.statistical_y_listview, "field 'predictListView'");
		view = (View) finder.findRequiredView(source,
				R.id.leftRootPowerHeader, "field 'leftRootPowerHeader'");
		target.leftRootPowerHeader = (HomePowerUpView) finder.castView(view,
				R.id.leftRootPowerHeader, "field 'leftRootPowerHeader'");
		view = (View) finder.findRequiredView(source,
				R.id.rightRootPowerHeader, "field 'rightRootPowerHeader'");
		target.rightRootPowerHeader = (HomePowerUpView) finder.castView(view,
				R.id.rightRootPowerHeader, "field 'rightRootPowerHeader'");
		view = (View) finder.findRequiredView(source,
				R.id.tv_seven_price, "field 'tvSevenPrice' and method 'changeToPrice'");
		target.tvSevenPrice = (TextView) finder.castView(view,
				R.id.tv_seven_price, "field 'tvSevenPrice'");
		// The price tab text both fills tvSevenPrice and forwards clicks to changeToPrice.
		// DebouncingOnClickListener drops clicks that arrive in quick succession.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeToPrice();
			}
		});
		view = (View) finder.findRequiredView(source,
				R.id.iv_seven_price, "field 'ivSevenPrice'");
		target.ivSevenPrice = (ImageView) finder.castView(view,
				R.id.iv_seven_price, "field 'ivSevenPrice'");
		// Same pattern for the power tab, wired to changeToPower.
		view = (View) finder.findRequiredView(source,
				R.id.tv_seven_power, "field 'tvSevenPower' and method 'changeToPower'");
		target.tvSevenPower = (TextView) finder.castView(view,
				R.id.tv_seven_power, "field 'tvSevenPower'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.changeToPower();
			}
		});
		view = (View) finder.findRequiredView(source,
				R.id.iv_seven_power, "field 'ivSevenPower'");
		target.ivSevenPower = (ImageView) finder.castView(view,
				R.id.iv_seven_power, "field 'ivSevenPower'");
		view = (View) finder.findRequiredView(source,
				R.id.root_seven, "field 'rootSeven'");
		target.rootSeven = (LinearLayout) finder.castView(view,
				R.id.root_seven, "field 'rootSeven'");
		view = (View) finder.findRequiredView(source,
				R.id.viewpager_fragment_home_power, "field 'mViewPager'");
		target.mViewPager = (ViewPager) finder.castView(view,
				R.id.viewpager_fragment_home_power, "field 'mViewPager'");
	}

	/**
	 * Only the fields are cleared; the click listeners stay on the views and still refer to the
	 * target.
	 */
	public void unbind(T target) {
		target.usedListView = null;
		target.predictListView = null;
		target.leftRootPowerHeader = null;
		target.rightRootPowerHeader = null;
		target.tvSevenPrice = null;
		target.ivSevenPrice = null;
		target.tvSevenPower = null;
		target.ivSevenPower = null;
		target.rootSeven = null;
		target.mViewPager = null;
	}
}
