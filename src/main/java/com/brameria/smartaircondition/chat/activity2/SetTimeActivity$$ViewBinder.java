/*
 * Binds twelve views from the source to SetTimeActivity's fields by resource id, and clears the
 * same fields again. bind looks up each view as required and casts it to the type of the field it
 * fills: check boxes, text views, rows and the three custom timing panels. unbind sets all twelve
 * fields back to null so the activity no longer holds its views. Only the activity's own fields
 * are shared; bind must run before any of them is used.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.view.SetTimeKG;
import com.brameria.smartaircondition.chat.view.SetTimeKGHW;
import com.brameria.smartaircondition.chat.view.SetTimeKGKJ;

public class SetTimeActivity$$ViewBinder<T extends SetTimeActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of calls is a required lookup followed by a cast. The description string names the
   * field, so a missing id or a wrong view type reports which field failed.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, since each view is needed only until it is stored in
    // its field.
    View view;
    view = finder.findRequiredView(source, R.id.cb_quickly, "field 'cb_quickly'");
    target.cb_quickly = finder.castView(view, R.id.cb_quickly, "field 'cb_quickly'");
    view = finder.findRequiredView(source, R.id.tv_time_quickly, "field 'tv_time_quickly'");
    target.tv_time_quickly = finder.castView(view, R.id.tv_time_quickly, "field 'tv_time_quickly'");
    view = finder.findRequiredView(source, R.id.cb_late, "field 'cb_late'");
    target.cb_late = finder.castView(view, R.id.cb_late, "field 'cb_late'");
    view = finder.findRequiredView(source, R.id.tv_time_late, "field 'tv_time_late'");
    target.tv_time_late = finder.castView(view, R.id.tv_time_late, "field 'tv_time_late'");
    view = finder.findRequiredView(source, R.id.cb_onetime, "field 'cb_onetime'");
    target.cb_onetime = finder.castView(view, R.id.cb_onetime, "field 'cb_onetime'");
    view = finder.findRequiredView(source, R.id.tv_time_onetime, "field 'tv_time_onetime'");
    target.tv_time_onetime = finder.castView(view, R.id.tv_time_onetime, "field 'tv_time_onetime'");
    view = finder.findRequiredView(source, R.id.rl_quickly, "field 'rl_quickly'");
    target.rl_quickly = finder.castView(view, R.id.rl_quickly, "field 'rl_quickly'");
    view = finder.findRequiredView(source, R.id.rl_late, "field 'rl_late'");
    target.rl_late = finder.castView(view, R.id.rl_late, "field 'rl_late'");
    view = finder.findRequiredView(source, R.id.rl_onetime, "field 'rl_onetime'");
    target.rl_onetime = finder.castView(view, R.id.rl_onetime, "field 'rl_onetime'");
    // These three ids fill fields of custom view types, so the cast checks the view against
    // SetTimeKG, SetTimeKGHW and SetTimeKGKJ, not a plain layout.
    view = finder.findRequiredView(source, R.id.rl_kg, "field 'rl_kg'");
    target.rl_kg = finder.castView(view, R.id.rl_kg, "field 'rl_kg'");
    view = finder.findRequiredView(source, R.id.rl_kghw, "field 'rl_kghw'");
    target.rl_kghw = finder.castView(view, R.id.rl_kghw, "field 'rl_kghw'");
    view = finder.findRequiredView(source, R.id.rl_kgkj, "field 'rl_kgkj'");
    target.rl_kgkj = finder.castView(view, R.id.rl_kgkj, "field 'rl_kgkj'");
  }

  /**
   * Clears exactly the fields set in bind, leaving them null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.cb_quickly = null;
    target.tv_time_quickly = null;
    target.cb_late = null;
    target.tv_time_late = null;
    target.cb_onetime = null;
    target.tv_time_onetime = null;
    target.rl_quickly = null;
    target.rl_late = null;
    target.rl_onetime = null;
    target.rl_kg = null;
    target.rl_kghw = null;
    target.rl_kgkj = null;
  }
}
