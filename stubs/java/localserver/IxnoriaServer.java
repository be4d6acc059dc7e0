// Stand-in for the server of the embedded context SDK (com.ixnoria, base URL in ALNetwork): accounts, config, raw rows and the user stays, places and corrections made from them.
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Answers the SDK's endpoints under /api/ from what it holds: the apps it knows (appId and API
 * key), the accounts that register and authenticate make after checking the client's SHA-1
 * signature over appId, apiKey and salt, and each user's posted rows (Base64 of a gzipped JSON
 * array). Every other call needs the userId and token of an account.
 * <p>
 * User stays follow one rule: a user's rows, in order of their sample time, make a stay while each
 * lies within 200 m of the first row of the run and the run lasts at least 5 minutes. Its id and
 * start are the first row's sample time (s), its centroid the rows' mean. Its candidates are the
 * public places and the user's personal places within 500 m of the centroid, nearest first; its
 * selected place is the one a correction chose, else the nearest candidate.
 */
public final class IxnoriaServer implements HttpHandler {
	static final double STAY_RADIUS = 200, CANDIDATE_RADIUS = 500;
	static final long STAY_SECONDS = 300;

	private static final class Account {
		long userId, joinDate;
		String uid, token;
		final List<JSONObject> rows = new ArrayList<JSONObject>();
		final Map<Long, Long> corrections = new HashMap<Long, Long>();
		final Map<Long, Integer> feedback = new HashMap<Long, Integer>();
		final List<Long> deleted = new ArrayList<Long>();
	}

	private final Map<String, String> apps = new HashMap<String, String>();
	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<String, Long> devices = new HashMap<String, Long>();
	/** Places by id; "owner" is 0 for a public place, else the user of a personal one. */
	private final Map<Long, JSONObject> places = new LinkedHashMap<Long, JSONObject>();
	private final SecureRandom random = new SecureRandom();

	/** Adds this server's contexts to http, under /api/ as the SDK's base URL has it. */
	public static IxnoriaServer register(HttpServer http) {
		IxnoriaServer s = new IxnoriaServer();
		http.createContext("/api/", s);
		return s;
	}

	public synchronized void addApp(int appId, String apiKey) {
		apps.put(String.valueOf(appId), apiKey);
	}

	/** Adds a public place and returns its id. */
	public synchronized long addPlace(String name, String category, int latE6, int lngE6) {
		return place(0, name, "", category, latE6, lngE6);
	}

	/** The rows the user has posted, in arrival order. */
	public synchronized List<JSONObject> rows(long userId) {
		Account a = accounts.get(userId);
		return a == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(a.rows);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		}
		JSONObject reply;
		try {
			reply = route(ex.getRequestURI().getPath().substring("/api".length()), p);
		} catch (RuntimeException e) {
			reply = error(e.toString());
		}
		byte[] body = JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject route(String path, Map<String, String> p) throws IOException {
		if (path.equals("/heartbeat/")) {
			return ok();
		}
		if (path.equals("/user/register/") || path.equals("/user/authenticate/")) {
			return signIn(path.contains("register") ? null : p.get("uid"), p);
		}
		Account a = accounts.get(Long.valueOf(p.getOrDefault("userId", "0")));
		if (a == null || !a.token.equals(p.get("token"))) {
			return error("invalid user or token");
		}
		Matcher m;
		if (path.equals("/raw/save/secure/")) {
			return saveRows(a, p.get("data"), p.get("deviceId"));
		} else if (path.matches("/user/\\d+/config/")) {
			Long device = devices.get(p.get("Guid"));
			if (device == null) {
				devices.put(p.get("Guid"), device = (long) devices.size() + 1);
			}
			JSONObject reply = ok();
			reply.put("device", new JSONObject().fluentPut("deviceId", device));
			reply.put("config", new JSONObject().fluentPut("minDist", 1));
			return reply;
		} else if (path.matches("/user/\\d+/userstays/")) {
			return stays(a, Long.parseLong(p.getOrDefault("from", "0")), Long.MAX_VALUE, null, 0, true, 0);
		} else if (path.matches("/user/\\d+/userstays/search")) {
			int[] at = p.containsKey("lat") ? new int[] { Integer.parseInt(p.get("lat")), Integer.parseInt(p.get("lon")) } : null;
			return stays(a, Long.parseLong(p.get("startTime")), Long.parseLong(p.get("endTime")), at,
					Integer.parseInt(p.getOrDefault("radius", "0")), "1".equals(p.get("withCandidates")),
					Integer.parseInt(p.getOrDefault("limit", "0")));
		} else if ((m = Pattern.compile("/user/\\d+/place/(\\d+)/userstays/").matcher(path)).matches()) {
			JSONArray list = new JSONArray();
			for (JSONObject s : stays(a)) {
				if (s.getJSONObject("selectedPoi") != null && s.getJSONObject("selectedPoi").getString("id").equals(m.group(1))) {
					list.add(s);
				}
			}
			return ok().fluentPut("userstays", list);
		} else if (path.matches("/user/\\d+/places/search/")) {
			return searchPlaces(a, p);
		} else if ((m = Pattern.compile("/userstay/(\\d+)/(.*)").matcher(path)).matches()) {
			long sid = Long.parseLong(m.group(1));
			JSONObject stay = null;
			for (JSONObject s : stays(a)) {
				if (s.getLongValue("id") == sid) {
					stay = s;
				}
			}
			if (stay == null) {
				return error("no such user stay");
			}
			String rest = m.group(2);
			if (rest.equals("candidates/")) {
				return ok().fluentPut("candidates", stay.get("candidates"));
			} else if ((m = Pattern.compile("groundtruth/correct/(\\d+)/").matcher(rest)).matches()) {
				JSONObject poi = places.get(Long.valueOf(m.group(1)));
				if (poi == null || (poi.getLongValue("owner") != 0 && poi.getLongValue("owner") != a.userId)) {
					return error("no such place");
				}
				return correct(a, sid, poi.getLongValue("id"), 1);
			} else if (rest.equals("createPersonalPOI/")) {
				long id = place(a.userId, p.get("name"), p.get("address"), p.get("category"),
						Integer.parseInt(p.get("lat")), Integer.parseInt(p.get("lng")));
				return correct(a, sid, id, 2);
			} else if (rest.isEmpty() && "delete".equals(p.get("method"))) {
				a.deleted.add(sid);
				return ok();
			}
		}
		return error("unknown call " + path);
	}

