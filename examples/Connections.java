/*
 * Runs one network exchange from the command line: main opens the connection with URL.find, then
 * picks a branch by URL prefix and socket type. The branches are a debug write, an HTTP request
 * with redirects, a stream echo, or a single Message send and receive. readAll drains the final
 * HTTP body. The socket from find is closed at the end of every branch.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.welrerio.msf.io.HttpSocket;
import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

/**
 * Connections example: opens a URL through URL.find and does one request or echo with it.
 * Usage: Connections URL [TEXT]. http: GET, or POST with TEXT as the body (redirects followed);
 * socket:, datagram:, local:, BBillSocket: send TEXT and print what comes back; debug: write TEXT.
 */
public class Connections {
	public static void main(String[] args) throws Exception {
		System.loadLibrary("Launcher"); // as AppThread does in the running app
		// Without a TEXT argument "hello\n" is sent by the echo branches, but HTTP stays a GET,
		// since POST is chosen only when args.length > 1.
		String text = args.length > 1 ? args[1] : "hello\n";
		Socket s = URL.find(args[0]);
		// The debug: prefix is tested before the type checks, so it takes this branch whatever
		// kind of socket find returned.
		if (args[0].startsWith("debug:")) {
			OutputStream out = s.getOutputStream();
			out.write(text.getBytes());
			out.close();
		} else if (s instanceof HttpSocket) {
			HttpSocket h = (HttpSocket) s;
			if (args.length > 1) {
				h.setRequestMethod(HttpSocket.POST);
				OutputStream out = h.getOutputStream();
				out.write(text.getBytes());
				out.close();
			}
			// Each redirect prints its code and Location and gets the next socket from relocation.
			// The body is sent again only while the new request is still a POST, and the old
			// socket is closed before moving on.
			while (h.isRelocatable()) {
				System.out.println(h.getResponseCode() + " -> " + h.getHeaderField("Location"));
				HttpSocket next = h.relocation();
				if (args.length > 1 && next.getRequestMethod().equals(HttpSocket.POST)) {
					OutputStream out = next.getOutputStream();
					out.write(text.getBytes());
					out.close();
				}
				h.close();
				h = next;
			}
			System.out.println(h.getResponseCode() + " " + h.getResponseMessage());
			// Header keys are walked by index until getHeaderFieldKey returns null.
			for (int i = 0; h.getHeaderFieldKey(i) != null; i++)
				System.out.println(h.getHeaderFieldKey(i) + ": " + h.getHeaderField(i));
			System.out.println("date=" + h.getDate() + " expires=" + h.getExpiration()
					+ " last-modified=" + h.getLastModified() + " length=" + h.getLength());
			InputStream in = h.getInputStream();
			System.out.println(new String(readAll(in)));
			in.close();
		} else if (s.isStream() || args[0].startsWith("local:") || args[0].startsWith("BBillSocket:")) {
			OutputStream out = s.getOutputStream();
			InputStream in = s.getInputStream();
			out.write(text.getBytes());
			out.flush();
			// The reply buffer holds as many bytes as TEXT has characters; "hello\n" gives 6.
			byte[] b = new byte[text.length()];
			// Reads until the buffer is full or read returns -1. Math.max keeps that final -1 from
			// lowering n. With 6 bytes arriving as 4 then 2, n goes 0, 4, 6 and stops.
			for (int n = 0, r = 0; n < b.length && r >= 0; n += Math.max(r, 0))
				r = in.read(b, n, b.length - n);
			System.out.println("read back: " + new String(b));
			if (args[0].startsWith("socket:"))
				System.out.println("peer " + s.getPeerAddress() + ":" + s.getPeerPort()
						+ " local " + s.getLocalAddress() + ":" + s.getLocalPort());
		} else {
			// Sockets that are not streams exchange one Message each way. The reply buffer is 1024
			// bytes, and getLength gives how many arrived.
			s.send(new Message(text.getBytes()));
			Message m = new Message(new byte[1024]);
			s.recv(m);
			System.out.println("from " + m.getAddress() + ": " + new String(m.getData(), 0, m.getLength()));
		}
		s.close();
	}

	/**
	 * Reads one byte at a time until -1 and returns everything collected.
	 */
	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0;)
			b.write(c);
		return b.toByteArray();
	}
}
