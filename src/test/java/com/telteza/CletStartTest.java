/*
 * Starts DarkBlade in Robolectric and checks launch setup, keys, touches, sensor readings,
 * lifecycle changes and purchases, mostly through the messages logged under the "Engine" tag.
 * Other tests in this package also use engine() and find(). Work the activity posts runs only when
 * the main looper is idled, so tests idle it, or poll with awaitEngine, before they read results.
 */
package com.telteza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.altemex.games.darkbladeex.activity.DarkBlade;
import jp.altemex.games.darkbladeex.ads.AdcolonyManager;
import jp.altemex.games.darkbladeex.store.PlayStore;

import net.nend.android.NendAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Issue 6: the app's start, input and lifecycle, through DarkBlade with the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CletStartTest {
	private ActivityController<DarkBlade> app;

	@Before
	public void start() {
		// The log is cleared before the start so that only this test's entries are counted.
		ShadowLog.clear();
		app = Robolectric.buildActivity(DarkBlade.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the engine's log messages in the order they were logged.
	 */
	static List<String> engine() {
		List<String> out = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
			out.add(item.msg);
		}
		return out;
	}

	/** Idles the main looper until the engine has logged msg, for at most five seconds. */
	static boolean awaitEngine(String msg) throws InterruptedException {
		// Each round runs the main looper so posted work can reach the engine, then sleeps 20 ms
		// to let other threads log; 250 rounds make up the five seconds.
		for (int i = 0; i < 250 && !engine().contains(msg); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// The log is checked once more so that a message logged during the last sleep still
		// counts.
		return engine().contains(msg);
	}

	@Test
	public void launchExtractsSoundsLoadsStoreAndAdsAndShowsGameWithBannerHidden() throws Exception {
		File files = app.get().getFilesDir();
		try (InputStream in = app.get().getAssets().open("res.dat");
				ZipInputStream zip = new ZipInputStream(in)) {
			ZipEntry e = zip.getNextEntry();
			// Only the archive's first entry is compared, byte for byte, with its extracted copy
			// in the files folder.
			assertArrayEquals(zip.readAllBytes(), Files.readAllBytes(new File(files, e.getName()).toPath()));
		}
		assertTrue(new File(files, "snd/57.mp3").isFile());
		assertTrue(CletActivity.appThread.getSoundMapKey("snd/1.mp3"));
		assertTrue(app.get().getStore() instanceof PlayStore);
		assertTrue(AdcolonyManager.getVideoAdBufferState("point"));
		assertTrue(BeyondActivity.vg.indexOfChild(app.get().view) >= 0);
		assertTrue(app.get().view.getWidth() > 0 && app.get().view.getHeight() > 0);
		View banner = find(app.get().getWindow().getDecorView(), NendAdView.class);
		// The banner is part of the layout but starts hidden.
		assertEquals(View.INVISIBLE, banner.getVisibility());
	}

	/**
	 * Searches depth-first and returns the first view of the given type in child order, or null
	 * when there is none.
	 */
	static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = find(g.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void secondStartDoesNotExtractAgain() {
		app.pause().stop().destroy();
		// This is a second launch after the first one was destroyed. Exactly one extraction
		// message across both launches shows that the second launch found the sounds already in
		// place.
		Robolectric.buildActivity(DarkBlade.class).setup();
		int extractions = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Jungsoo")) {
			if (item.msg.equals("readZipSound needUnzip true")) {
				extractions++;
			}
		}
		assertEquals(1, extractions);
	}

	@Test
	public void keysAndBackReachEngineAsWipiKeys() {
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		app.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		List<String> log = engine();
		// Press and release of the up key are expected as key -1 with actions 1 and 2; the back
		// press arrives as key 4 with action 1.
		assertTrue(log.contains("BhandleKeyEvent key=-1 action=1"));
		assertTrue(log.contains("BhandleKeyEvent key=-1 action=2"));
		assertTrue(log.contains("BhandleKeyEvent key=4 action=1"));
	}

	@Test
	public void touchesOnGameViewReachEngine() {
		View view = app.get().view;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 60, 0));
		List<String> log = engine();
		// Coordinates reach the engine unchanged, under pointer id 0.
		assertTrue(log.contains("BhandleTouchPress id=0 x=10 y=20"));
		assertTrue(log.contains("BhandleTouchDrag id=0 x=30 y=40"));
		assertTrue(log.contains("BhandleTouchRelease id=0 x=50 y=60"));
	}

	@Test
	public void accelerometerReachesEngineOnceTrackingStarts() {
		ShadowSensorManager sensors = shadowOf(app.get().mSensorManager);
		// The accelerometer is added before tracking starts, so the start has a sensor to register
		// for.
		sensors.addSensor(ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
		BeyondBridge.setSystemProperty0("SENSOR_TRACKING", "start");
		// Worked example: the reading g, 0, -g/2 is negated to -1 g, 0, +0.5 g and scaled to -100,
		// 0, 50, which the engine logs as id, x and y in that order.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(app.get().mSensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { SensorManager.GRAVITY_EARTH, 0, -SensorManager.GRAVITY_EARTH / 2 })
				.setTimestamp(1).build());
		// The legacy listener API hands the accelerometer over negated; readings are in 1/100 g.
		assertTrue(engine().toString(), engine().contains("BhandleMotionEvent id=-100 x=0 y=50"));
	}

	@Test
	public void pauseResumeAndFinishReachEngine() throws Exception {
		// pltStart logs from AppThread whenever it gets there: let it end before the log is cleared.
		CletActivity.appThread.join(10000);
		// Pause, resume, pause, stop and destroy give exactly these four entries: stop and destroy
		// together log a single pltFinish.
		ShadowLog.clear();
		app.pause().resume().pause().stop().destroy();
		assertEquals(List.of("pltPause", "pltResume", "pltPause", "pltFinish"), engine());
	}

	@Test
	public void purchaseEndsAsUnpaidBuyEvent() throws Exception {
		// Without IabHelper.setTestPaid(true), the purchase is expected to end unpaid as event -1.
		// Its type is null because PlayStore.sendBuyEvent passes none.
		CletActivity.appThread.setBuyItem("item_1", null);
		assertTrue(awaitEngine("BhandleBuyEvent event=-1 type=null"));
	}
}
