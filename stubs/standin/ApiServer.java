/*
 * Stand-in for the app's API server, which can't be had here: an HTTP server on 127.0.0.1 that
 * answers the paths the client calls (direct and proxy-form requests alike). It keeps a small
 * catalogue (stubs/catalog.json) and, in memory, the accounts, tokens, favourites, play lists,
 * subscriptions, codes and feedback that clients create; every answer is computed from that state
 * and the request. The carrier's free-data product is billing: it answers unpaid, and only a
 * test's own call to markSubscribed changes that.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {
	private static final Gson GSON = new Gson();
	private static final Set<String> SUBSCRIBED = ConcurrentHashMap.newKeySet();
	/**
	 * Every video file, in each of the three qualities, is generated at this one length, and each
	 * video answer reports it as all three sizes.
	 */
	private static final int VIDEO_BYTES = 64 * 1024;

	private final HttpServer server;
	private final JsonObject catalog;
	private final Map<String, JsonObject> videos = new LinkedHashMap<String, JsonObject>();
	private final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> tokens = new ConcurrentHashMap<String, Account>();
	private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	private final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final Map<String, Account> pushBindings = new ConcurrentHashMap<String, Account>();
	private final List<String> playReports = Collections.synchronizedList(new ArrayList<String>());
	private int nextPlaylistId = 900;
	private volatile CountDownLatch mediaHeld;

	static class Account {
		String email, phone, nickname, password;
		final Set<String> favVideos = new LinkedHashSet<String>();
		final Set<String> favPlaylists = new LinkedHashSet<String>();
		final Set<Integer> artists = new LinkedHashSet<Integer>();
		final Map<String, JsonObject> myPlaylists = new LinkedHashMap<String, JsonObject>();
		String device;// the phone the order is used on
		boolean unsubscribed;
		long until;// an unsubscribed order runs to the end of its month
		long ordered;// when the order or the activation on this phone was made
	}

	/** Only a test's own call marks an account (its phone or e-mail) as having paid for the product. */
	public static void markSubscribed(String phoneOrEmail) {
		SUBSCRIBED.add(phoneOrEmail);
	}

	public static void clearSubscriptions() {
		SUBSCRIBED.clear();
	}

	public ApiServer() throws IOException {
		catalog = JsonParser.parseReader(new InputStreamReader(
				ApiServer.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)).getAsJsonObject();
		int id = 1000;
		for (JsonElement e : catalog.getAsJsonArray("artists")) {
			JsonObject artist = e.getAsJsonObject();
			for (JsonElement song : artist.getAsJsonArray("songs")) {
				JsonObject v = new JsonObject();
				v.addProperty("id", String.valueOf(++id));
				v.addProperty("title", song.getAsString());
				v.addProperty("artistName", artist.get("name").getAsString());
				v.addProperty("artistId", artist.get("id").getAsInt());
				v.addProperty("area", artist.get("area").getAsString());
				videos.put(String.valueOf(id), v);
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/**
	 * Only a test's own call: the next video file stops after its first half until releaseMedia,
	 * which then drops the connection as a lost network would.
	 */
	public void holdMedia() {
		mediaHeld = new CountDownLatch(1);
	}

	public void releaseMedia() {
		mediaHeld.countDown();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	/** Each feedback as sent: content, qq and email. */
	public List<Map<String, String>> getFeedback() {
		return feedback;
	}

	/** The watched points the player reported, as id@fraction. */
	public List<String> getPlayReports() {
		return playReports;
	}

	/** The phone of the account that the push client's device token is bound to. */
	public String pushBoundTo(String deviceToken) {
		Account a = pushBindings.get(deviceToken);
		return a == null ? null : a.phone;
	}

	/** Only a test's own call: the month that an unsubscribed order ran on has passed. */
	public void endUnsubscribedMonth(String phone) {
		byPhone(phone).until = System.currentTimeMillis();
	}

	public void stop() {
		server.stop(0);
	}

	private String base() {
		return "http://" + getHost();
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			Map<String, String> q = query(uri.getRawQuery());
			boolean viaProxy = uri.isAbsolute();
			if (path.startsWith("/img/")) {
				send(ex, 200, "image/png", png(path), null);
				return;
			}
			if (path.startsWith("/media/")) {
				sendRanged(ex, path.endsWith(".apk") ? 32 * 1024 : VIDEO_BYTES, path);
				return;
			}
			Object body = answer(path, q, viaProxy);
			send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8), null);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					GSON.toJson(error("10001", "服务器错误", e.toString())).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private Object answer(String path, Map<String, String> q, boolean viaProxy) {
		switch (path) {
		case "/common/resources.json": {
			JsonObject custom = new JsonObject();
			custom.addProperty("UNICOM_FREE_TRAFFIC_IP", getHost());
			custom.addProperty("GET_REAL_IMGURL_BY_UNICOM_REGEX", "^http://" + getHost() + "/img/.*");
			JsonObject o = new JsonObject();
			o.add("custom", custom);
			return o;
		}
		case "/operators/network.json": {
			// Free data is decided only by whether deviceinfo contains that string. The form of
			// the request then picks the product: proxy form (an absolute URI) gives wap, and a
			// direct request gives net.
			boolean carrier = deviceInfo(q).contains("46001");
			JsonObject o = new JsonObject();
			o.addProperty("wapFreeTraffic", carrier && viaProxy);
			o.addProperty("netFreeTraffic", carrier && !viaProxy);
			return o;
		}
		// The answer is fixed: it gives the same versions, link and strategy whatever the client
		// sends.
		case "/common/app_version.json": {
			JsonObject o = new JsonObject();
			o.addProperty("currentVersion", "1.0");
			o.addProperty("newVersion", "1.1");
			o.addProperty("newAppUrl", base() + "/media/update-1.1.apk");
			o.addProperty("updateStrategy", "RECOMMEND");
			o.addProperty("message", "新版本1.1：修正了一些问题");
			return o;
		}
		case "/common/feedback.json": {
			String content = q.get("content");
			if (content == null || content.isEmpty()) {
				return error("20101", "反馈内容不能为空", "empty content");
			}
			feedback.add(q);
			return success("感谢您的反馈");
		}
		case "/suggestions/front_page.json":
			return frontPage();
		case "/video/get_mv_areas.json":
			return catalog.getAsJsonArray("areas");
		case "/video/list.json":
			return page(byArea(q.get("area")), q, "videos");
		case "/search/video.json":
			return page(search(q.get("keyword")), q, "videos");
		case "/search/top_keyword.json":
			return catalog.getAsJsonArray("hotKeywords");
		case "/video/show.json":
		case "/download/video.json": {
			JsonObject v = video(q.get("id"));
			if (v == null) {
				return error("20201", "视频不存在", "no video " + q.get("id"));
			}
			JsonArray related = new JsonArray();
			for (JsonObject other : videos.values()) {
				if (related.size() < 5 && other != videos.get(q.get("id"))
						&& other.get("artistId").equals(videos.get(q.get("id")).get("artistId"))) {
					related.add(video(other.get("id").getAsString()));
				}
			}
			v.add("relatedVideos", related);
			return v;
		}
		case "/playlist/list.json":
			return playlistPage(allPlaylists(), q);
		case "/playlist/show.json": {
			JsonObject p = playlist(q.get("id"));
			return p == null ? error("20202", "悦单不存在", "no playlist") : p;
		}
		case "/vchart/get_vchart_areas.json":
			return catalog.getAsJsonObject("vchart").getAsJsonArray("areas");
		case "/vchart/show.json":
			return vchart(q.get("area"), q.get("datecode"));
		case "/vchart/period.json":
			return periods(q.get("area"));
		case "/account/login.json":
			return login(q.get("username"), q.get("password"));
		case "/account/register.json":
			return register(q.get("email"), q.get("nickname"), q.get("password"));
		case "/account/forgot/password.json": {
			// Nothing is mailed here. A known e-mail only gets its own address back, with a fixed
			// wait of 60000.
			Account a = accounts.get(q.getOrDefault("email", ""));
			if (a == null) {
				return error("20005", "该邮箱未注册", "unknown email");
			}
			JsonObject o = new JsonObject();
			o.addProperty("email", a.email);
			o.addProperty("nextActionTime", 60000);
			return o;
		}
		case "/account/reset/password.json": {
			Account a = byPhone(q.get("phone"));
			if (a == null || !checkCode(q.get("phone"), q.get("code"))) {
				return error("20006", "验证码错误", "bad code");
			}
			a.password = q.get("password");
			return success("密码已重置");
		}
		case "/product/send_code.json":
		case "/product/subscribe/send_create_code.json":
		case "/product/subscribe/send_un_code.json": {
			String phone = q.get("phone");
			if (phone == null) {
				Account a = tokens.get(q.getOrDefault("access_token", ""));
				phone = a == null ? null : a.phone;
			}
			if (phone == null || !phone.matches("1\\d{10}")) {
				return error("20007", "手机号码不正确", "bad phone");
			}
			// The code is random and replaces any earlier code for the phone. It is not delivered
			// anywhere, and a test reads it with codeSentTo. checkCode never looks at a code's
			// age, so the valid time of 600000 answered below is not enforced here.
			codes.put(phone, String.format("%06d", Math.abs(UUID.randomUUID().hashCode()) % 1000000));
			JsonObject o = new JsonObject();
			o.addProperty("productStatus", status(byPhone(phone)));
			o.addProperty("codeValidTime", 600000);
			o.addProperty("actionInterval", 5);
			return o;
		}
		case "/apns/apn_server.json": {
			JsonObject o = new JsonObject();
			o.addProperty("ip", "127.0.0.1");
			o.addProperty("port", getPort());
			return o;
		}
		case "/video/statistics.json": {
			String s = Integer.toHexString((q.getOrDefault("id", "") + "stat").hashCode());
			if (q.containsKey("s")) {// a report of a point reached, with the key handed out
				if (!s.equals(q.get("s"))) {
					return error("20301", "统计参数错误", "bad s");
				}
				playReports.add(q.get("id") + "@" + q.get("progress"));
				return success("ok");
			}
			JsonObject o = new JsonObject();
			// The points are always the same two fractions. The key s depends only on the id, so
			// the same id always gets the same key.
			o.addProperty("count", 2);
			JsonArray points = new JsonArray();
			points.add(0.25f);
			points.add(0.75f);
			o.add("doStatistics", points);
			o.addProperty("s", s);
			return o;
		}
		default:
			return withAccount(path, q);
		}
	}

	// ---------------------------------------------------------------- calls that need a token

	private Object withAccount(String path, Map<String, String> q) {
		Account a = tokens.get(q.getOrDefault("access_token", ""));
		if (path.equals("/video/list_by_artist.json")) {
			return artistVideos(q);
		}
		if (path.equals("/search/artist.json")) {
			return artistPage(searchArtists(q), q, a);
		}
		if (a == null && path.equals("/product/subscribe/create.json")) {
			return orderByPhone(q.get("phone"), q.get("code"), uid(q));
		}
		if (a == null) {
			return error("20002", "请重新登录", "invalid token");
		}
		if (paid(a) && a.device != null && !a.device.equals(uid(q)) && !path.startsWith("/product/")) {
			return error("20008", "当前手机无法使用免流量服务", "ordered on another phone");
		}
		switch (path) {
		case "/apns/bind.json":
			if (q.get("device_token") == null || q.get("device_token").isEmpty()) {
				return error("20011", "设备标识不能为空", "no device_token");
			}
			pushBindings.put(q.get("device_token"), a);
			return success("绑定成功");
		case "/account/logout.json":
			tokens.values().remove(a);
			return success("已退出");
		case "/account/change/password.json":
			if (!a.password.equals(q.get("password"))) {
				return error("20004", "原密码不正确", "bad password");
			}
			a.password = q.get("newPassword");
			return success("密码已修改");
		case "/account/bind_email.json": {
			String email = q.get("email");
			if (a.email != null) {
				return token(a, 2);
			}
			if (email == null || !email.contains("@") || accounts.containsKey(email)) {
				return error("20003", "该邮箱不能绑定", "bad email");
			}
			a.email = email;
			a.password = q.get("password");
			accounts.put(email, a);
			return token(a, 1);
		}
		case "/account/message_notify.json": {
			JsonArray arr = new JsonArray();
			JsonObject o = new JsonObject();
			o.addProperty("source", "sub_artist");
			o.addProperty("count", a.artists.size());
			arr.add(o);
			return arr;
		}
		case "/product/status.json":
			if (paid(a) && a.device != null && !a.device.equals(uid(q))) {
				return error("20008", "当前手机无法使用免流量服务", "ordered on another phone");
			}
			return statusList(a, uid(q));
		case "/product/subscribe/create.json": {
			String phone = q.getOrDefault("phone", a.phone);
			if (!paid(a) && !SUBSCRIBED.contains(phone)) {
				return error("20010", "订购失败，请稍后再试", "not subscribed");
			}
			if (!checkCode(phone, q.get("code"))) {
				return error("20006", "验证码错误", "bad code");
			}
			if (a.phone == null) {
				a.phone = phone;
			}
			a.device = uid(q);
			a.ordered = System.currentTimeMillis();
			a.unsubscribed = false;
			return token(a, 0);
		}
		case "/product/device/activate.json":
			if (!paid(a)) {
				return error("20009", "您还没有订购该业务", "not subscribed");
			}
			if (!checkCode(a.phone, q.get("code"))) {
				return error("20006", "验证码错误", "bad code");
			}
			a.device = uid(q);
			a.ordered = System.currentTimeMillis();
			return statusList(a, a.device);
		case "/product/subscribe/un.json":
			if (!checkCode(a.phone, q.get("code"))) {
				return error("20006", "验证码错误", "bad code");
			}
			if (!a.password.equals(q.get("password"))) {
				return error("20004", "密码不正确", "bad password");
			}
			for (String name : new String[] { a.phone, a.email }) {
				if (name != null) {
					SUBSCRIBED.remove(name);
				}
			}
			a.unsubscribed = true;
			// until is midnight UTC on the first day of the next month, in milliseconds, so
			// unsubscribing on any day of a month gives the same end.
			a.until = LocalDate.now(ZoneOffset.UTC).withDayOfMonth(1).plusMonths(1).toEpochDay() * 86400000L;
			return statusList(a, uid(q));
		case "/video/favorites.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String id : a.favVideos) {
				list.add(video(id));
			}
			JsonObject o = page(list, q, "videos");
			// The uid here is the account object's hash code, not an id stored in the account.
			o.addProperty("uid", a.hashCode());
			return o;
		}
		case "/video/favorites/create.json":
		case "/video/favorites/create_batch.json":
			return edit(a.favVideos, ids(q), true, "已收藏", "该MV已经收藏过了");
		case "/video/favorites/delete.json":
		case "/video/favorites/delete_batch.json":
			return edit(a.favVideos, ids(q), false, "已删除", "");
		case "/playlist/favorites.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String id : a.favPlaylists) {
				list.add(playlist(id));
			}
			return playlistPage(list, q);
		}
		case "/playlist/favorites/create.json":
		case "/playlist/favorites/create_batch.json":
			return edit(a.favPlaylists, ids(q), true, "已收藏", "该悦单已经收藏过了");
		case "/playlist/favorites/delete.json":
		case "/playlist/favorites/delete_batch.json":
			return edit(a.favPlaylists, ids(q), false, "已删除", "");
		case "/playlist/me.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (String id : a.myPlaylists.keySet()) {
				list.add(playlist(id));
			}
			return playlistPage(list, q);
		}
		case "/playlist/create.json": {
			JsonObject p = new JsonObject();
			String id;
			synchronized (this) {
				id = String.valueOf(++nextPlaylistId);
			}
			p.addProperty("id", id);
			p.addProperty("title", q.getOrDefault("title", "悦单"));
			JsonArray vs = new JsonArray();
			for (String vid : q.getOrDefault("vids", "").split(",")) {
				if (videos.containsKey(vid)) {
					vs.add(vid);
				}
			}
			p.add("vids", vs);
			a.myPlaylists.put(id, p);
			return success("悦单已创建");
		}
		case "/playlist/delete.json":
		case "/playlist/delete_batch.json":
			a.myPlaylists.keySet().removeAll(ids(q));
			return success("已删除");
		case "/playlist/add_video.json": {
			JsonObject p = a.myPlaylists.get(q.get("id"));
			if (p == null || !videos.containsKey(q.get("vid"))) {
				return error("20203", "悦单不存在", "no playlist");
			}
			if (p.getAsJsonArray("vids").contains(new com.google.gson.JsonPrimitive(q.get("vid")))) {
				return error("20204", "该MV已经在悦单里了", "already added");
			}
			p.getAsJsonArray("vids").add(q.get("vid"));
			return success("已加入悦单");
		}
		case "/playlist/update.json": {
			JsonObject p = a.myPlaylists.get(q.get("id"));
			if (p == null) {
				return error("20203", "悦单不存在", "no playlist");
			}
			if (q.get("title") != null) {
				p.addProperty("title", q.get("title"));
			}
			if (q.get("videoData") != null) {
				// the play list's videos in the order of their positions
				List<JsonObject> items = new ArrayList<JsonObject>();
				for (JsonElement e : JsonParser.parseString(q.get("videoData")).getAsJsonArray()) {
					items.add(e.getAsJsonObject());
				}
				items.sort((x, y) -> Integer.compare(x.get("position").getAsInt(), y.get("position").getAsInt()));
				JsonArray vids = new JsonArray();
				for (JsonObject item : items) {
					vids.add(item.get("videoId").getAsString());
				}
				p.add("vids", vids);
			}
			return success("悦单已保存");
		}
		case "/artist/subscribe/me.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (int id : a.artists) {
				list.add(artist(id, a));
			}
			return artistPage(list, q, a);
		}
		case "/suggestions/sug_artist.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : catalog.getAsJsonArray("artists")) {
				list.add(artist(e.getAsJsonObject().get("id").getAsInt(), a));
			}
			return artistPage(list, q, a);
		}
		case "/artist/show.json": {
			int id = Integer.parseInt(q.getOrDefault("artistId", "0"));
			JsonObject o = artistVideos(q);
			o.add("artist", artist(id, a));
			return o;
		}
		case "/artist/subscribe/create.json":
		case "/artist/subscribe/create_batch.json":
		case "/artist/subscribe/delete.json":
		case "/artist/subscribe/delete_batch.json": {
			boolean add = path.contains("create");
			for (String id : ids(q.containsKey("artistIds") ? q.get("artistIds") : q.get("artistId"))) {
				if (add) {
					a.artists.add(Integer.valueOf(id));
				} else {
					a.artists.remove(Integer.valueOf(id));
				}
			}
			return success(add ? "订阅成功" : "已取消订阅");
		}
		case "/box/subscribe/me.json": {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject v : videos.values()) {
				if (a.artists.contains(v.get("artistId").getAsInt())) {
					JsonObject d = new JsonObject();
					d.addProperty("id", v.get("id").getAsString());
					d.addProperty("title", v.get("title").getAsString());
					d.addProperty("description", v.get("artistName").getAsString());
					d.addProperty("thumbnailPic", base() + "/img/thumb-" + v.get("id").getAsString() + ".png");
					list.add(d);
				}
			}
			return page(list, q, "data");
		}
		default:
			return error("10404", "接口不存在", path);
		}
	}

	// ---------------------------------------------------------------- accounts and product

	private Object register(String email, String nickname, String password) {
		if (email == null || !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
			return error("20011", "邮箱格式不正确", "bad email");
		}
		if (accounts.containsKey(email)) {
			return error("20012", "该邮箱已经注册", "email taken");
		}
		if (password == null || password.length() < 4) {
			return error("20013", "密码太短", "short password");
		}
		Account a = new Account();
		a.email = email;
		a.nickname = nickname;
		a.password = password;
		accounts.put(email, a);
		JsonObject u = new JsonObject();
		u.addProperty("email", email);
		u.addProperty("nickname", nickname);
		u.addProperty("bindStatus", 2);
		return u;
	}

	private Object login(String username, String password) {
		if (username == null) {
			return error("20001", "用户名或密码错误", "no user");
		}
		Account a = accounts.get(username);
		if (a == null || !a.password.equals(password)) {
			return error("20001", "用户名或密码错误", "bad login");
		}
		return token(a, 0);
	}

	/**
	 * Registering with a phone orders the product on this device; the SMS code becomes the
	 * account's password. Refused unless the phone has paid.
	 */
	private Object orderByPhone(String phone, String code, String device) {
		if (!checkCode(phone, code)) {
			return error("20006", "验证码错误", "bad code");
		}
		if (!SUBSCRIBED.contains(phone)) {
			return error("20010", "订购失败，请稍后再试", "not subscribed");
		}
		Account a = byPhone(phone);
		if (a == null) {
			a = new Account();
			a.phone = phone;
			a.password = code;
			accounts.put(phone, a);
		}
		a.device = device;
		a.ordered = System.currentTimeMillis();
		a.unsubscribed = false;
		return token(a, 0);
	}

	private JsonObject token(Account a, int bindResult) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		JsonObject u = new JsonObject();
		u.addProperty("email", a.email);
		u.addProperty("phone", a.phone);
		u.addProperty("nickname", a.nickname);
		u.addProperty("bindStatus", a.email != null && a.phone != null ? 3 : a.email != null ? 2 : 1);
		JsonObject t = new JsonObject();
		t.addProperty("access_token", token);
		t.add("user", u);
		t.addProperty("accountStatus", status(a));
		// A fixed 30 days is given for any paid account, and spareTime in statusList likewise
		// answers 30 days while the account is paid.
		t.addProperty("freeDays", paid(a) ? 30 : 0);
		t.addProperty("bindResultStatus", bindResult);
		return t;
	}

	private boolean paid(Account a) {
		return a != null && ((a.phone != null && SUBSCRIBED.contains(a.phone))
				|| (a.email != null && SUBSCRIBED.contains(a.email)));
	}

	/** 1 never ordered, 2 subscribed, 3 unsubscribed. */
	private int status(Account a) {
		return paid(a) ? 2 : a != null && a.unsubscribed ? 3 : 1;
	}

	private JsonArray statusList(Account a, String device) {
		JsonArray arr = new JsonArray();
		for (int product = 1; product <= 2; product++) {
			JsonObject s = new JsonObject();
			s.addProperty("productId", product);
			s.addProperty("productName", product == 1 ? "WAP免流量" : "NET免流量");
			s.addProperty("productStatus", status(a));
			// the phone that ordered or activated stays activated while the order is paid or unsubscribed
			s.addProperty("deviceActivated", (paid(a) || a.unsubscribed) && device.equals(a.device));
			s.addProperty("payPhone", a.phone);
			s.addProperty("orderTime", paid(a) || a.unsubscribed ? a.ordered : 0);
			s.addProperty("unTime", a.unsubscribed ? a.until : 0);
			s.addProperty("spareTime", paid(a) ? 30L * 86400000L
					: a.unsubscribed ? Math.max(0, a.until - System.currentTimeMillis()) : 0);
			arr.add(s);
		}
		return arr;
	}

	private Account byPhone(String phone) {
		for (Account a : accounts.values()) {
			if (phone != null && phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private boolean checkCode(String phone, String code) {
		return phone != null && code != null && code.equals(codes.get(phone));
	}

	/** The code sent to a phone, for a test that plays the user reading the SMS. */
	public String codeSentTo(String phone) {
		return codes.get(phone);
	}

	// ---------------------------------------------------------------- catalogue

	private JsonObject video(String id) {
		JsonObject v = id == null ? null : videos.get(id);
		if (v == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", v.get("title").getAsString());
		o.addProperty("thumbnailPic", base() + "/img/thumb-" + id + ".png");
		o.addProperty("artistName", v.get("artistName").getAsString());
		o.addProperty("description", v.get("artistName").getAsString() + "演唱的《" + v.get("title").getAsString() + "》");
		o.addProperty("url", base() + "/media/" + id + ".mp4");
		o.addProperty("hdUrl", base() + "/media/" + id + "_hd.mp4");
		o.addProperty("uhdUrl", base() + "/media/" + id + "_uhd.mp4");
		o.addProperty("videoSize", VIDEO_BYTES);
		o.addProperty("hdVideoSize", VIDEO_BYTES);
		o.addProperty("uhdVideoSize", VIDEO_BYTES);
		o.addProperty("status", 1);
		return o;
	}

	private List<JsonObject> byArea(String area) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			if (v.get("area").getAsString().equals(area)) {
				list.add(video(v.get("id").getAsString()));
			}
		}
		return list;
	}

	private List<JsonObject> search(String keyword) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		String k = keyword == null ? "" : keyword.toLowerCase();
		for (JsonObject v : videos.values()) {
			if (!k.isEmpty() && (v.get("title").getAsString().toLowerCase().contains(k)
					|| v.get("artistName").getAsString().toLowerCase().contains(k))) {
				list.add(video(v.get("id").getAsString()));
			}
		}
		return list;
	}

	private JsonObject page(List<JsonObject> all, Map<String, String> q, String key) {
		int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
		int size = Integer.parseInt(q.getOrDefault("size", "20"));
		JsonArray arr = new JsonArray();
		for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
			arr.add(all.get(i));
		}
		JsonObject o = new JsonObject();
		o.add(key, arr);
		o.addProperty("totalCount", all.size());
		return o;
	}

	private List<JsonObject> allPlaylists() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : catalog.getAsJsonArray("playlists")) {
			list.add(playlist(e.getAsJsonObject().get("id").getAsString()));
		}
		return list;
	}

	private JsonObject playlist(String id) {
		JsonArray vids = new JsonArray();
		String title = null;
		for (JsonElement e : catalog.getAsJsonArray("playlists")) {
			JsonObject p = e.getAsJsonObject();
			if (p.get("id").getAsString().equals(id)) {
				title = p.get("title").getAsString();
				for (JsonElement artistId : p.getAsJsonArray("artists")) {
					for (JsonObject v : videos.values()) {
						if (v.get("artistId").equals(artistId) && vids.size() < 12) {
							vids.add(v.get("id").getAsString());
						}
					}
				}
			}
		}
		for (Account a : accounts.values()) {
			if (title == null && a.myPlaylists.containsKey(id)) {
				title = a.myPlaylists.get(id).get("title").getAsString();
				vids = a.myPlaylists.get(id).getAsJsonArray("vids");
			}
		}
		if (title == null) {
			return null;
		}
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("title", title);
		o.addProperty("thumbnailPic", base() + "/img/playlist-" + id + ".png");
		o.addProperty("videoCount", vids.size());
		JsonArray vs = new JsonArray();
		for (JsonElement vid : vids) {
			vs.add(video(vid.getAsString()));
		}
		o.add("videos", vs);
		return o;
	}

	private JsonObject playlistPage(List<JsonObject> all, Map<String, String> q) {
		JsonObject o = page(all, q, "playLists");
		// The uid is always 0 here, whoever asks.
		o.addProperty("uid", 0);
		return o;
	}

	private JsonArray frontPage() {
		JsonArray arr = new JsonArray();
		String[] types = { "VIDEO", "PLAYLIST", "VIDEO", "ANNOUNCEMENT" };
		List<String> ids = new ArrayList<String>(videos.keySet());
		for (int i = 0; i < types.length; i++) {
			JsonObject o;
			if (types[i].equals("PLAYLIST")) {
				o = playlist(catalog.getAsJsonArray("playlists").get(0).getAsJsonObject().get("id").getAsString());
				o.remove("videos");
				o.addProperty("description", "本周推荐悦单");
			} else if (types[i].equals("VIDEO")) {
				o = video(ids.get(i * 30));
			} else {
				o = new JsonObject();
				o.addProperty("id", "9" + i);
				o.addProperty("title", "公告");
				o.addProperty("description", "新功能上线");
				o.addProperty("thumbnailPic", base() + "/img/notice.png");
				o.addProperty("url", base() + "/notice.html");
			}
			o.addProperty("type", types[i]);
			o.addProperty("posterPic", base() + "/img/poster-" + i + ".png");
			arr.add(o);
		}
		return arr;
	}

	/** Weekly charts: period n of an area ranks its videos by a score that changes each week. */
	private Object vchart(String area, String datecode) {
		List<JsonObject> periods = periodList(area);
		if (periods.isEmpty()) {
			return error("20301", "没有这个地区的V榜", "no area");
		}
		JsonObject p = periods.get(periods.size() - 1);
		for (JsonObject each : periods) {
			if (each.get("dateCode").getAsString().equals(datecode)) {
				p = each;
			}
		}
		final int no = p.get("no").getAsInt();
		List<JsonObject> ranked = byArea(area);
		// The chart order is a computed score, (id*31 + no*17) mod 97, sorted ascending, not a
		// count of plays. For example, video 1001 in week 1 scores (31031 + 17) mod 97 = 8.
		ranked.sort((x, y) -> Integer.compare((x.get("id").getAsInt() * 31 + no * 17) % 97,
				(y.get("id").getAsInt() * 31 + no * 17) % 97));
		JsonObject o = p.deepCopy();
		int index = periods.indexOf(p);
		o.addProperty("prevDateCode", index > 0 ? periods.get(index - 1).get("dateCode").getAsInt() : 0);
		o.addProperty("nextDateCode", index < periods.size() - 1 ? periods.get(index + 1).get("dateCode").getAsInt() : 0);
		JsonArray vs = new JsonArray();
		for (int i = 0; i < Math.min(10, ranked.size()); i++) {
			vs.add(ranked.get(i));
		}
		o.add("videos", vs);
		return o;
	}

	private Object periods(String area) {
		JsonArray years = new JsonArray();
		JsonArray periods = new JsonArray();
		for (JsonObject p : periodList(area)) {
			if (!years.contains(p.get("year"))) {
				years.add(p.get("year"));
			}
			periods.add(p);
		}
		JsonObject o = new JsonObject();
		o.add("years", years);
		o.add("periods", periods);
		return o;
	}

	private List<JsonObject> periodList(String area) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		JsonObject chart = catalog.getAsJsonObject("vchart");
		boolean known = false;
		for (JsonElement e : chart.getAsJsonArray("areas")) {
			known |= e.getAsJsonObject().get("code").getAsString().equals(area);
		}
		if (!known) {
			return list;
		}
		LocalDate first = LocalDate.parse(chart.get("firstWeek").getAsString());
		for (int i = 0; i < chart.get("weeks").getAsInt(); i++) {
			LocalDate begin = first.plusWeeks(i);
			JsonObject p = new JsonObject();
			p.addProperty("no", i + 1);
			p.addProperty("year", begin.getYear());
			p.addProperty("dateCode", begin.getYear() * 100 + i + 1);
			p.addProperty("beginDateText", begin.toString());
			p.addProperty("endDateText", begin.plusDays(6).toString());
			list.add(p);
		}
		return list;
	}

	private JsonObject artist(int id, Account a) {
		for (JsonElement e : catalog.getAsJsonArray("artists")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("id").getAsInt() == id) {
				int subs = 0;
				for (Account each : accounts.values()) {
					subs += each.artists.contains(id) ? 1 : 0;
				}
				JsonObject o = new JsonObject();
				o.addProperty("id", id);
				o.addProperty("name", c.get("name").getAsString());
				o.addProperty("smallAvatar", base() + "/img/artist-" + id + ".png");
				o.addProperty("subCount", subs);
				o.addProperty("sub", a != null && a.artists.contains(id));
				o.addProperty("videoCount", c.getAsJsonArray("songs").size());
				return o;
			}
		}
		return null;
	}

	private List<JsonObject> searchArtists(Map<String, String> q) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		Account a = tokens.get(q.getOrDefault("access_token", ""));
		String keyword = q.getOrDefault("keyword", "").toLowerCase();
		for (JsonElement e : catalog.getAsJsonArray("artists")) {
			JsonObject c = e.getAsJsonObject();
			if (match(q.get("area"), c.get("area")) && match(q.get("singerType"), c.get("singerType"))
					&& match(q.get("initial"), c.get("initial"))
					&& c.get("name").getAsString().toLowerCase().contains(keyword)) {
				list.add(artist(c.get("id").getAsInt(), a));
			}
		}
		return list;
	}

	private static boolean match(String wanted, JsonElement value) {
		return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(value.getAsString());
	}

	private JsonObject artistPage(List<JsonObject> all, Map<String, String> q, Account a) {
		return page(all, q, "artist");
	}

	private JsonObject artistVideos(Map<String, String> q) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject v : videos.values()) {
			if (v.get("artistId").getAsString().equals(q.get("artistId"))) {
				list.add(video(v.get("id").getAsString()));
			}
		}
		return page(list, q, "videos");
	}

	// ---------------------------------------------------------------- helpers

	private static JsonObject error(String code, String display, String error) {
		JsonObject o = new JsonObject();
		o.addProperty("error_code", code);
		o.addProperty("display_message", display);
		o.addProperty("error", error);
		return o;
	}

	private static JsonObject success(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", true);
		o.addProperty("message", message);
		return o;
	}

	private static Object edit(Set<String> set, List<String> ids, boolean add, String done, String already) {
		if (add && set.containsAll(ids)) {
			return error("20205", already, "already");
		}
		if (add) {
			set.addAll(ids);
		} else {
			set.removeAll(ids);
		}
		return success(done);
	}

	private static List<String> ids(Map<String, String> q) {
		return ids(q.containsKey("ids") ? q.get("ids") : q.get("id"));
	}

	private static List<String> ids(String joined) {
		List<String> list = new ArrayList<String>();
		if (joined != null) {
			for (String id : joined.split(",")) {
				if (!id.isEmpty()) {
					list.add(id);
				}
			}
		}
		return list;
	}

	private static String deviceInfo(Map<String, String> q) {
		return q.getOrDefault("deviceinfo", "");
	}

	/** The phone's id inside deviceinfo: ..."uid":"<id>"... */
	private static String uid(Map<String, String> q) {
		String info = deviceInfo(q);
		int at = info.indexOf("\"uid\":\"");
		return at < 0 ? "" : info.substring(at + 7, info.indexOf('"', at + 7));
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				try {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				} catch (Exception e) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body, String range) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (range != null) {
			ex.getResponseHeaders().set("Content-Range", range);
		}
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A generated file of the given length, served whole or from a "Range: bytes=n-" start. */
	private void sendRanged(HttpExchange ex, int total, String path) throws IOException {
		// The bytes are generated from the path's hash, so the same path always serves the same
		// content.
		byte[] data = new byte[total];
		for (int i = 0; i < total; i++) {
			data[i] = (byte) (path.hashCode() + i);
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = 0;
		if (range != null && range.startsWith("bytes=")) {
			start = Integer.parseInt(range.substring(6, range.indexOf('-')));
		}
		if (start >= total) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		byte[] part = java.util.Arrays.copyOfRange(data, start, total);
		CountDownLatch held = mediaHeld;
		if (held != null && path.endsWith(".mp4") && start < total / 2) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (total - 1) + "/" + total);
			ex.sendResponseHeaders(range == null ? 200 : 206, part.length);
			ex.getResponseBody().write(part, 0, total / 2 - start);
			ex.getResponseBody().flush();
			try {
				held.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			mediaHeld = null;
			ex.close();
			return;
		}
		send(ex, range == null ? 200 : 206, "application/octet-stream", part,
				"bytes " + start + "-" + (total - 1) + "/" + total);
	}

	/** A plain one-colour PNG, its colour taken from the image's name. */
	private static byte[] png(String name) throws IOException {
		// Each image is generated at 64×48 in one colour, taken from the path's hash, and no
		// stored picture is read.
		int w = 64, h = 48, rgb = name.hashCode() & 0x7f7f7f;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		byte[] buf = new byte[65536];
		int n = deflater.deflate(buf);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		java.nio.ByteBuffer ihdr = java.nio.ByteBuffer.allocate(13).putInt(w).putInt(h);
		ihdr.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
		chunk(out, "IHDR", ihdr.array());
		chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
