/*
 * Offers a Socket that accepts only an empty parameter string and hands out a single debug output
 * stream; close does nothing.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.OutputStream;

import org.welrerio.msf.io.Socket;

public class debug extends SocketModel
    implements Socket
{

    public debug()
    {
    	opened = false;
    }

    public static void openDebugPort()
    {
    }

    public Socket parseURI(String s)
    throws IOException
    {
		if (!s.equals(""))
			throw new IllegalArgumentException("bad parameter:" + s);
		else
			return this;
    }

    public OutputStream getOutputStream()
    throws IOException
    {
		// Since close never resets opened, only one output stream is ever handed out per object.
		if (opened) throw new IOException("already opened");
		opened = true;
		return new InnerDebugOutputStream(this);
    }
    public void close()
    throws IOException
    {
    }

    protected boolean opened;
}
