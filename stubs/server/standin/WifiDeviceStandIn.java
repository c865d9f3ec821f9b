/* Stands in for a device being bound (a socket that is to join the home Wi-Fi) and for that
 * Wi-Fi, whose name and key it is given. It learns the Wi-Fi settings as the app's
 * ConfigWireless sends them: UDP packets to the multicast group 239.1.2.110, port 7001, whose
 * lengths alone carry the data (ConfigwlHelper): each value v becomes a packet of 0x9c + v bytes
 * at even positions and 0x9c - v at odd ones (0 sent as 0x81), each repeated; a round is two
 * start values 0x7e, then each payload byte as two values (high nibble first); the payload is
 * name length, key length, the phone's IPv4 address, the name, the key (UTF-8) and a CRC-8
 * (polynomial 0x07) of the bytes before it.
 * Every round it decodes is kept (heard()), the key as it came. When name and key are the
 * network's, the device is on the Wi-Fi: it announces itself to the phone's UDP port 7788
 * ("IPAddrGet@IP:<its address>@ID:<its id>"), takes the seed the phone asks with
 * ("DeviceIDGet@seed:<seed>") to the HTTP stand-in, which binds it to the family of that
 * binding (BindModule.deviceJoined), and answers "DeviceIDGet@seed:<seed>@ID:<its id>". With
 * another key it stays off the Wi-Fi and answers nothing.
 * Multicast reaches only the network namespace it runs in: the test JVM has one of its own with
 * only loopback (scripts/netns/bin/java), so nothing of this leaves the machine. */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WifiDeviceStandIn {

	public static final String GROUP = "239.1.2.110";
	public static final int CONFIG_PORT = 7001;
	public static final int PHONE_PORT = 7788;
	/** The device's address on the Wi-Fi: this machine. */
	public static final String DEVICE_ADDRESS = "127.0.0.1";

	/** What one round of the set-up packets said. */
	public static class Heard {
		public final String name;
		public final String key;
		public final String phoneAddress;

		Heard(String name, String key, String phoneAddress) {
			this.name = name;
			this.key = key;
			this.phoneAddress = phoneAddress;
		}
	}

	private final StandInServer server;
	private final String devID;
	private final String networkName;
	private final String networkKey;
	private final List<Heard> heard = new ArrayList<Heard>();
	private final LengthDecoder decoder = new LengthDecoder();
	private MulticastSocket socket;
	private Thread thread;
	private volatile boolean running;
	private volatile String seed;
	private volatile boolean bound;

	/** A device of id devID for the network of that name and key, bound through server. */
	public WifiDeviceStandIn(StandInServer server, String devID, String networkName, String networkKey) {
		this.server = server;
		this.devID = devID;
		this.networkName = networkName;
		this.networkKey = networkKey;
	}

	/** Joins the group and listens for the set-up packets. */
	public synchronized WifiDeviceStandIn start() throws IOException {
		InetAddress group = InetAddress.getByName(GROUP);
		socket = new MulticastSocket(CONFIG_PORT);
		socket.joinGroup(group);
		running = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}, "WifiDeviceStandIn-" + devID);
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public synchronized void stop() {
		running = false;
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	/** The rounds decoded so far, oldest first. */
	public synchronized List<Heard> heard() {
		return new ArrayList<Heard>(heard);
	}

	/** The seed the device took to the server once on the Wi-Fi, or null. */
	public String seed() {
		return seed;
	}

	/** Whether the server bound the device with that seed (not when another family holds it). */
	public boolean bound() {
		return bound;
	}

	private void listen() {
		byte[] buffer = new byte[1024];
		boolean answered = false;
		while (running) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				MulticastSocket s = socket;
				if (s == null) {
					return;
				}
				s.receive(packet);
			} catch (IOException e) {
				return;
			}
			byte[] payload = decoder.accept(packet.getLength());
			if (payload == null) {
				continue;
			}
			Heard round = parse(payload);
			synchronized (this) {
				heard.add(round);
			}
			if (!answered && networkName.equals(round.name) && networkKey.equals(round.key)) {
				answered = true;
				answerPhone(round.phoneAddress);
			}
		}
	}

	/** On the Wi-Fi: announces itself to the phone until it asks with the seed, then answers. */
	private void answerPhone(String phoneAddress) {
		try (DatagramSocket udp = new DatagramSocket()) {
			udp.setSoTimeout(500);
			InetSocketAddress phone = new InetSocketAddress(phoneAddress, PHONE_PORT);
			byte[] hello = ("IPAddrGet@IP:" + DEVICE_ADDRESS + "@ID:" + devID).getBytes(StandardCharsets.UTF_8);
			byte[] buffer = new byte[512];
			for (int tries = 0; running && tries < 60; tries++) {
				udp.send(new DatagramPacket(hello, hello.length, phone));
				DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
				try {
					udp.receive(reply);
				} catch (SocketTimeoutException e) {
					continue;
				}
				String text = new String(reply.getData(), 0, reply.getLength(), StandardCharsets.UTF_8);
				if (!text.startsWith("DeviceIDGet@seed:")) {
					continue;
				}
				String seed = text.substring("DeviceIDGet@seed:".length()).trim();
				bound = BindModule.deviceJoined(server.getState(), devID, seed);
				this.seed = seed;
				byte[] answer = ("DeviceIDGet@seed:" + seed + "@ID:" + devID).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(answer, answer.length, reply.getSocketAddress()));
				return;
			}
		} catch (IOException e) {
			System.err.println("WifiDeviceStandIn: answering the phone failed: " + e);
		}
	}

	private static Heard parse(byte[] payload) {
		int nameLength = payload[0] & 0xff;
		int keyLength = payload[1] & 0xff;
		String phone = (payload[2] & 0xff) + "." + (payload[3] & 0xff) + "." + (payload[4] & 0xff) + "." + (payload[5] & 0xff);
		String name = new String(payload, 6, nameLength, StandardCharsets.UTF_8);
		String key = new String(payload, 6 + nameLength, keyLength, StandardCharsets.UTF_8);
		return new Heard(name, key, phone);
	}

	/**
	 * Turns the stream of packet lengths back into payloads: a change between longer and shorter
	 * than the base starts the next value (repeats of one value keep their side), two start values
	 * begin a round, and a round whose CRC holds gives its payload (without the CRC).
	 */
	static class LengthDecoder {
		private static final int BASE = 0x9c;
		private static final int START = 0x7e;
		private static final int ZERO = 0x81;

		private int lastLength = -1;
		private int previousValue = -1;
		private boolean inRound;
		private final List<Integer> values = new ArrayList<Integer>();

		/** Takes the next packet length; returns a payload when it completes a round. */
		byte[] accept(int length) {
			if (length == lastLength || length == BASE) {
				return null;
			}
			lastLength = length;
			int value = length > BASE ? length - BASE : BASE - length;
			if (value == ZERO) {
				value = 0;
			}
			if (value == START) {
				if (previousValue == START) {
					inRound = true;
					values.clear();
				}
				previousValue = value;
				return null;
			}
			previousValue = value;
			if (!inRound || value > 0x0f) {
				inRound = false;
				return null;
			}
			values.add(value);
			if (values.size() % 2 != 0 || values.size() < 4) {
				return null;
			}
			int expected = 2 + 4 + byteAt(0) + byteAt(1) + 1;
			if (values.size() < expected * 2) {
				return null;
			}
			inRound = false;
			byte[] body = new byte[expected];
			for (int i = 0; i < expected; i++) {
				body[i] = (byte) byteAt(i);
			}
			if (crc8(body, expected - 1) != (body[expected - 1] & 0xff)) {
				return null;
			}
			return Arrays.copyOf(body, expected - 1);
		}

		private int byteAt(int i) {
			return (values.get(2 * i) << 4) | values.get(2 * i + 1);
		}

		private static int crc8(byte[] data, int length) {
			int crc = 0;
			for (int i = 0; i < length; i++) {
				crc ^= data[i] & 0xff;
				for (int bit = 0; bit < 8; bit++) {
					crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
				}
			}
			return crc;
		}
	}
}
