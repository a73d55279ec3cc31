/*
 * STAND-IN: the Genie backend (device registration, A/B config, user meta, events) can't be had
 * here. This one keeps apps, users and their data in memory under /genie/:
 *   POST apps     {apiKey, secretKey, experiments: {key: [variant {param: value}, ...]}}  (console)
 *   POST devices  registers a device of an app: the same androidId gets the same user_id back
 *   POST config   the user's variant of each experiment, drawn once per user and kept
 *   POST meta     merges data into the user's meta;  POST events  appends data to the user's events
 *   GET  users/ID the user's device, meta and events  (console)
 * Every POST but apps carries apiKey, salt and signature = hex HMAC-SHA256(secretKey, apiKey + salt).
 * The app's own keys are known from the start, with no experiments.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

class GenieStub {

	private static final String PREFIX = "/genie/";

	private final Map<String, JsonObject> apps = new HashMap<>();
	private final Map<String, User> users = new HashMap<>();

	private static class User {
		String id;
		String apiKey;
		JsonObject device;
		JsonObject meta = new JsonObject();
		JsonArray events = new JsonArray();
		Map<String, Integer> variants = new HashMap<>();
	}

	static void register(HttpServer server) {
		final GenieStub stub = new GenieStub();
		// the app's own keys (res: genie_api_key, genie_secret_key), as if entered on the console
		JsonObject app = new JsonObject();
		app.addProperty("apiKey", "ladooo-android");
		app.addProperty("secretKey", "ladooo-android-secret");
		stub.apps.put("ladooo-android", app);
		server.createContext(PREFIX, exchange -> {
			int code = 200;
			JsonElement reply;
			try {
				synchronized (stub) {
					reply = stub.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath().substring(PREFIX.length()),
							new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				}
			} catch (Refusal r) {
				code = r.code;
				reply = error(r.getMessage());
			} catch (RuntimeException e) {
				code = 400;
				reply = error(String.valueOf(e));
			}
			send(exchange, code, reply);
		});
	}

	private JsonElement handle(String method, String path, String text) {
		if (method.equals("GET") && path.startsWith("users/")) {
			User user = users.get(path.substring("users/".length()));
			if (user == null) throw new Refusal(404, "no such user");
			JsonObject reply = new JsonObject();
			reply.addProperty("user_id", user.id);
			reply.add("device", user.device);
			reply.add("meta", user.meta);
			reply.add("events", user.events);
			return reply;
		}
		if (!method.equals("POST")) throw new Refusal(405, "POST only");
		JsonObject body = JsonParser.parseString(text).getAsJsonObject();
		JsonObject data = body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : new JsonObject();
		JsonObject reply = new JsonObject();
		if (path.equals("apps")) {
			apps.put(body.get("apiKey").getAsString(), body);
			reply.addProperty("apiKey", body.get("apiKey").getAsString());
			return reply;
		}
		String apiKey = checkSignature(body);
		if (path.equals("devices")) {
			User user = null;
			String androidId = string(data, "androidId");
			for (User known : users.values()) {
				if (known.apiKey.equals(apiKey) && androidId != null && androidId.equals(string(known.device, "androidId"))) user = known;
			}
			if (user == null) {
				user = new User();
				user.id = "u" + (users.size() + 1);
				user.apiKey = apiKey;
				users.put(user.id, user);
			}
			user.device = data;
			reply.addProperty("user_id", user.id);
			return reply;
		}
		User user = users.get(string(body, "user_id"));
		if (user == null || !user.apiKey.equals(apiKey)) throw new Refusal(404, "no such user");
		switch (path) {
		case "config":
			JsonObject experiments = apps.get(apiKey).has("experiments") ? apps.get(apiKey).getAsJsonObject("experiments") : new JsonObject();
			JsonObject chosen = new JsonObject();
			for (String key : experiments.keySet()) {
				JsonArray variants = experiments.getAsJsonArray(key);
				if (variants.size() == 0) continue;
				int index = user.variants.computeIfAbsent(key, k -> ThreadLocalRandom.current().nextInt(variants.size()));
				chosen.add(key, variants.get(index % variants.size()));
			}
			reply.add("experiments", chosen);
			return reply;
		case "meta":
			for (String key : data.keySet()) user.meta.add(key, data.get(key));
			return reply;
		case "events":
			user.events.add(data);
			return reply;
		default:
			throw new Refusal(404, "no such path: " + path);
		}
	}

	/** Returns the apiKey when its app is known and the signature is right. */
	private String checkSignature(JsonObject body) {
		String apiKey = string(body, "apiKey");
		JsonObject app = apiKey == null ? null : apps.get(apiKey);
		if (app == null) throw new Refusal(401, "unknown apiKey");
		String expected = hmac(app.get("secretKey").getAsString(), apiKey + string(body, "salt"));
		if (!expected.equals(string(body, "signature"))) throw new Refusal(401, "bad signature");
		return apiKey;
	}

	private static String hmac(String secret, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String string(JsonObject object, String name) {
		return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
	}

	private static JsonObject error(String message) {
		JsonObject error = new JsonObject();
		error.addProperty("error", message);
		return error;
	}

	private static void send(HttpExchange exchange, int code, JsonElement reply) throws IOException {
		byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static class Refusal extends RuntimeException {
		final int code;

		Refusal(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
