/*
 * Declares the contract for an HTTP connection: string constants for request methods, integer
 * constants for response status codes, and methods to set the method, request properties and
 * proxy, read the response code, message and headers, split the URL into parts, and open input and
 * output streams. Only signatures and constants appear here, so all behaviour comes from the
 * implementing class.
 */
package org.welrerio.msf.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpSocket {
    /**
     * The eight HTTP/1.1 request method tokens, spelled in uppercase as they appear on the request
     * line.
     */
    String GET = "GET";
    String POST = "POST";
    String HEAD = "HEAD";
    String OPTIONS = "OPTIONS";
    String PUT = "PUT";
    String DELETE = "DELETE";
    String TRACE = "TRACE";
    String CONNECT = "CONNECT";
    /**
     * Status codes follow standard HTTP numbering: 2xx success, 3xx redirection, 4xx client error,
     * 5xx server error.
     */
    int HTTP_OK = 200;
    int HTTP_CREATED = 201;
    int HTTP_ACCEPTED = 202;
    int HTTP_NON_AUTHORITATIVE = 203;
    int HTTP_NO_CONTENT = 204;
    int HTTP_RESET_CONTENT = 205;
    int HTTP_PARTIAL_CONTENT = 206;
    int HTTP_MULTIPLE_CHOICE = 300;
    int HTTP_MOVED_PERMANENTLY = 301;
    int HTTP_MOVED_TEMPORARILY = 302;
    int HTTP_SEE_OTHER = 303;
    int HTTP_NOT_MODIFIED = 304;
    int HTTP_USE_PROXY = 305;
    int HTTP_BAD_REQ = 400;
    int HTTP_UNAUTHORIZED = 401;
    int HTTP_PAYMENT_REQUIRED = 402;
    int HTTP_FORBIDDEN = 403;
    int HTTP_NOT_FOUND = 404;
    int HTTP_METHOD_NOT_ALLOWED = 405;
    int HTTP_NOT_ACCEPTABLE = 406;
    int HTTP_PROXY_AUTHENTICATION_REQUIRED = 407;
    int HTTP_REQ_TIMEOUT = 408;
    int HTTP_CONFLICT = 409;
    int HTTP_GONE = 410;
    int HTTP_LENGTH_REQUIRED = 411;
    int HTTP_PRECONDITION_FAILED = 412;
    int HTTP_ENTITY_TOO_LARGE = 413;
    int HTTP_REQ_TOO_LONG = 414;
    int HTTP_UNSUPPORTED_TYPE = 415;
    int HTTP_REQ_RANGE = 416;
    int HTTP_EXPECT_FAIL = 417;
    int HTTP_SERVER_ERR = 500;
    int HTTP_NOT_IMPL = 501;
    int HTTP_BAD_GATEWAY = 502;
    int HTTP_UNAVAILABLE = 503;
    int HTTP_GATEWAY_TIMEOUT = 504;
    /**
     * 505 is the standard HTTP Version Not Supported status, not a protocol version number.
     */
    int HTTP_VERSION = 505;

    boolean isRelocatable();

    HttpSocket relocation() throws java.io.IOException;

    String getRequestMethod();

    /**
     * The response accessors declare IOException while the header getters do not, so callers must
     * handle failure here.
     */
    int getResponseCode() throws java.io.IOException;

    String getResponseMessage() throws java.io.IOException;

    long getLength();

    String getType();

    String getEncoding();

    long getExpiration();

    long getDate();

    long getLastModified();

    String getHeaderField(String name);

    String getHeaderFieldKey(int n);

    String getHeaderField(int n);

    void setRequestProperty(String key, String value) throws java.io.IOException;

    String getRequestProperty(String key);

    String getURL();

    String getProtocol();

    String getHost();

    String getRef();

    int getPort();

    String getFile();

    String getQuery();

    OutputStream getOutputStream() throws java.io.IOException;

    InputStream getInputStream() throws java.io.IOException;

    void close() throws java.io.IOException;

    void setRequestMethod(String method) throws java.io.IOException;

    void setProxy(String host, int port) throws java.io.IOException;
}
