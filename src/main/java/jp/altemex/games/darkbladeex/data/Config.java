/*
 * Compile-time switches for debug and review stages, server sync, the frame-rate display and debug
 * mode.
 */
package jp.altemex.games.darkbladeex.data;

public class Config
{
    public static final int DEBUG_STAGE = -1;

	public static final int REVIEW_STAGE = 5;

    public static final boolean USE_SERVER_SYNC = true;
    public static final boolean SHOW_FPS = false;
	public static final boolean DEBUG_MODE = false;
}
