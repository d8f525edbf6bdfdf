/*
 * Stand-in for the game's server (not available here): the user uid, system setting and system
 * host calls and the help and reward pages that BeyondBridge, HelpActivity and RewardActivity
 * use, under the base address set as "game_server" in res_pad/property.cfg. The setting and the
 * hosts come from the data file stubs/data/game_server.json; every uid call hands out a new uid.
 */
package jp.altemex.games.darkbladeex.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

import jp.altemex.games.darkbladeex.data.Host;
import jp.altemex.games.darkbladeex.data.Setting;

public class GameServer {
	/** The port of the address in res_pad/property.cfg. */
	public static final int DEFAULT_PORT = 18431;
	public static final String DATA_FILE = "stubs/data/game_server.json";

	private static HttpServer server;
	// Seeded from the clock so uids stay new across restarts of the stand-in.
	private static final AtomicLong lastUid = new AtomicLong(System.currentTimeMillis());

	/**
	 * Reads the data file and serves on 127.0.0.1:port (0 picks a free port). Returns the port
	 * bound.
	 */
	public static synchronized int start(int port) throws IOException {
		final Gson gson = new Gson();
		JsonObject data;
		try (Reader r = Files.newBufferedReader(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			data = gson.fromJson(r, JsonObject.class);
		}
		// Read into the app's own classes, so the answers have exactly their fields.
		final String setting = gson.toJson(gson.fromJson(data.get("setting"), Setting.class));
		final String hosts = gson.toJson(gson.fromJson(data.get("hosts"), Host[].class));

		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/user/uid", new Handler("application/json") {
			String body() {
				JsonObject user = new JsonObject();
				user.addProperty("uid", Long.toString(lastUid.incrementAndGet()));
				return user.toString();
			}
		});
		server.createContext("/system/setting", new Handler("application/json") {
			String body() {
				return setting;
			}
		});
		server.createContext("/system/host", new Handler("application/json") {
			String body() {
				return hosts;
			}
		});
		server.createContext("/help", new Handler("text/html") {
			String body() {
				return page("Help");
			}
		});
		server.createContext("/reward", new Handler("text/html") {
			String body() {
				return page("Reward");
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static String page(String title) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title
				+ "</h1></body></html>";
	}

	/** Answers GET on exactly its path; other paths 404, other methods 405. */
	private abstract static class Handler implements HttpHandler {
		private final String type;

		Handler(String type) {
			this.type = type;
		}

		abstract String body();

		public void handle(HttpExchange ex) throws IOException {
			int status = 200;
			byte[] out = new byte[0];
			if (!ex.getRequestURI().getPath().equals(ex.getHttpContext().getPath())) {
				status = 404;
			} else if (!ex.getRequestMethod().equals("GET")) {
				status = 405;
			} else {
				out = body().getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
			}
			ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		}
	}
}
