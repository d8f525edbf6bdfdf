package com.telteza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import jp.altemex.games.darkbladeex.activity.DarkBlade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The engine's dialog, input box, web view and link callbacks on the running app, called from a
 * thread of their own as the engine calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineDialogsWebTest {
	/**
	 * Unlike fromEngine, an exception in call is not carried back; the thread just ends. After
	 * five seconds the test goes on, then runs what the call posted.
	 */
	private static void onEngineThread(Runnable call) throws InterruptedException {
		Thread t = new Thread(call);
		t.start();
		t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView() {
		// The first WebView child of vg, or null when none is shown.
		for (int i = 0; i < BeyondActivity.vg.getChildCount(); i++) {
			if (BeyondActivity.vg.getChildAt(i) instanceof WebView) {
				return (WebView) BeyondActivity.vg.getChildAt(i);
			}
		}
		return null;
	}

	/** What the soft keyboard does: text goes to the focused view's input connection. */
	private static void type(String text) {
		// Idles first so the box has taken focus before the text is sent.
		shadowOf(Looper.getMainLooper()).idle();
		// A newCursorPosition of 1 puts the cursor after the text.
		BeyondActivity.vg.findFocus().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
	}

	private static void pressEnter(DarkBlade game) {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void exitDialogAndInputBox() throws Exception {
		DarkBlade game = Robolectric.buildActivity(DarkBlade.class).setup().get();
		final AppThread app = CletActivity.appThread;

		// The engine shows the input box, the user types into it and presses Enter, which reaches
		// the engine; then the engine reads the text back.
		byte[] text = new byte[32];
		assertEquals(0, app.showInputBox(0));
		type("hello");
		// Nothing reads back before Enter.
		assertEquals(0, app.getInputBoxString(text));
		pressEnter(game);
		// Enter reaches the engine as key -5 with action 1.
		assertTrue(CletStartTest.engine().contains("BhandleKeyEvent key=-5 action=1"));
		// The count is the number of bytes copied into text.
		assertEquals(5, app.getInputBoxString(text));
		assertEquals("hello", new String(text, 0, 5));
		// After hideInputBox a second entry returns only its own text.
		app.hideInputBox();
		assertEquals(0, app.showInputBox(0));
		type("abc");
		assertEquals(0, app.getInputBoxString(text));
		pressEnter(game);
		assertEquals(3, app.getInputBoxString(text));
		assertEquals("abc", new String(text, 0, 3));
		// The box lies behind the game view: a tap over it reaches the engine.
		View box = BeyondActivity.getInputBox();
		long t = SystemClock.uptimeMillis();
		// A press at the box's centre.
		BeyondActivity.vg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				(box.getLeft() + box.getRight()) / 2, (box.getTop() + box.getBottom()) / 2, 0));
		assertTrue(CletStartTest.engine().stream().anyMatch(m -> m.startsWith("BhandleTouchPress")));
		assertEquals(0, app.TMethodCall(0));

		// Title and message go as char arrays.
		onEngineThread(() -> app.knlshowExitDlg("Exit".toCharArray(), "Quit the game?".toCharArray()));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Quit the game?", shadowOf(dlg).getMessage().toString());
		// The positive button finishes the activity.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void webViewAndUrl() throws Exception {
		DarkBlade game = Robolectric.buildActivity(DarkBlade.class).setup().get();
		final AppThread app = CletActivity.appThread;

		onEngineThread(() -> app.suishow("overlay.xml"));
		onEngineThread(() -> AppThread.showWeb("http://127.0.0.1:18431/help"));
		WebView web = webView();
		assertNotNull(web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://127.0.0.1:18431/help", shadowOf(web).getLastLoadedUrl());
		// hiding the shown SUI layout removes the web page
		onEngineThread(app::suihideall);
		assertEquals(null, webView());

		onEngineThread(() -> app.openUrl("http://127.0.0.1:18431/news"));
		// openUrl hands the address to another app through an ACTION_VIEW intent.
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18431/news"), started.getData());
	}
}
