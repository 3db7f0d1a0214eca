// Stand-in for the game SDK's HTTP server (plugin version check and download, device activation,
// begin_info, login check, role info, select_payment and the web pay pages). Runs on 127.0.0.1 and
// is reached through the http.proxyHost/http.proxyPort System properties, so the code's fixed
// http://....example/ URLs arrive here; requests are dispatched on the URL path only.
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SdkServer {
	public static final String PATH_VERSION = "/conapi/Checkver/version_v1.html";
	public static final String PATH_DOWNLOAD_PREFIX = "/download/";
	public static final String PATH_ACTIVATION = "/apiv1/other/activation.html";
	public static final String PATH_BEGIN_INFO = "/apiv1/other/begin_info.html";
	public static final String PATH_LOGIN = "/apiv1/mber/login.html";
	public static final String PATH_ROLE_INFO = "/apiv1/mber/get_roleinfo.html";
	public static final String PATH_SELECT_PAYMENT = "/apiv1/order/select_payment.html";
	public static final String PATH_PAY_PAGE = "/payment/Index/pay_page.html";
	public static final String PATH_PAY_H5 = "/payment/Index/pay_h5.html";
	public static final String PATH_COMPLETE = "/payment/Index/completepayment.html";

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private HttpServer server;
	private ExecutorService executor;

	private final Map<String, Map<String, String>> lastParams = new HashMap<String, Map<String, String>>();
	private final Map<String, Integer> counts = new HashMap<String, Integer>();

	private int pluginVersion;
	private int pluginType;
	private byte[] pluginApk;

	private int updateType;
	private String updateUrl = "";
	private int noticeType;
	private String noticeUrl = "";

	private int payMode = 1;
	private int orderCounter;
	private String lastOrderId;

	/** Binds 127.0.0.1 on a free port, starts, and points http.proxyHost/http.proxyPort at it. */
	public static SdkServer start() throws IOException {
		SdkServer s = new SdkServer();
		s.startServer();
		return s;
	}

	private void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					dispatch(ex);
				} catch (Throwable t) {
					send(ex, 500, "text/plain; charset=utf-8", ("error: " + t).getBytes("UTF-8"));
				} finally {
					ex.close();
				}
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "SdkServer");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	/** Stops the server and clears http.proxyHost/http.proxyPort. */
	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	// ---------- settings ----------

	/** Holds a plugin APK offered by the version check when version > the request's defVer. */
	public synchronized void setPlugin(int version, int type, byte[] apk) {
		pluginVersion = version;
		pluginType = type;
		pluginApk = apk;
	}

	public synchronized void clearPlugin() {
		pluginApk = null;
	}

	/** The download URL the version check gives for the held plugin. */
	public synchronized String pluginUrl() {
		return "http://api.sdk.example" + PATH_DOWNLOAD_PREFIX + "kw9665plugin_" + pluginVersion + ".apk";
	}

	public synchronized void setBeginInfo(int updateType, String updateUrl, int noticeType, String noticeUrl) {
		this.updateType = updateType;
		this.updateUrl = updateUrl == null ? "" : updateUrl;
		this.noticeType = noticeType;
		this.noticeUrl = noticeUrl == null ? "" : noticeUrl;
	}

	/** 1: select_payment answers code 1 with an orderID; 2: code 2 with a pay_url. */
	public synchronized void setPayMode(int mode) {
		payMode = mode;
	}

	// ---------- what was asked ----------

	/** Parameters of the last request to path (leading "/" optional); empty map if none. */
	public synchronized Map<String, String> lastParams(String path) {
		Map<String, String> m = lastParams.get(norm(path));
		return m == null ? Collections.<String, String>emptyMap() : m;
	}

	public synchronized int requestCount(String path) {
		Integer c = counts.get(norm(path));
		return c == null ? 0 : c.intValue();
	}

	/** The orderID of the last select_payment answer. */
	public synchronized String lastOrderId() {
		return lastOrderId;
	}

	private static String norm(String path) {
		if (path == null) {
			return "/";
		}
		if (path.startsWith("http://") || path.startsWith("https://")) {
			path = URI.create(path).getPath();
		}
		return path.startsWith("/") ? path : "/" + path;
	}

	// ---------- handling ----------

	private void dispatch(HttpExchange ex) throws IOException {
		String path = norm(ex.getRequestURI().getPath());
		Map<String, String> params = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), params);
		byte[] body = readAll(ex.getRequestBody());
		if (body.length > 0) {
			parse(new String(body, "UTF-8"), params);
		}
		synchronized (this) {
			lastParams.put(path, Collections.unmodifiableMap(params));
			Integer c = counts.get(path);
			counts.put(path, c == null ? 1 : c.intValue() + 1);
		}

		if (PATH_VERSION.equals(path)) {
			version(ex, params);
		} else if (path.startsWith(PATH_DOWNLOAD_PREFIX)) {
			download(ex, path);
		} else if (PATH_ACTIVATION.equals(path)) {
			if (has(params, "device_info")) {
				json(ex, obj("code", 1, "msg", "ok"));
			} else {
				json(ex, obj("code", 0, "msg", "缺少设备信息"));
			}
		} else if (PATH_BEGIN_INFO.equals(path)) {
			beginInfo(ex, params);
		} else if (PATH_LOGIN.equals(path)) {
			login(ex, params);
		} else if (PATH_ROLE_INFO.equals(path)) {
			if (has(params, "roleID")) {
				json(ex, obj("code", 1, "msg", "ok"));
			} else {
				json(ex, obj("code", 0, "msg", "缺少角色信息"));
			}
		} else if (PATH_SELECT_PAYMENT.equals(path)) {
			selectPayment(ex, params);
		} else if (PATH_PAY_PAGE.equals(path) || PATH_PAY_H5.equals(path)) {
			String orderId = params.get("orderID") != null ? params.get("orderID") : params.get("cpOrderID");
			html(ex, "<html><head><meta charset=\"utf-8\"><title>支付</title></head><body>"
					+ "<p>订单：" + esc(orderId) + "</p>"
					+ "<a id=\"pay\" href=\"http://pay.api.example" + PATH_COMPLETE + "?orderID=" + esc(orderId)
					+ "\">确认支付</a></body></html>");
		} else if (PATH_COMPLETE.equals(path)) {
			html(ex, "<html><head><meta charset=\"utf-8\"><title>支付成功</title></head><body><p>支付成功</p></body></html>");
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
		}
	}

	private void version(HttpExchange ex, Map<String, String> params) throws IOException {
		int defVer;
		try {
			defVer = Integer.parseInt(params.get("defVer").trim());
		} catch (Exception e) {
			defVer = Integer.MAX_VALUE;
		}
		Map<String, Object> answer;
		synchronized (this) {
			if (pluginApk != null && pluginVersion > defVer) {
				answer = obj("code", 1, "type", pluginType, "url", pluginUrl());
			} else {
				answer = obj("code", 0);
			}
		}
		json(ex, answer);
	}

	private void download(HttpExchange ex, String path) throws IOException {
		byte[] apk;
		synchronized (this) {
			apk = pluginApk != null && path.equals(URI.create(pluginUrl()).getPath()) ? pluginApk : null;
		}
		if (apk == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes("UTF-8"));
			return;
		}
		// A "bytes=N-" or "bytes=N-M" range (xUtils' auto-resume) gets a 206 with that part.
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			try {
				String[] se = range.substring(6).trim().split("-", -1);
				int start = Integer.parseInt(se[0].trim());
				int end = se.length > 1 && se[1].trim().length() > 0 ? Integer.parseInt(se[1].trim()) : apk.length - 1;
				if (end > apk.length - 1) {
					end = apk.length - 1;
				}
				if (start >= 0 && start <= end) {
					byte[] part = new byte[end - start + 1];
					System.arraycopy(apk, start, part, 0, part.length);
					ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + apk.length);
					ex.getResponseHeaders().set("Accept-Ranges", "bytes");
					send(ex, 206, "application/octet-stream", part);
					return;
				}
			} catch (NumberFormatException ignored) {
			}
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, 200, "application/octet-stream", apk);
	}

	private void beginInfo(HttpExchange ex, Map<String, String> params) throws IOException {
		if (!has(params, "appID")) {
			json(ex, obj("code", 0, "msg", "缺少appID"));
			return;
		}
		Map<String, Object> answer;
		synchronized (this) {
			answer = obj("code", 1, "data", obj("update", obj("update_type", updateType, "update_url", updateUrl),
					"notice", obj("notice_type", noticeType, "notice_url", noticeUrl)));
		}
		json(ex, answer);
	}

	private void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String id = params.get("channelUserID");
		String name = params.get("channelUserName");
		if (!has(params, "channelUserID") || !has(params, "channelUserName")) {
			json(ex, obj("code", 0, "msg", "缺少用户信息"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		json(ex, obj("code", 1, "msg", "ok", "data", obj("name", name, "token", token, "userid", "k9_" + id, "openid", "open_" + id)));
	}

	private void selectPayment(HttpExchange ex, Map<String, String> params) throws IOException {
		if (!has(params, "money")) {
			json(ex, obj("code", 0, "msg", "缺少支付金额"));
			return;
		}
		String orderId;
		int mode;
		synchronized (this) {
			orderCounter++;
			orderId = "k9o" + orderCounter + System.currentTimeMillis();
			lastOrderId = orderId;
			mode = payMode;
		}
		if (mode == 2) {
			json(ex, obj("code", 2, "msg", "ok", "data", obj("orderID", orderId,
					"pay_url", "http://pay.api.example" + PATH_PAY_PAGE + "?orderID=" + orderId)));
		} else {
			json(ex, obj("code", 1, "msg", "ok", "data", obj("orderID", orderId)));
		}
	}

	// ---------- helpers ----------

	private static boolean has(Map<String, String> params, String key) {
		String v = params.get(key);
		return v != null && v.trim().length() > 0;
	}

	/** "k=v&k=v": split on & and the first =, URL-decoded where possible, else kept raw. */
	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.length() == 0) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A JSON object of the given key, value, key, value... in that order. */
	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static void json(HttpExchange ex, Map<String, Object> answer) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes("UTF-8"));
	}

	private static void html(HttpExchange ex, String s) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", s.getBytes("UTF-8"));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}


	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
