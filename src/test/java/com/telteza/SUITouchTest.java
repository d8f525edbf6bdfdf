package com.telteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telteza.screen.KeyCode;
import com.telteza.screen.KeyPad;
import com.telteza.sui.AutomataX;
import com.telteza.sui.SUImanager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.altemex.games.darkbladeex.activity.DarkBlade;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The shipped SUI layout (res_pad/overlay.xml), shown by the engine's suishow, and the key pad of
 * the shipped res_pad/screen.cfg on the running DarkBlade, touched through real MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SUITouchTest {
	private static final int SOFT1 = KeyCode.getCode4String("SOFT1");
	private static final int UP = KeyCode.getCode4String("UP");
	// The engine's component types (SUImanager.COMPTYPE_*).
	private static final int COMP = 2, CUR_VIEWNAME = 6, TEXT_STRING = 7, BUTTON = 9;

	private View cletView;
	private AppThread at;

	@Before
	public void showLayout() throws Exception {
		cletView = Robolectric.buildActivity(DarkBlade.class).setup().get().view;
		at = CletActivity.appThread;
		// pltStart logs from AppThread whenever it gets there: let it end before the log is cleared.
		at.join(10000);
		// Runs on its own thread, as the engine's calls do, so the main looper has to run what the
		// call posts.
		fromEngine(() -> at.suishow("overlay.xml"));
		// Clears the log, so CletStartTest.engine() sees only this test's events.
		ShadowLog.clear();
	}

	@After
	public void hideLayout() throws Exception {
		// The shown layout is the SUI's static state: the next test's app would find it shown.
		fromEngine(() -> at.suihideall());
	}

	/** Runs the call on a thread of its own, as the engine's calls come, then runs the main looper. */
	private static <T> T fromEngine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// A call that never returns fails with a TimeoutException after ten seconds instead of
		// hanging the test.
		T result = task.get(10, TimeUnit.SECONDS);
		// Runs what the call posted to the main thread, so its changes are in place when
		// fromEngine returns.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static void fromEngine(Runnable call) throws Exception {
		// Executors.callable wraps the Runnable in a call that returns null.
		fromEngine(Executors.callable(call));
	}

	private static void touch(View target, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A tap on the layout's button (its rect in the layout, offset by its component's). */
	private void tapButton() {
		// (265,35) lies inside the button.
		touch(cletView, MotionEvent.ACTION_DOWN, 265, 35);
		touch(cletView, MotionEvent.ACTION_UP, 265, 35);
	}

	private Bitmap shot() {
		Bitmap b = Bitmap.createBitmap(cletView.getWidth(), cletView.getHeight(), Bitmap.Config.ARGB_8888);
		cletView.draw(new Canvas(b));
		return b;
	}

	@Test
	public void layoutShowsWithItsValueAndText() throws Exception {
		assertEquals("overlay", fromEngine(() -> at.suiGetValue(CUR_VIEWNAME, null)));
		assertEquals("0", fromEngine(() -> at.suiGetValue(COMP, "status")));
		fromEngine(() -> at.suiSetValue(COMP, "status", "1"));
		assertEquals("1", fromEngine(() -> at.suiGetValue(COMP, "status")));
		Bitmap before = shot();
		fromEngine(() -> at.suiSetValue(TEXT_STRING, "label", "HP 99"));
		assertFalse(before.sameAs(shot()));
	}

	@Test
	public void buttonTapSendsItsKeyAndNotATouch() {
		tapButton();
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + SOFT1 + " action=1",
				"BhandleKeyEvent key=" + SOFT1 + " action=2"), CletStartTest.engine());
	}

	@Test
	public void moveWithinJitterMarginIsSwallowedAndALongerOnePasses() {
		touch(cletView, MotionEvent.ACTION_DOWN, 265, 35);
		// A move of (2,3) stays within the margin, so the engine gets nothing beyond the press.
		touch(cletView, MotionEvent.ACTION_MOVE, 267, 38);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + SOFT1 + " action=1"), CletStartTest.engine());
		// Sliding off the button releases its key.
		touch(cletView, MotionEvent.ACTION_MOVE, 265, 100);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + SOFT1 + " action=1",
				"BhandleKeyEvent key=" + SOFT1 + " action=2"), CletStartTest.engine());
	}

	@Test
	public void buttonHiddenByTypeNineLetsTapsThroughUntilShown() throws Exception {
		fromEngine(() -> at.suiSetValue(BUTTON, "menu", "hide"));
		tapButton();
		fromEngine(() -> at.suiSetValue(BUTTON, "menu", "show"));
		tapButton();
		// While the button is hidden, the tap reaches the engine as a plain touch. Once it is
		// shown again, the tap becomes its key.
		assertEquals(Arrays.asList("BhandleTouchPress id=0 x=265 y=35", "BhandleTouchRelease id=0 x=265 y=35",
				"BhandleKeyEvent key=" + SOFT1 + " action=1", "BhandleKeyEvent key=" + SOFT1 + " action=2"),
				CletStartTest.engine());
	}

	@Test
	public void hideAndHideAllRemoveTheLayoutAndTapsReachTheEngine() throws Exception {
		// A layout that cannot be read leaves the shown one in place.
		fromEngine(() -> at.suishow("none.xml"));
		assertEquals("overlay", fromEngine(() -> at.suiGetValue(CUR_VIEWNAME, null)));
		fromEngine(() -> at.suihide("overlay.xml"));
		assertNull(fromEngine(() -> at.suiGetValue(CUR_VIEWNAME, null)));
		tapButton();

		fromEngine(() -> at.suishow("overlay.xml"));
		fromEngine(() -> at.suihideall());
		assertNull(fromEngine(() -> at.suiGetValue(CUR_VIEWNAME, null)));
		touch(cletView, MotionEvent.ACTION_DOWN, 265, 35);
		// The last touch was only a press, so the engine logs no release for it.
		assertEquals(Arrays.asList("BhandleTouchPress id=0 x=265 y=35", "BhandleTouchRelease id=0 x=265 y=35",
				"BhandleTouchPress id=0 x=265 y=35"), CletStartTest.engine());
	}

	@Test
	public void screenConfigKeyPadIsPlacedAndItsKeySendsPressAndRelease() {
		KeyPad pad = null;
		// If there is more than one KeyPad, the last one found is used.
		for (int i = 0; i < BeyondActivity.vg.getChildCount(); i++) {
			if (BeyondActivity.vg.getChildAt(i) instanceof KeyPad) {
				pad = (KeyPad) BeyondActivity.vg.getChildAt(i);
			}
		}
		// The game window and the UP key sit where screen.cfg puts them.
		assertEquals(360, cletView.getHeight());
		assertEquals(360, pad.getTop());
		assertEquals(130, pad.getChildAt(0).getLeft());
		assertEquals(5, pad.getChildAt(0).getTop());
		// The pad's top is 360 and the key's top within it is 5, so (160,380) is 30 right of the
		// key's left edge and 15 below its top.
		touch(BeyondActivity.vg, MotionEvent.ACTION_DOWN, 160, 380);
		touch(BeyondActivity.vg, MotionEvent.ACTION_UP, 160, 380);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + UP + " action=1",
				"BhandleKeyEvent key=" + UP + " action=2"), CletStartTest.engine());
	}

	@Test
	public void alphaOfAComponentWithAColorReachesItsFill() throws Exception {
		// A spot of the status component's fill, clear of its text and button.
		assertEquals(0xFFE0E0E0, shot().getPixel(220, 12));
		// setSuiAttribute is private, so it is called through reflection.
		Method set = SUImanager.class.getDeclaredMethod("setSuiAttribute", String.class, String.class, String.class);
		set.setAccessible(true);
		assertTrue((Boolean) set.invoke(SUImanager.getInstance(null), "status", "alpha", "128"));
		assertNotEquals(0xFFE0E0E0, shot().getPixel(220, 12));
	}

	@Test
	public void hangulTypingFormsCompoundVowelsAndKeepsEveryConsonant() {
		final int JAUM = AutomataX.HANGUL_JAUM, MOUM = AutomataX.HANGUL_MOUM;
		char[] comp = new char[1];
		// o then ae make wae.
		AutomataX a = new AutomataX();
		a.processAutomata(MOUM, 0x1169);
		a.processAutomata(MOUM, 0x1162);
		assertTrue(a.getComposingChar(comp));
		assertEquals("\u3159", a.getComposedString() + comp[0]);
		// g, a, then a doubled j (no final form) starts the next syllable: ga jja.
		a = new AutomataX();
		a.processAutomata(JAUM, 0x1100);
		a.processAutomata(MOUM, 0x1161);
		a.processAutomata(JAUM, 0x110d);
		a.processAutomata(MOUM, 0x1161);
		a.getComposingChar(comp);
		assertEquals("\uAC00\uC9DC", a.getComposedString() + comp[0]);
		// A lone vowel, a consonant, then a space: the consonant stays.
		a = new AutomataX();
		a.processAutomata(MOUM, 0x1161);
		a.processAutomata(JAUM, 0x1100);
		a.processAutomata(AutomataX.SPECIAL, ' ');
		// Letters that form no syllable come out as compatibility jamo (U+3131 block), not the
		// conjoining jamo that were fed in (U+1100 block).
		assertEquals("\u314F\u3131 ", a.getComposedString());
	}
}
