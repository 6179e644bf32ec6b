/*
 * Stand-in for the app's own server, which can't be had here: one HTTP server on port 80 that answers for
 * every host the app's code names (stubs/hosts maps them all to one address). It serves the game centre
 * (GameCenter), the user centre (UserCenter), the files (game APKs, the app update and app.xml, icons,
 * screenshots, avatars) and the captcha, from stubs/data/server-data.json; what users do is kept in memory.
 */
package com.veltafen.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer {

	/** Set once the server listens: Robolectric may load this class once per sandbox, the port is bound once per JVM. */
	private static final String KEY_RUNNING = "stubserver.address";
	static final SecureRandom RANDOM = new SecureRandom();
	private static boolean verbose = false;

	private final GameCenter gameCenter;
	private final UserCenter userCenter;
	private final String appXml;
	/** host + path of each file the data names -> how to make it ("apk:<size>", "icon", "shot") */
	private final Map<String, String> files = new HashMap<String, String>();
	private final Map<String, byte[]> made = new ConcurrentHashMap<String, byte[]>();
	/** captcha session id -> code */
	private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();

	/** Starts the server once per JVM, on port 80 of the address the hosts file (jdk.net.hosts.file) names. */
	public static synchronized void start() {
		synchronized (System.getProperties()) {
			if (System.getProperty(KEY_RUNNING) != null)
				return;
			try {
				if (System.getProperty("java.awt.headless") == null)
					System.setProperty("java.awt.headless", "true");
				InetAddress address = bindAddress();
				final StubServer stub = new StubServer(loadData());
				final HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
				http.createContext("/", stub::handle);
				http.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stub-server");
					t.setDaemon(true);
					return t;
				}));
				// the dispatcher thread takes the daemon flag of the thread that starts it
				Thread starter = new Thread(http::start, "stub-server-start");
				starter.setDaemon(true);
				starter.start();
				System.setProperty(KEY_RUNNING, address.getHostAddress());
			} catch (IOException e) {
				throw new IllegalStateException("stub server: " + e, e);
			}
		}
	}

	public static void main(String[] args) throws InterruptedException {
		verbose = true;
		start();
		System.out.println("stub server listening on " + System.getProperty(KEY_RUNNING) + ":80");
		new CountDownLatch(1).await();
	}

	private static InetAddress bindAddress() throws IOException {
		String hostsFile = System.getProperty("jdk.net.hosts.file");
		if (hostsFile != null) {
			for (String line : Files.readAllLines(Paths.get(hostsFile))) {
				line = line.replaceFirst("#.*", "").trim();
				if (!line.isEmpty())
					return InetAddress.getByName(line.split("\\s+")[0]);
			}
		}
		return InetAddress.getByName("127.0.0.1");
	}

	private static JSONObject loadData() throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/server-data.json");
		if (in == null)
			throw new IOException("server-data.json is not on the class path");
		try {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}

	private StubServer(JSONObject data) {
		userCenter = new UserCenter(data.optJSONArray("users"));
		gameCenter = new GameCenter(data, userCenter, captchas);
		JSONArray games = data.optJSONArray("games");
		for (int i = 0; i < games.length(); i++) {
			JSONObject g = games.optJSONObject(i);
			files.put(hostPath(g.optString("iconUrl")), "icon");
			files.put(hostPath(g.optString("downUrl")), "apk:" + g.optInt("apkSize", 200 * 1024));
			JSONArray shots = g.optJSONArray("screenshots");
			for (int j = 0; shots != null && j < shots.length(); j++)
				files.put(hostPath(shots.optString(j)), "shot");
		}
		JSONObject app = data.optJSONObject("app");
		files.put(hostPath(app.optString("apkUrl")), "apk:" + app.optInt("apkSize", 200 * 1024));
		appXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n"
				+ "\t<versionCode>" + app.optInt("versionCode") + "</versionCode>\n"
				+ "\t<versionName>" + xml(app.optString("versionName")) + "</versionName>\n"
				+ "\t<description>" + xml(app.optString("description")) + "</description>\n"
				+ "\t<apkUrl>" + xml(app.optString("apkUrl")) + "</apkUrl>\n</update>\n";
	}

	static String hostPath(String url) {
		URI uri = URI.create(url);
		return uri.getHost().toLowerCase() + uri.getPath();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** One request: host (no port), path, form and query parameters, cookies, raw body. */
	static class Req {
		final String method, host, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, String> cookies = new HashMap<String, String>();
		final byte[] body;
		final HttpExchange exchange;

		Req(HttpExchange ex) throws IOException {
			exchange = ex;
			method = ex.getRequestMethod().toUpperCase();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getPath();
			body = ex.getRequestBody().readAllBytes();
			parseForm(ex.getRequestURI().getRawQuery());
			String type = header("Content-Type");
			if (body.length > 0 && (type == null || !type.toLowerCase().startsWith("multipart/")))
				parseForm(new String(body, StandardCharsets.UTF_8));
			for (String c : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList()))
				for (String pair : c.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0)
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
		}

		/** a=1&b&c=x: a bare name has a null value */
		private void parseForm(String form) {
			if (form == null || form.isEmpty())
				return;
			for (String pair : form.split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				if (eq < 0)
					params.put(decode(pair), null);
				else
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String s) {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		/** the parameter, or "" when missing or null */
		String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v.trim();
		}

		int intParam(String name, int dflt) {
			try {
				return Integer.parseInt(param(name));
			} catch (NumberFormatException e) {
				return dflt;
			}
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req req = new Req(ex);
			int status = route(req);
			if (verbose)
				System.out.println(req.method + " http://" + req.host + ex.getRequestURI() + " -> " + status);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private int route(Req req) throws Exception {
		String key = req.host + req.path;
		if (files.containsKey(key))
			return sendFile(req, fileBytes(key), key.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png");
		if (key.equals("www.appvendor.example/download/app/app.xml"))
			return send(req.exchange, 200, "text/xml;charset=utf-8", appXml.getBytes(StandardCharsets.UTF_8));
		if (key.equals("api.captcha-host.example/v1/user/vcode.aspx"))
			return captcha(req);
		if (req.host.equals("api.gamecenter.example") && req.path.startsWith("/v1/")) {
			JSONObject reply;
			synchronized (this) {
				reply = gameCenter.call(req);
			}
			if (reply != null)
				return sendJson(req, reply);
		}
		if (req.host.equals("pay.usercenter.example") || req.host.equals("pay.paysdk.example")) {
			byte[] avatar = userCenter.avatarFile(req);
			if (avatar != null)
				return sendFile(req, avatar, avatar.length > 1 && (avatar[0] & 0xff) == 0xff ? "image/jpeg" : "image/png");
			JSONObject reply;
			synchronized (this) {
				reply = userCenter.call(req);
			}
			if (reply != null)
				return sendJson(req, reply);
		}
		return send(req.exchange, 404, "text/plain", ("no such call: " + key).getBytes(StandardCharsets.UTF_8));
	}

	private int sendJson(Req req, JSONObject reply) throws IOException {
		return send(req.exchange, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
			return status;
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
		return status;
	}

	/** GET or HEAD of a whole file, or of one byte range (bytes=from-to, to past the end is cut). */
	private static int sendFile(Req req, byte[] data, String type) throws IOException {
		HttpExchange ex = req.exchange;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = req.header("Range");
		if (range == null || !range.trim().startsWith("bytes="))
			return send(ex, 200, type, data);
		String[] bounds = range.trim().substring(6).split(",")[0].split("-", 2);
		long size = data.length, from, to;
		try {
			if (bounds[0].trim().isEmpty()) { // bytes=-n: the last n bytes
				from = Math.max(0, size - Long.parseLong(bounds[1].trim()));
				to = size - 1;
			} else {
				from = Long.parseLong(bounds[0].trim());
				to = bounds.length < 2 || bounds[1].trim().isEmpty() ? size - 1 : Math.min(size - 1, Long.parseLong(bounds[1].trim()));
			}
		} catch (NumberFormatException e) {
			return send(ex, 200, type, data);
		}
		if (from >= size || from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
			return send(ex, 416, type, new byte[0]);
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
		byte[] part = new byte[(int) (to - from + 1)];
		System.arraycopy(data, (int) from, part, 0, part.length);
		return send(ex, 206, type, part);
	}

	private byte[] fileBytes(String key) {
		return made.computeIfAbsent(key, k -> {
			String kind = files.get(k);
			if (kind.startsWith("apk:")) { // the same bytes for a file every time
				byte[] b = new byte[Integer.parseInt(kind.substring(4))];
				new Random(k.hashCode()).nextBytes(b);
				return b;
			}
			float hue = (k.hashCode() & 0x3ff) / 1024f;
			return kind.equals("icon") ? png(96, 96, Color.getHSBColor(hue, 0.6f, 0.85f))
					: png(240, 400, Color.getHSBColor(hue, 0.4f, 0.7f));
		});
	}

	private static byte[] png(int w, int h, Color color) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return png(img);
	}

	private static byte[] png(BufferedImage img) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** digits 0-9 as 3x5 dots, row by row */
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001010010010",
			"111101111101111", "111101111001111" };

	/** vcode.aspx: a random 4-digit code drawn into a PNG; the code is kept under the session cookie it sets. */
	private int captcha(Req req) throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++)
			code.append(RANDOM.nextInt(10));
		String session = UserCenter.token(12);
		captchas.put(session, code.toString());

		int scale = 5;
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xEE, 0xEE, 0xE4));
		g.fillRect(0, 0, 100, 40);
		for (int i = 0; i < 6; i++) { // noise lines
			g.setColor(new Color(RANDOM.nextInt(0xFFFFFF)).brighter());
			g.drawLine(RANDOM.nextInt(100), RANDOM.nextInt(40), RANDOM.nextInt(100), RANDOM.nextInt(40));
		}
		for (int i = 0; i < 4; i++) {
			String dots = DIGITS[code.charAt(i) - '0'];
			int x0 = 8 + i * 22 + RANDOM.nextInt(4), y0 = 4 + RANDOM.nextInt(8);
			g.setColor(Color.getHSBColor(RANDOM.nextFloat(), 0.8f, 0.5f));
			for (int d = 0; d < 15; d++)
				if (dots.charAt(d) == '1')
					g.fillRect(x0 + (d % 3) * scale, y0 + (d / 3) * scale, scale, scale);
		}
		g.dispose();
		req.exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/; HttpOnly");
		req.exchange.getResponseHeaders().set("Cache-Control", "no-cache");
		return send(req.exchange, 200, "image/png", png(img));
	}
}
