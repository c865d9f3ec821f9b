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
				HttpCall.Part auth = call.textPart("Auth");
				HttpCall.Part file = call.filePart();
				String owner = owner(auth == null ? null : auth.content);
				if (owner == null || state.findUser(owner) == null) {
					return HttpReply.text(403, "Auth names no registered account");
				}
				if (file == null || file.content.length == 0) {
					return HttpReply.text(400, "no file");
				}
				Files files = state.part(Files.class);
				ChatFile stored = new ChatFile();
				stored.kind = kind;
				stored.owner = owner;
				stored.fileName = file.fileName;
				stored.bytes = file.content;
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
}
