/*
 * STAND-IN: the servers that the app and its bundled SDK pieces talk to can't be had here.
 * This one program replaces them on a loopback port, each on its own paths, doing the real
 * work on in-memory state. Start: mvn -B -q compile exec:java  (port 8080, or give one).
 */
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

public class StubServer {

	public static final int DEFAULT_PORT = 8080;

	/** Starts every stand-in on the given loopback port (0: any free port). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// each stand-in registers its paths here
		ParseStub.register(server);
		GodelStub.register(server);
		AppBackend.register(server);
		CrittercismStub.register(server);
		GmsPingStub.register(server);
		GenieStub.register(server);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
	}
}
