/*
 * Lets the user pick devices before opening ModelActivity, either straight away or through a
 * multi-choice dialog. allChoice turns the jump type into a device type filter. It loads the
 * current user's matching devices into my_devices and builds a label array with one extra leading
 * entry. showdialog shows those labels and keeps the dialog's ListView in lv. On confirm, checked
 * positions are mapped back to my_devices and the picked devices go to ModelActivity as the
 * "selectedList" extra. my_devices must stay unchanged between building the dialog and confirming
 * it.
 */
package com.brameria.smartaircondition.newhome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galdarix.uhome.ukong.R;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.framework.activity.BaseActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModeDeviceListChoiceActivity extends BaseActivity {
	private String jumppage;
	private List<FamilyInfoDevice> my_devices;
	private ListView lv;

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_model_choice);
		ButterKnife.bind(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		jumppage = softApplication.getDevicetype_jump();
	}

	@Override
	public void initView() {
		setTitle("模式选择");
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	public void onClickEvent(View view) {
	}

	@OnClick(R.id.tv_common_back)
	public void turnBack() {
		finish();
	}

	@OnClick(R.id.fb_single_choice)
	public void singleChoice() {
		startActivity(new Intent(ModeDeviceListChoiceActivity.this, ModelActivity.class));
	}

	@OnClick(R.id.fb_all_choice)
	public void allChoice() {
		String type = "";
		// Maps the jump type to a type filter: "2" gives "KGHW" and "1" gives "KG". Any other
		// value, null included, keeps the initial empty string.
		if ("2".equals(jumppage)) {
			type = "KGHW";
		} else if ("1".equals(jumppage)) {
			type = "KG";
		}
		my_devices = appDataBaseHelper.getFamilyInfoDevices(db, null, SharedPrefHelper.getInstance().getUserId(), type);
		// entry 0 is the "all devices" item, device i sits at index i + 1
		String[] arrayFruit = new String[my_devices.size() + 1];
		// With three devices the array has four slots: index 0 gets the fixed first label, and
		// devices 0, 1 and 2 fill indexes 1, 2 and 3. With no devices the dialog still shows the
		// single leading entry.
		for (int i = 0; i < arrayFruit.length; i++) {
			arrayFruit[0] = "全部设备";
			if (i > 0) {
				arrayFruit[i] = my_devices.get(i - 1).devName;
			}
		}
		// Every row starts unchecked. The dialog's listener writes check changes back into this
		// same array.
		final boolean[] arrayselected = new boolean[arrayFruit.length];
		for (int i = 0; i < arrayselected.length; i++) {
			arrayselected[i] = false;
		}

		showdialog(this, arrayFruit, "请选择设备", arrayselected);
	}

	/**
	 * arrayFruitSelected is both the dialog's initial check state and the array its listener keeps
	 * updating.
	 */
	private void showdialog(final Context context, final String[] arrayFruit, String title, final boolean[] arrayFruitSelected) {
		Dialog alertDialog = new AlertDialog.Builder(context).setTitle(title)
				.setMultiChoiceItems(arrayFruit, arrayFruitSelected, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						arrayFruitSelected[which] = isChecked;
						// Checking entry 0 checks every list row, entry 0 included, while the
						// array marks all devices true and entry 0 false. Unchecking entry 0
						// clears every row and the whole array. A click on any other row only
						// updates its own slot.
						if (which == 0 && isChecked) {
							for (int i = 0; i < arrayFruit.length; i++) {
								lv.setItemChecked(i, true);
							}
							for (int i = 0; i < arrayFruitSelected.length; i++) {
								arrayFruitSelected[i] = true;
								if (i == 0) {
									arrayFruitSelected[0] = false;
								}
							}
						} else if (which == 0 && !isChecked) {
							for (int i = 0; i < arrayFruit.length; i++) {
								lv.setItemChecked(i, false);
							}
							for (int i = 0; i < arrayFruitSelected.length; i++) {
								arrayFruitSelected[i] = false;
							}
							lv.clearChoices();
						}
					}
				}).setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The selection is read from the list view, not from arrayFruitSelected.
						// Position 0 is skipped and position k maps to my_devices.get(k - 1). For
						// example, checked positions 0, 2 and 3 yield the devices at indexes 1 and
						// 2. Positions stored with a false value are skipped as well.
						SparseBooleanArray checkedItemPositions = lv.getCheckedItemPositions();
						List<FamilyInfoDevice> mDevices = new ArrayList<FamilyInfoDevice>();
						for (int i = 0; i < checkedItemPositions.size(); i++) {
							int key = checkedItemPositions.keyAt(i);
							if (key != 0) {
								boolean b = checkedItemPositions.get(key, false);
								if (b) {
									mDevices.add(my_devices.get(key - 1));
								}
							}
						}
						Intent intent = new Intent(context, ModelActivity.class);
						// The ArrayList is cast to Serializable, so its elements must be
						// serializable for the extra to be written.
						intent.putExtra("selectedList", (Serializable) mDevices);
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		// Fetched after create() and before show(). Both listeners above depend on lv being set
		// here.
		lv = ((AlertDialog) alertDialog).getListView();
		alertDialog.show();
	}
}
