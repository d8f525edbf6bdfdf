/*
 * Holds a user ID that is exposed through a getter and has no setter.
 */
package jp.altemex.games.darkbladeex.data;

public class User
{
	private String uid;			// ユーザーID

	public String getUid(){ return uid; }
}
