package com.brameria.smartaircondition.bind;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * Builds the values that ConfigWireless sends as multicast packet lengths (base 0x9c, added on
 * even positions and subtracted on odd ones, 0 sent as 0x81). Every value therefore stays within
 * 0..0x9c:
 * <ul>
 * <li>two START values (0x7e) mark the beginning of a round;</li>
 * <li>then each payload byte as two values 0..15, its high nibble first.</li>
 * </ul>
 * The payload is: Wi-Fi name length, key length, the phone's IPv4 address (4 bytes; the device
 * answers to it on UDP port 7788, see UDPServer), the name bytes, the key (UTF-8) and a CRC-8
 * (polynomial 0x07) of all bytes before it.
 */
public class ConfigwlHelper {

	public static final int START = 0x7e;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private ConfigwlHelper() {
	}

	public static byte[] buildConfigPacket(byte[] ssid, String key, String ipAddr) {
		byte[] name = ssid == null ? new byte[0] : ssid;
		byte[] pass = key == null ? new byte[0] : key.getBytes(UTF8);
		ByteArrayOutputStream payload = new ByteArrayOutputStream();
		payload.write(name.length);
		payload.write(pass.length);
		byte[] ip = ipBytes(ipAddr);
		payload.write(ip, 0, ip.length);
		payload.write(name, 0, name.length);
		payload.write(pass, 0, pass.length);
		byte[] body = payload.toByteArray();
		payload.write(crc8(body));
		body = payload.toByteArray();

		byte[] packet = new byte[2 + body.length * 2];
		packet[0] = (byte) START;
		packet[1] = (byte) START;
		for (int i = 0; i < body.length; i++) {
			packet[2 + 2 * i] = (byte) ((body[i] >> 4) & 0x0f);
			packet[3 + 2 * i] = (byte) (body[i] & 0x0f);
		}
		return packet;
	}

	/** The four bytes of a dotted IPv4 address; zeros when it is not one. */
	static byte[] ipBytes(String ipAddr) {
		byte[] ip = new byte[4];
		if (ipAddr == null) {
			return ip;
		}
		String[] parts = ipAddr.trim().split("\\.");
		if (parts.length != 4) {
			return ip;
		}
		try {
			for (int i = 0; i < 4; i++) {
				int value = Integer.parseInt(parts[i]);
				if (value < 0 || value > 255) {
					return new byte[4];
				}
				ip[i] = (byte) value;
			}
		} catch (NumberFormatException e) {
			return new byte[4];
		}
		return ip;
	}

	static int crc8(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
			}
		}
		return crc;
	}
}
