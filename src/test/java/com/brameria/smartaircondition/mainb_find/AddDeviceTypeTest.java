package com.brameria.smartaircondition.mainb_find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.mainb_find.activity.AddDeviceInfoTypeActivity;
import com.brameria.smartaircondition.mainb_find.activity.AddDeviceTypeActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTypeTest {

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/**
	 * A new device (known by its id and name from the binding) is added by type: a switched type
	 * registers it at once; an infrared type goes on to the infrared types, whose choice registers
	 * it.
	 */
	@Test
	public void typesAddTheDevice() {
		String account = Accounts.newAccount();
		State.Device device = Accounts.addFamilyDevice(Accounts.register(account, "abc123"), "设备0427", "KG", "插座");
		Accounts.logIn(account, "abc123");
		SoftApplication app = SoftApplication.softApplication;
		app.setDevicetype_devID(device.devID);
		app.setDevicetype_devName(device.devName);

		AddDeviceTypeActivity types = Robolectric.buildActivity(AddDeviceTypeActivity.class).setup().get();
		ListView list = (ListView) types.findViewById(R.id.adddevicetype_lv);
		Waits.until("the device types", () -> list.getAdapter() != null);
		assertEquals(14, list.getCount());
		// 插座, a switched type: registered at once, named after the last four characters of its name
		list.performItemClick(null, 6, 6);
		FriendInfo added = chatOpened(types);
		assertEquals("新插控0427", added.name);
		assertEquals("KG", added.bigType);
		State state = StandIns.http().getState();
		synchronized (state) {
			assertEquals("新插控0427", device.devName);
		}

		// 空调, an infrared type: the infrared types come next
		types = Robolectric.buildActivity(AddDeviceTypeActivity.class).setup().get();
		ListView again = (ListView) types.findViewById(R.id.adddevicetype_lv);
		Waits.until("the device types", () -> again.getAdapter() != null);
		again.performItemClick(null, 0, 0);
		Intent next = shadowOf(types).getNextStartedActivity();
		assertEquals(AddDeviceInfoTypeActivity.class.getName(), next.getComponent().getClassName());
		AddDeviceInfoTypeActivity infra = Robolectric.buildActivity(AddDeviceInfoTypeActivity.class, next).setup().get();
		ListView infraTypes = (ListView) infra.findViewById(R.id.adddevicetypeinfo_lv);
		Waits.until("the infrared types", () -> infraTypes.getAdapter() != null);
		assertEquals(8, infraTypes.getCount());
		infraTypes.performItemClick(null, 1, 1);
		added = chatOpened(infra);
		assertEquals("KGHW", added.bigType);
		assertEquals("空调", added.devType);
		synchronized (state) {
			assertEquals("定频空调码", device.infraName);
			assertEquals("KGHW", device.bigType);
		}
	}

	/** The device chat the screen opened once the stand-in kept the device; the device handed to it. */
	private static FriendInfo chatOpened(android.app.Activity screen) {
		Waits.until("the device chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChatDeviceActivity.class.getName(), chat.getComponent().getClassName());
		return (FriendInfo) chat.getSerializableExtra("FriendInfo");
	}
}
