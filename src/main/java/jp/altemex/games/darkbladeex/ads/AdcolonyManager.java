/*
 * Shows rewarded AdColony videos for two zones and reports the outcome through a static result
 * that the caller polls. initVideoAd must run first: it configures AdColony and registers
 * listeners that track per-zone availability on the UI thread and set the result from reward
 * callbacks. showVideoAd resets the result to AD_NONE. It cancels at once for an unknown type or a
 * zone with no buffered ad, and otherwise shows an ad whose listener moves the result to AD_START
 * and then to AD_END or AD_CANCEL. All state is static and shared by every caller.
 */
package jp.altemex.games.darkbladeex.ads;

import android.app.Activity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class AdcolonyManager extends AdManager
{
	private static final String TAG = "AdcolonyManager";
	private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
	private static final String POINT_ZONE_ID = "YOUR_ADCOLONY_POINT_ZONE_ID";
	private static final String CONTINUE_ZONE_ID = "YOUR_ADCOLONY_CONTINUE_ZONE_ID";

	private static AdColonyV4VCAd mAdcolonyAd = null;
	/**
	 * Per-zone availability flags, cleared by initVideoAd and then written only by the
	 * availability listener.
	 */
	private static boolean mVideoAdBufferStatePoint = false;
	private static boolean mVideoAdBufferStateContinue = false;
	/**
	 * Last outcome, read by getVideoAdResult and reset to AD_NONE at the start of each
	 * showVideoAd.
	 */
	private static int mVideoAdResult = AD_NONE;
	

	public static void showVideoAd(String type)
	{
		Log.w(TAG, "showVideoAd");

		// Cleared first so a poll never sees the outcome of an earlier ad.
		mVideoAdResult = AD_NONE;

		String zoneID;
		if(type.equals("point")) {
			zoneID = POINT_ZONE_ID;
			if(!mVideoAdBufferStatePoint) {
				mVideoAdResult = AD_CANCEL;
				return;
			}
		}
		else if(type.equals("continue")) {
			zoneID = CONTINUE_ZONE_ID;
			if(!mVideoAdBufferStateContinue) {
				mVideoAdResult = AD_CANCEL;
				return;
			}
		}
		else {
			mVideoAdResult = AD_CANCEL;
			return;
		}

		mAdcolonyAd = new AdColonyV4VCAd(zoneID).withListener(new AdColonyAdListener() {

			@Override
			public void onAdColonyAdAttemptFinished(AdColonyAd ad)
			{
				Log.w(TAG, "onAdColonyAdAttemptFinished shown=" + ad.shown());
				Log.w(TAG, "onAdColonyAdAttemptFinished notShown=" + ad.notShown());
				Log.w(TAG, "onAdColonyAdAttemptFinished canceled=" + ad.canceled());
				Log.w(TAG, "onAdColonyAdAttemptFinished noFill=" + ad.noFill());
				Log.w(TAG, "onAdColonyAdAttemptFinished skipped=" + ad.skipped());

				// A shown ad counts as finished even if the reward callback has not arrived.
				if(ad.shown()) {
					Log.w(TAG, "onAdColonyAdAttemptFinished AD_END");
					mVideoAdResult = AD_END;
				}else {
					Log.w(TAG, "onAdColonyAdAttemptFinished AD_CANCEL");
					// Keeps AD_END if the reward listener set it earlier, so a later not-shown
					// report does not undo a granted reward.
					if(mVideoAdResult != AD_END)
					{
						mVideoAdResult = AD_CANCEL;
					}
				}
			}

			@Override
			public void onAdColonyAdStarted(AdColonyAd ad)
			{
				Log.w(TAG, "onAdColonyAdStarted");
				mVideoAdResult = AD_START;
			}
		});

		mAdcolonyAd.show();
	}

	public static void initVideoAd(final Activity context)
	{
		Log.w(TAG, "initVideoAd");

		mVideoAdBufferStatePoint = false;
		mVideoAdBufferStateContinue = false;

		AdColony.configure(context, "version:1.0,store:google", APP_ID, POINT_ZONE_ID, CONTINUE_ZONE_ID);

		AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
			@Override
			public void onAdColonyAdAvailabilityChange( final boolean available, final String zone_id )
			{
				// Flags are updated on the UI thread, and zone IDs other than the two configured
				// ones are ignored.
				context.runOnUiThread( new Runnable() {
					@Override
					public void run()
					{
						if(zone_id.equals(POINT_ZONE_ID)) {
							Log.w(TAG, "adcolony point available="+available);
							mVideoAdBufferStatePoint = available;
						}
						else if(zone_id.equals(CONTINUE_ZONE_ID)) {
							Log.w(TAG, "adcolony continue available="+available);
							mVideoAdBufferStateContinue = available;
						}
					}
				});
			}
		});

		AdColony.addV4VCListener(new AdColonyV4VCListener() {
			@Override
			public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward)
			{
				// Sets the result whatever its current value, so a failed reward can override an
				// AD_END that the attempt listener set earlier.
				if(adColonyV4VCReward.success()) {
					Log.w(TAG, "adColonyV4VCReward.success() => AD_END");
					mVideoAdResult = AD_END;
				}else {
					Log.w(TAG, "adColonyV4VCReward.success() FAIL => AD_CANCEL");
					mVideoAdResult = AD_CANCEL;
				}
			}
		});
	}

	public static int getVideoAdResult()
	{
		return mVideoAdResult;
	}

	public static boolean getVideoAdBufferState(String type)
	{
		// Returns false for any type other than point or continue.
		if(type.equals("point")) {
			return mVideoAdBufferStatePoint;
		}
		else if(type.equals("continue")) {
			return mVideoAdBufferStateContinue;
		}
		return false;
	}
}
