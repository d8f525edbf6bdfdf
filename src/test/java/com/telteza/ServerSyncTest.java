/*
 * Runs a local GameServer on its fixed port alongside a DarkBlade activity, then drives server
 * sync by writing keys through BeyondBridge.setSystemProperty0 and reading the results with
 * getSystemProperty0. Answers arrive asynchronously, so await idles the main looper between checks
 * to let work posted there run. The bridge keeps its setting and request queue in static fields,
 * which start() nulls by reflection so that nothing from an earlier test is read back. stop()
 * shuts the server down after every test.
 */
package com.telteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import jp.altemex.games.darkbladeex.activity.DarkBlade;
import jp.altemex.games.darkbladeex.activity.HelpActivity;
import jp.altemex.games.darkbladeex.activity.RewardActivity;
import jp.altemex.games.darkbladeex.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: server sync through BeyondBridge's properties, with the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {
	private ActivityController<DarkBlade> app;

	@Before
	public void start() throws Exception {
		// The bridge's statics outlive a test: forget the setting and the request queue.
		for (String name : new String[] { "mSetting", "mRequestQueue" }) {
			// Both fields are private statics, reached only through reflection.
			Field f = BeyondBridge.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		// Other developers' tests may hold the fixed port for a while.
		for (int i = 0;; i++) {
			// Makes up to 61 attempts, sleeping one second after each of the first 60 failures,
			// and then rethrows the last BindException.
			try {
				GameServer.start(GameServer.DEFAULT_PORT);
				break;
			} catch (BindException e) {
				if (i == 60) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		// The activity is built after the server is up, because it asks for the hosts as it
		// starts, as hostsAskedAtStartAreListed shows.
		app = Robolectric.buildActivity(DarkBlade.class).setup();
	}

	@After
	public void stop() {
		GameServer.stop();
	}

	/** Idles the main looper until cond holds, for at most five seconds. */
	static boolean await(BooleanSupplier cond) throws InterruptedException {
		// 250 rounds of 20 ms bound the wait to about five seconds. The final check returns false
		// rather than failing, which leaves the assertion to the caller.
		for (int i = 0; i < 250 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return cond.getAsBoolean();
	}

	@Test
	public void uidIsFetchedStoredAndReturned() throws Exception {
		// Before any fetch, UID reads as "0". Setting it with null starts a fetch, after which a
		// different value replaces it, and parseLong throws if that value is not a number.
		assertEquals("0", BeyondBridge.getSystemProperty0("UID"));
		BeyondBridge.setSystemProperty0("UID", null);
		assertTrue(await(() -> !BeyondBridge.getSystemProperty0("UID").equals("0")));
		Long.parseLong(BeyondBridge.getSystemProperty0("UID"));
	}

	@Test
	public void settingFillsValuesToastsNewVersionAndSetsReview() throws Exception {
		BeyondBridge.setSystemProperty0("SETTING", null);
		assertTrue(await(() -> BeyondBridge.getSystemProperty0("SETTING").equals("OK")));
		assertEquals("1", BeyondBridge.getSystemProperty0("SETTING_FRIEND"));
		assertEquals("1", BeyondBridge.getSystemProperty0("SETTING_RESERVATION"));
		assertTrue(await(() -> ShadowToast.getTextOfLatestToast() != null));
		// The toast must mention an update.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("アップデート"));

		BeyondBridge.setSystemProperty0("REVIEW", null);
		// No await is needed here: the review intent is read right after the property is set.
		Intent review = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(Uri.parse("market://details?id=jp.altemex.games.darkbladeex"), review.getData());
	}

	@Test
	public void hostsAskedAtStartAreListed() throws Exception {
		assertTrue(await(() -> BeyondBridge.getSystemProperty0("HOST").equals("1")));
		// The list holds comma-separated host:port pairs.
		assertEquals("127.0.0.1:18432,127.0.0.1:18433", BeyondBridge.getSystemProperty0("HOST_LIST"));
	}

	@Test
	public void serverDownGivesHostZeroAndSettingError() throws Exception {
		assertTrue(await(() -> BeyondBridge.getSystemProperty0("HOST").equals("1")));
		// With the server stopped, asking again makes HOST fall to "0" and SETTING read "ERROR"
		// instead of "OK".
		GameServer.stop();
		BeyondBridge.setSystemProperty0("HOST", null);
		BeyondBridge.setSystemProperty0("SETTING", null);
		assertTrue(await(() -> BeyondBridge.getSystemProperty0("HOST").equals("0")));
		assertEquals("ERROR", BeyondBridge.getSystemProperty0("SETTING"));
	}

	@Test
	public void helpAndRewardScreensShowTheirPagesAndReportClosingOnce() throws Exception {
		check("WEB_HELP", HelpActivity.class, "http://127.0.0.1:18431/help");
		check("WEB_REWARD", RewardActivity.class, "http://127.0.0.1:18431/reward");
	}

	private void check(String key, Class<? extends Activity> screen, String page) {
		BeyondBridge.setSystemProperty0(key, null);
		Intent intent = shadowOf(app.get()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> web = Robolectric.buildActivity(screen, intent).setup();
		// find searches the screen's view tree for its WebView.
		WebView view = (WebView) CletStartTest.find(web.get().getWindow().getDecorView(), WebView.class);
		assertEquals(page, shadowOf(view).getLastLoadedUrl());
		// While the screen is open, the key reads "0"; destroying it makes the next read "1", and
		// the read after that is "0" again, so each close is reported only once.
		assertEquals("0", BeyondBridge.getSystemProperty0(key));
		web.pause().stop().destroy();
		assertEquals("1", BeyondBridge.getSystemProperty0(key));
		assertEquals("0", BeyondBridge.getSystemProperty0(key));
	}
}
