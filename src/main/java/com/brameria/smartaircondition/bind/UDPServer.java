package com.brameria.smartaircondition.bind;

import android.os.Handler;

import com.brameria.smartaircondition.guide.activity.GuideActivityT;
import com.brameria.smartaircondition.util.LogUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Listens on a UDP port for the device once it has joined the Wi-Fi. A device that announces
 * itself ("IPAddrGet@IP:<its address>@ID:<its id>", the form of its IPAddrGet answer over
 * Bluetooth) is asked for the seed as the Bluetooth path asks ("DeviceIDGet@seed:<seed>", the seed
 * being the number that identifies this phone's binding); the device takes it to the server and
 * answers "DeviceIDGet@seed:<seed>@ID:<its id>". The first datagram whose text contains the seed
 * is reported to the handler as GuideActivityT.MES_UDP_QUERY, with the text as obj; others are
 * ignored.
 */
public class UDPServer {

	private final int port;
	private final Handler handler;
	private final String seed;
	private volatile boolean running = true;
	private DatagramSocket socket;

	public UDPServer(int port, Handler handler, String seed) {
		this.port = port;
		this.handler = handler;
		this.seed = seed;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "UDPServer-" + port);
		thread.setDaemon(true);
		thread.start();
	}

	private void receive() {
		try {
			DatagramSocket socket;
			synchronized (this) {
				if (!running) {
					return;
				}
				socket = new DatagramSocket(port);
				this.socket = socket;
			}
			byte[] buffer = new byte[1024];
			while (running) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				LogUtil.log(UDPServer.class, "received " + text);
				if (seed != null && text.contains(seed)) {
					if (handler != null && running) {
						handler.obtainMessage(GuideActivityT.MES_UDP_QUERY, text).sendToTarget();
					}
					break;
				}
				if (seed != null && text.startsWith("IPAddrGet")) {
					byte[] ask = ("DeviceIDGet@seed:" + seed).getBytes("UTF-8");
					socket.send(new DatagramPacket(ask, ask.length, packet.getSocketAddress()));
				}
			}
		} catch (SocketException e) {
			// Closed by CloseServer, or the port is taken.
			if (running) {
				LogUtil.log(UDPServer.class, "socket failed: " + e.getMessage());
			}
		} catch (IOException e) {
			LogUtil.log(UDPServer.class, "receive failed: " + e.getMessage());
		} finally {
			CloseServer();
		}
	}

	/** Stops listening and frees the port. */
	public synchronized void CloseServer() {
		running = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
}
