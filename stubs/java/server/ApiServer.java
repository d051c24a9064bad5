/*
 * A stand-in for the app's REST server, which can't be had here. It serves the calls the app
 * makes under /api/v1 on 127.0.0.1, from memory: accounts, tokens, friends, stars,
 * collections, impressions, scores and comments live only as long as the server. Plans, keywords,
 * preset impressions and notices are read from the data files in server/ beside it. The SMS
 * stand-in prints "SMS <phone> <code>" and keeps the last code sent to each phone.
 */
package server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer {

	/** One account and what it holds. */
	private static class Account {
		int id;
		String phone, password, nickname;
		boolean allowNotice = true, allowScore = true;
		/** Friends by account id, with the name the contact was saved under. */
		Map<Integer, String> friends = new LinkedHashMap<>();
		Set<Integer> stars = new HashSet<>();
		Set<Integer> collections = new LinkedHashSet<>();
	}

	/** One giving of impressions, one score or one comment, from one account to another. */
	private static class Act {
		Account from, to;
		List<String> contents;
		String content;
		int score;

		Act(Account from, Account to) {
			this.from = from;
			this.to = to;
		}
	}

	/** A refusal: the HTTP code (200 for an app-level error) and the message sent back. */
	private static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer http;
	private final Random random = new Random();
	private final JSONArray plans, presets, notices;
	private final Map<Object, String> keywordNames = new HashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final Map<String, Account> tokens = new HashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final List<Act> impressions = new ArrayList<>();
	private final List<Act> scores = new ArrayList<>();
	private final List<Act> comments = new ArrayList<>();

	private ApiServer(int port) throws IOException {
		JSONObject data = (JSONObject) read("plans.json");
		for (Object k : data.getJSONArray("keywords")) {
			keywordNames.put(((JSONObject) k).get("id"), ((JSONObject) k).getString("name"));
		}
		plans = data.getJSONArray("plans");
		presets = (JSONArray) read("preset_impresses.json");
		notices = (JSONArray) read("notices.json");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/api/v1", this::handle);
		http.start();
	}

	/** Starts the server on the given port (0 = a free one). */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The base url the app appends its paths to. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/v1";
	}

	/** The last SMS code sent to that phone, or null. */
	public synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/** Stops the server at once. */
	public void stop() {
		http.stop(0);
	}

	/** Starts the server on the port in args[0] (8080 without one) and prints its url. */
	public static void main(String[] args) {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(server.url());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		JSONObject reply;
		try {
			reply = envelope("ok", route(ex));
		} catch (Refusal r) {
			code = r.code;
			reply = envelope("error", obj("message", r.getMessage()));
		} catch (RuntimeException e) {
			code = 400;
			reply = envelope("error", obj("message", "bad request"));
		}
		byte[] body = JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Finds the call from the method and path, with the id in the path replaced by {id}. */
	private JSONObject route(HttpExchange ex) throws IOException {
		String[] s = ex.getRequestURI().getPath().substring("/api/v1".length()).split("/");
		Map<String, List<String>> q = form(ex.getRequestURI().getRawQuery());
		String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String token = token(ex);
		Account me = tokens.get(token);
		int id = 0;
		if (s.length > 2 && (s[1].equals("account") && !s[2].equals("renew_password") || s[1].equals("plan"))) {
			id = number(s[2]);
			s[2] = "{id}";
		}
		String call = ex.getRequestMethod() + " " + String.join("/", s);
		Map<String, List<String>> f = call.endsWith("/import_friends") ? null : form(text);
		switch (call) {
		case "POST /send_security_code":
			return sendCode(one(f, "phone"));
		case "POST /check_security_code":
			return checkCode(one(f, "phone"), one(f, "code"));
		case "POST /register":
			return register(f);
		case "POST /login":
			return login(one(f, "phone"), one(f, "password"));
		case "POST /account/renew_password":
			return renewPassword(f);
		case "POST /logout":
			if (me == null || !one(f, "account_id").equals(me.id + "")) {
				throw new Refusal(401, "wrong token");
			}
			tokens.remove(token);
			return obj();
		case "GET /account/{id}":
			return obj("user", user(own(me, id)));
		case "PUT /account/{id}":
			return update(own(me, id), f);
		case "POST /account/{id}/import_friends":
			return importFriends(own(me, id), JSON.parseObject(text).getJSONArray("contacts"));
		case "GET /account/{id}/friends":
			need(me);
			return friends(account(id));
		case "GET /plans":
			return plans(q);
		case "GET /recommend_plans":
			return recommendPlans(account(number(one(q, "account_id"))), q);
		case "POST /plan/{id}/star":
			return toggle(plan(id), own(me, number(one(f, "account_id"))).stars, "starred");
		case "POST /plan/{id}/collect":
			return toggle(plan(id), own(me, number(one(f, "account_id"))).collections, "collected");
		case "GET /account/{id}/collections":
			need(me);
			return collections(account(id), q);
		case "GET /system/preset_impresses":
			JSONArray impresses = new JSONArray();
			for (Object content : presets) {
				impresses.add(obj("content", content));
			}
			return obj("impresses", impresses);
		case "POST /account/{id}/impress":
			return impress(own(me, id), target(f), f.get("content[]"));
		case "GET /account/{id}/impresses":
			need(me);
			return impresses(account(id));
		case "GET /account/{id}/impress_details":
			need(me);
			return impressDetails(account(id), q);
		case "POST /account/{id}/score":
			return score(own(me, id), target(f), one(f, "score"));
		case "GET /account/{id}/score_details":
			need(me);
			return scoreDetails(account(id), q);
		case "POST /account/{id}/comment":
			return comment(own(me, id), target(f), one(f, "content"));
		case "GET /account/{id}/comments":
			return comments(account(id));
		case "GET /system/notices":
			return obj("notices", notices);
		default:
			throw new Refusal(404, "no such call");
		}
	}

	// Accounts and sign-in

	private JSONObject sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		System.out.println("SMS " + phone + " " + code);
		return obj();
	}

	private JSONObject checkCode(String phone, String code) {
		if (byPhone(phone) != null) {
			throw error("phone exists");
		}
		if (!code.equals(codes.get(phone))) {
			throw error("wrong code");
		}
		return obj();
	}

	private JSONObject register(Map<String, List<String>> f) {
		String phone = one(f, "phone"), nickname = one(f, "nickname");
		if (byPhone(phone) != null) {
			throw error("phone exists");
		}
		if (byNickname(nickname) != null) {
			throw error("nickname exists");
		}
		if (!one(f, "security_code").equals(codes.get(phone))) {
			throw error("wrong code");
		}
		if (!one(f, "password").equals(one(f, "password2"))) {
			throw error("passwords differ");
		}
		Account a = new Account();
		a.id = accounts.size() + 1;
		a.phone = phone;
		a.password = one(f, "password");
		a.nickname = nickname;
		accounts.add(a);
		return signIn(a);
	}

	private JSONObject login(String phone, String password) {
		Account a = byPhone(phone);
		if (a == null || !a.password.equals(password)) {
			throw error("wrong phone or password");
		}
		return signIn(a);
	}

	private JSONObject signIn(Account a) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a);
		return obj("account_id", a.id + "", "token", token);
	}

	private JSONObject renewPassword(Map<String, List<String>> f) {
		Account a = byPhone(one(f, "phone"));
		if (a == null) {
			throw error("no account");
		}
		if (!one(f, "code").equals(codes.get(a.phone))) {
			throw error("wrong code");
		}
		if (!one(f, "new_password").equals(one(f, "new_password2"))) {
			throw error("passwords differ");
		}
		a.password = one(f, "new_password");
		return obj();
	}

	private JSONObject user(Account a) {
		return obj("id", a.id, "nickname", a.nickname, "cellphone", a.phone, "email", "", "avatar_url", "",
				"birthday", "未设置", "horoscope", "未设置", "sex", "男", "status", "已激活",
				"type", type(a), "score", score(a), "allow_notice", a.allowNotice, "allow_score", a.allowScore);
	}

	private JSONObject update(Account a, Map<String, List<String>> f) {
		if (f.containsKey("nickname")) {
			Account other = byNickname(one(f, "nickname"));
			if (other != null && other != a) {
				throw error("nickname exists");
			}
			a.nickname = one(f, "nickname");
		}
		if (f.containsKey("allow_notice")) {
			a.allowNotice = one(f, "allow_notice").equals("1");
		}
		if (f.containsKey("allow_score")) {
			a.allowScore = one(f, "allow_score").equals("1");
		}
		return obj();
	}

	// Friends

	private JSONObject importFriends(Account a, JSONArray contacts) {
		for (int i = 0; i < contacts.size(); i++) {
			JSONObject contact = contacts.getJSONObject(i);
			Account friend = byPhone(contact.getString("phone"));
			if (friend != null) {
				a.friends.put(friend.id, contact.getString("name"));
			}
		}
		return obj();
	}

	private JSONObject friends(Account a) {
		JSONArray friends = new JSONArray();
		for (Map.Entry<Integer, String> e : a.friends.entrySet()) {
			Account friend = accounts.get(e.getKey() - 1);
			friends.add(obj("id", friend.id, "nickname", friend.nickname, "contacts_nickname", e.getValue(),
					"score", score(friend), "type", type(friend), "avatar_url", ""));
		}
		return obj("friends", friends);
	}

	// Gift plans

	private JSONObject plans(Map<String, List<String>> q) {
		String keyWordId = one(q, "key_word_id"), searchKey = one(q, "search_key");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < plans.size(); i++) {
			JSONObject p = plans.getJSONObject(i);
			boolean hasKeyword = keyWordId.isEmpty();
			for (Object k : p.getJSONArray("keyword_ids")) {
				hasKeyword |= k.toString().equals(keyWordId);
			}
			if (hasKeyword && p.getString("title").contains(searchKey)) {
				rows.add(plan(p));
			}
		}
		return page(q, "plans", rows);
	}

	private JSONObject recommendPlans(Account a, Map<String, List<String>> q) {
		Set<String> received = new HashSet<>();
		for (Act act : impressions) {
			if (act.to == a) {
				received.addAll(act.contents);
			}
		}
		List<JSONObject> matching = new ArrayList<>(), all = new ArrayList<>();
		for (int i = 0; i < plans.size(); i++) {
			JSONObject p = plan(plans.getJSONObject(i));
			all.add(p);
			if (!Collections.disjoint(p.getJSONArray("keywords"), received)) {
				matching.add(p);
			}
		}
		List<JSONObject> rows = matching.isEmpty() ? all : matching;
		rows.sort((x, y) -> y.getIntValue("view_count") - x.getIntValue("view_count"));
		return page(q, "plans", rows);
	}

	private JSONObject toggle(JSONObject plan, Set<Integer> set, String key) {
		int id = plan.getIntValue("id");
		if (!set.remove(id)) {
			set.add(id);
		}
		return obj(key, set.contains(id));
	}

	private JSONObject collections(Account a, Map<String, List<String>> q) {
		List<JSONObject> rows = new ArrayList<>();
		for (int id : a.collections) {
			rows.add(0, plan(plan(id)));
		}
		return page(q, "plans", rows);
	}

	/** A plan as sent: its keyword ids turned into keyword names. */
	private JSONObject plan(JSONObject p) {
		JSONArray names = new JSONArray();
		for (Object k : p.getJSONArray("keyword_ids")) {
			names.add(keywordNames.get(k));
		}
		return obj("id", p.get("id"), "title", p.get("title"), "cover_image_url", p.get("cover_image_url"),
				"view_count", p.get("view_count"), "keywords", names);
	}

	private JSONObject plan(int id) {
		for (int i = 0; i < plans.size(); i++) {
			if (plans.getJSONObject(i).getIntValue("id") == id) {
				return plans.getJSONObject(i);
			}
		}
		throw new Refusal(404, "no such plan");
	}

	// Impressions, scores, comments

	private JSONObject impress(Account me, Account target, List<String> contents) {
		Act act = new Act(me, target);
		act.contents = contents == null ? new ArrayList<>() : contents;
		impressions.add(act);
		return obj();
	}

	private JSONObject impresses(Account a) {
		JSONArray impresses = new JSONArray();
		for (Map.Entry<String, Integer> e : counts(a)) {
			impresses.add(obj("content", e.getKey(), "count", e.getValue()));
		}
		return obj("impresses", impresses);
	}

	private JSONObject impressDetails(Account a, Map<String, List<String>> q) {
		List<JSONObject> rows = new ArrayList<>();
		for (Act act : impressions) {
			if (act.to == a) {
				JSONArray contents = new JSONArray();
				for (String content : act.contents) {
					contents.add(obj("content", content));
				}
				rows.add(0, obj("account", brief(act.from), "contents", contents));
			}
		}
		return page(q, "impress_details", rows);
	}

	private JSONObject score(Account me, Account target, String score) {
		if (!score.matches("[1-9]|10")) {
			throw error("score must be 1 to 10");
		}
		Act act = new Act(me, target);
		act.score = Integer.parseInt(score);
		scores.add(act);
		return obj();
	}

	private JSONObject scoreDetails(Account a, Map<String, List<String>> q) {
		List<JSONObject> rows = new ArrayList<>();
		for (Act act : scores) {
			if (act.to == a) {
				rows.add(0, obj("score", act.score, "account", brief(act.from)));
			}
		}
		return page(q, "score_details", rows);
	}

	private JSONObject comment(Account me, Account target, String content) {
		Act act = new Act(me, target);
		act.content = content;
		comments.add(act);
		return obj();
	}

	private JSONObject comments(Account a) {
		JSONArray rows = new JSONArray();
		for (Act act : comments) {
			if (act.to == a) {
				rows.add(0, obj("operator_name", act.from.nickname, "content", act.content));
			}
		}
		return obj("comments", rows);
	}

	/** Each impression given to the account with how often, most often first. */
	private List<Map.Entry<String, Integer>> counts(Account a) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (Act act : impressions) {
			if (act.to == a) {
				for (String content : act.contents) {
					counts.merge(content, 1, Integer::sum);
				}
			}
		}
		List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
		list.sort((x, y) -> y.getValue() - x.getValue());
		return list;
	}

	private String type(Account a) {
		List<Map.Entry<String, Integer>> counts = counts(a);
		return counts.isEmpty() ? "" : counts.get(0).getKey();
	}

	/** The whole-number average (remainder dropped) of the scores the account received, 0 with none. */
	private int score(Account a) {
		int sum = 0, n = 0;
		for (Act act : scores) {
			if (act.to == a) {
				sum += act.score;
				n++;
			}
		}
		return n == 0 ? 0 : sum / n;
	}

	private static JSONObject brief(Account a) {
		return obj("id", a.id, "nickname", a.nickname, "avatar_url", "");
	}

	// Look-ups and checks

	private Account byPhone(String phone) {
		for (Account a : accounts) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	private Account byNickname(String nickname) {
		for (Account a : accounts) {
			if (a.nickname.equals(nickname)) {
				return a;
			}
		}
		return null;
	}

	private Account account(int id) {
		if (id < 1 || id > accounts.size()) {
			throw new Refusal(404, "no such account");
		}
		return accounts.get(id - 1);
	}

	private Account target(Map<String, List<String>> f) {
		return account(number(one(f, "target_account_id")));
	}

	/** Refuses a caller without a valid token. */
	private static void need(Account me) {
		if (me == null) {
			throw new Refusal(401, "wrong token");
		}
	}

	/** The account {id}, whose own token the caller must hold. */
	private Account own(Account me, int id) {
		Account a = account(id);
		if (me != a) {
			throw new Refusal(401, "wrong token");
		}
		return a;
	}

	/** An id from a path or a parameter: digits alone, so "/account/+7" names no account. */
	private static int number(String s) {
		if (s == null || !s.matches("[0-9]+")) {
			throw new Refusal(404, "not found");
		}
		return Integer.parseInt(s);
	}

	private static Refusal error(String message) {
		return new Refusal(200, message);
	}

	// Requests and replies

	private static String token(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String part : header.split(";")) {
				if (part.trim().startsWith("token=")) {
					return part.trim().substring("token=".length());
				}
			}
		}
		return null;
	}

	/** A form body or query string: each key with its values in order. */
	private static Map<String, List<String>> form(String text) {
		Map<String, List<String>> map = new HashMap<>();
		if (text != null && !text.isEmpty()) {
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
				String value = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
				map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
			}
		}
		return map;
	}

	private static String one(Map<String, List<String>> map, String key) {
		return map.containsKey(key) ? map.get(key).get(0) : "";
	}

	/** One page of rows with per_page and total; page starts at 1, per_page is 10 unless sent. */
	private static JSONObject page(Map<String, List<String>> q, String key, List<JSONObject> rows) {
		int page = one(q, "page").isEmpty() ? 1 : Integer.parseInt(one(q, "page"));
		int perPage = one(q, "per_page").isEmpty() ? 10 : Integer.parseInt(one(q, "per_page"));
		int from = Math.min(rows.size(), Math.max(0, (page - 1) * perPage));
		int to = Math.min(rows.size(), from + perPage);
		return obj(key, new JSONArray(new ArrayList<Object>(rows.subList(from, to))), "per_page", perPage,
				"total", rows.size());
	}

	private static JSONObject envelope(String status, JSONObject response) {
		JSONObject inner = obj("status", status);
		inner.putAll(response);
		return obj("status", status, "response", inner);
	}

	/** A JSON object from keys and values in turn, kept in that order. */
	private static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static Object read(String name) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream("/server/" + name)) {
			return JSON.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
