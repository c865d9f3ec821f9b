package com.brameria.smartaircondition.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.login.activity.UHomeLogin;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.service.util.CoreServiceHanlder;
import com.brameria.smartaircondition.xmppmanager.XmppConnection;
import com.galdarix.uhome.ukong.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.RosterPacket;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import standin.XmppAccounts;

/**
 * Accounts for tests: registered and activated on both stand-ins as the app's registration leaves
 * them, and logged in through the app's own login screen.
 */
public final class Accounts {

	private static final AtomicLong serial = new AtomicLong(System.currentTimeMillis() % 100000000L * 10);

	private Accounts() {
	}

	/** A new account name (an 11-digit mobile number, as the registration screen takes), unique in this run. */
	public static String newAccount() {
		return String.format("1%010d", serial.incrementAndGet() % 10000000000L);
	}

	/**
	 * Registers the account (a mobile number) with the password through the HTTP stand-in's account
	 * interfaces and activates it with the code they issued: the account then exists on the HTTP
	 * stand-in and on prosody. Returns its user id.
	 */
	public static String register(String account, String password) {
		JSONObject userBase = new JSONObject();
		userBase.put("loginName", "");
		userBase.put("email", "");
		userBase.put("mobile", account);
		userBase.put("accType", "0");
		JSONObject user = new JSONObject();
		user.put("userBase", userBase);
		JSONObject body = new JSONObject();
		body.put("password", password);
		body.put("user", user);
		expectOk(post("account/register", body));

		State.User registered = user(account);
		JSONObject activate = new JSONObject();
		activate.put("loginName", account);
		expectOk(post("account/validate/" + registered.validateCode, activate));
		return registered.userId;
	}

	/** The HTTP stand-in's account of that name (login name or mobile), or null. */
	public static State.User user(String account) {
		return StandIns.http().getState().findUser(account);
	}

	/** A new account registered with the password; returns the account. */
	public static String newUser(String password) {
		String account = newAccount();
		register(account, password);
		return account;
	}

	/**
	 * Logs in through the login screen (UHomeLogin): points the app at the stand-ins, fills the
	 * account and password, clicks login and waits until the app has logged in and moved on.
	 * Returns the intent of the screen it started (the guide, or home when the user's families
	 * hold a device). Fails with the app's toast when the login fails.
	 */
	public static Intent logIn(String account, String password) {
		StandIns.pointAppAtStandIns();
		final UHomeLogin login = Robolectric.buildActivity(UHomeLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_phone)).setText(account);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		// the started screens are listed for the whole application: forget those started before
		while (shadowOf(login).getNextStartedActivity() != null) {
		}
		final Toast before = ShadowToast.getLatestToast();
		login.findViewById(R.id.btn_login).performClick();
		Waits.until("the login of " + account, () -> shadowOf(login).peekNextStartedActivity() != null
				|| ShadowToast.getLatestToast() != before, 40000);
		Intent next = shadowOf(login).getNextStartedActivity();
		if (next == null || !SoftApplication.softApplication.isLogin()) {
			throw new AssertionError("login of " + account + " failed: " + ShadowToast.getTextOfLatestToast());
		}
		return next;
	}

	/**
	 * Ends what a test's app left open that outlives its Application object in this JVM: the
	 * XMPP connection and the bindings of the app's services (the next Application binds anew,
	 * as a new process would). Call it in @After of a test that started the app.
	 */
	public static void endSession() {
		XmppConnection.closeConnection();
		XmppConnection.closeDefaultConnection();
		ChatServiceHandler.getInstance().removeBind();
		CoreServiceHanlder.getInstance().removeBind();
	}

	/**
	 * Gives the user a family (named after the user) with one device; returns the device. Call it
	 * before logIn so that the login reads it (the app then goes home, not to the guide).
	 */
	public static State.Device addFamilyDevice(String userId, String devName, String bigType, String devType) {
		State state = StandIns.http().getState();
		synchronized (state) {
			State.Family family = state.familiesOf(userId).isEmpty() ? state.addFamily("家" + userId, userId)
					: state.familiesOf(userId).get(0);
			return state.addDevice(family, null, devName, bigType, devType);
		}
	}

	/**
	 * Makes two registered accounts friends on prosody (each in the other's roster, subscription
	 * both), as two apps that asked and agreed would leave them. Log in afterwards: the login
	 * reads the roster into the friend table.
	 */
	public static void befriend(String account, String password, String friend, String friendPassword) {
		XMPPConnection one = XmppPeers.logIn(account, password).connection;
		XMPPConnection two = XmppPeers.logIn(friend, friendPassword).connection;
		try {
			String friendJid = friend + "@" + XmppAccounts.DOMAIN;
			one.getRoster().createEntry(friendJid, friend, null);
			two.getRoster().createEntry(account + "@" + XmppAccounts.DOMAIN, account, null);
			long end = System.currentTimeMillis() + 10000;
			while (one.getRoster().getEntry(friendJid) == null
					|| one.getRoster().getEntry(friendJid).getType() != RosterPacket.ItemType.both) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("no mutual subscription of " + account + " and " + friend);
				}
				Thread.sleep(20);
			}
		} catch (XMPPException | InterruptedException e) {
			throw new AssertionError(e);
		} finally {
			one.disconnect();
			two.disconnect();
		}
	}

	private static void expectOk(JSONObject answer) {
		if (!"00000".equals(answer.getString("retCode"))) {
			throw new AssertionError("account interface refused: " + answer);
		}
	}

	/** Posts to an account interface of the HTTP stand-in with the headers the app sends. */
	private static JSONObject post(String path, JSONObject body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(StandIns.http().getBaseUrl() + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestProperty("appId", "test");
			conn.setRequestProperty("appKey", "test");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != 200) {
				throw new AssertionError("POST " + path + ": HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(bytes);
			}
			return JSONObject.parseObject(bytes.toString(StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new AssertionError("POST " + path, e);
		}
	}
}
