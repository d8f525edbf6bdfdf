/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's reward report (the SDK is not served here): handed to the
 * AdColonyV4VCListener when a rewarded video ends; success() tells whether it was watched to the
 * end.
 */
public class AdColonyV4VCReward
{
	private final boolean mSuccess;

	AdColonyV4VCReward(boolean success)
	{
		mSuccess = success;
	}

	public boolean success()
	{
		return mSuccess;
	}
}
