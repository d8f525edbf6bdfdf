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
import android.view.View;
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
	private static void onEngineThread(Runnable call) throws InterruptedException {
		Thread t = new Thread(call);
		t.start();
		t.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView() {
		for (int i = 0; i < BeyondActivity.vg.getChildCount(); i++) {
			if (BeyondActivity.vg.getChildAt(i) instanceof WebView) {
				return (WebView) BeyondActivity.vg.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void exitDialogAndInputBox() throws Exception {
		DarkBlade game = Robolectric.buildActivity(DarkBlade.class).setup().get();
		final AppThread app = CletActivity.appThread;

		// property.cfg has no use_hd_keypad: there is no input box
		assertEquals(-1, app.showInputBox(0));
		assertEquals(-1, app.getInputBoxString(new byte[32]));
		assertEquals(0, app.TMethodCall(0));

		onEngineThread(() -> app.knlshowExitDlg("Exit".toCharArray(), "Quit the game?".toCharArray()));
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		assertEquals("Quit the game?", shadowOf(dlg).getMessage().toString());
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
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("http://127.0.0.1:18431/news"), started.getData());
	}
}
