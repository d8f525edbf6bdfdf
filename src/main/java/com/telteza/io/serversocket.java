/*
 * Listens for incoming connections on a port parsed from a URI of the form
 * //port[/mode/timeout][:wire]. Without the wire suffix it uses native sockopen and sockaccept;
 * with it, it goes through SerialStack, which also reports the bound local port. accept wraps each
 * accepted descriptor in a new socket carrying this listener's mode and timeout. close releases
 * the descriptor through the same backend that opened it.
 */
package com.telteza.io;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.welrerio.msf.io.Socket;

public class serversocket
  extends SocketModel
  implements Socket
{
  int fd;
  int mode;
  int port;
  int timeout;
  int localip = -1;
  short localport = 0;
  boolean opened = false;
  boolean wire = false; 
  serversocket(boolean wire) { this.wire = wire; } 

  public serversocket() { this(false); }       
  /**
   * Turns a NumberFormatException into an IllegalArgumentException carrying the given message.
   */
  private int toInt(String s, int radix, String e) throws IllegalArgumentException {
		try {
			return Integer.parseInt(s, radix);
		} catch (NumberFormatException ex) {
			throw new IllegalArgumentException(e);
		}
  }    
  public Socket parseURI(String u) throws IOException {
    // A URI shorter than two characters makes charAt throw; every failure here is rethrown as
    // IllegalArgumentException with the original's text.
    try {
      if (u.charAt(0) != '/' || u.charAt(1) != '/') 
        throw new IllegalArgumentException("bad URI: \"//\" omitted");
    } catch (Exception x) {
      throw new IllegalArgumentException(x.toString());
    }
    String portstr;
    String part;
    int ndx;
    int slen = u.length();
    // check for wired
    if ( (ndx = u.lastIndexOf(':')) > 0 &&
         (slen - ndx == 5) &&  u.substring(ndx).equals(":wire")) {
      // do wired 
      wire = true;
      u = u.substring(0,ndx);
    }
    portstr = u.substring(2);
    // get mode and timeout
    ndx = portstr.lastIndexOf('/');
    // Trace for //8080/rw/5000: timeout 5000, mode rw (READ|WRITE = 3), port 8080; //8080 alone
    // gives mode rw and timeout 0.
    if (ndx != -1) {                           // mode and timeout given
      part = portstr.substring(ndx+1);
      timeout = toInt(part,10, "bad URI: bad timeout");
      portstr = portstr.substring(0, ndx);
      ndx = portstr.lastIndexOf('/');
      if (ndx == -1) 
        throw new IllegalArgumentException("bad URI: no mode");
      part = portstr.substring(ndx+1);
      if (part.equals("r")) mode = socket.READ;
      else if (part.equals("w")) mode = socket.WRITE;
      else if (part.equals("rw")) 
        mode = socket.READ|socket.WRITE;
      else 
        throw new IllegalArgumentException("bad URI: bad mode");
      portstr = portstr.substring(0, ndx);
    }
    else {
      mode = socket.READ|socket.WRITE;
      timeout = 0;
    }                    
    port = toInt(portstr,10,"bad URI: no decimal port");
    // Port 0 is accepted; only negative numbers are rejected.
    if (port < 0) 
      throw new IllegalArgumentException("bad URI: bad port number "+portstr);
    open(port,mode,timeout);
    return this;
  }            

  void open(int port, int mode, int timeout) throws IOException {
    if (opened) throw new IOException("serversocket is already opened");
    if (!wire) {
      fd = sockopen(port,timeout);
    } else {
      byte[] buf = new byte[2];
      fd = SerialStack.listen((short)port, buf);
      localip = 0x7f000001; //on local machine
      // SerialStack writes the bound port big-endian into buf, so {0x1F,0x90} gives 8080.
      localport = (short) (((buf[0]&0xff)<<8) |(buf[1]&0xff));
    }  
    this.mode = mode; 
    this.timeout = timeout;
    opened = true;
  }

  private void checkOpened() throws IOException {
    if (!opened) throw new IOException("server socket closed");
  }

  
  public String getLocalAddress() throws IOException {
    // Only the wire path sets localip, so a native listener always throws here.
    if (localip == -1) throw new IOException("dunno");
    return ""+((localip >>> 24)&0xff) + "." + 
      ""+((localip >>> 16)&0xff) + "." +
      ""+((localip >>> 8)&0xff) + "." +
      ""+(localip&0xff);
  }
  
  public int getLocalPort() throws IOException {
    // Masks the sign so a port above 32767 held in a short comes back positive: (short)40000
    // returns 40000; the native path leaves it 0.
    return localport & 0xffff;
  }
  
  public Socket accept() throws IOException {
    Socket so;
    int sd;
    checkOpened();
    if(!wire) {
      for(;;) { 
        // -2 means no connection is waiting, so the loop yields and polls again; any other
        // negative value fails.
        if ((sd = sockaccept(fd)) != -2) break;
        Thread.yield();
      }
      if (sd < 0) throw new InterruptedIOException("server socket accept fail");
      so = new socket();
      ((socket)so).open(sd,mode,timeout);
      return so;
    } else {
      return SerialStack.accept(fd,mode,timeout);
    }  
  }

  public void close() throws IOException {
    // Repeated calls do nothing once closed.
    if (opened) {
      if (wire) 
        SerialStack.close(fd);
      else 
        sockclose(fd);
      opened = false;
      fd = -1;
    }
  }

  public boolean isStream(){
    return true;
  }

  protected native int sockaccept(int fd) throws IOException;

  protected native void sockclose(int fd) throws IOException;

  protected native int sockopen(int port, int timeout) throws IOException;
}
