/*
 * Stand-in for the ad server (the vendor's server is not rebuilt here). An HTTP server on
 * 127.0.0.1 at a port chosen when it starts. On the ad request path it answers a known slot id
 * (the sid parameter) with its VAST document, stubs/server/vast.xml for "slot-1", whose URLs point
 * back here, and sets a uid cookie; an unknown slot gets 204. It serves the PNG files of
 * stubs/server, answers every other path with 200 (or with the status set for that path), and
 * keeps every request it received, in order.
 */
package com.bratanor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
	private static final Path FILES = Paths.get("stubs", "server");

	/** One received request: path with its query, and the Cookie header (null when none came). */
	public static class Request {
		public final String target;
		public final String cookie;

		Request(String target, String cookie) {
			this.target = target;
			this.cookie = cookie;
		}

		@Override
		public String toString() {
			return target + (cookie == null ? "" : "  [Cookie: " + cookie + "]");
		}
	}

	public final String adPath = "/req";
	/** VAST text per slot id; "{base}" stands for this server's http://127.0.0.1:port. */
	public final Map<String, String> slots = new ConcurrentHashMap<>();
	/** Status to answer on a path instead of the normal answer. */
	public final Map<String, Integer> statuses = new ConcurrentHashMap<>();
	public final List<Request> requests = new CopyOnWriteArrayList<>();
	public final String uid = UUID.randomUUID().toString().replace("-", "");

	private final HttpServer server;

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		slots.put("slot-1", new String(Files.readAllBytes(FILES.resolve("vast.xml")), StandardCharsets.UTF_8));
	}

	/** host:port, as the "host" key of initAd's JSON takes it. */
	public String host() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String base() {
		return "http://" + host();
	}

	/** The received requests whose path is the given one. */
	public List<Request> received(String path) {
		List<Request> found = new ArrayList<>();
		for (Request request : requests) {
			if (request.target.equals(path) || request.target.startsWith(path + "?")) {
				found.add(request);
			}
		}
		return found;
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(new Request(query == null ? path : path + "?" + query,
				exchange.getRequestHeaders().getFirst("Cookie")));

		int status = statuses.getOrDefault(path, 200);
		byte[] body = new byte[0];
		if (status == 200 && path.equals(adPath)) {
			String vast = slots.get(parameter(query, "sid"));
			if (vast == null) {
				status = 204;
			} else {
				body = vast.replace("{base}", base()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
				exchange.getResponseHeaders().add("Set-Cookie", "uid=" + uid + "; Path=/");
			}
		} else if (status == 200 && path.endsWith(".png") && Files.isRegularFile(FILES.resolve(path.substring(1)))) {
			body = Files.readAllBytes(FILES.resolve(path.substring(1)));
			exchange.getResponseHeaders().add("Content-Type", "image/png");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String parameter(String query, String name) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}
}
