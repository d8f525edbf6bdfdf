/*
 * Holds the relative C2D_MESSAGE permission name as a constant.
 */
package jp.altemex.games.darkbladeex;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
	}
}
