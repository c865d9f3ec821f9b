/* Stands in for the account interfaces (OPT_UHOME_*) of the business server: register, send a
 * validate code, activate with it, log in, and reset the password with a code. Each takes the
 * JSON body and the headers (appId, appKey, appVersion, clientId, accessToken) that the app's
 * HttpRequestUtil.requestPostForUhome sends, and answers {"retCode", "retInfo", ...} with
 * retCode "00000" on success. No message is sent: the code is kept in State.User.validateCode
 * (and printed) for whoever plays the user; registering sends the first (activation) code.
 * When the State's XmppAccounts knows the XMPP server, a registered account is made there too
 * and takes the user id that server gives, and a reset changes the XMPP password as well. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.Random;

import org.jivesoftware.smack.XMPPException;

public class AccountModule implements StandInModule {

	public static final String OK = "00000";
	public static final String BAD_MOBILE = "22100";
	public static final String REGISTERED = "22101";
	public static final String NO_ACCOUNT = "22102";
	public static final String BAD_CODE = "22106";
	public static final String BAD_PASSWORD = "22107";
	public static final String BAD_LOGIN = "22109";
	public static final String NOT_ACTIVATED = "22113";
	public static final String NO_APP = "40001";

	private final Random random = new Random();

	@Override
	public void register(StandInServer server) {
		server.onPath("POST", "/account/register", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				JSONObject user = body.getJSONObject("user");
				JSONObject base = user == null ? null : user.getJSONObject("userBase");
				String mobile = base == null ? "" : nonNull(base.getString("mobile"));
				String loginName = base == null ? "" : nonNull(base.getString("loginName"));
				if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")
						|| mobile.isEmpty() && loginName.isEmpty()) {
					return reply(BAD_MOBILE, "mobile number is not valid");
				}
				String name = loginName.isEmpty() ? mobile : loginName;
				if (state.findUser(name) != null || !mobile.isEmpty() && state.findUser(mobile) != null) {
					return reply(REGISTERED, "account is registered");
				}
				String password = body.getString("password");
				if (password == null || password.isEmpty()) {
					return reply(BAD_PASSWORD, "password is missing");
				}
				State.User account = new State.User();
				XmppAccounts xmpp = state.part(XmppAccounts.class);
				if (xmpp.isSet()) {
					try {
						account.userId = xmpp.create(name, password);
					} catch (XmppAccounts.ConflictException e) {
						return reply(REGISTERED, "account is registered");
					} catch (XMPPException e) {
						return HttpReply.text(500, "XMPP server: " + e.getMessage());
					}
				} else {
					account.userId = state.newId("U");
				}
				account.loginName = name;
				account.mobile = mobile;
				account.email = base.getString("email");
				account.password = password;
				state.users.put(name, account);
				JSONObject json = replyJson(OK, "registered");
				json.put("transactionId", newCode(account, state));
				return HttpReply.json(json);
			}
		});
		server.onPath("POST", "/account/validatecode", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				return codeSent(state.findUser(body.getString("loginName")), state);
			}
		});
		server.onPath("POST", "/account/validate/{uvcs}", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				State.User account = state.findUser(body.getString("loginName"));
				if (account == null) {
					return reply(NO_ACCOUNT, "no such account");
				}
				// the activation after registering names no transaction: the code registering sent
				String transactionId = body.getString("transactionId");
				if (account.validateCode == null || !account.validateCode.equals(call.pathParams.get("uvcs"))
						|| transactionId != null && !transactionId.equals(account.transactionId)) {
					return reply(BAD_CODE, "validate code is wrong");
				}
				account.activated = true;
				account.validateCode = null;
				return reply(OK, "activated");
			}
		});
		server.onPath("POST", "/account/login", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				State.User account = state.findUser(body.getString("loginId"));
				if (account == null || account.password == null
						|| !account.password.equals(body.getString("password"))) {
					return reply(BAD_LOGIN, "用户名或密码错误");
				}
				if (!account.activated) {
					return reply(NOT_ACTIVATED, "account is not activated");
				}
				account.accessToken = state.newId("T");
				JSONObject json = replyJson(OK, "logged in");
				json.put("accessToken", account.accessToken);
				json.put("userId", account.userId);
				return HttpReply.json(json);
			}
		});
		server.onPath("POST", "/account/resetpwd/request", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				return codeSent(state.findUser(body.getString("attrValue")), state);
			}
		});
		server.onPath("POST", "/account/{loginName}/resetpwd", new AppHandler() {
			@Override
			HttpReply answer(HttpCall call, JSONObject body, State state) {
				State.User account = state.findUser(call.pathParams.get("loginName"));
				if (account == null) {
					return reply(NO_ACCOUNT, "no such account");
				}
				if (account.validateCode == null || !account.validateCode.equals(body.getString("activationCode"))) {
					return reply(BAD_CODE, "validate code is wrong");
				}
				String password = body.getString("newPassword");
				if (password == null || password.isEmpty() || !password.equals(body.getString("ensurePassword"))) {
					return reply(BAD_PASSWORD, "passwords differ");
				}
				XmppAccounts xmpp = state.part(XmppAccounts.class);
				if (xmpp.isSet()) {
					try {
						xmpp.changePassword(account.loginName, account.password, password);
					} catch (XMPPException e) {
						return HttpReply.text(500, "XMPP server: " + e.getMessage());
					}
				}
				account.password = password;
				account.validateCode = null;
				return reply(OK, "password changed");
			}
		});
	}

	/** A new six-digit code for the account; returns its transaction id. */
	private String newCode(State.User account, State state) {
		account.validateCode = String.format("%06d", random.nextInt(1000000));
		account.transactionId = state.newId("TX");
		System.out.println("stand-in: validate code for " + account.loginName + " is " + account.validateCode);
		return account.transactionId;
	}

	/** Sends the account a new code: its transaction id, or NO_ACCOUNT for no account. */
	private HttpReply codeSent(State.User account, State state) {
		if (account == null) {
			return reply(NO_ACCOUNT, "no such account");
		}
		JSONObject json = replyJson(OK, "code sent");
		json.put("transactionId", newCode(account, state));
		return HttpReply.json(json);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	static JSONObject replyJson(String retCode, String retInfo) {
		JSONObject json = new JSONObject(true);
		json.put("retCode", retCode);
		json.put("retInfo", retInfo);
		return json;
	}

	static HttpReply reply(String retCode, String retInfo) {
		return HttpReply.json(replyJson(retCode, retInfo));
	}

	/** Checks the app's headers and the JSON body before the interface's own work. */
	private abstract static class AppHandler implements PathHandler {

		@Override
		public HttpReply handle(HttpCall call, State state) {
			if (isEmpty(call.header("appId")) || isEmpty(call.header("appKey"))) {
				return reply(NO_APP, "appId and appKey are required");
			}
			JSONObject body = call.json();
			if (body == null) {
				return reply(NO_APP, "the body is no JSON object");
			}
			return answer(call, body, state);
		}

		abstract HttpReply answer(HttpCall call, JSONObject body, State state);

		private static boolean isEmpty(String s) {
			return s == null || s.isEmpty();
		}
	}
}
