/*
 * Robolectric tests cover StatisticalActivity's weekly and forecast lists and WarnActivity.
 * DeviceScreens logs in with named devices and records their use, and a price is stored through
 * SharedPrefHelper before the activity is built. Each test then waits for the lists' adapters to
 * reach their item counts. The two-segment control is switched with synthetic touch events from
 * tap. The outcome is read from the control's current index, the row names that names collects
 * from laid-out children, and the activity or toast that follows. tearDown idles the main looper
 * and ends the session.
 */
package com.brameria.smartaircondition.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.home.activity.StatisticalActivity;
import com.brameria.smartaircondition.home.activity.WarnActivity;
import com.brameria.smartaircondition.setting.activity.Setting;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.widget.segmentControl.SegmentControl;
import com.galdarix.uhome.ukong.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	@After
	public void tearDown() {
		shadowOf(Looper.getMainLooper()).idle();
		Accounts.endSession();
	}

	/** A lamp's 0.1 kWh and an air conditioner's 1 kWh of the week, and their cost at 0.5 a kWh. */
	@Test
	public void familyUseAndItsCostAtThePrice() {
		// Devices come back in the order given, so get(0) is the lamp and get(1) the air
		// conditioner.
		List<State.Device> devices = DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" },
				new String[] { "客厅空调", "KGHW", "空调" });
		DeviceScreens.recordUse(devices.get(0), -1, 4);
		DeviceScreens.recordUse(devices.get(1), -2, 1);
		// At a price of 0.5: the lamp's 0.1 kWh costs 0.05, the air conditioner's 1 kWh costs
		// 0.50, and all devices together cost 0.55. These are the three names checked below.
		SharedPrefHelper.getInstance().savePriceInfo("{\"默认电价\":\"0.5\"}");
		StatisticalActivity statistics = Robolectric.buildActivity(StatisticalActivity.class).setup().get();
		ListView week = statistics.findViewById(R.id.statistical_7_listview);
		ListView forecast = statistics.findViewById(R.id.statistical_y_listview);
		// With two devices the week list reaches five items and the forecast four. With one device
		// the second test waits for four week items, so the week list holds three items beyond one
		// per device.
		Waits.until("a row for each device", () -> week.getAdapter().getCount() == 2 + 3 && forecast.getAdapter().getCount() == 2 + 2);

		// Index 1 is the cost segment. It is accepted here because a price is stored.
		tap(statistics, statistics.findViewById(R.id.segment_control), 1);
		assertEquals(1, ((SegmentControl) statistics.findViewById(R.id.segment_control)).getCurrentIndex());
		// The list is laid out again so its children show the new cost texts; names reads only
		// laid-out children.
		DeviceScreens.layout(statistics);
		List<String> names = names(week);
		assertTrue(names.toString(), names.contains("所有设备(7天总和:0.55元)"));
		assertTrue(names.toString(), names.contains("卧室台灯(7天总和:0.05元)"));
		assertTrue(names.toString(), names.contains("客厅空调(7天总和:0.50元)"));

		// The right-hand button swaps the visible list from the week to the forecast.
		statistics.findViewById(R.id.rb_right_y).performClick();
		assertEquals(View.VISIBLE, forecast.getVisibility());
		assertEquals(View.GONE, week.getVisibility());
	}

	/** Without a price the cost tab is refused and the price settings open. */
	@Test
	public void costWithoutAPriceOpensThePriceSettings() {
		DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" });
		StatisticalActivity statistics = Robolectric.buildActivity(StatisticalActivity.class).setup().get();
		ListView week = statistics.findViewById(R.id.statistical_7_listview);
		Waits.until("the rows", () -> week.getAdapter().getCount() == 2 + 2);
		tap(statistics, statistics.findViewById(R.id.segment_control), 1);
		// Without a stored price the control stays on index 0.
		assertEquals(0, ((SegmentControl) statistics.findViewById(R.id.segment_control)).getCurrentIndex());
		Intent settings = shadowOf(statistics).getNextStartedActivity();
		assertNotNull(settings);
		assertEquals(Setting.class.getName(), settings.getComponent().getClassName());
		assertEquals("请设置电价后查看", ShadowToast.getTextOfLatestToast());
	}

	/** The warning screen shows its title and its warning. */
	@Test
	public void warningScreenShowsItsWarning() {
		// The warning screen is built without any login or devices.
		WarnActivity warn = Robolectric.buildActivity(WarnActivity.class).setup().get();
		assertEquals("警告信息", ((TextView) warn.findViewById(R.id.main_title_title)).getText().toString());
		assertTrue(((TextView) warn.findViewById(R.id.tv_warn_info)).getText().toString().contains("过载保护"));
	}

	/** Taps the segment at index of a two-segment control. */
	private static void tap(StatisticalActivity activity, SegmentControl segments, int index) {
		// Lays the activity out first so the control has a non-zero width and height to aim at.
		DeviceScreens.layout(activity);
		// The centre of segment index when the width is split in two. For example, width 200 and
		// index 1 give 200 × 1.5 / 2 = 150.
		float x = segments.getWidth() * (index + 0.5f) / 2;
		float y = segments.getHeight() / 2f;
		// A down and an up at the same point, 10 apart in event time, make a tap.
		segments.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		segments.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// Idling runs anything the control posted to the main looper before the caller checks the
		// index.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names of the chart rows the list shows. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Only children that are laid out are read, so rows scrolled out of view are left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
			// Children without a tv_name view are skipped.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

}
