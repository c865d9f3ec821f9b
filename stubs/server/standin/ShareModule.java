/* Stands in for the business server's device sharing: each user's share secret, set by the
 * user's settings change (CMD F8A0 whose "set" holds "secret") and read back for a device of the
 * user's families (CMD D8A0 with "return": "secret", in devCurrInfo); the device's share switch,
 * set by a member (CMD AMA0 with "sharing" "1" or "0"; AMB0, AMB2) and read back the same way
 * (D8A0 "return": "sharing"); a share (CMD AKA0 with the device and the secret in force) gives
 * a share page (token_url) and its QR code (img_url). A share lives while its secret is the
 * user's secret: renewing the secret ends every share made before (its page and code answer
 * 410). Other variants of F8A0 and D8A0 are left to their handlers (null). */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class ShareModule implements StandInModule {

	/** One share of a device: who shared it with which secret. */
	public static class Share {
		public String token;
		public String devID;
		public String userID;
		public String userName;
		public String secret;
		public String time;
	}

	/** The share secrets by user id, and the shares by token. */
	public static class Shares {
		public final Map<String, String> secrets = new HashMap<String, String>();
		public final Map<String, Share> byToken = new LinkedHashMap<String, Share>();

		/** Whether the share still works: its secret is still its user's. */
		public boolean isLive(Share share) {
			return share.secret.equals(secrets.get(share.userID));
		}
	}

	private StandInServer server;

	@Override
	public void register(StandInServer server) {
		this.server = server;
		server.onCommand("F8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				JSONObject set = command.getJSONObject("set");
				if (set == null || !set.containsKey("secret")) {
					return null;
				}
				String sender = command.getString("sender");
				String secret = set.getString("secret");
				if (sender == null || sender.isEmpty() || secret == null || secret.isEmpty()) {
					return StandInServer.answer("F8B2", "sender and secret are needed");
				}
				state.part(Shares.class).secrets.put(sender, secret);
				return StandInServer.answer("F8B0", "ok");
			}
		});
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String wanted = command.getString("return");
				if (!"secret".equals(wanted) && !"sharing".equals(wanted)) {
					return null;
				}
				String sender = command.getString("sender");
				State.Device device = state.devices.get(command.getString("devID"));
				String refused = refusal(state, sender, device);
				if (refused != null) {
					return StandInServer.answer("D8B2", refused);
				}
				JSONObject info = new JSONObject(true);
				info.put("devID", device.devID);
				info.put("devName", device.devName);
				info.put("DevStatus", device.DevStatus);
				if ("sharing".equals(wanted)) {
					info.put("sharing", device.sharing ? "1" : "0");
				} else {
					String secret = state.part(Shares.class).secrets.get(sender);
					info.put("secret", secret == null ? "" : secret);
				}
				JSONObject answer = StandInServer.answer("D8B0", "ok");
				answer.put("devCurrInfo", info);
				return answer;
			}
		});
		server.onCommand("AMA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				State.Device device = state.devices.get(command.getString("devID"));
				String refused = refusal(state, command.getString("sender"), device);
				if (refused != null) {
					return StandInServer.answer("AMB2", refused);
				}
				device.sharing = "1".equals(command.getString("sharing"));
				return StandInServer.answer("AMB0", device.sharing ? "共享已打开" : "共享已关闭");
			}
		});
		server.onCommand("AKA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String sender = command.getString("sender");
				State.Device device = state.devices.get(command.getString("devID"));
				String refused = refusal(state, sender, device);
				if (refused != null) {
					return StandInServer.answer("AKB2", refused);
				}
				Shares shares = state.part(Shares.class);
				String secret = command.getString("secret");
				if (secret == null || !secret.equals(shares.secrets.get(sender))) {
					return StandInServer.answer("AKB2", "the secret is not the one in force");
				}
				Share share = null;
				for (Share s : shares.byToken.values()) {
					if (s.devID.equals(device.devID) && s.userID.equals(sender) && s.secret.equals(secret)) {
						share = s;
					}
				}
				if (share == null) {
					share = new Share();
					share.token = state.newId("S") + UUID.randomUUID().toString().substring(0, 8);
					share.devID = device.devID;
					share.userID = sender;
					share.userName = command.getString("username");
					share.secret = secret;
					share.time = State.now();
					shares.byToken.put(share.token, share);
				}
				JSONObject answer = StandInServer.answer("AKB0", "ok");
				answer.put("token_url", pageUrl(share));
				answer.put("img_url", pageUrl(share) + "/qrcode.png");
				return answer;
			}
		});
		server.onPath("GET", "/share/{token}", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				Shares shares = state.part(Shares.class);
				Share share = shares.byToken.get(call.pathParams.get("token"));
				if (share == null) {
					return page(404, "二维码不存在", "没有这个设备共享。");
				}
				if (!shares.isLive(share)) {
					return page(410, "二维码已失效", "分享者已刷新二维码，这个共享不再有效。");
				}
				State.Device device = state.devices.get(share.devID);
				return page(200, "设备共享", "设备：" + escape(device == null ? share.devID : device.devName) + "<br>分享者："
						+ escape(share.userName) + "<br>分享时间：" + share.time);
			}
		});
		server.onPath("GET", "/share/{token}/qrcode.png", new PathHandler() {
			@Override
			public HttpReply handle(HttpCall call, State state) {
				Shares shares = state.part(Shares.class);
				Share share = shares.byToken.get(call.pathParams.get("token"));
				if (share == null || !shares.isLive(share)) {
					return HttpReply.text(share == null ? 404 : 410, "no live share");
				}
				return new HttpReply(200, "image/png", QrCode.png(pageUrl(share), 8));
			}
		});
	}

	/** Why the sender may not share the device, or null when it may. */
	private static String refusal(State state, String sender, State.Device device) {
		if (device == null) {
			return "no such device";
		}
		State.Family family = state.familyOfDevice(device.devID);
		if (sender == null || family == null || !(sender.equals(family.adminID) || family.users.containsKey(sender))) {
			return "the device is not in a family of the sender";
		}
		return null;
	}

	private String pageUrl(Share share) {
		return server.getBaseUrl() + "share/" + share.token;
	}

	private static HttpReply page(int status, String title, String body) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + body + "</p></body></html>";
		return new HttpReply(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
