/*
 * Abstracts a connection that may be stream or datagram, exposing endpoint addresses,
 * Message-based send and receive, raw streams, accept for incoming connections, and option and
 * state checks.
 */
package org.welrerio.msf.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Socket {
    boolean isStream();

    int getLocalPort() throws IOException;

    String getLocalAddress() throws IOException;

    int getPeerPort() throws IOException;

    String getPeerAddress() throws IOException;

    void close() throws IOException;

    void send(Message msg) throws IOException;

    /**
     * recv returns nothing, so received content reaches the caller only through the Message passed
     * in.
     */
    void recv(Message msg) throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    Socket accept() throws IOException;

    int getMessageMaxLength() throws IOException;

    int getNominalLength() throws IOException;

    int getMessageCount() throws IOException;

    int getSocketOpt(Socket s, byte key) throws IOException;

    void setSocketOpt(Socket s, byte key, int value) throws IOException;

    void checkOpenedDatagram() throws IOException;

    void checkOpenedSocket() throws IOException;
}
