/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the AdColony SDK's entry point (com.jirbo.adcolony.AdColony; the SDK is not served
 * here). configure() makes every configured zone available, reported to the availability listeners
 * on the main thread; a shown AdColonyV4VCAd plays for VIDEO_MILLIS of main-looper time, held
 * while the app is paused, then rewards the V4VC listeners and finishes. All callbacks arrive
 * through a Handler on the main looper.
 */
public class AdColony
{
	private static final String TAG = "AdColony";

	/** How long a stand-in video plays. */
	static final long VIDEO_MILLIS = 3000;

	private static Handler sHandler;
	private static final Set<String> sZones = new HashSet<String>();
	private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

	private static AdColonyV4VCAd sPlaying;
	private static long sRemainingMillis;
	private static long sResumedAt;
	private static boolean sPaused;

	private static final Runnable sFinish = new Runnable() {
		@Override
		public void run()
		{
			AdColonyV4VCAd ad = sPlaying;
			sPlaying = null;
			Log.d(TAG, "video finished");
			for (AdColonyV4VCListener l : new ArrayList<AdColonyV4VCListener>(sV4VCListeners))
				l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
			ad.finish(AdColonyAd.STATUS_SHOWN);
		}
	};

	static synchronized Handler handler()
	{
		if (sHandler == null || sHandler.getLooper() != Looper.getMainLooper())
			sHandler = new Handler(Looper.getMainLooper());
		return sHandler;
	}

	/**
	 * Starts a session for the given zones; listeners of an earlier session are dropped. Each
	 * zone is reported available once the main looper runs.
	 */
	public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds)
	{
		Log.d(TAG, "configure " + appId + " " + clientOptions);
		sZones.clear();
		sAvailabilityListeners.clear();
		sV4VCListeners.clear();
		handler().post(new Runnable() {
			@Override
			public void run()
			{
				for (String zone : zoneIds)
				{
					sZones.add(zone);
					for (AdColonyAdAvailabilityListener l : new ArrayList<AdColonyAdAvailabilityListener>(sAvailabilityListeners))
						l.onAdColonyAdAvailabilityChange(true, zone);
				}
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
	{
		sAvailabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener)
	{
		sV4VCListeners.add(listener);
	}

	/** Holds a playing video until resume; called on the main thread, as the app's onPause is. */
	public static void pause()
	{
		Log.d(TAG, "pause");
		if (sPaused)
			return;
		sPaused = true;
		if (sPlaying != null)
		{
			handler().removeCallbacks(sFinish);
			sRemainingMillis -= SystemClock.uptimeMillis() - sResumedAt;
		}
	}

	/** Lets a video held by pause play on for the rest of its time. */
	public static void resume(Activity activity)
	{
		Log.d(TAG, "resume");
		if (!sPaused)
			return;
		sPaused = false;
		if (sPlaying != null)
			play();
	}

	/**
	 * Runs on the main looper. Starts the video and answers STATUS_NONE, or answers how the
	 * attempt ends at once: no fill for a zone not available, canceled while another video plays.
	 */
	static int start(AdColonyV4VCAd ad, String zoneId)
	{
		if (!sZones.contains(zoneId))
			return AdColonyAd.STATUS_NO_FILL;
		if (sPlaying != null)
			return AdColonyAd.STATUS_CANCELED;
		sPlaying = ad;
		sRemainingMillis = VIDEO_MILLIS;
		if (!sPaused)
			play();
		return AdColonyAd.STATUS_NONE;
	}

	private static void play()
	{
		sResumedAt = SystemClock.uptimeMillis();
		handler().postDelayed(sFinish, Math.max(0, sRemainingMillis));
	}
}
