/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's ad (the SDK is not served here): carries how an attempt to
 * show it ended, read by AdColonyAdListener.onAdColonyAdAttemptFinished.
 */
public class AdColonyAd
{
	static final int STATUS_NONE = 0;
	static final int STATUS_SHOWN = 1;
	static final int STATUS_CANCELED = 2;
	static final int STATUS_NO_FILL = 3;

	int mStatus = STATUS_NONE;

	public boolean shown()
	{
		return mStatus == STATUS_SHOWN;
	}

	public boolean notShown()
	{
		return mStatus != STATUS_SHOWN;
	}

	public boolean canceled()
	{
		return mStatus == STATUS_CANCELED;
	}

	public boolean noFill()
	{
		return mStatus == STATUS_NO_FILL;
	}

	/**
	 * The stand-in's videos have no skip control, so no attempt ends skipped.
	 */
	public boolean skipped()
	{
		return false;
	}
}
