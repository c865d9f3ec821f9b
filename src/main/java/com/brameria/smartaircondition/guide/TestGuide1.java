/*
 * First guide screen: it sets its layout, then records the screen width in pixels-or-units
 * returned by DensityUtil; view binding, post-setup logic and click handling are left empty.
 */
package com.brameria.smartaircondition.guide;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.DensityUtil;

/**
 * 指导页面 -- 第一个
 *
 */
public class TestGuide1 extends BaseActivity{

	private int screenWidth;
	/**
	 * Two display strings: a heading, then a prompt asking the user to confirm Bluetooth and Wi-Fi
	 * are on before pressing "next".
	 */
	private static final String[] TEXT_SHOW = { "温馨提示：" , "这个过程可能需要您确认打开蓝牙和wifi,\n如果已经准备好了，按“下一步”开始吧~"};

	private TextView guide_tv_1;
	private ImageView guide_iv_1;

	@Override
	public void setContentLayout(){
		// Uses the same layout as GuideActivityS, but initView binds none of its views.
		setContentView(R.layout.layout_guide_fragment_2);
	}

	@Override
	public void dealLogicBeforeInitView(){
		// 屏幕宽度
		screenWidth = DensityUtil.getWidth(getApplicationContext());
	}

	@Override
	public void initView(){
	}

	@Override
	public void dealLogicAfterInitView(){
	}

	@Override
	public void onClickEvent(View v){
	}

}
