package jp.altemex.g2metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import jp.altemex.g2metrics.standin.MetricsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class G2MetricsTest {
	private MetricsServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The stand-in listens where the app's setting points.
		final String url = app.getPackageManager().getApplicationInfo(app.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(G2Metrics.META_SERVER_URL);
		server = MetricsServer.start(Uri.parse(url).getPort());
	}

	@After
	public void tearDown() {
		// This also ends the session when an assertion failed before the test's own notifyAppEnd.
		G2Metrics.notifyAppEnd();
		server.stop();
	}

	/** The launch, the end and the events' values are tested through the app (MetricsThroughAppTest). */
	@Test
	public void eventsGoInBatchesOfCountTheRestAtEnd() throws Exception {
		// Batches hold 2 events and the timer runs 60 seconds, so three events give one full batch
		// at once and one event at the end.
		server.setLogSetting(2, 60, false);
		G2Metrics.setApplication(app, false);
		// Lets the session start first (health check, launch, the start's send of what was queued):
		// a task queued after it on the single worker runs once all that is done.
		assertTrue(server.await("/launch", 1, 10000));
		ReflectionHelpers.<ExecutorService>getStaticField(G2Metrics.class, "worker").submit(() -> { }).get(10, TimeUnit.SECONDS);
		G2MPlayerTracking.trackFailMission("Stage-5", "TimeOver");
		G2MPlayerTracking.trackStartMission("Stage-6");
		G2MPlayerTracking.trackBuyItem("201-12", 1, 50);
		// A full batch goes out before the timer's 60 seconds.
		assertTrue(server.await("/log", 1, 5000));
		// Ending sends the event left below the batch size.
		G2Metrics.notifyAppEnd();

		final List<JsonObject> batches = server.received("/log");
		// 3 events: 2 sent when the batch filled, 1 sent at the end.
		assertEquals(2, batches.size());
		assertEquals(2, batches.get(0).getAsJsonArray("logs").size());
		assertEquals(1, batches.get(1).getAsJsonArray("logs").size());
	}

	@Test
	public void unhealthyServerGetsNothing() throws Exception {
		// The health check fails, so launch, events and end must all be withheld.
		server.setAvailable(false);
		G2Metrics.setApplication(app, false);
		G2MPlayerTracking.trackCompleteTutorial();
		G2Metrics.notifyAppEnd();

		assertEquals(0, server.received("/launch").size());
		assertEquals(0, server.received("/log").size());
		assertEquals(0, server.received("/end").size());
	}
}
