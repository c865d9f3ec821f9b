/*
 * Wires HomeMimeFragment's layout. Six views go into fields, and seven views get click listeners
 * that call the fragment's handler methods, two of them also stored as fields. Each listener is
 * ButterKnife's DebouncingOnClickListener. After one click it ignores further clicks until the
 * main thread re-enables it on its next message. unbind clears only the six fields.
 */
package com.brameria.smartaircondition.newhome.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class HomeMimeFragment$$ViewBinder<T extends HomeMimeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.tv_nickname, "field 'tv_nickname'");
    target.tv_nickname = (TextView) finder.castView(view, R.id.tv_nickname, "field 'tv_nickname'");
    view = (View) finder.findRequiredView(source, R.id.image_photo, "field 'image_photo'");
    target.image_photo = (ImageView) finder.castView(view, R.id.image_photo, "field 'image_photo'");
    view = (View) finder.findRequiredView(source, R.id.tv_current_version, "field 'tvCurrentVersion'");
    target.tvCurrentVersion = (TextView) finder.castView(view, R.id.tv_current_version, "field 'tvCurrentVersion'");
    view = (View) finder.findRequiredView(source, R.id.tv_system_msg_dot, "field 'tvSystemMsgDot'");
    target.tvSystemMsgDot = (TextView) finder.castView(view, R.id.tv_system_msg_dot, "field 'tvSystemMsgDot'");
    // This one view is both stored in tvOnlineMedical and wired to airOnlieMedical. The quoted
    // text names both in the error if the id is missing.
    view = (View) finder.findRequiredView(source, R.id.tv_online_medical, "field 'tvOnlineMedical' and method 'airOnlieMedical'");
    target.tvOnlineMedical = (TextView) finder.castView(view, R.id.tv_online_medical, "field 'tvOnlineMedical'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.airOnlieMedical();
      }
    });
    // The tv_online_website view goes into the field named tvTest, and its click calls
    // turnToWebsite with the clicked view.
    view = (View) finder.findRequiredView(source, R.id.tv_online_website, "field 'tvTest' and method 'turnToWebsite'");
    target.tvTest = (TextView) finder.castView(view, R.id.tv_online_website, "field 'tvTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.turnToWebsite(
          p0
        );
      }
    });
    // Click-only bindings like this one are not stored in fields, so unbind has nothing to clear
    // for them.
    view = (View) finder.findRequiredView(source, R.id.ll_item, "method 'turnToSystemMsg'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.turnToSystemMsg();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.relative_photo, "method 'pickPhoto'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.pickPhoto(
          p0
        );
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_online_shopping, "method 'turnToChromeForShopping'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.turnToChromeForShopping(
          p0
        );
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tv_setting, "method 'turnToSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.turnToSetting(
          p0
        );
      }
    });
    view = (View) finder.findRequiredView(source, R.id.ll_check_version, "method 'checkVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0) {
        target.checkVersion(
          p0
        );
      }
    });
  }

  /**
   * Only the fields are cleared. The click listeners stay on their views and still reference the
   * target.
   */
  @Override public void unbind(T target) {
    target.tv_nickname = null;
    target.image_photo = null;
    target.tvCurrentVersion = null;
    target.tvSystemMsgDot = null;
    target.tvOnlineMedical = null;
    target.tvTest = null;
  }
}
