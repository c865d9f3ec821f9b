/*
 * Checks a fresh launch under Robolectric. The application object already holds the expected
 * server address, two bound service connections and a RestartServiceReceiver for the repeat
 * action. WelcomeActivityForUhome then shows its title and, after ten seconds of main-looper time,
 * starts UHomeLogin and finishes.
 */
package com.brameria.smartaircondition.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.receiver.RestartServiceReceiver;
import com.brameria.smartaircondition.welcome.activity.WelcomeActivityForUhome;
import com.galdarix.uhome.ukong.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** The launcher on a fresh install: the Application sets up and the welcome screen goes to login. */
	@Test
	public void firstRunGoesFromWelcomeToLogin() {
		SoftApplication app = SoftApplication.softApplication;
		assertEquals("http://127.0.0.1:8090/", app.getAppInfo().serverAddress);
		ShadowApplication shadowApp = shadowOf(app);
		// Exactly two services are bound by the application's setup before any activity exists.
		assertEquals(2, shadowApp.getBoundServiceConnections().size());
		assertTrue(shadowApp.getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof RestartServiceReceiver
				&& r.intentFilter.hasAction("com.action.repeate")));

		WelcomeActivityForUhome welcome = Robolectric.buildActivity(WelcomeActivityForUhome.class).setup().get();
		assertEquals("U控", ((TextView) welcome.findViewById(R.id.tv_up_title)).getText().toString());
		// idleFor advances the fake clock, so delayed posts from the welcome screen run without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(UHomeLogin.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}
}
