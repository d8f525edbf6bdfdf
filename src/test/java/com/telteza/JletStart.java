package com.telteza;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's Jlet example command: starts JletActivity under Robolectric, which runs the Jlet
 * app named by main_class (com.telteza.HelloJlet) through MainLoop, writes the screen to
 * target/jlet_screen.png, then pauses, resumes and destroys it, printing the log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JletStart {
	@Test
	public void start() throws Exception {
		// Sends Robolectric's log to stdout, so the run prints it.
		ShadowLog.stream = System.out;
		ActivityController<JletActivity> c = Robolectric.buildActivity(JletActivity.class).setup();
		// Waits up to 500 × 20 ms = 10 s. There is no assert, so the screen is written even if the
		// app never became ACTIVE.
		for (int i = 0; i < 500 && (JletActivity.app == null || JletActivity.app.state != JletBridge.ACTIVE); i++) {
			Thread.sleep(20);
		}
		// Runs the work posted to the main looper, so the window has been laid out and has a size
		// before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = c.get().getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		// The path is relative to the working directory. FileOutputStream throws if target/ does
		// not exist.
		try (FileOutputStream out = new FileOutputStream("target/jlet_screen.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Also goes through a resume before the teardown.
		c.pause().resume().pause().stop().destroy();
		for (int i = 0; i < 500 && JletActivity.app.state != JletBridge.DESTROYED; i++) {
			Thread.sleep(20);
		}
		System.out.println("app state: " + JletActivity.app.state);
	}
}
