package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's content server, for this machine only (localhost). GET serves the file
 * under the served folder at the url's path (404 when there is none): the packs of the "urls"
 * array and the more-games page. POST /subscribe records a newsletter sign-up (game, name, e-mail)
 * as a line in subscribers.txt in that folder and prints it; without an e-mail it answers 400.
 *
 * Run: java stubs/server/contentserver/ContentServer.java FOLDER
 */
public class ContentServer {
	public static final int PORT = 8765;
	public static final String SUBSCRIBERS = "subscribers.txt";

	public static HttpServer start(File folder, int port) throws IOException {
		final Path root = folder.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			try {
				if ("POST".equals(exchange.getRequestMethod()) && "/subscribe".equals(exchange.getRequestURI().getPath()))
					subscribe(exchange, root);
				else
					serve(exchange, root);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void serve(HttpExchange exchange, Path root) throws IOException {
		Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
		if (!"GET".equals(exchange.getRequestMethod()) || !file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = exchange.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	private static void subscribe(HttpExchange exchange, Path root) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		String email = form.get("email");
		if (email == null || email.isEmpty()) {
			exchange.sendResponseHeaders(400, -1);
			return;
		}
		String line = form.getOrDefault("game", "") + "\t" + form.getOrDefault("name", "") + "\t" + email;
		synchronized (ContentServer.class) {
			try (Writer out = Files.newBufferedWriter(root.resolve(SUBSCRIBERS), StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
				out.write(line + "\n");
			}
		}
		System.out.println("sign-up: " + line);
		exchange.sendResponseHeaders(200, -1);
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : ".");
		start(folder, PORT);
		System.out.println("Serving " + folder.getAbsolutePath() + " on http://localhost:" + PORT + "/");
	}
}
