/*
 * Wires the settings screen's widgets into a SettingActivity instance by looking each view up by
 * id in the finder's source. Four views are stored in the target's fields, and seven get debounced
 * click listeners that forward to target methods. Some views serve both purposes. bind must run
 * before the target reads those fields, and unbind clears the four fields again.
 */
package com.brameria.smartaircondition.setting.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galdarix.uhome.ukong.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T>
{
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source)
	{
		View view;
		// The third argument is only the text that findRequiredView puts in its error when no view
		// with this id exists.
		view = finder.findRequiredView(source, R.id.singlechatsetting_image, "field 'ivFence' and method 'checkFence'");
		target.ivFence = finder.castView(view, R.id.singlechatsetting_image, "field 'ivFence'");
		// The debouncing listener ignores a tap that arrives while an earlier tap is still being
		// handled, so a fast double tap calls the handler once.
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.checkFence(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_real_chat, "field 'tv_real_chat'");
		target.tv_real_chat = finder.castView(view, R.id.tv_real_chat, "field 'tv_real_chat'");
		view = finder.findRequiredView(source, R.id.tv_elec, "field 'tvElec'");
		target.tvElec = finder.castView(view, R.id.tv_elec, "field 'tvElec'");
		view = finder.findRequiredView(source, R.id.iv_disturb_setting, "field 'ivDisturb' and method 'isOnDisturb'");
		target.ivDisturb = finder.castView(view, R.id.iv_disturb_setting, "field 'ivDisturb'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.isOnDisturb(p0);
			}
		});
		// Views that only receive clicks are not stored in fields, so unbind has nothing to clear
		// for them.
		view = finder.findRequiredView(source, R.id.rl_elec, "method 'changeElec'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.changeElec(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.ll_logout, "method 'logou'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.logou(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.tv_common_back, "method 'gobBack'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				// gobBack takes no View, so the clicked view is dropped.
				target.gobBack();
			}
		});
		view = finder.findRequiredView(source, R.id.relative_pw, "method 'changePsw'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.changePsw(p0);
			}
		});
		view = finder.findRequiredView(source, R.id.change_chat, "method 'changeChat'");
		view.setOnClickListener(new DebouncingOnClickListener()
		{
			@Override
			public void doClick(View p0)
			{
				target.changeChat(p0);
			}
		});
	}

	/**
	 * Only the field references are nulled; the click listeners stay attached to the views.
	 */
	@Override
	public void unbind(T target)
	{
		target.ivFence = null;
		target.tv_real_chat = null;
		target.tvElec = null;
		target.ivDisturb = null;
	}
}
