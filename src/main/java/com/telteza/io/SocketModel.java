/*
 * Provides a base Socket whose every operation fails with an IOException, except isStream, which
 * returns false, and close, which does nothing. Concrete transports extend it and override only
 * what they support. A caller may therefore invoke any Socket method on any subclass and gets a
 * clear "not support" style IOException instead of an abstract-method error. No state is held
 * here, so subclasses own all their fields and their open and closed bookkeeping.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;

public abstract class SocketModel implements Socket{


	public SocketModel()
	{
	}

	/**
	 * Subclasses override this to open themselves from the part of the URI after the scheme and
	 * return the configured socket; comm and datagram return this.
	 */
	public Socket parseURI(String uri)
    throws IOException
	{
		throw new IOException("not support parseURI");
	}
	
    public InputStream getInputStream()
    throws IOException
    {
		throw new IOException("not support InputStream");
	}

    public OutputStream getOutputStream()
    throws IOException
    {
		throw new IOException("not support OutputStream");
	}

    /**
     * False marks a message-oriented socket; subclasses offering streams still inherit false
     * unless they override it.
     */
    public boolean isStream()
    {
		return false;
	}

    public int getMessageCount()
    throws IOException
    {
		throw new IOException("not support Message Count");
	}

    public int getMessageMaxLength()
    throws IOException
    {
		throw new IOException("not support Message Max Length");
    }
 
	public int getNominalLength() 
	throws IOException 
	{
		throw new IOException("not support Message nominal Length");
    }

    public void send(Message message)
    throws IOException
    {
		throw new IOException("not support send");
	}
	
    public void recv(Message message)
    throws IOException
    {
		throw new IOException("not support recv");
	}

    /**
     * Empty, so closing a socket that never opened anything cannot fail.
     */
    public void close()
    throws IOException
    {
	}
	
    public Socket accept()
    throws IOException
    {
		throw new IOException("not server socket");
	}

    public String getPeerAddress()
    throws IOException
    {
		throw new IOException("not support");
	}

    public int getPeerPort()
    throws IOException
    {
		throw new IOException("not support");
	}

    public String getLocalAddress()
    throws IOException
    {
		throw new IOException("not support");
	}

    public int getLocalPort()
    throws IOException
    {
		throw new IOException("not support");
	}

    public void setSocketOpt(Socket socket, byte option, int value)
    throws IOException
    {
		throw new IOException("not support");
	}

    public int getSocketOpt(Socket socket, byte option)
    throws IOException
    {
		throw new IOException("not support");
	}

	/**
	 * datagram overrides this to fail only when closed; in this base class every call fails.
	 */
	public void checkOpenedDatagram()
    throws IOException
    {
		throw new IOException("not support");
	}
	
	public void checkOpenedSocket()
    throws IOException
    {
		throw new IOException("not support");
	}

	public int control(byte request[], byte response[])
	throws IOException
    {
		throw new IOException("not support");
	}

	public Object control(String command)
	throws IOException
    {
		throw new IOException("not support");
	}


}
