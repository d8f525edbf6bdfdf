/*
 * Checks device-style schemes: output written through "debug:" must land on System.out, and URLs
 * for devices not present here, or for an unknown scheme, must fail with IOException.
 */
package com.telteza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.URL;

public class DeviceSchemeTest {
	static {
		System.loadLibrary("Launcher"); // as AppThread does in the running app
	}

	@Test
	public void debugWritesReachPlatformOutput() throws IOException {
		PrintStream old = System.out;
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		System.setOut(new PrintStream(new BufferedOutputStream(got), true)); // buffered, as System.out is
		try {
			OutputStream out = URL.find("debug:").getOutputStream();
			out.write("dbg".getBytes());
			out.close();
		} finally {
			// Restored in finally so later tests print normally even if the write throws.
			System.setOut(old);
		}
		assertEquals("dbg", got.toString());
	}

	@Test
	public void absentDevicesAndUnknownSchemeThrowIOException() throws IOException {
		String[] urls = { "serversocket://5000", "sms://010:read", "comm://0:", "usb://1:", "nosuch:x" };
		for (String u : urls)
			try {
				URL.find(u);
				fail(u);
			} catch (IOException expected) {
			}
		// Both find and send sit inside this try, so the expected IOException may come from either
		// call.
		try {
			URL.find("sms://010:send").send(new Message("1", new byte[1]));
			fail("sms send");
		} catch (IOException expected) {
		}
	}
}
