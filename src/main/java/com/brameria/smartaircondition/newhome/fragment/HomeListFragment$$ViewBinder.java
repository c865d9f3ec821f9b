/*
 * Finds the list view and pull-to-refresh layout of HomeListFragment by resource id, casts each
 * one to its field type, and assigns it to the fragment. Unbinding clears both fields.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomeListFragment$$ViewBinder<T extends HomeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the layout lacks this id. The quoted text names the field in that
    // error.
    view = (View) finder.findRequiredView(source, R.id.home_talk_listview, "field 'conListView'");
    target.conListView = (ListView) finder.castView(view, R.id.home_talk_listview, "field 'conListView'");
    view = (View) finder.findRequiredView(source, R.id.home_talk_refreshlayout, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.home_talk_refreshlayout, "field 'mRefreshLayout'");
  }

  /**
   * Unbinding clears both fields, so the fragment no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.conListView = null;
    target.mRefreshLayout = null;
  }
}
