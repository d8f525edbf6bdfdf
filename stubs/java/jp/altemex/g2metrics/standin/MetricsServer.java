/*
 * Stand-in for the G2Metrics analytics server (not available here). A plain HTTP server on
 * 127.0.0.1 answering the calls jp.altemex.g2metrics.G2Metrics makes, and keeping what it receives
 * so that a test or a try can read it back:
 *   GET  /health       {"status":1} while available (setAvailable), else {"status":0}
 *   GET  /log_setting  {"count":..,"interval":..,"useSsl":..} as set by setLogSetting
 *   POST /launch       keeps the body, answers a new session {"uuid":"..."}
 *   POST /log          keeps the batch {"uuid":..,"logs":[event, ...]}, answers {}
 *   POST /end          keeps the body {"uuid":..}, answers {}
 */
package jp.altemex.g2metrics.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class MetricsServer {
	private final HttpServer server;
	/** Requests kept in arrival order: path and JSON body. */
	private final List<String> paths = new ArrayList<String>();
	private final List<JsonObject> bodies = new ArrayList<JsonObject>();
	private boolean available = true;
	private int count = 10;
	private int interval = 5;
	private boolean useSsl = false;

	private MetricsServer(final HttpServer server) {
		this.server = server;
	}

	/** Starts the server on 127.0.0.1:port (0 picks a free port). */
	public static MetricsServer start(final int port) throws IOException {
		final HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final MetricsServer metrics = new MetricsServer(http);
		http.createContext("/", metrics::handle);
		http.start();
		return metrics;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The log settings the server hands out: batch size, timer interval in seconds, SSL use. */
	public synchronized void setLogSetting(final int count, final int interval, final boolean useSsl) {
		this.count = count;
		this.interval = interval;
		this.useSsl = useSsl;
	}

	/** Whether the health check reports the server as taking logs. */
	public synchronized void setAvailable(final boolean available) {
		this.available = available;
	}

	/** Bodies received on a path ("/launch", "/log", "/end"), in order. */
	public synchronized List<JsonObject> received(final String path) {
		final List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = 0; i < paths.size(); i++) {
			if (paths.get(i).equals(path)) {
				out.add(bodies.get(i));
			}
		}
		return out;
	}

	/** Events of every batch received, in order; name null for all, else only events so named. */
	public synchronized List<JsonObject> events(final String name) {
		final List<JsonObject> out = new ArrayList<JsonObject>();
		for (final JsonObject batch : received("/log")) {
			for (final JsonElement e : batch.getAsJsonArray("logs")) {
				final JsonObject event = e.getAsJsonObject();
				if (name == null || name.equals(event.get("event").getAsString())) {
					out.add(event);
				}
			}
		}
		return out;
	}

	/** Waits up to timeoutMs until at least n bodies came on path; true when they did. */
	public synchronized boolean await(final String path, final int n, final long timeoutMs) throws InterruptedException {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (received(path).size() < n) {
			final long left = end - System.currentTimeMillis();
			if (left <= 0) {
				return false;
			}
			wait(left);
		}
		return true;
	}

	private void handle(final HttpExchange ex) throws IOException {
		final String path = ex.getRequestURI().getPath();
		final String method = ex.getRequestMethod();
		final JsonObject answer = new JsonObject();
		int status = 200;
		synchronized (this) {
			if (method.equals("GET") && path.equals("/health")) {
				answer.addProperty("status", available ? 1 : 0);
			} else if (method.equals("GET") && path.equals("/log_setting")) {
				answer.addProperty("count", count);
				answer.addProperty("interval", interval);
				answer.addProperty("useSsl", useSsl);
			} else if (method.equals("POST") && (path.equals("/launch") || path.equals("/log") || path.equals("/end"))) {
				final JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
				if (path.equals("/log") && !(body.get("logs") instanceof JsonArray)) {
					status = 400;
				} else {
					paths.add(path);
					bodies.add(body);
					if (path.equals("/launch")) {
						answer.addProperty("uuid", UUID.randomUUID().toString());
					}
					notifyAll();
				}
			} else {
				status = 404;
			}
		}
		final byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out.length);
		final OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static String read(final InputStream in) throws IOException {
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		final byte[] b = new byte[1024];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		return buf.toString("UTF-8");
	}
}
