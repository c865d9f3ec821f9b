/*
 * Welcome screen that plays an entry animation and then opens UHomeLogin. Tapping either of two
 * views opens it straight away. After the views are set up, the current Bluetooth on/off state is
 * stored through sharedp. A crash handler is initialised when the layout is set. Each time the
 * activity starts, it asks the core service binding to upload logs, if a binding is available.
 */
package com.galdarix.uhome.ukong.welcome.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.crash.CrashHandler;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.login.activity.UHomeLogin;
import com.galdarix.uhome.ukong.service.SmartConditionCoreService;
import com.galdarix.uhome.ukong.service.util.CoreServiceHanlder;

public class WelcomeActivityForUhome extends BaseActivity {
	private RelativeLayout rootView;
	private View loginView;
	private View uhomeLoginView;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_welcome);
		// The crash handler is initialised with this activity as soon as the layout is set.
		CrashHandler mCrashHandler = CrashHandler.getInstance();
		mCrashHandler.init(this);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		rootView = (RelativeLayout) findViewById(R.id.root_view);
		loginView = (View) findViewById(R.id.tv_go_on);
		loginView.setOnClickListener(this);
		uhomeLoginView = (View) findViewById(R.id.login_uhome);
		uhomeLoginView.setOnClickListener(this);
		TextView rightTv = (TextView) findViewById(R.id.tv_up_title);
		rightTv.setText("U控");
	}

	@Override
	public void dealLogicAfterInitView() {
		// When the animation ends, its listener opens the login screen, so doing nothing on this
		// screen still moves on.
		rootView.startAnimation(createAnim());
		// 记录本机蓝牙当前是否打开
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, and in that case nothing is
		// stored.
		if (null != mBluetoothAdapter) {
			if (!mBluetoothAdapter.isEnabled()) {
				// 本机没开着蓝牙
				sharedp.setBluetoothStatues(false);
			} else {
				sharedp.setBluetoothStatues(true);
			}
		}
	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_go_on:
		// Both views fall through to the same navigation.
		case R.id.login_uhome:
			Intent tointent = new Intent();
			tointent.setClass(softApplication, UHomeLogin.class);
			startActivity(tointent);
			// Finishing means back from the login screen does not return here.
			finish();
			break;
		default:
			break;
		}
	}

	private Animation createAnim() {
		Animation anim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.welcome_animation);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Intent tointent = new Intent();
				tointent.setClass(softApplication, UHomeLogin.class);
				startActivity(tointent);
				finish();
			}
		});

		return anim;
	}

	@Override
	protected void onStart() {
		 super.onStart();
		 // onStart runs on every return to the foreground, not only on first launch, so an upload
		 // can happen repeatedly.
		 uploadService();
	}

	public void uploadService() {
		SmartConditionCoreService.CoreBind coreBind = CoreServiceHanlder.getInstance().getCoreBind();
		// If no binding is available, the upload is skipped quietly.
		if (coreBind != null) {
			coreBind.uploadLog();
		}
	}
}
