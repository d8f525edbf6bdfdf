/*
 * Holds one orientation's keypads, their filled count, and the game view rectangle.
 */
package com.telteza.screen;

import android.graphics.Rect;

public class Screen {
	public KeyPad[] pads;
	public int padCount = 0;
	public Rect playerRect;

	public Screen() {
	}
}
