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
import java.util.HashMap;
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

	@Override
	public void register(StandInServer server) {
		server.onPath("POST", "/upload/headimg", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				HttpCall.Part auth = call.textPart("Auth");
				HttpCall.Part file = call.filePart();
				String username = auth == null ? null : username(new String(auth.content, StandardCharsets.UTF_8));
				if (username == null) {
					return HttpReply.text(403, "Auth is missing or wrong");
				}
				if (file == null || file.content.length == 0) {
					return HttpReply.text(400, "no file");
				}
				Stored stored = new Stored();
				stored.fileName = file.fileName;
				stored.bytes = file.content;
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
}
