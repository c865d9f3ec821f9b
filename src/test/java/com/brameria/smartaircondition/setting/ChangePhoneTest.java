/*
 * Opens ChangePhoneActivity with a "phone" extra and checks its title and the hint on the
 * old-number field. With both fields filled, the change button must neither finish the screen nor
 * start another. Only the back view finishes it.
 */
package com.brameria.smartaircondition.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.setting.activity.ChangePhoneActivity;
import com.galdarix.uhome.ukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

	/** The old number given shows as the hint; the button reads the fields and leaves the screen as it is. */
	@Test
	public void oldNumberIsTheHintAndTheButtonKeepsTheScreen() {
		Intent intent = new Intent(SoftApplication.softApplication, ChangePhoneActivity.class).putExtra("phone", "13800000001");
		ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class, intent).setup().get();
		assertEquals("修改手机号", ((TextView) change.findViewById(R.id.main_title_title)).getText().toString());
		EditText old = (EditText) change.findViewById(R.id.et_old_phone);
		assertEquals("13800000001", old.getHint().toString());

		// A hint is not text, so the old number is typed into the field before the button is
		// pressed.
		old.setText("13800000001");
		((EditText) change.findViewById(R.id.et_new_phone)).setText("13800000002");
		change.findViewById(R.id.btn_change_phone).performClick();
		assertFalse(change.isFinishing());
		// A null next started activity shows the button opened no other screen.
		assertNull(shadowOf(change).getNextStartedActivity());
		change.findViewById(R.id.main_title_back_linear).performClick();
		assertTrue(change.isFinishing());
	}
}
