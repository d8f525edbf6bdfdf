/*
 * Drives the ads through BeyondBridge's AD_* properties on a started DarkBlade, as the engine
 * does, and reads the resulting states back from the same properties. Each request is carried out
 * on the main looper, so the tests idle it before reading a state. Where an ad needs time to play,
 * they also advance the looper's clock.
 */
package com.telteza;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import jp.altemex.games.darkbladeex.activity.DarkBlade;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Issue 5: the ads through BeyondBridge's AD_* keys, with the ad SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsThroughBridgeTest {
	private ActivityController<DarkBlade> app;

	@Before
	public void start() {
		app = Robolectric.buildActivity(DarkBlade.class).setup();
		idle(0);
	}

	/**
	 * idleFor runs every main-looper task due within the given seconds of simulated time; 0 runs
	 * only what is due now.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String get(String key) {
		return BeyondBridge.getSystemProperty0(key);
	}

	@Test
	public void pointAndContinueVideosPlayToTheEnd() {
		for (String type : new String[] { "point", "continue" }) {
			// Each type's buffer key is its name upper-cased: "point" is read as
			// AD_VIDEO_BUFFER_STATE_POINT.
			assertEquals("OK", get("AD_VIDEO_BUFFER_STATE_" + type.toUpperCase()));
			BeyondBridge.setSystemProperty0("AD_VIDEO", type);
			idle(0);
			assertEquals("START", get("AD_VIDEO_STATE"));
			// Four simulated seconds are enough for the video to reach END.
			idle(4);
			assertEquals("END", get("AD_VIDEO_STATE"));
		}
	}

	@Test
	public void unknownVideoTypeIsCanceled() {
		BeyondBridge.setSystemProperty0("AD_VIDEO", "bonus");
		// There is no idle here: an unknown type is refused at the call itself.
		assertEquals("CANCEL", get("AD_VIDEO_STATE"));
	}

	@Test
	public void interstitialShowsAndEndsWhenClosed() throws Exception {
		assertEquals("OK", get("AD_INTERSTITIAL_BUFFER_STATE"));
		BeyondBridge.setSystemProperty0("AD_INTERSTITIAL", null);
		idle(0);
		assertEquals("START", get("AD_INTERSTITIAL_STATE"));
		ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
		idle(0);
		assertEquals("END", get("AD_INTERSTITIAL_STATE"));
		// a second ad asked for by the engine's thread: polled before it shows, the first one's
		// end is not reported
		Thread engine = new Thread(() -> BeyondBridge.setSystemProperty0("AD_INTERSTITIAL", null));
		engine.start();
		engine.join();
		// The new request resets the state at once, so the first ad's END is not read as this
		// one's. START follows only once the main looper runs.
		assertEquals("NONE", get("AD_INTERSTITIAL_STATE"));
		idle(0);
		assertEquals("START", get("AD_INTERSTITIAL_STATE"));
	}

	@Test
	public void bannerShowsAndHides() {
		View banner = CletStartTest.find(app.get().getWindow().getDecorView(), NendAdView.class);
		BeyondBridge.setSystemProperty0("AD_BANNER", "SHOW");
		idle(0);
		assertEquals(View.VISIBLE, banner.getVisibility());
		BeyondBridge.setSystemProperty0("AD_BANNER", "HIDE");
		idle(0);
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}
}
