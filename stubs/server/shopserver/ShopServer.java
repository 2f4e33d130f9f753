/*
 * The shop server: a small working replacement of the shop's backend for this build.
 * JDK HttpServer on 127.0.0.1. The app reaches it as its HTTP proxy, so requests come with
 * absolute URIs (http://api.store.example/api/...); routing uses the path only. Every API
 * answer is JSON {status, msg, data}. State (catalogue, users, carts, orders, ...) is one
 * JSON tree loaded from stubs/server/seed.json (system property shop.seed) and kept in memory;
 * reset() reloads it. Images named in the data are answered with solid-colour PNGs made here,
 * h5 pages with plain html, and the OCR address with the text of system property stub.ocr.text.
 * For tests, breakPath() makes one path answer as a broken backend or proxy does, until reset().
 */
package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	/** One endpoint: answers the request with an envelope (or a Raw answer). */
	interface Route {
		Object handle(Req r) throws Exception;
	}

	/** A failure answer raised from deep inside a handler (bad session, bad input). */
	static class Fail extends RuntimeException {
		final int status;

		Fail(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** A non-JSON answer. */
	static class Raw {
		final int code;
		final String type;
		final byte[] body;

		Raw(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** The request: path, merged query/body parameters, headers. */
	class Req {
		String method, path, tail;
		Map<String, String> p = new HashMap<>();
		Map<String, String> h = new HashMap<>();

		/** First non-empty value among the names, or "". */
		String get(String... names) {
			for (String n : names) {
				String v = p.get(n);
				if (v != null && !v.isEmpty() && !"null".equals(v)) {
					return v.trim();
				}
			}
			return "";
		}

		int num(String name, int def) {
			try {
				return Integer.parseInt(get(name));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** The logged-in user: appToken header names a session of the userId sent. */
		JSONObject user() {
			String token = h.get("apptoken");
			if (token == null || token.isEmpty() || "null".equals(token)) {
				throw new Fail(42170, "请先登录");
			}
			String uid = sessions().getString(token);
			if (uid == null) {
				throw new Fail(42171, "登录已失效，请重新登录");
			}
			String sent = get("userId", "user_id");
			if (!sent.isEmpty() && !sent.equals(uid)) {
				throw new Fail(42172, "登录信息有误，请重新登录");
			}
			JSONObject u = find("users", "userId", uid);
			if (u == null) {
				throw new Fail(42173, "用户不存在，请重新登录");
			}
			return u;
		}

		/** The user named by userId/user_id on public pages (no session needed), or null. */
		JSONObject optUser() {
			return find("users", "userId", get("userId", "user_id"));
		}
	}

	private HttpServer server;
	JSONObject db;
	private final Map<String, Route> routes = new HashMap<>();
	private final Map<String, Raw> broken = new ConcurrentHashMap<>();

	public static ShopServer start(int port) throws IOException {
		ShopServer s = new ShopServer();
		s.reset();
		new CatalogApi(s).register();
		new UserApi(s).register();
		new OrderApi(s).register();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		s.server.createContext("/", s::serve);
		s.server.setExecutor(Executors.newFixedThreadPool(4, run -> {
			Thread t = new Thread(run, "shop-server");
			t.setDaemon(true);
			return t;
		}));
		s.server.start();
		return s;
	}

	public static void main(String[] a) throws IOException {
		ShopServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8090);
		System.out.println("shop server on 127.0.0.1:" + s.port());
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Reloads the seed data: every cart, order, session and change is gone. */
	public synchronized void reset() {
		broken.clear();
		String path = System.getProperty("shop.seed", "stubs/server/seed.json");
		try {
			db = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read seed " + path, e);
		}
	}

	/** The live data, for tests that set up a case (e.g. another server version). */
	public JSONObject db() {
		return db;
	}

	/** Until reset(), the path (e.g. /api/news/detail) answers this HTTP code and body, whatever is asked. */
	public void breakPath(String path, int code, String body) {
		broken.put(path, new Raw(code, "text/html;charset=utf-8", body.getBytes(StandardCharsets.UTF_8)));
	}

	void route(String path, Route r) {
		routes.put(path, r);
	}

	// ---------------------------------------------------------------- plumbing

	private void serve(HttpExchange ex) throws IOException {
		Object answer;
		try {
			Req r = read(ex);
			answer = dispatch(r);
		} catch (Exception e) {
			e.printStackTrace();
			answer = fail(0, "服务器错误：" + e);
		}
		Raw raw = answer instanceof Raw ? (Raw) answer
				: new Raw(200, "application/json;charset=utf-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		ex.sendResponseHeaders(raw.code, raw.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(raw.body);
		}
	}

	private Object dispatch(Req r) throws Exception {
		Raw brokenAnswer = broken.get(r.path);
		if (brokenAnswer != null) {
			return brokenAnswer;
		}
		if (r.path.startsWith("/img/")) {
			return png(r.path);
		}
		if (r.path.startsWith("/h5/")) {
			return page(r.path.substring(4));
		}
		if (r.path.endsWith("/idlocrpaid")) {
			return ocr();
		}
		Route route = routes.get(r.path);
		if (route == null) {
			// "/api/category/children/12": the last segment is a value.
			int cut = r.path.lastIndexOf('/');
			route = routes.get(r.path.substring(0, cut));
			r.tail = r.path.substring(cut + 1);
		}
		if (route == null) {
			return new Raw(404, "text/plain;charset=utf-8", ("no such page: " + r.path).getBytes(StandardCharsets.UTF_8));
		}
		synchronized (this) {
			try {
				return route.handle(r);
			} catch (Fail f) {
				return fail(f.status, f.getMessage());
			}
		}
	}

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getRawPath();
		form(ex.getRequestURI().getRawQuery(), r.p);
		for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
			r.h.put(e.getKey().toLowerCase(), e.getValue().get(0));
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = r.h.getOrDefault("content-type", "");
		if (type.contains("multipart/")) {
			multipart(body, type.substring(type.indexOf("boundary=") + 9), r.p);
		} else if (body.length > 0) {
			form(new String(body, StandardCharsets.ISO_8859_1), r.p);
		}
		return r;
	}

	/** Decodes a=b&c=d; each byte is a char of the string, %XX and raw UTF-8 bytes alike. */
	private static void form(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			} else if (!pair.isEmpty()) {
				into.put(decode(pair), "");
			}
		}
	}

	private static String decode(String s) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.ISO_8859_1), 16));
				i += 2;
			} else {
				out.write(b[i] == '+' ? ' ' : b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Text fields of a multipart body; file parts are accepted and ignored. */
	private static void multipart(byte[] body, String boundary, Map<String, String> into) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : s.split("--" + boundary.replace("\"", ""))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head || part.substring(0, head).contains("filename=")) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) {
				value = value.substring(0, value.length() - 2);
			}
			into.put(key, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- answers

	static JSONObject ok(Object data) {
		return ok(data, "成功");
	}

	static JSONObject ok(Object data, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", 1);
		o.put("msg", msg);
		o.put("data", data);
		return o;
	}

	static JSONObject fail(int status, String msg) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("msg", msg);
		o.put("data", "");
		return o;
	}

	static JSONObject fail(String msg) {
		return fail(0, msg);
	}

	/** One page of rows: {totalKey: pages (at least 1), listKey: rows}; page from 1. */
	static JSONObject page(List<?> rows, Req r, String listKey, String totalKey) {
		int size = Math.max(1, r.num("pageSize", r.num("limit", 10)));
		int page = Math.max(1, r.num("page", r.num("currentPageNo", 1)));
		JSONObject o = new JSONObject(true);
		o.put(totalKey, Math.max(1, (rows.size() + size - 1) / size));
		o.put("total", rows.size());
		o.put(listKey, new JSONArray(new ArrayList<Object>(rows.subList(Math.min(rows.size(), (page - 1) * size),
				Math.min(rows.size(), page * size)))));
		return o;
	}

	/** A solid-colour PNG (120x120) whose colour follows from the name. */
	static Raw png(String name) throws IOException {
		int size = 120, rgb = (name.hashCode() * 0x9E3779B1) & 0x7f7f7f | 0x606060;
		byte[] rows = new byte[size * (1 + size * 3)];
		for (int i = 0; i < rows.length; i++) {
			int x = i % (1 + size * 3);
			rows[i] = x == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(rows);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return new Raw(200, "image/png", out.toByteArray());
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.ISO_8859_1));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A plain html page from the seed's "pages" (www.store.example/h5/NAME). */
	private Raw page(String name) {
		JSONObject pg;
		synchronized (this) {
			pg = db.getJSONObject("pages").getJSONObject(name);
		}
		if (pg == null) {
			return new Raw(404, "text/html;charset=utf-8", html("页面不存在", "").getBytes(StandardCharsets.UTF_8));
		}
		return new Raw(200, "text/html;charset=utf-8", html(pg.getString("title"), pg.getString("body")).getBytes(StandardCharsets.UTF_8));
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ body.replace("\n", "<br/>") + "</p></body></html>";
	}

	/** The OCR stand-in: "reads" system property stub.ocr.text. */
	private static JSONObject ocr() {
		String text = System.getProperty("stub.ocr.text");
		JSONObject o = new JSONObject(true);
		if (text == null || text.isEmpty()) {
			o.put("errNum", 300101);
			o.put("errMsg", "no text recognised");
			o.put("retData", new JSONArray());
		} else {
			JSONObject word = new JSONObject();
			word.put("word", text);
			o.put("errNum", 0);
			o.put("errMsg", "success");
			o.put("retData", new JSONArray(List.of(word)));
		}
		return o;
	}

	// ---------------------------------------------------------------- data helpers

	JSONArray arr(String name) {
		return db.getJSONArray(name);
	}

	JSONObject sessions() {
		return db.getJSONObject("sessions");
	}

	/** First row of the table whose key equals the value (compared as text). */
	JSONObject find(String table, String key, Object value) {
		for (Object o : arr(table)) {
			JSONObject row = (JSONObject) o;
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	List<JSONObject> rows(String table, String key, Object value) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : arr(table)) {
			JSONObject row = (JSONObject) o;
			if (value == null || String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				list.add(row);
			}
		}
		return list;
	}

	/** Next numeric id of a table. */
	String nextId(String table, String key) {
		long max = 0;
		for (Object o : arr(table)) {
			max = Math.max(max, ((JSONObject) o).getLongValue(key));
		}
		return String.valueOf(max + 1);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	/** Sorts rows newest first by createdAt; rows of the same time, the later added first. */
	static List<JSONObject> newest(List<JSONObject> rows) {
		java.util.Collections.reverse(rows);
		rows.sort((a, b) -> b.getString("createdAt").compareTo(a.getString("createdAt")));
		return rows;
	}

	/** A copy of the named keys of a row. */
	static JSONObject pick(JSONObject row, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			o.put(k, row.get(k));
		}
		return o;
	}
}
