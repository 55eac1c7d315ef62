// Stand-in for the book service, for tests and the start; not part of the app.
// Serves the app's requests on 127.0.0.1 port 80 from state kept in memory and seeded from
// stubs/server/data.json (read relative to the working directory).
package com.zaldario.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookService {

	private static final String DATA = "stubs/server/data.json";
	private static final String FONT_FILE = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
	/** Resets the state of the serving instance; used when another class loader of this JVM serves. */
	private static final String RESET_PATH = "/__stub/reset";
	/** Sets the current app version and whether it is forced ("?version=N&forced=B"); used by setApp. */
	private static final String APP_PATH = "/__stub/app";
	private static final String[] SETS = { "collect", "want_books", "want_douban", "read", "advice",
			"advice_douban", "topics", "scans" };

	private static BookService instance;

	private JSONObject app;
	private String goodBook;
	private JSONArray ads, classes, fonts;
	private final Map<String, JSONObject> books = new LinkedHashMap<>(), topics = new LinkedHashMap<>(),
			douban = new LinkedHashMap<>();
	/** By userkey, which is the MD5 of the account: the user name, or from:uid for third-party accounts. */
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, List<JSONObject>> comments = new HashMap<>();
	private final List<String> feedback = new ArrayList<>(), threads = new ArrayList<>();
	private byte[] apk;

	private static final class User {
		String name, pass, key;
		final Map<String, Set<String>> sets = new HashMap<>();

		Set<String> set(String name) {
			return sets.computeIfAbsent(name, k -> new LinkedHashSet<>());
		}
	}

	/** Starts the service once (later calls return the same instance). */
	public static synchronized BookService start() {
		if (instance == null) {
			BookService s = new BookService();
			try {
				s.load();
				s.listen();
			} catch (BindException e) {
				// Port taken: in this JVM that is the instance another (Robolectric) class loader
				// started; control requests reach it over HTTP.
			} catch (Exception e) {
				throw new IllegalStateException("book service did not start", e);
			}
			instance = s;
		}
		return instance;
	}

	/** Reseeds all state of the serving instance from the data file. */
	public void reset() {
		control(RESET_PATH);
	}

	/** For tests: the app version the service offers and whether updating to it is forced, until the next reset. */
	public void setApp(int version, boolean forced) {
		control(APP_PATH + "?version=" + version + "&forced=" + forced);
	}

	/** Posts a control request to the serving instance. */
	private static void control(String pathAndQuery) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1" + pathAndQuery).openConnection();
			c.setRequestMethod("POST");
			if (c.getResponseCode() != 200)
				throw new IOException(pathAndQuery + " answered " + c.getResponseCode());
			c.disconnect();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void listen() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "book-service");
			t.setDaemon(true);
			return t;
		}));
		// The dispatcher thread takes the daemon flag of the thread that starts it, so the
		// service never keeps a test JVM alive.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		starter.join();
	}

	private void load() throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
		app = d.getJSONObject("app");
		goodBook = d.getString("good_book");
		ads = d.getJSONArray("ads");
		classes = d.getJSONArray("classes");
		fonts = d.getJSONArray("fonts");
		byId(books, d.getJSONArray("books"));
		byId(topics, d.getJSONArray("topics"));
		byId(douban, d.getJSONArray("douban"));
		users.clear();
		JSONArray us = d.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = addUser(o.getString("name"), o.getString("name"), o.getString("pass"));
			for (String s : SETS)
				for (String id : strings(o.optJSONArray(s)))
					u.set(s).add(id);
		}
		comments.clear();
		JSONObject cs = d.getJSONObject("comments");
		for (Iterator<String> it = cs.keys(); it.hasNext();) {
			String id = it.next();
			JSONArray a = cs.getJSONArray(id);
			for (int i = 0; i < a.length(); i++)
				comments(id).add(a.getJSONObject(i));
		}
		feedback.clear();
		threads.clear();
		apk = new byte[app.getInt("apk_size")];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) (i * 31 + 7);
	}

	private static void byId(Map<String, JSONObject> map, JSONArray a) throws Exception {
		map.clear();
		for (int i = 0; i < a.length(); i++)
			map.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
	}

	private static List<String> strings(JSONArray a) throws Exception {
		List<String> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getString(i));
		return l;
	}

	private User addUser(String account, String name, String pass) throws Exception {
		User u = new User();
		u.name = name;
		u.pass = pass;
		u.key = Wire.md5(account);
		users.put(u.key, u);
		return u;
	}

	private User byAccount(String account) throws Exception {
		return users.get(Wire.md5(account));
	}

	private JSONObject font(String file) throws Exception {
		for (int i = 0; i < fonts.length(); i++)
			if (fonts.getJSONObject(i).getString("file_name").equals(file))
				return fonts.getJSONObject(i);
		return null;
	}

	private List<JSONObject> comments(String id) {
		return comments.computeIfAbsent(id, k -> new ArrayList<>());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod())) {
				get(ex, path);
			} else if (path.equals(RESET_PATH)) {
				synchronized (this) {
					load();
				}
				Wire.send(ex, 200, "text/plain", "reset".getBytes(StandardCharsets.US_ASCII));
			} else if (path.equals(APP_PATH)) {
				String[] q = ex.getRequestURI().getQuery().split("[=&]");
				synchronized (this) {
					app.put("version", Integer.parseInt(q[1])).put("forced", Boolean.parseBoolean(q[3]));
				}
				Wire.send(ex, 200, "text/plain", "app".getBytes(StandardCharsets.US_ASCII));
			} else {
				String api = path.substring(path.lastIndexOf('/') + 1);
				Object reply = answer(api, Wire.form(ex), ex.getRequestHeaders().getFirst("userkey"));
				if (reply == null)
					Wire.send(ex, 404, "text/plain", new byte[0]);
				else // collect and wantRead replies carry one more leading character
					Wire.reply(ex, api.equals("collect") || api.equals("wantRead") ? Wire.JUNK + "+" : Wire.JUNK,
							reply.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Wire.send(ex, 500, "text/plain", new byte[0]);
			} catch (IOException ignored) {
				// headers were already sent
			}
		} finally {
			ex.close();
		}
	}

	/** GET: fonts under uploads/fonts/, the update download, and a PNG for any picture path. */
	private void get(HttpExchange ex, String path) throws Exception {
		boolean fontPath = path.startsWith("/uploads/fonts/"), font, update;
		byte[] blob;
		synchronized (this) {
			font = fontPath && font(path.substring(path.lastIndexOf('/') + 1)) != null;
			update = path.equals("/" + app.getString("down_url"));
			blob = apk;
		}
		if (font)
			Wire.download(ex, "application/octet-stream", Files.readAllBytes(Paths.get(FONT_FILE)));
		else if (update)
			Wire.download(ex, "application/vnd.android.package-archive", blob);
		else if (!fontPath && (path.matches("(?i).*\\.(jpe?g|png|gif)") || path.startsWith("/uploads/")
				|| path.startsWith("/images/")))
			Wire.send(ex, 200, "image/png", Wire.png(path));
		else
			Wire.send(ex, 404, "text/plain", new byte[0]);
	}

	// ---- replies ----

	/** The reply to one POST of the app (JSON, or plain text for feedback.php); null for an unknown endpoint. */
	private synchronized Object answer(String api, Map<String, String> p, String headerKey) throws Exception {
		// Requests without a userkey parameter are matched to the account by the session header.
		User u = users.get(p.containsKey("userkey") ? p.get("userkey") : headerKey);
		String id = p.get("id");
		int page = p.containsKey("page") ? Math.max(1, Integer.parseInt(p.get("page"))) : 1;
		boolean on = "1".equals(p.get("op"));
		JSONObject b = id == null ? null : books.get(id);
		switch (api) {
		case "index":
			return new JSONObject().put("good_book", card(books.get(goodBook), u)).put("tuijian", ads)
					.put("new_online", new JSONObject().put("bookList", cards(newest(6), u)));
		case "tuijian": {
			// both lists open the reader, so they hold books with content: the newest, then all
			JSONArray news = new JSONArray(), pros = new JSONArray();
			for (JSONObject x : newest(books.size()))
				if (x.getInt("have_content") == 1) {
					if (news.length() < 6)
						news.put(card(x, u));
					pros.put(card(x, u).put("summary", x.getString("recommend")));
				}
			return new JSONObject().put("ads", news).put("promotes", pros);
		}
		case "newOnline":
			return page(cards(newest(books.size()), u), page, 6, "totalPage", "bookList");
		case "book_list.php":
			return new JSONObject().put("books", cards(books.values(), u));
		case "rank": {
			List<JSONObject> l = newest(books.size());
			String key = "read".equals(p.get("type")) ? "have_read_num" : "advice_num";
			l.sort((x, y) -> y.optInt(key) - x.optInt(key));
			return page(cards(l, u), page, 6, "total_num", "books");
		}
		case "topicList":
			return page(topicItems(topics.keySet()), page, 2, "totalPage", "topicList");
		case "topicShelf": {
			JSONArray l = topicItems(u == null ? new ArrayList<String>() : u.set("topics"));
			return page(l, 1, Math.max(1, l.length()), "totalPage", "topicList");
		}
		case "getTopic": {
			JSONObject t = topics.get(p.get("topic_id"));
			if (t == null)
				return fail("没有这个专题");
			List<JSONObject> l = new ArrayList<>();
			for (String bid : strings(t.getJSONArray("books")))
				l.add(books.get(bid));
			return new JSONObject().put("id", t.getString("id")).put("title", t.getString("title"))
					.put("collect_num", t.getInt("collect_num")).put("share_num", t.getInt("share_num"))
					.put("is_collect", in(u, "topics", t.getString("id"))).put("is_share", 0)
					.put("topic_data", new JSONObject().put("info", t.getJSONArray("info")).put("bookList",
							new JSONObject().put("type", t.getString("type")).put("value", cards(l, u))));
		}
		case "collectTopic": {
			JSONObject t = topics.get(p.get("topic_id"));
			String no = refuse(u, t);
			if (no != null)
				return no;
			toggle(u, "topics", t.getString("id"), on, t, "collect_num");
			return ok(on ? "已收藏" : "已取消收藏").put("collect_num", t.getInt("collect_num"));
		}
		case "getBookClass":
			return new JSONObject().put("classes", classes);
		case "tagList": {
			JSONArray tags = new JSONArray();
			for (int i = 0; i < classes.length(); i++) {
				JSONArray a = classes.getJSONObject(i).getJSONArray("tags");
				for (int j = 0; j < a.length(); j++)
					tags.put(a.getJSONObject(j));
			}
			return new JSONObject().put("tags", tags);
		}
		case "getClassBookList": {
			// class_type 1: the group's "全部" (class_id = group id); 2: one tag (class_id = tag id)
			Set<String> tags = new LinkedHashSet<>();
			tags.add(p.get("class_id"));
			for (int i = 0; "1".equals(p.get("class_type")) && i < classes.length(); i++) {
				JSONObject g = classes.getJSONObject(i);
				if (g.getString("id").equals(p.get("class_id")))
					for (int j = 0; j < g.getJSONArray("tags").length(); j++)
						tags.add(g.getJSONArray("tags").getJSONObject(j).getString("id"));
			}
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : books.values())
				for (String t : strings(x.getJSONArray("tags")))
					if (tags.contains(t) && !l.contains(x))
						l.add(x);
			return cards(l, u);
		}
		case "search": {
			String q = Wire.decode(p.getOrDefault("q", "")).trim();
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject x : books.values())
				if (matches(x, q))
					l.add(x);
			return new JSONObject().put("zaldario", cards(l, u)).put("douban", doubanMatches(q, u));
		}
		case "searchDouban":
			return doubanMatches(Wire.decode(p.getOrDefault("q", "")).trim(), u);
		case "bookIntro":
			if (b == null)
				return fail("没有这本书");
			return card(b, u).put("summary", b.getString("summary")).put("writer", b.getString("writer"))
					.put("want_read_num", b.getInt("want_read_num")).put("is_read", in(u, "read", id))
					.put("is_advice", in(u, "advice", id))
					.put("is_want_read", u == null ? -1 : in(u, "want_books", id));
		case "book": {
			if (b == null)
				return fail("没有这本书");
			JSONArray fs = new JSONArray();
			for (int i = 0; i < fonts.length(); i++)
				fs.put(new JSONObject().put("value", fonts.getJSONObject(i).getString("file_name")));
			List<JSONObject> related = new ArrayList<>();
			for (String r : strings(b.optJSONArray("related")))
				related.add(books.get(r));
			return new JSONObject().put("id", id).put("title", b.getString("title"))
					.put("author", b.getString("author")).put("recommend", b.getString("recommend"))
					.put("writer", b.getString("writer")).put("summary", b.getString("summary"))
					.put("directory", b.getString("directory")).put("is_collect", in(u, "collect", id))
					.put("comment_num", comments(id).size()).put("content", b.getJSONArray("content"))
					.put("fonts", fs).put("video", b.has("video") ? b.get("video") : JSONObject.NULL)
					.put("links", list(b, "links")).put("pbooks", list(b, "pbooks")).put("ebooks", list(b, "ebooks"))
					.put("promotion_books", cards(related, u));
		}
		case "collect": {
			String no = refuse(u, b);
			if (no != null)
				return no;
			toggle(u, "collect", id, on, b, "collect_num");
			return ok(on ? "已收藏" : "已取消收藏").put("num_collection", b.getInt("collect_num"));
		}
		case "wantRead": {
			// have_content 1: a book of this service; 0: a Douban book
			boolean own = "1".equals(p.get("have_content"));
			JSONObject x = own ? b : douban.get(id);
			String no = refuse(u, x);
			if (no != null)
				return no;
			String counter = own ? "want_read_num" : "want_num";
			toggle(u, own ? "want_books" : "want_douban", id, on, x, counter);
			return ok(on ? "已加入想读" : "已取消想读").put("num_collection", x.getInt(counter));
		}
		case "read":
		case "advice": {
			String no = refuse(u, b);
			if (no != null)
				return no;
			toggle(u, api, id, on, b, api.equals("read") ? "have_read_num" : "advice_num");
			return ok("操作成功");
		}
		case "goodBookAdvice": {
			String no = refuse(u, douban.get(id));
			if (no != null)
				return no;
			toggle(u, "advice_douban", id, on, null, null);
			return ok(on ? "推荐成功" : "已取消推荐");
		}
		case "collectBooks":
			return shelf(u, "collect", null);
		case "wantReadBooks":
			return shelf(u, "want_books", "want_douban");
		case "haveReadBooks":
			return shelf(u, "read", null);
		case "adviceBooks":
			return shelf(u, "advice", null);
		case "scanBookList":
			return shelf(u, null, "scans");
		case "doubanBook": {
			JSONObject d = douban.get(id);
			if (d == null)
				return fail("没有这本书");
			return new JSONObject().put("id", id).put("title", d.getString("title")).put("img", d.getString("img"))
					.put("author", d.getString("author")).put("num_raters", d.getString("num_raters"))
					.put("price", d.getString("price")).put("binding", d.getString("binding"))
					.put("isbn", d.getString("isbn")).put("publisher", d.getString("publisher"))
					.put("pubdate", d.getString("pubdate")).put("summary", d.getString("summary"))
					.put("author_intro", d.getString("author_intro")).put("num_collection", d.getInt("want_num"))
					.put("is_collect", in(u, "want_douban", id));
		}
		case "doubanISBN": {
			String isbn = p.getOrDefault("isbn", "").replace("-", "").trim();
			JSONObject found = null;
			for (JSONObject d : douban.values())
				if (d.getString("isbn").equals(isbn))
					found = d;
			if (u == null)
				return fail("请先登录");
			if (found == null)
				return fail("未找到ISBN为" + isbn + "的图书");
			toggle(u, "scans", found.getString("id"), true, null, null);
			return ok("已加入掌上书房：" + found.getString("title"));
		}
		case "delScanBook": {
			String did = p.get("douban_id");
			String no = refuse(u, douban.get(did));
			if (no != null)
				return no;
			if (!u.set("scans").remove(did))
				return fail("书房中没有这本书");
			return ok("已删除");
		}
		case "getComments": {
			JSONArray a = new JSONArray();
			for (JSONObject c : comments(id))
				a.put(c);
			return new JSONObject().put("comments", a);
		}
		case "comment": {
			String no = refuse(u, b);
			if (no != null)
				return no;
			String text = p.getOrDefault("comment", "").trim();
			if (text.isEmpty())
				return fail("评论内容不能为空");
			comments(id).add(0, new JSONObject().put("username", u.name).put("comment", text)
					.put("cdate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return ok("评论成功");
		}
		case "submitThread": {
			String text = Wire.decode(p.getOrDefault("thread", "")).trim();
			if (text.isEmpty())
				return fail("请填写图书线索");
			threads.add(text);
			return ok("感谢您的推荐");
		}
		case "feedback.php": {
			String text = Wire.decode(p.getOrDefault("content", "")).trim();
			if (text.isEmpty())
				return "fail";
			feedback.add(text);
			return "success";
		}
		case "fontList": {
			String size = String.format(Locale.ROOT, "%.1fM", new File(FONT_FILE).length() / 1048576.0);
			JSONArray a = new JSONArray();
			for (int i = 0; i < fonts.length(); i++)
				a.put(new JSONObject().put("name", fonts.getJSONObject(i).getString("name"))
						.put("file_name", fonts.getJSONObject(i).getString("file_name")).put("file_size", size));
			return new JSONObject().put("fonts", a);
		}
		case "appVersion": {
			int current = app.getInt("version");
			String posted = p.getOrDefault("versionNum", "0");
			int type = Integer.parseInt(posted.isEmpty() ? "0" : posted) >= current ? 0
					: app.getBoolean("forced") ? 1 : 2;
			return new JSONObject().put("update_type", type).put("version", current)
					.put("remark", type == 0 ? "已是最新版本" : app.getString("remark"))
					.put("down_url", app.getString("down_url"));
		}
		case "register": {
			JSONObject in = secret("CHANGEME", p.get("data"));
			String name = in.optString("name").trim(), pass = in.optString("pass");
			if (name.isEmpty() || pass.isEmpty())
				return denied("用户名和密码不能为空");
			if (byAccount(name) != null)
				return denied("用户名“" + name + "”已被注册");
			return signedIn(addUser(name, name, pass), "注册成功");
		}
		case "loginIn": {
			JSONObject in = secret("YOUR_KEY", p.get("data"));
			User x = byAccount(in.optString("name").trim());
			if (x == null || x.pass == null || !x.pass.equals(in.optString("pass")))
				return denied("用户名或密码错误");
			return signedIn(x, "登录成功");
		}
		case "thirdReg": {
			JSONObject in = secret("YOUR_KEY", p.get("data"));
			String account = in.optString("from") + ":" + in.optString("uid");
			if (in.optString("uid").isEmpty() || in.optString("from").isEmpty())
				return denied("第三方账号信息不完整");
			User x = byAccount(account);
			return signedIn(x != null ? x : addUser(account, in.optString("name"), null), "登录成功");
		}
		case "findPassword": {
			User x = byAccount(p.getOrDefault("username", "").trim());
			if (x == null || x.pass == null)
				return fail("该邮箱尚未注册");
			return ok("新密码已发送到 " + x.name);
		}
		default:
			return null;
		}
	}

	// ---- pieces of replies ----

	/** A book in the list shapes the parsers read (they take the keys they need). */
	private JSONObject card(JSONObject b, User u) throws Exception {
		String id = b.getString("id");
		return new JSONObject().put("id", id).put("title", b.getString("title")).put("img", b.getString("img"))
				.put("author", b.getString("author")).put("recommend", b.getString("recommend"))
				.put("type", b.getString("type")).put("udate", b.getLong("udate"))
				.put("have_content", b.getInt("have_content")).put("zaldario_id", id).put("douban_id", "")
				.put("have_read_num", b.getInt("have_read_num")).put("advice_num", b.getInt("advice_num"))
				.put("have_advice", in(u, "advice", id));
	}

	private JSONObject doubanCard(JSONObject d, User u) throws Exception {
		String id = d.getString("id");
		return new JSONObject().put("id", id).put("title", d.getString("title")).put("img", d.getString("img"))
				.put("author", d.getString("author")).put("recommend", d.getString("summary"))
				.put("have_content", 0).put("zaldario_id", "0").put("douban_id", id)
				.put("have_advice", in(u, "advice_douban", id));
	}

	private JSONArray cards(Collection<JSONObject> l, User u) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject b : l)
			a.put(card(b, u));
		return a;
	}

	private List<JSONObject> newest(int n) {
		List<JSONObject> l = new ArrayList<>(books.values());
		l.sort((x, y) -> Long.compare(y.optLong("udate"), x.optLong("udate")));
		return l.subList(0, Math.min(n, l.size()));
	}

	private JSONArray topicItems(Collection<String> ids) throws Exception {
		JSONArray l = new JSONArray();
		for (String tid : ids)
			l.put(new JSONObject().put("id", tid).put("title", topics.get(tid).getString("title")));
		return l;
	}

	/** Page number page (from 1) of size items as {countKey: pages, listKey: [...]}. */
	private static JSONObject page(JSONArray all, int page, int size, String countKey, String listKey)
			throws Exception {
		JSONArray a = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.length(), page * size); i++)
			a.put(all.get(i));
		return new JSONObject().put(countKey, (all.length() + size - 1) / size).put(listKey, a);
	}

	/** The user's shelf (own books, then Douban books) as {"total_num": pages, "books": [...]}. */
	private JSONObject shelf(User u, String own, String db) throws Exception {
		JSONArray l = new JSONArray();
		for (String id : u == null || own == null ? new ArrayList<String>() : u.set(own))
			l.put(card(books.get(id), u));
		for (String id : u == null || db == null ? new ArrayList<String>() : u.set(db))
			l.put(doubanCard(douban.get(id), u));
		return page(l, 1, Math.max(1, l.length()), "total_num", "books");
	}

	private JSONArray doubanMatches(String q, User u) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject d : douban.values())
			if (matches(d, q) || d.getString("isbn").equals(q.replace("-", "")))
				a.put(doubanCard(d, u));
		return a;
	}

	private static boolean matches(JSONObject x, String q) throws Exception {
		String s = q.toLowerCase(Locale.ROOT);
		return !s.isEmpty() && (x.getString("title").toLowerCase(Locale.ROOT).contains(s)
				|| x.getString("author").toLowerCase(Locale.ROOT).contains(s));
	}

	private static JSONArray list(JSONObject b, String key) {
		JSONArray a = b.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	private static int in(User u, String set, String id) {
		return u != null && u.set(set).contains(id) ? 1 : 0;
	}

	/** Adds (on) or removes id in the user's set; the holder's counter follows when the set changes. */
	private static void toggle(User u, String set, String id, boolean on, JSONObject holder, String counter)
			throws Exception {
		boolean changed = on ? u.set(set).add(id) : u.set(set).remove(id);
		if (changed && holder != null)
			holder.put(counter, Math.max(0, holder.getInt(counter) + (on ? 1 : -1)));
	}

	/** The refusal for a request without a valid userkey or with an unknown target, else null. */
	private static String refuse(User u, Object target) throws Exception {
		if (u == null)
			return fail("请先登录").toString();
		return target == null ? fail("没有找到该内容").toString() : null;
	}

	private static JSONObject ok(String info) throws Exception {
		return new JSONObject().put("result", "success").put("info", info);
	}

	private static JSONObject fail(String info) throws Exception {
		return new JSONObject().put("result", "fail").put("info", info);
	}

	private static JSONObject signedIn(User u, String info) throws Exception {
		return new JSONObject().put("status", 1).put("userkey", u.key).put("username", u.name).put("info", info);
	}

	private static JSONObject denied(String info) throws Exception {
		return new JSONObject().put("status", 0).put("info", info);
	}

	/** The DES payload of register / loginIn / thirdReg as JSON; empty when it does not decrypt. */
	private static JSONObject secret(String key, String data) {
		try {
			return new JSONObject(Wire.desDecrypt(key, data));
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
