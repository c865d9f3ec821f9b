/*
 * ButterKnife binder for SceneWeekSetting: bind looks up each of the twelve annotated views by id
 * in the source and stores it in the matching field, and unbind nulls those fields.
 * ButterKnife.bind in SceneWeekSetting finds this class by its name, so the two stay paired.
 */
package com.brameria.smartaircondition.chat.view;

import android.view.View;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class SceneWeekSetting$$ViewBinder<T extends SceneWeekSetting> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the inflated layout, and castView fails when
   * the found view isn't the field's type, so every id here must exist with a fitting view.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only names the field in the error raised when binding fails.
    view = finder.findRequiredView(source, R.id.tv_sunday, "field 'tv_sunday'");
    target.tv_sunday = finder.castView(view, R.id.tv_sunday, "field 'tv_sunday'");
    view = finder.findRequiredView(source, R.id.tv_monday, "field 'tv_monday'");
    target.tv_monday = finder.castView(view, R.id.tv_monday, "field 'tv_monday'");
    view = finder.findRequiredView(source, R.id.tv_tuesday, "field 'tv_tuesday'");
    target.tv_tuesday = finder.castView(view, R.id.tv_tuesday, "field 'tv_tuesday'");
    view = finder.findRequiredView(source, R.id.tv_wednesday, "field 'tv_wednesday'");
    target.tv_wednesday = finder.castView(view, R.id.tv_wednesday, "field 'tv_wednesday'");
    view = finder.findRequiredView(source, R.id.tv_thursday, "field 'tv_thursday'");
    target.tv_thursday = finder.castView(view, R.id.tv_thursday, "field 'tv_thursday'");
    view = finder.findRequiredView(source, R.id.tv_friday, "field 'tv_friday'");
    target.tv_friday = finder.castView(view, R.id.tv_friday, "field 'tv_friday'");
    view = finder.findRequiredView(source, R.id.tv_saturday, "field 'tv_saturday'");
    target.tv_saturday = finder.castView(view, R.id.tv_saturday, "field 'tv_saturday'");
    view = finder.findRequiredView(source, R.id.iv_crash, "field 'iv_crash'");
    target.iv_crash = finder.castView(view, R.id.iv_crash, "field 'iv_crash'");
    view = finder.findRequiredView(source, R.id.radio_group, "field 'mRadioGroup'");
    target.mRadioGroup = finder.castView(view, R.id.radio_group, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.rb_left, "field 'rb_left'");
    target.rb_left = finder.castView(view, R.id.rb_left, "field 'rb_left'");
    view = finder.findRequiredView(source, R.id.rb_center, "field 'rb_center'");
    target.rb_center = finder.castView(view, R.id.rb_center, "field 'rb_center'");
    view = finder.findRequiredView(source, R.id.rb_right, "field 'rb_right'");
    target.rb_right = finder.castView(view, R.id.rb_right, "field 'rb_right'");
  }

  /**
   * Only clears the references; the views themselves stay in the layout.
   */
  @Override public void unbind(T target) {
    target.tv_sunday = null;
    target.tv_monday = null;
    target.tv_tuesday = null;
    target.tv_wednesday = null;
    target.tv_thursday = null;
    target.tv_friday = null;
    target.tv_saturday = null;
    target.iv_crash = null;
    target.mRadioGroup = null;
    target.rb_left = null;
    target.rb_center = null;
    target.rb_right = null;
  }
}
