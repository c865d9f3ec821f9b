/*
 * Copies views out of an inflated layout into the sixteen view fields of a KGHWControllerPanel,
 * and clears them again. bind looks up each id in source through the finder, casts the found view
 * to the field's type and stores it in target. unbind sets the same sixteen fields back to null.
 * The two methods must list the same fields, so a field added to one belongs in the other too.
 */
package com.brameria.smartaircondition.chat.control;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class KGHWControllerPanel$$ViewBinder<T extends KGHWControllerPanel> implements ButterKnife.ViewBinder<T> {

  /**
   * Each lookup uses findRequiredView, so an id absent from the layout makes binding fail rather
   * than leave a null field. The quoted text names the field in that failure's message.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_switch_off, "field 'tv_switch_off'");
    target.tv_switch_off = finder.castView(view, R.id.tv_switch_off, "field 'tv_switch_off'");
    view = finder.findRequiredView(source, R.id.tv_switch_on, "field 'tv_switch_on'");
    target.tv_switch_on = finder.castView(view, R.id.tv_switch_on, "field 'tv_switch_on'");
    // The field name differs from the id here: the image_switch view is stored in iv_switch, and
    // the message names the field, not the id.
    view = finder.findRequiredView(source, R.id.image_switch, "field 'iv_switch'");
    target.iv_switch = finder.castView(view, R.id.image_switch, "field 'iv_switch'");
    view = finder.findRequiredView(source, R.id.image_moshi, "field 'image_moshi'");
    target.image_moshi = finder.castView(view, R.id.image_moshi, "field 'image_moshi'");
    view = finder.findRequiredView(source, R.id.tv_moshi, "field 'tv_moshi'");
    target.tv_moshi = finder.castView(view, R.id.tv_moshi, "field 'tv_moshi'");
    view = finder.findRequiredView(source, R.id.tv_wendu, "field 'tv_wendu'");
    target.tv_wendu = finder.castView(view, R.id.tv_wendu, "field 'tv_wendu'");
    view = finder.findRequiredView(source, R.id.tv_temp, "field 'tv_temp'");
    target.tv_temp = finder.castView(view, R.id.tv_temp, "field 'tv_temp'");
    view = finder.findRequiredView(source, R.id.image_windspeed, "field 'image_windspeed'");
    target.image_windspeed = finder.castView(view, R.id.image_windspeed, "field 'image_windspeed'");
    view = finder.findRequiredView(source, R.id.tv_windspeed, "field 'tv_windspeed'");
    target.tv_windspeed = finder.castView(view, R.id.tv_windspeed, "field 'tv_windspeed'");
    view = finder.findRequiredView(source, R.id.image_windoption, "field 'image_windoption'");
    target.image_windoption = finder.castView(view, R.id.image_windoption, "field 'image_windoption'");
    view = finder.findRequiredView(source, R.id.tv_windoption, "field 'tv_windoption'");
    target.tv_windoption = finder.castView(view, R.id.tv_windoption, "field 'tv_windoption'");
    // The five LinearLayout rows follow. ll_history is bound to the profiles row,
    // chatdevice_profiles_linear, whose background setHistoryEnable changes.
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear, "field 'll_history'");
    target.ll_history = finder.castView(view, R.id.chatdevice_profiles_linear, "field 'll_history'");
    view = finder.findRequiredView(source, R.id.chatdevice_mode_linear, "field 'll_mode'");
    target.ll_mode = finder.castView(view, R.id.chatdevice_mode_linear, "field 'll_mode'");
    view = finder.findRequiredView(source, R.id.chatdevice_temp_linear, "field 'll_temp'");
    target.ll_temp = finder.castView(view, R.id.chatdevice_temp_linear, "field 'll_temp'");
    view = finder.findRequiredView(source, R.id.chatdevice_windoption_linear, "field 'll_windoption'");
    target.ll_windoption = finder.castView(view, R.id.chatdevice_windoption_linear, "field 'll_windoption'");
    view = finder.findRequiredView(source, R.id.chatdevice_windspeed_linear, "field 'll_windspeed'");
    target.ll_windspeed = finder.castView(view, R.id.chatdevice_windspeed_linear, "field 'll_windspeed'");
  }

  /**
   * Drops every reference taken in bind, so the target holds no views of the layout once it is
   * unbound.
   */
  @Override public void unbind(T target) {
    target.tv_switch_off = null;
    target.tv_switch_on = null;
    target.iv_switch = null;
    target.image_moshi = null;
    target.tv_moshi = null;
    target.tv_wendu = null;
    target.tv_temp = null;
    target.image_windspeed = null;
    target.tv_windspeed = null;
    target.image_windoption = null;
    target.tv_windoption = null;
    target.ll_history = null;
    target.ll_mode = null;
    target.ll_temp = null;
    target.ll_windoption = null;
    target.ll_windspeed = null;
  }
}
