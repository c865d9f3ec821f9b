/*
 * Links the fragment's pager field to its layout: bind finds the required view by id and casts it
 * to ViewPager, and unbind sets the field back to null so the fragment no longer holds the view.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomePowerFragment$$ViewBinder<T extends com.brameria.smartaircondition.newhome.fragment.HomePowerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.viewpager_fragment_home_power, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.viewpager_fragment_home_power, "field 'mViewPager'");
  }

  @Override public void unbind(T target) {
    target.mViewPager = null;
  }
}
