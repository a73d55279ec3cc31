/*
 * STAND-IN: the Parse API can't be had here. It keeps objects by class and id in memory and answers
 * the SDK's JSON operations, POST /parse/<op> with {"result": ...} or {"code", "error"}:
 * create, update, get, multi (a list of those) and upload_file (hands out a file key and the form
 * to POST the bytes to). POST /parse/files takes that multipart form for a key it handed out;
 * GET /parse/files/<key> serves the stored bytes. Console: GET /parse/classes/<class> lists a
 * class's objects. Each server that registers it keeps its own objects and files.
 */
package stubserver;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ParseStub {

	private static final int OBJECT_NOT_FOUND = 101;
	private static final int INVALID_REQUEST = 107;

	/** class name -> object id -> fields (with objectId, createdAt, updatedAt) */
	private final Map<String, Map<String, JsonObject>> classes = new ConcurrentHashMap<>();
	/** file key -> bytes; a key handed out by upload_file waits in pendingKeys until its POST */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> fileTypes = new ConcurrentHashMap<>();
	private final Set<String> pendingKeys = ConcurrentHashMap.newKeySet();

	static void register(HttpServer server) {
		server.createContext("/parse/", new ParseStub()::handle);
	}

	private static class Failure extends Exception {
		final int code;

		Failure(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/parse/".length());
		byte[] body = exchange.getRequestBody().readAllBytes();
		if (path.startsWith("files")) {
			if ("GET".equals(exchange.getRequestMethod())) {
				serveFile(exchange, path.substring(Math.min(path.length(), "files/".length())));
			} else {
				receiveFile(exchange, body);
			}
			return;
		}
		if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("classes/")) {
			JsonArray objects = new JsonArray();
			classes.getOrDefault(path.substring("classes/".length()), Map.of()).values().forEach(objects::add);
			send(exchange, 200, "application/json", objects.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject reply = new JsonObject();
		int status = 200;
		try {
			JsonObject params = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
			reply.add("result", run(path, params, "http://" + exchange.getRequestHeaders().getFirst("Host") + "/parse/"));
		} catch (Failure e) {
			status = 400;
			reply.addProperty("code", e.code);
			reply.addProperty("error", e.getMessage());
		} catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException e) {
			status = 400;
			reply.addProperty("code", INVALID_REQUEST);
			reply.addProperty("error", "bad request: " + e.getMessage());
		}
		send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonElement run(String op, JsonObject params, String base) throws Failure {
		switch (op) {
			case "create":
			case "update":
				return save(op, params.get("classname").getAsString(), params.getAsJsonObject("data"));
			case "get":
				return find(params.get("classname").getAsString(),
						params.getAsJsonObject("data").get("objectId").getAsString()).deepCopy();
			case "multi":
				JsonArray results = new JsonArray();
				for (JsonElement command : params.getAsJsonArray("commands")) {
					JsonObject entry = new JsonObject();
					try {
						JsonObject c = command.getAsJsonObject();
						entry.add("result", run(c.get("op").getAsString(), c.getAsJsonObject("params"), base));
					} catch (Failure e) {
						entry.addProperty("code", e.code);
						entry.addProperty("error", e.getMessage());
					}
					results.add(entry);
				}
				return results;
			case "upload_file":
				String name = params.has("name") ? params.get("name").getAsString() : "file";
				String key = UUID.randomUUID().toString().replace("-", "") + "-" + name;
				pendingKeys.add(key);
				JsonObject postParams = new JsonObject();
				postParams.addProperty("key", key);
				JsonObject result = new JsonObject();
				result.addProperty("name", key);
				result.addProperty("url", base + "files/" + key);
				result.addProperty("post_url", base + "files");
				result.add("post_params", postParams);
				return result;
			default:
				throw new Failure(INVALID_REQUEST, "unknown operation " + op);
		}
	}

	private JsonObject find(String className, String objectId) throws Failure {
		JsonObject object = classes.getOrDefault(className, Map.of()).get(objectId);
		if (object == null) {
			throw new Failure(OBJECT_NOT_FOUND, "object not found for " + className + " " + objectId);
		}
		return object;
	}

	/** create makes a new object from the fields; update merges them into the one with their objectId. */
	private JsonObject save(String op, String className, JsonObject data) throws Failure {
		String now = Instant.now().toString();
		JsonObject result = new JsonObject();
		if ("update".equals(op)) {
			JsonObject object = find(className, data.get("objectId").getAsString());
			synchronized (object) {
				for (Map.Entry<String, JsonElement> field : data.entrySet()) {
					object.add(field.getKey(), field.getValue());
				}
				object.addProperty("updatedAt", now);
			}
			result.addProperty("updatedAt", now);
			return result;
		}
		if (data.has("objectId")) {
			throw new Failure(INVALID_REQUEST, "a new object cannot have an objectId");
		}
		String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
		JsonObject object = data.deepCopy();
		object.addProperty("objectId", id);
		object.addProperty("createdAt", now);
		object.addProperty("updatedAt", now);
		classes.computeIfAbsent(className, c -> new ConcurrentHashMap<>()).put(id, object);
		result.addProperty("objectId", id);
		result.addProperty("createdAt", now);
		return result;
	}

	/** The multipart form of an upload: its "key" must be one upload_file handed out, "file" the bytes. */
	private void receiveFile(HttpExchange exchange, byte[] body) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		int at = (type == null) ? -1 : type.indexOf("boundary=");
		if (at < 0) {
			send(exchange, 400, "text/plain", "not a multipart form".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, byte[]> parts = parseForm(body, type.substring(at + "boundary=".length()).replace("\"", ""));
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		if (key == null || !parts.containsKey("file") || !pendingKeys.remove(key)) {
			send(exchange, 403, "text/plain", "no upload was granted for this key".getBytes(StandardCharsets.UTF_8));
			return;
		}
		files.put(key, parts.get("file"));
		fileTypes.put(key, parts.containsKey("Content-Type")
				? new String(parts.get("Content-Type"), StandardCharsets.UTF_8) : "application/octet-stream");
		exchange.sendResponseHeaders(204, -1);
		exchange.close();
	}

	private void serveFile(HttpExchange exchange, String key) throws IOException {
		byte[] data = files.get(key);
		if (data == null) {
			send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, fileTypes.get(key), data);
		}
	}

	/** Part name -> content, for a multipart/form-data body with the given boundary. */
	private static Map<String, byte[]> parseForm(byte[] body, String boundary) {
		// ISO-8859-1 maps each byte to one char, so the file bytes survive the split.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
