package com.brameria.smartaircondition.bluetooth.newapi;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth pairing calls that the public API of older Android versions hides.
 */
public class ClsUtils {

	private ClsUtils() {
	}

	/** Forgets the pairing with device; returns whether the system accepted the request. */
	public static boolean removeBond(BluetoothDevice device) throws Exception {
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(device);
		return returnValue != null && returnValue.booleanValue();
	}
}
