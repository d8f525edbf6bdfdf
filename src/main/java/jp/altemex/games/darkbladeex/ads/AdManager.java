/*
 * Result codes shared by the ad managers for a video or interstitial attempt.
 */
package jp.altemex.games.darkbladeex.ads;

public class AdManager
{
	public static final int AD_NONE   = 0;
	public static final int AD_START  = 1;
	public static final int AD_END    = 2;
	public static final int AD_CANCEL = 3;
}
