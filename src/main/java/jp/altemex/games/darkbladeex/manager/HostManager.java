package jp.altemex.games.darkbladeex.manager;

import jp.altemex.games.darkbladeex.data.Host;

/**
 * Keeps the game hosts received from the server's host call, for the engine's HOST and
 * HOST_LIST properties.
 */
public class HostManager
{
	private static Host[] mHostArray = new Host[0];
	private static boolean mHostReceived = false;

	/**
	 * Empties the list and clears the received flag, so getHostList gives "" until new hosts are
	 * set.
	 */
	public static void init()
	{
		mHostArray = new Host[0];
		mHostReceived = false;
	}

	public static void setHostArray(Host[] hostArray)
	{
		// Kept as given; a null array would make getHostList throw.
		mHostArray = hostArray;
	}

	public static void setHostReceived(boolean received)
	{
		mHostReceived = received;
	}

	public static boolean getHostReceived()
	{
		return mHostReceived;
	}

	/**
	 * The hosts as "ip:port" entries joined by ",", in the server's order, for example
	 * "127.0.0.1:9000,127.0.0.1:9001". No hosts give "".
	 */
	public static String getHostList()
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mHostArray.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(mHostArray[i].ip).append(':').append(mHostArray[i].port);
		}
		return sb.toString();
	}
}
