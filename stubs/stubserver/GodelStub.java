/*
 * STAND-IN: the image host of the secure payment browser (in.dortarix.godel), which can't be had
 * here. It keeps its images in memory by path under /godel/: GET answers an image's bytes (or 404),
 * PUT stores the request body as the image at that path (console). At start it draws the secure-info image (a green card with a white padlock) that
 * DortarixSafeDialogManager downloads. Address setting: system property "godel.images".
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;

public class GodelStub {

	static final String PREFIX = "/godel/";
	static final int INFO_WIDTH = 300, INFO_HEIGHT = 200;

	private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	static void register(HttpServer server) throws IOException {
		final GodelStub stub = new GodelStub();
		stub.images.put("imageResources/info/dortarix_info_dialog.png", stub.drawInfoImage());
		server.createContext(PREFIX, exchange -> {
			String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
			if ("PUT".equals(exchange.getRequestMethod())) {
				stub.images.put(path, exchange.getRequestBody().readAllBytes());
				exchange.sendResponseHeaders(201, -1);
				exchange.close();
				return;
			}
			byte[] image = "GET".equals(exchange.getRequestMethod()) ? stub.images.get(path) : null;
			if (image == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, image.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(image);
				}
			}
			exchange.close();
		});
	}

	private byte[] drawInfoImage() throws IOException {
		BufferedImage image = new BufferedImage(INFO_WIDTH, INFO_HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2E7D32));
		g.fillRect(0, 0, INFO_WIDTH, INFO_HEIGHT);
		g.setColor(Color.WHITE);
		g.fillRect(110, 90, 80, 70);
		g.fillRect(120, 50, 12, 40);
		g.fillRect(168, 50, 12, 40);
		g.fillRect(120, 40, 60, 12);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
