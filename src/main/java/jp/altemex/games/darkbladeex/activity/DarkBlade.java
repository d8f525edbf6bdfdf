/*
 * Main game activity. The constructor registers a PlayStore as the store, and onCreate sets up
 * metrics and audio and passes a list of sound files to the superclass, then initialises host
 * settings and the two ad managers. On Android 5.0 and later it first makes sure a set of sound
 * files exists in the app's files directory, unpacking them from the bundled res.dat zip asset,
 * and passes a longer list that includes them; older versions get a list without those files. Most
 * lifecycle callbacks log and delegate, with pause and resume also forwarded to AdColony and
 * destruction reported to G2Metrics. Purchase results are offered to the store's billing helper
 * before the superclass.
 */
package jp.altemex.games.darkbladeex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.telteza.BeyondBridge;
import com.telteza.CletActivity;
import com.telteza.MediaBridge;
import com.jirbo.adcolony.AdColony;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.altemex.g2metrics.G2Metrics;
import jp.altemex.games.darkbladeex.R;
import jp.altemex.games.darkbladeex.ads.AdcolonyManager;
import jp.altemex.games.darkbladeex.ads.NendManager;
import jp.altemex.games.darkbladeex.manager.HostManager;
import jp.altemex.games.darkbladeex.manager.VersionManager;
import jp.altemex.games.darkbladeex.store.PlayStore;

public class DarkBlade extends CletActivity {
	private static final String TAG = "DarkBlade";
	/**
	 * Assigned true in the constructor and final, so it is always true; it is passed to the store.
	 */
	private final boolean mEnable;
	private PlayStore mPlayStore;

	/**
	 * Static reference to the most recently constructed instance.
	 */
	private static Activity mActivity = null;
	/**
	 * Private and never reassigned, so getSoundState always returns 2.
	 */
	private static int mSoundState = 2;

	public DarkBlade() {
		mEnable = true;
		// The store is created and registered in the constructor, before onCreate and the other
		// lifecycle methods run.
		mPlayStore = new PlayStore(this);
		mPlayStore.setEnable(mEnable);
		setStore(mPlayStore);

		mActivity = this;
	}

	/**
	 * 音の設定値を返す
	 */
	public static int getSoundState() {
		return mSoundState;
	}

