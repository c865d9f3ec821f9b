/*
 * Fills the view fields of a HomeTopBarView from its inflated layout and clears them again: bind
 * looks up each required child by id, casts it to the field's type and assigns it, and gives each
 * of the three list fields its two views in a fixed order; unbind sets the same nine fields back
 * to null.
 */
package com.brameria.smartaircondition.newhome.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galdarix.uhome.ukong.R;

public class HomeTopBarView$$ViewBinder<T extends HomeTopBarView>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error naming the quoted field when the id is absent, so
        // each of these children must exist in the layout; castView then converts the found view
        // to the field's declared type.
        view = finder.findRequiredView(source, R.id.rl_top_1, "field 'rlTop1'");
        target.rlTop1 = finder.castView(view, R.id.rl_top_1, "field 'rlTop1'");
        view = finder.findRequiredView(source, R.id.rl_top_2, "field 'llTop2'");
        target.llTop2 = finder.castView(view, R.id.rl_top_2, "field 'llTop2'");
        view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
        target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
        view = finder.findRequiredView(source, R.id.iv_add, "field 'ivAdd'");
        target.ivAdd = finder.castView(view, R.id.iv_add, "field 'ivAdd'");
        view = finder.findRequiredView(source, R.id.iv_health_dot, "field 'ivHealthDot'");
        target.ivHealthDot = finder.castView(view, R.id.iv_health_dot, "field 'ivHealthDot'");
        view = finder.findRequiredView(source, R.id.iv_new_friend, "field 'ivNewFriend'");
        target.ivNewFriend = finder.castView(view, R.id.iv_new_friend, "field 'ivNewFriend'");
        // listOf keeps argument order, so index 0 of each list is the use_seven view and index 1
        // the section_two view; HomeTopBarView.showTopTwo(int) relies on all three lists sharing
        // that order.
        target.mLinearLayouts = ButterKnife.Finder.listOf(
                finder.<LinearLayout>findRequiredView(source, R.id.ll_use_seven, "field 'mLinearLayouts'"),
                finder.<LinearLayout>findRequiredView(source, R.id.ll_section_two, "field 'mLinearLayouts'"));
        target.mTextViews = ButterKnife.Finder.listOf(
                finder.<TextView>findRequiredView(source, R.id.tv_use_seven, "field 'mTextViews'"),
                finder.<TextView>findRequiredView(source, R.id.tv_section_two, "field 'mTextViews'"));
        target.mImageViews = ButterKnife.Finder.listOf(
                finder.<ImageView>findRequiredView(source, R.id.iv_use_seven, "field 'mImageViews'"),
                finder.<ImageView>findRequiredView(source, R.id.iv_section_two, "field 'mImageViews'"));
    }

    @Override public void unbind(T target) {
        // Nulling these references means the target no longer holds the child views once unbound.
        target.rlTop1 = null;
        target.llTop2 = null;
        target.tvTitle = null;
        target.ivAdd = null;
        target.ivHealthDot = null;
        target.ivNewFriend = null;
        target.mLinearLayouts = null;
        target.mTextViews = null;
        target.mImageViews = null;
    }
}
