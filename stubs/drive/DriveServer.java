// Stand-in for the Google Drive server: answers the Drive v2 About request (GET /drive/v2/about)
// on 127.0.0.1 from a data folder. The bearer token names the account; the account's folder is
// <data folder>/<account name>/ and the bytes used are the total length of the files under it.
package drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class DriveServer {
	public static final long DEFAULT_QUOTA = 15L * 1024 * 1024 * 1024;

	private final HttpServer server;
	private final Path dataFolder;
	private final long quotaBytesTotal;

	/** Starts on 127.0.0.1 at the given port, 0 for a free one. */
	public DriveServer(Path dataFolder, long quotaBytesTotal, int port) throws IOException {
		this.dataFolder = dataFolder;
		this.quotaBytesTotal = quotaBytesTotal;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/drive/v2/about", this::about);
		server.start();
	}

	/** The root URL for the Drive client, http://127.0.0.1:PORT/. */
	public String getRootUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void about(HttpExchange exchange) throws IOException {
		String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (!authorization.startsWith("Bearer ")) {
			send(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Login Required\"}}");
			return;
		}
		String account = authorization.substring("Bearer ".length());
		Path folder = dataFolder.resolve(account);
		if (!Files.isDirectory(folder)) {
			send(exchange, 404, "{\"error\":{\"code\":404,\"message\":\"Unknown account\"}}");
			return;
		}
		long used;
		try (Stream<Path> files = Files.walk(folder)) {
			used = files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
		}
		// Drive sends int64 fields as JSON strings.
		send(exchange, 200, "{\"kind\":\"drive#about\",\"name\":\"" + account.split("@")[0]
				+ "\",\"rootFolderId\":\"root-" + account + "\",\"quotaBytesTotal\":\"" + quotaBytesTotal
				+ "\",\"quotaBytesUsedAggregate\":\"" + used + "\"}");
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
