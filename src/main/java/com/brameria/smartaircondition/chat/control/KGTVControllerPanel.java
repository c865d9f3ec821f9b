/*
 * A RelativeLayout that turns taps on seven child views into instruction codes for a listener.
 * Once inflation finishes, it becomes the click listener of each of those views. Each tap maps the
 * view id to an instruction and a display label and passes them to the registered InstCallback
 * with type "6". Until registCallback supplies a callback, taps are ignored.
 */
package com.brameria.smartaircondition.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

public class KGTVControllerPanel extends RelativeLayout implements View.OnClickListener {

	/**
	 * Holds the last value given to registCallback. It is null until then, and onClick does
	 * nothing while it is null.
	 */
	private InstCallback mCallback;

	public KGTVControllerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGTVControllerPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KGTVControllerPanel(Context context) {
		super(context);
	}

	/**
	 * Child views exist only after inflation ends, so they are looked up here and not in the
	 * constructors. If the layout lacks any of the seven ids, findViewById returns null and the
	 * setOnClickListener call throws.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		findViewById(R.id.ll_kgtv_power).setOnClickListener(this);// 开关
		findViewById(R.id.ll_kgtv_translate).setOnClickListener(this);// AV/TV切换
		findViewById(R.id.ll_kgtv_channel_minus).setOnClickListener(this);// 频道-
		findViewById(R.id.ll_kgtv_channel_plus).setOnClickListener(this);// 频道+
		findViewById(R.id.ll_kgtv_silence).setOnClickListener(this);// 静音
		findViewById(R.id.ll_kgtv_voice_minus).setOnClickListener(this);// 音量-
		findViewById(R.id.ll_kgtv_voice_plus).setOnClickListener(this);// 音量+
	}

	@Override
	public void onClick(View v) {
		if (mCallback != null) {
			// A view id outside the switch leaves both values null, and they are still handed to
			// the callback.
			String inst = null;
			String show = null;
			switch (v.getId()) {
			case R.id.ll_kgtv_power:
				inst = "T_ONOFF";
				show = "开关";
				break;
			case R.id.ll_kgtv_translate:
				inst = "T_AVTV";
				show = "AV/TV切换";
				break;
			case R.id.ll_kgtv_channel_plus:
				inst = "T_P+";
				show = "频道+";
				break;
			case R.id.ll_kgtv_channel_minus:
				inst = "T_P-";
				show = "频道-";
				break;
			case R.id.ll_kgtv_silence:
				inst = "T_MUTE";
				show = "静音";
				break;
			case R.id.ll_kgtv_voice_plus:
				inst = "T_V+";
				show = "声音+";
				break;
			case R.id.ll_kgtv_voice_minus:
				inst = "T_V-";
				show = "声音-";
				break;
			}
			// Every instruction from this panel carries type "6". For example, tapping
			// ll_kgtv_channel_plus sends ("6", "T_P+", "频道+").
			mCallback.callback("6", inst, show);
		}
	}

	/**
	 * Replaces any earlier callback. Passing null stops taps from being forwarded.
	 */
	public void registCallback(InstCallback mCallback) {
		this.mCallback = mCallback;
	}

	/**
	 * This panel only ever calls callback; handleTurn is not invoked here.
	 */
	public interface InstCallback {
		/** 处理旋转角度后的数值 */
		void handleTurn(String type, int turn);

		/** 处理普通指令的回调 */
		void callback(String type, String inst, String show);
	}
}
