/*
 * Wraps Nend interstitial and banner ads behind static methods that the game calls and then polls.
 * initInterstitialAd loads the interstitial and installs a completion listener that records
 * whether an ad is buffered and turns a pending AD_START into AD_CANCEL. showInterstitialAd resets
 * the result, then, on the UI thread, shows the ad and maps the show result and later close or
 * download clicks to AD_START, AD_END or AD_CANCEL. initBannerAd creates and loads the banner,
 * keeps it in a static field and hides it, after which showBannerAd toggles its visibility.
 */
package jp.altemex.games.darkbladeex.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;

public class NendManager extends AdManager
{
	private static final String TAG = "NendManager";

	private static final String INTERSTITIAL_API_KEY = "YOUR_NEND_INTERSTITIAL_API_KEY";
	private static final int INTERSTITIAL_SPOT_ID = 536637;

	private static final String BANNER_API_KEY = "YOUR_NEND_BANNER_API_KEY";
	private static final int BANNER_SPOT_ID = 536638;

	/**
	 * True after a successful load and false after any failed one.
	 */
	private static boolean mInterstitialAdBufferState = false;
	/**
	 * Starts at AD_START, so the first load completion, whatever its status, turns it into
	 * AD_CANCEL before any show.
	 */
	private static int mInterstitialAdResult = AD_START;

	private static NendAdView nendAdView = null;

	public static int getInterstitialAdResult()
	{
		return mInterstitialAdResult;
	}

	public static boolean getInterstitialAdBufferState()
	{
		return mInterstitialAdBufferState;
	}

	public static void showInterstitialAd(final Activity context)
	{
		Log.d(TAG, "showInterstitialAd");
		mInterstitialAdResult = AD_NONE;

		// Showing must happen on the UI thread, so the result is set later; callers must poll
		// getInterstitialAdResult, which reads AD_NONE until then.
		context.runOnUiThread( new Runnable() {
			@Override
			public void run()
			{
				// The click listener fires after the ad is on screen, and both close and download
				// count as finished.
				NendAdInterstitial.NendAdInterstitialShowResult result = NendAdInterstitial.showAd(context, new NendAdInterstitial.OnClickListener() {
					@Override
					public void onClick(NendAdInterstitial.NendAdInterstitialClickType nendAdInterstitialClickType) {
						// Click types other than DOWNLOAD and CLOSE leave the result unchanged.
						switch (nendAdInterstitialClickType) {
							case DOWNLOAD:
								mInterstitialAdResult = AD_END;
								break;
							case CLOSE:
								mInterstitialAdResult = AD_END;
								break;
						}
						Log.d(TAG, nendAdInterstitialClickType.name());
					}
				});

				// Only AD_SHOW_SUCCESS marks the ad as started and each listed failure cancels it,
				// while an unlisted result leaves AD_NONE in place.
				switch (result) {
					case AD_SHOW_SUCCESS:
						mInterstitialAdResult = AD_START;
						Log.d(TAG, "showInterstitialAd AD_START");
						break;
					case AD_SHOW_ALREADY:
						mInterstitialAdResult = AD_CANCEL;
						break;
					case AD_LOAD_INCOMPLETE:
						mInterstitialAdResult = AD_CANCEL;
						break;
					case AD_REQUEST_INCOMPLETE:
						mInterstitialAdResult = AD_CANCEL;
						break;
					case AD_FREQUENCY_NOT_RECHABLE:
						mInterstitialAdResult = AD_CANCEL;
						break;
					case AD_DOWNLOAD_INCOMPLETE:
						mInterstitialAdResult = AD_CANCEL;
						break;
				}
			}
		});
	}

	public static void initInterstitialAd(final Activity context)
	{
		Log.d(TAG, "initInterstitialAd");
		// Starts loading the interstitial for this key and spot, and the outcome is handled by the
		// listener set below.
		NendAdInterstitial.loadAd(context, INTERSTITIAL_API_KEY, INTERSTITIAL_SPOT_ID);

		NendAdInterstitial.setListener(new NendAdInterstitial.OnCompletionListener() {
			@Override
			public void onCompletion(NendAdInterstitial.NendAdInterstitialStatusCode nendAdInterstitialStatusCode) {
				// Every status except SUCCESS clears the buffered flag, and every status, SUCCESS
				// included, turns a result still at AD_START into AD_CANCEL, even when that
				// AD_START came from a successful show.
				switch (nendAdInterstitialStatusCode) {
					case SUCCESS:
						Log.d(TAG, "showInterstitialAd SUCCESS");
						mInterstitialAdBufferState = true;
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
							Log.d(TAG, "showInterstitialAd AD_CANCEL");
						}
						break;
					case FAILED_AD_DOWNLOAD:
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
							Log.d(TAG, "showInterstitialAd AD_CANCEL");
						}
						mInterstitialAdBufferState = false;
						break;
					case FAILED_AD_REQUEST:
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
							Log.d(TAG, "showInterstitialAd AD_CANCEL");
						}
						mInterstitialAdBufferState = false;
						break;
					case FAILED_AD_INCOMPLETE:
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
							Log.d(TAG, "showInterstitialAd AD_CANCEL");
						}
						mInterstitialAdBufferState = false;
						break;
					case INVALID_RESPONSE_TYPE:
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
							Log.d(TAG, "showInterstitialAd AD_CANCEL");
						}
						mInterstitialAdBufferState = false;
						break;
					default:
						if(mInterstitialAdResult == AD_START)
						{
							mInterstitialAdResult = AD_CANCEL;
						}
						mInterstitialAdBufferState = false;
						break;
				}
			}
		});
	}

	public static NendAdView initBannerAd(Activity context)
	{
		// Kept in a static field so showBannerAd can reach it, and a later call replaces the
		// stored view.
		nendAdView = new NendAdView(context, BANNER_SPOT_ID, BANNER_API_KEY);
		nendAdView.loadAd();
		// Starts hidden through a posted UI-thread change, and callers reveal it with
		// showBannerAd(context, true).
		showBannerAd(context, false);

		return nendAdView;
	}

	/**
	 * Does nothing before initBannerAd; visibility is checked on the UI thread, after any change
	 * asked for earlier, and only changed when it differs.
	 */
	public static void showBannerAd(final Activity context, final boolean visible)
	{
		if(nendAdView != null)
		{
			if(visible) {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						if(nendAdView.getVisibility() != View.VISIBLE)
						{
							nendAdView.setVisibility(View.VISIBLE);
							Log.d(TAG, "banner show");
						}
					}
				});
			}else {
				context.runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						// INVISIBLE rather than GONE, so the banner keeps its layout space while
						// hidden.
						if(nendAdView.getVisibility() != View.INVISIBLE)
						{
							nendAdView.setVisibility(View.INVISIBLE);
							Log.d(TAG, "banner hide");
						}
					}
				});
			}
		}
	}
}
