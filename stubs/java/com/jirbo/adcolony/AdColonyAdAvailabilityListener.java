/* Stand-in for the AdColony ad SDK, which is not available here (see README.md, "Stand-ins"). */
package com.jirbo.adcolony;

/**
 * Stand-in for the AdColony SDK's zone availability listener (the SDK is not served here); see
 * AdColony.
 */
public interface AdColonyAdAvailabilityListener
{
	void onAdColonyAdAvailabilityChange(boolean available, String zone_id);
}
