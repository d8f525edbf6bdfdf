/*
 * Tests the socket scheme against a loopback server thread started by serve(). It covers echoing,
 * peer and local addresses, that closing ends the connection, and that the timeout in the URL path
 * bounds a read.
 */
package com.telteza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class SocketSchemeTest {
	/** Echoes one connection, then reports how it ended: "eof" when the peer closed. */
	static String[] serve(ServerSocket ss, boolean echo) {
		// A one-element array lets the thread report back. It stays "open" until the connection
		// ends, becomes "eof" on a clean close, or otherwise holds the exception's text, such as
		// that of a 5-second read timeout.
		String[] end = { "open" };
		Thread t = new Thread(() -> {
			try (java.net.Socket c = ss.accept()) {
				c.setSoTimeout(5000);
				InputStream in = c.getInputStream();
				for (int b; (b = in.read()) >= 0;)
					if (echo) c.getOutputStream().write(b);
				end[0] = "eof";
			} catch (Exception e) {
				end[0] = e.toString();
			}
		});
		t.start();
		return end;
	}

	@Test(timeout = 10000)
	public void echoPeerLocalAndCloseEndsConnection() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String[] end = serve(ss, true);
			Socket s = URL.find("socket://127.0.0.1:" + ss.getLocalPort() + "/rw/3000");
			OutputStream out = s.getOutputStream();
			InputStream in = s.getInputStream();
			out.write("ping".getBytes());
			byte[] b = new byte[4];
			// read may return fewer bytes than asked, so the loop continues until all four have
			// arrived.
			for (int n = 0; n < 4;)
				n += in.read(b, n, 4 - n);
			assertEquals("ping", new String(b));
			assertEquals("127.0.0.1:" + ss.getLocalPort(), s.getPeerAddress() + ":" + s.getPeerPort());
			assertEquals("127.0.0.1", s.getLocalAddress());
			assertTrue(s.getLocalPort() > 0);
			s.close();
			// Polls up to 100 × 50 ms = 5 s for the server thread to see end of stream after
			// close.
			for (int i = 0; i < 100 && end[0].equals("open"); i++)
				Thread.sleep(50);
			assertEquals("eof", end[0]);
		}
	}

	@Test(timeout = 10000, expected = SocketTimeoutException.class)
	public void uriTimeoutBoundsRead() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			serve(ss, false);
			// A 300 ms read timeout; the server never writes, so the read must throw
			// SocketTimeoutException well before the test's 10 s limit.
			Socket s = URL.find("socket://127.0.0.1:" + ss.getLocalPort() + "/rw/300");
			try {
				s.getInputStream().read();
			} finally {
				s.close();
			}
		}
	}
}
