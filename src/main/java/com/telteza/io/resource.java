/*
 * Serves the resource named in the URI as an input stream, looking it up through
 * JletActivity.getResource with any leading slash removed. If that lookup yields null,
 * getInputStream retries through getResource, which reads the whole stream into a byte array, and
 * throws IOException if that is null too. control answers three system-property queries when the
 * name is "//sys_prop/get".
 */
package com.telteza.io;

import com.telteza.JletActivity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class resource extends SocketModel implements Socket 
{
	String name;	
	private boolean opened = false;

	public Socket parseURI(String url)
		throws IOException{
		name = url;
		return this;
	}	
	public InputStream getInputStream() throws IOException{
		String res_name = name;

		// An empty name makes charAt(0) throw StringIndexOutOfBoundsException.
		if (res_name.charAt(0) == '/') {
			res_name = res_name.substring(1);
		}
		InputStream res = JletActivity.getResource(res_name);
		
		if(res == null){
			byte[] buf = getResource(name);
			if(buf != null){
				res = new ByteArrayInputStream(buf);
			}else{
				throw new IOException();
			}
		}
		return res;
	}
	public void close() throws IOException {

	}
	public boolean isStream(){
		return true;
	}

	/**
	 * Returns null when the lookup finds nothing or the read throws.
	 */
	public synchronized byte[] getResource(String name){

		InputStream is = JletActivity.getResource(name.charAt(0) == '/' ? name.substring(1) : name);
		if(is == null) return null;

		byte[] buffer;
		try {			
			// Read to the end of the stream, as available() may report less than its full length.
			java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
			buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) all.write(buffer, 0, n);
			buffer = all.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}  
			
		return buffer;
	}
	public int control(byte[] request, byte[] result) throws IOException{
		if(name.equals("//sys_prop/get")){
			String command = new String(request);
			if(command.equals("MEDIADEVICES")){
				SocketModel soc = (SocketModel)URL.find("media://getDevices");
				InputStream is = soc.getInputStream();
				// A single read fills result from the media device stream; the method returns 1
				// whatever count that read delivered.
				is.read(result);
				return 1;
			}
			else if(command.equals("VOLUMELEVEL")){
				// The deprecated getBytes copies the low byte of each char, here writing '1' into
				// result[0].
				new String("1").getBytes(0,
										 "1".length(),
										 result,
										 0);
				return 1;
			}
			else if(command.equals("VIBRATORLEVEL")){
				new String("1").getBytes(0,
										 "1".length(),
										 result,
										 0);
				return 1;
			}
		}
		throw new IOException("not support");
	}
}
