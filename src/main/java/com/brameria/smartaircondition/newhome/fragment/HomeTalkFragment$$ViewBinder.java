/*
 * Wires the two views of HomeTalkFragment's layout into its fields when ButterKnife.bind runs, and
 * clears them on unbind. findRequiredView throws, naming the quoted field, if an id is absent from
 * the inflated view, and castView converts the view to the field's declared type.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomeTalkFragment$$ViewBinder<T extends HomeTalkFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_talk_listview, "field 'msgListView'");
    target.msgListView = finder.castView(view, R.id.home_talk_listview, "field 'msgListView'");
    view = finder.findRequiredView(source, R.id.root_swipe_view, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.root_swipe_view, "field 'mRefreshLayout'");
  }

  /**
   * After unbind, msgListView is null, and HomeTalkFragment.refreshList checks for that before
   * touching the list.
   */
  @Override public void unbind(T target) {
    target.msgListView = null;
    target.mRefreshLayout = null;
  }
}
