/*
 * Checks that creating MyService turns the device's location into geofence entry and exit
 * broadcasts for a fence added through the Baidu GeofenceClient. The test grants fine location,
 * feeds GPS fixes through ShadowLocationManager and records each broadcast via a listener on
 * WeiLanReceiver. tearDown removes that listener after the test.
 */
package com.brameria.smartaircondition.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.BDGeofence;
import com.baidu.location.GeofenceClient;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.receiver.WeiLanReceiver;
import com.brameria.smartaircondition.testsupport.Waits;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The geofence service: coming into and leaving a family's fence reaches WeiLanReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	@After
	public void tearDown() {
		WeiLanReceiver.setListener(null);
	}

	@Test
	public void fenceEntryAndExitAreBroadcast() {
		SoftApplication app = SoftApplication.softApplication;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager shadowLm = shadowOf(lm);
		shadowLm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known fix sits on the fence centre before the service starts, so the first
		// check finds the device inside. setCircularRegion below takes longitude before latitude,
		// the reverse of at(lat, lng).
		shadowLm.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(30.2741, 120.1551));
		// the fence around the family, as the add-device screen sets it (radius type 1: 100 m, a day)
		new GeofenceClient(app).addBDGeofence(new BDGeofence.Builder().setGeofenceId("dev1_a_home")
				.setCircularRegion(120.1551, 30.2741, 1).setExpirationDruation(1000L * 60 * 60 * 24)
				.setCoordType("gcj02").build(), null);
		final List<Intent> heard = new ArrayList<Intent>();
		// Every intent WeiLanReceiver hands to the listener is kept in order, so index 0 is the
		// entry and index 1 the exit.
		WeiLanReceiver.setListener((context, intent) -> heard.add(intent));

		// Only creating the service starts the checks. Entry must carry the fence id and
		// weilantype "1" and show the entry toast.
		Robolectric.buildService(MyService.class).create();
		Waits.until("the fence entry", () -> heard.size() == 1);
		assertEquals("dev1_a_home", heard.get(0).getStringExtra("geofenceId"));
		assertEquals("1", heard.get(0).getStringExtra("weilantype"));
		assertEquals("进入家庭范围", ShadowToast.getTextOfLatestToast());

		// 500 m north is outside
		shadowLm.simulateLocation(at(30.2786, 120.1551));
		// Moving 0.0045 degrees of latitude is about 0.0045 × 111 km ≈ 500 m, five times the 100 m
		// radius. The exit must carry weilantype "0".
		Waits.until("the fence exit", () -> heard.size() == 2);
		assertEquals("0", heard.get(1).getStringExtra("weilantype"));
		assertEquals("超出家庭范围", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a GPS fix at the given point, stamped with the current time.
	 */
	private static Location at(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}
}
