/* Stands in for the app's business HTTP server (the one AppInfo.serverAddress points at), on
 * the JDK's com.sun.net.httpserver. It takes:
 *  - POST /pyapp: a command, either wrapped as {"info": "<command JSON as a string>"} (what
 *    HttpRequestUtil.requestPost and HttpRequestAsyncTask send) or as the command JSON itself
 *    (what the Volley requests send); it is dispatched on its CMD to the CommandHandler
 *    registered for it, an unknown CMD (or a body that is no command) answering
 *    {"RTN": "ERR", "msg": {"ID": "ERR", "Content": "<why>"}};
 *  - any other path registered by a module with onPath (the account interfaces under /account/,
 *    uploads), a "{name}" part of the pattern matching one path segment;
 *  - GET /sdps?sdid=sd<devID> and GET /sups?suid=su<account>: the oldest text that the State
 *    queued for that device or user, waiting a little for one (sdps: 404 when none came, sups:
 *    an empty body, also to a user's poll that a newer one of the user's replaced).
 * Modules (classes of package standin implementing StandInModule) are found and registered at
 * construction. Keeps everything in one State, in memory. */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class StandInServer {

	public static final int DEFAULT_PORT = 8090;
	public static final String COMMAND_PATH = "/pyapp";
	public static final String DEVICE_POLL_PATH = "/sdps";
	public static final String USER_POLL_PATH = "/sups";
	/** RTN of the answer to a command that no handler takes */
	public static final String RTN_UNKNOWN = "ERR";

	private static final long DEVICE_POLL_MILLIS = 1000;
	private static final long USER_POLL_MILLIS = 20000;

	private final State state = new State();
	private final Map<String, List<CommandHandler>> commands = new LinkedHashMap<String, List<CommandHandler>>();
	private final List<Route> routes = new ArrayList<Route>();
	private final List<String> modules = new ArrayList<String>();
	private HttpServer server;
	private ExecutorService executor;

	private static class Route {
		final String method;
		final String[] segments;
		final PathHandler handler;

		Route(String method, String pattern, PathHandler handler) {
			this.method = method;
			this.segments = split(pattern);
			this.handler = handler;
		}

		/** The {name} values when path matches, else null. */
		Map<String, String> match(String method, String path) {
			if (!this.method.equalsIgnoreCase(method)) {
				return null;
			}
			String[] parts = split(path);
			if (parts.length != segments.length) {
				return null;
			}
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (int i = 0; i < parts.length; i++) {
				String s = segments[i];
				if (s.startsWith("{") && s.endsWith("}")) {
					params.put(s.substring(1, s.length() - 1), decode(parts[i]));
				} else if (!s.equals(parts[i])) {
					return null;
				}
			}
			return params;
		}
	}

	public StandInServer() {
		loadModules();
	}

	public State getState() {
		return state;
	}

	/** Names of the modules registered, in the order they were. */
	public List<String> getModules() {
		return modules;
	}

	/**
	 * Registers a handler of a command code (CMD such as "A0A0"). Several modules may each take
	 * the variants of one code that are theirs: the first handler that answers (not null) wins.
	 */
	public synchronized void onCommand(String cmd, CommandHandler handler) {
		List<CommandHandler> handlers = commands.get(cmd);
		if (handlers == null) {
			handlers = new ArrayList<CommandHandler>();
			commands.put(cmd, handlers);
		}
		handlers.add(handler);
	}

	/** Registers the handler of a path pattern such as "/account/{loginName}/resetpwd". */
	public synchronized void onPath(String method, String pattern, PathHandler handler) {
		routes.add(new Route(method, pattern, handler));
	}

	/** Starts on the port (0: a free one) of 127.0.0.1. */
	public synchronized StandInServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::serve);
		server.start();
		return this;
	}

	public synchronized int getPort() {
		return server.getAddress().getPort();
	}

	/** The base URL, "http://127.0.0.1:<port>/", as AppInfo.serverAddress is built. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	// ------------------------ requests ------------------------

	private void serve(HttpExchange exchange) throws IOException {
		HttpReply reply;
		try {
			URI uri = exchange.getRequestURI();
			String method = exchange.getRequestMethod();
			String path = uri.getPath();
			HttpCall call = new HttpCall(method, path, null, parseQuery(uri.getRawQuery()),
					exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
			reply = dispatch(call);
		} catch (Exception e) {
			e.printStackTrace();
			reply = HttpReply.text(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	private HttpReply dispatch(HttpCall call) throws InterruptedException {
		if ("POST".equalsIgnoreCase(call.method) && COMMAND_PATH.equals(call.path)) {
			return HttpReply.json(command(call));
		}
		if ("GET".equalsIgnoreCase(call.method) && DEVICE_POLL_PATH.equals(call.path)) {
			String text = state.take(String.valueOf(call.query.get("sdid")), DEVICE_POLL_MILLIS);
			return text == null ? HttpReply.text(404, "no result") : HttpReply.text(200, text);
		}
		if ("GET".equalsIgnoreCase(call.method) && USER_POLL_PATH.equals(call.path)) {
			String text = state.takeNewest(String.valueOf(call.query.get("suid")), USER_POLL_MILLIS);
			return HttpReply.text(200, text == null ? "" : text);
		}
		Route route = null;
		Map<String, String> params = null;
		synchronized (this) {
			for (Route r : routes) {
				params = r.match(call.method, call.path);
				if (params != null) {
					route = r;
					break;
				}
			}
		}
		if (route == null) {
			return HttpReply.text(404, "no interface " + call.method + " " + call.path);
		}
		HttpCall routed = new HttpCall(call.method, call.path, params, call.query, call.headers, call.body);
		synchronized (state) {
			return route.handler.handle(routed, state);
		}
	}

	/** The answer to one command POST. */
	private JSONObject command(HttpCall call) {
		JSONObject body = call.json();
		JSONObject command = body;
		if (body != null && body.get("info") instanceof String) {
			try {
				command = JSON.parseObject(body.getString("info"));
			} catch (RuntimeException e) {
				return answer(RTN_UNKNOWN, "info is no JSON: " + e.getMessage());
			}
		}
		String cmd = command == null ? null : command.getString("CMD");
		List<CommandHandler> handlers;
		synchronized (this) {
			handlers = cmd == null ? null : commands.get(cmd);
			handlers = handlers == null ? new ArrayList<CommandHandler>() : new ArrayList<CommandHandler>(handlers);
		}
		synchronized (state) {
			for (CommandHandler handler : handlers) {
				JSONObject answer = handler.handle(command, state);
				if (answer != null) {
					return answer;
				}
			}
		}
		return answer(RTN_UNKNOWN, "unknown command: " + cmd);
	}

	/** An answer with the RTN and a msg object {"ID": rtn, "Content": content}. */
	public static JSONObject answer(String rtn, String content) {
		JSONObject msg = new JSONObject(true);
		msg.put("ID", rtn);
		msg.put("Content", content);
		JSONObject json = new JSONObject(true);
		json.put("RTN", rtn);
		json.put("msg", msg);
		return json;
	}

	// ------------------------ modules ------------------------

	/** Registers every StandInModule of package standin, by class name. */
	private void loadModules() {
		for (String name : findClassNames()) {
			try {
				Class<?> type = Class.forName(name);
				if (StandInModule.class.isAssignableFrom(type) && !type.isInterface()
						&& !Modifier.isAbstract(type.getModifiers())) {
					((StandInModule) type.getDeclaredConstructor().newInstance()).register(this);
					modules.add(type.getSimpleName());
				}
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new IllegalStateException("cannot load stand-in module " + name, e);
			}
		}
	}

	/** Top-level classes of package standin where this class was loaded from (a folder or jar). */
	private static TreeSet<String> findClassNames() {
		TreeSet<String> names = new TreeSet<String>();
		String pkg = StandInServer.class.getPackage().getName();
		String dir = pkg.replace('.', '/');
		try {
			Enumeration<URL> urls = StandInServer.class.getClassLoader().getResources(dir);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					File[] files = new File(url.toURI()).listFiles();
					if (files != null) {
						for (File file : files) {
							addClassName(names, pkg, file.getName());
						}
					}
				} else if ("jar".equals(url.getProtocol())) {
					String jarPath = url.getPath().substring("file:".length(), url.getPath().indexOf('!'));
					JarFile jar = new JarFile(decode(jarPath));
					try {
						for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
							String entry = e.nextElement().getName();
							if (entry.startsWith(dir + "/") && entry.indexOf('/', dir.length() + 1) < 0) {
								addClassName(names, pkg, entry.substring(dir.length() + 1));
							}
						}
					} finally {
						jar.close();
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot list package " + pkg, e);
		}
		return names;
	}

	private static void addClassName(TreeSet<String> names, String pkg, String fileName) {
		if (fileName.endsWith(".class") && fileName.indexOf('$') < 0) {
			names.add(pkg + "." + fileName.substring(0, fileName.length() - ".class".length()));
		}
	}

	// ------------------------ helpers ------------------------

	private static String[] split(String path) {
		String p = path.startsWith("/") ? path.substring(1) : path;
		return p.isEmpty() ? new String[0] : p.split("/", -1);
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (rawQuery != null && !rawQuery.isEmpty()) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq < 0) {
					query.put(decode(pair), "");
				} else {
					query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return query;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Starts the server on the port given as first argument (default 8090) until killed; a second
	 * argument is the port of the XMPP server on 127.0.0.1 that holds the same accounts.
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		StandInServer server = new StandInServer().start(port);
		if (args.length > 1) {
			server.getState().part(XmppAccounts.class).setServer("127.0.0.1", Integer.parseInt(args[1]));
		}
		System.out.println("stand-in HTTP server on " + server.getBaseUrl() + " with " + server.getModules());
	}
}
