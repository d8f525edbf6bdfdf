/*
 * Resolves a host name to an IPv4 address packed into an int, or -1. Literals starting with a
 * digit and "localhost" are converted directly, and cached names come from getSavedIP. Otherwise a
 * natively built DNS query goes over a datagram socket to port 53, and the answer's addresses and
 * TTLs are stored in the host table. The static iparr and ttlarr buffers are shared and filled
 * only under the host.class lock.
 */
package com.telteza.io;

import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class host {

	/**
	 * Milliseconds; the value from getDNSTimeout is multiplied by 1000.
	 */
	static final long DNS_TIMEOUT = 5000;

	private static long dns_timeout = DNS_TIMEOUT;

	// resolved addresses and their time to live

	private static int[] iparr = new int[5];

	private static int[] ttlarr = new int[5];

	/**
	 * 호스트 ip address를 return한다.
	 * 
	 * @param name
	 *            hostname or IP address
	 * @return : if fail, return -1;
	 */
	protected static int getHostIP(String name) {
		char c;
		int count, ret;
		boolean no_dnsserver = false;

		if (name == null || name.length() == 0)
			return -1;

		c = name.charAt(0);
		if (c >= '0' && c <= '9')
			return convert(name);

		if (name.equals("localhost"))
			return convert("127.0.0.1");

		ret = getSavedIP(name);
		if (ret != -1)
			return ret;

		try{
			// If the native call throws, the previous timeout is kept; a negative value falls back
			// to DNS_TIMEOUT.
			dns_timeout = getDNSTimeout() * 1000;
		}
		catch (Exception ee){
		}
		
		if (dns_timeout < 0) {
			dns_timeout = DNS_TIMEOUT;
		}

		int i;
		// For i = 0 and 1, server index 0 is asked, and for i = 2, index 1. When none is
		// configured, the default server gets one attempt only, because no_dnsserver ends the
		// loop.
		for (i = 0; i < 3; i++) {
			if(i >= 1)
				ret = getDNSServerIP(i-1);
			else
				ret = getDNSServerIP(i);
			
			if (ret == -1) {
				ret = getDefaultDNSServerIP();
				if (ret == -1) {
					return -1;
				}
				no_dnsserver = true;
			}

			// try resolve name; the shared arrays are read under the same lock that resolve fills
			// them under, so another thread's answer cannot replace this one in between
			synchronized (host.class) {
				count = resolve(name, ret, iparr, ttlarr);
				if(count  > 0 )
				{
					addIntoHostTable(name, iparr, ttlarr, count);
					return iparr[0];
				}
			}
			if(no_dnsserver)
				return -1;
		}

		return -1;// not found
	}

	private static synchronized int resolve(String name, int serverip,
			int[] iparr, int[] ttlarr) {
		int resip = -1;
		int len;

		String url = "datagram://:0/rw/" + dns_timeout;
		
		String server=((serverip>>24)&0xff)+"."+((serverip>>16)&0xff)+"."+((serverip>>8)&0xff)+"."+((serverip>>0)&0xff)+":53";

		Socket sock = null;

		try {
			Message message = new Message(server, new byte[1024]);

			len = mkquery(name, message.getData(), message.getLength());
			if (len <= 0)
				return -1;

			message.setLength(len);
			
			sock = URL.find(url);
			sock.send(message);
			// Resets the length to the full 1024-byte buffer so recv can accept the whole reply.
			message.setLength(message.getData().length);

			sock.recv(message);
			resip = analysisWithTTL(name, message.getData(),
					message.getLength(), iparr, ttlarr);

		} catch (Exception e) {
			// Any failure, including a receive timeout, yields -1, and the socket is still closed
			// in finally.
			resip = -1;
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception ee) {
				}
			}
		}
		return resip;
	}

	private static native int convert(String ip);
	
	private static native int getDNSServerIP(int idx);

	private static native long getDNSTimeout();
		
	private static native int getDefaultDNSServerIP();

	private static native int getSavedIP(String host);
	
	private static native int mkquery(String host, byte[] data, int len);

	private static native int analysisWithTTL(String host, byte[] data, int len, int[] iparr, int[] ttlarr);

	private static native void addIntoHostTable(String host, int[] ip, int[] ttl, int count);

}
