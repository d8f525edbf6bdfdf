/*
 * Provides an in-process loopback connection whose output stream feeds its own input stream
 * through a 1024-byte ring buffer. parseURI ignores its URI and resets the buffer, so it has to
 * run before either stream moves data, since _buf is null until then. Writes never block and fail
 * with "buf full" when the data would not fit, while reads block on syncObj until the full
 * requested count is buffered. The cursors _front, _rear and _left are shared by both inner
 * streams and are only changed while holding syncObj.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.Socket;

public class local extends SocketModel {
	static final boolean DEBUG=false;
	
    /**
     * Prints a tagged trace line naming the caller's class; callers only invoke it when DEBUG is
     * true.
     */
    public static void debug(Object o,String m)
    {
    	System.out.println("<<local_DBG>> "+m+"  ::::: at "+o.getClass().getName());
    }
	
	private InnerOutputStream  innerOutputStream=null;
	private InnerInputStream innerInputStream=null;

	private static final  int DEFAULT_SIZE=1024;
	
	private int _front=0; // read pointer	

	private int _rear=0; //write pointer
	private int _bufSize=0;
	/**
	 * Free bytes in _buf; the number of stored bytes is _bufSize-_left.
	 */
	private int _left=0;
	
	private byte[] _buf=null;
	/**
	 * Monitor shared by both inner streams: it guards the cursors, and write() and the input
	 * stream's close() call notifyAll on it to wake blocked readers.
	 */
	private Object syncObj;

	local() {
		super();
		syncObj=new Object();
	}

	private void init()
	{
		_front=0;
		_rear=0;
		_bufSize=DEFAULT_SIZE;
		_left=_bufSize;
		_buf=new byte[DEFAULT_SIZE];
	}

	public Socket parseURI(String inputUrl)
		throws IOException {
		if(DEBUG) debug(this," >> parseURI() ");
		init();
		return this;
	}	

	/**
	 * Each call makes a new input stream over the same buffer and replaces the tracked one, so
	 * close() reaches only the latest.
	 */
	public synchronized InputStream getInputStream() throws IOException {
		if(DEBUG) debug(this," >> getInputStream()");
		this.innerInputStream=new InnerInputStream();
		return this.innerInputStream.getInputStream();
	}
	public synchronized OutputStream getOutputStream() throws IOException {
		if(DEBUG) debug(this," >> getOuputStream()");
		this.innerOutputStream=new InnerOutputStream();
		return this.innerOutputStream.getOutputStream();
	}
	
	public synchronized void close() throws IOException {
		if(DEBUG) debug(this," >> close() ");
		if(this.innerOutputStream!=null)
			this.innerOutputStream.close();
		if(this.innerInputStream!=null)
			this.innerInputStream.close();
	}
	public class InnerInputStream extends InputStream
	{
		private boolean isOpen=false;

		public synchronized InputStream getInputStream() throws IOException {
			isOpen=true;
			return this;
		}
	
		public int read() throws IOException {
			byte [] oneByte =new byte[1];
			// Any exception from the bulk read is printed and reported as end of stream (-1), as
			// is a read that returns no byte.
			try
			{
				if(this.read(oneByte,0,1)>0)
					return ((int)oneByte[0])&0xff;
			}
			catch(Exception e)
			{
				if(DEBUG) debug(this," >> read() error="+e.getMessage());
				e.printStackTrace();
			}
			return -1;
		}
		public int read(byte []  b) throws IOException {
			return read(b,0,b.length);
		}
		public synchronized  int read(byte[] b, int off, int len) throws IOException {
			if(DEBUG) debug(this," >> read() len="+len+",_rear="+_rear);
			synchronized(syncObj)
			{
				// Waits until at least len bytes are stored; if enough are already present, they
				// are returned even after close().
				while(_bufSize-_left<len)
				{
					// close() wakes waiters, and a closed stream then reports -1, also when it was
					// closed before this read.
					if(!isOpen)
					{
						len=-1;
						return len;
					}
					try
					{
						syncObj.wait();
					}
					catch(InterruptedException e)
					{
						if(DEBUG) debug(this," >> read() error="+e.getMessage());
						e.printStackTrace();
						len=-1;
						return len;
					}
				}
				if(DEBUG) debug(this," >> read() len="+len+",_front="+_front);
				// Wraps around the end of the array: with _front=1000 and len=50, 24 bytes come
				// from the tail, 26 from index 0, and _front becomes 26.
				if(_front+len> _bufSize)
				{
					int tailLen=_bufSize-_front;
					int headLen=len-tailLen;
					System.arraycopy(_buf,_front,b,off,tailLen);
					System.arraycopy(_buf,0,b,off+tailLen,headLen);
					_front=headLen;
				}
				else
				{
		    		System.arraycopy(_buf,_front,b,off,len);
		    		_front+=len;
				}
	    		_left+=len;
			}
			if(DEBUG) debug(this," >> read(end) len="+len+",_front="+_front);
			return len;
		}

		public void close() throws IOException {
			synchronized(syncObj)
			{
				isOpen=false;
				syncObj.notifyAll();
			}
		}
		
	}
	public class InnerOutputStream extends OutputStream
	{
		public synchronized OutputStream getOutputStream() throws IOException {
			return this;
		}
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}
		public void write(byte[] b) throws IOException {
			write(b,0,b.length);
		}
		public synchronized void write(byte[] b, int off, int len) throws IOException {
			if(DEBUG) debug(this," >> write() len="+len);

			synchronized(syncObj)
			{
				// Uses >= so one byte always stays free, which caps the stored data at 1023 bytes.
				if(len>=_left)
					throw new IOException("buf full");
				if(_rear+len> _bufSize)
				{
					int tailLen=_bufSize-_rear;
					int headLen=len-tailLen;
					System.arraycopy(b,off,_buf,_rear,tailLen);
					System.arraycopy(b,off+tailLen,_buf,0,headLen);
					_rear=headLen;
				}
				else
				{
	        		System.arraycopy(b,off,_buf,_rear,len);
	        		_rear+=len;
				}
        		_left-=len;
	    		// Wakes readers waiting in read() so they recheck the stored count.
	    		syncObj.notifyAll();
			}
			if(DEBUG) debug(this," >> write(end) len="+len+",_rear="+_rear);
		}
		/**
		 * Does nothing; the buffer and its contents stay available to the reader.
		 */
		public void close() throws IOException {}
		
	}
}
