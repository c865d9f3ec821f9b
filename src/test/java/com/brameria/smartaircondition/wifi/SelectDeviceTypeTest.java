/*
 * Checks the device type screen. Its title button shows the expected text, and clicking a second
 * radio button unchecks the first, so only one stays checked. The title button then opens
 * BluetoothActivity and finishes the screen.
 */
package com.brameria.smartaircondition.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.brameria.smartaircondition.bluetooth.BluetoothActivity;
import com.brameria.smartaircondition.wifi.activity.SelectDeviceTypeActivity;
import com.galdarix.uhome.ukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectDeviceTypeTest {

	/** One of the four choices is checked at a time; the next button goes on to the device set-up. */
	@Test
	public void oneChoiceAtATimeAndNextGoesOn() {
		SelectDeviceTypeActivity select = Robolectric.buildActivity(SelectDeviceTypeActivity.class).setup().get();
		assertEquals("确定", ((TextView) select.findViewById(R.id.main_title_next_tv)).getText().toString());
		RadioButton first = (RadioButton) select.findViewById(R.id.device3_rbt1);
		RadioButton third = (RadioButton) select.findViewById(R.id.device3_rbt3);
		first.performClick();
		assertTrue(first.isChecked());
		// Clicking the third button after the first shows that the choices exclude each other.
		third.performClick();
		assertTrue(third.isChecked());
		assertFalse(first.isChecked());

		// The title's text view also serves as the button that moves on.
		select.findViewById(R.id.main_title_next_tv).performClick();
		assertEquals(BluetoothActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
		assertTrue(select.isFinishing());
	}
}
