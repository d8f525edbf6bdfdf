/*
 * Exposes SMS messaging through native calls, configured by a URI of the form //telID:mode with
 * mode read, delread or send. The read modes open a native descriptor in parseURI and receive
 * through it; send mode opens nothing and passes telID on every send0 call. send is only allowed
 * in send mode and recv only in the read modes, and both require the endpoint to be open.
 */
package com.telteza.io;

import java.io.IOException;

import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;

public class sms extends SocketModel implements Socket {
	
	
  private static final int MODE_READ=0;
  private static final int MODE_DELREAD=1;
  private static final int MODE_SEND=2;
  
  private int fd;
  private int mode;
  private String address;
  private boolean opened=false; 
  private String telID=null;	
  
  // constructor
  public sms() {}
  
  // public methods
  
public Socket parseURI(String u) throws IOException {//"//"+telID+(":read" | ":delread" | ":send")
	  
    try {
      if (u.charAt(0) != '/' || u.charAt(1) != '/')
        throw new IllegalArgumentException("bad URI: \"//\" omitted");
    } catch (Exception x) {
      throw new IllegalArgumentException(x.toString());
    }
    // The first colon splits the URI, so //0:read gives telID "0"; anything after the mode, as in
    // //0:read:x, makes the mode unknown.
    int ndx = u.indexOf(':');
    if (ndx < 0) throw 
      new IllegalArgumentException("bad URI: ':' expected before mode");
    String modestr = u.substring(ndx+1);
    if (modestr.equals("read")) 
      mode = MODE_READ;
    else if (modestr.equals("delread")) 
      mode = MODE_DELREAD;
    else if (modestr.equals("send")) 
      mode = MODE_SEND;
    else 
      throw new IllegalArgumentException("bad URI: unkown mode");
    
    
    telID = u.substring(2,ndx);
    if(mode!=MODE_SEND)
    	fd=open0(telID,mode);
    opened=true;
    return this;
}

  
  private void checkOpened() throws IOException {
    if (!opened) throw new IOException("datagram socket closed");
  }

  public synchronized void close() throws IOException {
    if (opened) {
      opened = false;
      // Send mode never opened a descriptor, so there is nothing to release.
      if(mode!=MODE_SEND)
    	  close0(fd);
      fd = -1;
    }
  }
  public int getMaximumLength() throws IOException {
		checkOpened();
		return getMaximumLength0(telID);
  }
  
  public int getNominalLength() throws IOException {
		checkOpened();
	    // Reports the maximum length as the nominal length.
	    return getMaximumLength();
		}


public synchronized void send(Message msg) throws IOException {
	
  checkOpened();
  if(mode!=MODE_SEND)
		throw new IOException("opertation not permitted");
  send0(telID, msg.getAddress(), msg.getData(), msg.getLength());
}

public synchronized void recv(Message msg) throws IOException {
	
	checkOpened();
	 if(mode==MODE_SEND)
			throw new IOException("opertation not permitted");
	byte[] data=msg.getData();
	
	// The caller's data array is filled in place, and the count recv0 returns is reported as the
	// message length.
	if(data==null) 
		throw new IOException("buffer null");
	 // The native call writes the sender as NUL-terminated bytes into addrbuf, so at most 16
	 // characters are taken.
	 byte[] addrbuf = new byte[16];
	 byte[] datebuf = new byte[6];

	// The full length of the caller's array is passed as the capacity.
	msg.setLength(recv0(fd, addrbuf, data,data.length,datebuf));
	address="";
	// Copies bytes up to the first zero, casting each directly to char.
	for(int i=0;i<addrbuf.length;i++)
	{
		if(addrbuf[i]!=0)
		address+=(char)addrbuf[i];
		else break;
	}
	msg.setAddress(address);

  }

public boolean isStream(){
	return false;
}

// jni methods

private native int open0(String cmdLine,int mode) throws IOException;

private native void close0(int fd);

private native int recv0(int fd, byte[] addrbuf, byte[] data,int leng,byte [] datebuf)
throws IOException ;

private native int send0(String cmdLine,String address, byte[] data, int leng)
throws IOException ;

private native int getMaximumLength0(String telID);

}
