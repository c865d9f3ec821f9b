/*
 * Remembers whether Bluetooth was on before the app uses it, and later turns it off again if it
 * was off then. saveBluetoothState writes that flag through SharedPrefHelper and resetBluetooth
 * reads it back, so the save must run first. Each method fetches the default adapter anew and
 * treats a null adapter as a device without Bluetooth.
 */
package com.brameria.smartaircondition.bluetooth;

import android.bluetooth.BluetoothAdapter;

import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;

/**
 * 蓝牙工具类
 */
public class BluetoothUtil {

    /**
     * 每次在操作蓝牙前先备份蓝牙状态
     */
    public static void saveBluetoothState() {
        boolean blueToothValiable = isBlueToothValiable();
        if (blueToothValiable) {
            SharedPrefHelper spr = SharedPrefHelper.getInstance();
            spr.setBluetoothStatues(isBlueToothOpen());
        }
    }

    /**
     * 返回蓝牙设备是否可以用
     */
    public static boolean isBlueToothValiable() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * 蓝牙是否打开
     */
    public static boolean isBlueToothOpen() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter == null ? false : mBluetoothAdapter.isEnabled();
    }

    /**
     * 把蓝牙还原至操作前状态
     */
    public static void resetBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            SharedPrefHelper spr = SharedPrefHelper.getInstance();
            boolean bluetoothStatues = spr.isBluetoothStatues();
            // This only ever switches Bluetooth off: when the saved state was on, nothing is
            // changed, even if Bluetooth is now off.
            if (!bluetoothStatues) {
                if (isBlueToothOpen()) {
                    mBluetoothAdapter.disable();
                }
            }
        }
    }
}
