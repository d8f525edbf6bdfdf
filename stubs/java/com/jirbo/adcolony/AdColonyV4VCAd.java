/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

import android.util.Log;

/**
 * Stand-in for the AdColony SDK's rewarded (video-for-virtual-currency) ad (the SDK is not served
 * here). show() plays it through AdColony: on the main looper the listener hears it started, and
 * when the video ends the V4VC listeners are rewarded and the attempt finishes shown. A zone not
 * available finishes at once as no fill.
 */
public class AdColonyV4VCAd extends AdColonyAd
{
	private static final String TAG = "AdColonyV4VCAd";

	private final String mZoneId;
	private AdColonyAdListener mListener;

	public AdColonyV4VCAd(String zoneId)
	{
		mZoneId = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener)
	{
		mListener = listener;
		return this;
	}

	public void show()
	{
		Log.d(TAG, "show " + mZoneId);
		AdColony.handler().post(new Runnable() {
			@Override
			public void run()
			{
				int status = AdColony.start(AdColonyV4VCAd.this, mZoneId);
				if (status != STATUS_NONE)
					finish(status);
				else if (mListener != null)
					mListener.onAdColonyAdStarted(AdColonyV4VCAd.this);
			}
		});
	}

	void finish(int status)
	{
		mStatus = status;
		Log.d(TAG, "attempt finished " + mZoneId + " status=" + status);
		if (mListener != null)
			mListener.onAdColonyAdAttemptFinished(this);
	}
}
