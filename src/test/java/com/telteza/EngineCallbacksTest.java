/*
 * Calls AppThread's engine-facing methods on a started DarkBlade from worker threads and checks
 * their effects on views, bitmaps, audio, media players, device services, properties, resource
 * loading and purchases. Before the activity starts, every MediaPlayer is hooked so that its data
 * sources are counted and it throws on calls made in a wrong state. fromEngine runs each call off
 * the main thread, idles the main looper so the work the call posted runs before the asserts, and
 * rethrows any failure from the worker. Sound and media results are read from the AudioPool and
 * Engine log tags.
 */
package com.telteza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import jp.altemex.games.darkbladeex.activity.DarkBlade;
import jp.altemex.games.darkbladeex.store.util.IabHelper;
import nanoxml.XMLElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

/**
 * The engine's callbacks (AppThread's public methods) on the running DarkBlade, called as the
 * engine calls them: through CletActivity.appThread, from a thread of its own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineCallbacksTest {
	private DarkBlade app;
	private AppThread at;
	/** Media sources handed to any MediaPlayer; ShadowMediaPlayer asks for each one. */
	private final AtomicInteger sources = new AtomicInteger();
	/** Every MediaPlayer made, each throwing on a call in a wrong state, as a device does. */
	private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();

	@Before
	public void start() throws Exception {
		// Every source is reported as a 1000 ms clip with no preparation delay, and counted, so a
		// test can tell how many sounds reached a player.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			sources.incrementAndGet();
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		// Hooked before setup so that players made during launch are tracked too.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(shadow);
		});
		app = Robolectric.buildActivity(DarkBlade.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		at = CletActivity.appThread;
	}

	/** Runs r on a thread of its own, as the engine's calls come, then runs the main looper. */
	private static void fromEngine(Runnable r) throws Exception {
		// A one-slot array carries the worker's failure out of the lambda. It is rethrown after
		// the looper runs, so the test fails with the engine-side cause.
		Throwable[] failed = new Throwable[1];
		Thread t = new Thread(() -> {
			try {
				r.run();
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		t.start();
		// Waits up to ten seconds. The main looper is idled afterwards because the call may only
		// have posted its UI work.
		t.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		if (failed[0] != null) {
			throw new AssertionError(failed[0]);
		}
	}

	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void frames() throws Exception {
		// Cleared first so that only an invalidate caused by this frame is seen.
		shadowOf(app.view).clearWasInvalidated();
		fromEngine(() -> {
			at.lockCanvas();
			at.unlockCanvas();
		});
		assertTrue("SUI overlay redrawn", shadowOf(app.view).wasInvalidated());

		fromEngine(() -> at.createViewBitmap(60, 40, 120, 80));
		// Asks jview for a bitmap of the same sizes the engine gave. It is expected to be 60 wide
		// and, after DrawBitmap, to hold a fixed pixel value at (5, 5).
		Bitmap view = CletActivity.jview.createBitmap(60, 40, 120, 80);
		CletActivity.DrawBitmap(view, 0);
		assertEquals(60, view.getWidth());
		assertEquals(0xFF213042, view.getPixel(5, 5));

		// The second argument is the height: 10 by 20 gives a bitmap 20 tall.
		Bitmap b = at.createBitmap(10, 20, 0);
		assertEquals(20, b.getHeight());

		Bitmap png = Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		png.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] bytes = out.toByteArray();
		Bitmap decoded = at.bitmapDecoder(bytes, 0, bytes.length);
		assertEquals(4, decoded.getHeight());
		// A PNG made in ARGB_8888 comes back as RGB_565; five bytes that are no image give null.
		assertEquals(Bitmap.Config.RGB_565, decoded.getConfig());
		assertNull(at.bitmapDecoder(new byte[] { 1, 2, 3, 4, 5 }, 0, 5));
	}

	@Test
	public void viewBitmapFollowsAChangeOfOneSide() throws Exception {
		fromEngine(() -> {
			// Only the height changes between the two calls, and the bitmap must follow it to 80
			// rather than keep 50.
			at.createViewBitmap(100, 50, 100, 50);
			at.createViewBitmap(100, 80, 100, 80);
		});
		assertEquals(80, CletActivity.jview.createBitmap(100, 80, 100, 80).getHeight());
	}

	@Test
	public void soundEffects() throws Exception {
		// Sound 50 was extracted to the files folder at launch.
		assertTrue(new File(app.getFilesDir(), "snd/50.mp3").exists());
		int before = sources.get();
		fromEngine(() -> {
			at.playSoundMap0(3, false); // asset
			at.playSoundMap0(7, true); // files folder, looping
			at.playSoundMap0(50, false); // files folder
		});
		// Each call hands one source to a player, so three calls must raise the count by three.
		assertEquals("each sound reached a player", before + 3, sources.get());
		// getSoundID gives the pool id that the AudioPool log uses for sound 7.
		int loop = at.getSoundID(7);
		assertTrue(logs("AudioPool").contains("play looping " + loop));
		fromEngine(() -> at.stopSoundMap0(7));
		assertTrue(logs("AudioPool").contains("stop " + loop + " remove"));
	}

	@Test
	public void volumeAndMute() throws Exception {
		// Worked example: 75 out of 100 sets Volum to 0.75. Of the 15 media steps that is 11.25,
		// kept as 11, which reads back as 11 * 100 / 15 = 73.
		fromEngine(() -> at.setVolumeMedia(75));
		assertEquals(0.75f, AppThread.Volum, 0.001f);
		assertEquals(73, at.getVolumeMedia()); // 11 of 15 steps
		assertEquals("73", at.getInformation("VOLUMELEVEL"));

		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// With the ring volume at 5, a normal ringer reads as not muted (0) and a silent one as
		// muted (1).
		am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertEquals(0, at.getMuteState("RING"));
		am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		assertEquals(1, at.getMuteState("RING"));
	}

	@Test
	public void mediaClipEndReachesTheEngine() throws Exception {
		CMediaPlayer[] m = new CMediaPlayer[1];
		fromEngine(() -> {
			m[0] = at.createMedia(1);
			// writeMedia loads the clip from raw bytes. The id 1 given to createMedia is the id
			// the completion event later carries.
			at.writeMedia(m[0], new byte[] { 1, 2, 3, 4 }, false);
			at.playMedia(m[0]);
			CMediaPlayer sound = at.createMedia(2);
			at.setresMedia(sound, "/snd/5.mp3", false);
			at.closeMedia(sound);
		});
		assertTrue("closing a sound-list clip leaves the data clip playing", m[0].mp.isPlaying());
		shadowOf(m[0].mp).invokeCompletionListener();
		assertTrue(logs("Engine").contains("BhandleMediaEvent id=1"));
		fromEngine(() -> {
			at.stopMedia(m[0]);
			at.closeMedia(m[0]);
			// A clip naming a sound file that does not exist must still play and close without any
			// call throwing, because fromEngine rethrows failures and the players throw on
			// wrong-state calls.
			CMediaPlayer missing = at.createMedia(3);
			at.setresMedia(missing, "/snd/none.mp3", false);
			at.playMedia(missing);
			at.closeMedia(missing);
		});
	}

	@Test
	public void eachMediaClipPlaysItsOwnSound() throws Exception {
		CMediaPlayer[] m = new CMediaPlayer[2];
		fromEngine(() -> {
			m[0] = at.createMedia(1);
			at.writeMedia(m[0], new byte[] { 1, 2, 3, 4 }, false);
			m[1] = at.createMedia(2);
			at.writeMedia(m[1], new byte[] { 5, 6, 7, 8 }, false);
			at.playMedia(m[0]);
		});
		assertTrue(m[0].mp.isPlaying());
		assertFalse("the first clip's play leaves the second one alone", m[1].mp.isPlaying());
		// loading a clip again releases its earlier player
		ShadowMediaPlayer earlier = shadowOf(m[1].mp);
		fromEngine(() -> at.writeMedia(m[1], new byte[] { 9 }, false));
		// The shadow reports END once a player has been released.
		assertEquals(ShadowMediaPlayer.State.END, earlier.getState());
		fromEngine(() -> {
			at.closeMedia(m[0]);
			at.closeMedia(m[1]);
		});
	}

	@Test
	public void fileSizes() throws Exception {
		// a 1024000000-byte data partition, 512000000 bytes of it free (4096-byte blocks)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 250000, 125000, 125000);
		// Worked example: 125000 free blocks of 4096 bytes are 512000000 bytes, and 250000 blocks
		// are 1024000000.
		assertEquals(512000000, FileBridge.available0());
		assertEquals(1024000000, FileBridge.totalSpace());
		// 3072000000 bytes free no longer fit an int: the most it holds, never a negative size
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 750000, 750000);
		// 750000 × 4096 = 3072000000 exceeds Integer.MAX_VALUE (2147483647), so both sizes are
		// capped at it.
		assertEquals(Integer.MAX_VALUE, FileBridge.available0());
		assertEquals(Integer.MAX_VALUE, FileBridge.totalSpace());
	}

	@Test
	public void mediaClipOfTheSoundListLoops() throws Exception {
		// The pool id of sound 3, looked up before the clip plays it.
		int id = at.getSoundID(3);
		fromEngine(() -> {
			CMediaPlayer m = at.createMedia(2);
			// A path under /snd/ with looping on is played through the sound pool, so the checks
			// read the AudioPool log rather than a MediaPlayer.
			at.setresMedia(m, "/snd/3.mp3", true);
			at.playMedia(m);
			at.stopMedia(m);
			at.closeMedia(m);
		});
		assertTrue(logs("AudioPool").contains("play looping " + id));
		assertTrue(logs("AudioPool").contains("stop " + id + " remove"));
	}

	@Test
	public void properties() throws Exception {
		// The expected model name has its spaces removed and is cut to its first 10 characters.
		assertEquals(android.os.Build.MODEL.replace(" ", "").substring(0, 10), at.getInformation("PHONEMODEL"));
		assertEquals(java.util.Locale.getDefault().toString(), at.getInformation("locale"));
		String mac = at.getInformation("MAC_ADDRESS");
		// Twelve hex digits with no separators, and the same value on every call.
		assertTrue(mac.matches("[0-9A-Fa-f]{12}"));
		assertFalse("not the placeholder MAC that every device gives", mac.equals("020000000000"));
		assertEquals(mac, at.getInformation("MAC_ADDRESS"));
		assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName,
				at.getInformation("APP_VERSION"));
		CletActivity.userData = "u1";
		assertEquals("u1", at.getInformation("USER_DATA"));
		// An unknown key gives null here and false from setInformation.
		assertNull(at.getInformation("NO_SUCH_KEY"));

		// Each accepted key returns true and, where it stores a value, reads the same string back.
		assertTrue(at.setInformation("KEYPAD", "3"));
		assertEquals("3", at.getInformation("KEYPAD"));
		assertTrue(at.setInformation("HD_KEYPAD_HIDDEN", "2"));
		assertEquals("2", at.getInformation("HD_KEYPAD_HIDDEN"));
		assertTrue(at.setInformation("GCM", "TRUE"));
		assertTrue(CletActivity.bGcmEnabled);
		assertTrue(at.setInformation("GCM", "FALSE"));
		assertFalse(CletActivity.bGcmEnabled);
		assertTrue(at.setInformation("SENSOR_TRACKING", "start"));
		assertTrue(at.setInformation("SENSOR_TRACKING", "stop"));
		// FULLSCREEN_L takes no value and sets the window's fullscreen flag.
		assertTrue(at.setInformation("FULLSCREEN_L", null));
		assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(at.setInformation("BILL_CONFIRM", null));
		assertFalse(at.setInformation("NO_SUCH_KEY", "x"));
	}

	@Test
	public void device() throws Exception {
		Vibrator vib = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// Mode 1 vibrates for the given 300 ms; mode 0 stops the vibration.
		fromEngine(() -> at.vibrator(1, 300));
		assertTrue(shadowOf(vib).isVibrating());
		assertEquals(300, shadowOf(vib).getMilliseconds());
		fromEngine(() -> at.vibrator(0, 0));
		assertFalse(shadowOf(vib).isVibrating());

		// backlighton and backlightalwayson each hold a wake lock, and backlightoff releases it.
		fromEngine(() -> at.backlighton(0, 100, 5000));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		fromEngine(() -> at.backlightoff());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		fromEngine(() -> at.backlightalwayson());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		fromEngine(() -> at.backlightoff());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		// Robolectric's default network is a connected mobile one.
		assertEquals(2, at.getNetworkInfo());
		// getActiveNetType reports the same connection as NET_TYPE_MOBILE.
		assertEquals(BeyondBridge.NET_TYPE_MOBILE, BeyondBridge.getActiveNetType());
	}

	@Test
	public void resourcesFromResDatAndFromExtRes() throws Exception {
		byte[] asset;
		try (InputStream is = app.getAssets().open("res.dat")) {
			asset = is.readAllBytes();
		}
		// With no ext_res set, getResZip returns the bytes of the res.dat asset.
		assertArrayEquals(asset, at.getResZip());

		// property.cfg naming an ext_res folder, as a device build would ship it.
		File ext = new File(app.getCacheDir(), "ext");
		new File(ext, "snd").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(ext, "res.dat"))) {
			out.write(new byte[] { 9, 8, 7 });
		}
		XMLElement cfg = new XMLElement();
		cfg.parseString("<property><ext_res value=\"" + ext.getAbsolutePath() + "/\"/></property>");
		// The parsed configuration is swapped in through the private appPropXml field and restored
		// in finally, so later tests read the shipped one.
		Field xml = AppProperty.class.getDeclaredField("appPropXml");
		xml.setAccessible(true);
		Object saved = xml.get(null);
		xml.set(null, cfg);
		try {
			// getResZip now reads res.dat from the ext_res folder.
			assertArrayEquals(new byte[] { 9, 8, 7 }, at.getResZip());
			// An AppThread built with this sound list finds sound 3 by its name in that list.
			AppThread withExtRes = new AppThread(app, new String[] { "snd/3.mp3" });
			assertTrue("sound found under its name", withExtRes.getSoundID(3) != -1);
			File snd = new File(ext, "snd/3.mp3");
			try (FileOutputStream out = new FileOutputStream(snd)) {
				out.write(new byte[] { 1, 2, 3 });
			}
			// A player's source names the file its descriptor has open.
			Field fdNumber = FileDescriptor.class.getDeclaredField("fd");
			fdNumber.setAccessible(true);
			// On Linux, /proc/self/fd/N is a link to the open file. Reading it turns a player's
			// descriptor number back into a path that can be compared with the file's canonical
			// one.
			DataSource.setFileDescriptorTransform((fd, offset) -> {
				try {
					return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + fdNumber.getInt(fd))).toString();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			DataSource source = DataSource.toDataSource(snd.getCanonicalPath());
			fromEngine(() -> withExtRes.playSoundMap0(3, false));
			assertTrue("the sound plays from the ext_res file", players.stream().anyMatch(
					p -> p.getState() == ShadowMediaPlayer.State.STARTED && source.equals(p.getDataSource())));
		} finally {
			xml.set(null, saved);
		}
	}

	@Test
	public void purchaseRecordAfterAPaidPurchase() throws Exception {
		// No purchase has left a record yet.
		assertNull(at.getInfoString(0));
		// setTestPaid(true) makes the billing helper report the purchase as paid. It is reset in
		// finally so that other tests see unpaid purchases.
		IabHelper.setTestPaid(true);
		try {
			fromEngine(() -> at.setBuyItem("item01", null));
			// Polls up to 50 times at 100 ms, five seconds in all, idling the main looper so the
			// buy event can be delivered and retParam set.
			for (int i = 0; i < 50 && GGPurchaseActivity.retParam == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// getInfoString(0) returns the bytes of the paid item id left in
			// GGPurchaseActivity.retParam.
			assertEquals("item01", new String(at.getInfoString(0)));
		} finally {
			IabHelper.setTestPaid(false);
		}
	}
}
