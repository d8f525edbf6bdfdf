/*
 * Frames traffic over a socket looked up through ConnectionFactory with the scheme "socket:" plus
 * the URI. Each array write is prefixed with a header built by BillHeader, 108 bytes long because
 * KAFBILL is false. Incoming data arrives as frames with a 56-byte header, whose bytes 48–51 give
 * the body length. The input stream strips that header and serves only body bytes, counting them
 * down in bytesLeft. Call parseURI first, then get the streams, then read or write. socket is
 * shared by the outer class and both inner streams.
 */
package com.telteza.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.Socket;

public class BBillSocket extends SocketModel
{

    BBillSocket(){}
    
    
	/**
	 * Chooses how many header bytes each write sends: 96 when true, 108 as set.
	 */
	static final boolean KAFBILL   = false;
	static final boolean CheckLeftBytes = false;
	
	private Socket socket;
	private InnerInputStream  innerInputStream;
	private InnerOutputStream innerOutputStream;
	private BillHeader billHeader;
	

	/**
	 * On lookup failure the socket is cleared and the message is rethrown as an IOException,
	 * before any BillHeader is created. On success it returns this object.
	 */
	public Socket parseURI(String URI) throws IOException
	{
		try
		{
			socket = ConnectionFactory.findScheme("socket:"+URI); 
		}
		catch(Exception e)
		{
			socket = null;
			throw new IOException(e.getMessage());
		}	
		billHeader = new BillHeader(true);
		return this;
	}

	/**
	 * Each call creates a new InnerInputStream with fresh header state, so any partly read frame
	 * in an earlier stream is not carried over.
	 */
	public synchronized InputStream getInputStream() throws IOException
	{
		innerInputStream = this.new InnerInputStream();
		return innerInputStream.getInputStream();
	}

	public synchronized OutputStream getOutputStream() throws IOException
	{
		innerOutputStream = this.new InnerOutputStream();
		return innerOutputStream.getOutputStream();
	}

	public synchronized void close() throws IOException
	{

		socket.close();
	}
	
	private String getHostbyName(String hostname) throws IOException 
	{
		int ipnumber;
		String addr;
		
		try 
		{
	     	ipnumber = host.getHostIP(hostname);
		} 
		catch (Exception e) 
		{	
	   		throw new IOException("getHostbyName() - cannot connect to " + hostname );
	   	
		}
	    addr = new String(((ipnumber) & 0xFF) 
				 + "."+     ((ipnumber >> 8) & 0xFF)  
				 + "."+     ((ipnumber >> 16) & 0xFF)
				 + "."+	    ((ipnumber >> 24) & 0xFF ));
	   return addr;
	}

	public class InnerInputStream extends InputStream
	{
		/**
		 * Received frames start with 56 header bytes: the body length in bytes 48–51, then a
		 * 4-byte code in bytes 52–55.
		 */
		private static final int RCV_HEADER_LENGTH = 56 ;
		protected InputStream in = null;
		byte[] headerBuff = new byte[RCV_HEADER_LENGTH];
		/**
		 * headerOffset counts header bytes read so far. bytesLeft counts the body bytes of the
		 * current frame not yet returned.
		 */
		int  headerOffset = 0;
		int bytesLeft = 0; 
		
		/**
		 * Returns null when there is no socket. Otherwise it binds in to the socket's stream and
		 * returns this. On failure it clears the shared socket field.
		 */
		public synchronized InputStream getInputStream() throws IOException
		{
			InputStream is = null;
			InnerInputStream iis =null;
			
			if ( socket == null)  return iis;
			try
			{
				is = socket.getInputStream();
			}
			catch(Exception e)
			{
				socket = null;
				e.printStackTrace();
				throw new IOException(e.getMessage());			
			}
			in = is;	
			iis = this;
			return iis;
		}

