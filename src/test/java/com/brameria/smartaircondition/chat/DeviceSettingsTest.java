package com.brameria.smartaircondition.chat;

import static com.brameria.smartaircondition.testsupport.DeviceScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.chat.activity2.SigleChatDeviceSettingActivity;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SetDeviceActivity;
import com.brameria.smartaircondition.mainc_communicationlist.activity.SortInfraActivity;
import com.brameria.smartaircondition.newhome.activity.HomeFragmentActivity;
import com.brameria.smartaircondition.qalist.activity.AboutDeviceIconActivity;
import com.brameria.smartaircondition.testsupport.DeviceChats;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.DeviceModule;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		// Ends the session DeviceChats began for the test, so it does not carry into the next one.
		DeviceChats.endSession();
	}

	/**
	 * The device's "more" shows its name and firmware; its info screen refuses an empty name, then
	 * saves a new name, type, infrared type (picked from the sorted list), brand, purchase date,
	 * model and serial; both screens and the chat close.
	 */
	@Test
	public void deviceSettings() {
		// The array holds one device's fields, name first, as the name assertion below shows;
		// get(0) takes the only device made.
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		ChatDeviceActivity chat = DeviceChats.open(air);
		SigleChatDeviceSettingActivity more = more(chat);
		assertEquals("客厅空调", text(more, R.id.singlechatsetting_nickname));
		// The firmware version fills in after the screen opens, so the test polls for it instead
		// of asserting at once.
		Waits.until("the firmware version", () -> "2.1.0".equals(text(more, R.id.tv_rom_version)));

		more.findViewById(R.id.singlechatsetting_photo).performClick();
		// The click only records the Intent on the shadow; the info screen is built from that same
		// Intent so its extras reach it, and toInfo is kept to hand the result back at the end.
		Intent toInfo = shadowOf(more).getNextStartedActivity();
		SetDeviceActivity info = Robolectric.buildActivity(SetDeviceActivity.class, toInfo).setup().get();
		EditText name = (EditText) info.findViewById(R.id.setdevice_devicename_ev);
		// The info loads after setup; waiting for the name field means the edits below are made
		// after the loaded values fill the fields.
		Waits.until("the device's info", () -> "客厅空调".equals(name.getText().toString()));
		name.setText("");
		// The title bar's back also saves; with an empty name it shows a toast asking for a name
		// and does not save.
		info.findViewById(R.id.main_title_back_linear3).performClick();
		assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast());

		name.setText("主卧空调");
		info.findViewById(R.id.setdevice_devicetype_relative).performClick();
		// Item 0 of the type dialog picks the device type.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		info.findViewById(R.id.setdevice_devicehongwai_relative).performClick();
		Intent toSort = shadowOf(info).getNextStartedActivity();
		// The sort screen is built from the Intent the infrared row started, so it is the same
		// request that receives the result later.
		SortInfraActivity sort = Robolectric.buildActivity(SortInfraActivity.class, toSort).setup().get();
		ListView types = (ListView) sort.findViewById(R.id.home_sec3_listview);
		// the list has a header row; the first type sorts under B
		types.performItemClick(null, 1, 1);
		// Picking a type finishes the sort screen with a result, which Robolectric does not
		// deliver, so the next line hands it to the info screen by hand.
		assertTrue(sort.isFinishing());
		shadowOf(info).receiveResult(toSort, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
		assertEquals("变频空调码", text(info, R.id.setdevice_devicehongwai_tv));
		info.findViewById(R.id.setdevice_devicebrand_relative).performClick();
		// Item 2 of the brand dialog is the brand checked on the device below.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		info.findViewById(R.id.setdevice_devicetime_relative).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 4 is saved in buyDay as the fifth
		// month.
		date.updateDate(2024, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((EditText) info.findViewById(R.id.setdevice_devicemodel_ev)).setText("SN2024");
		((EditText) info.findViewById(R.id.setdevice_deviceserial_number_ev)).setText("KF-35");
		// Runs the main looper's pending work from the dialogs and text edits before saving.
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.main_title_back_linear3).performClick();
		Waits.until("the info saved", info::isFinishing);

		State state = StandIns.http().getState();
		synchronized (state) {
			assertEquals("主卧空调", air.devName);
			assertEquals("变频空调码", air.infraName);
			assertEquals("格力", air.brand);
			assertEquals("2024-5-1", DeviceModule.info(state, air).getString("buyDay"));
			assertEquals("SN2024", DeviceModule.info(state, air).getString("devSerial"));
			assertEquals("KF-35", DeviceModule.info(state, air).getString("model"));
		}
		// Handing the info screen's result back closes the settings, and with them the chat.
		shadowOf(more).receiveResult(toInfo, Activity.RESULT_OK, shadowOf(info).getResultIntent());
		assertTrue(more.isFinishing());
		assertTrue(chat.isFinishing());
	}

	/** The settings' delete unbinds the device: its family no longer holds it, and home drops it. */
	@Test
	public void deleteDevice() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		SigleChatDeviceSettingActivity more = more(DeviceChats.open(air));
		more.findViewById(R.id.rl_unbind_device).performClick();
		// Lets the confirmation dialog appear so it is the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		// tv_yes is the confirmation dialog's accept button.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		Waits.until("the device deleted", more::isFinishing);
		// The settings tell the home screen through an Intent whose action is ACTION_REMOVE.
		assertEquals(HomeFragmentActivity.ACTION_REMOVE, shadowOf(more).getNextStartedActivity().getAction());
		State state = StandIns.http().getState();
		synchronized (state) {
			assertNull(state.familyOfDevice(air.devID));
		}
	}

	/** A delete the server refuses (another member took the device out first) keeps the device and its chat. */
	@Test
	public void refusedDeleteKeepsTheDevice() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		SigleChatDeviceSettingActivity more = more(DeviceChats.open(air));
		State state = StandIns.http().getState();
		synchronized (state) {
			state.familyOfDevice(air.devID).deviceIDs.remove(air.devID);
		}
		more.findViewById(R.id.rl_unbind_device).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
		// Waits for either outcome, so a wrong success ends the wait early and fails on the next
		// assertion instead of timing out.
		Waits.until("the refusal", () -> more.isFinishing() || "解除失败,请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(more.isFinishing());
		// No removal Intent was started, so the home screen keeps the device.
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	/** Quick identify: a moment later the device reports the infrared type it learned, and the settings close. */
	@Test
	public void quickIdentify() {
		State.Device air = DeviceChats.userWithDevices(new String[] { "客厅空调", "KGHW", "空调" }).get(0);
		SigleChatDeviceSettingActivity more = more(DeviceChats.open(air));
		more.findViewById(R.id.tv_quickly_identify).performClick();
		// The settings close once the device's report of the learned type arrives, which comes a
		// moment after the click.
		Waits.until("the learned type's report", more::isFinishing);
		synchronized (StandIns.http().getState()) {
			assertEquals("变频空调码", air.infraName);
		}
	}

	/** A notice in the device chat opens the device icons help, whose questions open their answers. */
	@Test
	public void deviceIconsHelp() {
		State.Device socket = DeviceChats.userWithDevices(new String[] { "台灯", "KG", "台灯" }).get(0);
		// a notice row of the device's chat (type "31": the icons help)
		SoftApplication app = SoftApplication.softApplication;
		// Writes a notice row straight into the chat records for this user and device before the
		// chat opens, so the chat loads it from the database.
		AppDataBaseHelper tables = AppDataBaseHelper.getInstance(app);
		tables.saveChatRecordInfo(tables.getWritableDatabase(), app.getOpenFireUid(), socket.devID, "31",
				"2024-05-01 10:00:00", "", "设备图标是什么意思？", "1", "", "0", "");
		ChatDeviceActivity chat = DeviceChats.open(socket);
		// Waits until the chat has loaded its single row.
		Waits.until("the notice", () -> DeviceChats.lines(chat).size() == 1);
		ListView lines = (ListView) chat.findViewById(R.id.listview);
		// Builds the row view straight from the adapter rather than from the list's children;
		// clicking its middle text opens the help.
		lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_chatcontent_middle).performClick();
		Intent toHelp = shadowOf(chat).getNextStartedActivity();
		assertEquals(AboutDeviceIconActivity.class.getName(), toHelp.getComponent().getClassName());

		AboutDeviceIconActivity help = Robolectric.buildActivity(AboutDeviceIconActivity.class, toHelp).setup().get();
		ListView questions = (ListView) help.findViewById(R.id.about_device_icon);
		// Lets the question list lay out so getChildAt(0) returns its first row.
		shadowOf(Looper.getMainLooper()).idle();
		View first = questions.getChildAt(0);
		// Each answer starts collapsed.
		assertEquals(View.GONE, first.findViewById(R.id.item_footer).getVisibility());
		// Clicking a question shows its footer, which holds the answer text.
		questions.performItemClick(first, 0, 0);
		ViewGroup answer = (ViewGroup) first.findViewById(R.id.item_footer);
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertTrue(((TextView) answer.getChildAt(0)).getText().toString().startsWith("a)红色代表设备连接服务器故障"));
		// The last question opens a link instead, through an ACTION_VIEW Intent.
		int last = questions.getAdapter().getCount() - 1;
		questions.performItemClick(null, last, last);
		assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
	}

	/** The settings ("more") that the chat's title bar opens. */
	private static SigleChatDeviceSettingActivity more(ChatDeviceActivity chat) {
		// The title bar's more button starts the settings; the helper builds them from that
		// started Intent.
		chat.findViewById(R.id.ll_common_more).performClick();
		return Robolectric.buildActivity(SigleChatDeviceSettingActivity.class, shadowOf(chat).getNextStartedActivity())
				.setup().get();
	}
}
