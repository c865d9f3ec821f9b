/*
 * Shows a full-width dialog at the bottom of the screen for choosing which weekdays apply, with
 * three modes set by a radio group. The constructor inflates the layout, binds the views, sizes
 * the window, builds the Sunday-to-Saturday list and attaches listeners. initView uses the bound
 * views, so it has to run after ButterKnife.bind. initDisplay turns a list of day indexes (0–6, or
 * 7 for none) into the selection shown. The confirm button turns the selection back into such a
 * list and passes it to the listener, together with a JSON copy and the stored position.
 * showProgress, showFail and showSucc let the caller show the result of that confirm.
 */
package com.brameria.smartaircondition.chat.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

public class ViewEditDialog extends Dialog implements View.OnClickListener {
	@Bind(R.id.btn_confirm)
	Button btnConfirm;
	@Bind(R.id.btn_cancle)
	Button btnCancle;
	@Bind(R.id.tv_result)
	TextView tvResult;

	@Bind(R.id.rb_group)
    RadioGroup rbGroup;
	@Bind(R.id.rb_left)
	RadioButton rbLeft;
	@Bind(R.id.rb_center)
	RadioButton rbCenter;
	@Bind(R.id.rb_repeate)
	RadioButton rbRepeate;

	@Bind(R.id.tv_sunday)
	ItemGreenCircle tvSunday;
	@Bind(R.id.tv_monday)
	ItemGreenCircle tvMonday;
	@Bind(R.id.tv_tuesday)
	ItemGreenCircle tvTuesday;
	@Bind(R.id.tv_wednesday)
	ItemGreenCircle tvWednesday;
	@Bind(R.id.tv_thursday)
	ItemGreenCircle tvThursday;
	@Bind(R.id.tv_friday)
	ItemGreenCircle tvFriday;
	@Bind(R.id.tv_saturday)
	ItemGreenCircle tvSaturday;


	@Bind(R.id.progress)
	ProgressBar progress;

	/**
	 * Receives the confirm result; while it is null, pressing confirm does nothing.
	 */
	private OnEditDialogButtonClickListener listener;

	/**
	 * Holds the day views in index order, 0 = Sunday to 6 = Saturday. A view's place in this list
	 * is its day value in initDisplay and in the confirm result.
	 */
	private List<ItemGreenCircle> tvList;
	/**
	 * Day labels keyed by the same 0–6 index as tvList.
	 */
	public static final SparseArray<String> map = new SparseArray<String>();
	static {
		map.put(0, "周日");
		map.put(1, "周一");
		map.put(2, "周二");
		map.put(3, "周三");
		map.put(4, "周四");
		map.put(5, "周五");
		map.put(6, "周六");

	}

	private static int default_height = LayoutParams.WRAP_CONTENT;


	/**
	 * Set by setPosition and handed back unchanged with every confirm.
	 */
	private int position;

