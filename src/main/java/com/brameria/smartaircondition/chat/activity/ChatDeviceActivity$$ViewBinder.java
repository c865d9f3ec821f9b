/*
 * Copies the views of a ChatDeviceActivity layout into the activity's fields and later releases
 * them. bind asks the ButterKnife Finder for each view by resource id, which fails with the quoted
 * field description when the id is missing. It then casts the view to the field's declared type.
 * unbind sets every field that bind assigned back to null. Both methods cover the same thirty
 * fields, so a field added to or removed from one must be matched in the other, or a reference is
 * left behind or a view stays unset.
 */
package com.brameria.smartaircondition.chat.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.control.KGKJControllerPanel;
import com.brameria.smartaircondition.chat.control.KGTVControllerPanel;
import com.brameria.smartaircondition.chat.deviceface.DeviceFaceRelativeLayout;
import com.brameria.smartaircondition.widget.SwipeBackLayout;

/**
 * Typed on T so that any subclass of ChatDeviceActivity is bound by the same lookups; the fields
 * are assigned directly, so they must be visible from this package.
 */
public class ChatDeviceActivity$$ViewBinder<T extends ChatDeviceActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up and assigns the views one at a time in a fixed order; a missing or wrongly typed view
   * throws at that point, leaving the fields before it set and those after it untouched.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch variable reused for each lookup; it holds a view only between the find and the cast.
    View view;
    // The quoted description is used only in the failure message, so it must name the field being
    // filled, here mBtnSend, for the message to point at the right place.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'mBtnSend'");
    target.mBtnSend = finder.castView(view, R.id.btn_send, "field 'mBtnSend'");
    view = finder.findRequiredView(source, R.id.et_sendmessage, "field 'mEditTextContent2'");
    target.mEditTextContent2 = finder.castView(view, R.id.et_sendmessage, "field 'mEditTextContent2'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.tv_device_name, "field 'tv_device_name'");
    target.tv_device_name = finder.castView(view, R.id.tv_device_name, "field 'tv_device_name'");
    view = finder.findRequiredView(source, R.id.tv_device_name1, "field 'tv_device_name1'");
    target.tv_device_name1 = finder.castView(view, R.id.tv_device_name1, "field 'tv_device_name1'");
    view = finder.findRequiredView(source, R.id.tv_device_name_kgkj, "field 'tv_device_name_kgkj'");
    target.tv_device_name_kgkj = finder.castView(view, R.id.tv_device_name_kgkj, "field 'tv_device_name_kgkj'");
    view = finder.findRequiredView(source, R.id.image_device_name, "field 'image_device_name'");
    target.image_device_name = finder.castView(view, R.id.image_device_name, "field 'image_device_name'");
    view = finder.findRequiredView(source, R.id.image_device_name1, "field 'image_device_name1'");
    target.image_device_name1 = finder.castView(view, R.id.image_device_name1, "field 'image_device_name1'");
    // The field and resource names differ here: id in_kghw fills rl_kghw, and in the same way
    // in_kg, in_kgtv and in_kgkj fill rl_kg, rl_kgtv and rl_kgkj.
    view = finder.findRequiredView(source, R.id.in_kghw, "field 'rl_kghw'");
    target.rl_kghw = finder.castView(view, R.id.in_kghw, "field 'rl_kghw'");
    view = finder.findRequiredView(source, R.id.in_kg, "field 'rl_kg'");
    target.rl_kg = finder.castView(view, R.id.in_kg, "field 'rl_kg'");
    // image_switch1 fills chatdevice_onoff_iv1; its partner image_switch, bound last, fills
    // chatdevice_onoff_iv.
    view = finder.findRequiredView(source, R.id.image_switch1, "field 'chatdevice_onoff_iv1'");
    target.chatdevice_onoff_iv1 = finder.castView(view, R.id.image_switch1, "field 'chatdevice_onoff_iv1'");
    view = finder.findRequiredView(source, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    target.tv_switch_on1 = finder.castView(view, R.id.tv_switch_on1, "field 'tv_switch_on1'");
    // The id FaceRelativeLayout is capitalised, while the field is facerelativelayout; the cast
    // targets whatever type that field declares.
    view = finder.findRequiredView(source, R.id.FaceRelativeLayout, "field 'facerelativelayout'");
    target.facerelativelayout = finder.castView(view, R.id.FaceRelativeLayout, "field 'facerelativelayout'");
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear_kgkj, "field 'chatdevice_profiles_linear_kgkj'");
    target.chatdevice_profiles_linear_kgkj = finder.castView(view, R.id.chatdevice_profiles_linear_kgkj, "field 'chatdevice_profiles_linear_kgkj'");
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear_kgtv, "field 'chatdevice_profiles_linear_kgtv'");
    target.chatdevice_profiles_linear_kgtv = finder.castView(view, R.id.chatdevice_profiles_linear_kgtv, "field 'chatdevice_profiles_linear_kgtv'");
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear, "field 'chatdevice_profiles_linear'");
    target.chatdevice_profiles_linear = finder.castView(view, R.id.chatdevice_profiles_linear, "field 'chatdevice_profiles_linear'");
    view = finder.findRequiredView(source, R.id.chatdevice_profiles_linear1, "field 'chatdevice_profiles_linear1'");
    target.chatdevice_profiles_linear1 = finder.castView(view, R.id.chatdevice_profiles_linear1, "field 'chatdevice_profiles_linear1'");
    view = finder.findRequiredView(source, R.id.in_kgtv, "field 'rl_kgtv'");
    target.rl_kgtv = finder.castView(view, R.id.in_kgtv, "field 'rl_kgtv'");
    view = finder.findRequiredView(source, R.id.in_kgkj, "field 'rl_kgkj'");
    target.rl_kgkj = finder.castView(view, R.id.in_kgkj, "field 'rl_kgkj'");
    view = finder.findRequiredView(source, R.id.iv_hat_bg, "field 'iv_hat_bg'");
    target.iv_hat_bg = finder.castView(view, R.id.iv_hat_bg, "field 'iv_hat_bg'");
    view = finder.findRequiredView(source, R.id.tv_up, "field 'tv_up'");
    target.tv_up = finder.castView(view, R.id.tv_up, "field 'tv_up'");
    view = finder.findRequiredView(source, R.id.iv_weather, "field 'iv_weather'");
    target.iv_weather = finder.castView(view, R.id.iv_weather, "field 'iv_weather'");
    view = finder.findRequiredView(source, R.id.rl_weather, "field 'rl_weather'");
    target.rl_weather = finder.castView(view, R.id.rl_weather, "field 'rl_weather'");
    view = finder.findRequiredView(source, R.id.rl_container, "field 'rl_container'");
    target.rl_container = finder.castView(view, R.id.rl_container, "field 'rl_container'");
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.rootView = finder.castView(view, R.id.rootView, "field 'rootView'");
    view = finder.findRequiredView(source, R.id.ivShadow, "field 'ivShadow'");
    target.ivShadow = finder.castView(view, R.id.ivShadow, "field 'ivShadow'");
    view = finder.findRequiredView(source, R.id.iv_common_more, "field 'iv_common_more'");
    target.iv_common_more = finder.castView(view, R.id.iv_common_more, "field 'iv_common_more'");
    view = finder.findRequiredView(source, R.id.ll_common_more, "field 'll_common_more'");
    // There is no cast here, so ll_common_more receives the plain View from the lookup; giving
    // that field a narrower type would need a castView call like the others.
    target.ll_common_more = view;
    view = finder.findRequiredView(source, R.id.tv_switch_on, "field 'tv_switch_on'");
    target.tv_switch_on = finder.castView(view, R.id.tv_switch_on, "field 'tv_switch_on'");
    view = finder.findRequiredView(source, R.id.image_switch, "field 'chatdevice_onoff_iv'");
    target.chatdevice_onoff_iv = finder.castView(view, R.id.image_switch, "field 'chatdevice_onoff_iv'");
  }

  /**
   * Clears the same fields bind set, in the same order, so the activity no longer holds the views;
   * it does no lookups of its own.
   */
  @Override
  public void unbind(T target) {
    target.mBtnSend = null;
    target.mEditTextContent2 = null;
    target.mListView = null;
    target.tv_device_name = null;
    target.tv_device_name1 = null;
    target.tv_device_name_kgkj = null;
    target.image_device_name = null;
    target.image_device_name1 = null;
    target.rl_kghw = null;
    target.rl_kg = null;
    target.chatdevice_onoff_iv1 = null;
    target.tv_switch_on1 = null;
    target.facerelativelayout = null;
    target.chatdevice_profiles_linear_kgkj = null;
    target.chatdevice_profiles_linear_kgtv = null;
    target.chatdevice_profiles_linear = null;
    target.chatdevice_profiles_linear1 = null;
    target.rl_kgtv = null;
    target.rl_kgkj = null;
    target.iv_hat_bg = null;
    target.tv_up = null;
    target.iv_weather = null;
    target.rl_weather = null;
    target.rl_container = null;
    target.rootView = null;
    target.ivShadow = null;
    target.iv_common_more = null;
    target.ll_common_more = null;
    target.tv_switch_on = null;
    target.chatdevice_onoff_iv = null;
  }
}
