/*
 * STAND-IN: the servers that Play Services pings can't be had here. It answers every request to
 * /ping with 204 and keeps the path and query it was sent.
 */
package stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;

public class GmsPingStub {

	/** The path and query of every ping received, oldest first. */
	public static final List<String> pings = new CopyOnWriteArrayList<>();

	static void register(HttpServer server) {
		server.createContext("/ping", exchange -> {
			pings.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
	}
}
