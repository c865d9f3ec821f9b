/*
 * Binds the seven view fields of NewHistoryPowerActivity by finding each required view in source
 * by resource id and casting it to the field's type. It also hooks the back button to turnToBack
 * through a debouncing click listener. unbind clears the same seven fields, so bind must run
 * before the activity touches any of them.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.mikephil.charting.charts.LineChart;
import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.view.PowerProgressView;

public class NewHistoryPowerActivity$$ViewBinder<T extends NewHistoryPowerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports a missing view using the description string, so each id must exist
    // in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_title_t, "field 'tvTitleT'");
    target.tvTitleT = finder.castView(view, R.id.tv_title_t, "field 'tvTitleT'");
    view = finder.findRequiredView(source, R.id.tv_title_y, "field 'tvTitleY'");
    target.tvTitleY = finder.castView(view, R.id.tv_title_y, "field 'tvTitleY'");
    view = finder.findRequiredView(source, R.id.tv_used, "field 'tvUsed'");
    target.tvUsed = finder.castView(view, R.id.tv_used, "field 'tvUsed'");
    view = finder.findRequiredView(source, R.id.tv_now, "field 'tvNow'");
    target.tvNow = finder.castView(view, R.id.tv_now, "field 'tvNow'");
    view = finder.findRequiredView(source, R.id.progress_t, "field 'progressT'");
    target.progressT = finder.castView(view, R.id.progress_t, "field 'progressT'");
    view = finder.findRequiredView(source, R.id.progress_y, "field 'progressY'");
    target.progressY = finder.castView(view, R.id.progress_y, "field 'progressY'");
    view = finder.findRequiredView(source, R.id.chart_power, "field 'mChartPower'");
    target.mChartPower = finder.castView(view, R.id.chart_power, "field 'mChartPower'");
    // 点击事件
    view = finder.findRequiredView(source, R.id.tv_common_back, "method 'turnToBack'");
    // The debouncing listener drops extra taps that arrive before the first one is handled, so a
    // quick double tap calls turnToBack once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.turnToBack();
        }
      }
    );
  }

  /**
   * Only the seven fields are cleared; the click listener set in bind stays on the back view.
   */
  @Override public void unbind(T target) {
    target.tvTitleT = null;
    target.tvTitleY = null;
    target.tvUsed = null;
    target.tvNow = null;
    target.progressT = null;
    target.progressY = null;
    target.mChartPower = null;
  }
}
