package com.brameria.smartaircondition.framework;

import android.os.SystemClock;

/**
 * Tells a click that comes too soon after the last accepted one, so a double tap does not send
 * the same thing twice.
 */
public class RepeatedClickHandler {

	private static final long INTERVAL = 800;

	private long lastClickTime;

	/**
	 * @return true when this click falls within the interval of the last accepted click
	 */
	public synchronized boolean isRepeatedClick() {
		long now = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && now - lastClickTime < INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
