package com.telteza.io;

import java.io.IOException;
import java.io.OutputStream;

class InnerDebugOutputStream extends OutputStream {

	debug father;

	public InnerDebugOutputStream(debug f) {
		father = f;	
	}

	/**Stream의 데이타를 쓰는 메소드
	　@param c 쓰고자 하는 1바이트의 데이타
	 */
    public synchronized void write(int c) throws java.io.IOException {

		if(father == null) 
			throw new IOException("stream closed");
		putc(c);
	}

    /** Stream을 닫을 때 호출되는 메소드 
	 */
    public synchronized void close() {
		// Clears the owner link so later writes fail with "stream closed" and marks the owner no
		// longer open.
		if(father != null) {			
			father.opened = false;
			father = null;
		}
	}

	public boolean isStream() {
		return true;
	}

	/**
	 * Each byte goes to native output one at a time.
	 */
	private native static void putc(int c);
}
