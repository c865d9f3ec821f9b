/*
 * Checks the socket information screen's two dialogs under Robolectric: a brand list whose item
 * taps write the brand row at once, and a date picker whose chosen date is written to the time row
 * in yyyy-MM-dd form.
 */
package com.brameria.smartaircondition.facservice;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.brameria.smartaircondition.facservice.activity.ThrustControlInfomation;
import com.galdarix.uhome.ukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThrustControlTest {

	/** The socket's information: the brand dialog (a tap writes, OK keeps the last tap, cancel keeps the brand chosen before) and the date dialog. */
	@Test
	public void brandAndDateDialogsSetTheirRows() {
		ThrustControlInfomation info = Robolectric.buildActivity(ThrustControlInfomation.class).setup().get();
		assertEquals("保存", text(info, R.id.tv_common_comp));

		info.findViewById(R.id.tv_air_brand).performClick();
		AlertDialog brands = (AlertDialog) ShadowDialog.getLatestDialog();
		// clickOnItem writes the brand row straight away, before any button is pressed.
		shadowOf(brands).clickOnItem(1);
		assertEquals("格力", text(info, R.id.tv_air_brand));
		brands.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the button posted, so the row is read only after the
		// dialog has finished.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("格力", text(info, R.id.tv_air_brand));
		// Reopening the dialog and cancelling it leaves the brand chosen before.
		info.findViewById(R.id.tv_air_brand).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("格力", text(info, R.id.tv_air_brand));

		info.findViewById(R.id.tv_time).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so updateDate(2024, 2, 5) is shown as 2024-03-05.
		date.updateDate(2024, 2, 5);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024-03-05", text(info, R.id.tv_time));
	}
}
