/*
 * Sends a fixed text instruction and a label to show for each of five buttons, through a
 * registered callback with type "6". Power keeps its on/off state in the switch image's tag,
 * starting off; the other buttons keep no state. Listeners and the starting tag are set in
 * onFinishInflate, so the panel works only when inflated from a layout that holds these ids.
 */
package com.brameria.smartaircondition.chat.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdarix.uhome.ukong.R;

public class KGKJControllerPanel extends RelativeLayout implements View.OnClickListener {
	/**
	 * Tag values for the switch image; only their equality matters.
	 */
	private static final int STATUE_ON = 4353;
	private static final int STATUE_OFF = 4354;
	private KGTVControllerPanel.InstCallback mCallback;

	private ImageView iv_switch;

	public KGKJControllerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KGKJControllerPanel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public KGKJControllerPanel(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initView must run first, because it assigns iv_switch, which initPanelStatues then tags.
		initView();
		initPanelStatues();
	}

	public void initView() {
		findViewById(R.id.ll_kgkj_power).setOnClickListener(this);
		findViewById(R.id.ll_kgkj_speed).setOnClickListener(this);
		findViewById(R.id.ll_kgkj_auto).setOnClickListener(this);
		findViewById(R.id.ll_kgkj_sleep).setOnClickListener(this);
		findViewById(R.id.ll_kgkj_onoff).setOnClickListener(this);
		iv_switch = (ImageView) findViewById(R.id.image_switch);
	}

	@Override
	public void onClick(View view) {
		if (mCallback != null) {
			String inst = null;
			String show = null;
			switch (view.getId()) {
			case R.id.ll_kgkj_power:// 电源
				// The tag is unboxed in the comparisons, so initPanelStatues must have set it.
				// Each tap flips the tag and the image: from off it sends T_ON, and from on it
				// sends T_OFF.
				Integer statues = (Integer) iv_switch.getTag();
				if (statues == STATUE_OFF) {
					inst = "T_ON";
					show = "开";
					iv_switch.setTag(STATUE_ON);
					iv_switch.setImageResource(R.drawable.new_switch_on);
				} else if (statues == STATUE_ON){
					inst = "T_OFF";
					show = "关";
					iv_switch.setTag(STATUE_OFF);
					iv_switch.setImageResource(R.drawable.new_switch_off);
				}
				break;
			case R.id.ll_kgkj_speed:// 风速
				inst = "T_FANSPEED";
				show = "风速";
				break;
			case R.id.ll_kgkj_auto:// 自动
				inst = "T_AUTO";
				show = "自动";
				break;
			case R.id.ll_kgkj_sleep:// 睡眠
				inst = "T_SLEEP";
				show = "睡眠";
				break;
			case R.id.ll_kgkj_onoff:// 启/停
				inst = "T_ONOFF";
				show = "启/停";
				break;
			}
			mCallback.callback("6", inst, show);
		}
	}

	public void resetClickable() {
		setClickable(true);
	}

	public void initPanelStatues() {
		iv_switch.setTag(STATUE_OFF);
	}

	/**
	 * Until this is called, onClick does nothing, and the power state does not change.
	 */
	public void registCallback(KGTVControllerPanel.InstCallback mCallback) {
		this.mCallback = mCallback;
	}
}