	private JSONObject signIn(String uid, Map<String, String> p) {
		String key = apps.get(p.get("appId"));
		if (key == null || !sha1(p.get("appId") + key + p.get("salt")).equals(p.get("sig"))) {
			return error("bad signature");
		}
		Account a = null;
		for (Account each : accounts.values()) {
			if (each.uid.equals(uid)) {
				a = each;
			}
		}
		if (a == null) {
			a = new Account();
			a.userId = accounts.size() + 1;
			a.uid = uid != null ? uid : "u" + a.userId;
			a.token = Long.toHexString(random.nextLong());
			a.joinDate = System.currentTimeMillis() / 1000;
			accounts.put(a.userId, a);
		}
		JSONObject user = new JSONObject().fluentPut("username", a.uid).fluentPut("userid", String.valueOf(a.userId))
				.fluentPut("token", a.token).fluentPut("joindate", String.valueOf(a.joinDate));
		return ok().fluentPut("uid", a.uid).fluentPut("user", user);
	}

	private JSONObject saveRows(Account a, String data, String deviceId) throws IOException {
		JSONArray rows;
		try {
			byte[] zipped = Base64.getMimeDecoder().decode(data);
			rows = JSON.parseArray(new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
					StandardCharsets.UTF_8));
		} catch (RuntimeException | IOException e) {
			return error("invalid json").fluentPut("error_code", 2);
		}
		for (int i = 0; i < rows.size(); i++) {
			a.rows.add(rows.getJSONObject(i).fluentPut("deviceId", deviceId));
		}
		return ok();
	}

	/** The user's stays that are not deleted, by the rule at the top. */
	private List<JSONObject> stays(Account a) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : a.rows) {
			if (r.getIntValue("latE6") != 0 || r.getIntValue("lngE6") != 0) {
				rows.add(r);
			}
		}
		rows.sort((x, y) -> Long.compare(x.getLongValue("sampleTime"), y.getLongValue("sampleTime")));
		List<JSONObject> stays = new ArrayList<JSONObject>();
		for (int i = 0, j; i < rows.size(); i = j) {
			JSONObject first = rows.get(i);
			long lat = 0, lng = 0;
			for (j = i; j < rows.size() && distance(first, rows.get(j)) <= STAY_RADIUS; j++) {
				lat += rows.get(j).getLongValue("latE6");
				lng += rows.get(j).getLongValue("lngE6");
			}
			long start = first.getLongValue("sampleTime"), end = rows.get(j - 1).getLongValue("sampleTime");
			if (end - start < STAY_SECONDS || a.deleted.contains(start)) {
				continue;
			}
			JSONObject stay = new JSONObject().fluentPut("id", start).fluentPut("startTime", start).fluentPut("endTime", end)
					.fluentPut("deviceId", first.getLongValue("deviceId")).fluentPut("centroidLatE6", lat / (j - i)).fluentPut("centroidLngE6", lng / (j - i))
					.fluentPut("feedback", a.feedback.getOrDefault(start, 0));
			List<JSONObject> cands = new ArrayList<JSONObject>();
			for (JSONObject poi : places.values()) {
				long owner = poi.getLongValue("owner");
				if ((owner == 0 || owner == a.userId) && distance(stay, poi) <= CANDIDATE_RADIUS) {
					cands.add(poi);
				}
			}
			cands.sort((x, y) -> Double.compare(distance(stay, x), distance(stay, y)));
			Long chosen = a.corrections.get(start);
			stay.put("selectedPoi", chosen != null ? places.get(chosen) : cands.isEmpty() ? null : cands.get(0));
			stay.put("candidates", cands);
			stays.add(stay);
		}
		return stays;
	}

	/** Stays overlapping [from, to], within radius metres of at when given, at most limit when positive. */
	private JSONObject stays(Account a, long from, long to, int[] at, int radius, boolean withCandidates, int limit) {
		JSONArray list = new JSONArray();
		for (JSONObject s : stays(a)) {
			boolean near = at == null || distance(s, new JSONObject().fluentPut("latE6", at[0]).fluentPut("lngE6", at[1])) <= radius;
			if (s.getLongValue("endTime") >= from && s.getLongValue("startTime") <= to && near && (limit <= 0 || list.size() < limit)) {
				if (!withCandidates) {
					s.remove("candidates");
				}
				list.add(s);
			}
		}
		return ok().fluentPut("userstays", list);
	}

	/** The places selected by the user's stays in [startTime, endTime], with their visits. */
	private JSONObject searchPlaces(Account a, Map<String, String> p) {
		Map<String, JSONObject> visited = new LinkedHashMap<String, JSONObject>();
		for (JSONObject s : stays(a)) {
			JSONObject poi = s.getJSONObject("selectedPoi");
			if (poi == null || s.getLongValue("endTime") < Long.parseLong(p.get("startTime"))
					|| s.getLongValue("startTime") > Long.parseLong(p.get("endTime"))
					|| !poi.getString("category").matches(p.getOrDefault("cat", ".*"))) {
				continue;
			}
			JSONObject v = visited.computeIfAbsent(poi.getString("id"), k -> new JSONObject(new LinkedHashMap<String, Object>(poi))
					.fluentPut("visitcount", 0).fluentPut("timeoffirstvisit", s.getLongValue("startTime")));
			v.put("visitcount", v.getIntValue("visitcount") + 1);
			v.put("timeoflastvisit", s.getLongValue("startTime"));
		}
		JSONArray list = new JSONArray();
		int limit = Integer.parseInt(p.getOrDefault("limit", "0"));
		for (JSONObject v : visited.values()) {
			if (v.getIntValue("visitcount") >= Integer.parseInt(p.getOrDefault("visitCount", "0")) && (limit <= 0 || list.size() < limit)) {
				list.add(v);
			}
		}
		return ok().fluentPut("places", list);
	}

	private JSONObject correct(Account a, long sid, long placeId, int feedback) {
		a.corrections.put(sid, placeId);
		a.feedback.put(sid, feedback);
		for (JSONObject s : stays(a)) {
			if (s.getLongValue("id") == sid) {
				return ok().fluentPut("userStay", s);
			}
		}
		return error("no such user stay");
	}

	private long place(long owner, String name, String address, String category, int latE6, int lngE6) {
		long id = places.size() + 1;
		places.put(id, new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("id", String.valueOf(id))
				.fluentPut("name", name).fluentPut("address", address).fluentPut("category", category)
				.fluentPut("latE6", latE6).fluentPut("lngE6", lngE6).fluentPut("owner", owner));
		return id;
	}

	/** Metres between two objects holding latE6 and lngE6, or a stay's centroidLatE6 and centroidLngE6. */
	private static double distance(JSONObject x, JSONObject y) {
		double[] a = degrees(x), b = degrees(y);
		double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static double[] degrees(JSONObject o) {
		boolean stay = o.containsKey("centroidLatE6");
		return new double[] { o.getLongValue(stay ? "centroidLatE6" : "latE6") / 1e6, o.getLongValue(stay ? "centroidLngE6" : "lngE6") / 1e6 };
	}

	private static String sha1(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static JSONObject ok() {
		return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("status", "ok");
	}

	private static JSONObject error(String message) {
		return new JSONObject(new LinkedHashMap<String, Object>()).fluentPut("status", "error").fluentPut("message", message);
	}
}