		/**
		 * Masking with 0xFF makes a 0xFF byte return 255 rather than -1. End of stream or an error
		 * returns -1.
		 */
		public int read() throws IOException
		{
			byte[] data = new byte[1];
			int result = -1;

			try {
				if (read(data, 0, 1) > 0) {
					result = (int) data[0];
					
					result = result & 0xFF;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				result = -1;
			}
			return result;
		}
		
		public int read(byte[] buffer) throws IOException
		{	
			return read(buffer,0,buffer.length);
		}
		
		/**
		 * Reads a new header only when the current body is used up. It never asks for more than
		 * bytesLeft, so a read cannot run into the next header; with bytesLeft 10 and length 100,
		 * only 10 bytes are requested. The second header read skips one frame whose body length is
		 * 0.
		 */
		public synchronized int read(byte[] buffer, int offset, int length) throws IOException
		{
			int bytesRead = 0;
			
			if (length == 0) {
				return 0;
			}
			
			if (bytesLeft <= 0) {
				readHeader();
			}
			
			if (bytesLeft <= 0) {
				readHeader();
			}
			
			// Still no body bytes left after two headers, so -1 is returned as end of stream.
			if (bytesLeft <= 0) {
				bytesLeft = 0;
				bytesRead = -1;
			} else {				
				int bytesToRead;
				
				if (bytesLeft < length) {
					bytesToRead = bytesLeft;
				} else {
					bytesToRead = length;
				}
				
				try {
					bytesRead = in.read(buffer, offset, bytesToRead);
					
					// On end of stream bytesLeft is left unchanged, and -1 is passed on.
					if (bytesRead < 0) {
						bytesRead = -1;
					} else {
						bytesLeft = bytesLeft - bytesRead;
					}
				} catch (Exception e) {
					e.printStackTrace();
					throw new IOException(e.getMessage());
				}
			}
			
			return bytesRead;
		}
		
		private synchronized void readHeader() throws IOException
		{
			if (headerOffset == headerBuff.length) {
				return;
			}
			
			headerOffset=0;
			try {
				// If the stream ends mid-header, this returns with bytesLeft unchanged, so read()
				// reports -1.
				while(headerOffset < headerBuff.length)
				{
					int n = in.read(headerBuff,headerOffset, headerBuff.length-headerOffset);
					
					if(n < 0) {
						return;
					}
					
					headerOffset+=n;
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				throw new IOException(e.getMessage());
			}
			
			if (headerOffset == headerBuff.length)
			{
				headerOffset = 0;
				
				// A big-endian 32-bit length: bytes 00 00 01 00 give 256.
				int len = ((headerBuff[48] & 0xFF) << 24) + ((headerBuff[49] & 0xFF) << 16) + ((headerBuff[50] & 0xFF) << 8) + (headerBuff[51] & 0xFF);
				
				bytesLeft = len;
				
				byte[] bCode = new byte[4 ];	
				
				for(int i = 0; i < 4; i++) {
					bCode[i] = headerBuff[i+52];
				}
				
				String svcCode = new String(bCode);
				
				if(svcCode == null) {
					throw new IOException("I/O Exception: read null");
				}
			}
		}
		
		/**
		 * Closes the socket's input stream. On failure it clears the shared socket field before
		 * rethrowing.
		 */
		public void close() throws IOException
		{
			try
			{
				in.close();
			}
			catch(Exception e)
			{
				socket = null;
				e.printStackTrace();
				throw new IOException(e.getMessage());			
			}
		}
	}
    
	public class InnerOutputStream extends OutputStream
	{
		protected OutputStream out = null;
        
		/**
		 * Wraps the socket's output in a DataOutputStream. Returns null when there is no socket.
		 */
		public synchronized OutputStream getOutputStream() throws IOException
		{
			OutputStream os = null;
			OutputStream oos = null;
			
			if(socket ==null) return oos;
			try
			{
			    os = new DataOutputStream( socket.getOutputStream() );
			}
			catch(Exception e)
			{   
			    socket = null;
				e.printStackTrace();
				throw new IOException(e.getMessage());					
			}	
			out = os;
			oos = this;
			return oos;
		}
		
		/**
		 * Each call sends one frame: the first writesize bytes of the header for this length, then
		 * the payload. A 20-byte write therefore sends 108 + 20 = 128 bytes.
		 */
		public synchronized void write(byte[] buffer,int offset, int length) throws IOException
		{
			int writesize = KAFBILL ? 96 : 108;
			try
			{
				byte[] Headerbuf= billHeader.GetHeader(length);
				out.write(Headerbuf,0,writesize);
				out.write(buffer, offset, length);
			}
			catch(IOException e)
			{
				e.printStackTrace();
				throw new IOException(e.getMessage());						
			}
			
		}
		public void close() throws IOException
		{
			try
			{						
				out.close();
			}
			catch(Exception e)
			{				
				e.printStackTrace();
				throw new IOException(e.getMessage());						
			}
		}
		/**
		 * Sends the whole array as a single frame.
		 */
		public void write(byte[] buffer) throws IOException
		{
			write(buffer,0,buffer.length);
		}
		/**
		 * A single byte goes straight to the stream without a header, unlike array writes.
		 */
		public void write(int i) throws IOException
		{
			out.write(i);
		}
		
	}
}
