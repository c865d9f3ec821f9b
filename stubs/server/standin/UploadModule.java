/* Stands in for the business server's avatar upload (OPT_UPLOAD_HEADIMG, POST /upload/headimg): a
 * multipart/form-data POST, as the app's UpLoadImageHelper sends it, with a text part "Auth" =
 * {"time", "username", "secret"} (secret = MD5 of time without its first four characters
 * followed by username) and one file part. The file is kept as that user's avatar and served
 * back by GET /upload/headimg/<username>. The answer is {"code": 0, "msg", "head_url",
 * "returnUrl"} (what UpLoadingImageParser reads); a bad Auth or a missing file answers 403 or
 * 400. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadModule implements StandInModule {

	/** One uploaded file. */
	public static class Stored {
		public String fileName;
		public byte[] bytes;
	}

	/** The users' avatars (state.part(UploadModule.Avatars.class)). */
	public static class Avatars {
		/** username -> the latest avatar */
		public final Map<String, Stored> byUser = new HashMap<String, Stored>();
	}

	/** One part of a multipart body. */
	static class Part {
		String name;
		String fileName;
		byte[] bytes;
	}

	@Override
	public void register(StandInServer server) {
		server.onPath("POST", "/upload/headimg", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				List<Part> parts = parse(call);
				Part auth = null;
				Part file = null;
				for (Part part : parts) {
					if (part.fileName != null) {
						file = part;
					} else if ("Auth".equals(part.name)) {
						auth = part;
					}
				}
				String username = auth == null ? null : username(new String(auth.bytes, StandardCharsets.UTF_8));
				if (username == null) {
					return HttpReply.text(403, "Auth is missing or wrong");
				}
				if (file == null || file.bytes.length == 0) {
					return HttpReply.text(400, "no file");
				}
				Stored stored = new Stored();
				stored.fileName = file.fileName;
				stored.bytes = file.bytes;
				state.part(Avatars.class).byUser.put(username, stored);
				String url = "http://" + call.header("Host") + "/upload/headimg/" + username;
				JSONObject answer = new JSONObject(true);
				answer.put("code", 0);
				answer.put("msg", "ok");
				answer.put("head_url", url);
				answer.put("returnUrl", url);
				return HttpReply.json(answer);
			}
		});
		server.onPath("GET", "/upload/headimg/{username}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				Stored stored = state.part(Avatars.class).byUser.get(call.pathParams.get("username"));
				if (stored == null) {
					return HttpReply.text(404, "no such file");
				}
				return new HttpReply(200, "application/octet-stream", stored.bytes);
			}
		});
	}

	/** The username of a valid Auth JSON, else null. */
	private static String username(String authText) {
		try {
			JSONObject auth = JSON.parseObject(authText);
			String time = auth.getString("time");
			String username = auth.getString("username");
			String secret = auth.getString("secret");
			if (time == null || time.length() < 4 || username == null || username.isEmpty() || secret == null) {
				return null;
			}
			return md5(time.substring(4) + username).equalsIgnoreCase(secret) ? username : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parts of a multipart/form-data body; none when the body is not one. */
	static List<Part> parse(HttpCall call) {
		List<Part> parts = new ArrayList<Part>();
		String type = call.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = type.substring(at + "boundary=".length()).replace("\"", "").trim();
		byte[] body = call.body;
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headStart = start + delimiter.length;
			if (headStart + 1 < body.length && body[headStart] == '-' && body[headStart + 1] == '-') {
				break;
			}
			headStart += 2; // CRLF after the delimiter
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(body, delimiter, headStart);
			if (headEnd < 0 || next < 0) {
				break;
			}
			Part part = new Part();
			String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			for (String line : head.split("\r\n")) {
				if (line.toLowerCase().startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.fileName = attribute(line, "filename");
				}
			}
			// the content ends with the CRLF before the next delimiter
			part.bytes = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			parts.add(part);
			start = next;
		}
		return parts;
	}

	private static String attribute(String line, String name) {
		String key = "; " + name + "=\"";
		int at = line.indexOf(key);
		if (at < 0) {
			return null;
		}
		int from = at + key.length();
		int to = line.indexOf('"', from);
		return to < 0 ? null : line.substring(from, to);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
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
