/*
 * Encodes Wi-Fi setup data into the lengths of UDP multicast packets. A singleton holds an
 * activity and a single-thread scheduler. run() starts checkRetry one second later, which builds a
 * packet from the static ssid, key and ipAddr and sends each of its bytes as packets whose size
 * carries it. This repeats until shutdown() clears sendFlag, so those statics should be set before
 * run().
 */
package com.brameria.smartaircondition.bind;

import android.app.Activity;

import com.brameria.smartaircondition.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 通过UDP组播包的长度发送无线配置信息
 *
 */
public class ConfigWireless {
	private Activity activity;
	private ScheduledFuture<?> future;
	private ScheduledExecutorService service;
	public boolean sendFlag = true;
	public static byte[] ssid;
	public static String key;
	public static String ipAddr;
	public static byte[] configPacket;
	private static ConfigWireless instance;

	private ConfigWireless(Activity activity) {
		this.activity = activity;
		sendFlag = true;
		this.service = Executors.newSingleThreadScheduledExecutor();
	}

	/**
	 * Only the first caller's activity is kept; later arguments are ignored until shutdown()
	 * resets instance.
	 */
	public synchronized static ConfigWireless getInstance(Activity activity) {
		if (instance == null) {
			instance = new ConfigWireless(activity);
		}
		return instance;
	}

	public void run() {
		this.future = this.service.schedule(new Runnable() {
			public void run() {
				try {
					checkRetry();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}, 1, TimeUnit.SECONDS);
	}

	public void cancel() {
		if (this.future != null)
			this.future.cancel(true);
	}

	/**
	 * Clearing sendFlag ends the loop at its next outer check; nulling instance lets getInstance
	 * build a new one.
	 */
	public void shutdown() {
		if (this.future != null)
			this.future.cancel(true);
		if (!this.service.isShutdown())
			this.service.shutdown();
		this.sendFlag = false;
		instance = null;
	}

	private void checkRetry() throws Exception {
		while (sendFlag) {
			if (activity == null) {
				shutdown();
				break;
			} else {
				configPacket = ConfigwlHelper.buildConfigPacket(ssid, key,
						ipAddr);
				LogUtil.log(ConfigWireless.class, "configPacket.length="
						+ configPacket.length);
				byte[] configPacket_bytes = new byte[1024];
				System.arraycopy(configPacket, 0, configPacket_bytes, 0,
						configPacket.length);
				int flag = 1;
				// 每个byte编码为一个组播包的长度，交替加减基数0x9c
				for (int i = 0; i < configPacket.length; i++) {
					// Adding 0x100 and taking mod 256 maps a signed byte to 0–255, so byte -1
					// gives 255; zero becomes 0x81.
					int length = 0x100 + configPacket[i];
					length = length % 256;
					if (length == 0) {
						length = 0x81;
					}
					// Byte 0x10 at an even index gives 0xac, at an odd index 0x8c.
					if (flag == 1) {
						length = 0x9c + length;
					} else {
						length = 0x9c - length;
					}
					flag = 1 - flag;
					byte[] bb = new byte[length];
					System.arraycopy(configPacket_bytes, 0, bb, 0, length);
					// Each length is sent 20 times, 3 ms apart, with 30 ms before the next byte.
					for (int k = 0; k < 20; k++) {
						UdpClient.getInstance().sendBroadCastSignaling(
								"239.1.2.110", bb);
						Thread.sleep(3);
					}
					Thread.sleep(30);
				}

			}
		}
	}

}
