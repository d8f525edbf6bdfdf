/*
 * Runs the game's activity with a local metrics server on the port its settings name and checks
 * what reaches that server. It covers the launch and end calls, and the events the game raises
 * through system properties together with the named events they map to. Each test starts a fresh
 * server and activity, and ends the metrics session before stopping the server.
 */
package jp.altemex.g2metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telteza.BeyondBridge;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import jp.altemex.g2metrics.standin.MetricsServer;
import jp.altemex.games.darkbladeex.activity.DarkBlade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Issue 4: the game's metrics through the app, with the metrics server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MetricsThroughAppTest {
	private MetricsServer server;
	private ActivityController<DarkBlade> app;

	@Before
	public void start() throws Exception {
		// The app's setting names port 18090; other developers' tests may hold it for a while.
		for (int i = 0; server == null; i++) {
			try {
				server = MetricsServer.start(18090);
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		// Nothing goes out before the end: every event comes in the end's batch.
		server.setLogSetting(100, 60, false);
		app = Robolectric.buildActivity(DarkBlade.class).setup();
	}

	@After
	public void stop() {
		G2Metrics.notifyAppEnd();
		server.stop();
	}

	@Test
	public void launchAndEndReachServer() throws Exception {
		assertTrue(server.await("/launch", 1, 5000));
		assertEquals("jp.altemex.games.darkbladeex", server.received("/launch").get(0).get("package").getAsString());
		// Taking the activity through pause, stop and destroy is what the test relies on to send
		// /end.
		app.pause().stop().destroy();
		assertTrue(server.await("/end", 1, 5000));
		assertNotNull(server.received("/end").get(0).get("uuid"));
	}

	@Test
	public void flurryFormsArriveAsNamedEvents() throws Exception {
		for (String s : new String[] { "9002_x_5", "101_x_5_300", "102_x_5_2", "201_x_12_50", "9101_x_1_-2_7",
				"305_x_CashItem-33_480_0", "9002_x" }) {
			BeyondBridge.setSystemProperty0("FLURRY", s);
		}
		app.pause().stop().destroy();
		List<JsonObject> events = new ArrayList<JsonObject>();
		for (JsonObject e : server.events(null)) {
			// The time differs from run to run, so it is dropped before comparing.
			e.remove("time");
			events.add(e);
		}
		// Seven inputs give nine events, in order. For example, "101_x_5_300" yields end_mission
		// and a 300 currency gain, the charge form yields a charge and a zero-price buy_item, and
		// the last "9002_x" yields nothing.
		String[] expected = {
				"{event:start_mission,mission:Stage-5}",
				"{event:end_mission,mission:Stage-5}",
				"{event:get_game_currency,amount:300,reason:Stage-5_Clear}",
				"{event:fail_mission,mission:Stage-5,reason:TimeOver}",
				"{event:buy_item,item:'201-12',quantity:1,price:50}",
				"{event:use_game_currency,amount:50,item:'201-12'}",
				"{event:net_battle,data:{net_result:win,user_class:'7',class_gap:'2'}}",
				"{event:charge,product:CashItem-33,price:480,currency:JPY,quantity:1}",
				"{event:buy_item,item:CashItem-33,quantity:1,price:0}" };
		List<JsonObject> want = new ArrayList<JsonObject>();
		for (String s : expected) {
			want.add(JsonParser.parseString(s).getAsJsonObject());
		}
		// The list is compared in order, and each Gson object by its members regardless of member
		// order. Quoting such as '7' keeps a value a string where the unquoted form would parse as
		// a number.
		assertEquals(want, events);
	}
}
