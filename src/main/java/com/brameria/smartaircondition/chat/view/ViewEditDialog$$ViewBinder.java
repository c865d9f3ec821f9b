/*
 * Binds each annotated view field of a ViewEditDialog to the view with the matching id in the
 * given source, and clears those fields again. bind finds each view through the finder, then casts
 * it to the type the dialog declares for that field. unbind sets all fifteen fields back to null
 * so the dialog no longer holds the views. ButterKnife.bind on the dialog runs bind, so the
 * dialog's fields can only be used after that call.
 */
package com.brameria.smartaircondition.chat.view;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class ViewEditDialog$$ViewBinder<T extends com.brameria.smartaircondition.chat.view.ViewEditDialog> implements ButterKnife.ViewBinder<T> {
  /**
   * The source is the object searched for views, here the dialog itself. findRequiredView fails on
   * a missing id instead of returning null, and the quoted text names the field in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    // castView turns the plain View into the field's declared type, so a layout element of a
    // different type makes this step fail.
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.btn_cancle, "field 'btnCancle'");
    target.btnCancle = finder.castView(view, R.id.btn_cancle, "field 'btnCancle'");
    view = finder.findRequiredView(source, R.id.tv_result, "field 'tvResult'");
    target.tvResult = finder.castView(view, R.id.tv_result, "field 'tvResult'");
    view = finder.findRequiredView(source, R.id.rb_group, "field 'rbGroup'");
    target.rbGroup = finder.castView(view, R.id.rb_group, "field 'rbGroup'");
    view = finder.findRequiredView(source, R.id.rb_left, "field 'rbLeft'");
    target.rbLeft = finder.castView(view, R.id.rb_left, "field 'rbLeft'");
    view = finder.findRequiredView(source, R.id.rb_center, "field 'rbCenter'");
    target.rbCenter = finder.castView(view, R.id.rb_center, "field 'rbCenter'");
    view = finder.findRequiredView(source, R.id.rb_repeate, "field 'rbRepeate'");
    target.rbRepeate = finder.castView(view, R.id.rb_repeate, "field 'rbRepeate'");
    // The dialog declares the seven day fields as ItemGreenCircle, so the layout must use that
    // view type for each day id.
    view = finder.findRequiredView(source, R.id.tv_sunday, "field 'tvSunday'");
    target.tvSunday = finder.castView(view, R.id.tv_sunday, "field 'tvSunday'");
    view = finder.findRequiredView(source, R.id.tv_monday, "field 'tvMonday'");
    target.tvMonday = finder.castView(view, R.id.tv_monday, "field 'tvMonday'");
    view = finder.findRequiredView(source, R.id.tv_tuesday, "field 'tvTuesday'");
    target.tvTuesday = finder.castView(view, R.id.tv_tuesday, "field 'tvTuesday'");
    view = finder.findRequiredView(source, R.id.tv_wednesday, "field 'tvWednesday'");
    target.tvWednesday = finder.castView(view, R.id.tv_wednesday, "field 'tvWednesday'");
    view = finder.findRequiredView(source, R.id.tv_thursday, "field 'tvThursday'");
    target.tvThursday = finder.castView(view, R.id.tv_thursday, "field 'tvThursday'");
    view = finder.findRequiredView(source, R.id.tv_friday, "field 'tvFriday'");
    target.tvFriday = finder.castView(view, R.id.tv_friday, "field 'tvFriday'");
    view = finder.findRequiredView(source, R.id.tv_saturday, "field 'tvSaturday'");
    target.tvSaturday = finder.castView(view, R.id.tv_saturday, "field 'tvSaturday'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
  }

  /**
   * Mirrors bind field for field, so any newly bound field needs both a lookup in bind and a reset
   * here.
   */
  @Override public void unbind(T target) {
    target.btnConfirm = null;
    target.btnCancle = null;
    target.tvResult = null;
    target.rbGroup = null;
    target.rbLeft = null;
    target.rbCenter = null;
    target.rbRepeate = null;
    target.tvSunday = null;
    target.tvMonday = null;
    target.tvTuesday = null;
    target.tvWednesday = null;
    target.tvThursday = null;
    target.tvFriday = null;
    target.tvSaturday = null;
    target.progress = null;
  }
}
