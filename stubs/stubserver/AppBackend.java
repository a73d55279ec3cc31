/*
 * STAND-IN: the app's own backend (Retrofit interfaces AdService, LookupService, EventService and
 * the backend's web pages) can't be had. This replaces it on in-memory state, seeded from
 * stubs/stubserver/app-seed.json: sign-up, offers (claim, complete, reject, unhide), balance and
 * transactions, redemptions, lookups, profile, referral, OTP (the SMS is printed, not sent),
 * daily moments, events and uploads. Users are known by the apiKey each request carries (the
 * user id from sign-up on). An offer's state is params.appStatus: none, "install" (installed,
 * quiz still open) or "complete"; claiming makes its current step (moment) "pending". The
 * payment gateway of the paid recharge is a billing service: its stand-in here answers unpaid.
 * Console: GET /event lists the event batches; GET /welvivan/console/users/ID what a user sent
 * (segments, moments, device). GET user/data serves the segment rules of the seed.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppBackend {

	static final String SEED = "stubs/stubserver/app-seed.json";
	/** The texts of the SMS this backend would have sent (it can't send any), oldest first. */
	public static final List<String> SENT_SMS = Collections.synchronizedList(new ArrayList<String>());
	private static final Gson GSON = new Gson();
	private static final String[] PREFIXES = {"/welvivan/", "/lookup/", "/event", "/1/push", "/lab/",
			"/rewardsapp/", "/api/v2/feedback", "/rate", "/update"};

	private final JsonObject seed;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<JsonElement> events = new ArrayList<>();
	private final List<String> feedback = new ArrayList<>();
	private final Random random = new Random();
	private int nextId = 1;

	static final class User {
		String id, auth, shareCode, countryCode, locale, email, mobileNumber, fbToken, referredBy, rewardedFriend;
		String otpMobile, otpCode;
		double balance;
		boolean isNew = true, mobileVerified, fbUser, notify, hiddenDismissed, profileDone;
		final Map<String, JsonObject> offers = new LinkedHashMap<>();
		final Set<String> rejected = new HashSet<>();
		final LinkedList<Map<String, Object>> txns = new LinkedList<>();
		final List<JsonObject> moments = new ArrayList<>();
		final Map<String, Object> kept = new HashMap<>();
		JsonObject profile, categories;
	}

	static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String message) { super(message); this.code = code; }
	}

	static final class Req {
		final HttpExchange ex;
		final String method, path, body;
		final Map<String, String> params = new HashMap<>();
		String[] groups;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			decode(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(body);
		}

		private void decode(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				params.put(dec(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : dec(pair.substring(i + 1)));
			}
		}

		boolean is(String m, String regex) {
			Matcher matcher = Pattern.compile(regex).matcher(path);
			if (!m.equals(method) || !matcher.matches()) return false;
			groups = new String[matcher.groupCount() + 1];
			for (int i = 1; i <= matcher.groupCount(); i++) groups[i] = dec(matcher.group(i));
			return true;
		}

		JsonObject json() {
			JsonElement e = body.isEmpty() ? null : JsonParser.parseString(body);
			if (e == null || !e.isJsonObject()) throw new Fail(400, "a JSON object body is needed");
			return e.getAsJsonObject();
		}
	}

	AppBackend(JsonObject seed) {
		this.seed = seed;
	}

	static void register(HttpServer server) throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
		AppBackend backend = new AppBackend(JsonParser.parseString(text).getAsJsonObject());
		for (String prefix : PREFIXES) server.createContext(prefix, backend::handle);
	}

	void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String out, type = "application/json; charset=UTF-8";
		try {
			Req r = new Req(ex);
			Object result;
			synchronized (this) {
				result = route(r);
			}
			if (result instanceof String) {
				type = "text/html; charset=UTF-8";
				out = (String) result;
			} else out = GSON.toJson(result);
		} catch (Fail f) {
			code = f.code;
			out = "{\"error\":{\"data\":{\"message\":" + GSON.toJson(f.getMessage()) + "}}}";
		} catch (RuntimeException e) {
			code = 400;
			out = "{\"error\":{\"data\":{\"message\":" + GSON.toJson(String.valueOf(e)) + "}}}";
		}
		if (ex.getResponseHeaders().containsKey("Location")) code = 302;
		byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private Object route(Req r) {
		String v = "/welvivan/offers/v\\d/";
		if (r.is("POST", v + "signup")) return signUp(r);
		if (r.is("POST", v + "(refresh|update)")) return refresh(r);
		if (r.is("GET", v + "claim/([^/]+)")) return claim(r, r.groups[1]);
		if (r.is("POST", v + "complete/([^/]+)")) return complete(r, r.groups[1]);
		if (r.is("POST", v + "reject/([^/]+)")) return reject(r, r.groups[1]);
		if (r.is("GET", v + "unhide")) return unhide(r);
		if (r.is("POST", v + "redeem")) return redeem(r);
		if (r.is("POST", v + "credit/redeem")) return creditRedeem(r);
		if (r.is("GET", v + "credit/status/([^/]+)")) return creditStatus(r, r.groups[1]);
		if (r.is("GET", v + "credit/pay/([^/]+)"))
			return "<html><body><p>Payment gateway stand-in: no payment can be made here, order " + r.groups[1]
					+ " stays unpaid.</p></body></html>";
		if (r.is("GET", v + "user/txns")) return txns(r);
		if (r.is("GET", v + "user/profile")) return profile(user(r));
		if (r.is("POST", v + "user/profile")) return updateProfile(r);
		if (r.is("GET", v + "user/moment/([^/]+)")) return appMoment(user(r), null, r.groups[1]);
		if (r.is("GET", v + "user/([^/]+)/([^/]+)")) return appMoment(user(r), r.groups[1], r.groups[2]);
		if (r.is("POST", v + "user/([^/]+)/([^/]+)")) return updateMoment(r, r.groups[1], r.groups[2]);
		if (r.is("POST", v + "moment/([^/]+)/([^/]+)")) return keep(r, "moment." + r.groups[1] + "." + r.groups[2], r.params.getOrDefault("extra1", ""));
		if (r.is("POST", v + "user/(contacts|apps|category)")) return keep(r, r.groups[1], JsonParser.parseString(r.body));
		if (r.is("POST", v + "user/data")) return keep(r, "segments", r.json().get("segments"));
		if (r.is("GET", v + "user/data")) {
			user(r);
			return seed.get("segmentRules");
		}
		if (r.is("GET", v + "user/notify")) {
			user(r).notify = "1".equals(r.params.get("status"));
			return ok(user(r), null);
		}
		if (r.is("POST", v + "locale/update")) {
			user(r).locale = r.params.get("locale");
			return ok(user(r), null);
		}
		if (r.is("GET", v + "eventconfig")) return seed.get("events");
		if (r.is("GET", v + "reward/refer/([^/]+)")) return shareCode(r, r.groups[1]);
		if (r.is("POST", v + "reward/refer/missing")) return missingReferral(r);
		if (r.is("POST", v + "auth/mobile/send")) return otpSend(r);
		if (r.is("POST", v + "auth/mobile/verify")) return otpVerify(r);
		if (r.is("GET", v + "(login|update/fbt)/([^/]+)")) return facebook(r, r.groups[1].equals("login"), r.groups[2]);
		if (r.is("GET", "/lookup/redemptions/countryCode/([^/]+)")) return redemptions(r.groups[1]);
		if (r.is("GET", "/lookup/operatorCircle/countryCode/([^/]+)/mobile/([^/]+)/type/([^/]+)")) return mobileInfo(r.groups[1], r.groups[2]);
		if (r.is("GET", "/lookup/plans/countryCode/([^/]+)/operatorId/([^/]+)/circleId/([^/]+)/balance/([^/]+)"))
			return plans(r.groups[1], r.groups[2], r.groups[3], num(r.groups[4]));
		if (r.is("POST", "/event")) {
			events.add(JsonParser.parseString(r.body));
			return plain("success", "received");
		}
		if (r.is("GET", "/event")) return events;
		if (r.is("GET", "/welvivan/console/users/([^/]+)")) return find(r.groups[1]).kept;
		if (r.is("POST", "/1/push")) return push(r);
		if (r.is("GET", "/lab/([^/]+)/config")) return config(find(r.groups[1]));
		if (r.is("GET", "/rewardsapp/offers/v3/refer_onboarding/([^/]+)")) return referPage(r.groups[1]);
		if (r.is("GET", "/api/v2/feedback") || r.is("POST", "/api/v2/feedback")) return feedbackPage(r);
		if (r.is("GET", "/(rate|update)")) {
			r.ex.getResponseHeaders().set("Location", "market://details?id=com.welvivan.ladooo");
			return "";
		}
		throw new Fail(404, "no such endpoint: " + r.method + " " + r.path);
	}

	// ---- users and offers

	private JsonObject signUp(Req r) {
		String id = r.params.get("apiKey");
		if (id == null || id.isEmpty()) throw new Fail(400, "apiKey is missing");
		User u = users.get(id);
		if (u == null) {
			u = new User();
			u.id = id;
			u.auth = UUID.randomUUID().toString().replace("-", "");
			u.shareCode = "LD" + (1000 + nextId++);
			String cc = r.params.get("countryCode");
			u.countryCode = cc != null && seed.getAsJsonObject("countries").has(cc.toUpperCase()) ? cc.toUpperCase() : "IN";
			u.locale = r.params.containsKey("locale") ? r.params.get("locale") : country(u).get("locale").getAsString();
			u.email = r.params.get("email");
			for (JsonElement e : seed.getAsJsonArray("offers")) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("appId", str(o, "id"));
				if (o.has("child")) o.getAsJsonObject("child").addProperty("appId", str(o.getAsJsonObject("child"), "id"));
				u.offers.put(str(o, "id"), o);
			}
			users.put(id, u);
			credit(u, "bonus", "Welcome bonus", seed.getAsJsonObject("user").get("initialCredit").getAsDouble());
		}
		keepDevice(u, r);
		JsonObject res = ok(u, null);
		u.isNew = false;
		return res;
	}

	private JsonObject refresh(Req r) {
		User u = user(r);
		keepDevice(u, r);
		u.kept.merge("calls." + r.path.substring(r.path.lastIndexOf('/') + 1), 1, (a, b) -> (Integer) a + 1);
		return ok(u, null);
	}

	private void keepDevice(User u, Req r) {
		for (String k : new String[]{"latitude", "longitude", "address", "city", "state", "operator", "apps",
				"advertisingId", "adId", "androidId", "deviceName", "versionCode", "installSource"})
			if (r.params.containsKey(k)) u.kept.put("device." + k, r.params.get(k));
	}

	private JsonObject claim(Req r, String id) {
		User u = user(r);
		JsonObject o = offer(u, id);
		JsonObject step = null;
		if (o.has("moments"))
			for (JsonElement e : o.getAsJsonArray("moments"))
				if (step == null && !"complete".equals(str(e.getAsJsonObject(), "status"))) step = e.getAsJsonObject();
		if (step != null && !"pending".equals(str(step, "status"))) {
			step.addProperty("status", "pending");
			step.addProperty("offerExpiryTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		}
		JsonObject res = ok(u, null);
		String url = str(o, "url");
		if (url != null) {
			if (url.startsWith("http")) url += (url.contains("?") ? "&" : "?") + "clickId=" + u.id + "-" + id;
			JsonObject params = new JsonObject();
			params.addProperty("redirectUrl", url);
			res.add("params", params);
		}
		return res;
	}

	private JsonObject complete(Req r, String id) {
		User u = user(r);
		JsonObject o = offer(u, id);
		if ("complete".equals(status(o))) return response(u, "error", "This offer is already completed");
		String right = str(o, "correctAnswer"), ans = r.params.get("ans");
		if (right != null && o.has("quiz") && o.get("quiz").getAsBoolean()) {
			if (ans == null && !"image".equalsIgnoreCase(str(o, "adType"))) {
				setStatus(o, "install");
				return ok(u, "Installed: answer the question to finish");
			}
			if (ans == null || !right.trim().equalsIgnoreCase(ans.trim())) return response(u, "error", "Wrong answer");
		}
		finish(u, o, "offer", str(o, "name"));
		return ok(u, "You earned " + o.get("topupValue").getAsDouble());
	}

	/** Completes the offer and its steps (daily ones go on), pays it and starts its app's daily moments. */
	private void finish(User u, JsonObject o, String txnType, String appName) {
		setStatus(o, "complete");
		if (o.has("moments"))
			for (JsonElement e : o.getAsJsonArray("moments"))
				if (!e.getAsJsonObject().has("daily")) e.getAsJsonObject().addProperty("status", "complete");
		credit(u, txnType, appName, o.has("topupValue") ? o.get("topupValue").getAsDouble() : 0);
		for (JsonElement e : seed.getAsJsonArray("moments")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			if (!str(m, "app_id").equals(str(o, "id"))) continue;
			LocalDate today = LocalDate.now();
			m.addProperty("id", nextId++);
			m.addProperty("app_store_id", str(o, "appStoreId"));
			m.addProperty("start_date", today.toString());
			m.addProperty("end_date", today.plusDays(m.get("moment_period").getAsInt() - 1).toString());
			m.addProperty("created_at", today + " 00:00:00");
			m.addProperty("days_count", 0);
			m.addProperty("completed", false);
			m.addProperty("claimed", false);
			m.addProperty("used_data", 0.0);
			u.moments.add(m);
		}
	}

	private JsonObject reject(Req r, String id) {
		User u = user(r);
		if ("complete".equals(status(offer(u, id)))) return response(u, "error", "A completed offer can't be hidden");
		u.rejected.add(id);
		u.hiddenDismissed = false;
		return ok(u, null);
	}

	private JsonObject unhide(Req r) {
		User u = user(r);
		if ("1".equals(r.params.get("status"))) u.rejected.clear();
		else u.hiddenDismissed = true;
		return ok(u, null);
	}

	private JsonObject keep(Req r, String key, Object value) {
		User u = user(r);
		if (key.equals("category")) u.categories = ((JsonElement) value).getAsJsonObject();
		u.kept.put(key, value);
		return ok(u, null);
	}

	private JsonObject profile(User u) {
		JsonObject p = seed.getAsJsonObject("profile").deepCopy();
		if (u.profile == null) return p;
		String[][] keys = {{"gender", "gender"}, {"job", "occupation"}, {"relStatus", "rel_status"}, {"age", "age"}};
		for (String[] k : keys) {
			JsonElement sel = u.profile.get(k[0]);
			if (sel == null || !sel.isJsonObject()) continue;
			for (JsonElement e : p.getAsJsonObject(k[1]).getAsJsonArray("options")) {
				JsonObject opt = e.getAsJsonObject();
				boolean chosen = opt.get("id").getAsInt() == sel.getAsJsonObject().get("id").getAsInt();
				if (k[0].equals("age")) {
					if (chosen) opt.addProperty("selectedValue", Integer.parseInt(str(sel.getAsJsonObject(), "name")));
				} else opt.addProperty("selected", chosen);
			}
		}
		return p;
	}

	private JsonObject updateProfile(Req r) {
		User u = user(r);
		u.profile = r.json();
		u.profileDone = true;
		for (JsonObject o : u.offers.values())
			if ("profile".equalsIgnoreCase(str(o, "adType")) && !"complete".equals(status(o))) finish(u, o, "offer", str(o, "name"));
		return ok(u, "Profile saved");
	}

	// ---- moments

	private JsonObject appMoment(User u, String appId, String name) {
		String today = roll(u);
		JsonArray list = new JsonArray();
		for (JsonObject m : u.moments)
			if (str(m, "moment_name").equalsIgnoreCase(name) && (appId == null || str(m, "app_id").equals(appId))) list.add(m);
		JsonObject res = new JsonObject();
		res.addProperty("currentDate", today);
		res.add("moments", list);
		res.addProperty("lastUpdatedTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		return res;
	}

	/** Starts a new day for daily moments still running; returns today. */
	private String roll(User u) {
		String today = LocalDate.now().toString();
		for (JsonObject m : u.moments)
			if (m.get("daily_reward").getAsBoolean() && !str(m, "created_at").startsWith(today)
					&& today.compareTo(str(m, "end_date")) <= 0) {
				m.addProperty("created_at", today + " 00:00:00");
				m.addProperty("used_data", 0.0);
				m.addProperty("completed", false);
				m.addProperty("claimed", false);
			}
		return today;
	}

	private JsonObject updateMoment(Req r, String appId, String name) {
		User u = user(r);
		String today = roll(u);
		for (JsonObject m : u.moments) {
			if (!str(m, "app_id").equals(appId) || !str(m, "moment_name").equalsIgnoreCase(name)
					|| !str(m, "created_at").startsWith(today)) continue;
			double used = Math.max(m.get("used_data").getAsDouble(), num(r.params.get("usedData")));
			m.addProperty("used_data", used);
			if (m.get("completed").getAsBoolean()) return response(u, "error", "Already rewarded today");
			if (name.equalsIgnoreCase("data") && used < m.get("target_data").getAsDouble())
				return response(u, "pending", "Use more data to earn the reward");
			m.addProperty("completed", true);
			m.addProperty("claimed", true);
			m.addProperty("days_count", m.get("days_count").getAsInt() + 1);
			credit(u, "moment", str(offer(u, appId), "name"), m.get("value").getAsDouble());
			return ok(u, "You earned " + m.get("value").getAsDouble());
		}
		return response(u, "error", "No " + name + " moment today for " + appId);
	}

	// ---- money

	private Map<String, Object> credit(User u, String type, String appName, double value) {
		u.balance += value;
		return txn(u, type, appName, value, "success");
	}

	private Map<String, Object> txn(User u, String type, String appName, double value, String status) {
		Map<String, Object> t = new LinkedHashMap<>();
		t.put("id", "T" + nextId++);
		t.put("type", type);
		t.put("appName", appName);
		t.put("value", value);
		t.put("status", status);
		t.put("createdAt", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
		u.txns.addFirst(t);
		return t;
	}

	private JsonObject option(User u, Req r) {
		int type = (int) num(r.params.get("redeemType"));
		String cc = r.params.containsKey("countryCode") ? r.params.get("countryCode") : u.countryCode;
		for (JsonElement e : redemptions(cc).getAsJsonArray("redemptions"))
			if (e.getAsJsonObject().get("redeemType").getAsInt() == type) return e.getAsJsonObject();
		throw new Fail(400, "no redemption of type " + type + " in " + cc);
	}

	private JsonObject redeem(Req r) {
		User u = user(r);
		JsonObject opt = option(u, r);
		double value = num(r.params.get("value"));
		String sub = r.params.get("subscriberId");
		if (sub == null || sub.isEmpty()) return response(u, "error", "Enter the number or account to redeem to");
		if (value < opt.get("minRechargeAmount").getAsDouble() || value > opt.get("maxRechargeAmount").getAsDouble())
			return response(u, "error", "The amount must be between " + opt.get("minRechargeAmount") + " and " + opt.get("maxRechargeAmount"));
		if (value > u.balance) return response(u, "error", "Your balance is too low");
		u.balance -= value;
		Map<String, Object> t = txn(u, "redeem", str(opt, "redeemName"), value, "success");
		redeemFields(t, r, opt);
		JsonObject res = ok(u, "Redeemed " + value + " to " + sub);
		res.addProperty("id", (String) t.get("id"));
		return res;
	}

	private void redeemFields(Map<String, Object> t, Req r, JsonObject opt) {
		t.put("redeemType", String.valueOf(opt.get("redeemType").getAsInt()));
		t.put("affiliate", str(opt, "redeemName"));
		for (String k : new String[]{"subscriberId", "productId", "serviceId", "circleId", "paymentCode", "creditAmt", "rechargeAmt"})
			if (r.params.containsKey(k)) t.put(k, r.params.get(k));
	}

	/** A paid recharge: records the order and hands the payment to the gateway; nothing is deducted yet. */
	private JsonObject creditRedeem(Req r) {
		User u = user(r);
		JsonObject opt = option(u, r);
		String code = r.params.get("paymentCode");
		boolean known = false;
		if (opt.has("payment"))
			for (JsonElement e : opt.getAsJsonArray("payment")) known |= str(e.getAsJsonObject(), "paymentCode").equals(code);
		if (!opt.has("paymentEnabled") || !opt.get("paymentEnabled").getAsBoolean() || !known)
			return response(u, "error", "This payment option is not available");
		if (num(r.params.get("rechargeAmt")) > u.balance) return response(u, "error", "Your balance is too low");
		Map<String, Object> t = txn(u, "redeem", str(opt, "redeemName"), num(r.params.get("value")), "init");
		redeemFields(t, r, opt);
		JsonObject payment = new JsonObject();
		payment.addProperty("merchantId", "ladooo");
		payment.addProperty("transactionId", (String) t.get("id"));
		payment.addProperty("paymentLink", "http://" + r.ex.getRequestHeaders().getFirst("Host") + "/welvivan/offers/v3/credit/pay/" + t.get("id"));
		payment.addProperty("amount", num(r.params.get("creditAmt")));
		JsonObject res = ok(u, "Order created");
		res.add("payment", payment);
		res.addProperty("id", (String) t.get("id"));
		return res;
	}

	private JsonObject creditStatus(Req r, String txnId) {
		User u = user(r);
		for (Map<String, Object> t : u.txns) {
			if (!txnId.equals(t.get("id"))) continue;
			if (t.containsKey("paymentCode") && "init".equals(t.get("status"))) t.put("status", "error");
			return response(u, (String) t.get("status"), "error".equals(t.get("status")) ? "Payment not received" : null);
		}
		throw new Fail(404, "no transaction " + txnId);
	}

	private List<Map<String, Object>> txns(Req r) {
		List<Map<String, Object>> all = user(r).txns;
		int page = (int) num(r.params.get("page")), size = r.params.containsKey("size") ? (int) num(r.params.get("size")) : 10;
		int from = Math.min(all.size(), page * size);
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
	}

	// ---- referral, OTP, Facebook, push

	private JsonObject shareCode(Req r, String code) {
		User u = user(r), ref = null;
		for (User x : users.values()) if (code.equalsIgnoreCase(x.shareCode)) ref = x;
		if (ref == null) throw new Fail(404, "unknown share code " + code);
		if (ref == u) return response(u, "error", "That is your own share code");
		if (u.referredBy != null) return response(u, "error", "You were already referred");
		referred(ref, u);
		return ok(u, "Your friend was rewarded");
	}

	/** A referrer's claim that a friend (by mobile number) joined with the referrer's share code. */
	private JsonObject missingReferral(Req r) {
		User u = user(r);
		if (!u.shareCode.equalsIgnoreCase(String.valueOf(r.params.get("shareCode"))))
			return response(u, "error", "That is not your share code");
		String mobile = String.valueOf(r.params.get("mobileNumber"));
		for (User friend : users.values())
			if (friend != u && friend.mobileNumber != null && friend.mobileNumber.endsWith(mobile)) {
				if (friend.referredBy != null) return response(u, "error", "This friend's referral was already rewarded");
				referred(u, friend);
				return ok(u, "Your referral reward was credited");
			}
		return response(u, "error", "No user with the number " + mobile + " has joined");
	}

	/** Pays the referrer: completes an open refer offer, or else credits the referral credit. */
	private void referred(User ref, User friend) {
		friend.referredBy = ref.id;
		ref.rewardedFriend = friend.id;
		for (JsonObject o : ref.offers.values())
			if ("refer".equalsIgnoreCase(str(o, "adType")) && !"complete".equals(status(o))) {
				finish(ref, o, "share.reward", friend.id);
				return;
			}
		credit(ref, "share.reward", friend.id, seed.getAsJsonObject("user").get("referralCredit").getAsDouble());
	}

	private JsonObject otpSend(Req r) {
		User u = user(r);
		String mobile = r.params.get("mobileNo");
		if (mobile == null || mobile.length() < 6) return response(u, "error", "Enter a valid mobile number");
		for (User x : users.values())
			if (x != u && x.mobileVerified && mobile.equals(x.mobileNumber) && !"true".equals(r.params.get("override")))
				return response(u, "duplicate", "This number is already verified on another account");
		u.otpMobile = mobile;
		u.otpCode = String.valueOf(100000 + random.nextInt(900000));
		String sms = "Your ladooo verification OTP " + u.otpCode;
		SENT_SMS.add(sms);
		System.out.println("stand-in SMS to +" + country(u).get("countryPrefix").getAsString() + " " + mobile + ": " + sms);
		return ok(u, "OTP sent");
	}

	private JsonObject otpVerify(Req r) {
		User u = user(r);
		if (u.otpCode == null || !u.otpCode.equals(r.params.get("code")) || !u.otpMobile.equals(r.params.get("mobileNo")))
			return response(u, "error", "Wrong code");
		for (User x : users.values()) if (x != u && u.otpMobile.equals(x.mobileNumber)) x.mobileVerified = false;
		u.mobileNumber = u.otpMobile;
		u.mobileVerified = true;
		return ok(u, "Mobile number verified");
	}

	private JsonObject facebook(Req r, boolean login, String token) {
		User u = user(r);
		if (login) for (User x : users.values()) if (x != u && token.equals(x.fbToken)) return ok(x, "Logged in");
		u.fbToken = token;
		u.fbUser = true;
		return ok(u, null);
	}

	private Map<String, String> push(Req r) {
		User u = find(r.params.get("userId"));
		u.kept.put("push", r.params.get("alert"));
		// The alert is only printed here and kept under "push" for the console. No notification is
		// delivered to any device.
		System.out.println("stand-in push to " + u.id + ": " + r.params.get("alert"));
		return plain("success", "sent");
	}

	// ---- lookups

	private JsonObject lookup(String cc) {
		JsonObject all = seed.getAsJsonObject("lookup");
		return all.has(cc.toUpperCase()) ? all.getAsJsonObject(cc.toUpperCase()) : new JsonObject();
	}

	private JsonObject redemptions(String cc) {
		JsonObject l = lookup(cc), res = new JsonObject();
		res.add("redemption_types", l.has("redemption_types") ? l.get("redemption_types") : new JsonArray());
		res.add("redemptions", l.has("redemptions") ? l.get("redemptions") : new JsonArray());
		return res;
	}

	private Map<String, String> mobileInfo(String cc, String mobile) {
		String digits = mobile.replaceAll("\\D", "");
		JsonElement prefix = seed.getAsJsonObject("countries").has(cc.toUpperCase())
				? seed.getAsJsonObject("countries").getAsJsonObject(cc.toUpperCase()).get("countryPrefix") : null;
		if (prefix != null && digits.length() > 10 && digits.startsWith(prefix.getAsString()))
			digits = digits.substring(prefix.getAsString().length());
		digits = digits.replaceFirst("^0+", "");
		JsonObject best = null;
		if (lookup(cc).has("prefixes"))
			for (JsonElement e : lookup(cc).getAsJsonArray("prefixes")) {
				String p = str(e.getAsJsonObject(), "prefix");
				if (digits.startsWith(p) && (best == null || p.length() > str(best, "prefix").length())) best = e.getAsJsonObject();
			}
		Map<String, String> res = new LinkedHashMap<>();
		res.put("sts", best == null ? "fail" : "success");
		if (best != null) {
			res.put("oparatorId", str(best, "operatorId"));
			res.put("opeartorCircle", str(best, "circle"));
		}
		return res;
	}

	private Map<String, Object> plans(String cc, String operatorId, String circleId, double balance) {
		Map<String, List<JsonObject>> byCategory = new LinkedHashMap<>();
		double least = Double.MAX_VALUE;
		if (lookup(cc).has("plans"))
			for (JsonElement e : lookup(cc).getAsJsonArray("plans")) {
				JsonObject p = e.getAsJsonObject();
				if (!str(p, "operatorId").equals(operatorId) || !(str(p, "circleId").equals("*") || str(p, "circleId").equals(circleId))) continue;
				byCategory.computeIfAbsent(str(p, "category"), k -> new ArrayList<>()).add(p);
				least = Math.min(least, num(str(p, "amount")));
			}
		Map<String, Object> res = new LinkedHashMap<>();
		res.put("plans", byCategory);
		res.put("enable", true);
		res.put("suggestedAmount", byCategory.isEmpty() ? 0 : (int) least);
		if (byCategory.isEmpty()) res.put("status", "empty");
		else if (balance < least) {
			res.put("status", "error");
			res.put("errorMsg", "The smallest plan costs " + (int) least + ", more than your balance");
		} else res.put("status", "success");
		return res;
	}

	// ---- pages

	private String referPage(String code) {
		code = code.replaceAll("[^\\w.-]", "");
		User ref = null;
		for (User x : users.values()) if (code.equalsIgnoreCase(x.shareCode)) ref = x;
		String who = ref == null ? "Your share code " + code + " is not known." : "You were invited with the share code " + code + ".";
		return "<html><body><p>" + who + "</p><button onclick=\"AndroidFunction.goToOfferWall(true)\">Continue</button>"
				+ "<button onclick=\"AndroidFunction.contactSupport()\">Support</button></body></html>";
	}

	private String feedbackPage(Req r) {
		String text = r.params.get("feedback");
		if ("POST".equals(r.method) && text != null) {
			feedback.add(r.params.get("apiKey") + ": " + text);
			return "<html><body><p>Thank you</p><button onclick=\"AndroidFunction.gotoRatePage()\">Rate us</button></body></html>";
		}
		return "<html><body><form method=\"post\"><textarea name=\"feedback\"></textarea>"
				+ "<input type=\"hidden\" name=\"apiKey\" value=\"" + r.params.getOrDefault("apiKey", "").replaceAll("[^\\w.-]", "") + "\">"
				+ "<button type=\"submit\">Send</button></form>"
				+ "<button onclick=\"AndroidFunction.loadEmailSupport()\">Mail us</button></body></html>";
	}

	// ---- responses and helpers

	private User user(Req r) {
		return find(r.params.get("apiKey"));
	}

	private User find(String id) {
		User u = id == null ? null : users.get(id);
		if (u == null) throw new Fail(401, "unknown user " + id);
		return u;
	}

	private JsonObject offer(User u, String id) {
		for (JsonObject o : u.offers.values()) {
			if (id.equals(str(o, "id"))) return o;
			if (o.has("child") && id.equals(str(o.getAsJsonObject("child"), "id"))) return o.getAsJsonObject("child");
		}
		throw new Fail(404, "no offer " + id);
	}

	private static String status(JsonObject o) {
		return str(o.getAsJsonObject("params"), "appStatus");
	}

	private static void setStatus(JsonObject o, String status) {
		o.getAsJsonObject("params").addProperty("appStatus", status);
	}

	private JsonObject country(User u) {
		return seed.getAsJsonObject("countries").getAsJsonObject(u.countryCode);
	}

	private JsonObject ok(User u, String message) {
		return response(u, "success", message);
	}

	private JsonObject response(User u, String status, String message) {
		JsonObject res = new JsonObject();
		res.addProperty("status", status);
		res.addProperty("message", message);
		res.addProperty("requestId", u.auth);
		res.add("userMessage", userMessage(u));
		res.add("configMessage", config(u));
		return res;
	}

	private JsonObject config(User u) {
		JsonObject c = new JsonObject();
		c.add("experiments", seed.get("experiments"));
		c.addProperty("userId", u.id);
		return c;
	}

	private JsonObject userMessage(User u) {
		JsonObject m = seed.getAsJsonObject("user").deepCopy();
		for (Map.Entry<String, JsonElement> e : country(u).entrySet()) m.add(e.getKey(), e.getValue());
		m.addProperty("id", u.id);
		m.addProperty("email", u.email);
		m.addProperty("balance", u.balance);
		m.addProperty("countryCode", u.countryCode);
		m.addProperty("locale", u.locale);
		m.addProperty("shareCode", u.shareCode);
		m.addProperty("shareUrl", String.format(str(m, "shareUrl"), u.shareCode));
		m.addProperty("isnewUser", u.isNew);
		m.addProperty("mobileVerified", u.mobileVerified);
		m.addProperty("mobileNumber", u.mobileNumber);
		m.addProperty("isFacebookUser", u.fbUser);
		m.addProperty("fbAccessToken", u.fbToken);
		m.addProperty("isProfileEnabled", !u.profileDone);
		m.addProperty("rewardedFriend", u.rewardedFriend);
		double earned = 0;
		for (Map<String, Object> t : u.txns) if (!"redeem".equals(t.get("type"))) earned += (Double) t.get("value");
		JsonObject params = m.getAsJsonObject("params");
		params.addProperty("expiresAt", System.currentTimeMillis() + 12 * 3600 * 1000L);
		params.addProperty("earnedTotal", earned);
		JsonObject hidden = seed.getAsJsonObject("hidden");
		m.add("hiddenSection", !u.rejected.isEmpty() && !u.hiddenDismissed ? hidden.get("hidden")
				: u.categories == null ? hidden.get("category") : !u.notify ? hidden.get("notify") : new JsonObject());
		JsonObject appMap = new JsonObject();
		for (Map.Entry<String, JsonObject> e : u.offers.entrySet())
			if (!u.rejected.contains(e.getKey())) appMap.add(e.getKey(), e.getValue());
		m.add("appMap", appMap);
		m.add("walletTxnMessages", GSON.toJsonTree(u.txns));
		return m;
	}

	private static Map<String, String> plain(String status, String message) {
		Map<String, String> res = new LinkedHashMap<>();
		res.put("status", status);
		res.put("message", message);
		return res;
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static double num(String s) {
		try {
			return s == null ? 0 : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}
}
