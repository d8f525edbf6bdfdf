/*
 * Checks that the local: scheme hands bytes written to its output back on its input, in order,
 * across an array write and a single-byte write.
 */
package com.telteza.io;

import static org.junit.Assert.assertArrayEquals;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class LocalSchemeTest {
	@Test(timeout = 5000)
	public void bytesWrittenComeBackInOrder() throws Exception {
		Socket s = URL.find("local:");
		OutputStream out = s.getOutputStream();
		InputStream in = s.getInputStream();
		out.write(new byte[] { 1, 2, 3, 4 });
		out.write(5);
		byte[] got = new byte[5];
		in.read(got);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, got);
		s.close();
	}
}
