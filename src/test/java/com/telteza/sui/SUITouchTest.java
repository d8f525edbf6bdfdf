package com.telteza.sui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.telteza.BeyondActivity;
import com.telteza.CletActivity;
import com.telteza.screen.KeyCode;
import com.telteza.screen.KeyPad;
import com.telteza.screen.Screen;
import com.telteza.screen.ScreenConfig;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import jp.altemex.games.darkbladeex.activity.DarkBlade;
import nanoxml.XMLElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The SUI overlay and a screen.cfg key pad on the running DarkBlade, touched through real
 * MotionEvents. SUI layouts and screen.cfg are read only from the APK's assets (res_pad/), which
 * ship none, so the layout is parsed as SUIView.loadXml parses a read file and put in place as
 * SUImanager.show puts a loaded view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SUITouchTest {
	private static final String LAYOUT = "<sui name='t'><rect x='0' y='0' width='480' height='800'/>"
			+ "<component><rect x='10' y='10' width='100' height='100'/><button key_code='UP'/></component>"
			+ "<component><web name='w'><rect x='0' y='400' width='200' height='100'/><attr url='about:blank'/></web></component>"
			+ "</sui>";
	private static final int UP = KeyCode.getCode4String("UP");

	private DarkBlade app;
	private View cletView;

	@Before
	public void showLayout() throws Exception {
		app = Robolectric.buildActivity(DarkBlade.class).setup().get();
		cletView = ReflectionHelpers.getField(app, "view");
		SUIView v = new SUIView();
		XMLElement e = new XMLElement();
		e.parseString(LAYOUT);
		v.xmlPath = "t.xml";
		assertTrue(v.make(e, v));
		ReflectionHelpers.setStaticField(SUImanager.class, "currentView", v);
		((Vector) ReflectionHelpers.getField(SUImanager.getInstance(null), "views")).add(v);
		shadowOf(Looper.getMainLooper()).idle();
		// pltStart logs from AppThread whenever it gets there: let it end before the log is cleared.
		ReflectionHelpers.<Thread>getStaticField(CletActivity.class, "appThread").join(10000);
		ShadowLog.clear();
	}

	private static void touch(View target, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
		target.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private static List<String> engine() {
		return ShadowLog.getLogsForTag("Engine").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void buttonTouchSendsItsKeyAndNotATouch() {
		touch(cletView, MotionEvent.ACTION_DOWN, 50, 50);
		touch(cletView, MotionEvent.ACTION_UP, 50, 50);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + UP + " action=1",
				"BhandleKeyEvent key=" + UP + " action=2"), engine());
	}

	@Test
	public void moveWithinJitterMarginIsSwallowedAndALongerOnePasses() {
		touch(cletView, MotionEvent.ACTION_DOWN, 50, 50);
		touch(cletView, MotionEvent.ACTION_MOVE, 52, 53);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + UP + " action=1"), engine());
		// Sliding off the button releases its key.
		touch(cletView, MotionEvent.ACTION_MOVE, 200, 50);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + UP + " action=1",
				"BhandleKeyEvent key=" + UP + " action=2"), engine());
	}

	private static boolean hasWebView() {
		ViewGroup vg = BeyondActivity.vg;
		for (int i = 0; i < vg.getChildCount(); i++) {
			if (vg.getChildAt(i) instanceof WebView) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void hideAllRemovesOverlayFontsAndWebView() {
		SUIFont font = new SUIFont();
		font.xmlPath = "f.xml";
		SUIFont.fonts.add(font);
		assertTrue(hasWebView());
		app.suihideall();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.suiGetValue(SUImanager.COMPTYPE_CUR_VIEWNAME, null));
		assertTrue(SUIFont.fonts.isEmpty());
		assertFalse(hasWebView());
		touch(cletView, MotionEvent.ACTION_DOWN, 50, 50);
		assertEquals(Arrays.asList("BhandleTouchPress id=0 x=50 y=50"), engine());
	}

	@Test
	public void screenConfigKeyButtonSendsPressAndRelease() {
		XMLElement e = new XMLElement();
		e.parseString("<screen value='P'><game_window x='0' y='0' width='240' height='320'/>"
				+ "<keypad><window x='0' y='320' width='240' height='100'/>"
				+ "<key_button key_code='UP'><window x='100' y='10' width='40' height='30'/></key_button></keypad></screen>");
		Screen s = new Screen();
		ReflectionHelpers.callInstanceMethod(new ScreenConfig(), "parseScreen",
				ClassParameter.from(Context.class, app), ClassParameter.from(Screen.class, s),
				ClassParameter.from(XMLElement.class, e));
		KeyPad pad = s.pads[0];
		// As ScreenConfig.makeScreen adds each pad over the game view.
		BeyondActivity.vg.addView(pad, new AbsoluteLayout.LayoutParams(240, 100, 0, 320));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The player rectangle and the key button sit where the config puts them.
		assertEquals(320, s.playerRect.height());
		assertEquals(100, pad.getChildAt(0).getLeft());
		assertEquals(10, pad.getChildAt(0).getTop());
		touch(BeyondActivity.vg, MotionEvent.ACTION_DOWN, 120, 345);
		touch(BeyondActivity.vg, MotionEvent.ACTION_UP, 120, 345);
		assertEquals(Arrays.asList("BhandleKeyEvent key=" + UP + " action=1",
				"BhandleKeyEvent key=" + UP + " action=2"), engine());
	}
}
