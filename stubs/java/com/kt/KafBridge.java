/* Stand-in for KT's carrier platform bridge (KAF), which is not available here (see README.md, "Stand-ins"). */
package com.kt;

/**
 * Holds only the start-up error JletActivity reads; with no carrier platform to start, there is
 * none.
 */
public class KafBridge {
	/**
	 * The error the bridge's start-up reported; 0 means it started cleanly.
	 */
	public static int getInitError() {
		return 0;
	}
}
