/*
 * Checks the BBillSocket scheme's framing against a one-shot loopback server thread. The server
 * records the frame it receives, answers with two parts that each carry a header, and closes. The
 * client must read back only the payloads, joined, up to end of stream.
 */
package com.telteza.io;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class BBillSocketTest {
	@Test(timeout = 10000)
	public void writeIsFramedAndReplyHeadersAreStripped() throws Exception {
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			String[] got = { "none" };
			Thread t = new Thread(() -> {
				try (java.net.Socket c = ss.accept()) {
					c.setSoTimeout(5000);
					DataInputStream in = new DataInputStream(c.getInputStream());
					int total = in.readInt();
					byte[] rest = new byte[total - 4];
					in.readFully(rest);
					// The frame's leading int counts its own 4 bytes: for "ping" it is 4 + 104
					// header bytes + 4 = 112, so the payload starts 104 bytes into rest.
					got[0] = total + " " + new String(rest, 104, rest.length - 104);
					DataOutputStream out = new DataOutputStream(c.getOutputStream());
					for (String p : new String[] { "pong", "!" }) {
						// Each part's 56-byte header is 48 zero bytes, then the payload length as
						// an int, then a 4-byte tag.
						out.write(new byte[48]);
						out.writeInt(p.length());
						out.write("SVC1".getBytes());
						out.write(p.getBytes());
					}
				} catch (Exception e) {
					got[0] = e.toString();
				}
			});
			t.start();
			Socket s = URL.find("BBillSocket://127.0.0.1:" + ss.getLocalPort());
			OutputStream out = s.getOutputStream();
			InputStream in = s.getInputStream();
			out.write("ping".getBytes());
			StringBuilder reply = new StringBuilder();
			for (int c; (c = in.read()) >= 0;)
				reply.append((char) c);
			t.join();
			assertEquals("112 ping", got[0]);
			assertEquals("pong!", reply.toString());
			s.close();
		}
	}
}
