package jp.altemex.games.darkbladeex.manager;

import com.telteza.AppProperty;

/**
 * Addresses of the game server's calls and pages, under the base address set as "game_server"
 * in res_pad/property.cfg; also the review address the server's setting gives, and the close
 * flags of the help and reward screens, which the engine reads and clears.
 */
public class URLManager
{
	private static final String SERVER_KEY = "game_server";

	public static boolean helpCloseState = false;
	public static boolean rewardCloseState = false;

	/**
	 * Empty until setReview is called; setReview stores whatever it is given, null included.
	 */
	private static String mReview = "";

	/**
	 * Every address is this base with a path appended: a base "B" gives "B/user/uid", "B/help" and
	 * so on.
	 */
	private static String getServer()
	{
		return AppProperty.getString(SERVER_KEY);
	}

	public static String getUserUid()
	{
		return getServer() + "/user/uid";
	}

	public static String getSystemSetting()
	{
		return getServer() + "/system/setting";
	}

	public static String getSystemHost()
	{
		return getServer() + "/system/host";
	}

	public static String getHelp()
	{
		return getServer() + "/help";
	}

	public static String getReward()
	{
		return getServer() + "/reward";
	}

	public static String getReview()
	{
		return mReview;
	}

	public static void setReview(String review)
	{
		mReview = review;
	}
}
