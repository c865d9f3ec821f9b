/*
 * First guide screen: shows an image sized to the screen and a two-color hint, and its next button
 * opens the Wi-Fi setup screen when started with isFromInner true, or the second guide screen
 * otherwise.
 */
package com.brameria.smartaircondition.guide.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.TextViewUtil;
import com.brameria.smartaircondition.wifi.activity.WifiSetting;

public class GuideActivityFir extends BaseActivity {
	private ImageView guide_iv_1;
	private TextView guide_tv_1;
	private int screenWidth;
	private static final String[] TEXT_SHOW = {"温馨提示：","这个过程可能需要您确认打开蓝牙和wifi,如果已经准备好了，按“下一步”开始吧~"};
	/**
	 * Read from the launching intent; when the extra is absent it is false, which leads to the
	 * second guide screen.
	 */
	private boolean isFromInner;
	@Override
	public void setContentLayout() {
		setContentView(R.layout.layout_guide_fragment_1);
		isFromInner=getIntent().getBooleanExtra("isFromInner", false);
	}
	
	@Override
	public void dealLogicBeforeInitView() {
		screenWidth=DensityUtil.getWidth(getApplicationContext());
		
	}

	@Override
	public void initView() {
		guide_iv_1=(ImageView) findViewById(R.id.guide_iv_1);
		guide_tv_1=(TextView) findViewById(R.id.guide_tv_1);
		findViewById(R.id.guide_button_1).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
		// Image height is 25/27 of the screen width with integer division, e.g. 1080 px wide gives
		// 1000 px.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth*25/27);
		guide_iv_1.setLayoutParams(params);
		
		int color_red=getResources().getColor(R.color.primary_red);
		int color_gray=getResources().getColor(R.color.text_color_gray);
		// Colors pair with TEXT_SHOW by index: red for the heading, gray for the message.
		int[] colors={color_red,color_gray};
		TextViewUtil.textColorSpan(TEXT_SHOW, guide_tv_1, colors);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		
		case R.id.guide_button_1:
			Intent intent;
			if(isFromInner){
				intent=new Intent(getApplicationContext(), WifiSetting.class);
			}else {
				 intent=new Intent(getApplicationContext(), GuideActivityS.class);
			}
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
