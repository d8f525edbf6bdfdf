package jp.altemex.games.darkbladeex.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The installed app's version, and whether the game server announces a newer one.
 */
public class VersionManager
{
	private static final String TAG = "VersionManager";

	/**
	 * The installed versionCode, or 0 when the package cannot be looked up.
	 */
	public static int getVersionCode(Context context)
	{
		// Stays 0 if the lookup throws.
		int code = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			code = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "versionCode=" + code);
		return code;
	}

	/**
	 * True when serverVersion is newer than the installed versionName. Both are compared as
	 * dot-separated numbers, part by part, a missing part counting as 0: "1.0.1" is newer than
	 * "1.0", "1.10" is newer than "1.9", "1.0.0" equals "1.0".
	 */
	public static boolean checkNewVersion(Context context, String serverVersion)
	{
		String installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// Every part must be a plain integer: a part like "0-beta" makes parseInt throw
		// NumberFormatException, which this method does not catch. trim lets "1. 2" through.
		String[] server = serverVersion.split("\\.");
		String[] local = installed.split("\\.");
		for (int i = 0; i < Math.max(server.length, local.length); i++) {
			int serverPart = (i < server.length) ? Integer.parseInt(server[i].trim()) : 0;
			int localPart = (i < local.length) ? Integer.parseInt(local[i].trim()) : 0;
			// The first differing part decides: "2.0" against "1.9" stops at 2 > 1.
			if (serverPart != localPart) {
				return serverPart > localPart;
			}
		}
		// Every part is equal, so the server's version is not newer.
		return false;
	}
}
