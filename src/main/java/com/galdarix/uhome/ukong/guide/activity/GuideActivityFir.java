/*
 * First guide screen: it shows a sized illustration and a two-colour hint, and its button moves on
 * to WifiSetting when the starting intent set isFromInner, otherwise to the second guide screen,
 * GuideActivityS. setContentLayout reads the flag and dealLogicBeforeInitView reads the screen
 * width. dealLogicAfterInitView then uses that width together with the views found in initView.
 */
package com.galdarix.uhome.ukong.guide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.galdarix.uhome.ukong.framework.activity.BaseActivity;
import com.galdarix.uhome.ukong.util.DensityUtil;
import com.galdarix.uhome.ukong.util.TextViewUtil;
import com.galdarix.uhome.ukong.wifi.activity.WifiSetting;

/**
 * 指导页面 -- 第一个
 * 
 */
public class GuideActivityFir extends BaseActivity{

	private int screenWidth;
	private boolean isFromInner;// 标记是否是内部页面
	private static final String[] TEXT_SHOW = { "温馨提示：" , "这个过程可能需要您确认打开蓝牙和wifi,\n如果已经准备好了，按“下一步”开始吧~"};
	private TextView guide_tv_1;
	private ImageView guide_iv_1;

	@Override
	public void setContentLayout(){
		setContentView(R.layout.layout_guide_fragment_1);
		// A missing extra means false, so the normal route leads to GuideActivityS.
		isFromInner = getIntent().getBooleanExtra("isFromInner", false);
	}

	@Override
	public void dealLogicBeforeInitView(){
		// 屏幕宽度
		screenWidth = DensityUtil.getWidth(getApplicationContext());
	}

	@Override
	public void initView(){
		guide_iv_1 = (ImageView) findViewById(R.id.guide_iv_1);
		guide_tv_1 = (TextView) findViewById(R.id.guide_tv_1);
		findViewById(R.id.guide_button_1).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView(){
		// 调整上半部分图片和下半部分文字颜色
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth * 25 / 27));
		guide_iv_1.setLayoutParams(params);

		int color_red = getResources().getColor(R.color.text_color_red);
		int color_gray = getResources().getColor(R.color.text_color_gray);
		int[] colors = { color_red, color_gray };
		// The two TEXT_SHOW segments are passed with the red and gray colours in the same order.
		TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_1, colors);
	}

	@Override
	public void onClickEvent(View v){
		switch (v.getId()){
			case R.id.guide_button_1:
				Intent intent ;
				if(isFromInner){
					intent= new Intent(getApplicationContext(), WifiSetting.class);
				}else{
					intent = new Intent(getApplicationContext(), GuideActivityS.class);
				}
				startActivity(intent);
				break;
		}
	}

}
