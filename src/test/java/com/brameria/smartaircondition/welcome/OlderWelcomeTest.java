/*
 * Drives the older welcome screen end to end under Robolectric. An account with one family device
 * is logged in once so that it is remembered, two crash log files are placed in the app's storage
 * directory, and then the welcome screen is built. The test checks that the screen starts the core
 * service, that exactly one crash report reaches the HTTP state under that account while both
 * files disappear, and that the remembered login then leads to the home screen. tearDown stops the
 * app's services and ends the account session.
 */
package com.brameria.smartaircondition.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brameria.smartaircondition.action.ActionFileUtil;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.home.activity.HomeActivity;
import com.brameria.smartaircondition.login.OlderLoginTest;
import com.brameria.smartaircondition.service.SmartConditionCoreService;
import com.brameria.smartaircondition.testsupport.Accounts;
import com.brameria.smartaircondition.testsupport.AppServices;
import com.brameria.smartaircondition.testsupport.StandIns;
import com.brameria.smartaircondition.testsupport.Waits;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.State;
import standin.UploadLogModule;

@RunWith(RobolectricTestRunner.class)
public class OlderWelcomeTest {

	@After
	public void tearDown() {
		AppServices.stop();
		Accounts.endSession();
	}

	/**
	 * The older welcome screen starts the core service, which sends the first of the crash reports
	 * under the remembered account and deletes the others; then it logs the remembered user in
	 * and goes home.
	 */
	@Test
	public void sendsTheCrashReportAndLogsTheRememberedUserIn() throws Exception {
		String account = Accounts.newAccount();
		// register returns the user id that addFamilyDevice needs.
		Accounts.addFamilyDevice(Accounts.register(account, "abc123"), "客厅空调", "KGHW", "空调");
		StandIns.pointAppAtStandIns();
		OlderLoginTest.logInRemembered(account, "abc123");
		// The session is ended so that the welcome screen has to log in again from what was
		// remembered.
		Accounts.endSession();
		// two reports of earlier runs, where CrashHandler writes them
		File one = new File(ActionFileUtil.getStorageDir(), "crash-20240101-080000.log");
		File two = new File(ActionFileUtil.getStorageDir(), "crash-20240102-080000.log");
		Files.writeString(one.toPath(), "java.lang.IllegalStateException: one");
		Files.writeString(two.toPath(), "java.lang.IllegalStateException: two");

		AppServices.run();
		// the started services are listed for the whole application: forget those started before
		while (shadowOf(SoftApplication.softApplication).getNextStartedService() != null) {
		}
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// setup runs the activity through create, start and resume, so the service must already be
		// requested when it returns.
		assertEquals(SmartConditionCoreService.class.getName(), shadowOf(welcome).getNextStartedService().getComponent().getClassName());
		State state = StandIns.http().getState();
		// Both files must go, although only one of them is expected among the sent logs below.
		Waits.until("the report sent", () -> !one.exists() && !two.exists());
		List<UploadLogModule.Log> sent = new ArrayList<UploadLogModule.Log>();
		// The HTTP state is shared with the server's threads, so it is read under its lock.
		synchronized (state) {
			for (UploadLogModule.Log log : state.part(UploadLogModule.Logs.class).byId.values()) {
				if (account.equals(log.userName)) {
					sent.add(log);
				}
			}
		}
		assertEquals(1, sent.size());
		assertTrue(new String(sent.get(0).content, StandardCharsets.UTF_8).startsWith("java.lang.IllegalStateException: "));

		// Advancing the main looper clock ten seconds lets any delayed posts of the welcome screen
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The login runs off the main thread, so this polls for up to 40 seconds.
		Waits.until("the remembered login", () -> shadowOf(welcome).peekNextStartedActivity() != null, 40000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
