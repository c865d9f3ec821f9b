/*
 * Wires three clicks on ModeDeviceListChoiceActivity's layout to its methods: the back view calls
 * turnBack, the single-choice view calls singleChoice, and the all-choice view calls allChoice.
 * Each view is fetched with findRequiredView, so the layout must contain all three ids. Every
 * listener is debounced. unbind has nothing to clear because bind assigns no field.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class ModeDeviceListChoiceActivity$$ViewBinder<T extends ModeDeviceListChoiceActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		((View) finder.findRequiredView(source, R.id.tv_common_back, "method 'turnBack'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					public void doClick(View p1) {
						target.turnBack();
					}
				});
		((View) finder.findRequiredView(source, R.id.fb_single_choice, "method 'singleChoice'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					public void doClick(View p1) {
						target.singleChoice();
					}
				});
		((View) finder.findRequiredView(source, R.id.fb_all_choice, "method 'allChoice'"))
				.setOnClickListener(new DebouncingOnClickListener() {
					public void doClick(View p1) {
						target.allChoice();
					}
				});
	}

	public void unbind(T target) {
	}
}
