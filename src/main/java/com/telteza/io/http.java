package com.telteza.io;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.welrerio.msf.io.HttpSocket;
import org.welrerio.msf.io.Socket;

public class http extends SocketModel implements Socket, HttpSocket {

	private String url;
	private String protocol = "http";
	private String host;
	private String file;
	private String ref;
	private String query;
	private String proxyHost = null;
	private int proxyPort = 80;
	private int port = 80;
	
	private InnerInputStream _iis = null;
	private InnerOutputStream _ios = null;
	private boolean _isOpened = false;
	private boolean _osOpened = false;
	
	private boolean opened = false;	// refcount related
	private boolean chunkedIn = false;
	private boolean closeConnection = false;
	private boolean wire = false;
 
        boolean whileInRead = false;

    
	private int timeout = 10000;

	private DataInputStream error;
	private DataOutputStream output;
	private InnerOutputStream poster;
	private BufferedInputStream input;
    private int _url_idx;
    private int chunksize;
    private int chunkleft; 
    private Hashtable reqProperties = new Hashtable();
    private Hashtable headerFields = new Hashtable();
    private Vector headerIndex = new Vector();
    private String httpVersion;
    private String responseMsg;
    private int opens = 0;
    private boolean connected = false;
    private String method = "GET";
    private int responseCode = -1;

    public static HttpConnectionManager connectionPool;
    private HttpConnectionManager.HttpConnectionEntry curConn;
        
    private static Socket findSchemeSecure(String connectString) throws IOException {
    	return ConnectionFactory.findScheme(connectString);
    }
    
    /* The following mehtods are SocketConnection Interface Impl */
    
    
    public Socket parseURI(String uri) throws IOException {
    	int idx;
    	int len;
    	if (opened) throw new IOException("already connected");
    	len = uri.length();
    	// A trailing ":wire" is recognised only when it is exactly the last five characters. It is
    	// stripped before parsing so that parsePort does not read "wire" as a port number. The
    	// flag is then carried into the pool key and into relocation targets.
    	if (((idx=uri.lastIndexOf(':')) > 0) && (len-idx)==5) {
    		if ((uri.substring(idx)).equals(":wire")) {
    			wire = true;
    			uri = uri.substring(0, idx);
    		}
    	}
    	url = uri;
    	// The opens counter holds one reference for the socket itself and one for each stream
    	// created later. realClose only disconnects and returns the pooled connection when the
    	// count drops back to zero, so a caller can close the socket while its streams are still
    	// being read.
    	opens ++;
    	opened = true;
    	parseURL();
    	// The URL is stored again with an "http:" prefix only after parseURL has run, because the
    	// parse helpers expect the scheme-less form such as "//host:8080/a?b#c". getURL therefore
    	// returns the prefixed form.
    	url = new String("http:" + uri);
        reqProperties.put("Host", host);
    	return this;
    }

    /**
     * Close socket.
     */
    public synchronized void close() throws IOException {
    	// Repeated close calls are harmless, since only the first one releases the socket's own
    	// reference.
    	if (opened) {
    		opened = false;
    		realClose();
    	}
    }

    /**
     * Close socket.
     */
    protected synchronized void realClose() throws IOException {
    	// The pool entry is returned only when this request actually connected. A socket that was
    	// never used releases nothing.
    	opens--;
    	if (opens == 0 && connected) {
    		disconnect();
                if(connectionPool != null){
                    connectionPool.returnConnection(curConn);
                    curConn = null;
                }
    	}
    }

    protected void checkOpened() throws IOException {
    	if (!opened) throw new IOException("already closed");
    }

    public InputStream getInputStream() throws IOException {
    	checkOpened();
        // Each stream can be obtained only once per socket. Asking for the input stream sends the
        // request first.
        if (_isOpened) throw new IOException("Input stream already opened");
    	connect();
        // input stays null if sending the request or reading the status line failed.
        if ( input == null ) throw new IOException("not OK response");
        if (_iis == null) {
        	_iis = new InnerInputStream(this,input);
        	// The input stream adds its own reference, so the connection stays alive until both
        	// this stream and the socket are closed.
        	opens++; // increse opens
        }
        _isOpened = true;
        return _iis;
    }

    
    public OutputStream getOutputStream() throws IOException {
    	checkOpened();
        if (_osOpened) throw new IOException("Output stream already opened");
        if (_ios == null) {
        	_ios = new InnerOutputStream(this);
        	opens++;// increse opens if out_stream is created.
        }
        _osOpened = true;
        return _ios;
    }
    
    private void readCRLF(InputStream i) throws IOException {
    	if (i.read()!='\r') throw new IOException("missing CRLF");
    	if (i.read()!='\n') throw new IOException("missing CRLF");
    }
    
    /**
     * Only the leading hex digits are parsed, so chunk extensions are ignored. For example,
     * "1a;name=x" gives 26. A line with no leading hex digit makes parseInt("") fail, which is
     * reported as an IOException. An I/O error while reading the line is reported as a missing
     * chunk size.
     */
    private int readChunkSize(InputStream i) throws IOException {
		try {
			String s = null;
			
		try {
			s = readLine(i);
		}catch (IOException ioe) {
		}
			
    	if (s==null) throw new IOException("No Chunk Size");
    	int n;
    	for (n=0; n<s.length(); n++) 
    		if (Character.digit(s.charAt(n),16) == -1) break;
    	
    	return Integer.parseInt(s.substring(0,n),16);
    	
		} catch (NumberFormatException e) {
    		throw new IOException("invalid chunk size number format");
    	}
    }
    
    /* HttpSocket Interface Impl */
    
    /* URL getters */

    /**
     * Returns the value of the <code>url</code> field.
     *
     * @return value of the <code>url</code> field.
     */
    public String getURL() {
        return url;
    }

