/*
 * Connects ElecPriceSetting's list, back bar and custom-price text to their views by id when bind
 * runs, and unbind sets all three back to null. Each findRequiredView call carries the field's
 * name, which appears in the error if that id is missing from the layout.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class ElecPriceSetting$$ViewBinder<T extends com.brameria.smartaircondition.setting.activity.ElecPriceSetting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (ListView) finder.castView(view, R.id.listview, "field 'mListView'");
    view = (View) finder.findRequiredView(source, R.id.tv_common_back, "field 'tv_common_back'");
    target.tv_common_back = (LinearLayout) finder.castView(view, R.id.tv_common_back, "field 'tv_common_back'");
    view = (View) finder.findRequiredView(source, R.id.tv_setting, "field 'tv_setting'");
    target.tv_setting = (TextView) finder.castView(view, R.id.tv_setting, "field 'tv_setting'");
  }

  /**
   * After this the target must not use these fields until bind runs again.
   */
  @Override public void unbind(T target) {
    target.mListView = null;
    target.tv_common_back = null;
    target.tv_setting = null;
  }
}
