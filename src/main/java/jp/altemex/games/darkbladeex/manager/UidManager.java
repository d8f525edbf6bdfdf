package jp.altemex.games.darkbladeex.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the user id the game server gave, in the app's preferences, so it lasts across starts.
 * 0 means none yet.
 */
public class UidManager
{
	private static final String PREF_NAME = "user";
	private static final String KEY_UID = "uid";

	public static long getUid(Context context)
	{
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// A uid stored as 0 reads the same as no uid at all.
		return pref.getLong(KEY_UID, 0);
	}

	public static void setUid(Context context, long uid)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(KEY_UID, uid);
		// commit writes before returning, so the uid is kept even if the process ends right after;
		// its result is ignored.
		editor.commit();
	}
}
