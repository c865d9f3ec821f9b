/*
 * ButterKnife binder that looks up the four @Bind views of HistoryPowerDisplayActivity by id,
 * casts them into its fields, and clears them again on unbind.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.widget.segmentControl.SegmentControl;

public class HistoryPowerDisplayActivity$$ViewBinder<T extends com.brameria.smartaircondition.chat.activity2.HistoryPowerDisplayActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted field name when its id is missing from the
   * layout, so all four views must exist there. castView then converts each view to the field's
   * declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.segment_control, "field 'mSegmentControl'");
    target.mSegmentControl = finder.castView(view, R.id.segment_control, "field 'mSegmentControl'");
    view = finder.findRequiredView(source, R.id.tv_unit, "field 'tv_unit'");
    target.tv_unit = finder.castView(view, R.id.tv_unit, "field 'tv_unit'");
    view = finder.findRequiredView(source, R.id.tv_title_t, "field 'tvTitleT'");
    target.tvTitleT = finder.castView(view, R.id.tv_title_t, "field 'tvTitleT'");
    view = finder.findRequiredView(source, R.id.tv_title_y, "field 'tvTitleY'");
    target.tvTitleY = finder.castView(view, R.id.tv_title_y, "field 'tvTitleY'");
  }

  /**
   * Nulling the fields drops the activity's references to the views, so the target must not touch
   * them after unbind.
   */
  @Override public void unbind(T target) {
    target.mSegmentControl = null;
    target.tv_unit = null;
    target.tvTitleT = null;
    target.tvTitleY = null;
  }
}
