/*
 * Starts the background services through Robolectric, as the system starts them, and checks what
 * they leave behind. The family query stores freshly read families and sends one local broadcast.
 * Each location service posts one place report with its scene, coordinates, city and district.
 * TestService returns START_STICKY when restarted with a null intent. The Accounts helpers create
 * and log in a user, and the shared State of the HTTP side is read to check the results.
 */
package com.brameria.smartaircondition.backgroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocationClient;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlaceModule;
import standin.State;

/** The older version's background services, started as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

	@Before
	public void setUp() {
		// Runs before each test, so that logins, device changes and place reports all go into the
		// State that the assertions read.
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		// Ends the logged-in session so that no user carries over into the next test.
		Accounts.endSession();
	}

	/** The family query reads the families anew (a device added since the login) and tells the app. */
	@Test
	public void queryFamilyServiceStoresFamiliesAndTells() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		Accounts.logIn(account, "abc123");
		// This device is added after the login, so only a fresh query, not the data the login
		// loaded, can contain added.devID.
		State.Device added = Accounts.addFamilyDevice(userId, "卧室插座", "KG", "插座");

		// A counter the anonymous receiver can change and the wait's lambda can read. It must
		// stand at exactly one at the end.
		final AtomicInteger told = new AtomicInteger();
		LocalBroadcastManager.getInstance(SoftApplication.softApplication).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.incrementAndGet();
			}
		}, new IntentFilter("com.action.query.family"));
		// Flags 0 and start id 1, as for a first start. An IntentService handles the intent on its
		// worker thread, so the test waits below.
		Robolectric.buildIntentService(QueryFamilyIntentService.class,
				new Intent(SoftApplication.softApplication, QueryFamilyIntentService.class)).create().startCommand(0, 1);
		Waits.until("the family broadcast", () -> told.get() > 0);

		List<String> devIDs = new ArrayList<String>();
		// Flattens the device lists of all families, so the check does not depend on which family
		// holds the new device.
		for (FamilyInfo family : SoftApplication.softApplication.getFamilyInfo()) {
			for (FamilyInfoDevice device : family.device) {
				devIDs.add(device.devID);
			}
		}
		assertTrue(devIDs.toString(), devIDs.contains(added.devID));
		assertEquals(1, told.get());
	}

	/** Both location services report where the user is, with the app's state, once each. */
	@Test
	public void locationServicesReportThePlace() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.logIn(account, "abc123");
		SoftApplication app = SoftApplication.softApplication;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Grants fine location, enables GPS and sets a last known fix, so the services find this
		// position without a real provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2741);
		here.setLongitude(120.1551);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Geocoder geocoder = new Geocoder(app);
		Address address = new Address(Locale.CHINA);
		address.setLocality("杭州市");
		address.setSubLocality("西湖区");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
		// The geocoder answers any lookup with the city and district that the reports are checked
		// for, and AMapLocationClient is given it for its reverse lookup.
		AMapLocationClient.setGeocoder(geocoder);
		try {
			Robolectric.buildIntentService(SendScenceIntentService.class,
					new Intent(app, SendScenceIntentService.class).putExtra("scene", "start")).create().startCommand(0, 1);
			Waits.until("the first report", () -> places(userId).size() == 1);
			// The second report comes from TestService with scene stop and start id 2. Counting
			// one and then two shows that each service reported once.
			Robolectric.buildService(TestService.class,
					new Intent(app, TestService.class).putExtra("scene", "stop")).create().startCommand(0, 2);
			Waits.until("the second report", () -> places(userId).size() == 2);
		} finally {
			// Clears the geocoder that AMapLocationClient holds, even when a wait fails, so that
			// it does not reach other tests.
			AMapLocationClient.setGeocoder(null);
		}
		List<JSONObject> reports = places(userId);
		assertEquals("start", reports.get(0).getString("scene"));
		assertEquals("stop", reports.get(1).getString("scene"));
		for (JSONObject report : reports) {
			// Coordinates come back as strings equal to the Location's values, and city and area
			// come from the Geocoder's address.
			assertEquals("120.1551", report.getString("lng"));
			assertEquals("30.2741", report.getString("lat"));
			assertEquals("杭州市", report.getString("city"));
			assertEquals("西湖区", report.getString("area"));
		}
	}

	/** Started again by the system after its process went, TestService gets no intent and carries on. */
	@Test
	public void testServiceRestartedWithoutAnIntent() {
		TestService service = Robolectric.buildService(TestService.class).create().get();
		// Called directly with a null intent, as on a restart after the process was killed.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
	}

	private static List<JSONObject> places(String userId) {
		State state = StandIns.http().getState();
		// Takes the lock on the State object before reading it, as every test here does.
		synchronized (state) {
			return state.part(PlaceModule.Places.class).of(userId);
		}
	}
}
