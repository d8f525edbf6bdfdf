package com.telteza.screen;

import android.view.MotionEvent;

public class KeyCode {
	public static final int MH_KEY_UP = -1;
	public static final int MH_KEY_DOWN = -2;
	public static final int MH_KEY_LEFT = -3;
	public static final int MH_KEY_RIGHT = -4;
	public static final int MH_KEY_SELECT = -5;
	public static final int MH_KEY_UNKNOWN = 0;

	/** Constant for the Asterisk key code. */
	static final int MH_KEY_ASTERISK = 42;

	/** Constant for the Clear key code. */
	static final int MH_KEY_CLEAR = -16;

	/** Constant for the Camera key code. */
	static final int MH_KEY_CAMERA = -19;

	/** Constant for the Earpiece phone key code. */
	static final int MH_KEY_EARPIECE = -22;

	/** Constant for the End Call key code. */
	static final int MH_KEY_END = -11;

	/** Constant for the Flip Down phone key code. */
	static final int MH_KEY_FLIPDOWN = -17;

	/** Constant for the Flip Up phone key code. */
	static final int MH_KEY_FLIPUP = -18;

	/** Constant for the Left soft key code. */
	static final int MH_KEY_SOFT1 = -6;

	/** Constant for the Right soft key code. */
	static final int MH_KEY_SOFT2 = -7;

	/** Constant for the Center soft key code. */
	static final int MH_KEY_SOFT3 = -8;

	/** Constant for the Pound key code. */
	public static final int MH_KEY_POUND = 35;

	/** Constant for the Power phone key code. */
	static final int MH_KEY_POWER = -12;

	/** Constant for the Call key code. */
	static final int MH_KEY_SEND = -10;

	/** Constant for the Side Down key code. */
	static final int MH_KEY_SIDE_DOWN = -14;

	/** Constant for the Side Select key code. */
	static final int MH_KEY_SIDE_SEL = -15;

	/** Constant for the Side Up key code. */
	static final int MH_KEY_SIDE_UP = -13;

	/** Constant for the 0 key code. */
	static final int MH_KEY_0 = 48;

	/** Constant for the 1 key code. */
	static final int MH_KEY_1 = 49;

	/** Constant for the 2 key code. */
	static final int MH_KEY_2 = 50;
	/** Constant for the 3 key code. */
	static final int MH_KEY_3 = 51;
	/** Constant for the 4 key code. */
	static final int MH_KEY_4 = 52;
	/** Constant for the 5 key code. */
	static final int MH_KEY_5 = 53;
	/** Constant for the 6 key code. */
	static final int MH_KEY_6 = 54;
	/** Constant for the 7 key code. */
	static final int MH_KEY_7 = 55;
	/** Constant for the 8 key code. */
	static final int MH_KEY_8 = 56;
	/** Constant for the 9 key code. */
	static final int MH_KEY_9 = 57;
	
	/**
	 * Maps a key name from the screen config to its key code; null or an unlisted name gives
	 * MH_KEY_UNKNOWN (0). Matching is case-sensitive.
	 */
	public static int getCode4String(String keyName) {
		int ret = MH_KEY_UNKNOWN;

		if (keyName != null) {
		if (keyName.equals("LEFT")) {
			ret = MH_KEY_LEFT;
		} else if (keyName.equals("RIGHT")) {
			ret = MH_KEY_RIGHT;
		} else if (keyName.equals("UP")) {
			ret = MH_KEY_UP;
		} else if (keyName.equals("DOWN")) {
			ret = MH_KEY_DOWN;
		} else if (keyName.equals("OK")) {
			ret = MH_KEY_SELECT;
		} else if (keyName.equals("CANCEL")) {
			// CANCEL maps to the Clear key, not to End.
			ret = MH_KEY_CLEAR;

		} else if (keyName.equals("#")) {
			ret = MH_KEY_POUND;
		} else if (keyName.equals("*")) {
			ret = MH_KEY_ASTERISK;

		} else if (keyName.equals("SOFT1")) {
			ret = MH_KEY_SOFT1;
		} else if (keyName.equals("SOFT2")) {
			ret = MH_KEY_SOFT2;
		} else if (keyName.equals("SOFT3")) {
			ret = MH_KEY_SOFT3;

		} else if (keyName.equals("0")) {
			ret = MH_KEY_0;
		} else if (keyName.equals("1")) {
			ret = MH_KEY_1;
		} else if (keyName.equals("2")) {
			ret = MH_KEY_2;
		} else if (keyName.equals("3")) {
			ret = MH_KEY_3;
		} else if (keyName.equals("4")) {
			ret = MH_KEY_4;
		} else if (keyName.equals("5")) {
			ret = MH_KEY_5;
		} else if (keyName.equals("6")) {
			ret = MH_KEY_6;
		} else if (keyName.equals("7")) {
			ret = MH_KEY_7;
		} else if (keyName.equals("8")) {
			ret = MH_KEY_8;
		} else if (keyName.equals("9")) {
			ret = MH_KEY_9;
		} else if (keyName.equals("SEND")) {
			ret = MH_KEY_SEND;
		} else if (keyName.equals("END")) {
			ret = MH_KEY_END;
		}
		}

		return ret;
	}

	/**
	 * Converts a touch action to a WIPI event type: down gives 1, up gives 2, anything else -1,
	 * which callers treat as "ignore".
	 */
	static int getWipiTouchEvent(int buttonEvent) {
		int ret = -1;
		switch (buttonEvent) {
		case MotionEvent.ACTION_DOWN:
			ret = 1;
			break;
		case MotionEvent.ACTION_UP:
			ret = 2;
			break;
		}

		return ret;
	}
}
