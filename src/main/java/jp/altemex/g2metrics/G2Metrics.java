package jp.altemex.g2metrics;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Analytics client. setApplication starts a session on a worker thread: the server's health is
 * checked and its log settings taken (NetHealthCheck), the launch is reported (Launch) and a timer
 * sends the queued events every "interval" seconds (StartTimer). Tracked events are sent in batches
 * of at most "count" (SendLog), also as soon as "count" are queued. notifyAppEnd sends what is left,
 * reports the end and closes the session.
 * The server's address comes from the application's meta-data {@link #META_SERVER_URL}; without
 * it, or when the server is not healthy, the session stays offline and events are dropped.
 */
public final class G2Metrics {
	private static final String TAG = "G2Metrics";
	/** Application meta-data naming the metrics server's base URL. */
	static final String META_SERVER_URL = "jp.altemex.g2metrics.SERVER_URL";
	/** Health-check status of a server that takes logs. */
	static final int STATUS_AVAILABLE = 1;
	private static final int TIMEOUT_MS = 5000;

	/**
	 * Non-null only while a session is open; read and swapped under the class lock.
	 */
	private static ScheduledExecutorService worker;
	private static String serverUrl;
	private static String packageName;
	private static String versionName;
	private static boolean debugLog;
	private static volatile String gcmSenderId;
	private static volatile String uuid;
	private static volatile ResponseLogSetting logSetting;
	/** No session yet, no server, or the session ended: events are dropped. */
	private static volatile boolean offline = true;
	/**
	 * Guarded by its own monitor, not the class lock.
	 */
	private static final LinkedList<JSONObject> queue = new LinkedList<JSONObject>();

	private G2Metrics() {
	}

	/**
	 * Starts a session for the application; a second call before notifyAppEnd does nothing.
	 */
	public static synchronized void setApplication(final Application application, final boolean debug) {
		if (worker != null) {
			return;
		}
		debugLog = debug;
		packageName = application.getPackageName();
		// State from any earlier session is reset here, before the worker exists.
		serverUrl = null;
		try {
			final PackageManager pm = application.getPackageManager();
			final ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				serverUrl = info.metaData.getString(META_SERVER_URL);
			}
			versionName = pm.getPackageInfo(packageName, 0).versionName;
		} catch (final PackageManager.NameNotFoundException e) {
			Log.w(TAG, "package info: " + e);
		}
		uuid = null;
		logSetting = null;
		// With a server URL, events are queued at once, even before the health check answers.
		offline = serverUrl == null;
		worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable r) {
				final Thread t = new Thread(r, TAG);
				// Daemon, so the worker never keeps the process alive.
				t.setDaemon(true);
				return t;
			}
		});
		// The single-thread worker runs this first, and all later work after it in order.
		submit(Work.NetHealthCheck);
	}

	/**
	 * Keeps the GCM sender id; it goes with the launch report.
	 */
	public static void setGcmSenderId(final String senderId) {
		gcmSenderId = senderId;
	}

	/**
	 * Sends the queued events, reports the app's end and closes the session, waiting a bounded time
	 * for these to finish.
	 */
	public static void notifyAppEnd() {
		final ScheduledExecutorService w;
		synchronized (G2Metrics.class) {
			// Taking the worker under the lock means submit and StartTimer schedule nothing more,
			// and a later setApplication can open a new session.
			w = worker;
			worker = null;
		}
		if (w == null) {
			return;
		}
		// Runs after the work already queued on the worker.
		w.execute(new Runnable() {
			@Override
			public void run() {
				if (!offline) {
					sendLogs();
					post(serverUrl + "/end", session(new JSONObject()));
				}
				offline = true;
				synchronized (queue) {
					queue.clear();
				}
			}
		});
		// Shutdown cancels the fixed-delay timer under the executor's default policy.
		w.shutdown();
		try {
			// Waits at most 15000 ms; an interrupt is passed back to the caller's thread.
			w.awaitTermination(3 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Queues one event from G2MPlayerTracking; a full batch is sent at once.
	 */
	static void track(final JSONObject event) {
		if (offline) {
			return;
		}
		final int size;
		synchronized (queue) {
			queue.add(event);
			size = queue.size();
		}
		final ResponseLogSetting setting = logSetting;
		// Until log settings arrive, no batch is triggered here; StartTimer sends what has queued.
		if (setting != null && size >= setting.count) {
			submit(Work.SendLog);
		}
	}

	/**
	 * Synchronized with the swap in notifyAppEnd, so nothing is handed to a worker that has been
	 * shut down.
	 */
	private static synchronized void submit(final Work work) {
		if (worker == null) {
			return;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				perform(work);
			}
		});
	}

	private static void perform(final Work work) {
		if (offline) {
			return;
		}
		switch (work) {
		case NetHealthCheck:
			final ResponseHealthCheck health = get(serverUrl + "/health", ResponseHealthCheck.class);
			// status is checked for null before comparing, so a missing field does not throw on
			// unboxing.
			if (health != null && health.status != null && health.status == STATUS_AVAILABLE) {
				logSetting = get(serverUrl + "/log_setting", ResponseLogSetting.class);
			}
			// Also reached when the health check passed but the log settings request failed.
			if (logSetting == null) {
				Log.w(TAG, "metrics server not available; events are dropped");
				offline = true;
				synchronized (queue) {
					queue.clear();
				}
				return;
			}
			// Run inline on the worker, so Launch has finished before any batch goes out.
			perform(Work.Launch);
			perform(Work.StartTimer);
			break;

		case Launch:
			final JSONObject launch = new JSONObject();
			try {
				launch.put("package", packageName);
				launch.put("version", versionName);
				launch.put("gcmSenderId", gcmSenderId);
				launch.put("debug", debugLog);
			} catch (final JSONException e) {
				throw new IllegalStateException(e);
			}
			// A failed post gives null and no uuid; later bodies then carry no "uuid" key.
			final ResponseG2MCode code = ApiEntityBase.fromJson(post(serverUrl + "/launch", launch), ResponseG2MCode.class);
			if (code != null) {
				uuid = code.uuid;
			}
			break;

		case StartTimer:
			// In seconds, with a fixed delay: with interval 30, each send starts 30 s after the
			// previous one finished.
			final long interval = logSetting.interval;
			synchronized (G2Metrics.class) {
				// The worker is already null if notifyAppEnd ran meanwhile; then no timer is set.
				if (worker != null) {
					worker.scheduleWithFixedDelay(new Runnable() {
						@Override
						public void run() {
							perform(Work.SendLog);
						}
					}, interval, interval, TimeUnit.SECONDS);
				}
			}
			// Events tracked while the session started go out now.
			perform(Work.SendLog);
			break;

		case SendLog:
			sendLogs();
			break;
		}
	}

	/**
	 * Sends every queued event, "count" at a time; a batch that fails goes back to the queue's head.
	 */
	private static void sendLogs() {
		final ResponseLogSetting setting = logSetting;
		if (setting == null) {
			return;
		}
		// Only a leading "http:" is swapped, so an https URL stays as it is.
		final String logUrl = (setting.useSsl ? serverUrl.replaceFirst("^http:", "https:") : serverUrl) + "/log";
		while (true) {
			final List<JSONObject> batch = new ArrayList<JSONObject>();
			synchronized (queue) {
				// With count 50 and 120 queued, batches go as 50, 50 and 20. A count of 0 or less
				// sends nothing.
				while (batch.size() < setting.count && !queue.isEmpty()) {
					batch.add(queue.removeFirst());
				}
			}
			if (batch.isEmpty()) {
				return;
			}
			final JSONObject body = session(new JSONObject());
			try {
				body.put("logs", new JSONArray(batch));
			} catch (final JSONException e) {
				throw new IllegalStateException(e);
			}
			if (post(logUrl, body) == null) {
				synchronized (queue) {
					// A failed batch goes back in front in its order, and sending stops until the
					// next trigger.
					queue.addAll(0, batch);
				}
				return;
			}
		}
	}

	private static JSONObject session(final JSONObject body) {
		try {
			// A null uuid leaves the key out.
			body.put("uuid", uuid);
		} catch (final JSONException e) {
			throw new IllegalStateException(e);
		}
		return body;
	}

	private static <T extends ApiEntityBase> T get(final String url, final Class<T> type) {
		final String body = request("GET", url, null);
		return body == null ? null : ApiEntityBase.fromJson(body, type);
	}

	private static String post(final String url, final JSONObject body) {
		return request("POST", url, body.toString());
	}

	/**
	 * Returns the response body, or null when the request fails or the answer is not 200.
	 */
	private static String request(final String method, final String url, final String body) {
		// Only 200 counts as success; each request has 5 s to connect and 5 s to read.
		HttpURLConnection c = null;
		try {
			if (debugLog) {
				Log.d(TAG, method + " " + url + (body == null ? "" : " " + body));
			}
			c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT_MS);
			c.setReadTimeout(TIMEOUT_MS);
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				final OutputStream out = c.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, method + " " + url + ": HTTP " + c.getResponseCode());
				return null;
			}
			final InputStream in = c.getInputStream();
			final ByteArrayOutputStream res = new ByteArrayOutputStream();
			final byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				res.write(buf, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8, the charset the request body is sent in.
			return res.toString("UTF-8");
		} catch (final IOException e) {
			Log.w(TAG, method + " " + url + ": " + e);
			return null;
		} finally {
			if (c != null) {
				c.disconnect();
			}
		}
	}
}
