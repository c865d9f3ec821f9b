package com.brameria.smartaircondition.mainb_find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDGeofence;
import com.baidu.location.GeofenceClient;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.chat.activity.ChatDeviceActivity;
import com.brameria.smartaircondition.contactlist.bean.FriendInfo;
import com.brameria.smartaircondition.mainb_find.activity.AddDeviceInfoTypeActivity;
import com.brameria.smartaircondition.mainb_find.activity.AddDeviceTypeActivity;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.galdarix.uhome.ukong.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.State;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTypeTest {

	@After
	public void tearDown() {
		SoftApplication.mGeofenceClient = null;
		Accounts.endSession();
	}

	/**
	 * A new device (known by its id and name from the binding) is added by type: a switched type
	 * registers it at once; an infrared type goes on to the infrared types, whose choice registers
	 * it. The screen's fence around the place is set and removed through the geofence client.
	 */
	@Test
	public void typesAddTheDeviceAndTheFenceIsSetAndRemoved() {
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

		assertFenceSetAndRemoved();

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

	/**
	 * The screen's fence (its own createGeofences and removeGeofences, which nothing in it calls
	 * yet) around the last known place, with the client that SoftApplication holds for the app.
	 */
	private static void assertFenceSetAndRemoved() {
		SoftApplication app = SoftApplication.softApplication;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		app.setAddress_load(new AMapLocation(here));
		SoftApplication.mGeofenceClient = new GeofenceClient(app);
		AddDeviceTypeActivity screen = Robolectric.buildActivity(AddDeviceTypeActivity.class).setup().get();

		ReflectionHelpers.callInstanceMethod(screen, "createGeofences", ClassParameter.from(String.class, "dev_a_home"),
				ClassParameter.from(GeofenceClient.OnAddBDGeofencesResultListener.class, screen.new AddGeofenceListener()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20000L, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
		assertEquals(GeofenceClient.STATUS_ID_EXISTS, addAgain("dev_a_home"));

		List<String> ids = Arrays.asList("dev_a_home");
		ReflectionHelpers.callInstanceMethod(screen, "removeGeofences", ClassParameter.from(List.class, ids));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GeofenceClient.STATUS_SUCCESS, addAgain("dev_a_home"));
	}

	/** The status of adding a fence of that id once more, from another client of the app. */
	private static int addAgain(String id) {
		final int[] status = { -1 };
		new GeofenceClient(SoftApplication.softApplication).addBDGeofence(new BDGeofence.Builder().setGeofenceId(id)
				.setCircularRegion(120.1551, 30.2741, 1).build(), (code, fence) -> status[0] = code);
		shadowOf(Looper.getMainLooper()).idle();
		return status[0];
	}
}
