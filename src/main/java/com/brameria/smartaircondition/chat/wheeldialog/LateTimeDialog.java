/*
 * Shows a dialog with one wheel of text items, each optionally paired with a drawable id, and
 * tracks which row is selected. The constructor sizes and centers the window, and initView binds a
 * LateArrayAdapter to the wheel. initView also registers a changing listener that copies each new
 * wheel position into index. getCurrentItem and getCurrentDrawable read the adapter at that index,
 * and setCurrentShow moves both index and the wheel to a matching label. destory nulls the adapter
 * and wheel, so the getters and setItems must not be called after it.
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
import com.brameria.smartaircondition.util.DensityUtil;
import com.brameria.smartaircondition.util.StringUtil;
import com.brameria.smartaircondition.widget.wheelview.AbstractWheel;
import com.brameria.smartaircondition.widget.wheelview.OnWheelChangedListener;
import com.brameria.smartaircondition.widget.wheelview.adapter.AbstractWheelTextAdapter;

public class LateTimeDialog extends Dialog {

	private LateArrayAdapter lateArrayAdapter;
	private OnWheelChangedListener onWheelChangedListener;
	private TextView tv_title;
	private AbstractWheel wheel;

	protected LateTimeDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Selected row position, written by the wheel's changing listener and by setCurrentShow; both
	 * getters index the adapter with it.
	 */
	private int index = 0;

	/**
	 * @param context
	 * @param items
	 * @param title
	 */
	public LateTimeDialog(Context context, String[] items, String title) {
		super(context, R.style.dialog);
		setContentView(R.layout.dialog_late);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		float density = DensityUtil.getDensity(context);
		int[] widthAndHeight = DensityUtil.getSrceenPixels(context);
		// Dialog width is the screen width minus 70 density-scaled pixels. For example, a 1080px
		// screen at density 3 gives 1080 - 210 = 870px.
		params.width = (int) (widthAndHeight[0] - 70 * density); 
		params.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.displayStyle);

		setCanceledOnTouchOutside(false);
		initView(context, title, items);
	}

	/**
	 * Replaces labels and drawables on the existing adapter, then re-attaches it and puts the
	 * wheel on row 0. itemDrawables may be null, in which case getCurrentDrawable returns -1.
	 */
	public void setItems(String[] items, int[] itemDrawables) {
		lateArrayAdapter.setDateList(items, itemDrawables);
		wheel.setViewAdapter(lateArrayAdapter);
		wheel.setCurrentItem(0);
		wheel.invalidate();
	}

	/**
	 * Looks the view up on every call, so this works from initView before any other field is set.
	 */
	public void setTitle(String title){
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
	}

	private void initView(Context context, String title, String[] items) {
		setTitle(title);
		wheel = (AbstractWheel) findViewById(R.id.wv);

		lateArrayAdapter = new LateArrayAdapter(context, items);
		wheel.setViewAdapter(lateArrayAdapter);
		wheel.setCurrentItem(0);

		// 为滚轮添加滑动改变事件
		onWheelChangedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Keeps index equal to the wheel's latest position, so the getters see what the
				// user scrolled to without querying the wheel.
				index = newValue; 
			}
		};
		wheel.addChangingListener(onWheelChangedListener);
	}

	/**
	 * 返回 lateArrayAdapter.getItemText(index);
	 */
	public CharSequence getCurrentItem() {
		return lateArrayAdapter.getItemText(index);
	}


	// 集成显示图片的功能
	public int getCurrentDrawable(){
		return lateArrayAdapter.getItemDrawable(index);
	}


	public void destory() {
		onWheelChangedListener = null;
		lateArrayAdapter = null;
		wheel = null;
	}


	public static class LateArrayAdapter extends AbstractWheelTextAdapter {

		private String[] dataList;

		private int[] drawableList; // 图片id数组

		protected LateArrayAdapter(Context context, String[] dataList) {
			super(context, R.layout.item_settime_late, R.id.tv_late_time);
			this.dataList = dataList;
		}

		protected LateArrayAdapter(Context context, String[] dataList, int[] drawableList) {
			super(context, R.layout.item_settime_late, R.id.tv_late_time);
			this.dataList = dataList;
			this.drawableList = drawableList;
		}




		@Override
		public int getItemsCount() {
			return dataList.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return dataList[index];
		}

		public void setDateList(String[] dataList, int[] drawableList) {
			this.dataList = dataList;
			this.drawableList = drawableList;
		}

		@Override
		protected int getItemDrawable(int index) {
			// With no drawable array this returns -1. Otherwise the array must be at least as long
			// as dataList, or indexing past its end throws.
			return drawableList == null ? -1 :drawableList[index];
		}
	}

	public void setOnConfirmListener(View.OnClickListener l) {
		findViewById(R.id.tv_confirm).setOnClickListener(l);
	}

	/**
	 * Searches the labels for an exact match: for items {"10","20","30"} and item "30", index
	 * becomes 2. If no label matches, index keeps its previous value, while a null or empty item
	 * resets it to 0. The adapter and wheel null checks let this run after destory without moving
	 * anything.
	 */
	public void setCurrentShow(String item) {
		if (!StringUtil.isNullOrEmpty(item)) {
			for (int i = 0; lateArrayAdapter != null && i < lateArrayAdapter.getItemsCount(); i++) {
				if (lateArrayAdapter.getItemText(i).equals(item)) {
					index = i;
					break;
				}
			}
		} else {
			index = 0;
		}
		if (wheel != null) {
			wheel.setCurrentItem(index);
		}
	}
}
