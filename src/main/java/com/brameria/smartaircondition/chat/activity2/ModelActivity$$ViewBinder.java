/*
 * Binds the ModelActivity layout's views to the activity's fields and click handlers, and later
 * clears those fields. bind looks up each view by id through the ButterKnife Finder and casts it
 * to the field's declared type. Three containers also get debouncing click listeners that call
 * showTodo, showTime and showSence on the target. unbind nulls the eighteen fields that bind
 * fills, so it belongs after bind.
 */
package com.brameria.smartaircondition.chat.activity2;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

/**
 * Typed on ModelActivity or a subclass, so the field assignments below can reach the
 * package-visible fields declared there.
 */
public class ModelActivity$$ViewBinder<T extends com.brameria.smartaircondition.chat.activity2.ModelActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, which fails rather than returning null when an id
   * is absent from source. The quoted description ("field 'tvTime'" and so on) names what was
   * being bound, for that failure.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.modelxml_lv, "field 'modelxml_lv'");
    target.modelxml_lv = finder.castView(view, R.id.modelxml_lv, "field 'modelxml_lv'");
    view = finder.findRequiredView(source, R.id.include_left, "field 'include_left'");
    // include_left is declared as a plain View, so the looked-up view is assigned directly without
    // castView.
    target.include_left = view;
    view = finder.findRequiredView(source, R.id.include_right, "field 'include_right'");
    target.include_right = finder.castView(view, R.id.include_right, "field 'include_right'");
    view = finder.findRequiredView(source, R.id.view_timing_order, "field 'viewTimeOrder'");
    target.viewTimeOrder = finder.castView(view, R.id.view_timing_order, "field 'viewTimeOrder'");
    view = finder.findRequiredView(source, R.id.model_checkbox, "field 'model_checkbox'");
    target.model_checkbox = finder.castView(view, R.id.model_checkbox, "field 'model_checkbox'");
    view = finder.findRequiredView(source, R.id.rl_checkbox, "field 'rl_checkbox'");
    target.rl_checkbox = finder.castView(view, R.id.rl_checkbox, "field 'rl_checkbox'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.iv_time, "field 'ivTime'");
    target.ivTime = finder.castView(view, R.id.iv_time, "field 'ivTime'");
    view = finder.findRequiredView(source, R.id.tv_sence, "field 'tvSence'");
    target.tvSence = finder.castView(view, R.id.tv_sence, "field 'tvSence'");
    view = finder.findRequiredView(source, R.id.iv_sence, "field 'ivSence'");
    target.ivSence = finder.castView(view, R.id.iv_sence, "field 'ivSence'");
    view = finder.findRequiredView(source, R.id.tv_todo, "field 'tvTodo'");
    target.tvTodo = finder.castView(view, R.id.tv_todo, "field 'tvTodo'");
    view = finder.findRequiredView(source, R.id.iv_todo, "field 'ivTodo'");
    target.ivTodo = finder.castView(view, R.id.iv_todo, "field 'ivTodo'");
    // ll_todo is both a bound field and a click target, so the same looked-up view is cast for
    // llTodo and then given the listener.
    view = finder.findRequiredView(source, R.id.ll_todo, "field 'llTodo' and method 'showTodo'");
    target.llTodo = finder.castView(view, R.id.ll_todo, "field 'llTodo'");
    // DebouncingOnClickListener drops a second click that arrives in the same frame, so a quick
    // double tap runs showTodo once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showTodo();
        }
      });
    view = finder.findRequiredView(source, R.id.modelxml_delete01, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.modelxml_delete01, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.modelxml_add, "field 'btnAdd'");
    target.btnAdd = finder.castView(view, R.id.modelxml_add, "field 'btnAdd'");
    view = finder.findRequiredView(source, R.id.modelxml_yes, "field 'btnExecute'");
    target.btnExecute = finder.castView(view, R.id.modelxml_yes, "field 'btnExecute'");
    view = finder.findRequiredView(source, R.id.modelxml_save, "field 'btnSave'");
    target.btnSave = finder.castView(view, R.id.modelxml_save, "field 'btnSave'");
    view = finder.findRequiredView(source, R.id.tv_clear, "field 'tvClear'");
    target.tvClear = finder.castView(view, R.id.tv_clear, "field 'tvClear'");
    // ll_time and ll_sence only carry click handlers and have no fields, which is why unbind has
    // nothing of theirs to clear.
    view = finder.findRequiredView(source, R.id.ll_time, "method 'showTime'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showTime();
        }
      });
    view = finder.findRequiredView(source, R.id.ll_sence, "method 'showSence'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.showSence();
        }
      });
  }

  /**
   * Nulls each field set in bind. The listeners on ll_todo, ll_time and ll_sence are left on their
   * views; only the activity's references are dropped.
   */
  @Override public void unbind(T target) {
    target.modelxml_lv = null;
    target.include_left = null;
    target.include_right = null;
    target.viewTimeOrder = null;
    target.model_checkbox = null;
    target.rl_checkbox = null;
    target.tvTime = null;
    target.ivTime = null;
    target.tvSence = null;
    target.ivSence = null;
    target.tvTodo = null;
    target.ivTodo = null;
    target.llTodo = null;
    target.btnDelete = null;
    target.btnAdd = null;
    target.btnExecute = null;
    target.btnSave = null;
    target.tvClear = null;
  }
}
