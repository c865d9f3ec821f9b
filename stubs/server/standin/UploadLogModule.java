/* Stands in for the business server's log upload (OPT_UPLOAD_LOG, POST /upload/log): a
 * multipart/form-data request with the text part "Auth" ({"time", "username", "secret"}, the
 * secret being the MD5 of time without its first four digits followed by username) and the file
 * part. A request whose Auth does not hold is refused (403); otherwise the file is kept under
 * the user name and the answer gives where it can be read back (returnUrl, GET /upload/log/{id}). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UploadLogModule implements StandInModule {

	/** One uploaded log. */
	public static class Log {
		public String id;
		public String userName;
		public String fileName;
		public byte[] content;
		public String time;
	}

	/** The logs kept, by id. */
	public static class Logs {
		public final Map<String, Log> byId = new LinkedHashMap<String, Log>();
	}

	/** One part of a multipart body. */
	static class Part {
		String name;
		String fileName;
		byte[] content;
	}

	private StandInServer server;

	@Override
	public void register(StandInServer server) {
		this.server = server;
		server.onPath("POST", "/upload/log", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				List<Part> parts = parts(call);
				Part auth = null;
				Part file = null;
				for (Part part : parts) {
					if (part.fileName != null) {
						file = part;
					} else if ("Auth".equals(part.name)) {
						auth = part;
					}
				}
				if (auth == null || file == null) {
					return HttpReply.text(400, "an Auth part and a file part are needed");
				}
				JSONObject json;
				try {
					json = JSON.parseObject(new String(auth.content, StandardCharsets.UTF_8));
				} catch (RuntimeException e) {
					return HttpReply.text(400, "Auth is no JSON");
				}
				String time = json == null ? null : json.getString("time");
				String userName = json == null ? null : json.getString("username");
				String secret = json == null ? null : json.getString("secret");
				if (time == null || time.length() <= 4 || userName == null || secret == null
						|| !md5(time.substring(4) + userName).equalsIgnoreCase(secret)) {
					return HttpReply.text(403, "Auth does not hold");
				}
				Log log = new Log();
				log.id = state.newId("L");
				log.userName = userName;
				log.fileName = file.fileName;
				log.content = file.content;
				log.time = State.now();
				state.part(Logs.class).byId.put(log.id, log);
				JSONObject answer = StandInServer.answer("ULB0", "log kept: " + log.fileName);
				answer.put("returnUrl", UploadLogModule.this.server.getBaseUrl() + "upload/log/" + log.id);
				return HttpReply.json(answer);
			}
		});
		server.onPath("GET", "/upload/log/{id}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				Log log = state.part(Logs.class).byId.get(call.pathParams.get("id"));
				return log == null ? HttpReply.text(404, "no such log") : new HttpReply(200, "application/octet-stream", log.content);
			}
		});
	}

	/** The parts of a multipart/form-data body (empty when the body is no such thing). */
	static List<Part> parts(HttpCall call) {
		List<Part> parts = new ArrayList<Part>();
		String type = call.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundaryText = type.substring(at + "boundary=".length()).replace("\"", "").trim();
		byte[] body = call.body;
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
			parts.add(part);
			start = next;
		}
		return parts;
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

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
