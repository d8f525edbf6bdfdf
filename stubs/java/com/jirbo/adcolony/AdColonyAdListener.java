/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's per-ad listener (the SDK is not served here); see AdColonyV4VCAd.
 */
public interface AdColonyAdListener
{
	void onAdColonyAdAttemptFinished(AdColonyAd ad);

	void onAdColonyAdStarted(AdColonyAd ad);
}
