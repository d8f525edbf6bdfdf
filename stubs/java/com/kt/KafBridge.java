package com.kt;

/**
 * Stand-in for KT's carrier platform bridge (KAF), which cannot be had here. It holds only the
 * start-up error JletActivity reads; with no carrier platform to start, no error is ever set.
 */
public class KafBridge {
	// The error the bridge's start-up reported; 0 means it started cleanly.
	private static int sInitError = 0;

	public static int getInitError() {
		return sInitError;
	}
}
