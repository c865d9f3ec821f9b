/* Stands in for the business server's store of chat files: the pictures and voice notes that a
 * chat message carries as a URL (message type 2: the body is the URL; type 1: "<seconds>_and_<URL>"),
 * which the receiving app downloads (ImageLoader, AmrLoader).
 *  - POST /upload/chat/{kind} (kind "pic" or "voice"): multipart/form-data as the app's
 *    UpLoadImageHelper sends it, a text part "Auth" = {"username": <a registered account>, ...}
 *    and one file part. Each upload is kept under a name of its own (so two pictures never share a
 *    URL). Answer {"code": 0, "msg": "ok", "returnUrl", "head_url", "file_path"} (all three the
 *    file's URL: what UpLoadingImageParser and UpLoadingResponse read); 403 for an Auth that names
 *    no registered account, 400 without a file, 404 for another kind.
 *  - GET /upload/chat/{kind}/{name}: the file's bytes (image/jpeg or audio/amr), 404 when unknown. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ChatFileModule implements StandInModule {

	/** One stored file. */
	public static class ChatFile {
		public String kind;
		public String owner;
		public String fileName;
		public byte[] bytes;
	}

	/** The stored files (state.part(ChatFileModule.Files.class)), by kind and name. */
	public static class Files {
		public final Map<String, ChatFile> byPath = new HashMap<String, ChatFile>();
		private int next = 1;

		public ChatFile get(String kind, String name) {
			return byPath.get(kind + "/" + name);
		}
	}

	@Override
	public void register(StandInServer server) {
		server.onPath("POST", "/upload/chat/{kind}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				String kind = call.pathParams.get("kind");
				if (!"pic".equals(kind) && !"voice".equals(kind)) {
					return HttpReply.text(404, "no such kind of chat file: " + kind);
				}
				Map<String, byte[]> texts = new HashMap<String, byte[]>();
				String[] fileName = new String[1];
				byte[] file = parts(call, texts, fileName);
				String owner = owner(texts.get("Auth"));
				if (owner == null || state.findUser(owner) == null) {
					return HttpReply.text(403, "Auth names no registered account");
				}
				if (file == null || file.length == 0) {
					return HttpReply.text(400, "no file");
				}
				Files files = state.part(Files.class);
				ChatFile stored = new ChatFile();
				stored.kind = kind;
				stored.owner = owner;
				stored.fileName = fileName[0];
				stored.bytes = file;
				String name = (files.next++) + ("pic".equals(kind) ? ".jpg" : ".amr");
				files.byPath.put(kind + "/" + name, stored);
				String url = "http://" + call.header("Host") + "/upload/chat/" + kind + "/" + name;
				JSONObject answer = new JSONObject(true);
				answer.put("code", 0);
				answer.put("msg", "ok");
				answer.put("returnUrl", url);
				answer.put("head_url", url);
				answer.put("file_path", url);
				return HttpReply.json(answer);
			}
		});
		server.onPath("GET", "/upload/chat/{kind}/{name}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				ChatFile file = state.part(Files.class).get(call.pathParams.get("kind"), call.pathParams.get("name"));
				if (file == null) {
					return HttpReply.text(404, "no such file");
				}
				return new HttpReply(200, "pic".equals(file.kind) ? "image/jpeg" : "audio/amr", file.bytes);
			}
		});
	}

	/** The username of the Auth JSON, or null. */
	private static String owner(byte[] auth) {
		if (auth == null) {
			return null;
		}
		try {
			return JSON.parseObject(new String(auth, StandardCharsets.UTF_8)).getString("username");
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Reads the multipart body: its text parts into texts, the file part's name into fileName[0];
	 * returns the file part's bytes, null when there is none.
	 */
	private static byte[] parts(HttpCall call, Map<String, byte[]> texts, String[] fileName) {
		String type = call.header("Content-Type");
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		byte[] body = call.body;
		String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
		// parts after the first are announced by a line break and the boundary
		byte[] delimiter = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] file = null;
		int first = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
		int head = first < 0 ? body.length : first + boundary.length();
		// "--" after a boundary ends the body
		while (head + 1 < body.length && !(body[head] == '-' && body[head + 1] == '-')) {
			int headEnd = indexOf(body, blankLine, head);
			int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + blankLine.length);
			if (next < 0) {
				break;
			}
			String headers = new String(body, head, headEnd - head, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + blankLine.length, next);
			String name = attribute(headers, "name");
			String partFile = attribute(headers, "filename");
			if (partFile != null) {
				file = content;
				fileName[0] = partFile;
			} else if (name != null) {
				texts.put(name, content);
			}
			head = next + delimiter.length;
		}
		return file;
	}

	private static String attribute(String headers, String name) {
		String key = " " + name + "=\"";
		int at = headers.indexOf(key);
		if (at < 0) {
			key = ";" + name + "=\"";
			at = headers.indexOf(key);
		}
		if (at < 0) {
			return null;
		}
		int end = headers.indexOf('"', at + key.length());
		return end < 0 ? null : headers.substring(at + key.length(), end);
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
