package com.brameria.smartaircondition.bind;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigWirelessTest {

	/** Two start values, then name length, key length, phone address, name, key and CRC-8, a nibble a value. */
	@Test
	public void packetHoldsNameKeyAddressAndCrc() {
		byte[] packet = ConfigwlHelper.buildConfigPacket("Lab".getBytes(), "pw", "192.168.1.5");
		// payload 03 02 c0 a8 01 05 'L' 'a' 'b' 'p' 'w', CRC-8 (polynomial 0x07) 0x2a
		byte[] expected = { 0x7e, 0x7e, 0, 3, 0, 2, 12, 0, 10, 8, 0, 1, 0, 5, 4, 12, 6, 1, 6, 2, 7, 0, 7, 7, 2, 10 };
		assertArrayEquals(expected, packet);
		// an address that is no IPv4 address goes as zeros
		assertArrayEquals(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, java.util.Arrays.copyOfRange(
				ConfigwlHelper.buildConfigPacket("Lab".getBytes(), "pw", "192.168.1"), 6, 14));
	}

	/** Each value goes 20 times as the length of a multicast packet: 0x9c plus it at even places, minus at odd ones, 0 as 0x81. */
	@Test
	public void valuesGoAsPacketLengths() throws Exception {
		InetAddress group = InetAddress.getByName("239.1.2.110");
		try (MulticastSocket device = new MulticastSocket(UdpClient.PORT)) {
			device.joinGroup(group);
			device.setSoTimeout(5000);
			ConfigWireless.ssid = "Lab".getBytes();
			ConfigWireless.key = "pw";
			ConfigWireless.ipAddr = "192.168.1.5";
			ConfigWireless sender = ConfigWireless.getInstance(Robolectric.buildActivity(Activity.class).get());
			sender.run();
			try {
				byte[] packet = ConfigwlHelper.buildConfigPacket("Lab".getBytes(), "pw", "192.168.1.5");
				List<Integer> lengths = new ArrayList<Integer>();
				DatagramPacket datagram = new DatagramPacket(new byte[1024], 1024);
				while (lengths.size() < packet.length * 20) {
					device.receive(datagram);
					if (lengths.isEmpty() && datagram.getLength() != 0x9c + 0x7e) {
						continue;
					}
					lengths.add(datagram.getLength());
				}
				List<Integer> expected = new ArrayList<Integer>();
				for (int i = 0; i < packet.length; i++) {
					int value = packet[i] == 0 ? 0x81 : packet[i];
					for (int k = 0; k < 20; k++) {
						expected.add(i % 2 == 0 ? 0x9c + value : 0x9c - value);
					}
				}
				assertEquals(expected, lengths);
			} finally {
				sender.shutdown();
				UdpClient.getInstance().clear();
			}
		}
	}
}
