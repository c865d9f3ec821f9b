package com.brameria.smartaircondition.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.chat.activity2.ModelActivity;
import com.brameria.smartaircondition.chat.view.ItemGreenCircle;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.newhome.activity.ModeDeviceListChoiceActivity;
import com.brameria.smartaircondition.newhome.activity.ModeSetActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.widget.wheelview.AbstractWheel;
import com.galdarix.uhome.ukong.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Orders;
import standin.SceneModule;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

	private final State state = StandIns.http().getState();

	@After
	public void tearDown() {
		// lets bound views take taps again
		shadowOf(Looper.getMainLooper()).idle();
		Accounts.endSession();
	}

	/** From a lamp: two settings saved as a scene, run on it, set to repeat, then cleared. */
	@Test
	public void sceneOfTwoSettingsRunsRepeatsAndIsCleared() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" }).get(0);
		DeviceScreens.open(lamp);
		// ModelActivity shows the scene list inside include_right; the wait below needs only its
		// adapter, since no scene exists yet.
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		ListView scenes = model.findViewById(R.id.include_right).findViewById(R.id.model2xml_lv);
		Waits.until("the scene list", () -> scenes.getAdapter() != null);
		// With nothing changed, the timing screen keeps its defaults, which list as "立即,打开", on at
		// once.
		DeviceScreens.addTiming(model, setTime -> {
		});
		DeviceScreens.addTiming(model, setTime -> {
			setTime.findViewById(R.id.tv_time_late).performClick();
			// The delay wheel's item 1 is a 10 minute delay, stored in the scene as 600 seconds.
			Dialog wheel = ShadowDialog.getLatestDialog();
			((AbstractWheel) wheel.findViewById(R.id.wv)).setCurrentItem(1);
			wheel.findViewById(R.id.tv_confirm).performClick();
			setTime.findViewById(R.id.ll_kg_close).performClick();
		});
		ListView timings = model.findViewById(R.id.modelxml_lv);
		assertEquals("立即,打开", DeviceScreens.rowText(timings, 0, R.id.modelxml_item_time_tv));
		assertEquals("延迟10分钟,关闭", DeviceScreens.rowText(timings, 1, R.id.modelxml_item_time_tv));
		// Both rows are checked, and the save button counts the checked rows, hence "(2)".
		timings.getChildAt(0).findViewById(R.id.modelxml_item_checkbox).performClick();
		timings.getChildAt(1).findViewById(R.id.modelxml_item_checkbox).performClick();
		assertEquals("保存场景(2)", ((Button) model.findViewById(R.id.modelxml_save)).getText().toString());
		model.findViewById(R.id.modelxml_save).performClick();
		AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(R.id.model_ev_name)).setText("回家");
		((EditText) naming.findViewById(R.id.model_ev_info)).setText("开灯十分钟");
		naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Waits.until("the saved scene", () -> scenes.getAdapter().getCount() == 1);
		SceneModule.Scene scene;
		synchronized (state) {
			String userId = SharedPrefHelper.getInstance().getUserId();
			// The saved scene is found by its sender, the logged-in user.
			scene = state.part(SceneModule.Scenes.class).list.stream().filter(s -> s.sender.equals(userId)).findFirst().get();
			assertEquals("回家", scene.groupName);
			assertEquals("台灯", scene.devType);
			// timings go to the scene as "now" (duration 0) and a delay in seconds
			assertEquals(Arrays.asList("2", "0"), column(scene.instList, "inst"));
			assertEquals(Arrays.asList("0", "600"), column(scene.instList, "duration"));
		}

		// ll_sence switches to the scene tab, and the list is laid out again before its row is
		// reached.
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		assertEquals("回家", DeviceScreens.rowText(scenes, 0, R.id.model2xml_item_time_tv));
		// Switching the scene on sends its instructions to the lamp.
		scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
		Waits.until("the lamp switched on by the scene", () -> "A004".equals(lamp.DevStatus));
		synchronized (state) {
			// The at-once instruction reached the lamp, the off due after 600 s is the single
			// waiting order, and the scene is marked to run once for this lamp.
			assertEquals("2", lamp.lastInst.getString("actionID"));
			List<Orders.Order> waiting = state.part(Orders.class).of(lamp.devID);
			assertEquals(1, waiting.size());
			assertEquals("0", waiting.get(0).actionID);
			assertEquals(Arrays.asList(7), scene.cycles.get(lamp.devID));
		}

		Dialog week = editWeek(model, scenes);
		// rb_repeate marks every day, 0 through 6, for this lamp.
		week.findViewById(R.id.rb_repeate).performClick();
		week.findViewById(R.id.btn_confirm).performClick();
		Waits.until("the scene set to repeat", () -> !week.isShowing());
		synchronized (state) {
			assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6), scene.cycles.get(lamp.devID));
		}
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		assertEquals("重复", DeviceScreens.rowText(scenes, 0, R.id.tv_recycle));

		scenes.getChildAt(0).findViewById(R.id.tv_crash).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		Waits.until("the scene cleared", () -> scenes.getAdapter().getCount() == 0);
		synchronized (state) {
			assertFalse(state.part(SceneModule.Scenes.class).list.contains(scene));
			assertTrue(state.part(Orders.class).of(lamp.devID).isEmpty());
		}
	}

	/** Chosen devices: the scene is switched on for each of them, and the send dialog says so. */
	@Test
	public void chosenDevicesRunTheScene() {
		// Two lamps of the same type, so both can take the lamp scene.
		List<State.Device> lamps = DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" },
				new String[] { "书房台灯", "KG", "台灯" });
		// Seeded before the device screen opens, so its list loads the scene.
		userScene("读书");
		DeviceScreens.open(lamps.get(0));
		ModeDeviceListChoiceActivity choice = Robolectric.buildActivity(ModeDeviceListChoiceActivity.class).setup().get();
		choice.findViewById(R.id.fb_all_choice).performClick();
		AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
		// Three entries for two lamps; picking only the first one selects both, as the two-entry
		// selectedList shows.
		assertEquals(3, devices.getListView().getCount());
		shadowOf(devices).clickOnItem(0);
		devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm posted, so that the started activity can be read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(choice).getNextStartedActivity();
		assertEquals(2, ((List<?>) intent.getSerializableExtra("selectedList")).size());

		// The intent from the choice screen carries selectedList into ModelActivity.
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class, intent).setup().get();
		ListView scenes = model.findViewById(R.id.include_right).findViewById(R.id.model2xml_lv);
		Waits.until("the scene list", () -> scenes.getAdapter() != null && scenes.getAdapter().getCount() == 1);
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		scenes.getChildAt(0).findViewById(R.id.iv_switch).performClick();
		// The send dialog's btn_continue turns to "完成" once both lamps have been sent to.
		Button done = ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue);
		Waits.until("both devices sent to", () -> "完成".equals(done.getText().toString()));
		for (State.Device lamp : lamps) {
			assertEquals("A004", lamp.DevStatus);
		}
	}

	/** The mode screen opens under its title and goes back. */
	@Test
	public void modeScreenOpensAndGoesBack() {
		ModeSetActivity mode = Robolectric.buildActivity(ModeSetActivity.class).setup().get();
		assertEquals("模式设置", ((TextView) mode.findViewById(R.id.tv_common_title)).getText().toString());
		mode.findViewById(R.id.tv_common_back).performClick();
		assertTrue(mode.isFinishing());
	}

	/** Week days of a scene as sent (0 Sunday .. 6 Saturday, [7] once), shown, and edited again. */
	@Test
	public void weekDaysAsSentAndShown() {
		State.Device lamp = DeviceScreens.logInWith(new String[] { "卧室台灯", "KG", "台灯" }).get(0);
		SceneModule.Scene scene = userScene("起床");
		DeviceScreens.open(lamp);
		ModelActivity model = Robolectric.buildActivity(ModelActivity.class).setup().get();
		ListView scenes = model.findViewById(R.id.include_right).findViewById(R.id.model2xml_lv);
		Waits.until("the scene list", () -> scenes.getAdapter() != null && scenes.getAdapter().getCount() == 1);

		Dialog week = editWeek(model, scenes);
		// rb_left with Monday and Wednesday sends days 1 and 3.
		week.findViewById(R.id.rb_left).performClick();
		week.findViewById(R.id.tv_monday).performClick();
		week.findViewById(R.id.tv_wednesday).performClick();
		week.findViewById(R.id.btn_confirm).performClick();
		Waits.until("Monday and Wednesday", () -> !week.isShowing());
		synchronized (state) {
			assertEquals(Arrays.asList(1, 3), scene.cycles.get(lamp.devID));
		}
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		assertEquals("周一,周三", DeviceScreens.rowText(scenes, 0, R.id.tv_recycle));

		// Reopening gives back the same dialog instance, with Monday still checked from before.
		assertSame(week, editWeek(model, scenes));
		ItemGreenCircle monday = week.findViewById(R.id.tv_monday);
		assertTrue(monday.isChecked());
		// Clearing both days leaves none, which is sent as [7] and shown as run once.
		monday.performClick();
		week.findViewById(R.id.tv_wednesday).performClick();
		week.findViewById(R.id.btn_confirm).performClick();
		Waits.until("no day", () -> !week.isShowing());
		synchronized (state) {
			assertEquals(Arrays.asList(7), scene.cycles.get(lamp.devID));
		}
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		assertEquals("仅执行一次", DeviceScreens.rowText(scenes, 0, R.id.tv_recycle));
	}

	/**
	 * Switches to the scene tab, lays it out and taps the cycle text of the first scene row,
	 * returning the week dialog this opens.
	 */
	private static Dialog editWeek(ModelActivity model, ListView scenes) {
		model.findViewById(R.id.ll_sence).performClick();
		DeviceScreens.layout(model);
		scenes.getChildAt(0).findViewById(R.id.tv_recycle).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** A scene of the logged-in user for lamps that switches the lamp on. */
	private SceneModule.Scene userScene(String name) {
		// Instruction "2" with duration 0 and an empty actionID. The returned object is the one in
		// State's list, so its cycles can be read after the app changes them.
		SceneModule.Scene scene = new SceneModule.Scene();
		synchronized (state) {
			scene.operGroup = state.newId("G");
			scene.groupName = name;
			scene.note = "";
			scene.devType = "台灯";
			scene.sender = SharedPrefHelper.getInstance().getUserId();
			scene.instList.add(JSONObject.parseObject("{\"inst\":\"2\",\"actionID\":\"\",\"exeTime\":\"\",\"duration\":\"0\"}"));
			state.part(SceneModule.Scenes.class).list.add(scene);
		}
		return scene;
	}

	private static List<String> column(JSONArray array, String key) {
		// Reads one key from each element, in order; every element must be a JSONObject.
		return array.stream().map(o -> ((JSONObject) o).getString(key)).collect(java.util.stream.Collectors.toList());
	}
}
