package com.brameria.smartaircondition.chat;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.HistoryPowerDisplayActivity;
import com.brameria.smartaircondition.chat.activity2.NewHistoryPowerActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.CommandRun;
import standin.PowerUse;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class PowerHistoryTest {

	private final State state = StandIns.http().getState();
	/** closed at the end, so that their power polls stop */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> screen : opened) {
			// Each opened screen goes through pause, stop and destroy, in the order its lifecycle
			// requires, before the looper is drained.
			screen.pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		Accounts.endSession();
	}

	/** A 25 W lamp on for 4 h yesterday and 2 h three days ago, and on now. */
	@Test
	public void historyByDayFromRecordedUse() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" }).get(0);
		// At 25 W, 4 h yesterday is 0.1 kWh and 2 h three days ago is 0.05 kWh.
		DeviceScreens.recordUse(lamp, -1, 4);
		DeviceScreens.recordUse(lamp, -3, 2);
		synchronized (state) {
			// Command "2" leaves the lamp on, so the live power chart ends at the lamp's 25 W.
			CommandRun.run(state, lamp, "2", "", "");
		}
		DeviceScreens.open(lamp);
		Intent intent = new Intent(SoftApplication.softApplication, NewHistoryPowerActivity.class).putExtra("fid", lamp.devID);
		NewHistoryPowerActivity today = open(NewHistoryPowerActivity.class, intent);
		// tv_now settling at 0.10, the same figure as yesterday's 0.1 kWh, marks that the history
		// has loaded.
		Waits.until("today and yesterday", () -> "0.10".equals(text(today, R.id.tv_now)));
		assertEquals("0.00", text(today, R.id.tv_used));
		assertEquals(25f, last(today.findViewById(R.id.chart_power)), 0.001f);

		// Opened with the same intent, so for the same device.
		HistoryPowerDisplayActivity days = open(HistoryPowerDisplayActivity.class, intent);
		LineChart week = days.findViewById(R.id.chart1);
		Waits.until("the seven days", () -> "0.10".equals(text(days, R.id.tv_now)));
		// The seven points end with today: index 5 is yesterday's 0.1, index 3 is the 0.05 from
		// three days ago, and every other day is 0.
		assertEquals(Arrays.asList(0f, 0f, 0f, 0.05f, 0f, 0.1f, 0f), values(week));
		assertEquals("度/日期", text(days, R.id.tv_unit));
		assertEquals(25f, last(days.findViewById(R.id.chart_power)), 0.001f);
	}

	/** A device never used: a week of zeros, no rise or fall, the highest threshold. */
	@Test
	public void neverUsedDeviceHasAnEmptyHistory() {
		State.Device socket = DeviceScreens.logInWith(new String[] { "客厅插座", "KG", "插座" }).get(0);
		DeviceScreens.open(socket);
		Intent intent = new Intent(SoftApplication.softApplication, HistoryPowerDisplayActivity.class).putExtra("fid", socket.devID);
		HistoryPowerDisplayActivity days = open(HistoryPowerDisplayActivity.class, intent);
		// Loading counts as done once the threshold label holds the watt unit "瓦".
		Waits.until("the history", () -> text(days, R.id.tv_threhold).contains("瓦"));
		assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f), values(days.findViewById(R.id.chart1)));
		assertEquals("0.00", text(days, R.id.tv_used));
		assertEquals("0.00", text(days, R.id.tv_now));
		assertEquals(View.GONE, days.findViewById(R.id.tv_up_down).getVisibility());
		assertEquals(View.GONE, days.findViewById(R.id.tv_down_up).getVisibility());
		assertEquals("过载保护\n2500瓦", text(days, R.id.tv_threhold));
	}

	/** With a price the history shows money (kWh to two places times the price); a new threshold. */
	@Test
	public void moneyAtTheSetPriceAndThresholdChanged() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "书房台灯", "KG", "台灯" }).get(0);
		HistoryPowerDisplayActivity days = historyInMoney(lamp);
		assertEquals("昨日(元)", text(days, R.id.tv_title_y));
		assertEquals("元/日期", text(days, R.id.tv_unit));
		// 0.1 kWh at 0.5 per kWh is 0.05, at index 5 for yesterday.
		assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0.05f, 0f), values(days.findViewById(R.id.chart1)));

		days.findViewById(R.id.tv_threhold).performClick();
		AlertDialog thresholds = (AlertDialog) ShadowDialog.getLatestDialog();
		// The threshold dialog offers five choices; the one at index 1 sets 1000 W, both on screen
		// and in the device's meter in State.
		assertEquals(5, thresholds.getListView().getCount());
		shadowOf(thresholds).clickOnItem(1);
		Waits.until("the threshold changed", () -> text(days, R.id.tv_threhold).equals("过载保护\n1000瓦"));
		synchronized (state) {
			assertEquals("1000", state.part(PowerUse.class).meter(lamp.devID).threshold);
		}
	}

	/** A locale that writes a decimal comma shows the same history in money. */
	@Test
	public void moneyInALocaleWithADecimalComma() {
		Locale before = Locale.getDefault();
		// Germany writes decimals with a comma; the default is restored in finally, even when an
		// assertion fails, so later tests keep their locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			State.Device lamp = DeviceScreens.logInWith(new String[] { "书房台灯", "KG", "台灯" }).get(0);
			HistoryPowerDisplayActivity days = historyInMoney(lamp);
			assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0.05f, 0f), values(days.findViewById(R.id.chart1)));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Four hours of use yesterday at a price of 0.5: the device's history screen, once it shows 0.05 yuan. */
	private HistoryPowerDisplayActivity historyInMoney(State.Device device) {
		DeviceScreens.recordUse(device, -1, 4);
		// A price of 0.5 per kWh, saved as the JSON text the preferences helper takes, keyed by
		// "默认电价".
		SharedPrefHelper.getInstance().savePriceInfo("{\"默认电价\":\"0.5\"}");
		DeviceScreens.open(device);
		Intent intent = new Intent(SoftApplication.softApplication, HistoryPowerDisplayActivity.class).putExtra("fid", device.devID);
		HistoryPowerDisplayActivity days = open(HistoryPowerDisplayActivity.class, intent);
		// 0.10 kWh times 0.5 is 0.05, so tv_now reaching it shows the screen is counting in money.
		Waits.until("the history in money", () -> "0.05".equals(text(days, R.id.tv_now)));
		return days;
	}


	private <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Each controller is kept in opened so that tearDown can end it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	private static List<Float> values(LineChart chart) {
		List<Float> values = new ArrayList<Float>();
		for (Entry entry : chart.getData().getDataSets().get(0).getYVals()) {
			// Rounds to three places so that float sums compare equal: 0.049999997 becomes
			// Math.round(49.999997) = 50, then 0.05.
			values.add(Math.round(entry.getVal() * 1000) / 1000f);
		}
		return values;
	}

	private static float last(LineChart chart) {
		// Reads the final entry of the first data set, which the tests expect to be the lamp's
		// live 25 W.
		List<? extends Entry> entries = chart.getData().getDataSets().get(0).getYVals();
		return entries.get(entries.size() - 1).getVal();
	}
}
