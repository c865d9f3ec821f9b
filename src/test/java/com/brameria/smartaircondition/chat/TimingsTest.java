package com.brameria.smartaircondition.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.aircmd.AirCmdBuilder;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.chat.activity2.SetTimeActivity;
import com.brameria.smartaircondition.chat.bean.TimingBeen;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.widget.wheelview.AbstractWheel;
import com.galdarix.uhome.ukong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Orders;
import standin.SceneModule;
import standin.State;

// Timings are stored by device type on the phone, so each test takes a type of its own.
@RunWith(RobolectricTestRunner.class)
public class TimingsTest {

	private final State state = StandIns.http().getState();

	@After
	public void tearDown() {
		// lets bound views take taps again
		shadowOf(Looper.getMainLooper()).idle();
		Accounts.endSession();
	}

	/** A timed off set with the delay wheel: listed, sent to the lamp, cancelled, deleted. */
	@Test
	public void timedOffIsListedSentCancelledAndDeleted() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "卧室灯", "KG", "电灯" }).get(0);
		DeviceScreens.open(lamp);
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		// Wheel item 2 is a 15 minute delay, and ll_kg_close makes it an off timing.
		DeviceScreens.addTiming(model, setTime -> {
			setTime.findViewById(R.id.tv_time_late).performClick();
			Dialog wheel = ShadowDialog.getLatestDialog();
			((AbstractWheel) wheel.findViewById(R.id.wv)).setCurrentItem(2);
			wheel.findViewById(R.id.tv_confirm).performClick();
			setTime.findViewById(R.id.ll_kg_close).performClick();
		});
		ListView timings = model.findViewById(R.id.modelxml_lv);
		assertEquals(1, timings.getAdapter().getCount());
		assertEquals("延迟15分钟,关闭", DeviceScreens.rowText(timings, 0, R.id.modelxml_item_time_tv));

		long sent = System.currentTimeMillis();
		// Checking the row and pressing modelxml_yes sends the timing; the send time is noted
		// first to bound the run time.
		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		model.findViewById(R.id.modelxml_yes).performClick();
		ListView orders = model.findViewById(R.id.view_timing_order).findViewById(R.id.model2xml_lv);
		Waits.until("the order listed", () -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		synchronized (state) {
			Orders.Order order = state.part(Orders.class).of(lamp.devID).get(0);
			assertEquals("0", order.actionID);
			assertEquals("900", order.duration);
			// 15 minutes is 900 s, so the order runs about 900000 ms after the send; 5 s of slack
			// covers the test's own running time.
			assertTrue(Math.abs(order.when - sent - 900000) < 5000);
		}
		DeviceScreens.layout(model);
		assertTrue(DeviceScreens.rowText(orders, 0, R.id.tv).endsWith("关闭电源"));

		// stopAll asks for confirmation before cancelling, and tv_yes confirms.
		model.findViewById(R.id.view_timing_order).findViewById(R.id.stopAll).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		Waits.until("the order cancelled", () -> orders.getAdapter().getCount() == 0);
		synchronized (state) {
			assertTrue(state.part(Orders.class).of(lamp.devID).isEmpty());
		}

		// Back on the timing tab, the phone's timing is still there to be deleted.
		model.findViewById(R.id.ll_time).performClick();
		DeviceScreens.layout(model);
		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		model.findViewById(R.id.modelxml_delete01).performClick();
		assertEquals(0, timings.getAdapter().getCount());
		AppDataBaseHelper helper = AppDataBaseHelper.getInstance(model);
		// Deleting also empties the local database's timings for the "电灯" type.
		assertTrue(helper.getTimingList(helper.getWritableDatabase(), "all", "电灯").isEmpty());
	}

	/** A time of day from the wheels: a passed one runs tomorrow; in a scene "HHmm", a delay seconds. */
	@Test
	public void timeOfDayAndDelayAsSent() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "客厅插座", "KG", "插座" }).get(0);
		DeviceScreens.open(lamp);
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		Calendar at = Calendar.getInstance();
		// Going back five minutes also moves the date when the test runs just after midnight: at
		// 00:02 this gives 23:57 of the day before, and adding a day below gives today at 23:57.
		at.add(Calendar.MINUTE, -5);
		DeviceScreens.addTiming(model, setTime -> {
			setTime.findViewById(R.id.tv_time_onetime).performClick();
			// wv_mm takes the hour and wv_ss the minute.
			Dialog wheels = ShadowDialog.getLatestDialog();
			((AbstractWheel) wheels.findViewById(R.id.wv_mm)).setCurrentItem(at.get(Calendar.HOUR_OF_DAY));
			((AbstractWheel) wheels.findViewById(R.id.wv_ss)).setCurrentItem(at.get(Calendar.MINUTE));
			wheels.findViewById(R.id.tv_confirm).performClick();
		});
		DeviceScreens.addTiming(model, setTime -> {
			setTime.findViewById(R.id.tv_time_late).performClick();
			// Wheel item 13 is a delay that the scene stores as 7200 s.
			Dialog wheel = ShadowDialog.getLatestDialog();
			((AbstractWheel) wheel.findViewById(R.id.wv)).setCurrentItem(13);
			wheel.findViewById(R.id.tv_confirm).performClick();
		});
		String hhmm = new SimpleDateFormat("HHmm", Locale.US).format(at.getTime());
		ListView timings = model.findViewById(R.id.modelxml_lv);
		// At 13:58 the row reads "13:58,打开".
		assertEquals(hhmm.substring(0, 2) + ":" + hhmm.substring(2) + ",打开", DeviceScreens.rowText(timings, 0, R.id.modelxml_item_time_tv));

		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		model.findViewById(R.id.modelxml_yes).performClick();
		// Waits on State itself, under its lock, since the screen's own reaction is not checked.
		Waits.until("the order", () -> {
			synchronized (state) {
				return !state.part(Orders.class).of(lamp.devID).isEmpty();
			}
		});
		// five minutes ago has passed today: tomorrow at that time
		Calendar expected = (Calendar) at.clone();
		expected.add(Calendar.DAY_OF_MONTH, 1);
		synchronized (state) {
			// exeTime is yyyyMMddHHmm plus "00" seconds: for 13:58, already passed today, it is
			// tomorrow's date followed by 135800.
			assertEquals(new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(expected.getTime()) + "00",
					state.part(Orders.class).of(lamp.devID).get(0).exeTime());
		}

		model.findViewById(R.id.ll_time).performClick();
		DeviceScreens.layout(model);
		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		timings.getChildAt(1).findViewById(R.id.modelxml_item_checkbox).performClick();
		// Both rows are checked and saved together as one scene.
		model.findViewById(R.id.modelxml_save).performClick();
		AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(R.id.model_ev_name)).setText("早晚");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the saved scene", () -> "保存模式到服务器成功".equals(ShadowToast.getTextOfLatestToast()));
		String userId = SoftApplication.softApplication.getUserInfo().user_id;
		synchronized (state) {
			List<SceneModule.Scene> scenes = state.part(SceneModule.Scenes.class).list;
			SceneModule.Scene scene = scenes.stream().filter(s -> s.sender.equals(userId)).findFirst().get();
			JSONObject timed = scene.instList.getJSONObject(0);
			JSONObject delayed = scene.instList.getJSONObject(1);
			// The time-of-day entry keeps its "HHmm" with no date; the delay keeps an empty
			// exeTime and 7200 s.
			assertEquals(hhmm, timed.getString("exeTime"));
			assertEquals("", delayed.getString("exeTime"));
			assertEquals("7200", delayed.getString("duration"));
		}
	}

	/** An air conditioner's off timing, edited into an on timing: saved with the default mode and temperature. */
	@Test
	public void offTimingEditedToOnIsSaved() {
		State.Device air = DeviceScreens.logInWith(new String[] { "书房空调", "KGHW", "空调" }).get(0);
		DeviceScreens.open(air);
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		DeviceScreens.addTiming(model, setTime -> {
			// rl_quickly with ll_kghw_close stores an off timing for the air conditioner type.
			setTime.findViewById(R.id.rl_quickly).performClick();
			setTime.findViewById(R.id.ll_kghw_close).performClick();
		});
		AppDataBaseHelper helper = AppDataBaseHelper.getInstance(model);
		// The first stored timing of the "空调" type is the one just made, as each test uses a type
		// of its own.
		TimingBeen off = helper.getTimingList(helper.getWritableDatabase(), "all", "空调").get(0);

		// what the timing's "修改" hands the timing screen
		Intent edit = new Intent(model, SetTimeActivity.class);
		edit.putExtra("t_id", off.getT_id());
		edit.putExtra("time1", off.getTime1());
		edit.putExtra("time2", off.getTime2());
		edit.putExtra("code", off.getCode());
		edit.putExtra("mode", off.getMode());
		edit.putExtra("tem", off.getTemperature());
		edit.putExtra("wind_direction", off.getWind_direction());
		edit.putExtra("wind_speed", off.getWind_speed());
		// STR_JUMP_PAGE_UPDATA set to JUMP_PAGE_UPDATA opens the screen to change timing t_id
		// instead of adding one, as the single row with the same t_id below shows.
		edit.putExtra(ModelActivity.STR_JUMP_PAGE_UPDATA, ModelActivity.JUMP_PAGE_UPDATA);
		ActivityController<SetTimeActivity> controller = Robolectric.buildActivity(SetTimeActivity.class, edit).setup();
		SetTimeActivity setTime = controller.get();
		setTime.findViewById(R.id.ll_kghw_open).performClick();
		// The back tap saves the change and finishes the screen; the controller is then ended so
		// that nothing of it keeps running.
		setTime.findViewById(R.id.main_title_back_linear3).performClick();
		assertTrue(setTime.isFinishing());
		controller.pause().stop().destroy();

		List<TimingBeen> timings = helper.getTimingList(helper.getWritableDatabase(), "all", "空调");
		assertEquals(1, timings.size());
		assertEquals(off.getT_id(), timings.get(0).getT_id());
		// The on timing takes model entry 0, temperature entry 8 and an open code that starts with
		// CMD_OPEN_OR_CLOSE[1].
		assertEquals(AirCmdBuilder.STR_CMD_MODEL[0], timings.get(0).getMode());
		assertEquals(AirCmdBuilder.STR_CMD_TEMP_C[8], timings.get(0).getTemperature());
		assertTrue(timings.get(0).getCode().startsWith(AirCmdBuilder.CMD_OPEN_OR_CLOSE[1]));
	}

	/** A lamp without power refuses the timing, and nothing waits for it. */
	@Test
	public void lampWithoutPowerRefusesTheTiming() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "走廊开关", "KG", "开关" }).get(0);
		synchronized (state) {
			// With this status the send is refused with the not-online toast checked below.
			lamp.DevStatus = "A002";
		}
		DeviceScreens.open(lamp);
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		DeviceScreens.addTiming(model, setTime -> {
			// rl_late keeps the delay screen's defaults.
			setTime.findViewById(R.id.rl_late).performClick();
		});
		ListView timings = model.findViewById(R.id.modelxml_lv);
		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		model.findViewById(R.id.modelxml_yes).performClick();
		Waits.until("the refusal", () -> "发送失败：设备不在线".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (state) {
			// The refused send leaves no waiting order.
			assertTrue(state.part(Orders.class).of(lamp.devID).isEmpty());
		}
	}
}
