package com.evlevan.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's resource server (store catalogue, artwork, previews, pack archives, the
 * AI model, the video config): a small HTTP server on 127.0.0.1 that answers GET requests with
 * the files of one folder of this machine (404 when there is none). The preference
 * resource_server_base_url points the app at {@link #getBaseUrl()}.
 * <p>
 * By hand: java -cp target/classes com.evlevan.standin.ResourceServer FOLDER [PORT]
 */
public final class ResourceServer {

	private final HttpServer server;

	/**
	 * Serves root on 127.0.0.1; port 0 picks a free one.
	 */
	public ResourceServer(File root, int port) throws IOException {
		final File rootDir = root.getCanonicalFile();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			final String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8.name());
			final File file = new File(rootDir, path).getCanonicalFile();
			final boolean found = "GET".equals(exchange.getRequestMethod()) && file.isFile()
					&& file.getPath().startsWith(rootDir.getPath() + File.separator);
			if (!found) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			final byte[] body = Files.readAllBytes(file.toPath());
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/**
	 * The folder's URL, ending with "/".
	 */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		final ResourceServer server = new ResourceServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
	}
}
