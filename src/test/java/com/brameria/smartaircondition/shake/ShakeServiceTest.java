/*
 * Runs ShakeService under Robolectric with a shadowed accelerometer and vibrator and feeds it
 * hand-made readings. It checks when the service vibrates, drops its sensor listener, toasts and
 * registers the listener again, and that destroying the service removes the listener.
 */
package com.brameria.smartaircondition.shake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;

import com.brameria.smartaircondition.application.SoftApplication;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakeServiceTest {

	/** A first shake only counts; a second within ten seconds vibrates, stops watching, and two seconds later toasts and watches again. */
	@Test
	public void secondShakeVibratesAndToasts() throws Exception {
		SoftApplication app = SoftApplication.softApplication;
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Creating and starting the service registers exactly one listener on the accelerometer
		// added above.
		ServiceController<ShakeService> service = Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// Readings of 0, 40 and 0 along x make two large swings; after the first swing the
		// vibrator stays still.
		shake(sensors, accelerometer, 0f);
		shake(sensors, accelerometer, 40f);
		assertFalse(shadowOf(vibrator).isVibrating());
		// The swing from 40 back to 0 is the second shake: vibration starts with the pattern 500,
		// 200, 500, 200, and the listener is removed.
		shake(sensors, accelerometer, 0f);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertArrayEquals(new long[] { 500, 200, 500, 200 }, shadowOf(vibrator).getPattern());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		// Two seconds of looper time run the delayed step: the toast shows, vibration is cancelled
		// and one listener is registered again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("呵呵，成功了！。\n再试一次吧！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(vibrator).isCancelled());
		assertEquals(1, shadowOf(sensors).getListeners().size());
		service.destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/** One reading of the accelerometer, x along the phone, a little after the last. */
	private static void shake(SensorManager sensors, Sensor accelerometer, float x) throws InterruptedException {
		// Real time, not looper time, separates successive readings, 80 ms apart.
		Thread.sleep(80);
		// z stays at 9.8 in every reading, so only x differs between them.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, 0f, 9.8f }).build());
	}
}
