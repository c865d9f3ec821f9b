/*
 * Copies four views out of the inflated layout into fields of a StatisticalActivity, and later
 * clears them. bind looks up each id through the finder, which treats a missing view as an error,
 * and casts the view to the field's type. unbind sets the same four fields back to null, so it
 * belongs after the activity's views are no longer used.
 */
package com.brameria.smartaircondition.home.activity;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.widget.segmentControl.SegmentControl;
import com.brameria.smartaircondition.widget.xlistview.XListView;

public class StatisticalActivity$$ViewBinder<T extends StatisticalActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is the text the finder reports when the id is missing or the
    // view has the wrong type.
    view = finder.findRequiredView(source, R.id.statistical_7_listview, "field 'usedListView'");
    target.usedListView = finder.castView(view, R.id.statistical_7_listview, "field 'usedListView'");
    view = finder.findRequiredView(source, R.id.statistical_y_listview, "field 'predictListView'");
    target.predictListView = finder.castView(view, R.id.statistical_y_listview, "field 'predictListView'");
    view = finder.findRequiredView(source, R.id.radio_group, "field 'titleRadioGroup'");
    target.titleRadioGroup = finder.castView(view, R.id.radio_group, "field 'titleRadioGroup'");
    view = finder.findRequiredView(source, R.id.segment_control, "field 'mSegmentControl'");
    target.mSegmentControl = finder.castView(view, R.id.segment_control, "field 'mSegmentControl'");
  }

  @Override public void unbind(T target) {
    target.usedListView = null;
    target.predictListView = null;
    target.titleRadioGroup = null;
    target.mSegmentControl = null;
  }
}
