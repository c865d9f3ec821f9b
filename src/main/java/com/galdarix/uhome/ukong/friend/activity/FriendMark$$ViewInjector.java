/*
 * ButterKnife injector for FriendMark: inject looks up each of the five views by id through
 * findRequiredView, which reports the quoted field name when a view is absent, and assigns them to
 * FriendMark's package-private fields. reset sets the same fields back to null.
 */
package com.galdarix.uhome.ukong.friend.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class FriendMark$$ViewInjector<T extends com.galdarix.uhome.ukong.friend.activity.FriendMark> implements ButterKnife.Injector<T> {
  
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_count, "field 'tv_count'");
    target.tv_count = finder.castView(view, R.id.tv_count, "field 'tv_count'");
    view = (View) finder.findRequiredView(source, R.id.ll_desc, "field 'll_desc'");
    target.ll_desc = finder.castView(view, R.id.ll_desc, "field 'll_desc'");
    view = (View) finder.findRequiredView(source, R.id.tv_common_comp, "field 'common_comp'");
    // common_comp is declared as a plain View, so unlike the other fields it needs no castView.
    target.common_comp = view;
    view = (View) finder.findRequiredView(source, R.id.et_remark, "field 'et_remark'");
    target.et_remark = finder.castView(view, R.id.et_remark, "field 'et_remark'");
    view = (View) finder.findRequiredView(source, R.id.et_desc, "field 'et_desc'");
    target.et_desc = finder.castView(view, R.id.et_desc, "field 'et_desc'");
  }

  @Override public void reset(T target) {
    target.tv_count = null;
    target.ll_desc = null;
    target.common_comp = null;
    target.et_remark = null;
    target.et_desc = null;
  }
}
