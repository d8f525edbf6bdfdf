/*
 * Sends and receives datagrams either over UDP, through a java.net.DatagramSocket, or, when the
 * URI ends in ":wire", through SerialStack. parseURI reads "//[host]:port[/mode/timeout][:wire]",
 * opens the chosen channel and sets opened, which every later operation checks. send takes its
 * destination from the message or, failing that, from the parsed host and port. recv fills the
 * message with the payload and writes the sender back into it both as "a.b.c.d:port" and as a
 * packed int.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;

public class datagram extends SocketModel
    implements Socket
{

    /**
     * For UDP this holds mSocket.hashCode(); the private sock helpers ignore it and work on
     * mSocket directly.
     */
    int fd;
    boolean opened = false;
    boolean wire = false;
	/**
	 * Null when the URI has no host, as in "//:53".
	 */
	private String address;
	private int port;
	private int mode;

	private DatagramSocket mSocket = null;
	

	/**
	 * Turns NumberFormatException into IllegalArgumentException carrying msg.
	 */
	private int toInt(String s, int radix, String msg)
	throws IllegalArgumentException
	{
	    try {
			return Integer.parseInt(s, radix);
	    } catch (NumberFormatException e) {
			throw new IllegalArgumentException(msg);
	    }
	}


    public Socket parseURI(String url)
    throws IOException
    {

		int timeouts = 0;
		// A URI shorter than two characters also lands in the catch; every exception is rewrapped
		// as IllegalArgumentException with its toString.
		try {
			if (url.charAt(0) != '/' || url.charAt(1) != '/') {
			throw new IllegalArgumentException("bad URI: \"//\" omitted");
			}
		} catch (Exception ee) {
			throw new IllegalArgumentException(ee.toString());
		}

		int len = url.length();
		int idx = url.lastIndexOf(':');

		if (idx > 0) {
			// len - idx == 5 means ":wire" ends the URI. Example: "//host:9000:wire" sets wire and
			// leaves "//host:9000".
			if (len - idx == 5 && url.substring(idx).equals(":wire")) {
				wire = true;
				url = url.substring(0, idx);
			}
		}

		int i = url.indexOf(':');
	
		if (i == -1) {
				throw new IllegalArgumentException("bad URI: ':' expected before port");
		}

		String portstr = url.substring(i+1);
		String part;
		// Example: portstr "9000/rw/3000" gives timeout 3000, then mode "rw" (READ|WRITE), then
		// port "9000".
		idx = portstr.lastIndexOf('/');
		if (idx != -1) {
				part = portstr.substring(idx+1);
				timeouts = toInt(part, 10, "bad URI: bad timeout");
				portstr = portstr.substring(0, idx);
		
				idx = portstr.lastIndexOf('/');
				if (idx == -1) {
					throw new IllegalArgumentException("bad URI: no mode");
				}
				part = portstr.substring(idx+1);

				// 1: read, 2: write, 3: read and write
				if (part.equals("r"))
				mode = socket.READ;
				else if (part.equals("w"))
				mode = socket.WRITE;
				else if (part.equals("rw"))
				mode = socket.READ|socket.WRITE;
				else
				throw new IllegalArgumentException("bad URI: bad mode");

				portstr = portstr.substring(0, idx);
			} else {
				// Without '/' the socket is read-write and timeouts stays 0, which setSoTimeout
				// treats as waiting forever.
				mode = socket.READ|socket.WRITE;
			}
			
			port = toInt(portstr, 10, "bad URI: no decimal port");
			if (port < 0) {
			  throw new IllegalArgumentException("bad URI: bad port number " + portstr);
			}

			// A colon at index 2 means nothing sits between "//" and ':', so there is no host.
			if(url.indexOf(':') == 2)
				address = null;
			else
				address = url.substring(2, url.indexOf(':'));

			if (!wire) {
				try{
					
					// With a host, the port is the peer's and the local port is ephemeral;
					// "datagram://:port" binds the given local port.
					if(address != null)
			 			this.fd = sockopen(0, timeouts);
			 		else
			 			this.fd = sockopen(port, timeouts);
				}
				catch (IOException e)
				{
					throw e;
				}
			} else {
				// The wire channel is opened without host or port.
				this.fd = SerialStack.open(false, null, (short)0);
			}
			opened = true;
			return this;
		}
	
    
    private void checkOpened()
    throws IOException
    {
		if (!opened)
		throw new IOException("datagram socket closed");
    }

	public void checkOpenedDatagram()
	throws IOException{
		if (!opened)
			throw new IOException("datagram socket closed");

	}

    public void close()
    throws IOException
    {
		if (opened) {
			opened = false;
			if (!wire) {
		sockclose(fd);
	    } else {
		SerialStack.close(fd);
	    }
	    fd = -1;
		}
    }

    public int getMessageMaxLength()
    throws IOException
    {
		checkOpened();
		// For UDP the limit reported is the socket's send buffer size.
		return  !wire?
			getMaximumLengthx(fd):
			SerialStack.getMaximumLength(fd);
	}

	public int getNominalLength()
	throws IOException
	{
		checkOpened();

		return  !wire?
			getNominalLengthx(fd):
			SerialStack.getNominalLength(fd);
	}

    public String getLocalAddress()
    throws IOException
    {
		checkOpened();
		String address;
		if ((address = System.getProperty("microedition.hostname")) == null) {
			int ret = getHost0(fd);
			if (ret == -1) {
			address = null;
			} else {
			address = ""+((ret>>24)&0xff);
			address += "."+((ret>>16)&0xff);
			address += "."+((ret>>8)&0xff);
			address += "."+((ret>>0)&0xff);
			}
		}
		return address;
    }

    public int getLocalPort()
    throws IOException
    {
			checkOpened();
			return getPort0(fd);
    }

    public synchronized void send(Message message)
    throws IOException
    {
    	
		int tport,ip = -1;
		String addr;
		InetSocketAddress inetaddr = null;
		checkOpened();
		// With no address in the message, the URI's host and port are used; a port of 0 or less is
		// rejected.
		if ((addr = message.getAddress()) == null) {
			if (this.address == null || this.port<=0)
			throw new IllegalArgumentException("destination not specified");
				
				tport = this.port;
				inetaddr = new InetSocketAddress(this.address, this.port);				
			ip = bytesToInt(inetaddr.getAddress().getAddress(),0);
			if (ip == -1)
				throw new IllegalArgumentException("bad address");
					
			if (ip == 0)
				throw new IllegalArgumentException("cannot send to local");
				
				
		} else {
			int i = addr.indexOf(':');
			if (i == -1) {
				throw new IllegalArgumentException("no port");
			}
			try {
			tport = Integer.parseInt(addr.substring(i+1), 10);
			} catch (NumberFormatException e) {
			throw new IllegalArgumentException("bad port");
			}
			addr = addr.substring(0, i);

			// A preset int from the message skips resolution; inetaddr then stays null until it is
			// built below for UDP.
			ip = message.getAddressInt();
			if (ip == -1) {
				inetaddr = new InetSocketAddress(addr, tport);
				ip = bytesToInt(inetaddr.getAddress().getAddress(),0);
				if (ip == -1)
					throw new IllegalArgumentException("bad address");
						
				if (ip == 0)
					throw new IllegalArgumentException("cannot send to local");
			}
		}
		if (!wire && inetaddr == null)
			inetaddr = new InetSocketAddress(addr, tport);
		int error;
		while (true) {
			if (!wire) {
				DatagramPacket pack = new DatagramPacket(message.getData(), message.getOffset(), message.getLength(),inetaddr);       
			error = socksend(pack);
			} else {
			error = SerialStack.write(fd, message.getData(), message.getOffset(), message.getLength(), ip, tport);
			}
			// socksend returns 0 or throws, so only a wire write returning -2 repeats the loop.
			if (error != -2) {// -2: busy, retry
				break;
			} else {
			Thread.yield();
			}
		}
		
		
		// Any other negative result from the wire path surfaces as InterruptedIOException.
		if (error < 0) {
			
			throw new InterruptedIOException("datagram socket send error");
		}
		}
    
    /**
     * Not synchronized, so a send is not held up while a recv waits for a datagram.
     */
    public void recv(Message message)
    throws IOException
    {
			checkOpened();
			// A zero-length buffer is rejected before any blocking receive.
			if (message.getLength() == 0)
				throw new IOException("zero length datagram");

			int sip = 0;
        	int sport = 0;
			int cnt ;
			
		byte[] peeraddr = new byte[4];				
		byte[] peerport = new byte[2];

		InetAddress inetaddr = InetAddress.getByAddress(peeraddr);
		sport = (((int)peerport[0] & 0x0000ff)<<8) | ((int)peerport[1]&0x0000ff);
		InetSocketAddress inets_addr = new InetSocketAddress(inetaddr,sport);
		DatagramPacket pack = new DatagramPacket(message.getData(), message.getOffset(), message.getLength(), inets_addr);
		
		if (!wire) {
			cnt = sockrecv(pack);
			System.arraycopy(pack.getAddress().getAddress(), 0, peeraddr, 0, 4);
			peerport[0] = (byte)(pack.getPort() >> 8);
			peerport[1] = (byte)pack.getPort();
		} else {
			cnt = SerialStack.read(fd, message.getData(), message.getOffset(), message.getLength(), peeraddr, peerport);
		}	

		message.setLength(cnt);
		sip = (((int)peeraddr[0] &0x0000ff) << 24)
				| (((int)peeraddr[1] & 0x0000ff) << 16) 
					| (((int)peeraddr[2] & 0x0000ff) << 8 ) 
						| ((int)peeraddr[3]&0x0000ff);
		sport = (((int)peerport[0] & 0x0000ff)<<8) | ((int)peerport[1]&0x0000ff);

		String peer= ""+((int)peeraddr[0]& 0x0000ff)+"."+((int)peeraddr[1]& 0x0000ff)+"." +((int)peeraddr[2]& 0x0000ff)+"."+((int)peeraddr[3]& 0x0000ff)+":"+sport;
										
		message.setAddress(peer);
		message.setAddressInt(sip);
    }

    public boolean isStream()
    {
		return false;
    }

    public int getMessageCount()
    throws IOException
    {
		// Returns -1 instead of throwing like the base class.
		return -1;
	}
	
	/**
	 * Creates the socket only on the first call and reuses it afterwards. Port 0 binds an
	 * ephemeral port, and timeout is in milliseconds.
	 */
	private int sockopen(int port, int timeout) throws IOException
	{
		if(mSocket == null)
		{
			mSocket = new DatagramSocket(port);
			mSocket.setSoTimeout(timeout);
		}
		
		return mSocket.hashCode();	
	}
	
	private void sockclose(int hashedSocket) throws IOException
	{
		mSocket.close();
	}

	private int getMaximumLengthx(int hashedSocket) throws SocketException
	{
		return mSocket.getSendBufferSize();
	}

	private int socksend(DatagramPacket pack) throws IOException
	{
		mSocket.send(pack);

		return 0;
	}
	
	/**
	 * Blocks until a datagram arrives or the socket timeout expires, which throws
	 * SocketTimeoutException; the returned count is the received length.
	 */
	private int sockrecv(DatagramPacket pack) throws IOException
	{
		mSocket.receive(pack);
		
		return pack.getLength();		
	}
	
	/**
	 * Reads four bytes as a big-endian int starting at nStart.
	 */
	private int bytesToInt(byte nByte[], int nStart)
	{
		return (((int)nByte[nStart + 3] & 0xff) | (((int)nByte[nStart + 2] & 0xff) << 8) | (((int)nByte[nStart + 1] & 0xff) << 16) | (((int)nByte[nStart] & 0xff) << 24));
	}
    
    
	protected native int getHost0(int fd);
	protected native int getPort0(int fd);
	protected native int getNominalLengthx(int fd)  throws IOException ;		

	
}
