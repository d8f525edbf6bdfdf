/*
 * Reads from a serial port owned by a comm object through its native receive and available calls,
 * turning negative results into IOException. Once closed, every call fails.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InputStream;

class InnerSerialInputStream extends InputStream {

	comm father;

	public InnerSerialInputStream(comm f) {
		father = f;
	}

	public synchronized int read() throws IOException {
		byte[] b = new byte[1];
		// A read of zero bytes is reported as -1, since negative counts already throw.
		return (read(b, 0, 1) > 0) ? (b[0] & 0xff) : -1;
	}

	public synchronized int read(byte[] b, int off, int len) throws IOException {
		if (father == null)
			throw new IOException("stream closed");
		int n = father.SIOReceive0(father.fd, b, off, len);
		if (n < 0)
			throw new IOException("Serial Device Read Error");
		return n;
	}

	public synchronized int available() throws IOException {
		if (father == null)
			throw new IOException("stream closed");
		int n = father.SIOAvailable0(father.fd);
		if (n < 0)
			throw new IOException("Serial Device Error");
		return n;
	}

	/**
	 * Drops this stream's count on the port; the port closes when the connection and both
	 * streams are closed.
	 */
	public synchronized void close() throws IOException {
		if (father != null) {
			comm f = father;
			// father is cleared before realClose, so a second close does nothing and later reads
			// see a closed stream.
			father = null;
			f.realClose();
		}
	}
}
