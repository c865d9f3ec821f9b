/*
 * Shows a time-picker dialog with two cyclic numeric wheels, one over 0–23 and one over 0–59, and
 * reports the choice as two-digit text joined by a colon. Each wheel's changing listener stores
 * its new position in mmIndex or ssIndex. getShow formats those two positions directly, and
 * setCurrentShow moves the wheels to given positions or back to the stored ones.
 */
package com.brameria.smartaircondition.chat.wheeldialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.wheeldialog.adapter.NumericWheelAdapter;
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.widget.wheelview.AbstractWheel;
import com.brameria.smartaircondition.widget.wheelview.OnWheelChangedListener;

/**
 * 小时,分钟选择
 * 
 */
public class MomentDailog extends Dialog {
	
	/**
	 * mmAdapter backs the 0–23 wheel and ssAdapter the 0–59 wheel; both use "%02d" labels.
	 */
	private NumericWheelAdapter mmAdapter,ssAdapter;
	private OnWheelChangedListener onWheelMMChangedListener,onWheelSSChangedListener;
	private AbstractWheel wheelMM,wheelSS;

	/**
	 * These hold wheel positions, not label values; getShow formats the positions themselves.
	 */
	private int mmIndex = 0;
	private int ssIndex = 0;

	public MomentDailog(Context context) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_moment);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = DensityUtil.getDensity(context);
		int[] widthAndHeight = DensityUtil.getSrceenPixels(context);
		// Same sizing as the other wheel dialog: screen width minus 70 density-scaled pixels,
		// centered, with height fitting the content.
		params.width = (int) (widthAndHeight[0] - 70 * density);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.displayStyle);

		setCanceledOnTouchOutside(false);
		initView(context);
	}

	private void initView(Context context) {
		((TextView)findViewById(R.id.tv_title)).setText("请选择执行时间");
		wheelMM = (AbstractWheel) findViewById(R.id.wv_mm);
		wheelSS = (AbstractWheel) findViewById(R.id.wv_ss);



		mmAdapter = new NumericWheelAdapter(context, 0, 23, "%02d");
		wheelMM.setViewAdapter(mmAdapter);
		// Cyclic wheels wrap around, so scrolling past 23 or 59 continues from 0.
		wheelMM.setCyclic(true);

		ssAdapter = new NumericWheelAdapter(context, 0, 59, "%02d");
		wheelSS.setViewAdapter(ssAdapter);
		wheelSS.setCyclic(true);

		// 为滚轮添加滑动改变事件
		onWheelMMChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				mmIndex = newValue;
			}
		};
		wheelMM.addChangingListener(onWheelMMChangedListener);

		onWheelSSChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				ssIndex = newValue;
			}
		};
		wheelSS.addChangingListener(onWheelSSChangedListener);



	}
	
	public void setOnConfirmListener(View.OnClickListener l) {
		findViewById(R.id.tv_confirm).setOnClickListener(l);
	}
	
	public String getShow(){
		// For example, mmIndex 7 and ssIndex 5 give "07:05".
		String showCurr = String.format("%02d", mmIndex)+":"+String.format("%02d", ssIndex);
		return showCurr;
	}

	/**
	 * Passing -1 for itemMM means restore the last tracked positions, and itemSS is ignored then.
	 * Only wheelMM is null-checked, because destory clears both wheels together.
	 */
	public void setCurrentShow(int itemMM,int itemSS) {
		if(itemMM == -1){
			itemMM = mmIndex;
			itemSS = ssIndex;
		}
		if (wheelMM != null) {
			wheelMM.setCurrentItem(itemMM);
			wheelSS.setCurrentItem(itemSS);
		}
	}
	
	
	/**
	 * After this, setCurrentShow does nothing and getShow still returns the last tracked time,
	 * since the indexes are left untouched.
	 */
	public void destory(){
		wheelMM =null;
		mmAdapter = null;
		wheelSS =null;
		ssAdapter = null;
	}
	



}
