/*
 * Binds and releases the six view fields of a Setting screen through ButterKnife's Finder. bind
 * looks up each required view by its resource ID in the source and casts it into the matching
 * field. unbind nulls the same fields, so the target no longer holds references to those views.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.setting.view.ViewElecPrice;

public class Setting$$ViewBinder<T extends Setting> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The third argument names the field in the error ButterKnife reports when the required view
    // is absent from the source.
    view = finder.findRequiredView(source, R.id.view_elec_price_root, "field 'mViewElecPrice'");
    target.mViewElecPrice = finder.castView(view, R.id.view_elec_price_root, "field 'mViewElecPrice'");
    view = finder.findRequiredView(source, R.id.tv_phone, "field 'tv_phone'");
    target.tv_phone = finder.castView(view, R.id.tv_phone, "field 'tv_phone'");
    view = finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = finder.castView(view, R.id.tv_nickname, "field 'tv_nickname'");
    view = finder.findRequiredView(source, R.id.tv_real_chat, "field 'tv_real_chat'");
    target.tv_real_chat = finder.castView(view, R.id.tv_real_chat, "field 'tv_real_chat'");
    view = finder.findRequiredView(source, R.id.image_photo, "field 'image_photo'");
    target.image_photo = finder.castView(view, R.id.image_photo, "field 'image_photo'");
    // The field and its ID have different names here: ivFence is filled from
    // singlechatsetting_image.
    view = finder.findRequiredView(source, R.id.singlechatsetting_image, "field 'ivFence'");
    target.ivFence = finder.castView(view, R.id.singlechatsetting_image, "field 'ivFence'");
  }

  /**
   * Clears exactly the six fields that bind sets, so a field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.mViewElecPrice = null;
    target.tv_phone = null;
    target.tv_nickname = null;
    target.tv_real_chat = null;
    target.image_photo = null;
    target.ivFence = null;
  }
}
