/*
 * Boots the app under Robolectric to show what a user first sees. It points the app at the local
 * HTTP server and prosody, finds the launcher activity in the manifest, sets it up and prints its
 * visible texts. It then runs the main looper's clock ahead so delayed messages run. If the first
 * screen started another activity, that one is set up and printed too.
 */
package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brameria.smartaircondition.application.SoftApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (scripts/start.sh runs it, the test run leaves it out): the stand-ins, then the
 * Application and the launcher activity from the manifest under Robolectric; prints what the first
 * screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must come first: it resets the app's singletons and writes the server addresses that the
		// screens read when they start.
		StandIns.pointAppAtStandIns();
		System.out.println("HTTP stand-in: " + StandIns.http().getBaseUrl() + ", prosody on port " + StandIns.xmppPort());
		SoftApplication app = SoftApplication.softApplication;
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// get(0) takes the first match, and throws IndexOutOfBoundsException if the manifest
		// declares no launcher activity.
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
		Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(first, main).setup().get();
		print(screen);
		// Moves the main looper's clock ten seconds ahead, so delayed posts run before the check
		// for a started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Only the first started activity is followed; any later ones stay queued.
		Intent next = shadowOf(screen).getNextStartedActivity();
		if (next != null) {
			print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
		}
	}

	private static void print(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:" + texts);
	}

	private static void collect(View view, StringBuilder texts) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty text views are left out, so only text that shows on screen is printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n   ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
