package com.brameria.smartaircondition.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity2.Model2Activity;
import com.brameria.smartaircondition.chat.activity2.TimingOrderActivity;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.DeviceScreens;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Orders;
import standin.SceneModule;
import standin.State;

/** The older scene list (Model2Activity) and the device's waiting orders (TimingOrderActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderScenesAndOrdersTest {

	private final State state = StandIns.http().getState();

	@After
	public void tearDown() {
		// Runs whatever is still posted to the main looper while this test's session exists,
		// before the session is ended.
		shadowOf(Looper.getMainLooper()).idle();
		Accounts.endSession();
	}

	/** Of the user's two air conditioner scenes, one is deleted and the other run once at once. */
	@Test
	public void sceneIsDeletedAndAnotherRunOnce() {
		State.Device ac = DeviceScreens.logInWith(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		DeviceScreens.open(ac);
		String userId = SharedPrefHelper.getInstance().getUserId();
		// cool at 26℃ now, off an hour later
		SceneModule.Scene cool = scene(userId, "降温", inst("110A00", "0"), inst("0FFFFF", "3600"));
		SceneModule.Scene off = scene(userId, "关机", inst("0FFFFF", "0"));

		Model2Activity screen = Robolectric.buildActivity(Model2Activity.class).setup().get();
		ListView list = screen.findViewById(R.id.model2xml_lv);
		Waits.until("the scenes", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// A ListView has child rows only once it is laid out, so this comes before every
		// getChildAt and is repeated after the delete shrinks the list.
		DeviceScreens.layout(screen);
		assertEquals("我的设置", DeviceScreens.rowText(list, 0, R.id.item_tv_desc));
		assertEquals("降温", DeviceScreens.rowText(list, 0, R.id.model2xml_item_time_tv));
		// a tap opens the row's commands
		list.performItemClick(list.getChildAt(0), 0, 0);
		LinearLayout footer = list.getChildAt(0).findViewById(R.id.item_footer);
		assertEquals(View.VISIBLE, footer.getVisibility());
		assertEquals(2, footer.getChildCount());

		// Row 1 is the off scene; deleting it leaves the cool scene alone at row 0.
		list.getChildAt(1).findViewById(R.id.item_delet).performClick();
		Waits.until("the deleted scene gone", () -> list.getAdapter().getCount() == 1);
		synchronized (state) {
			assertEquals(null, state.part(SceneModule.Scenes.class).find(off.operGroup));
		}

		DeviceScreens.layout(screen);
		// Sending the remaining scene closes the screen, so the wait is on isFinishing and the
		// toast is checked only afterwards.
		list.getChildAt(0).findViewById(R.id.item_send).performClick();
		Waits.until("the scene run", screen::isFinishing);
		assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
		synchronized (state) {
			// The first instruction, with duration 0, went to the device straight away and is its
			// last instruction; the second, due 3600 s later, is the one waiting order.
			assertEquals("A004", ac.DevStatus);
			assertEquals("110A00", ac.lastInst.getString("inst"));
			assertEquals(1, state.part(Orders.class).of(ac.devID).size());
			// running once leaves the scene's week days alone
			assertTrue(cool.cycles.isEmpty());
		}
	}

	/** The device's two waiting orders are listed and all cancelled. */
	@Test
	public void waitingOrdersAreListedAndCancelled() {
		State.Device ac = DeviceScreens.logInWith(new String[] { "卧室空调", "KGHW", "空调" }).get(0);
		// 3600000 ms is one hour; the second order is due 7200000 ms, two hours, after the first,
		// so three hours from now.
		long inAnHour = System.currentTimeMillis() + 3600000L;
		order(ac, inAnHour, "110A00");
		order(ac, inAnHour + 7200000L, "0FFFFF");

		Intent intent = new Intent(SoftApplication.softApplication, TimingOrderActivity.class);
		intent.putExtra("fid", ac.devID);
		intent.putExtra("devtype", ac.devType);
		TimingOrderActivity screen = Robolectric.buildActivity(TimingOrderActivity.class, intent).setup().get();
		ListView list = screen.findViewById(R.id.listview);
		Waits.until("the orders", () -> list.getAdapter().getCount() == 2);
		DeviceScreens.layout(screen);
		String first = DeviceScreens.rowText(list, 0, R.id.tv);
		// The earlier order is row 0: the label for its time, then the text built from instruction
		// "110A00"; startsWith allows for any text that follows.
		assertTrue(first, first.startsWith(label(inAnHour) + "打开空调，空调模式设置为制冷,温度为26℃"));
		View stopAll = screen.findViewById(R.id.stopAll);
		assertEquals(View.VISIBLE, stopAll.getVisibility());

		// One tap cancels both orders: the list empties, the cancel toast shows, and the button
		// hides.
		stopAll.performClick();
		Waits.until("the orders cancelled", () -> list.getAdapter().getCount() == 0);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, stopAll.getVisibility());
		synchronized (state) {
			assertTrue(state.part(Orders.class).of(ac.devID).isEmpty());
		}
	}

	private SceneModule.Scene scene(String userId, String name, JSONObject... insts) {
		SceneModule.Scene scene = new SceneModule.Scene();
		synchronized (state) {
			scene.operGroup = state.newId("G");
			scene.groupName = name;
			scene.note = "";
			scene.devType = "空调";
			scene.sender = userId;
			for (JSONObject inst : insts) {
				scene.instList.add(inst);
			}
			state.part(SceneModule.Scenes.class).list.add(scene);
		}
		return scene;
	}

	private static JSONObject inst(String inst, String duration) {
		// JSONObject(true) keeps insertion order, so the keys go out as inst, actionID, exeTime,
		// duration; duration is in seconds as text.
		JSONObject json = new JSONObject(true);
		json.put("inst", inst);
		json.put("actionID", "6");
		json.put("exeTime", "");
		json.put("duration", duration);
		return json;
	}

	private void order(State.Device device, long when, String inst) {
		Orders.Order order = new Orders.Order();
		order.devID = device.devID;
		order.actionID = "6";
		order.inst = inst;
		order.when = when;
		synchronized (state) {
			state.part(Orders.class).add(order);
		}
	}

	/** "今日HH:mm" or "明日HH:mm", as the order list labels a time. */
	private static String label(long when) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		// Only the day of the month is compared, which works for times less than a day ahead: at
		// 23:30, one hour on is 00:30 of another day, so the label is "明日00:30".
		boolean today = c.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		return (today ? "今日" : "明日") + new SimpleDateFormat("HH:mm", Locale.US).format(new Date(when));
	}
}
