/*
 * Runs the game's main activity under Robolectric with native graphics, alongside a local game
 * server and a local metrics server. It saves a PNG of the window, then takes the activity through
 * pause, stop and destroy. Both servers start before the activity so its connections find them,
 * and stop() shuts them down after each run.
 */
package jp.altemex.games.darkbladeex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import com.telteza.CletActivity;

import jp.altemex.g2metrics.standin.MetricsServer;
import jp.altemex.games.darkbladeex.activity.DarkBlade;
import jp.altemex.games.darkbladeex.server.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: runs DarkBlade under Robolectric through its lifecycle with the
 * stand-in engine and servers, prints the app's log and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DarkBladeStart {
	private MetricsServer metrics;

	@After
	public void stop() {
		// metrics is still null if starting the game server or the metrics server failed before it
		// was assigned.
		if (metrics != null) {
			metrics.stop();
		}
		GameServer.stop();
	}

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to the console.
		ShadowLog.stream = System.out;
		GameServer.start(GameServer.DEFAULT_PORT);
		metrics = MetricsServer.start(18090);
		ActivityController<DarkBlade> app = Robolectric.buildActivity(DarkBlade.class).setup();
		// The engine's start (its one frame) runs on AppThread, which ends after it.
		ReflectionHelpers.<Thread>getStaticField(CletActivity.class, "appThread").join(10000);
		// Lets main-looper tasks due within the next second run before the screen is captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = app.get().getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height would make createBitmap
		// throw.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality argument has no effect. The target directory must
			// already exist for the file to open.
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.pause().stop().destroy();
	}
}
