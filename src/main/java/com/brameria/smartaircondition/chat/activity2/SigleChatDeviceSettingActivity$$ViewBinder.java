/*
 * Binds eight view fields of the settings activity to views found by id in the source, and wires
 * two click targets to the activity's unbindDevice and checkDeviceRom methods. bind must run
 * before the activity touches those fields; unbind sets the same eight fields back to null.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class SigleChatDeviceSettingActivity$$ViewBinder<T extends com.brameria.smartaircondition.chat.activity2.SigleChatDeviceSettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with the quoted description if the id is missing from the
   * source. castView converts the found view to the field's declared type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
    target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'");
    view = finder.findRequiredView(source, R.id.iv_share, "field 'ivShare'");
    target.ivShare = finder.castView(view, R.id.iv_share, "field 'ivShare'");
    view = finder.findRequiredView(source, R.id.tv_quickly_identify, "field 'tvQuicklyIdentify'");
    // tvQuicklyIdentify and llThreHold are declared as plain View, so no cast is needed.
    target.tvQuicklyIdentify = view;
    view = finder.findRequiredView(source, R.id.tv_thre_hold, "field 'tvThreHold'");
    target.tvThreHold = finder.castView(view, R.id.tv_thre_hold, "field 'tvThreHold'");
    view = finder.findRequiredView(source, R.id.ll_thre_hold, "field 'llThreHold'");
    target.llThreHold = view;
    view = finder.findRequiredView(source, R.id.iv_fence, "field 'ivFence'");
    target.ivFence = finder.castView(view, R.id.iv_fence, "field 'ivFence'");
    view = finder.findRequiredView(source, R.id.ukong_serial, "field 'tvSerial'");
    target.tvSerial = finder.castView(view, R.id.ukong_serial, "field 'tvSerial'");
    view = finder.findRequiredView(source, R.id.tv_rom_version, "field 'tvRomVersion'");
    target.tvRomVersion = finder.castView(view, R.id.tv_rom_version, "field 'tvRomVersion'");
    view = finder.findRequiredView(source, R.id.rl_unbind_device, "method 'unbindDevice'");
    // The debouncing listener drops a second click that arrives while one is still being handled,
    // so a double tap cannot start two unbind or ROM-check flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.unbindDevice();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_rom_check, "method 'checkDeviceRom'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.checkDeviceRom();
      }
    });
  }

  /**
   * Only the field references are cleared here; the click listeners set in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.tvShare = null;
    target.ivShare = null;
    target.tvQuicklyIdentify = null;
    target.tvThreHold = null;
    target.llThreHold = null;
    target.ivFence = null;
    target.tvSerial = null;
    target.tvRomVersion = null;
  }
}
