/*
 * STAND-IN: Crittercism's upload endpoint can't be had here. It keeps every batch posted to
 * /crittercism/<kind> (exceptions, transactions) with the status it answered: 200, or the status
 * a test sets to turn uploads away. GET /crittercism/<kind> lists what it kept of that kind.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class CrittercismStub {

	/** Status that uploads are answered with; e.g. 503 makes the SDK keep its batch. */
	public static volatile int answerStatus = 200;
	/** Every upload received, oldest first. */
	public static final List<Upload> received = new CopyOnWriteArrayList<>();

	public static class Upload {
		public final String kind;
		public final String appId;
		public final int status;
		public final JsonObject batch;

		Upload(String kind, String appId, int status, JsonObject batch) {
			this.kind = kind;
			this.appId = appId;
			this.status = status;
			this.batch = batch;
		}
	}

	static void register(HttpServer server) {
		server.createContext("/crittercism/", CrittercismStub::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String kind = exchange.getRequestURI().getPath().substring("/crittercism/".length());
		if ("GET".equals(exchange.getRequestMethod())) {
			List<Upload> kept = new ArrayList<>();
			for (Upload upload : received) {
				if (upload.kind.equals(kind)) {
					kept.add(upload);
				}
			}
			byte[] body = new Gson().toJson(kept).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
			return;
		}
		JsonObject batch;
		try {
			batch = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		int status = answerStatus;
		received.add(new Upload(kind, exchange.getRequestHeaders().getFirst("CRAppId"), status, batch));
		// no body, as a failing server may send none
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
