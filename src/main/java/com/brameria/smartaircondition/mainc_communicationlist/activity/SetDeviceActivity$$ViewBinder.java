/*
 * Fills six package-visible view fields of SetDeviceActivity (the frequency row, its label and
 * four power inputs) from the inflated layout, and clears them again. bind looks up each id
 * through the ButterKnife finder, which fails with the quoted field description if the layout
 * lacks the view, then casts it to the field's declared type.
 */
package com.brameria.smartaircondition.mainc_communicationlist.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class SetDeviceActivity$$ViewBinder<T extends SetDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rl_setdevice_frequency, "field 'rlFrequency'");
    target.rlFrequency = finder.castView(view, R.id.rl_setdevice_frequency, "field 'rlFrequency'");
    view = finder.findRequiredView(source, R.id.tv_setdevice_frequency, "field 'tvFrquency'");
    target.tvFrquency = finder.castView(view, R.id.tv_setdevice_frequency, "field 'tvFrquency'");
    view = finder.findRequiredView(source, R.id.et_setdevice_cooling, "field 'etCoolingInput'");
    target.etCoolingInput = finder.castView(view, R.id.et_setdevice_cooling, "field 'etCoolingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_heating, "field 'etHeatingInput'");
    target.etHeatingInput = finder.castView(view, R.id.et_setdevice_heating, "field 'etHeatingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_cooling_max, "field 'etMaxCoolingInput'");
    target.etMaxCoolingInput = finder.castView(view, R.id.et_setdevice_cooling_max, "field 'etMaxCoolingInput'");
    view = finder.findRequiredView(source, R.id.et_setdevice_heating_max, "field 'etMaxHeatingInput'");
    target.etMaxHeatingInput = finder.castView(view, R.id.et_setdevice_heating_max, "field 'etMaxHeatingInput'");
  }

  /**
   * Nulls the same six fields that bind assigned, so any new binding must be added to both
   * methods.
   */
  @Override public void unbind(T target) {
    target.rlFrequency = null;
    target.tvFrquency = null;
    target.etCoolingInput = null;
    target.etHeatingInput = null;
    target.etMaxCoolingInput = null;
    target.etMaxHeatingInput = null;
  }
}