	public ViewEditDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_edit_t);
		ButterKnife.bind(this);

		initView(context);

	}

	private void initView(Context context) {

		setCanceledOnTouchOutside(false);

		Window window = this.getWindow();

		LayoutParams lp = window.getAttributes();
		// Only the width is used, so the dialog spans the full screen width.
		int[] wh = getSrceenPixels(context);
		lp.width = wh[0];

		lp.height = default_height;

		lp.gravity = Gravity.BOTTOM;


		window.setAttributes(lp);
		window.setWindowAnimations(R.style.displayStyle);

		createItemGreenList();

		setOnClickListener();

	}

	private void setOnClickListener() {
		btnConfirm.setOnClickListener(this);
		btnCancle.setOnClickListener(this);
		// Left mode makes the day views clickable; the other modes turn clicking off for all of
		// them.
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
					case R.id.rb_left:
						setTtemGreenCanClick(true);
						break;
					case R.id.rb_center:
						setTtemGreenCanClick(false);
						break;
					case R.id.rb_right:
						setTtemGreenCanClick(false);
						break;
					case R.id.rb_repeate:
						setTtemGreenCanClick(false);
						break;
				}
            }
        });
		//添加点击监听事件
		for(int index = 0 ; index < tvList.size();index++){
			tvList.get(index).setOnClickListener(this);
		}

	}


	/**
	 * Passes the same flag to all seven day views without changing their checked state.
	 */
	private void setTtemGreenCanClick(boolean canClick){
		for (int index = 0; index < tvList.size(); index++) {
			tvList.get(index).setCanClick(canClick);
		}
		setResultShow();
	}

	private void createItemGreenList() {
		tvList = new ArrayList<ItemGreenCircle>();
		tvList.add(tvSunday);
		tvList.add(tvMonday);
		tvList.add(tvTuesday);
		tvList.add(tvWednesday);
		tvList.add(tvThursday);
		tvList.add(tvFriday);
		tvList.add(tvSaturday);
	}

	/**
	 * Flips the checked state of the day view with the clicked id and stops at the first match; an
	 * id that no day view has changes nothing.
	 */
	private void setHandleItemGreenClick(View v) {

		for(int index = 0 ; index < tvList.size();index++){
			ItemGreenCircle itemGreenCircle = tvList.get(index);
			if(v.getId() == itemGreenCircle.getId()){
				itemGreenCircle.setChecked(!itemGreenCircle.isChecked());
				break;
			}
		}

		setResultShow();
	}



	private void setResultShow() {
	}

	/**
	 * For [] or [7], clears all days and selects center mode. For [1,3], clears all days, checks
	 * Monday and Wednesday, and selects left mode. A list of exactly seven entries selects repeat
	 * mode and leaves the day checks as they are.
	 */
	public void initDisplay(List<Integer> list) {
		if (list.isEmpty()) {
			showItemGreenAll(false);
			rbCenter.setChecked(true);
		} else if (list.size() == 1) {
			Integer index = list.get(0);

			// 7 stands for no weekday selected
			if (index == 7) {
				showItemGreenAll(false);
				rbCenter.setChecked(true);
			} else {

				showItemGreenAll(false);
				showItemGreenWithList(list);
				rbLeft.setChecked(true);
			}
		} else if (list.size() == 7) {
			rbRepeate.setChecked(true);
		} else {
			showItemGreenAll(false);
			showItemGreenWithList(list);
			rbLeft.setChecked(true);
		}
	}

	public void showItemGreenAll(boolean isChecked) {
		for (int index = 0; index < tvList.size(); index++) {
			tvList.get(index).setChecked(isChecked);
		}
	}

	/**
	 * Only sets checks and never clears them; each value is used directly as an index into tvList.
	 */
	public void showItemGreenWithList(List<Integer> list) {

		for (int indexlist = 0; indexlist < list.size(); indexlist++) {
			int index = list.get(indexlist);
			tvList.get(index).setChecked(true);
		}
	}

	/**
	 * Returns {width, height} of the default display in pixels.
	 */
	private int[] getSrceenPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int[] widthAndHeight = { dm.widthPixels, dm.heightPixels };

		return widthAndHeight;

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_cancle:
			dismiss();
			break;
		case R.id.btn_confirm:
			if (listener != null) {
				JSONArray ja = new JSONArray();
				List<Integer> list = new ArrayList<Integer>();
				// In left mode, checked Monday and Friday give [1,5], and no checked day gives
				// [7].
				if(rbLeft.isChecked()){
					for (int indexTv = 0; indexTv < tvList.size(); indexTv++) {
						ItemGreenCircle itemGreenCircle = tvList.get(indexTv);

						if (itemGreenCircle.isChecked()) {
							list.add(indexTv);
							ja.add(indexTv);
						}
					}
					if (list.isEmpty()) {
						list.add(7);
						ja.add(7);
					}
				}else if(rbCenter.isChecked()){
					list.add(7);
					ja.add(7);
				}else if(rbRepeate.isChecked()){
					// Repeat mode always sends 0–6, whatever the day views show.
					for (int indexTv = 0; indexTv < 7; indexTv++) {
						list.add(indexTv);
						ja.add(indexTv);
					}
				}

				// list and ja carry the same values; a mode with no radio button checked sends
				// both empty.
				listener.onConfirmClicked(list,ja,position);
			}
			break;
		default:
			setHandleItemGreenClick(v);
			break;
		}
	}

	public void setEditDialogButtonClickListener(OnEditDialogButtonClickListener listener) {
		this.listener = listener;

	}

	public void showSucc() {
		dismiss();
	}

	/**
	 * Hides both buttons and shows the spinner while the caller processes the confirm.
	 */
	public void showProgress() {
		rbGroup.setEnabled(false);
		btnCancle.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		btnConfirm.setVisibility(View.GONE);

	}

	/**
	 * Restores the buttons and changes the confirm label so the user can send again.
	 */
	public void showFail() {
		rbGroup.setEnabled(true);
		btnCancle.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText("重试");
	}

	public interface OnEditDialogButtonClickListener {
		void onConfirmClicked(List<Integer> list,Object obj,int position);
	}

	/**
	 * Runs on every show, undoing what showProgress or showFail left, so a reopened dialog starts
	 * with both buttons visible and no spinner.
	 */
	@Override
	public void show() {
		super.show();

		btnCancle.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		btnConfirm.setVisibility(View.VISIBLE);
		btnConfirm.setText("确定");
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
