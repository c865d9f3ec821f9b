package com.brameria.smartaircondition.backgroundservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.login.bean.FamilyInfo;
import com.brameria.smartaircondition.login.bean.FamilyInfoDevice;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.State;

/** The older version's background services, started as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

	@Before
	public void setUp() {
		StandIns.pointAppAtStandIns();
	}

	@After
	public void tearDown() {
		Accounts.endSession();
	}

	/** The family query reads the families anew (a device added since the login) and tells the app. */
	@Test
	public void queryFamilyServiceStoresFamiliesAndTells() {
		String account = Accounts.newAccount();
		String userId = Accounts.register(account, "abc123");
		Accounts.addFamilyDevice(userId, "客厅空调", "KGHW", "空调");
		Accounts.logIn(account, "abc123");
		State.Device added = Accounts.addFamilyDevice(userId, "卧室插座", "KG", "插座");

		final AtomicInteger told = new AtomicInteger();
		LocalBroadcastManager.getInstance(SoftApplication.softApplication).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				told.incrementAndGet();
			}
		}, new IntentFilter("com.action.query.family"));
		Robolectric.buildIntentService(QueryFamilyIntentService.class,
				new Intent(SoftApplication.softApplication, QueryFamilyIntentService.class)).create().startCommand(0, 1);
		Waits.until("the family broadcast", () -> told.get() > 0);

		List<String> devIDs = new ArrayList<String>();
		for (FamilyInfo family : SoftApplication.softApplication.getFamilyInfo()) {
			for (FamilyInfoDevice device : family.device) {
				devIDs.add(device.devID);
			}
		}
		assertTrue(devIDs.toString(), devIDs.contains(added.devID));
		assertEquals(1, told.get());
	}
}