	@Override
	protected void onFinish() {
		Log.w(TAG, "onFinish");
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "onDestoy");
		// G2Metrics is told of the app's end before the superclass tears the activity down.
		G2Metrics.notifyAppEnd();
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		Log.w(TAG, "onRestart");
		super.onRestart();
	}

	@Override
	public void onConfigurationChanged(final Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onStart() {
		Log.w(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.w(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		Log.w(TAG, "onPause");
		super.onPause();
		// AdColony is paused after the superclass pause and resumed, with this activity, after the
		// superclass resume.
		AdColony.pause();

	}

	@Override
	protected void onResume() {
		Log.w(TAG, "onResume");
		super.onResume();
		AdColony.resume(this);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		// The billing helper gets the first chance at the result; only results it does not handle
		// reach the superclass.
		if (!mPlayStore.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Linear exact-match search: true if fileName equals any entry, e.g. "snd/7.ogg" matches but
	 * "snd/7.mp3" does not.
	 */
	private boolean findZipSound(String fileName, String[] zipSound) {
		for (int i = 0; i < zipSound.length; i++) {
			if (fileName.equals(zipSound[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Restores the files listed in zipSound into filesDir/snd from the zip asset res.dat whenever
	 * any of them is missing.
	 */
	private void readZipSound() {
		String filesDir = getFilesDir().getAbsolutePath();
		Log.d("Jungsoo" , "readZipSound filesDir=" + filesDir);

		String[] zipSound = { "snd/7.ogg", "snd/15.ogg", "snd/16.ogg",
				"snd/50.mp3", "snd/51.mp3",	"snd/52.mp3", "snd/53.mp3", "snd/54.mp3",
				"snd/55.mp3", "snd/56.mp3", "snd/57.mp3" };

		boolean needUnzip = false;
		// One missing file is enough to trigger unpacking, and then every listed entry found in
		// the archive is rewritten, not only the missing ones.
		for (int i = 0; i < zipSound.length; i++) {
			String filename = filesDir + "/" + zipSound[i];
			File file = new File(filename);
			if (file.exists() == false) {
				Log.d("Jungsoo" , "readZipSound " + filename + " NOT found");
				needUnzip = true;
			} else {
				Log.d("Jungsoo" , "readZipSound " + filename + " found");
			}
		}

		if (needUnzip) {
			Log.d("Jungsoo" , "readZipSound needUnzip true");
			File soundDir = new File(filesDir + "/snd");
			// FileOutputStream does not create parent folders, so the snd folder is made first;
			// the result is ignored when it already exists.
			soundDir.mkdir();
			AssetManager asset = getAssets();
			try (InputStream is = asset.open("res.dat");
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
				ZipEntry ze;
				Log.d("Jungsoo" , "readZipSound ZipInputStream begin");
				// Every entry, kept or not, is read fully into a byte buffer 1024 bytes at a time;
				// zis.read returns -1 at the end of the current entry, not of the archive.
				while ((ze = zis.getNextEntry()) != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count;
					while ((count = zis.read(buffer)) != -1) {
						baos.write(buffer, 0, count);
					}
					baos.close();

					String filename = ze.getName();
					if (findZipSound(filename, zipSound) == true){
						byte[] file_data = baos.toByteArray();
						Log.d("Jungsoo" , "readZipSound found filename=" + filename);
						// Entry names are used as paths relative to filesDir, so a kept entry
						// "snd/50.mp3" is written to filesDir/snd/50.mp3.
						try (FileOutputStream fos = new FileOutputStream(filesDir + "/" + filename)) {
							fos.write(file_data);
						}
					}
				}
				Log.d("Jungsoo" , "readZipSound ZipInputStream end");
			} catch (IOException e) {
				Log.e("Jungsoo" , e.getMessage());
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.w(TAG, "onCreate");
		VersionManager.getVersionCode(this);

		G2Metrics.setApplication(this.getApplication(), false);
		G2Metrics.setGcmSenderId("YOUR_GCM_SENDER_ID");
		MediaBridge.volum_onoff_mode = false;

		// The hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// android version 5.x
			Log.d("Jungsoo" , "android version 5.x");

			// Runs before super.onCreate, so the unpacked files exist by the time the superclass
			// receives their paths.
			readZipSound();

			// 48 paths: the 37 used on older versions plus the 11 files restored by readZipSound.
			String[] se = {
					"snd/1.mp3", "snd/2.mp3", "snd/3.mp3", "snd/4.mp3", "snd/5.mp3", "snd/6.mp3",
					"snd/7.ogg", "snd/8.mp3", "snd/9.mp3", "snd/10.mp3", "snd/11.mp3", "snd/12.mp3",
					"snd/13.mp3", "snd/14.mp3", "snd/15.ogg", "snd/16.ogg", "snd/17.mp3", "snd/18.mp3",
					"snd/19.mp3", "snd/20.mp3", "snd/21.mp3", "snd/22.mp3", "snd/23.mp3", "snd/24.mp3",
					"snd/25.mp3", "snd/26.mp3", "snd/27.mp3", "snd/28.mp3", "snd/29.mp3", "snd/30.mp3",
					"snd/31.mp3", "snd/32.mp3", "snd/33.mp3", "snd/34.mp3", "snd/35.mp3", "snd/36.mp3",
					"snd/37.mp3", "snd/40.mp3", "snd/41.mp3", "snd/42.mp3", "snd/50.mp3", "snd/51.mp3",
					"snd/52.mp3", "snd/53.mp3", "snd/54.mp3", "snd/55.mp3", "snd/56.mp3", "snd/57.mp3"
			};

			super.onCreate(savedInstanceState, se);
		}
		else
		{
			// android version 4.x
			Log.d("Jungsoo" , "android version 4.x");
			String[] se = {
					"snd/1.mp3", "snd/2.mp3", "snd/3.mp3", "snd/4.mp3", "snd/5.mp3", "snd/6.mp3",
					"snd/8.mp3", "snd/9.mp3", "snd/10.mp3", "snd/11.mp3", "snd/12.mp3",
					"snd/13.mp3", "snd/14.mp3", "snd/17.mp3", "snd/18.mp3",
					"snd/19.mp3", "snd/20.mp3", "snd/21.mp3", "snd/22.mp3", "snd/23.mp3", "snd/24.mp3",
					"snd/25.mp3", "snd/26.mp3", "snd/27.mp3", "snd/28.mp3", "snd/29.mp3", "snd/30.mp3",
					"snd/31.mp3", "snd/32.mp3", "snd/33.mp3", "snd/34.mp3", "snd/35.mp3", "snd/36.mp3",
					"snd/37.mp3", "snd/40.mp3", "snd/41.mp3", "snd/42.mp3"
			};
			super.onCreate(savedInstanceState, se);
		}

		HostManager.init();
		BeyondBridge.setSystemProperty0("HOST", null);

		// Both ad managers are initialised last, with this activity, after the superclass setup is
		// done.
		AdcolonyManager.initVideoAd(this);
		NendManager.initInterstitialAd(this);
	}

	/**
	 * Asks the launcher once to add a home-screen shortcut for this activity; a "Shortcut" flag in
	 * the activity's private preferences records that the broadcast was sent.
	 */
	private void addShortcut(final Context ctx) {
		boolean isShortcut = false;
		final SharedPreferences pref = this.getPreferences(MODE_PRIVATE);
		if (pref != null) {
			isShortcut = pref.getBoolean("Shortcut", false);
		}

		if (!isShortcut) {
			final Intent shortcutIntent = new Intent();
			shortcutIntent.setAction(Intent.ACTION_MAIN);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// The shortcut launches this same activity class in a new task, clearing any
			// activities above it.
			shortcutIntent.setClassName(ctx, getClass().getName());
			shortcutIntent
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			final Parcelable iconResource = Intent.ShortcutIconResource
					.fromContext(this, R.drawable.icon);

			final Intent intent = new Intent();
			intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getResources().getString(R.string.app_name));
			intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			// Tells the launcher not to add a second copy if one already exists.
			intent.putExtra("duplicate", false);
			intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			this.sendBroadcast(intent);

			// 保存
			final SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("Shortcut", true);
			// commit writes synchronously, so the flag is stored before the method returns and
			// later calls skip the broadcast.
			editor.commit();
		}
	}

	public static int getUserCenterState() {
		return 1;
	}
	public static void openMoreApps() {
	}
}
