// Stand-in for the app's backend (http://app.example/index.php/user and the files under
// http://app.example/). It is NOT the real server: a small in-memory replacement for the tests and
// the start command, seeded from seed.json. Protocol: shared/DESIGN.md "Server stand-in".
// It also serves, as plain HTML from its data, the two web pages the app opens: findpassword (a new
// password for an account's e-mail; the mail, which can't leave this machine, goes to its output)
// and share/activity?id= (a contest's name, picture, dates and intro).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** AppServer s = AppServer.start(); s.url() -> "http://127.0.0.1:PORT/"; s.stop(). State is public for tests. */
public class AppServer {
	/**
	 * Every occurrence of this base in the seed text is replaced with this server's own base
	 * before parsing, so seeded picture and audio addresses come back to this server's files/
	 * paths.
	 */
	static final String SEED_BASE = "http://app.example/";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	/**
	 * Fixes both the key set and the key order of every user object that userMap returns. A key
	 * the stored user lacks comes out as "". fanscount and attentioncount are then overwritten
	 * with counts taken from follows.
	 */
	static final String[] USER_KEYS = {"id", "username", "userrealname", "usernickname", "story", "resourcealbum", "password",
			"sex", "power", "score", "rank", "cash", "role", "birthday", "height", "weight", "avatar", "telphone", "qq", "email",
			"marriagestatus", "poi", "colortheme", "fanscount", "attentioncount", "friendcount", "blacklistcount", "enemycount",
			"strangercount", "totalscore", "createtime", "lastlogintime", "introduction", "score_plus", "score_reduce", "latitude",
			"longitude", "otherintroduction", "educationalbackground", "graduated", "joboccupation", "servercost", "thirdtype",
			"thirdid", "channelname"};

	// 状态, 由 seed.json 按字段名填入 (关系: "用户:目标", 收藏 "用户:favtype:id")
	public List<Map<String, String>> users, magazines, albums, items, records, contests, banners, messages, questions, answers;
	/**
	 * Because these are sets, a relation is stored at most once, and the boolean from add or
	 * remove tells whether anything changed. The API uses that to choose codes such as -1031,
	 * -1041 and -1042, and to decide whether favoritecount moves.
	 */
	public Set<String> likes, favs, follows, qfollows, replylikes;
	public Map<String, String> version;
	/**
	 * Only requests fill these lists (they are not among the seeded fields), so tests can read
	 * what was sent.
	 */
	public final List<Map<String, String>> suggestions = new ArrayList<>(), reports = new ArrayList<>(), mails = new ArrayList<>();
	/**
	 * tokens keeps only each user's latest login token, because a new login replaces it. xgtokens
	 * holds the push token from 10901, keyed by user id.
	 */
	public final Map<String, String> tokens = new HashMap<>(), xgtokens = new HashMap<>();
	/**
	 * Keys are the generated file names (UUID hex plus extension) that file() serves under
	 * upload/.
	 */
	public final Map<String, byte[]> uploads = new HashMap<>();
	/**
	 * One counter gives ids to new users, questions, answers and records, so two new rows of
	 * different kinds never share an id. It is only advanced inside api, which runs under the
	 * server lock.
	 */
	int nextId = 1000;
	HttpServer server;
	ExecutorService pool;
	String base;

