package com.telteza;

import android.graphics.Bitmap;

/**
 * The Jlet app's screen: the bitmap it draws into and JletView shows.
 */
public class LcduiBridge {
	public static Bitmap screen_bm = null;

	/**
	 * Bits per pixel of the screen bitmap (RGB_565).
	 */
	public static int getBitsPerPixelAn() {
		return 16;
	}

	static void createScreen(int w, int h) {
		// Replaces any earlier bitmap; RGB_565 is why getBitsPerPixelAn returns 16.
		screen_bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
	}
}
