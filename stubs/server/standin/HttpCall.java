/* Stands in for the business server's view of one HTTP request: method, path, the values of
 * the path's {name} parts, query parameters, headers and body, and the parts of a
 * multipart/form-data body (the uploads). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HttpCall {
	/** One part of a multipart body. */
	public static class Part {
		public String name;
		public String fileName;
		public byte[] content;
	}

	public final String method;
	public final String path;
	/** values of the {name} parts of the registered path pattern */
	public final Map<String, String> pathParams;
	public final Map<String, String> query;
	public final Headers headers;
	public final byte[] body;
	/** the multipart body's parts, read once */
	private List<Part> parts;

	public HttpCall(String method, String path, Map<String, String> pathParams, Map<String, String> query,
			Headers headers, byte[] body) {
		this.method = method;
		this.path = path;
		this.pathParams = pathParams == null ? Collections.<String, String>emptyMap() : pathParams;
		this.query = query == null ? Collections.<String, String>emptyMap() : query;
		this.headers = headers == null ? new Headers() : headers;
		this.body = body == null ? new byte[0] : body;
	}

	public String header(String name) {
		return headers.getFirst(name);
	}

	public String bodyText() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body as a JSON object, or null when it is empty or not an object. */
	public JSONObject json() {
		try {
			Object parsed = JSON.parse(bodyText());
			return parsed instanceof JSONObject ? (JSONObject) parsed : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The parts of a multipart/form-data body (empty when the body is no such thing). */
	public List<Part> parts() {
		if (parts == null) {
			parts = readParts();
		}
		return parts;
	}

	private List<Part> readParts() {
		List<Part> read = new ArrayList<Part>();
		String type = header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return read;
		}
		String boundaryText = type.substring(at + "boundary=".length()).replace("\"", "").trim();
				byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, boundary, 0);
		while (start >= 0) {
			int headStart = start + boundary.length + 2;
			if (headStart > body.length || body[start + boundary.length] == '-') {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, boundary, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			Part part = new Part();
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			part.name = attribute(head, "name");
			part.fileName = attribute(head, "filename");
			part.content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			read.add(part);
			start = next;
		}
		return read;
	}

	/** The text part of the multipart body with that name, or null. */
	public Part textPart(String name) {
		for (Part part : parts()) {
			if (part.fileName == null && name.equals(part.name)) {
				return part;
			}
		}
		return null;
	}

	/** The multipart body's first file part, or null. */
	public Part filePart() {
		for (Part part : parts()) {
			if (part.fileName != null) {
				return part;
			}
		}
		return null;
	}

	private static String attribute(String head, String key) {
		String marker = " " + key + "=\"";
		int at = head.indexOf(marker);
		if (at < 0) {
			marker = ";" + key + "=\"";
			at = head.indexOf(marker);
		}
		if (at < 0) {
			return null;
		}
		int from = at + marker.length();
		int to = head.indexOf('"', from);
		return to < 0 ? null : head.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
