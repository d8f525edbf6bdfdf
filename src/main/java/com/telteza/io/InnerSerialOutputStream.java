/*
 * Writes to a comm object's serial port through its native transmit, and after close every write
 * fails.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.OutputStream;

class InnerSerialOutputStream extends OutputStream {

	comm father;

	public InnerSerialOutputStream(comm f) {
		father = f;
	}

	public synchronized void write(int c) throws IOException {
		write(new byte[] { (byte) c }, 0, 1);
	}

	/**
	 * Loops until every byte is taken by the port.
	 */
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		if (father == null)
			throw new IOException("stream closed");
		while (len > 0) {
			// The port may take fewer bytes than asked; off and len advance by n until len reaches
			// 0.
			int n = father.SIOTransmit0(father.fd, b, off, len);
			if (n < 0)
				throw new IOException("Serial Device Write Error");
			off += n;
			len -= n;
		}
	}

	public synchronized void close() throws IOException {
		if (father != null) {
			comm f = father;
			father = null;
			f.realClose();
		}
	}
}
