/*
 * Drives the device panels of ChatDeviceActivity and checks three things for each action: the
 * answer line in the chat, the instruction and status kept in State for the device, and what the
 * screen shows afterwards. The DeviceChats helpers set up a user with devices, open one device's
 * screen, click a control and wait for the expected answer. The choose helper adds a tap inside
 * the pop-up window that a button opens. One test changes the device from its own side and follows
 * the status push to the open screen.
 */
package com.brameria.smartaircondition.chat;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static com.brameria.smartaircondition.testsupport.DeviceChats.clickAndHear;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity2.NewHistoryPowerActivity;
import com.brameria.smartaircondition.chat.adapter.DeviceChatMsgAdapter;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.testsupport.DeviceChats;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.DevicePlay;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

	@Before
	public void setUp() {
		// Runs before each test, so that panel instructions land in the State that the assertions
		// read.
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		// Ends the session that DeviceChats opened for the test.
		DeviceChats.endSession();
	}

	/** From the air conditioner's panel: on, then mode, temperature, wind speed and direction. */
	@Test
	public void airConditionerFromItsPanel() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		// The air conditioner starts off and comes on in auto at 24℃. Each later step changes one
		// field, and the answer lists every field set so far.
		clickAndHear(screen, screen.findViewById(R.id.chatdevice_onoff_linear), "已开机：自动 24℃");
		choose(screen, R.id.chatdevice_mode_linear, R.id.ll_chat_modle_02, "已开机：制冷 24℃");
		choose(screen, R.id.chatdevice_temp_linear, R.id.ll_temp_add, "已开机：制冷 25℃");
		choose(screen, R.id.chatdevice_windspeed_linear, R.id.ll_wind_big, "已开机：制冷 25℃ 高风");
		choose(screen, R.id.chatdevice_windoption_linear, R.id.ll_windoption_low, "已开机：制冷 25℃ 高风 低风向");
		synchronized (StandIns.http().getState()) {
			assertEquals("A004", air.DevStatus);
			// Read with AirCmdBuilder's field codes, 110931 is 1 on, 1 cooling, 09 for 25℃ (25 −
			// 16 = 9), 3 high wind and 1 low direction. A004 is the status drawn with the icon for
			// an air conditioner that is on.
			assertEquals("110931", air.lastInst.getString("inst"));
		}
		assertEquals("制冷", text(screen, R.id.tv_moshi));
		assertEquals("25℃", text(screen, R.id.tv_temp));
		assertEquals("高风", text(screen, R.id.tv_windspeed));
		assertEquals("低风向", text(screen, R.id.tv_windoption));
		// The last instruction is also stored in the app's database per user and device, and field
		// 0 of that row holds it.
		AppDataBaseHelper tables = AppDataBaseHelper.getInstance(screen);
		assertEquals("110931", tables.getFieldByUserId(tables.getWritableDatabase(), null,
				SoftApplication.softApplication.getUserInfo().user_id, air.devID)[0]);
	}

	/** The socket, the air purifier and the TV, each from its own panel. */
	@Test
	public void otherDevicesFromTheirPanels() {
		List<State.Device> devices = DeviceChats.userWithDevices(new String[] { "台灯", "KG", "台灯" },
				new String[] { "卧室净化器", "KGKJ", "空净" }, new String[] { "客厅电视", "KGTV", "电视" });
		// a socket with no last instruction is drawn on, so the first tap switches it off
		ChatDeviceActivity screen = DeviceChats.open(devices.get(0));
		// A socket's instruction is its on/off state itself, "2" after switching back on, not a
		// six-digit air-conditioner code.
		clickAndHear(screen, screen.findViewById(R.id.chatdevice_onoff_linear1), "已关闭");
		clickAndHear(screen, screen.findViewById(R.id.chatdevice_onoff_linear1), "已打开");
		screen = DeviceChats.open(devices.get(1));
		clickAndHear(screen, screen.findViewById(R.id.ll_kgkj_power), "净化器已开启");
		// One speed tap gives 2, channel plus gives 2 and volume plus gives 11. The status JSON
		// checks below expect exactly these values.
		clickAndHear(screen, screen.findViewById(R.id.ll_kgkj_speed), "风速2档");
		screen = DeviceChats.open(devices.get(2));
		clickAndHear(screen, screen.findViewById(R.id.ll_kgtv_power), "电视已打开");
		clickAndHear(screen, screen.findViewById(R.id.ll_kgtv_channel_plus), "频道 2");
		clickAndHear(screen, screen.findViewById(R.id.ll_kgtv_voice_plus), "音量 11");
		synchronized (StandIns.http().getState()) {
			assertEquals("2", devices.get(0).lastInst.getString("inst"));
			for (State.Device device : devices) {
				// The device name is the assertion message, so a failure says which device did not
				// stay on.
				assertEquals(device.devName, "A004", device.DevStatus);
			}
			assertEquals(2, devices.get(1).status.getIntValue("speed"));
			assertEquals(2, devices.get(2).status.getIntValue("channel"));
			assertEquals(11, devices.get(2).status.getIntValue("volume"));
		}
	}

	/** The device loses its power and gets it back on its side; the open screen follows. */
	@Test
	public void statusPushReachesTheOpenScreen() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity screen = DeviceChats.open(air);
		DeviceChatMsgAdapter shown = (DeviceChatMsgAdapter) ((ListView) screen.findViewById(R.id.listview)).getAdapter();
		// A freshly opened screen shows the device as off before any push arrives.
		assertEquals(DevicePlay.OFF, shown.getDevStatus());
		// The change is made on the device's side. The screen learns of it only through a status
		// push, so the test polls the adapter rather than the State.
		DevicePlay.deviceSide(StandIns.http().getState(), air, DevicePlay.OFFLINE);
		Waits.until("the device offline", () -> DevicePlay.OFFLINE.equals(shown.getDevStatus()));
		screen.findViewById(R.id.chatdevice_profiles_linear).performClick();
		// Runs the main looper's pending work, so the toast from the click has been shown before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string._no_elec_notice), ShadowToast.getTextOfLatestToast());
		DevicePlay.deviceSide(StandIns.http().getState(), air, DevicePlay.ON);
		Waits.until("the device on", () -> DevicePlay.ON.equals(shown.getDevStatus()));
		// Once the device has power again, the same button opens the power history screen instead
		// of warning.
		screen.findViewById(R.id.chatdevice_profiles_linear).performClick();
		assertEquals(NewHistoryPowerActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Opens a pop-up of the panel and picks a choice in it. */
	private static void choose(ChatDeviceActivity screen, int button, int choice, String answer) {
		screen.findViewById(button).performClick();
		// getLatestPopupWindow gives the window the button has just shown. The choice is clicked
		// inside its content view, and the expected answer is awaited.
		clickAndHear(screen, shadowOf(SoftApplication.softApplication).getLatestPopupWindow().getContentView()
				.findViewById(choice), answer);
	}
}
