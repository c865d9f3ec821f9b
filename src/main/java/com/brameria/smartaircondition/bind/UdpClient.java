package com.brameria.smartaircondition.bind;

import com.brameria.smartaircondition.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * Sends UDP packets to a multicast group (for ConfigWireless, whose data is the packets'
 * lengths). One socket is kept until clear().
 */
public class UdpClient {

	/** Port the configuration packets go to; only their length carries data. */
	public static final int PORT = 7001;

	private static UdpClient instance;
	private MulticastSocket socket;

	private UdpClient() {
	}

	public static synchronized UdpClient getInstance() {
		if (instance == null) {
			instance = new UdpClient();
		}
		return instance;
	}

	/** Sends data to group:PORT; a failure is logged and the packet dropped. */
	public synchronized void sendBroadCastSignaling(String group, byte[] data) {
		try {
			if (socket == null) {
				socket = new MulticastSocket();
				socket.setTimeToLive(4);
			}
			InetAddress address = InetAddress.getByName(group);
			socket.send(new DatagramPacket(data, data.length, address, PORT));
		} catch (IOException e) {
			LogUtil.log(UdpClient.class, "send failed: " + e.getMessage());
		}
	}

	/** Closes the socket; the next send opens a new one. */
	public synchronized void clear() {
		if (socket != null) {
			socket.close();
			socket = null;
		}
		synchronized (UdpClient.class) {
			instance = null;
		}
	}
}
