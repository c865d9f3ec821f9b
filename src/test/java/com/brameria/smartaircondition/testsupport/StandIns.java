package com.brameria.smartaircondition.testsupport;

import com.brameria.smartaircondition.action.ActionDao;
import com.brameria.smartaircondition.action.ActionHelper;
import com.brameria.smartaircondition.action.database.ActionDatabaseHelper;
import com.brameria.smartaircondition.application.SoftApplication;
import com.brameria.smartaircondition.framework.cacheimage2.BitmapLoader2;
import com.brameria.smartaircondition.framework.db.AppDataBaseHelper;
import com.brameria.smartaircondition.framework.spfs.SharedPrefHelper;
import com.brameria.smartaircondition.framework.uploadimage.UpLoadImageHelper;
import com.brameria.smartaircondition.qalist.database.QAListDatabaseHelper;
import com.brameria.smartaircondition.service.util.ChatServiceHandler;
import com.brameria.smartaircondition.util.CommonUtil;
import com.brameria.smartaircondition.wifi.util.WifiUtil;
import com.brameria.smartaircondition.wx.database.WXDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import standin.StandInServer;
import standin.XmppAccounts;

/**
 * The stand-ins the tests run against: the HTTP stand-in in this JVM and prosody (stubs/xmpp) as a
 * child process, each started once per run on a free port and shared by the tests. The HTTP
 * stand-in knows prosody's port, so the two hold the same accounts.
 */
public final class StandIns {

	private static StandInServer http;
	private static int xmppPort;
	/** A trust store with prosody's certificate, as the app's IM trust store setting names it */
	private static File xmppTrustStore;

	private StandIns() {
	}

	public static synchronized StandInServer http() {
		if (http == null) {
			try {
				http = new StandInServer().start(0);
				// the HTTP stand-in makes each account it registers on prosody too
				http.getState().part(XmppAccounts.class).setServer("127.0.0.1", xmppPort());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return http;
	}

	public static synchronized int xmppPort() {
		if (xmppPort == 0) {
			try {
				int port;
				try (ServerSocket socket = new ServerSocket(0)) {
					port = socket.getLocalPort();
				}
				File data = Files.createTempDirectory("prosody").toFile();
				prosody("start", port, data);
				Runtime.getRuntime().addShutdownHook(new Thread(() -> prosody("stop", port, data)));
				KeyStore trust = KeyStore.getInstance("JKS");
				trust.load(null, null);
				try (InputStream certificate = new FileInputStream(new File(data, "certs/localhost.crt"))) {
					trust.setCertificateEntry("prosody", CertificateFactory.getInstance("X.509").generateCertificate(certificate));
				}
				xmppTrustStore = new File(data, "truststore.jks");
				try (OutputStream out = new FileOutputStream(xmppTrustStore)) {
					trust.store(out, "changeit".toCharArray());
				}
				xmppPort = port;
			} catch (IOException | GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return xmppPort;
	}

	private static void prosody(String action, int port, File data) {
		try {
			Process process = new ProcessBuilder("stubs/xmpp/prosody.sh", action, String.valueOf(port), data.getPath())
					.inheritIO().start();
			if (process.waitFor() != 0) {
				throw new IllegalStateException("prosody.sh " + action + " failed");
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Stores the stand-ins' addresses in the app's settings, as SetServerIPActivity stores them.
	 * Each test has an Application of its own, as a new process would: the app's singletons made
	 * from an earlier test's context are dropped first.
	 */
	public static void pointAppAtStandIns() {
		forgetSingletons(WifiUtil.class, AppDataBaseHelper.class, WXDatabaseHelper.class, QAListDatabaseHelper.class,
				ActionDatabaseHelper.class, BitmapLoader2.class, UpLoadImageHelper.class, ActionHelper.class);
		// the chat service's handler outlives its Application too: bind it anew from this one, as a new process does
		ChatServiceHandler.getInstance().removeBind();
		ChatServiceHandler.getInstance().bindChatBinder(SoftApplication.softApplication);
		SharedPrefHelper settings = SharedPrefHelper.getInstance();
		settings.setServerAddress("127.0.0.1");
		settings.setServerAddressPort(String.valueOf(http().getPort()));
		settings.setIMAddress("localhost");
		settings.setIMAddressPort(xmppPort());
		settings.setIMTrustStore(xmppTrustStore.getPath());
		CommonUtil.setServerAddr();
	}

	/** Points the app's HTTP server at a port of this machine where nothing listens. */
	public static void pointAppAtClosedServer() {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		SharedPrefHelper.getInstance().setServerAddressPort(String.valueOf(closed));
		CommonUtil.setServerAddr();
	}

	private static void forgetSingletons(Class<?>... singletons) {
		for (Class<?> type : singletons) {
			for (Field field : type.getDeclaredFields()) {
				// the singleton itself, or (ActionHelper) the DAO it keeps over the context
				if (Modifier.isStatic(field.getModifiers()) && (field.getType() == type || field.getType() == ActionDao.class)) {
					try {
						field.setAccessible(true);
						field.set(null, null);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
