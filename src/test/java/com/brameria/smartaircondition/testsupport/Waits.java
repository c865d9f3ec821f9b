/*
 * Polls a condition for a test, idling the Robolectric main looper before each check so that work
 * posted back to the main thread can run; the two-argument overload allows 20 seconds, and a
 * timeout or an interrupt fails with an AssertionError.
 */
package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the app's background work (threads, AsyncTasks, network) while running the main looper. */
public final class Waits {

	private Waits() {
	}

	public static void until(String what, BooleanSupplier condition) {
		until(what, condition, 20000);
	}

	public static void until(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				// Sleeping 20 ms between polls gives background threads time to make progress.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