	public static AppServer start() {
		AppServer s = new AppServer();
		try {
			// Port 0 lets the OS choose a free port. base is built from the port it actually
			// chose, and it has to exist before load() so that the seed's addresses can be
			// rewritten to it.
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
			s.load();
		} catch (Exception e) {
			// A bind or seed failure is rethrown unchecked, so start() never returns a
			// half-started server.
			throw new RuntimeException(e);
		}
		// Daemon threads let a test JVM exit even if stop() is never called.
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		});
		s.server.setExecutor(s.pool);
		s.server.createContext("/", s::serve);
		s.server.start();
		return s;
	}

	public String url() {
		return base;
	}

	public void stop() {
		// A delay of 0 means stop() does not wait for exchanges still running. shutdownNow then
		// interrupts the worker threads.
		server.stop(0);
		pool.shutdownNow();
	}

	void load() throws Exception {
		// readAll closes the resource stream once it has read it.
		String text = new String(readAll(AppServer.class.getResourceAsStream("/seed.json")), StandardCharsets.UTF_8);
		JsonObject o = JsonParser.parseString(text.replace(SEED_BASE, base)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : o.entrySet()) {
			if (e.getKey().startsWith("_")) continue;
			// getField only finds public fields, so each top-level seed key must name one of the
			// public state fields, apart from "_" keys. Any other key throws NoSuchFieldException,
			// and start() fails.
			Field f = AppServer.class.getField(e.getKey());
			// Gson builds the value from the field's generic type, for example
			// List<Map<String,String>> for users or Set<String> for likes.
			f.set(this, GSON.fromJson(e.getValue(), f.getGenericType()));
		}
	}

	// ---- HTTP ----
	void serve(HttpExchange ex) throws IOException {
		byte[] out;
		String ctype = "application/json; charset=utf-8";
		int status = 200;
		try {
			// The leading slash is dropped: "/files/a.png" becomes "files/a.png".
			String path = ex.getRequestURI().getPath().substring(1);
			// apiid and userid come from the query string. Endpoint arguments come from the
			// request body.
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if ("POST".equals(ex.getRequestMethod()) && path.endsWith("index.php/user")) {
				Req r = new Req(q, readAll(ex.getRequestBody()));
				Map<String, Object> env = new LinkedHashMap<>();
				Object res;
				// Looking up the caller and running api happen under one lock, so concurrent
				// requests change state one at a time. webPage and file are synchronized on the
				// same object.
				synchronized (this) {
					r.user = byKey(users, "id", r.uid);
					// A missing apiid becomes 0, which falls to the default branch and gives
					// "-1000". A non-numeric apiid throws, and the request ends as a 500.
					res = api(Integer.parseInt(q.getOrDefault("apiid", "0")), r);
				}
				// A String result is the code itself, for example "-1004", and no result key is
				// sent. Any other result gives code "1" with the object under "result". A login
				// therefore replies {"code":"1","result":{...},"token":"..."}.
				env.put("code", res instanceof String ? res : "1");
				if (!(res instanceof String)) env.put("result", res);
				if (r.token != null) env.put("token", r.token);
				out = GSON.toJson(env).getBytes(StandardCharsets.UTF_8);
			} else {
				boolean html = path.equals("findpassword") || path.equals("share/activity");
				// Merging the form body into the query parameters lets the email arrive either in
				// the URL or from the page's own POST form.
				if (html) q.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8))); // 表单 POST
				out = html ? webPage(path, q) : file(path);
				// Anything that is neither the HTML pages, .mp3 nor .jpg is labelled image/png.
				ctype = html ? "text/html; charset=utf-8" : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".jpg") ? "image/jpeg" : "image/png";
				// Both webPage and file signal "not found" with null.
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			// Any exception, including one thrown inside api, becomes a 500 whose body is the
			// exception's toString.
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", ctype);
		// For HttpServer, a length of -1 means no response body at all. 0 would instead mean a
		// chunked body of unknown length.
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** a=1&b=2, URL-encoded (query or form body). */
	static Map<String, String> params(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		// A null query gives an empty map.
		for (String kv : raw == null ? new String[0] : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return q;
	}

	/** The web pages: share/activity?id= (a contest), findpassword (form; email -> new password by "mail"). */
	synchronized byte[] webPage(String path, Map<String, String> q) throws Exception {
		String title = "找回密码", body;
		if (path.equals("share/activity")) {
			Map<String, String> c = byKey(contests, "id", q.get("id"));
			// An unknown or missing id gives null, which serve turns into a 404.
			if (c == null) return null;
			title = esc(c.get("activityname"));
			body = (empty(c.get("pic")) ? "" : "<img src=\"" + esc(c.get("pic")) + "\">") + "<p>" + esc(c.get("startdate")) + " - "
					+ esc(c.get("enddate")) + "</p><p>" + esc(c.get("intro")) + "</p>";
		} else {
			// byKey returns null for an absent or empty email, so a first visit shows only the
			// form.
			Map<String, String> u = byKey(users, "email", q.get("email"));
			body = "<form method=\"post\" action=\"findpassword\">邮箱 <input type=\"email\" name=\"email\"> <input type=\"submit\" value=\"提交\"></form>";
			// An email was sent but no user matches it.
			if (q.containsKey("email") && u == null) body = "<p>用户不存在</p>" + body;
			else if (u != null) { // 新密码存 MD5 (同 app 登录时发的); 邮件发不出本机, 写到输出
				// The new password is the first 8 characters of a random UUID, all hex digits.
				String pw = UUID.randomUUID().toString().substring(0, 8);
				// BigInteger(1, …) reads the digest as positive, and %032x pads with zeros, so a
				// digest that starts with byte 0x0a gives "0a…" rather than a 31-character string.
				u.put("password", String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(pw.getBytes(StandardCharsets.UTF_8)))));
				// Tests can read the plain new password from mails, since only its hash is stored
				// on the user.
				Map<String, String> mail = one("to", u.get("email"));
				mail.put("password", pw);
				mails.add(mail);
				System.out.println("standin mail to " + u.get("email") + ": 您的新密码是 " + pw);
				body = "<p>新密码已发送到 " + esc(u.get("email")) + "</p>";
			}
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
				+ "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * '&' is replaced first so the entities added afterwards are not escaped again. Example: "a<b"
	 * becomes "a&lt;b", not "a&amp;lt;b". null gives "".
	 */
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** upload/<name>: stored bytes; files/<name>: a generated PNG for images, silent MP3 for .mp3. */
	synchronized byte[] file(String path) {
		// substring(7) strips "upload/". An unknown name gives null, which becomes a 404.
		if (path.startsWith("upload/")) return uploads.get(path.substring(7));
		if (!path.startsWith("files/")) return null;
		// matches() must match the whole path and is case-sensitive. The colour comes from the
		// path's hashCode, so the same path always gets the same image.
		if (path.matches(".*\\.(png|jpg|jpeg|gif)")) return png(path.hashCode());
		if (path.endsWith(".mp3")) {
			// Each 417-byte frame gets only its first four bytes set. The rest stays zero.
			byte[] b = new byte[417 * 38]; // 38 个静音帧, 约 1 秒 (MPEG-1 Layer III, 128k, 44.1kHz, mono)
			// Because the length is an exact multiple of 417, i + 3 always stays inside the array.
			for (int i = 0; i < b.length; i += 417) {
				b[i] = (byte) 0xFF;
				b[i + 1] = (byte) 0xFB;
				b[i + 2] = (byte) 0x90;
				b[i + 3] = (byte) 0xC0;
			}
			return b;
		}
		return null;
	}

	static byte[] png(int rgb) {
		int w = 16;
		// The image is 16×16 RGB. Each row is one filter byte (left at 0, meaning none) plus 48
		// colour bytes, so 49 × 16 = 784 bytes in all.
		byte[] px = new byte[w * (w * 3 + 1)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++)
				for (int c = 0; c < 3; c++) px[y * (w * 3 + 1) + 1 + x * 3 + c] = (byte) (rgb >> (16 - 8 * c));
		Deflater d = new Deflater();
		d.setInput(px);
		d.finish();
		byte[] z = new byte[px.length + 64];
		// There is one deflate call after finish(), so the whole compressed stream has to fit in
		// px.length + 64 bytes. zn is how many bytes were written.
		int zn = d.deflate(z);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// This is the fixed 8-byte PNG signature.
		o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10}, 0, 8);
		// Width and height are 4-byte big-endian numbers, with only the low byte used here. Then
		// come bit depth 8, colour type 2 (truecolour RGB), and compression, filter and interlace
		// all 0.
		chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0}, 13);
		chunk(o, "IDAT", z, zn);
		chunk(o, "IEND", new byte[0], 0);
		return o.toByteArray();
	}

	/**
	 * Each chunk is written as its length, its 4-byte type, its first n data bytes, and a CRC-32
	 * taken over the type and data but not the length, as PNG requires.
	 */
	static void chunk(ByteArrayOutputStream o, String type, byte[] data, int n) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data, 0, n);
		int4(o, n);
		o.write(t, 0, 4);
		o.write(data, 0, n);
		int4(o, (int) crc.getValue());
	}

	static void int4(ByteArrayOutputStream o, int v) {
		// Writes the number big-endian. ByteArrayOutputStream.write(int) keeps only the low 8
		// bits, so 13 becomes 00 00 00 0D.
		for (int i = 24; i >= 0; i -= 8) o.write(v >> i);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// read returns -1 at end of stream. With a non-empty buffer it never returns 0 before
		// then.
		for (int n; (n = in.read(b)) > 0; ) o.write(b, 0, n);
		in.close();
		return o.toByteArray();
	}

	/** One request: the caller (userid), the JSON body or raw bytes, a token to send back. */
	static class Req {
		String uid, token;
		/**
		 * serve sets user from uid before api runs. An absent or unknown userid leaves it null,
		 * and endpoints that need a caller then return "-1004".
		 */
		Map<String, String> user;
		/**
		 * The default empty object lets s() return null rather than fail when the body is not
		 * JSON.
		 */
		JsonObject body = new JsonObject();
		byte[] bytes;

		Req(Map<String, String> q, byte[] bytes) {
			uid = q.getOrDefault("userid", "");
			this.bytes = bytes;
			// A type other than json, as used for uploads, leaves body empty and keeps the raw
			// bytes. A JSON body that is not an object is ignored too. Malformed JSON throws, and
			// the request ends as a 500.
			String t = q.getOrDefault("type", "json");
			if (t.equals("json") && bytes.length > 0) {
				JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
				if (e.isJsonObject()) body = e.getAsJsonObject();
			}
		}

		/** A request value as text (numbers or strings), null when absent. */
		String s(String k) {
			JsonElement e = body.get(k);
			// A JSON null counts as absent. A number 5 comes back as "5", and objects or arrays
			// come back as their JSON text.
			return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null ? def : v;
		}

		int n(String k, int def) {
			try {
				// Going through double accepts 2, "2" and "2.0", and truncates 2.9 to 2. An absent
				// key makes parseDouble(null) throw, which returns def.
				return (int) Double.parseDouble(s(k));
			} catch (Exception e) {
				return def;
			}
		}
	}

	// ---- helpers over the state ----
	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static String now() {
		// This format sorts the same way as text and as time, which newest() relies on because it
		// compares the strings.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int num(Map<String, String> m, String k) {
		try {
			// A missing or non-integer value such as "2.5" counts as 0.
			return Integer.parseInt(m.get(k));
		} catch (Exception e) {
			return 0;
		}
	}

	static void inc(Map<String, String> m, String k, int d) {
		// The result is clamped at 0, so lowering a count of "0" leaves "0".
		m.put(k, String.valueOf(Math.max(0, num(m, k) + d)));
	}

	static Map<String, String> byKey(List<Map<String, String>> l, String k, String v) {
		// An empty lookup value never matches, not even a row whose field is empty.
		if (empty(v)) return null;
		for (Map<String, String> m : l) if (v.equals(m.get(k))) return m;
		return null;
	}

	static List<Map<String, String>> where(List<Map<String, String>> l, Predicate<Map<String, String>> p) {
		// Results go into a new list, so callers can sort them without reordering the state lists.
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> m : l) if (p.test(m)) r.add(m);
		return r;
	}

	static int count(Set<String> rel, String prefix, String suffix) {
		int n = 0;
		// The colon keeps the match to whole ids. With follows {"5:7", "15:7", "5:8"},
		// count(follows, "5", null) is 2 and count(follows, null, "7") is 2. A null prefix or
		// suffix matches anything.
		for (String s : rel) if ((prefix == null || s.startsWith(prefix + ":")) && (suffix == null || s.endsWith(":" + suffix))) n++;
		return n;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	/** Newest first by a date key, then by id. */
	static Comparator<Map<String, String>> newest(String key) {
		// Sorts descending by the date string, then by numeric id. A row with no date counts as ""
		// and goes last. Example: two rows with the same date and ids 12 and 30 come out 30 first.
		return Comparator.comparing((Map<String, String> m) -> m.getOrDefault(key, "")).thenComparing(m -> num(m, "id")).reversed();
	}

	/** The page asked for by pageindex (0-based) / pagesize, as {"data":[..],"count":".."}. */
	static Map<String, Object> page(List<? extends Map<String, ?>> rows, Req r) {
		// pagesize is at least 1, and from is clamped to the row count. Example: 25 rows, pagesize
		// 10 and pageindex 2 give rows 20–24 with count "25". pageindex 3 gives no rows but still
		// count "25".
		int ps = Math.max(1, r.n("pagesize", 10)), from = Math.min(rows.size(), Math.max(0, r.n("pageindex", 0)) * ps);
		Map<String, Object> m = new LinkedHashMap<>();
		// The copy is needed because subList is only a view of the list.
		m.put("data", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + ps))));
		m.put("count", String.valueOf(rows.size()));
		return m;
	}

	Map<String, String> user(String id) {
		return byKey(users, "id", id);
	}

	String flag(boolean b, String uid) {
		// Example: if viewer "1001" liked the item, isup is "1001", otherwise "0".
		return b ? uid : "0";
	}

	Map<String, String> userMap(Map<String, String> u) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String k : USER_KEYS) m.put(k, u.getOrDefault(k, ""));
		m.put("fanscount", String.valueOf(count(follows, null, u.get("id"))));
		m.put("attentioncount", String.valueOf(count(follows, u.get("id"), null)));
		return m;
	}

	Map<String, String> login(Map<String, String> u, Req r) {
		// Each login makes a fresh 32-hex-digit token. serve sends it in the reply because r.token
		// is set here.
		r.token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(u.get("id"), r.token);
		return userMap(u);
	}

	/** A user's channel (channel id = user id), seen by uid. */
	Map<String, String> channel(Map<String, String> u, String uid) {
		String id = u.get("id");
		Map<String, String> m = new LinkedHashMap<>();
		m.put("id", id);
		m.put("userid", id);
		// The channel name falls back to the nickname when it is empty.
		m.put("channelname", empty(u.get("channelname")) ? u.getOrDefault("usernickname", "") : u.get("channelname"));
		m.put("usernickname", u.getOrDefault("usernickname", ""));
		m.put("username", u.getOrDefault("username", ""));
		m.put("avatar", u.getOrDefault("avatar", ""));
		// Only published records (life "2") are counted.
		m.put("recordcount", String.valueOf(published(id).size()));
		// Here attentioncount is the number of this user's followers. In userMap, the key with the
		// same name counts the people the user follows.
		m.put("attentioncount", String.valueOf(count(follows, null, id)));
		m.put("isattention", follows.contains(uid + ":" + id) ? "1" : "0");
		return m;
	}

	List<Map<String, String>> published(String owner) {
		return where(records, m -> m.get("createuserid").equals(owner) && "2".equals(m.get("life")));
	}

	Map<String, String> item(String id) {
		Map<String, String> m = byKey(items, "id", id);
		// Items are searched before records, so an id present in both resolves to the item.
		return m != null ? m : byKey(records, "id", id);
	}

	/** An item row (album/magazine resource or recorded story) with uid's flags; ownerId: userid = the author. */
	Map<String, String> itemRow(Map<String, String> it, String uid, boolean ownerId) {
		// The row is a copy, so adding flags never changes the stored item.
		Map<String, String> m = new LinkedHashMap<>(it);
		String id = it.get("id");
		m.put("isup", flag(likes.contains(uid + ":" + id), uid));
		// With ownerId, userid is the author. Otherwise it is the favourite flag for favtype 3.
		m.put("userid", ownerId ? it.get("createuserid") : flag(favs.contains(uid + ":3:" + id), uid));
		// List.contains compares maps by content, not by identity.
		if (records.contains(it)) {
			Map<String, String> u = user(it.get("createuserid"));
			m.put("usernickname", u == null ? "" : u.getOrDefault("usernickname", ""));
			m.put("avatar", u == null ? "" : u.getOrDefault("avatar", ""));
			m.put("recordid", id);
			m.put("url", it.get("audiourl"));
			m.put("videourl", "");
			m.put("magazineid", "0");
			m.put("parentid", ""); // 录音没有来源
		} else {
			m.putIfAbsent("recordid", "");
			// 来源 (app 的"来源"按钮): parentid = 专辑或画报 id, 只有画报里的条目带 magazineid
			if ("0".equals(it.get("magazineid"))) m.remove("magazineid");
			else m.put("parentid", it.get("magazineid"));
		}
		return m;
	}

	List<Map<String, String>> itemRows(List<Map<String, String>> l, String uid, boolean ownerId) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> m : l) r.add(itemRow(m, uid, ownerId));
		return r;
	}

	/** A magazine (favtype 1) or album (favtype 2) with userid = uid when uid collected it. */
	Map<String, String> albumRow(Map<String, String> a, String favtype, String uid) {
		Map<String, String> m = new LinkedHashMap<>(a);
		m.put("userid", flag(favs.contains(uid + ":" + favtype + ":" + a.get("id")), uid));
		m.put("favtype", favtype);
		return m;
	}

	List<Map<String, String>> entries(String activityid) {
		// This scans all records, published or not.
		return where(records, m -> activityid.equals(m.get("activityid")));
	}

	Map<String, String> contestRow(Map<String, String> c, String uid) {
		Map<String, String> m = new LinkedHashMap<>(c);
		// The caller has joined if any of the contest's records is theirs.
		boolean joined = !where(entries(c.get("id")), e -> e.get("createuserid").equals(uid)).isEmpty();
		m.remove("awarded");
		m.put("isjoinactivity", joined ? "1" : "0");
		// The awarded flag never leaves the server. If awarded is "1" but the viewer has no entry,
		// isaward is "0".
		m.put("isaward", joined && "1".equals(c.get("awarded")) ? "1" : "0");
		return m;
	}

	List<Map<String, String>> contestRows(List<Map<String, String>> l, String uid) {
		List<Map<String, String>> r = new ArrayList<>();
		for (Map<String, String> c : l) r.add(contestRow(c, uid));
		return r;
	}

	Map<String, String> questionRow(Map<String, String> q, String uid) {
		Map<String, String> m = new LinkedHashMap<>(q), u = user(q.get("userid"));
		String id = q.get("id");
		// username carries the asker's nickname, not their login name.
		m.put("username", u == null ? "" : u.getOrDefault("usernickname", ""));
		m.put("avatar", u == null ? "" : u.getOrDefault("avatar", ""));
		m.put("power", u == null ? "" : u.getOrDefault("power", ""));
		m.put("attentioncount", String.valueOf(count(qfollows, null, id)));
		m.put("isattention", qfollows.contains(uid + ":" + id) ? "1" : "0");
		m.put("answercount", String.valueOf(where(answers, a -> id.equals(a.get("questionid"))).size()));
		return m;
	}

	Map<String, String> answerRow(Map<String, String> a, String uid) {
		Map<String, String> m = new LinkedHashMap<>(a), u = user(a.get("userid"));
		m.put("username", u == null ? "" : u.getOrDefault("usernickname", ""));
		m.put("avatar", u == null ? "" : u.getOrDefault("avatar", ""));
		m.put("power", u == null ? "" : u.getOrDefault("power", ""));
		// Likes are counted from replylikes, not from any stored field.
		m.put("upcount", String.valueOf(count(replylikes, null, a.get("id"))));
		m.put("isup", flag(replylikes.contains(uid + ":" + a.get("id")), uid));
		return m;
	}

	/** Ids of 10903/10904: "'12','13'" (absent = all). */
	static Predicate<Map<String, String>> idsIn(String ids) {
		if (empty(ids)) return m -> true;
		// Quotes and spaces are stripped before splitting: "'12', '13'" gives ["12","13"].
		List<String> l = Arrays.asList(ids.replace("'", "").replace(" ", "").split(","));
		return m -> l.contains(m.get("id"));
	}

	String store(byte[] b, String ext) {
		// Only the name is returned. Callers build either a relative or an absolute path from it.
		String name = UUID.randomUUID().toString().replace("-", "") + "." + ext;
		uploads.put(name, b);
		return name;
	}

	/** Every api id the app calls: a result (Map/List, code "1") or a code String. */
	Object api(int id, Req r) {
		String uid = r.uid;
		Map<String, String> me = r.user;
		switch (id) {
		case 93282: { // 注册: 邮箱或第三方
			Map<String, String> u = new LinkedHashMap<>();
			String tid = r.s("thirdid"), tt = r.s("thirdtype", "");
			if (!empty(tid)) {
				// A matching thirdid only counts as taken when thirdtype matches too.
				if (!where(users, m -> tid.equals(m.get("thirdid")) && tt.equals(m.get("thirdtype"))).isEmpty()) return "-1002";
				u.put("thirdtype", tt);
				u.put("thirdid", tid);
				u.put("username", "");
				u.put("avatar", r.s("avatar", ""));
			} else {
				String name = r.s("username"), pw = r.s("password");
				if (empty(name) || empty(pw)) return "-1000";
				if (byKey(users, "username", name) != null) return "-1002";
				u.put("username", name);
				// The username is also stored as the email, so findpassword can find these
				// accounts.
				u.put("email", name);
				u.put("password", pw);
			}
			u.put("id", newId());
			// Keys the request leaves out are stored as "".
			for (String k : new String[]{"usernickname", "sex", "birthday", "telphone", "latitude", "longitude"}) u.put(k, r.s(k, ""));
			u.put("channelname", u.get("usernickname"));
			u.put("power", "1");
			u.put("createtime", now());
			u.put("lastlogintime", now());
			users.add(u);
			// Registering logs the new user in, so the reply already carries a token.
			return login(u, r);
		}
		case 93256: { // 登录
			Map<String, String> u = byKey(users, "username", r.s("username"));
			if (u == null) return "-1004";
			// The password is compared exactly as sent, with no hashing here.
			if (!u.get("password").equals(r.s("password"))) return "-1003";
			u.put("lastlogintime", now());
			// Location is only updated when the request sends it.
			if (r.s("latitude") != null) u.put("latitude", r.s("latitude"));
			if (r.s("longitude") != null) u.put("longitude", r.s("longitude"));
			return login(u, r);
		}
		case 80127: { // 第三方账号查询, "0" = 未绑定
			String tt = r.s("thirdtype", ""), tid = r.s("thirdid");
			// An empty thirdid matches nobody, and the reply is code "0" with no result.
			List<Map<String, String>> l = where(users, m -> !empty(tid) && tid.equals(m.get("thirdid")) && tt.equals(m.get("thirdtype")));
			return l.isEmpty() ? "0" : login(l.get(0), r);
		}
		case 93288: { // 修改资料: 只改出现的键
			// When no userid is in the query, the body's id picks the user.
			Map<String, String> u = me != null ? me : user(r.s("id"));
			if (u == null) return "-1004";
			// Only the four listed keys can change. A key sent as JSON null is left alone.
			for (String k : new String[]{"usernickname", "sex", "birthday", "telphone"}) if (r.s(k) != null) u.put(k, r.s(k));
			return userMap(u);
		}
		case 63224: // 修改密码
			if (me == null) return "-1004";
			if (!me.get("password").equals(r.s("oripwd"))) return "-1005";
			if (empty(r.s("newpwd"))) return "-1000";
			me.put("password", r.s("newpwd"));
			return "1";
		case 80633: // 头像 (jpg), 相对路径
			if (me == null) return "-1004";
			if (r.bytes.length == 0) return "-1000";
			// The avatar is stored as a relative path, unlike the absolute URLs from 10154/10155.
			me.put("avatar", "upload/" + store(r.bytes, "jpg"));
			return one("avatar", me.get("avatar"));
		case 10154: // 录音封面 (png)
		case 10155: // 录音文件 (mp3)
			if (me == null) return "-1004";
			if (r.bytes.length == 0) return "-1000";
			return one(id == 10154 ? "frontcover" : "audiourl", base + "upload/" + store(r.bytes, id == 10154 ? "png" : "mp3"));
		case 30032:
			// A copy goes into the reply, so the stored version map cannot change through it.
			return new LinkedHashMap<>(version);
		case 10901: // 推送通道
			if (me == null) return "-1004";
			xgtokens.put(uid, r.s("xgtoken", ""));
			return "1";
		case 10202: { // 意见反馈
			// No login is needed, so uid may be "".
			if (empty(r.s("content"))) return "-1000";
			Map<String, String> m = new LinkedHashMap<>();
			m.put("userid", uid);
			m.put("content", r.s("content"));
			m.put("createtime", now());
			suggestions.add(m);
			return "1";
		}
		// ---- 发现: 画报, 专辑, 资源 ----
		case 10101: { // 画报列表
			String t = r.s("magazinetypeid");
			List<Map<String, String>> l = where(magazines, m -> empty(t) || t.equals(m.get("magazinetypeid")));
			l.sort(newest("createdate"));
			return page(l, r);
		}
		case 10106: { // 每类画报的最新一期, 按类型 1..4
			List<Map<String, String>> l = new ArrayList<>();
			// Only types 1 to 4 are looked at, and a type with no magazines is skipped, so there
			// are at most four rows.
			for (String t : new String[]{"1", "2", "3", "4"}) {
				List<Map<String, String>> ms = where(magazines, m -> t.equals(m.get("magazinetypeid")));
				ms.sort(newest("createdate"));
				if (!ms.isEmpty()) l.add(ms.get(0));
			}
			return page(l, r);
		}
		case 10103: { // 专辑列表
			String cat = r.s("categoryid"), age = r.s("age"), ageobj = r.s("ageobject");
			List<Map<String, String>> l = where(albums, m -> (empty(cat) || cat.equals(m.get("category")))
					&& (empty(age) || age.equals(m.get("age"))) && (empty(ageobj) || ageobj.replace(" ", "").equals(m.get("ageobject"))));
			// List.sort is stable, so albums with equal upcount keep their list order.
			if ("upcount".equals(r.s("orderby"))) l.sort(Comparator.comparing((Map<String, String> m) -> num(m, "upcount")).reversed());
			else l.sort(newest("createdate"));
			return page(l, r);
		}
		case 10102: // 画报详情
		case 10104: { // 专辑详情
			String aid = r.s("id");
			Map<String, String> a = byKey(id == 10102 ? magazines : albums, "id", aid);
			if (a == null) return "-1000";
			// A magazine's items are matched by magazineid and an album's by parentid. The header
			// row goes under "album" next to the page keys.
			Map<String, Object> p = page(itemRows(where(items, m -> aid.equals(m.get(id == 10102 ? "magazineid" : "parentid"))), uid, false), r);
			p.put("album", albumRow(a, id == 10102 ? "1" : "2", uid));
			return p;
		}
		case 10204: { // 我的收藏: "2" 画报+专辑, "3" 资源
			List<Map<String, String>> l = new ArrayList<>();
			for (String f : favs) {
				String[] p = f.split(":");
				if (!p[0].equals(uid)) continue;
				if ("3".equals(r.s("favtype"))) {
					// Favourites whose item or record has since gone are skipped.
					if (p[1].equals("3") && item(p[2]) != null) l.add(itemRow(item(p[2]), uid, false));
				} else if (!p[1].equals("3")) {
					Map<String, String> a = byKey(p[1].equals("1") ? magazines : albums, "id", p[2]);
					if (a != null) l.add(albumRow(a, p[1], uid));
				}
			}
			return page(l, r);
		}
		case 10205: // 收藏
		case 10206: { // 取消收藏
			if (me == null) return "-1004";
			String ft = r.s("favtype", "3"), iid = r.s("id");
			// favtype defaults to "3" (an item or record). An id that does not exist returns
			// "-1000".
			Map<String, String> t = ft.equals("1") ? byKey(magazines, "id", iid) : ft.equals("2") ? byKey(albums, "id", iid) : item(iid);
			if (t == null) return "-1000";
			String k = uid + ":" + ft + ":" + iid;
			// The count only moves when the set really changed. A second 10205 for the same key
			// leaves favoritecount alone but still returns "1".
			if (id == 10205 ? favs.add(k) : favs.remove(k)) inc(t, "favoritecount", id == 10205 ? 1 : -1);
			return "1";
		}
		case 10105: // 赞资源
		case 10161: { // 赞录音
			if (me == null) return "-1004";
			Map<String, String> t = item(r.s("id"));
			if (t == null) return "-1000";
			// Likes are keyed by id alone, and liking twice returns "-1031" without counting
			// again.
			if (!likes.add(uid + ":" + t.get("id"))) return "-1031";
			inc(t, "upcount", 1);
			return "1";
		}
		case 10601: { // 举报
			if (item(r.s("id")) == null) return "-1000";
			Map<String, String> m = new LinkedHashMap<>();
			m.put("userid", uid);
			m.put("id", r.s("id"));
			m.put("reason", r.s("reason", ""));
			m.put("createtime", now());
			reports.add(m);
			return "1";
		}
		case 10920: { // 分享次数
			Map<String, String> t = item(r.s("id"));
			if (t == null) return "-1000";
			// Any caller can raise sharecount, with or without a login.
			inc(t, "sharecount", 1);
			return "1";
		}
		case 10210: { // 广告: 顶层数组
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> b : banners) {
				Map<String, String> t = item(b.get("itemid"));
				Map<String, String> m = t == null ? new LinkedHashMap<>() : itemRow(t, uid, false);
				// Banner keys overwrite the item's keys. A banner whose item is missing gives only
				// its own fields.
				m.putAll(b);
				m.remove("itemid");
				l.add(m);
			}
			// A bare list, so "result" is a JSON array.
			return l;
		}
		case 10165: { // 分享详情 (type 11/12 资源, 21 录音)
			Map<String, String> t = item(r.s("id"));
			return t == null ? "-1000" : itemRow(t, uid, false);
		}
		// ---- 消息 ----
		case 10902: {
			List<Map<String, String>> l = where(messages, m -> m.get("touserid").equals(uid));
			l.sort(newest("createtime"));
			Map<String, Object> p = page(l, r);
			// noreadcount covers all of the caller's unread messages ("11"), not just the current
			// page.
			p.put("noreadcount", String.valueOf(where(l, m -> "11".equals(m.get("msglife"))).size()));
			return p;
		}
		case 10903: // 删除消息
		case 10904: { // 标为已读
			if (me == null) return "-1004";
			// Only the caller's own messages are touched. Empty ids selects all of them.
			List<Map<String, String>> l = where(where(messages, m -> m.get("touserid").equals(uid)), idsIn(r.s("ids")));
			if (id == 10903) messages.removeAll(l);
			else for (Map<String, String> m : l) m.put("msglife", "3003");
			return "1";
		}
		// ---- 问答 ----
		case 10302: // 问题列表
		case 10304: { // 我的: 1 提问 2 关注 3 回答
			String type = r.s("type", "1");
			List<Map<String, String>> l = id == 10302
					? where(questions, q -> !"1".equals(r.s("isintimate")) || "1".equals(q.get("isintimate")))
					: where(questions, q -> type.equals("2") ? qfollows.contains(uid + ":" + q.get("id"))
							: type.equals("3") ? !where(answers, a -> a.get("questionid").equals(q.get("id")) && a.get("userid").equals(uid)).isEmpty()
							: q.get("userid").equals(uid));
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> q : l) rows.add(questionRow(q, uid));
			// Rows sort by follower count when order is "attentioncount", otherwise by numeric id,
			// descending either way.
			rows.sort(Comparator.comparing((Map<String, String> m) -> num(m, "attentioncount".equals(r.s("order")) ? "attentioncount" : "id")).reversed());
			return page(rows, r);
		}
		case 10301: { // 提问
			if (me == null) return "-1004";
			if (empty(r.s("title")) || empty(r.s("content"))) return "-1000";
			Map<String, String> q = new LinkedHashMap<>();
			q.put("id", newId());
			q.put("userid", uid);
			q.put("title", r.s("title"));
			q.put("content", r.s("content"));
			q.put("categoryid", "0");
			q.put("isintimate", "0");
			q.put("createtime", now());
			questions.add(q);
			return "1";
		}
		case 10303: // 关注问题 1 / 取消 2
		case 10306: { // 回答, 回复问题本身
			if (me == null) return "-1004";
			Map<String, String> q = byKey(questions, "id", r.s("questionid"));
			if (q == null) return "-1000";
			if (id == 10303) {
				if ("2".equals(r.s("status"))) qfollows.remove(uid + ":" + q.get("id"));
				else qfollows.add(uid + ":" + q.get("id"));
			} else {
				if (empty(r.s("replycontent"))) return "-1000";
				Map<String, String> a = new LinkedHashMap<>();
				a.put("id", newId());
				a.put("questionid", q.get("id"));
				a.put("userid", uid);
				a.put("replycontent", r.s("replycontent"));
				a.put("createtime", now());
				answers.add(a);
			}
			// The reply is the question row with its counts recomputed.
			return questionRow(q, uid);
		}
		case 10307: { // 问题的回答列表
			List<Map<String, String>> rows = new ArrayList<>();
			for (Map<String, String> a : where(answers, a -> a.get("questionid").equals(r.s("questionid")))) rows.add(answerRow(a, uid));
			rows.sort(newest("createtime"));
			return page(rows, r);
		}
		case 10308: { // 赞回答 1 / 取消 2
			if (me == null) return "-1004";
			Map<String, String> a = byKey(answers, "id", r.s("replyid"));
			if (a == null) return "-1000";
			String k = uid + ":" + a.get("id");
			if ("2".equals(r.s("status"))) replylikes.remove(k);
			else if (!replylikes.add(k)) return "-1031";
			return answerRow(a, uid);
		}
		// ---- 录音, 频道, 活动 ----
		case 10152: { // 保存录音 (id "0" 新建), activityid 参加活动
			if (me == null) return "-1004";
			String rid = r.s("id", "0"), act = r.s("activityid", "0");
			Map<String, String> rec;
			// An id of "0" or "" creates a record. It is only added to records at the end, so a
			// rejected contest join leaves nothing behind.
			if (rid.equals("0") || rid.isEmpty()) {
				rec = new LinkedHashMap<>();
				rec.put("id", newId());
				rec.put("createuserid", uid);
				for (String k : new String[]{"resname", "ageobject", "categoryid", "intro", "frontcover", "audiourl"}) rec.put(k, "");
				rec.put("activityid", "0");
				rec.put("life", "2");
				rec.put("status", "2");
				rec.put("rank", "99999999");
				for (String k : new String[]{"upcount", "sharecount", "playcount", "favoritecount"}) rec.put(k, "0");
				rec.put("createdate", now());
			} else {
				rec = byKey(records, "id", rid);
				// Only the author can edit a record.
				if (rec == null || !rec.get("createuserid").equals(uid)) return "-1000";
			}
			// The contest checks only run when the record moves to a different contest. The
			// contest must have activitystatus "2", and a user may have one entry per contest
			// ("-1043").
			if (!act.equals("0") && !act.isEmpty() && !act.equals(rec.get("activityid"))) {
				Map<String, String> c = byKey(contests, "id", act);
				if (c == null || !"2".equals(c.get("activitystatus"))) return "-1000";
				if (!where(entries(act), e -> e.get("createuserid").equals(uid)).isEmpty()) return "-1043";
				rec.put("activityid", act);
			}
			// Only keys present in the request overwrite the record, life included.
			for (String k : new String[]{"resname", "ageobject", "categoryid", "intro", "frontcover", "audiourl", "life"}) if (r.s(k) != null) rec.put(k, r.s(k));
			rec.put("updatedate", now());
			if (!records.contains(rec)) records.add(rec);
			return itemRow(rec, uid, true);
		}
		case 10153: { // 删除录音, 参加了活动的不能删
			Map<String, String> rec = byKey(records, "id", r.s("id"));
			if (rec == null || me == null || !rec.get("createuserid").equals(uid)) return "-1000";
			// A record that has joined a contest cannot be deleted ("-1040").
			if (!"0".equals(rec.get("activityid")) && !empty(rec.get("activityid"))) return "-1040";
			records.remove(rec);
			return "1";
		}
		case 10160: { // 广场: 所有发布的录音
			List<Map<String, String>> l = where(records, m -> "2".equals(m.get("life")));
			l.sort(newest("createdate"));
			return page(itemRows(l, uid, false), r);
		}
		case 10151: { // 某人的频道: member + data
			String owner = r.s("userid", uid), cat = r.s("categoryid", "0");
			Map<String, String> ou = user(owner);
			if (ou == null) return "-1004";
			// The owner sees their unpublished records. Other viewers see only life "2". A
			// categoryid of "0" or "" means all categories.
			List<Map<String, String>> l = where(records, m -> m.get("createuserid").equals(owner)
					&& (owner.equals(uid) || "2".equals(m.get("life"))) && (cat.equals("0") || cat.isEmpty() || cat.equals(m.get("categoryid"))));
			l.sort(newest("createdate"));
			Map<String, Object> p = page(itemRows(l, uid, false), r);
			p.put("member", channel(ou, uid));
			return p;
		}
		case 63225: { // 改频道名
			// Only the caller's own channel can be renamed: the body's id must equal userid.
			if (me == null || !uid.equals(r.s("id")) || empty(r.s("channelname"))) return "-1000";
			me.put("channelname", r.s("channelname"));
			return "1";
		}
		case 63226: { // 热门频道
			List<Map<String, String>> l = new ArrayList<>();
			// Only users with at least one published record are listed, and they are sorted by
			// follower count.
			for (Map<String, String> u : users) if (!published(u.get("id")).isEmpty()) l.add(channel(u, uid));
			l.sort(Comparator.comparing((Map<String, String> m) -> num(m, "attentioncount")).reversed());
			return page(l, r);
		}
		case 10651: { // 关注 1 / 取消关注 2
			if (me == null) return "-1004";
			String t = r.s("attentionuserid");
			if (user(t) == null || t.equals(uid)) return "-1000";
			// Unfollowing someone not followed gives "-1042". Following twice gives "-1041".
			if ("2".equals(r.s("status"))) return follows.remove(uid + ":" + t) ? "1" : "-1042";
			return follows.add(uid + ":" + t) ? "1" : "-1041";
		}
		case 10652: { // 我的关注
			List<Map<String, String>> l = new ArrayList<>();
			for (String f : follows) {
				String[] p = f.split(":");
				// Follows of users who no longer exist are skipped.
				if (p[0].equals(uid) && user(p[1]) != null) l.add(channel(user(p[1]), uid));
			}
			return page(l, r);
		}
		case 10620: { // 活动列表
			String st = r.s("activitystatus");
			return page(contestRows(where(contests, c -> empty(st) || st.equals(c.get("activitystatus"))), uid), r);
		}
		case 10621: // 我参加的活动
			return page(where(contestRows(contests, uid), c -> c.get("isjoinactivity").equals("1")), r);
		case 10622: { // 活动详情: activity + data (作品) + selfdata (我的作品)
			Map<String, String> c = byKey(contests, "id", r.s("activityid"));
			if (c == null) return "-1000";
			List<Map<String, String>> l = entries(c.get("id"));
			l.sort(newest("createdate"));
			// Sorts by rank ascending, with rank 0 or missing placed last, then by upcount
			// descending. The sort is stable, so remaining ties stay newest first. Example: ranks
			// 3, 0, 1 come out 1, 3, 0. New records (rank 99999999) still go before rank 0.
			if ("2".equals(r.s("orderby")))
				l.sort(Comparator.comparing((Map<String, String> m) -> num(m, "rank") == 0 ? Integer.MAX_VALUE : num(m, "rank"))
						.thenComparing(Comparator.comparing((Map<String, String> m) -> num(m, "upcount")).reversed()));
			Map<String, Object> p = page(itemRows(l, uid, true), r);
			Map<String, String> a = contestRow(c, uid);
			if (!"2".equals(c.get("activitystatus"))) a.remove("isjoinactivity"); // 结束的活动不带参加状态: app 见到 "0" 会再显示参加按钮
			p.put("activity", a);
			// selfdata is taken from the whole sorted list, not from the page.
			p.put("selfdata", itemRows(where(l, m -> m.get("createuserid").equals(uid)), uid, true));
			return p;
		}
		default:
			return "-1000";
		}
	}

	static Map<String, String> one(String k, String v) {
		Map<String, String> m = new LinkedHashMap<>();
		m.put(k, v);
		return m;
	}
}
