/*
 * Wraps a java.net.Socket as a client connection configured by a URI of the form
 * //host:port[/mode/timeout]. parseURI connects and then calls open, which records the descriptor,
 * mode and timeout and sets the read timeout; a URI with no host, //:port, instead returns a new
 * listening serversocket. Each stream can be taken once, and only if its mode bit is set. The
 * descriptor is the hash code of mSock, the address and port queries read mSock directly, and
 * close goes through realClose, which closes mSock when derivedcnt reaches zero.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.welrerio.msf.io.Socket;

public class socket extends SocketModel implements Socket {
  /**
   * Mode bits combined by OR; rw is 3.
   */
  static final int READ = 1;
  static final int WRITE = 2;
  /**
   * Number of open calls not yet matched by realClose.
   */
  int derivedcnt = 0;

  private int fd;
  private int mode = -1;
  private int timeout = 0;
  private String peerAddr = null;
  private int remoteip = -1;    // wire mode only
  private short remoteport = 0; // wire mode only
  private boolean opened = false;
  boolean inopened = false, outopened = false;
  private java.net.Socket mSock = null;

  socket() {} 
  
  socket(int fd, int mode, int timeout, boolean wire,int remoteip,short remoteport) 
  throws IOException {
    this.fd = fd;
    this.remoteip = remoteip;
    this.remoteport = remoteport;
    open(fd, mode, timeout);
  } 

  private int toInt(String s, int radix, String e) throws IllegalArgumentException {
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(e);
		}
  } 
  
  public Socket parseURI(String u) throws IOException {
    try {
      if (u.charAt(0) != '/' || u.charAt(1) != '/') 
        throw new IllegalArgumentException("bad URI: \"//\" omitted");
    } catch (Exception x) {
      throw new IllegalArgumentException(x.toString());
    }
    String portstr;
    String part;
    int ndx, idx;
    int timeouts;
    Socket returnSoc;
    idx = u.lastIndexOf(':');
    // Everything before the first colon is the host, so a host containing ':' cannot be given.
    if ( (ndx = u.indexOf(':')) == -1) 
      throw new IllegalArgumentException("bad URI: ':' expected before port");
    portstr = u.substring(ndx+1);
    // get mode and timeout
    idx = portstr.lastIndexOf('/');
    // Trace for //h:80/r/3000: timeout 3000, mode READ, port 80, host "h".
    if (idx != -1) {                           // mode and timeout given
      part = portstr.substring(idx+1);
      timeouts = toInt(part, 10, "bad URI: bad timeout");
      portstr = portstr.substring(0, idx);
      idx = portstr.lastIndexOf('/');
      if (idx == -1) 
        throw new IllegalArgumentException("bad URI: no mode");
      part = portstr.substring(idx+1);
      if (part.equals("r")) mode = socket.READ;
      else if (part.equals("w")) mode = socket.WRITE;
      else if (part.equals("rw"))  mode = socket.READ|socket.WRITE;
      else throw new IllegalArgumentException("bad URI: bad mode");
      portstr = portstr.substring(0, idx);
    } else {
      mode = socket.READ|socket.WRITE;
      timeouts = 0;
    }                    
    final int port = toInt(portstr, 10, "bad URI: no decimal port");
    // A colon right after // means an empty host, so a listener is opened; a negative port falls
    // back to 0.
    if (u.indexOf(':') == 2) {
      serversocket ss = new serversocket(false); // wire is false
      returnSoc = ss;
      ss.open((port>=0)?port:0, mode, timeouts);
    } else {
      // make socket: the host is everything before the port
      String host = u.substring(2,u.indexOf(':'));
      // Port 0 or below is rejected for outgoing connections; a port above 65535 makes
      // InetSocketAddress throw IllegalArgumentException, which is reported as the same
      // IOException as a failed connect.
      if (port > 0) {
        try {
          InetSocketAddress remoteAddr = new InetSocketAddress(host, port);
          fd = sockopen(remoteAddr, timeouts);
        } catch (IOException e) {
        	e.printStackTrace();
          throw new IOException( "cannot connect to "+host+":"+portstr + " " + e);
        } catch (Exception e) { 
        	e.printStackTrace();
          throw new IOException( "cannot connect to "+host+":"+portstr + " " + e);
        }
        peerAddr = host;
        open(fd, mode, timeouts);
        returnSoc = this;        
      } else {
        throw new IllegalArgumentException("bad URI: bad port number " + portstr);
      }
    }
    return returnSoc;
  }

  public void open(int fd, int mode, int timeout) throws IOException {
    if (opened) throw new IOException("connection is already opened");
    this.fd = fd;
    this.mode = mode;
    this.timeout = timeout;
    // derivedcnt counts this socket; realClose closes mSock when the count reaches zero. The
    // streams are mSock's own, so closing one closes mSock too.
    derivedcnt++;
    opened = true;
    // Creates an unconnected socket when none exists so that setSoTimeout has a target; a timeout
    // of 0 lets reads wait without limit.
    if(mSock == null) {
    	mSock = new java.net.Socket();
    }
    mSock.setSoTimeout(timeout);
  }

  private void checkOpened() throws IOException {
    if (!opened) throw new IOException("already closed");
  }

  public void checkOpenedSocket() throws IOException {
    if (!opened) throw new IOException("already closed");
  }

  public synchronized InputStream getInputStream() throws IOException {
    checkOpened();
    // The mode bit is checked before the once-only flag, so a denied request never sets the flag.
    if ((mode&READ)==0) throw new IOException("read access denied");
    if (inopened) 
      throw new IOException("input stream already opened");
    final InputStream in = mSock.getInputStream();
    
    inopened = true;
    return in;
  }

  public synchronized OutputStream getOutputStream() throws IOException {
    checkOpened();
    if ((mode&WRITE)==0) throw new IOException("write access denied");
    if (outopened) 
      throw new IOException("output stream already opened");
    final OutputStream out = mSock.getOutputStream();
    outopened = true;
    return out;
  }

  public synchronized void close() throws IOException {
    if(opened){
      opened = false;
      realClose();
    }
  }

  public void setSocketOpt(Socket f, byte option, int value) throws IOException {
    checkOpened();
    {
      setSockOpt0(fd,option,value);
    }  
  }

  public int getSocketOpt(Socket f, byte option) throws IOException {
     checkOpened();
    {
      return getSockOpt0(fd,option);
    }  
  }

  public String getPeerAddress() throws IOException {
    checkOpened();
    int ret = -1;
    String remoteAddress = null;
    ret = getHost0(fd, false);
    if (ret == -1 || ret == 0) {
        throw new IOException("fail to get remote Address");
    }
		    
    remoteAddress = ""+((ret >> 24)&0xff) + "." +
                 ""+((ret >> 16)&0xff) + "." +
                 ""+((ret >> 8)&0xff) + "." +
                 ""+(ret&0xff);
    return remoteAddress;
  }
  public int getPeerPort() throws IOException {
    checkOpened();
    return getPort0(fd, false);
  }
  
  public String getLocalAddress() throws IOException {
	checkOpened();
    int ret = -1;
    String localAddress = null;
    ret = getHost0(fd, true);
    if (ret == -1) {
        throw new IOException("fail to get Local Address");
    }
			    
    localAddress = ""+((ret >> 24)&0xff) + "." +
                   ""+((ret >> 16)&0xff) + "." +
                   ""+((ret >> 8)&0xff) + "." +
                   ""+(ret&0xff);
     return localAddress;
  }
  public int getLocalPort() throws IOException {
    checkOpened();
    return getPort0(fd, true);
  }
  
  
  protected synchronized void realClose() throws IOException {
	// Only the count reaching zero closes mSock and resets fd to -1.
	if(--derivedcnt==0){
		sockclose(fd);
		fd=-1;
	}    	
  }

  public boolean isStream(){
    return true;
  }
	
  
	private int sockopen(InetSocketAddress remoteAddr, int timeout) throws IOException, IllegalArgumentException {
		if(mSock == null) {
			mSock = new java.net.Socket();  
		}
		// The timeout is the connect limit in milliseconds, with 0 waiting without limit.
		mSock.connect(remoteAddr, timeout);
		return mSock.hashCode();
	}
	
	
	private void sockclose(int fd) throws IOException{
		mSock.close();
		// Clearing mSock makes the next open or sockopen create a fresh socket.
		mSock = null;
	}
	
	private int getPort0(int fd, boolean local) {
		return local ? mSock.getLocalPort() : mSock.getPort();
	}
	
	
	private int getHost0(int fd, boolean local) {
		InetAddress addr = null;
		if(local) {
			addr = mSock.getLocalAddress();
		}
		else {
			addr = mSock.getInetAddress();
		}
		
		// Only the first four address bytes are packed.
		return bytesToInt(addr.getAddress(), 0);
	}
	
	private int bytesToInt(byte[] bytes, int start) {
		int value=
			 (((int)bytes[start+3] & 0xff)) |
			(((int)bytes[start+2] & 0xff)<<8) |
			(((int)bytes[start+1] & 0xff)<<16) |
			(((int)bytes[start+0] & 0xff)<<24);
		return value;
	}
	
  /**
   * These receive whatever descriptor open recorded.
   */
  private native int getSockOpt0(int fd, int option);
  private native void setSockOpt0(int fd, int option, int value);

  
}
