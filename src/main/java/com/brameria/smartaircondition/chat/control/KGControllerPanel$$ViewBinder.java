/*
 * Connects a KGControllerPanel to its inflated layout. bind finds each required child by id in
 * source, stores it in the panel's view fields, and attaches debouncing click listeners that pass
 * taps to onHistory, onSwitch, onCenter and onTime. unbind later clears the fields. bind needs the
 * layout with these ids to exist already, or the required lookups fail.
 */
package com.brameria.smartaircondition.chat.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class KGControllerPanel$$ViewBinder<T extends KGControllerPanel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup throws if the id is missing from source, and castView throws on a type
    // mismatch. The quoted text names the member in that error.
    view = finder.findRequiredView(source, R.id.image_switch1, "field 'image_switch1'");
    target.image_switch1 = finder.castView(view, R.id.image_switch1, "field 'image_switch1'");
    view = finder.findRequiredView(source, R.id.tv_switch_off1, "field 'tv_switch_off1'");
    target.tv_switch_off1 = finder.castView(view, R.id.tv_switch_off1, "field 'tv_switch_off1'");
    view = finder.findRequiredView(source, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    target.tv_switch_on1 = finder.castView(view, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    view = finder.findRequiredView(source, R.id.image_device_name1, "field 'image_device_name'");
    target.image_device_name = finder.castView(view, R.id.image_device_name1, "field 'image_device_name'");
    view = finder.findRequiredView(source, R.id.tv_device_name1, "field 'tv_device_name1'");
    target.tv_device_name1 = finder.castView(view, R.id.tv_device_name1, "field 'tv_device_name1'");
    // One lookup of the history container serves both as the ll_history field and as the target of
    // the onHistory listener.
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear1, "field 'll_history' and method 'onHistory'");
    target.ll_history = finder.castView(view, R.id.chatdevice_profiles_linear1, "field 'll_history'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onHistory(p0);
      }
    });
    // The switch, middle and timing containers only get listeners; the panel keeps no field for
    // them.
    view = finder.findRequiredView(source, R.id.chatdevice_onoff_linear1, "method 'onSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_middle1, "method 'onCenter'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCenter(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.chatdevice_timing_linear1, "method 'onTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTime(p0);
      }
    });
  }

  /**
   * This clears only the field references. The click listeners stay on the views and still hold
   * the panel.
   */
  @Override public void unbind(T target) {
    target.image_switch1 = null;
    target.tv_switch_off1 = null;
    target.tv_switch_on1 = null;
    target.image_device_name = null;
    target.tv_device_name1 = null;
    target.ll_history = null;
  }
}
