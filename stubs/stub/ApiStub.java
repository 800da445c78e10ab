/*
 * A plain stand-in for Weibo's commercial API server (c.api.weibo.com), which these machines
 * cannot reach: not the real service. It serves, on localhost only, the endpoints that Business
 * and Subscribe call, and computes every answer from its data file and the request. Start:
 * main(port, dataFile), defaults 8089 and stubs/data.json.
 */
package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves fixed answers computed from the JSON data file loaded at start, plus subscription lists
 * kept only in an in-memory map that is lost when the process ends. It checks no access token or
 * other credential. Parameters are read from the query string alone, and any request body is
 * ignored.
 */
public class ApiStub implements HttpHandler {
	private JSONObject data;
	/** Each subscription's keywords and uids, under "subid keywords" and "subid uids". */
	private Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port, args.length > 1 ? args[1] : "stubs/data.json");
		System.out.println("API stand-in listening on http://localhost:" + port);
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		ApiStub stub = new ApiStub();
		stub.data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), "UTF-8"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", stub);
		server.start();
		return server;
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int code = 200;
		JSONObject answer;
		try {
			Map<String, String> p = params(exchange.getRequestURI().getRawQuery());
			if (path.equals("/2/search/statuses/limited.json")) {
				answer = search(p);
			} else if (path.equals("/2/friendships/followers/trend_count.json")) {
				answer = trendCount();
			} else if (path.equals("/2/users/behavior_trend.json")) {
				answer = behaviorTrend(p);
			} else if (path.equals("/2/friendships/followers/active_list.json")) {
				answer = activeList(p);
			} else if (path.equals("/subscribe/update_subscribe.json")) {
				subscribe(p, true);
				answer = new JSONObject().put("result", true);
			} else if (path.equals("/subscribe/get_subscribe.json")) {
				answer = subscribe(p, false);
			} else {
				code = 404;
				answer = new JSONObject().put("error", "no such endpoint: " + path).put("error_code", 10014);
			}
		} catch (IllegalArgumentException e) {
			code = 400;
			answer = new JSONObject().put("error", e.getMessage()).put("error_code", 10008);
		} catch (Exception e) {
			code = 500;
			answer = new JSONObject().put("error", e.toString()).put("error_code", 10001);
		}
		byte[] body = answer.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private JSONObject search(Map<String, String> p) throws ParseException {
		String q = required(p, "q");
		long start = number(p, "starttime", Long.MIN_VALUE);
		long end = number(p, "endtime", Long.MAX_VALUE);
		long page = number(p, "page", 1);
		long count = number(p, "count", 10);
		JSONArray statuses = data.getJSONArray("statuses");
		JSONArray found = new JSONArray();
		int total = 0;
		for (int i = 0; i < statuses.length(); i++) {
			JSONObject s = statuses.getJSONObject(i);
			long time = created(s).getTime() / 1000;
			if (s.getString("text").contains(q) && time >= start && time <= end) {
				if (total >= (page - 1) * count && total < page * count) {
					found.put(s);
				}
				total++;
			}
		}
		return new JSONObject().put("statuses", found).put("total_number", total);
	}

	private JSONObject trendCount() {
		Map<String, Integer> days = new TreeMap<String, Integer>();
		JSONArray followers = data.getJSONArray("followers");
		for (int i = 0; i < followers.length(); i++) {
			add(days, followers.getJSONObject(i).getString("followed_at"));
		}
		JSONArray trend = new JSONArray();
		for (Map.Entry<String, Integer> day : days.entrySet()) {
			trend.put(new JSONObject().put("date", day.getKey()).put("count", day.getValue()));
		}
		return new JSONObject().put("trend", trend);
	}

	/** Days are taken at +08:00, the offset that the data's created_at carries. */
	private JSONObject behaviorTrend(Map<String, String> p) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		format.setLenient(false);
		Date start = day(format, p, "starttime");
		Date end = day(format, p, "endtime");
		Map<String, Integer> posts = new HashMap<String, Integer>();
		JSONArray statuses = data.getJSONArray("statuses");
		for (int i = 0; i < statuses.length(); i++) {
			add(posts, format.format(created(statuses.getJSONObject(i))));
		}
		JSONArray trend = new JSONArray();
		Calendar c = Calendar.getInstance(format.getTimeZone());
		for (c.setTime(start); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
			String d = format.format(c.getTime());
			trend.put(new JSONObject().put("date", d).put("statuses", posts.containsKey(d) ? posts.get(d) : 0));
		}
		return new JSONObject().put("trend", trend);
	}

	private JSONObject activeList(Map<String, String> p) {
		required(p, "flag");
		long flag = number(p, "flag", 0);
		JSONArray followers = data.getJSONArray("followers");
		JSONArray users = new JSONArray();
		for (int i = 0; i < followers.length(); i++) {
			if (followers.getJSONObject(i).getInt("active") == flag) {
				users.put(followers.getJSONObject(i));
			}
		}
		return new JSONObject().put("users", users);
	}

	/** Applies the changes when update is set; answers the subscription's state after them. */
	private JSONObject subscribe(Map<String, String> p, boolean update) {
		required(p, "source");
		required(p, "subid");
		long subid = number(p, "subid", 0);
		return new JSONObject().put("subid", subid)
				.put("keywords", change(subid + " keywords", update ? p.get("add_keywords") : null, update ? p.get("del_keywords") : null))
				.put("uids", change(subid + " uids", update ? p.get("add_uids") : null, update ? p.get("del_uids") : null));
	}

	/** Adds and removes comma-separated entries, keeping the order of adding; answers the list. */
	private String change(String key, String add, String del) {
		if (!subscriptions.containsKey(key)) {
			subscriptions.put(key, new LinkedHashSet<String>());
		}
		Set<String> list = subscriptions.get(key);
		if (add != null) {
			list.addAll(Arrays.asList(add.split(",")));
		}
		if (del != null) {
			list.removeAll(Arrays.asList(del.split(",")));
		}
		return String.join(",", list);
	}

	private static void add(Map<String, Integer> counts, String key) {
		counts.put(key, counts.containsKey(key) ? counts.get(key) + 1 : 1);
	}

	private static Date created(JSONObject status) throws ParseException {
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).parse(status.getString("created_at"));
	}

	private static Map<String, String> params(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		return p;
	}

	private static String required(Map<String, String> p, String name) {
		String value = p.get(name);
		if (value == null || value.length() == 0) {
			throw new IllegalArgumentException("miss required parameter (" + name + ")");
		}
		return value;
	}

	private static long number(Map<String, String> p, String name, long absent) {
		String value = p.get(name);
		try {
			return value == null ? absent : Long.parseLong(value);
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("invalid parameter (" + name + "): " + value);
		}
	}

	private static Date day(SimpleDateFormat format, Map<String, String> p, String name) {
		String value = required(p, name);
		try {
			return format.parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException("invalid parameter (" + name + "): " + value);
		}
	}
}
