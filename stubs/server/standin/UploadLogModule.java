/* Stands in for the business server's log upload (OPT_UPLOAD_LOG, POST /upload/log): a
 * multipart/form-data request with the text part "Auth" ({"time", "username", "secret"}, the
 * secret being the MD5 of time without its first four digits followed by username) and the file
 * part. A request whose Auth does not hold is refused (403); otherwise the file is kept under
 * the user name and the answer gives where it can be read back (returnUrl, GET /upload/log/{id}). */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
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

	private StandInServer server;

	@Override
	public void register(StandInServer server) {
		this.server = server;
		server.onPath("POST", "/upload/log", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				HttpCall.Part auth = call.textPart("Auth");
				HttpCall.Part file = call.filePart();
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
						|| !UploadModule.md5(time.substring(4) + userName).equalsIgnoreCase(secret)) {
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
}