    /**
     * Returns the value of the <code>protocol</code> field.
     *
     * @return the name of the protocol to use
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Returns the value of the <code>host</code> field.
     *
     * @return the host name of this <code>HttpSocket</code>.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the file portion of the URL of this <code>HttpSocket</code>,
     * without the query portion.
     * <p>
     * If the file portion of the URL was empty this mehtod
     * returns &quot;/&quot;.
     *
     * @return the file portion of this <code>HttpSocket</code>.
     */
    public String getFile() {
        return file;
    }

    /**
     * Returns the reference of this <code>HttpSocket</code>.
     *
     * @return the reference of this <code>HttpSocket</code>.
     */
    public String getRef() {
        return ref;
    }

    /**
     * Returns the query of this <code>HttpSocket</code>.
     *
     * @return the query of this <code>HttpSocket</code>.
     */
    public String getQuery() {
        return query;
    }
    
    /**
     * Returns the port number of the URL for this 
     * <code>HttpSocket</code>.
     *
     * @return the port number of the URL for this
     *         HttpSocket.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the value of this HTTP request method.
     *
     * @return the value of this HTTP request method.
     */
    public String getRequestMethod(){
        return method;
    }

    /**
     * Sets the request method. Valid methods are
     * <code>HEAD</code>, <code>GET</code>, <code>POST</code>,
     * <code>CONNECT</code>, <code>PUT</code>, <code>DELETE</code>,
     * <code>TRACE</code> and <code>OPTIONS</code>.
     *
     * @param method the HTTP method.
     * @exception IOException if an I/O error occurs.
     */
    public void setRequestMethod(String method) throws IOException {
    	// The request method, properties and proxy can only be changed after parseURI and before
    	// the request has been sent.
    	checkOpened();
    	if (connected) throw new IOException("connection already open");
        if (method.equals("HEAD") || method.equals("GET") ||
	    method.equals("POST") || method.equals("CONNECT") ||
	    method.equals("PUT") || method.equals("DELETE") ||
	    method.equals("TRACE") || method.equals("OPTIONS"))
            this.method = new String(method);
        else
            throw new IOException("unsupported method: " + method);
        
    }

    /**
     * Returns the key's request property to which key specified.
     *
     * @param key for request property.
     * @return the request property to which the specific key is mapped
     *        in this
     *         <code>HttpSocket</code>; or <code>null</code> if no
     *         such key exists.
     */
    public String getRequestProperty(String key) {
        return (String)reqProperties.get(key);
    }
    
    /**
     * Sets general request property. If a property with the key
     * already exists, overwrite its value with the new value.
     * <p>
     * Note: HTTP requires all request properties which can
     * legally have multiple instances with the same key
     * to use a comma-separated list syntax which enables multiple
     * properties to be appended into a single property.
     *
     * @param key the keyword by which the request is known
     *            (e.g., "<code>accept</code>").
     * @param value the value associated with it.
     * @exception IOException if an I/O error occurs.
     * @see #getRequestProperty(java.lang.String)
     */
    public void setRequestProperty(String key, String value) throws IOException {
    	checkOpened();
    	if (connected) throw new IOException("connection already open");
        
        // "Connection: close" is matched without regard to case and makes disconnect close the
        // socket. A null key skips this check, and a null value with a "connection" key throws
        // NullPointerException.
        if (key!=null && toLowerCase(key).equals("connection") && 
          toLowerCase(value).equals("close")) 
            closeConnection = true;
        reqProperties.put(key, value);
    }
    
    /**
     * Gets the status code from an HTTP response message. For example if
     * the response is <i>"HTTP/1.0 200 OK"</i>, the code returned is
     * <i>200</i>.
     *
     * @return the HTTP Status-Code.
     */
    public int getResponseCode() throws IOException {
        connect();
		return responseCode;
    }

    /**
     * Gets the HTTP response message, if any, returned along with the
     * response code from a server. From responses like:
     * <PRE>
     *          HTTP/1.0 200 OK
     *          HTTP/1.0 404 Not Found
     * </PRE>
     * Extracts the Strings <samp>"OK"</samp> and <samp>"Not Found"</samp>
     * respectively. 
     *
     * @return the HTTP response message.
     */
    public String getResponseMessage() throws IOException {
        connect();
		return responseMsg;
    }
    
