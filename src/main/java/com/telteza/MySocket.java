/*
 * A TCP client that connects, reads and reports on its own background thread. connect() stores the
 * address, sets the state to OPENING and starts a thread that runs run(). That thread opens the
 * socket and sends MH_NETEV_SOCKET_CONNECT to CletActivity with the CBconnect handle. It then
 * reads up to 2048 bytes at a time into outByte and sends a READ event for each read. status and
 * isReadable are shared between the caller and that thread. close() clears isReadable and closes
 * the socket, which ends the loop. write() sends directly from the caller's thread.
 */
package com.telteza;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.Socket;

class MySocket implements Runnable{
	public Socket cs;
	public DatagramSocket dcs;
	Thread thread = null;
	ByteArrayInputStream inByte = null;
	ByteArrayOutputStream outByte = null;
	
	/**
	 * Each event code is a distinct single bit. The code is passed as the first argument to
	 * CletActivity.handleNetEvent. This class only sends CONNECT, CLOSE and READ.
	 */
	public static final int MH_NETEV_NETWORK_OPEN				= (1<<0);
	public static final int MH_NETEV_NETWORK_CLOSE				= (1<<1);
	public static final int MH_NETEV_SOCKET_CONNECT				= (1<<2); 
	public static final int MH_NETEV_SOCKET_CLOSE				= (1<<3);
	public static final int MH_NETEV_SOCKET_READ				= (1<<4);
	public static final int MH_NETEV_SOCKET_WRITE				= (1<<5);
	public static final int MH_NETEV_NETWORK_OEMOPEN			= (1<<6);
	public static final int MH_NETEV_NETWORK_OEMCLOSE			= (1<<7);
	public static final int MH_NETEV_NETWORK_OEMSHARE			= (1<<8);
	public static final int MH_NETEV_NETWORK_OEMRELEASE			= (1<<9);
	
	/**
	 * Handles passed back to handleNetEvent. CBconnect is reset to 0 after the connect event. A
	 * READ event is sent only while CBread is nonzero.
	 */
	public int CBconnect = 0;
	public int CBread = 0;
	public int CBwrite = 0;
	
	public int param = 0;
	public int port = 0;
	public String ip = null;
	public int count = 0;
	public int type = 1;
	
	/**
	 * connect() starts only from CLOSED. The reader loop acts only on OPENING and CONNECTED.
	 */
	public static final int SOCKET_STATUS_ERROR  	= -1;
	public static final int SOCKET_STATUS_CLOSED 	= 0;
	public static final int SOCKET_STATUS_OPENING	= 1;
	public static final int SOCKET_STATUS_CONNECTED = 2;
	
	public int status = SOCKET_STATUS_CLOSED;
	public boolean isConnected = false;
	
	public byte[] ios = null;
	
	/**
	 * Loop condition for the reader thread. close() clears it, so the loop exits at its next
	 * check.
	 */
	boolean isReadable = true;
	
	public MySocket() {
		outByte = new ByteArrayOutputStream();
	}
	
	public void setOption(int family, int socktype) {
		
	}
	
	public void setStatus(int s) {
		status = s;
	}
	
	/**
	 * Writes and flushes on the caller's thread. Returns artLength on success. Returns -1 if no
	 * socket exists yet or if the write threw; a thrown write also shows a toast.
	 */
	public int write(byte[] artBuff, int artOffset, int artLength) {
		if (cs != null) {
			try {
				cs.getOutputStream().write(artBuff, artOffset, artLength);
				cs.getOutputStream().flush();
			} catch (Exception e) {
				artLength = -1;
				BeyondActivity.toShowToast(new String("Write ERROR"));
			}
		} else {
			artLength = -1;
		}
		 
		return artLength;
	}

	/**
	 * Opens the socket on the calling thread and blocks until it is open. Does nothing when
	 * already CONNECTED or when a socket exists. On failure the status becomes ERROR, and
	 * connect() then refuses to run until the status is CLOSED again.
	 */
	public void connection() {
		if (status == SOCKET_STATUS_CONNECTED) return;
		if (cs == null) {
			try {
				cs = new Socket(ip, port);
			} catch (Exception e) {
				e.printStackTrace();
				BeyondActivity.toShowToast(new String("!!connection error"));
				setStatus(SOCKET_STATUS_ERROR);
			}
		}
	}
	
	/**
	 * Any status other than CLOSED makes this return without doing anything, for example a second
	 * call while OPENING.
	 */
	public void connect(String inIp, int inPort){
		if (status != MySocket.SOCKET_STATUS_CLOSED) {
			Log.i("ERROR", "MySocket::connect(): SOCKET_STATUS_CLOSED");
			return;
		}
		try {
			// the reader thread opens the socket with these, so set them before starting it
			ip = inIp;
			port = inPort;
			// a close stopped the reader loop; this connection reads again
			isReadable = true;
			// set before start(), so a failed connect's CLOSED is not overwritten
			setStatus(SOCKET_STATUS_OPENING);
			
			thread = new Thread(this);
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Does nothing when there is no socket. If this runs before the reader thread's finally block,
	 * that block finds cs null and sends no close event.
	 */
	public void close(){
		if(cs != null) {
			try {
				setStatus(SOCKET_STATUS_CLOSED);
				
				isReadable = false;
				cs.close();
				cs = null;

				isReadable = false;
			} catch (IOException e) {
				e.printStackTrace();
				
				isReadable = false;
			} 
		}
	}

	/**
	 * The Socket constructor blocks until connected or failed. If it fails, the socket is closed
	 * again, so connect can be called anew, and the close event tells the engine.
	 */
	public void run() {
		try {
			cs = new Socket(ip, port);
			
		} catch (Exception e) {
			e.printStackTrace();
			
			setStatus(SOCKET_STATUS_CLOSED);
			CletActivity.handleNetEvent(MH_NETEV_SOCKET_CLOSE, CBread);

			return;
		}
		
		try {
			while(isReadable) {
				byte[] ios = null;
				int iosLen = -1;
				
				switch (status) {
				case SOCKET_STATUS_CLOSED :
					
					break;
				case SOCKET_STATUS_OPENING:
					// count records how many polling passes were spent in OPENING, one every 100
					// ms.
					count++;
					
					if (cs != null && cs.isConnected() == true) {
						setStatus(SOCKET_STATUS_CONNECTED);
						CletActivity.handleNetEvent(MH_NETEV_SOCKET_CONNECT, CBconnect);
						param = 0;
						CBconnect = 0;
					} 
					Thread.sleep(100);
					break;
				case SOCKET_STATUS_CONNECTED :
					// A fresh buffer is allocated on each pass, and the read blocks until data
					// arrives or the stream ends.
					ios = new byte[2048];
					try {
						iosLen = cs.getInputStream().read(ios);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// A read of 0 or -1, including a read that threw, ends the loop; the finally
					// block closes the socket and sends the close event.
					if (iosLen <= 0) {
						return;
					}

					// Received bytes are appended to outByte, so successive reads accumulate there
					// in arrival order.
					outByte.write(ios, 0, iosLen);
					
					if (CBread != 0 && iosLen >= 0) {
						CletActivity.handleNetEvent(MH_NETEV_SOCKET_READ, CBread);
					}
					Thread.sleep(100);
					break;
				default :
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			// The finally block also runs on the return taken after a short read. It closes the
			// socket once and reports CLOSE with the CBread handle.
			if (cs != null) {
				close();
				cs = null;
				CletActivity.handleNetEvent(MH_NETEV_SOCKET_CLOSE, CBread);
			}		
		}
	}
}
