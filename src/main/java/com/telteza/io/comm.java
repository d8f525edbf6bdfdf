/*
 * Exposes a serial port as a Socket with stream access. parseURI must run first: it reads
 * "//port:options", maps the port number through the native getPortID0 for type "comm", opens the
 * device and stores the returned descriptor in fd. After that, getInputStream and getOutputStream
 * each hand out at most one stream wrapper. The counter opens tracks the connection plus each
 * stream, and realClose closes the native device only when that count reaches zero.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.Serial;
import org.welrerio.msf.io.Socket;

public class comm extends SocketModel
    implements Socket,Serial
{
	protected native int getPortID0(String type, int port);

	protected native int SIOOpen0(int port, String options);

	protected native int SIOReceive0(int fd, byte buffer[], int offset, int length);

	protected native int SIOTransmit0(int fd, byte buffer[], int offset, int length);

	protected native int SIOAvailable0(int fd);

	protected native int SIOClose0(int fd);

	protected native int control0(int fd, int command, Object data, Object rdata);

    /**
     * Passes fd through to the native layer. A negative result becomes an IOException; any other
     * value is returned unchanged.
     */
    public synchronized int control(int command, Object data, Object rdata)
    throws IOException
    {
		int ret = control0(fd, command, data, rdata);

		if (ret < 0)
			throw new IOException("Serial Device Control Error");

		return ret;
    }

    public static final int COM1 = 0;
    public static final int COM2 = 1;

    public static final int BAUD_19200 = 19200;
    public static final int BAUD_38400 = 38400;
    public static final int BAUD_57600 = 57600;
    public static final int BAUD_115200 = 115200;

	protected int fd;
	/**
	 * Counts holders of the device: one for a successful parseURI and one for each stream handed
	 * out.
	 */
	int opens = 0;


	/**
	 * Set by parseURI and cleared by close; ensureOpen gates stream creation on it.
	 */
	private boolean copen = false;
	protected boolean isopen = false;
	protected boolean osopen = false;


	private int devicetype = COM1;
	private int baudrate = 115200;
	protected int port = -1;

	protected int getPortID(int port)
	{
		return getPortID0("comm", port);
	}

	

    /**
     * Opening goes through parseURI only; this entry point always throws.
     */
    public void open(String name, int mode, boolean timeouts)
    throws IOException
    {
    	throw new RuntimeException("Should not be called");
    }



	/**
	 * Serial : Socket.parseURI()를 받아오기 위한 함수
	 * Return : this에서 Socket 객체를 return한다.
	 */
    public Socket parseURI(String name)
    throws IOException
    {
		// URL format: //port:options
		if (name.charAt(0) != '/' || name.charAt(1) != '/') {
			throw new IOException("bad URL: " + name);
		}

		// Example: "//0:baudrate=9600" gives s = "0:baudrate=9600", colon = 1, portStr = "0" and
		// options = "baudrate=9600".
		String s = name.substring(2);

		int colon = s.indexOf(':');

		// A colon index of 0 means the port digits are empty, so it is rejected like a missing
		// ':'.
		if (colon < 1) {
			throw new IOException("no ':' in URL");
		}

		String portStr = s.substring(0,colon);
		
		try{
			this.port  = Integer.parseInt(portStr);
		}catch (NumberFormatException ee){
			throw new IOException("Invalid Number format");
		}

		String options = s.substring(colon + 1);
		
		// The parsed number is replaced by the native id, and that id is what SIOOpen0 receives.
		this.port = this.getPortID(this.port);
		
		// An empty option string, as in "//1:", opens at 115200 baud.
		if(options.length() == 0){
			this.fd = this.SIOOpen0(port, "baudrate=115200");
		}
		else 
			this.fd = this.SIOOpen0(port, options);
	
		if(this.fd < 0){
			throw new IOException("Serial Device Open Error");
		}
		
		this.opens++;
		this.copen = true;
		return this;
		
    }



	void ensureOpen() throws IOException
	{
		if(!copen)
			throw new IOException("connection closed");
	}

    public synchronized InputStream getInputStream()
    throws IOException
    {
    	this.ensureOpen();

		// Only one input stream per object. The flag is set before the wrapper is built and is not
		// cleared by close.
		if (isopen)
			throw new IOException("input stream already opened");

		isopen = true;
		InputStream in = new InnerSerialInputStream(this);

		opens++;

		return in;
	}

    public synchronized OutputStream getOutputStream()
    throws IOException
    {
		this.ensureOpen();
		if (osopen)
			throw new IOException("output stream already opened");
		osopen = true;
		OutputStream os = new InnerSerialOutputStream(this);
		opens++;

		return os;
	}

    public synchronized void close()
    throws IOException
    {
		// Only the first close reaches realClose; later calls do nothing.
		if (copen) {
			copen = false;
			realClose();
		} 
	}

	synchronized void realClose()
	throws IOException
	{
		// Example: parseURI plus one input stream leaves opens at 2, so close alone brings it to 1
		// and SIOClose0 is not called yet.
		opens--;
		if (opens == 0) {
			int error = this.SIOClose0(fd);

			if(error < 0){
				throw new IOException("Serial Device Close Error");
			}
		}
    }

	
}