    /**
     * Returns the value of the <code>content-length</code> header.
     *
     * @return the content length of the resource that this connection's URL
     *         references, 0 if the header is missing, -1 if it is malformed;
           If the connection error occurs, -1 will be returned instead of throwing IOException.
     */
    public long getLength() {
    	long l=-1;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return l;
    	}
        l = getHeaderFieldInt("content-length", -1);
        return l;
    }

    /**
     * Returns the value of the <code>content-type</code> header field.
     *
     * @return the content type of the resource that the URL references,
     *         or <code>null</code> if not known.
     * If the connection error occurs, null will be returned instead of throwing IOException.
     */
    public String getType() {
    	String s=null;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return s;
    	}
        s = getHeaderField("content-type");
        return s;
    }

    /**
     * Returns the value of the <code>content-encoding</code> header field.
     *
     * @return the content encoding of the resource that the URL references,
     *         or <code>null</code> if not known.
     * If the connection error occurs, null will be returned instead of throwing IOException.
     */
    public String getEncoding() {
    	String s=null;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return s;
    	}
        s = getHeaderField("content-encoding");
        return s;
    }

    /**
     * Returns the value of the <code>expires</code> header field.
     *
     * @return the expiration date of the resource that this URL references,
     *         or 0 if not known. The value is expressed as the
     *         number of milliseconds since January 1, 1970 GMT.
     * @see #getHeaderFieldDate(java.lang.String, long)
     * If the connection error occurs, 0 will be returned instead of throwing IOException.
     */
    public long getExpiration() {
        return getHeaderFieldDate("expires", 0);
    }

    /**
     * Returns the value of the <code>date</code> header field.
     *
     * @return the sending date of the resource that the URL references,
     *         or 0 if not known. The value returned is the
     *         number of milliseconds since January 1, 1970 GMT.
     * @see #getHeaderFieldDate(java.lang.String, long)
     * If the connection error occurs, 0 will be returned instead of throwing IOException.
     */
    public long getDate() {
        return getHeaderFieldDate("date", 0);
    }

    /**
     * Returns the value of the <code>last-modified</code> header field.
     * The result is the number of milliseconds since January 1, 1970 GMT.
     *
     * @return the date the resource referenced by this
     *         <code>HttpSocket</code> was last modified, or 0 if not known.
     * @see #getHeaderFieldDate(java.lang.String, long)
     * If the connection error occurs, 0 will be returned instead of throwing IOException.
     */
    public long getLastModified() {
        return getHeaderFieldDate("last-modified", 0);
    }

    /**
     * Returns the value of the named header field.
     * <p>
     * If called on a connection that sets the same header multiple times
     * with possibly different values, only the last value is returned.
     *
     *
     * @param name the name of a header field.
     * @return the value of the named header field, or <code>null</code>
     *         if there is no such field in the header.
     * If the connection error occurs, null will be returned instead of throwing IOException.
     */
    public String getHeaderField(String name) {
    	String s=null;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return s;
    	}
        s = (String)headerFields.get(toLowerCase(name));
        return s;
    }

    /**
     * Returns the value for the <code>n</code><sup>th</sup> header field.
     *
     * @param index an index.
     * @return the value of the <code>n</code><sup>th</sup> header field or
     *     <code>null</code> if the array index is out of range.
     * If the connection error occurs, null will be returned instead of throwing IOException.
     */
    public String getHeaderField(int index) {
    	String s=null;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return s;
    	}
    	// A negative index is not checked here. elementAt throws for it.
    	if (index < headerIndex.size()) 
    		s = (String)headerFields.get(headerIndex.elementAt(index));
    	return s;
    }

    /**
     * Returns the key for the <code>n</code><sup>th</sup> header field.
     *
     * @param index an index.
     * @return the key for the <code>n</code><sup>th</sup> header field, or
     *         <code>null</code> if the array index is out of range.
     * If the connection error occurs, null will be returned instead of throwing IOException.
     */
    public String getHeaderFieldKey(int index) {
    	String s=null;
    	try {
    	   connect();
    	}catch (IOException e) {
    		return s;
    	}
    	if (index < headerIndex.size()) 
    		s = (String)headerIndex.elementAt(index);
    	return s;
        }

    /**
     * Returns the value of the named field parsed as a number.
     *
     * @param name the name of the header field..
     * @param def the default value.
     * @return the value of the named field, parsed as an integer. 0 is
     *         returned if the field is missing, the <code>def</code>
     *         value if it is malformed.
     * If the connection error occurs, def will be returned instead of throwing IOException.
     */
    public int getHeaderFieldInt(String name, int def) {
    	try {
    	   connect();
    	}catch (IOException e) {
    		return def;
    	}
    	// A missing field gives 0 whatever def is. def is returned only when the value does not
    	// parse or the connection fails.
    	try {
            String intStr =  getHeaderField(name);
            if (intStr == null)
                def = 0;
            else
            	def = Integer.parseInt(intStr);
    	} catch(Throwable t) {}
        return def;
    }
    
    /**
     * Returns the value of the named field parsed as date.
     * The result is the number of milliseconds since January 1, 1970 GMT
     * represented by the named field.
     *
     * @param name the name of the header field.
     * @param def a default value.
     * @return the value of the field, parsed as a date. The value of the 
     *         <code>def</code> argument is returned if the field is
     *         missing or malformed.
     * If the connection error occurs, def will be returned instead of throwing IOException.
     */
    public long getHeaderFieldDate(String name, long def) {
    	try {
    	   connect();
    	}catch (IOException e) {
    		return def;
    	}
    	try {
    		def = DateFormat.getMillisToGMT(getHeaderField(name));
    	} catch(Throwable t) {}
        return def;
    }

    public void setProxy(String host, int port) throws IOException {
    	checkOpened();
    	if (connected) throw new IOException("connection already open");
        if (host!=null)  proxyHost = new String(host);
        proxyPort = port;
    }

    /**
     * This sends the request if it has not been sent yet. An I/O error counts as not relocatable.
     */
    public boolean isRelocatable() {
    	boolean relocatable=false;
    	try {
	    switch (getResponseCode()) {
	    case HTTP_MOVED_PERMANENTLY:
	    case HTTP_MOVED_TEMPORARILY:
	    case HTTP_SEE_OTHER:
		relocatable = true;
	    }
    	} catch (IOException e) {}
    	return relocatable;
    }
     
    public HttpSocket relocation() throws IOException {
    	String method;
    	method = getRequestMethod();
    	HttpSocket hc=null;
    	if (!isRelocatable())
    		hc = null;
    	else {
    		// A 303 response switches the method to GET. A 301 or 302 keeps the original method.
    		// The new socket inherits the proxy and the ":wire" flag, and it is not closed here.
    		if (getResponseCode() == HTTP_SEE_OTHER) {
    			method = "GET";
 		}
    		String location = getHeaderField("Location");
    		hc = (HttpSocket)findSchemeSecure(
    			location+(wire?":wire":""));
    		hc.setRequestMethod(method);
                if (proxyHost!=null) 
                    hc.setProxy(proxyHost, proxyPort);
 	    }
    	return hc;
    
    }

    /* HttpSocket Interface Impl*/

    private void doFirstWrite() throws IOException {
    	String s;
    	if (proxyHost == null) { 
    		s = method + " " + getFile() 
    			+ ((query=="")?"":("?" + query))  
    	      	  + " " + "HTTP/1.1" + "\r\n";
    	} else {
    	   s = method + " " + protocol + "://" + host + ":" 
    	          + port + getFile() + ((query=="")?"":("?" + query)) + " " 
    	          + "HTTP/1.1" + "\r\n";
    	}
    	String key;
    	Enumeration e = reqProperties.keys();
    	while (e.hasMoreElements()) {
    		key = (String)e.nextElement();
    		s += key + ": " + reqProperties.get(key) + "\r\n";
    	}
    	s += "\r\n";
    	output.write(s.getBytes());
    
    	// The buffered body follows the blank line that ends the headers, and its length matches
    	// the Content-Length set in connect.
    	if (_ios!=null && _ios.size()>0) output.write(_ios.toByteArray());
    
    
    	output.flush();
    }

    protected synchronized void connect() throws IOException {
       if (connected) return;	
       try{
            if(connectionPool == null){
                  int num = HttpConnectionManager.DEFAULT_MAX_CONNECTION;
                  if(num <= 0 ) num = 1;
                  connectionPool = new HttpConnectionManager(num);
               }
	       // This overrides the field's initial 10000, so every pooled connection string carries
	       // 3000.
	       try{ timeout = 3000; }catch(Exception e){}
            if (proxyHost == null) {
                // Idle entries are matched on host and port only, never on connString. When a
                // proxy is set, the socket is opened to the proxy, but the entry is still keyed by
                // the target host. The string has the form host:port/rw/3000, for example
                // "example.com:80/rw/3000", with ":wire" appended when that flag is set.
                curConn = connectionPool.getConnection(host, port, (host+":"+port+"/rw/"+
                            timeout + (wire?":wire":"")) );
            }else {
                curConn = connectionPool.getConnection(host, port, (proxyHost+":"+proxyPort+"/rw/"+
                               timeout + (wire?":wire":"")) );
            }
      	    output = curConn.out;
        input = null;
      }catch (IOException e) {
          System.out.println("get socket connection failed");
          throw e;
      }
      
    	// The default Content-Length must be set before doFirstWrite builds the header block. It
    	// equals the number of bytes buffered by the output stream, or "0" if no output stream was
    	// ever opened. setRequestProperty still accepts the call because connected is false at
    	// this point.
    	if (getRequestProperty("Content-Length") == null )
    		setRequestProperty("Content-Length", (_ios==null)?"0":(""+_ios.size()));
    	
      // One retry is made on a fresh socket. This covers a pooled connection that the server
      // closed while it sat idle. reConnect keeps the same entry object, so curConn stays valid
      // for returnConnection. A second failure closes the entry, hands it back to the pool and
      // propagates to the caller.
      try{
          doFirstWrite();
          input = curConn.in;
          readResponseMessage(input);
      }catch (IOException e) {
          // retry once on a fresh socket
          output = null;
          input = null;
          try {
          curConn = connectionPool.reConnect(curConn);
          output = curConn.out;
          doFirstWrite();
          input = curConn.in;
          readResponseMessage(input);
          } catch (IOException e2) {
              input = null;
              closeConnection = true;
              disconnect();
              connectionPool.returnConnection(curConn);
              curConn = null;
              throw e2;
          }
      }
      readHeaders(input);
    	String s, con;
    	if (responseCode >= 200) {
    		if (responseCode > 206); 
    	}
      // connected becomes true before the first chunk size is read. If that read throws, later
      // calls treat the response as already received and do not resend the request.
      connected = true;
    
    	con = getHeaderField("connection");
    	// An HTTP/1.0 response, or "Connection: close", marks the socket to be closed on
    	// disconnect instead of reused.
    	if ((con != null && con.equals("close"))
    		|| (httpVersion!=null)
    		&& httpVersion.equals("HTTP/1.0"))
    		closeConnection = true;
    	
    	s = getHeaderField("transfer-encoding");
    	// The first chunk size is read here, so the first read from InnerInputStream already has
    	// chunkleft set and does not expect a leading CRLF. A first size of 0 is an empty body
    	// (chunkleft -1).
    	if (s != null && s.equals("chunked")) {
	  chunkedIn = true;
	  chunksize = readChunkSize(input);
	  chunkleft = (chunksize == 0) ? -1 : chunksize;
    	}
    }

    private void readResponseMessage(InputStream in) throws IOException {
        String status;
    	int start = 0, end = 0;
        String version;
    
        status = readLine(in);
    	// One empty line before the status line is skipped. This is the CRLF that can be left on
    	// the socket after a previous response.
    	if (status != null && status.length() == 0)  status = readLine(in);

		responseCode = -1; responseMsg = null;
        if (status != null) {
	    		// The status line needs two spaces. For "HTTP/1.1 404 Not Found" this gives
	    		// version "HTTP/1.1", code 404 and message "Not Found". A line such as "HTTP/1.1
	    		// 200" with no reason phrase is rejected as malformed.
	    		if ((end=status.indexOf(' ')) >=0) {
    	    		version = status.substring(0, end++);
    	    		httpVersion = version;
				if (version.startsWith("HTTP") && status.length() > end) { 
                    if ((start=status.substring(end).indexOf(' '))>= 0) {
                    	start += end;
	                    if (status.length() > start) {
                    		try {
        		            responseCode = Integer.parseInt(status.substring(end, start));
                    		} catch (NumberFormatException e) {
                    			throw new IOException("malformed response message");
                    		}
							responseMsg = status.substring(start+1);
							return;
	                    }      	
                    }
                }
    		}
        }
    
    	throw new IOException("malformed response message");
    }

    private void readHeaders(InputStream in) throws IOException {
        String line;
        while(true) {
    	    line = readLine(in); 
    	    // End of stream ends the header block without an error, just as the empty separator
    	    // line does.
    	    if (line == null) break;
            if (line.equals("")) break;

            int index = line.indexOf(':');
            if (index < 0) throw new IOException("malformed header field");
            String key = line.substring(0,index);
            String value; 
    	    if (key.length() == 0) throw new IOException("malformed header field");
            if (line.length() <= index+1) 
                value = "";
            else value = line.substring(index+1).trim();
            System.out.println("DEBUG:HEADER = " + key + ": " + value);
            // Keys are stored lowercased, and a repeated key overwrites the earlier value.
            // headerIndex still records every occurrence, so the indexed getters return the last
            // value for each position of a repeated key.
            headerFields.put(toLowerCase(key), value);
            headerIndex.addElement(toLowerCase(key));
        }
    }

    /**
     * Every CR is dropped and only LF ends a line. End of stream or an I/O error returns null, and
     * any partial line read before that is discarded. An empty line returns "", not null.
     */
    private String readLine(InputStream in) throws IOException {
        int c;
        String s = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while(true) {
	    try {
            	c = in.read();
            	if (c < 0) return s;
            	if (c == '\r') continue;
            	if (c == '\n')
            	    break;
            	bos.write(c);
	    } catch (IOException ioe) {
            	System.out.println(ioe.getMessage());
            	return s;
	    }
        }
        s = new String(bos.toByteArray(), 0, bos.size());
        return s;
    }

    protected void disconnect() throws IOException {
    	if (_iis!=null) {
	   synchronized (_iis) {
	    // The lock here is the same one that the synchronized read methods of InnerInputStream
	    // take, so this check cannot run in the middle of a read. A body not read to its end
	    // would be left on the socket, so the socket is closed instead of reused.
	    if (whileInRead || !_iis.atEnd()) closeConnection = true;
	   }
    	} else if (connected && !method.equals("HEAD") && !"0".equals(getHeaderField("content-length")))
    	    closeConnection = true;	// the body was never read
    	// closeConnection decides between tearing down the socket and leaving it open. When it is
    	// false, the streams stay open and returnConnection lets another request on the same host
    	// and port reuse them.
    	if (closeConnection) {
    	    if (curConn.soc!=null) {
    	        curConn.soc.close();
                curConn.soc = null;
            }
    	    if (curConn.in!=null) {
                curConn.in.close();
                curConn.in=null;
            }
    	    if (curConn.out!=null) {
                curConn.out.close();
                curConn.out = null;
            }
    		closeConnection = false;
    	}
            
    	responseCode = -1;
        responseMsg = null;
        connected = false;
    }

    /**
     * The leading "//" is optional. The host ends at the first ':' or '/', whichever comes first.
     * With no port, "//a.b/x?c:d" gives "a.b".
     */
    private String parseHostname() throws IOException {
        int n;
        String buf, token;
        buf = url.substring(_url_idx);
	if (buf.startsWith("//")) {
	  buf = buf.substring(2);
	  _url_idx += 2;
	}

        n = buf.indexOf(':');
        int slash = buf.indexOf('/');
        if (n < 0 || (slash >= 0 && slash < n)) n = slash;
        if (n < 0) n = buf.length();
    
        token = buf.substring(0, n);
        if (token.length() == 0) throw new
           IOException("host name cannot be empty");
        _url_idx += n;
        return token;
    }

    /**
     * A port is parsed only when a ':' follows the host. It must be a positive decimal number, and
     * otherwise the default 80 is kept.
     */
    private int parsePort() throws IOException {
	int p=80, n;
        String buf = url.substring(_url_idx);
        if (buf.startsWith(":")) {
	   buf = buf.substring(1);
	   _url_idx++;
           n = buf.indexOf('/');
           if (n < 0) n = buf.length();
	   try {
	     p = Integer.parseInt(buf.substring(0, n));
             if (p <= 0) throw new NumberFormatException();
	   } catch (NumberFormatException e) {
	     throw new IOException("invalid port");
           }
           _url_idx += n;
        }
	return p; 
    }

    /**
     * An empty remainder gives "/". A non-empty path must start with '/' and ends before '?' or
     * '#'.
     */
    private String parseFile() throws IOException {
    	int n;
    	String buf, token = "/";
        buf = url.substring(_url_idx);
    	if (buf.length()!=0){
    	    if (!buf.startsWith(token))
      		throw new IOException("invalid path");

    	    n = buf.indexOf('?');
    	    if (n<0) n = buf.indexOf('#');
    	    if (n<0) n = buf.length();
    	    token = buf.substring(0, n);
        _url_idx += n;
    	}
        return token;
    }

    /**
     * Gives "" when there is no query. The leading '?' is not included in the result.
     */
    private String parseQuery() throws IOException {
        String buf, token;
    	int n;

        buf = url.substring(_url_idx);
        if (buf.length() == 0 || buf.charAt(0) == '#')
	    token = "";
	else {
            if (!buf.startsWith("?"))
              throw new IOException("invalid ref");
            n = buf.indexOf('#');
            if (n < 0) n = buf.length();
    	    _url_idx += n;
            token = buf.substring(1, n);
	}
        return token;
    }
    /**
     * Everything after '#' is returned as it stands.
     */
    private String parseRef() throws IOException {
        String buf, token;

        buf = url.substring(_url_idx);
        if (buf.length() == 0) 
	    token = "";
	else {
            if (!buf.startsWith("#"))
              throw new IOException("invalid query");
            token = buf.substring(1);
	}
        return token;
    }


    /**
     * The parse helpers share the cursor _url_idx and must run in this order. Each one consumes
     * its part and leaves the cursor at the start of the next.
     */
    protected synchronized void parseURL() throws IOException {
        _url_idx = 0;
        host = parseHostname();
        port = parsePort();
        file = parseFile();
        query = parseQuery();
        ref = parseRef();
    }

    private String toLowerCase(String string) {
	StringBuffer low = new StringBuffer();
        for (int i = 0; i < string.length(); i++)
	    low.append(Character.toLowerCase(string.charAt(i)));
	return low.toString();
    }
    
    public boolean isStream() {
    	return true;
    }
    
    private class BufferedInputStream extends FilterInputStream {
    
    	private static final int DEFAULT_BUFFER_SIZE = 1460; 
        protected int markpos = -1;
        protected int marklimit;
        protected int pos;
        protected int count;
        protected byte[] buf;
    
        public BufferedInputStream(InputStream in, int bufsize) {
            super(in);
        
	    if (bufsize <= 0) throw new IllegalArgumentException("buffer size <= 0");  
            buf = new byte[bufsize];
        }
    
        public BufferedInputStream(InputStream in) {
            this(in, DEFAULT_BUFFER_SIZE);
        }

    	public void close() throws IOException {
    	   super.close();
           buf = null;
    	}
    
        public synchronized void mark(int readlimit) {
	        if (chkOpen()) {
	            // The buffer grows to readlimit so that reset stays possible. Unread bytes are
	            // moved to offset 0 of the new buffer.
	            if (buf.length < readlimit) {
	        		byte[] newBuf = new byte[readlimit];
	        		count -= pos;
        		    System.arraycopy(buf, pos, newBuf, 0, count);
	        		buf = newBuf;
        		    pos = 0;
	            }
            	marklimit = readlimit;
            	markpos = pos;
            }
    	}
    
        public boolean markSupported() {
            return true;
        }
    
        public synchronized void reset() throws IOException {
            ensureOpen();
    	    if (markpos < 0) throw new IOException("Stream not marked");
            pos = markpos;
        }
    
        public int available() throws IOException {
            ensureOpen();
            return count - pos + in.available();
        }
    
        public synchronized long skip(long bytes) throws IOException {
            long ret = 0;
    	
            ensureOpen();
    	        if (bytes <= 0) { }
    	   	else if (count > pos) {
    	       	    // If any bytes are buffered, skip discards only those and returns their count,
    	       	    // even when more were requested. Otherwise it skips on the underlying stream.
    	       	    int len = count - pos;
    	            pos = count;
    		        ret = len;
    	    } else {
                    pos = 0; count = 0;
    	       	ret = in.skip(bytes);
    	    }
            return ret;
	    }
        
        public synchronized int read() throws IOException {
            ensureOpen();
    	    if (pos == count) {
    	        refillBuffer(1);
    		    if (pos == count) return -1;
    	    }
    	    return (int)buf[pos++] & 0xff;
        }
        
        public synchronized int read(byte[] buf, int offset, int len) throws IOException {
            int ret;
            ensureOpen();
    
    	    if (len == 0) return 0;
            if (pos == count) {
    			// Requests at least as large as the buffer bypass it and read directly from the
    			// stream. Any mark is then not preserved for those bytes.
    			if (len >= this.buf.length) {		// Directly read into buf
        		    ret = in.read(buf, offset, len);
        		    return ret;
    			}
    		refillBuffer(len);
    		if (pos == count) return -1;
            }
    	    int available = count - pos;
    	    // A single call returns at most what is already buffered. It does not refill part way
    	    // through.
    	    if (len <= available) {
    	        System.arraycopy(this.buf, pos, buf, offset, len);
                    pos += len;
                    ret = len;
    	    } else {
    	    	System.arraycopy(this.buf, pos, buf, offset, available);
    	       	pos = count;
    	    	ret = available;
			}
    	    return ret;
        }
    
        private void refillBuffer(int bytes) throws IOException {
            ensureOpen();
            // This is only called once every buffered byte has been consumed.
            if (pos != count) throw new RuntimeException("pos != count");
    	    // Bytes from markpos onward are kept by shifting them to the front of the buffer so
    	    // that reset can return to them. If no mark is set, or the buffer is already full, the
    	    // mark is dropped and the buffer is refilled from the start.
    	    if (markpos >= 0 && count < buf.length) {
    	    	if (markpos > 0) {
    		    	System.arraycopy(buf, markpos, buf, 0 , count - markpos);
    		    	pos -= markpos;
    		    	count -= markpos;
    		    	markpos = 0;
    		    }
            } else {
            	pos = 0; count = 0; markpos = -1;
    	    }

            int len = in.read(buf, count, buf.length - count);
    		if (len > 0) count += len;
        }
    }
    
    
    private class FilterInputStream extends InputStream {
        
        protected InputStream in;

        protected FilterInputStream(InputStream in) {
            this.in = in;
        }
    
    	public synchronized void mark(int readlimit) {
            if (chkOpen()) in.mark(readlimit);
    	}
        
        public boolean markSupported() {
            return chkOpen() ? in.markSupported() : false;
        }

	    public synchronized void reset() throws IOException {
	        ensureOpen();
            in.reset();
        }

	    public int available() throws IOException {
	        ensureOpen();
            return in.available();
        }

	    public long skip(long bytes) throws IOException {
	        ensureOpen();
            return in.skip(bytes);
        }

        public int read() throws IOException {
            ensureOpen();
            return in.read();
        }

        public int read(byte[] b) throws IOException {
            ensureOpen();
            return in.read(b, 0, b.length);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            ensureOpen();
            return in.read(b, off, len);
        }

        public void close() throws IOException {
            if (in != null) {
            	in.close();
            	in = null;
            }
        }

    	protected void ensureOpen() throws IOException {
            if (in == null) throw new IOException("already closed");
    	}

        protected boolean chkOpen() {
            return in != null;
        }
    }
    
    class InnerOutputStream extends OutputStream {
    
    	private ByteArrayOutputStream _output = new ByteArrayOutputStream();
        
        http parent;
    
    	public  InnerOutputStream(http parent) {
           this.parent = parent;
        }
    
        public synchronized void write(int i) throws IOException {
            _output.write(i);
        }
    
        /**
         * The body is kept in memory and sent in one piece with the request. Flushing an empty
         * buffer does not connect, and bytes written after connect are never sent.
         */
        public void flush() throws IOException {
            if (_output.size() > 0) connect(); 
    	}
    
        public byte[] toByteArray() {
            return _output.toByteArray();
        }

        public int size() {
            return _output.size();
        }
    
        /**
         * close first sends any buffered body by way of flush and connect, then drops this
         * stream's reference on the parent. A second close finds parent null and only flushes.
         */
        public void close() throws IOException {
            try {
                flush();
                if (parent != null) {
                    parent.realClose();
                    parent = null;
                }
            }catch(NullPointerException e) {
                  throw new IOException("socket is already closed");
            }

        }
    }

    class InnerInputStream extends InputStream {
        
        private byte[] buf_one = new byte[1];
        private InputStream worker;
        private http parent;
        private int left;
        boolean lengthunknown = false;
            
        public InnerInputStream(http parent, InputStream worker) {
            this.parent = parent;
            this.worker = worker;
            // left comes from getLength. A missing Content-Length gives 0, which is treated as
            // unknown length, so the body is read until the socket reports end of stream. A
            // Content-Length of 0 or a malformed value (-1) makes reads return -1 at once.
            left = (int)parent.getLength();
            if (left == 0 && parent.getHeaderField("content-length") == null) lengthunknown = true;
        }
            
        public synchronized int read() throws IOException {
            int rtn;
            rtn = read(buf_one,0,1);
            if (rtn >= 0) rtn = buf_one[0] & 0xff;
            return rtn;
        }
        
        public synchronized int read(byte[] buf, int offset, int length ) throws IOException {
            int read = -1;
            // whileInRead is set for the length of each read. disconnect checks it while holding
            // this stream's lock, so it waits for a read in progress to finish. If the flag is
            // still set at that point, the socket is closed instead of being handed back for
            // reuse.
            whileInRead = true;
            try {
                if (chunkedIn) {
                    if (chunkleft < 0) return read;
    		    // chunkleft of 0 means the previous chunk's data has been fully consumed. The CRLF
    		    // that ends that data must be skipped before the next size line can be read. A
    		    // size of 0 ends the body, and chunkleft is then set to -1 so that every later
    		    // read returns -1.
    		    if (chunkleft == 0) {		// need a new chunk
    		    	readCRLF(worker);		// skip the CRLF ending the previous one
 				    chunksize = readChunkSize(worker);
				    if (chunksize==0)
				    {
				        chunkleft = -1;
				        return read;
				    }
		    	        chunkleft = chunksize;
    		    }
    		    // A read never goes past the current chunk. Any remaining bytes of the request are
    		    // returned by later calls once the next size line has been read.
    		    if (length <= chunkleft) 
    		    	read = worker.read(buf, offset, length);
    		    else 
	    		read = worker.read(buf, offset, chunkleft);
	    	    	chunkleft -= read;
	    	    return read;
    		} else {
    		    if (lengthunknown) {
           	            read = worker.read(buf,offset,length);
    		        return read;
    		    } else {
    			// With a known length, reads stop at Content-Length even though the pooled socket
    			// may still have more data, which leaves it positioned for the next response.
    			if (left <= 0) return read;
    			if (left < length) 
                            read = worker.read(buf,offset,left);
    			else 
    			    read = worker.read(buf,offset,length);
                        if (read > 0) left -= read;
    		    }
    		}
    	    } finally {
    	    	whileInRead = false;
    	    }
                return read;
        }
            
        public int available() throws IOException {
            return worker.available();
        }

        /** True once the whole body is read, so nothing of it is left on the socket. */
        boolean atEnd() {
            return chunkedIn ? chunkleft < 0 : !lengthunknown && left == 0;
        }
            
        private void skipFully(InputStream in, int bytesleft) throws IOException  {
            int skipped;
            while (bytesleft > 0) {
                skipped = (int)in.skip(bytesleft);
                if (skipped < 0) break;
                bytesleft -= skipped;
            }
    	}
            
        public void close() throws IOException {
            if (parent != null) {
                parent.realClose();
                parent = null;
            }
        }
    }
    
    public class HttpConnectionManager {

        /**
         * The cap is always this value. The constructor argument only sets the Vector's initial
         * capacity.
         */
        final static int DEFAULT_MAX_CONNECTION = 10; 

        private Vector _conns;
        private int _maxConns;

        HttpConnectionManager() {
                _conns = new Vector();
                _maxConns = DEFAULT_MAX_CONNECTION;
        }

        HttpConnectionManager(int maxConnection) {
                _conns = new Vector(maxConnection);
                _maxConns = DEFAULT_MAX_CONNECTION;
        }

        /**
         * The search runs in three steps. First, an idle entry with the same host and port is
         * reused. Second, a new socket is opened while the pool is below its cap. Third, the first
         * idle entry of any host is torn down and reopened for this target. If none of these
         * succeeds, "all connection in use" is thrown.
         */
        synchronized HttpConnectionEntry getConnection(String host, int port, String connString) throws IOException {
            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce=null;
            if (_cnum > 0) {
                connEnum = _conns.elements();
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (!hce.inUse
                      && host.equals(hce.host)
                      && port == hce.port) {
                        hce.inUse = true;
                        hce.appID = 0;
                        return hce;
                    }
                }
            }
            if (_cnum < _maxConns) {
                try {
                    hce = new HttpConnectionEntry();
                    hce.soc = findSchemeSecure("socket://"+connString);
                    hce.out = new DataOutputStream(hce.soc.getOutputStream());
                    hce.in = new BufferedInputStream(hce.soc.getInputStream());
                    hce.host = host;
                    hce.port = port;
                    hce.connString = connString;
                    hce.inUse = true;
                    hce.appID = 0;
                    _conns.addElement(hce);
                    return hce;
                }catch (Exception e) {
                    System.out.println(connString + "Socket open error:cur_num(" + _cnum + ") < max_num("+_maxConns+")");    
                    System.out.println("Exception:" + e);
                }
            }
            if (_cnum > 0) {
                connEnum = _conns.elements();
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (!hce.inUse) {
                        try {
                            if (hce.in!=null) {
                                try{hce.in.close();}catch(IOException e) {}
                                hce.in=null;
                            }
                            if (hce.out!=null) {
                                try{hce.out.close();}catch(IOException e) {}
                                hce.out=null;
                            }
                            if (hce.soc!=null) {
                                try{hce.soc.close();}catch(IOException e) {}
                                hce.soc=null;
                            }
                            // The evicted entry is removed and added again, so it moves to the end
                            // of the Vector.
                            _conns.removeElement(hce);
                            hce.soc = findSchemeSecure("socket://"+connString);
                            hce.out = new DataOutputStream(hce.soc.getOutputStream());
                            hce.in = new BufferedInputStream(hce.soc.getInputStream());
                            hce.host = host;
                            hce.port = port;
                            hce.connString = connString;
                            hce.inUse = true;
                            hce.appID = 0;
                            _conns.addElement(hce);
                            return hce;
                        }catch (IOException e) {
                            System.out.println("Exception:" + e);
                            throw e;
                        }
                    }
                }
            }
            throw new IOException("all connection in use");
        }

        /**
         * The entry is found by identity. Returning an entry that is already idle, or one that is
         * not in the pool, throws. The second case dumps the pool first.
         */
        synchronized void returnConnection(HttpConnectionEntry rtnConn) throws IOException {
            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce;
            if (_cnum > 0) {
                connEnum = _conns.elements();
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (hce==rtnConn) {
                        if (!hce.inUse) throw new IOException("return not in use connection"); 
                        hce.inUse = false;
                        hce.appID = -1;
                        // An entry whose socket and both streams were set to null by disconnect is
                        // dropped from the pool here, so a closed connection is never handed out
                        // again.
                        if (hce.soc==null && hce.in==null && hce.out==null) {
                                _conns.removeElement(hce);
                        }
                        return;
                    }
                }
            }
            dump();
            throw new IOException("Connection not found");
        }

        public synchronized void dump() {
            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce=null;
            System.out.println("---------------------------------------------");
            System.out.println("host\t\tport\tconnStr\tinUse\tappID\tsoc\tin\tout\t");
            if (_cnum > 0) {
                connEnum = _conns.elements();
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    System.out.println(hce.host + "\t" + 
                                hce.port + "\t" + 
                                hce.connString + "\t" +
                                hce.inUse + "\t" +
                                hce.appID + "\t" +
                                ((hce.soc==null)?"null":Integer.toHexString(hce.soc.hashCode())) + "\t" +
                                ((hce.in==null)?"null":Integer.toHexString(hce.in.hashCode())) + "\t" +
                                ((hce.out==null)?"null":Integer.toHexString(hce.out.hashCode()))
                                );
                }
            }
            System.out.println("---------------------------------------------");
        }

        /**
         * The socket and streams are replaced inside the same entry object, with its inUse flag
         * and place in the pool unchanged. close failures on the old streams are ignored.
         */
        synchronized HttpConnectionEntry reConnect(HttpConnectionEntry reConn) throws IOException {

            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce=null;
            if (_cnum > 0) {
                connEnum = _conns.elements();
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (hce==reConn) {
                        try {hce.in.close();}catch(IOException e){}  
                        try {
                            hce.in = null;
                            try {hce.out.close();}catch(IOException e){}
                            hce.out = null;
                            try {hce.soc.close();}catch(IOException e){}
                            hce.soc = null;                          
                            hce.soc = findSchemeSecure("socket://" + hce.connString);
                            hce.out = new DataOutputStream(hce.soc.getOutputStream());
                            hce.in = new BufferedInputStream(hce.soc.getInputStream());
                            return hce;
                        }catch (IOException e) {
                            throw new IOException("reconnect failed:" + e);
                        }
                    }
                }
            }
            throw new IOException("connection not found");
        }

        public synchronized void reset() throws IOException {
            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce=null;
            if (_cnum > 0) {
                connEnum = ((Vector)_conns.clone()).elements();	// a copy, as entries are removed on the way
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (hce.in!=null) {
                        try {
                            hce.in.close();
                        }catch(IOException e) {
                            System.out.println("close failed:" + e);
                        }
                        hce.in=null;
                    }
                    if (hce.out!=null) {
                        try {
                            hce.out.close();
                        }catch(IOException e) {
                            System.out.println("close failed:" + e);
                        }
                        hce.out=null;
                    }
                    if (hce.soc!=null) {
                        try {
                            hce.soc.close();
                        }catch(IOException e) {
                            System.out.println("close failed:" + e);
                        }
                        hce.soc=null;
                    }
                    hce.inUse = false;
                    hce.appID = -1;
                    _conns.removeElement(hce);
                }
            }
        }

        /**
         * Every entry tagged with appID is closed and removed. Entries are tagged 0 when handed
         * out and -1 when returned.
         */
        public synchronized void close(int appID) throws IOException {
            int _cnum = _conns.size();
            Enumeration connEnum = null;
            HttpConnectionEntry hce=null;
            if (_cnum > 0) {
                connEnum = ((Vector)_conns.clone()).elements();	// a copy, as entries are removed on the way
                while (connEnum.hasMoreElements()) {
                    hce = (HttpConnectionEntry) connEnum.nextElement();
                    if (hce.appID == appID) {
                        if (hce.in!=null) {
                            try {
                                hce.in.close();
                            }catch(IOException e) {
                                 System.out.println("close failed:" + e);
                            }
                            hce.in=null;
                        }
                        if (hce.out!=null) {
                            try {
                                hce.out.close();
                            }catch(IOException e) {
                                 System.out.println("close failed:" + e);
                            }
                            hce.out=null;
                        }
                        if (hce.soc!=null) {
                            try {
                                hce.soc.close();
                            }catch(IOException e) {
                                 System.out.println("close failed:" + e);
                            }
                            hce.soc=null;
                        }
                        hce.inUse = false;
                        hce.appID = -1;
                        _conns.removeElement(hce);
                        System.out.println("remove socket");
                    }
                }
            }
        }

        private class HttpConnectionEntry {
                Socket soc;
                DataOutputStream out;
                BufferedInputStream in;
                String host;
                int port;
                String connString;
                boolean inUse;
                int appID;
        }
    }

    public static synchronized void removeAllconnections(int appID) {
        if (connectionPool != null) {
            try {
                connectionPool.close(appID);
            }catch(IOException e) {
            }
        }
    }

    private native int checkNetwork0() throws IOException;
}
