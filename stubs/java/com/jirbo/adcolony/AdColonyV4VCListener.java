/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's video-for-virtual-currency reward listener (the SDK is not
 * served here); see AdColony.
 */
public interface AdColonyV4VCListener
{
	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
