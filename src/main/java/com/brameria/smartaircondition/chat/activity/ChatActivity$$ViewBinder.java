/*
 * Fills ChatActivity's four view fields for ButterKnife. bind looks up each required view by id in
 * the source, casts it to the field's type and stores it on the target. unbind sets the same four
 * fields back to null, so the activity stops holding those views.
 */
package com.brameria.smartaircondition.chat.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class ChatActivity$$ViewBinder<T extends ChatActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when an id is absent. The bound
    // layout must therefore contain all four ids.
    view = finder.findRequiredView(source, R.id.iv_hat_bg, "field 'iv_hat_bg'");
    target.iv_hat_bg = finder.castView(view, R.id.iv_hat_bg, "field 'iv_hat_bg'");
    view = finder.findRequiredView(source, R.id.iv_weather, "field 'iv_weather'");
    target.iv_weather = finder.castView(view, R.id.iv_weather, "field 'iv_weather'");
    view = finder.findRequiredView(source, R.id.rl_weather, "field 'rl_weather'");
    target.rl_weather = finder.castView(view, R.id.rl_weather, "field 'rl_weather'");
    view = finder.findRequiredView(source, R.id.tv_up, "field 'tv_up'");
    target.tv_up = finder.castView(view, R.id.tv_up, "field 'tv_up'");
  }

  @Override public void unbind(T target) {
    target.iv_hat_bg = null;
    target.iv_weather = null;
    target.rl_weather = null;
    target.tv_up = null;
  }
}
