/*
 * Binds the sixteen views of HomeNavigationView into its fields and nulls them on unbind. There
 * are four tabs, and each has a container, an icon, a label and a dot. Each view is looked up by
 * id with findRequiredView and cast to the field's type with castView, in the same order the
 * fields are declared.
 */
package com.brameria.smartaircondition.newhome.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomeNavigationView$$ViewBinder<T extends HomeNavigationView> implements ButterKnife.ViewBinder<T> {
  /**
   * HomeNavigationView calls ButterKnife.bind(this) from onFinishInflate, so source is the bar
   * itself. All sixteen ids must therefore be among its inflated children; a missing one throws,
   * naming the quoted field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every tab follows the same four steps in order: container, icon, label, then dot. Adding a
    // tab means repeating this group and adding matching lines to unbind.
    view = finder.findRequiredView(source, R.id.rl_talk, "field 'rlTalk'");
    target.rlTalk = finder.castView(view, R.id.rl_talk, "field 'rlTalk'");
    view = finder.findRequiredView(source, R.id.iv_talk, "field 'ivTalk'");
    target.ivTalk = finder.castView(view, R.id.iv_talk, "field 'ivTalk'");
    view = finder.findRequiredView(source, R.id.tv_talk, "field 'tvTalk'");
    target.tvTalk = finder.castView(view, R.id.tv_talk, "field 'tvTalk'");
    view = finder.findRequiredView(source, R.id.iv_talk_dot, "field 'ivTalkDot'");
    target.ivTalkDot = finder.castView(view, R.id.iv_talk_dot, "field 'ivTalkDot'");
    view = finder.findRequiredView(source, R.id.rl_list, "field 'rlList'");
    target.rlList = finder.castView(view, R.id.rl_list, "field 'rlList'");
    view = finder.findRequiredView(source, R.id.iv_list, "field 'ivList'");
    target.ivList = finder.castView(view, R.id.iv_list, "field 'ivList'");
    view = finder.findRequiredView(source, R.id.tv_list, "field 'tvList'");
    target.tvList = finder.castView(view, R.id.tv_list, "field 'tvList'");
    view = finder.findRequiredView(source, R.id.iv_list_dot, "field 'ivListDot'");
    target.ivListDot = finder.castView(view, R.id.iv_list_dot, "field 'ivListDot'");
    view = finder.findRequiredView(source, R.id.rl_power, "field 'rlPower'");
    target.rlPower = finder.castView(view, R.id.rl_power, "field 'rlPower'");
    view = finder.findRequiredView(source, R.id.iv_power, "field 'ivPower'");
    target.ivPower = finder.castView(view, R.id.iv_power, "field 'ivPower'");
    view = finder.findRequiredView(source, R.id.tv_power, "field 'tvPower'");
    target.tvPower = finder.castView(view, R.id.tv_power, "field 'tvPower'");
    view = finder.findRequiredView(source, R.id.iv_power_dot, "field 'ivPowerDot'");
    target.ivPowerDot = finder.castView(view, R.id.iv_power_dot, "field 'ivPowerDot'");
    // The container for the fourth tab is bound to the field rl_mime as it stands, and the quoted
    // name matches it, so an error message points at the right field.
    view = finder.findRequiredView(source, R.id.rl_mime, "field 'rl_mime'");
    target.rl_mime = finder.castView(view, R.id.rl_mime, "field 'rl_mime'");
    view = finder.findRequiredView(source, R.id.iv_mime, "field 'ivMime'");
    target.ivMime = finder.castView(view, R.id.iv_mime, "field 'ivMime'");
    view = finder.findRequiredView(source, R.id.tv_mime, "field 'tvMime'");
    target.tvMime = finder.castView(view, R.id.tv_mime, "field 'tvMime'");
    view = finder.findRequiredView(source, R.id.iv_mime_dot, "field 'ivMimeDot'");
    target.ivMimeDot = finder.castView(view, R.id.iv_mime_dot, "field 'ivMimeDot'");
  }

  /**
   * After this, the dot show and hide methods become no-ops through their null checks. show and
   * init, however, use the icons and labels without checks, so they must not run after unbind.
   */
  @Override public void unbind(T target) {
    target.rlTalk = null;
    target.ivTalk = null;
    target.tvTalk = null;
    target.ivTalkDot = null;
    target.rlList = null;
    target.ivList = null;
    target.tvList = null;
    target.ivListDot = null;
    target.rlPower = null;
    target.ivPower = null;
    target.tvPower = null;
    target.ivPowerDot = null;
    target.rl_mime = null;
    target.ivMime = null;
    target.tvMime = null;
    target.ivMimeDot = null;
  }
}
