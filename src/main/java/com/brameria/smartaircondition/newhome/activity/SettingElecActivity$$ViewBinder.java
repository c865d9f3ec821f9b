/*
 * Binds SettingElecActivity's views. The listview id is fetched as a required view, cast to
 * ListView and stored in mListView. The back view gets a debounced click listener that calls
 * turnBack. A missing id fails during bind. unbind nulls mListView.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class SettingElecActivity$$ViewBinder<T extends SettingElecActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = (View) finder.findRequiredView(source, R.id.listview, "field 'mListView'");
		target.mListView = (ListView) finder.castView(view, R.id.listview, "field 'mListView'");
		((View) finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					public void doClick(View p1) {
						target.turnBack();
					}
				});
	}

	public void unbind(T target) {
		target.mListView = null;
	}
}
