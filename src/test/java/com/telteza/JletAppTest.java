/*
 * Starts JletActivity under Robolectric with native graphics and checks how the loaded Jlet app
 * handles the screen, drawing primitives, the input queue and its lifecycle. start() waits until
 * the app's state is ACTIVE and then until its event queue eq0 is drained. taken() reads the last
 * n events straight from the queue's ring buffer, so each input test dispatches an Android event
 * and compares the four ints the loop consumed. Static state in JletActivity and BeyondActivity
 * outlives an activity, so reset() clears it before each test and end() tears the activity down if
 * the test has not.
 */
package com.telteza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * JletActivity running the example Jlet app (HelloJlet, named by the main_class string resource)
 * through MainLoop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JletAppTest {
	/** The activity with a main_class that names no class. */
	public static class NoAppActivity extends JletActivity {
		@Override
		protected String getMainClass() {
			// Only this subclass returns a name that no class has; JletActivity's own choice is
			// untouched.
			return "com.telteza.NoSuchJlet";
		}
	}

	/**
	 * Kept so that end() can destroy whichever activity the test built, including the
	 * NoAppActivity variant.
	 */
	private ActivityController<? extends JletActivity> c;

	@Before
	public void reset() {
		// These statics persist between tests in the same JVM; without clearing them, start()
		// could see the previous test's app already ACTIVE.
		JletActivity.app = null;
		JletActivity.isAppCreaed = false;
		BeyondActivity.gameDisplaySize = null;
	}

	@After
	public void end() {
		// A test that has already destroyed its activity, such as destroyReachesDestroyApp, must
		// not have it destroyed twice.
		if (c != null && !c.get().isDestroyed()) {
			c.pause().stop().destroy();
		}
	}

	private void start() throws Exception {
		c = Robolectric.buildActivity(JletActivity.class).setup();
		// The app starts on another thread, so this polls up to 250 times at 20 ms intervals,
		// about five seconds, for the app to exist and be ACTIVE.
		for (int i = 0; i < 250 && (JletActivity.app == null || JletActivity.app.state != JletBridge.ACTIVE); i++) {
			Thread.sleep(20);
		}
		assertEquals(JletBridge.ACTIVE, JletActivity.app.state);
		// Waits until the startup events have been taken, so that later calls to taken(n) see only
		// the test's own events.
		taken(0);
	}

	/** Waits until the loop has taken every queued event; returns the last n it took. */
	private static int[][] taken(int n) throws InterruptedException {
		EventQueueBridge eq = JletActivity.app.eq0;
		// left counts events that are queued but not yet taken by the loop.
		for (int i = 0; i < 250 && eq.left > 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(0, eq.left);
		int[][] r = new int[n][];
		for (int k = 0; k < n; k++) {
			// The code treats front as the slot of the last taken event, so the k-th of the last n
			// is at front - n + 1 + k. Masking with EVENT_BUFFER_COUNT - 1 wraps the index, and
			// each slot holds four ints. For example, if the count is 16, front is 0 and n is 2,
			// then k = 0 gives slot 15, which is buf[60..63].
			int pos = ((eq.front - n + 1 + k) & (EventQueueBridge.EVENT_BUFFER_COUNT - 1)) * 4;
			r[k] = new int[] {eq.buf[pos], eq.buf[pos + 1], eq.buf[pos + 2], eq.buf[pos + 3]};
		}
		return r;
	}

	@Test
	public void startsTheAppAndShowsItsScreen() throws Exception {
		start();
		assertTrue(JletActivity.app instanceof HelloJlet);
		// Idling the main looper runs pending layout and drawing work, so the view has its size
		// before it is drawn into the bitmap.
		shadowOf(Looper.getMainLooper()).idle();
		JletView v = JletActivity.view;
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		// The view stretches the app's screen to its own size.
		float sx = v.getWidth() / (float) LcduiBridge.screen_bm.getWidth();
		float sy = v.getHeight() / (float) LcduiBridge.screen_bm.getHeight();
		assertEquals(0xFF0000FF, shot.getPixel((int) (200 * sx), (int) (300 * sy)));
		assertEquals(0xFF00FF00, shot.getPixel((int) (40 * sx), (int) (80 * sy)));
		int line = shot.getPixel((int) (100 * sx), (int) (125 * sy));
		// Antialiasing can soften the line, so it only needs a strong red channel with weak green
		// and blue rather than exact red.
		assertTrue("red line", (line >> 16 & 0xFF) > 0xA0 && (line & 0xFFFF) < 0x60);
		boolean text = false;
		// There is no exact glyph position to check, so any pure white pixel in the 100-by-25
		// region counts as text.
		for (int x = 20; x < 120 && !text; x++) {
			for (int y = 20; y < 45 && !text; y++) {
				text = (shot.getPixel((int) (x * sx), (int) (y * sy)) & 0xFFFFFF) == 0xFFFFFF;
			}
		}
		assertTrue("text drawn", text);
	}

	@Test
	public void imagesByNameSubImagesFontsAndPolygons() throws Exception {
		start();
		// An image by name from the assets: the key pad's 60x30 blue UP key with its word in white.
		ImageBridge named = new ImageBridge();
		ImageBridge.createImage("/res_pad/key_up.png", named);
		assertEquals(60, named.getWidth());
		assertEquals(30, named.getHeight());
		assertEquals(0xFF3C64C8, named.bm.getPixel(2, 2));
		boolean word = false;
		// Scans all 1800 pixels row by row, with i % 60 as x and i / 60 as y, and stops at the
		// first white one.
		for (int i = 0; i < 60 * 30 && !word; i++) {
			word = named.bm.getPixel(i % 60, i / 60) == 0xFFFFFFFF;
		}
		assertTrue("word drawn on the key", word);
		// A 40x20 red image found only as the app's class resource (a stream that can't go back).
		ImageBridge classOnly = new ImageBridge();
		ImageBridge.createImage("pic.png", classOnly);
		assertEquals(40, classOnly.getWidth());
		assertEquals(0xFFC83C3C, classOnly.bm.getPixel(20, 10));

		FontBridge font = new FontBridge();
		font.init(FontBridge.FACE_SYSTEM, 0, FontBridge.SIZE_LARGE);
		ImageBridge img = new ImageBridge();
		ImageBridge.createImage2(60, 60, img);
		GraphicBridge g = new GraphicBridge();
		g.obj_ft = font;
		g.init(img, img);
		// The size and the clip's far corner are set by hand so they cover the whole 60x60 image.
		g.w = g.clipX2 = 60;
		g.h = g.clipY2 = 60;
		g.setColor(0xFFFFFF);
		g.drawString("Jlet", 0, 0, GraphicBridge.LEFT | GraphicBridge.TOP);
		assertTrue("text drawn with a font from init", lit(img.bm));

		g.setColor(0);
		// A round rect with zero corner radii fills the whole image black, clearing the text
		// first.
		g.fillRoundRect0(0, 0, 60, 60, 0, 0);
		g.setColor(0xFFFFFF);
		g.fillPolygon0(new int[] {20, 40, 40, 20}, new int[] {20, 20, 40, 40});
		assertEquals(0xFFFFFFFF, img.bm.getPixel(30, 30));
		// (15, 25) lies outside the square from (20,20) to (40,40), so a black pixel there shows
		// that the path did not start at the origin.
		assertEquals("no wedge from (0,0)", 0xFF000000, img.bm.getPixel(15, 25));

		ImageBridge sub = new ImageBridge();
		// The sub-image starts at (30,30), so its (5,5) is (35,35) inside the white square and its
		// (15,15) is (45,45) outside it.
		img.createSubImage0(30, 30, 20, 20, sub);
		assertEquals(20, sub.getWidth());
		assertEquals(0xFFFFFFFF, sub.bm.getPixel(5, 5));
		assertEquals(0xFF000000, sub.bm.getPixel(15, 15));
	}

	@Test
	public void graphicsOnACopyPlacesArcsPolygonsTextAndFonts() throws Exception {
		start();
		FontBridge font = new FontBridge();
		font.init(FontBridge.FACE_SYSTEM, 0, FontBridge.SIZE_LARGE);
		assertTrue("baseline below the top", font.getBaselinePosition() > 0);
		ImageBridge src = new ImageBridge();
		ImageBridge.createImage2(60, 60, src);
		// A target with no bitmap yet draws on its copy of src.
		ImageBridge img = new ImageBridge();
		GraphicBridge g = new GraphicBridge();
		g.obj_ft = font;
		g.init(img, src);
		g.w = g.clipX2 = 60;
		g.h = g.clipY2 = 60;
		g.setColor(0xFFFFFF);
		g.fillRoundRect0(0, 0, 10, 10, 0, 0);
		// img.bm exists only after init, so reading white here shows the fill landed on the copy.
		assertEquals(0xFFFFFFFF, img.bm.getPixel(5, 5));

		// A pie slice from 90 to 180 degrees, counter-clockwise: the upper left quarter.
		g.fillRoundRect0(0, 0, 60, 60, 0, 0);
		g.setColor(0);
		// (25,25) is in the upper left quarter and turns black; (35,35) is in the lower right and
		// stays white.
		g.arc(0, 0, 60, 60, 90, 90, true);
		assertEquals(0xFF000000, img.bm.getPixel(25, 25));
		assertEquals(0xFFFFFFFF, img.bm.getPixel(35, 35));

		g.fillRoundRect0(0, 0, 60, 60, 0, 0);
		g.setColor(0xFFFFFF);
		// A translation of 20 moves the 10x10 square to (20,20)-(30,30), which lights (25,25).
		// Resetting it to 0 afterwards keeps later draws in place.
		g.transX = g.transY = 20;
		g.fillPolygon0(new int[] {0, 10, 10, 0}, new int[] {0, 0, 10, 10});
		assertEquals("polygon moved by the translation", 0xFFFFFFFF, img.bm.getPixel(25, 25));
		g.transX = g.transY = 0;

		// Text on its baseline at y 30 stays above it; text with its bottom at y 59 shows.
		g.setColor(0);
		g.fillRoundRect0(0, 0, 60, 60, 0, 0);
		g.setColor(0xFFFFFF);
		g.drawString("Jlet", 0, 30, GraphicBridge.LEFT | GraphicBridge.BASELINE);
		boolean above = false, below = false;
		// Rows up to 30 count as above the baseline and rows from 32 as below; row 31 counts as
		// neither, so a pixel touching the row under the baseline does not fail the check.
		for (int i = 0; i < 60 * 60; i++) {
			boolean lit = (img.bm.getPixel(i % 60, i / 60) & 0xFFFFFF) != 0;
			above |= lit && i / 60 <= 30;
			below |= lit && i / 60 > 31;
		}
		assertTrue("text above its baseline", above && !below);
		g.setColor(0);
		g.fillRoundRect0(0, 0, 60, 60, 0, 0);
		g.setColor(0xFFFFFF);
		g.drawString("Jlet", 0, 59, GraphicBridge.LEFT | GraphicBridge.BOTTOM);
		assertTrue("text ending at its bottom", lit(img.bm));

		// Sizes with no user setting keep their own size.
		java.lang.reflect.Field user = com.telteza.screen.ScreenConfig.class.getDeclaredField("userFontSize");
		user.setAccessible(true);
		// userFontSize is a private static set by reflection to three sizes; the finally block
		// restores null so later tests see no user setting.
		user.set(null, new int[] {10, 12, 14});
		try {
			FontBridge big = new FontBridge();
			big.init(FontBridge.FACE_SYSTEM, 0, FontBridge.SIZE_BIG);
			// The paint's text size must equal the SIZE_BIG constant itself, with zero tolerance.
			assertEquals(FontBridge.SIZE_BIG, big.font_paint.getTextSize(), 0f);
		} finally {
			user.set(null, null);
		}
	}

	@Test
	public void keysAreQueuedAndTaken() throws Exception {
		start();
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		// Each key event becomes one queued entry of four ints, starting with type and action; a
		// press and a release of DPAD_UP both carry -1 as the third int.
		int[][] e = taken(2);
		assertArrayEquals(new int[] {EventQueueBridge.KEY_EVENT, EventQueueBridge.KEY_PRESSED, -1, 0}, e[0]);
		assertArrayEquals(new int[] {EventQueueBridge.KEY_EVENT, EventQueueBridge.KEY_RELEASED, -1, 0}, e[1]);
	}

	@Test
	public void touchesAreScaledQueuedAndTaken() throws Exception {
		start();
		// As createStarter sets it for a 240-wide game display in a 480-wide player.
		JletActivity.view.setScaleRatio(0.5f, 0.5f);
		long t = SystemClock.uptimeMillis();
		JletActivity.view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 60, 0));
		assertArrayEquals(new int[] {EventQueueBridge.POINTER_EVENT, EventQueueBridge.POINT_PRESSED, 50, 30}, taken(1)[0]);
	}

	@Test
	public void sensorReadingsAreQueuedAndTaken() throws Exception {
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		android.hardware.Sensor acc = ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before start() so that it exists when the activity starts.
		shadowOf(sm).addSensor(acc);
		start();
		// Tracking is switched on through the bridge's system property before any reading is sent.
		BeyondBridge.setSystemProperty0("SENSOR_TRACKING", "start");
		// Readings are queued as negated hundredths: 1.5 becomes -150, 9.8 becomes -980 and 0.25
		// becomes -25.
		shadowOf(sm).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(acc, new float[] {1.5f, 9.8f, 0.25f}).build());
		// Android's legacy accelerometer listener gets the readings negated.
		assertArrayEquals(new int[] {EventQueueBridge.SENSOR_EVENT, -150, -980, -25}, taken(1)[0]);
	}

	@Test
	public void pauseAndResumePostTheAppEventsOnce() throws Exception {
		start();
		EventQueueBridge eq = JletActivity.app.eq0;
		// rear advances by one for each queued event. The lifecycle pause and a direct onAppPause
		// both run, as do both resumes, yet rear must grow by only two, so repeating a transition
		// posts nothing.
		int rear = eq.rear;
		c.pause();
		c.get().onAppPause();
		c.resume();
		c.get().onAppResume();
		assertEquals(rear + 2, eq.rear);
		int[][] e = taken(2);
		assertArrayEquals(new int[] {EventQueueBridge.APP_EVENT, EventQueueBridge.APP_STOP, 0, 0}, e[0]);
		assertArrayEquals(new int[] {EventQueueBridge.APP_EVENT, EventQueueBridge.APP_RESUME, 0, 0}, e[1]);
	}

	@Test
	public void destroyReachesDestroyApp() throws Exception {
		start();
		c.pause().stop().destroy();
		// Destruction finishes on the app's thread, so this polls for up to about five seconds for
		// DESTROYED.
		for (int i = 0; i < 250 && JletActivity.app.state != JletBridge.DESTROYED; i++) {
			Thread.sleep(20);
		}
		assertEquals(JletBridge.DESTROYED, JletActivity.app.state);
		assertTrue(ShadowLog.getLogsForTag("HelloJlet").stream().anyMatch(l -> l.msg.equals("destroyApp true")));
	}

	@Test
	public void aMissingMainClassDoesNotCrashTheActivity() throws Exception {
		c = Robolectric.buildActivity(NoAppActivity.class).setup();
		// Waits for MainLoop's first log line, which must name the missing class.
		for (int i = 0; i < 250 && ShadowLog.getLogsForTag("MainLoop").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertTrue(ShadowLog.getLogsForTag("MainLoop").get(0).msg.contains("com.telteza.NoSuchJlet"));
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing, resuming and drawing the window with no app loaded must neither throw nor
		// finish the activity.
		c.pause().resume();
		assertFalse(c.get().isFinishing());
		c.get().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	/** Whether any pixel of the 60x60 image is not black. */
	private static boolean lit(Bitmap bm) {
		// Only the RGB bits are tested, so a black pixel with any alpha counts as unlit.
		for (int i = 0; i < 60 * 60; i++) {
			if ((bm.getPixel(i % 60, i / 60) & 0xFFFFFF) != 0) return true;
		}
		return false;
	}
}
