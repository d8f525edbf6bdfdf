/*
 * Runs the HTTP scheme against an in-process keep-alive HTTP/1.1 server on loopback, whose reply
 * depends on the request path. start() accepts on one thread and serves each connection on its own
 * thread through answer(), which parses requests with line() and keeps answering until the client
 * closes. Tests open HttpSocket objects through URL.find and read bodies with body(). They also
 * look into the client's connection pool through pooled() to see which connections it keeps.
 */
package com.telteza.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.welrerio.msf.io.HttpSocket;
import org.welrerio.msf.io.URL;

public class HttpSchemeTest {
	static ServerSocket server;
	static String base;
	static final AtomicInteger counted = new AtomicInteger();

	/** Keep-alive HTTP/1.1 server; "/drop" closes the connection without an answer. */
	@BeforeClass
	public static void start() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		base = "http://127.0.0.1:" + server.getLocalPort();
		new Thread(() -> {
			// The loop ends when stop() closes the server, which makes accept throw.
			while (!server.isClosed())
				try {
					java.net.Socket c = server.accept();
					new Thread(() -> answer(c)).start();
				} catch (IOException e) {
				}
		}).start();
	}

	static void answer(java.net.Socket c) {
		try (c) {
			c.setSoTimeout(5000);
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			// One iteration per request on the same connection. line returns null once the client
			// closes, which ends the loop and closes the socket.
			for (String line; (line = line(in)) != null;) {
				int len = 0;
				// Headers end at the blank line. Only Content-Length is kept, its value taken
				// after the 15 characters of "content-length:".
				for (String h; !(h = line(in)).isEmpty();)
					if (h.toLowerCase().startsWith("content-length:"))
						len = Integer.parseInt(h.substring(15).trim());
				String body = new String(in.readNBytes(len)), path = line.split(" ")[1], head = "";
				// Returning closes the connection with no answer, which the client sees as a
				// failed request.
				if (path.startsWith("/drop"))
					return;
				if (path.startsWith("/chunked0")) {
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n0\r\n\r\n".getBytes());
					continue;
				}
				if (path.startsWith("/chunked")) {
					out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n2\r\nde\r\n0\r\n\r\n".getBytes());
					continue;
				}
				if (path.startsWith("/moved"))
					head = "Location: " + base + "/get\r\n";
				else if (path.startsWith("/get"))
					head = "Date: Sun, 06 Nov 1994 08:49:37 GMT\r\nExpires: Sunday, 06-Nov-94 08:49:38 GMT\r\n"
							+ "Last-Modified: Sun Nov  6 08:49:36 1994\r\n";
				// The echo is method, path and body joined by spaces, so a GET with no body ends
				// in a space: "GET /get ".
				String reply = path.startsWith("/empty") ? "" : line.split(" ")[0] + " " + path + " " + body;
				if (path.startsWith("/count"))
					reply = "" + counted.incrementAndGet();
				out.write(((path.startsWith("/moved") ? "HTTP/1.1 302 Found\r\n" : "HTTP/1.1 200 OK\r\n") + head
						+ "Content-Length: " + reply.length() + "\r\n\r\n" + reply).getBytes());
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Reads byte by byte up to '\n' and trims the trailing '\r'. End of stream before a newline
	 * yields null.
	 */
	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; b.write(c))
			if (c < 0)
				return null;
		return b.toString().trim();
	}

	@AfterClass
	public static void stop() throws IOException {
		server.close();
	}

	/**
	 * Reads the body to the end before closing, which is the case in which the pool test expects
	 * the connection to be kept.
	 */
	static String body(HttpSocket h) throws IOException {
		InputStream in = h.getInputStream();
		String s = new String(in.readAllBytes());
		in.close();
		h.close();
		return s;
	}

	@Test(timeout = 20000)
	public void getWithDatesPostAndRedirect() throws IOException {
		HttpSocket h = (HttpSocket) URL.find(base + "/get?t=1:2");
		assertEquals(200, h.getResponseCode());
		// The three expected values are the Date, Expires and Last-Modified headers, in
		// milliseconds since the epoch. The headers use the three HTTP date formats and are each
		// one second apart.
		assertEquals(784111777000L, h.getDate());
		assertEquals(784111778000L, h.getExpiration());
		assertEquals(784111776000L, h.getLastModified());
		assertEquals("GET /get?t=1:2 ", body(h));
		// The colon in the query must not be taken as a port separator.
		assertEquals("127.0.0.1", ((HttpSocket) URL.find("http://127.0.0.1/?t=1:2")).getHost());

		h = (HttpSocket) URL.find(base + "/post");
		h.setRequestMethod(HttpSocket.POST);
		OutputStream out = h.getOutputStream();
		out.write("a=1".getBytes());
		out.close();
		assertEquals("POST /post a=1", body(h));

		h = (HttpSocket) URL.find(base + "/moved");
		assertEquals(302, h.getResponseCode());
		HttpSocket to = h.relocation();
		h.close();
		assertEquals("GET /get ", body(to));
	}

	@Test(timeout = 20000)
	public void chunkedAndEmptyBodies() throws IOException {
		assertEquals("abcde", body((HttpSocket) URL.find(base + "/chunked")));
		assertEquals("", body((HttpSocket) URL.find(base + "/empty")));
		assertEquals("", body((HttpSocket) URL.find(base + "/chunked0")));
		assertEquals("GET /get ", body((HttpSocket) URL.find(base + "/get")));
	}

	/** Makes two idle pool entries for the test server. */
	static void twoIdle() throws IOException {
		HttpSocket a = (HttpSocket) URL.find(base + "/get"), b = (HttpSocket) URL.find(base + "/get");
		assertEquals(200, a.getResponseCode());
		assertEquals(200, b.getResponseCode());
		body(a);
		body(b);
	}

	static int pooled() throws Exception {
		java.lang.reflect.Field f = http.HttpConnectionManager.class.getDeclaredField("_conns");
		f.setAccessible(true);
		return ((Vector<?>) f.get(http.connectionPool)).size();
	}

	@Test(timeout = 20000)
	public void poolEmptiesAndUnreadBodyIsNotReused() throws Exception {
		twoIdle();
		assertTrue("bodies read to the end go back to the pool", pooled() >= 2);
		http.connectionPool.reset();
		assertEquals(0, pooled());
		twoIdle();
		http.removeAllconnections(-1); // returned entries carry -1
		assertEquals(0, pooled());

		HttpSocket h = (HttpSocket) URL.find(base + "/get");
		assertEquals(200, h.getResponseCode());
		h.close(); // body left unread
		int before = counted.get();
		// If the connection with the unread /get body were used again, the reply parsed here would
		// not be the counter's answer. The count must also rise by exactly one.
		h = (HttpSocket) URL.find(base + "/count");
		h.setRequestMethod(HttpSocket.POST);
		assertEquals("" + (before + 1), body(h));
		assertEquals(before + 1, counted.get());
	}

	@Test(timeout = 60000)
	public void failedRequestsFreeThePool() throws IOException {
		int closed;
		// Binding and then closing leaves a port with nothing listening, so connects to it are
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		for (int i = 0; i < 22; i++) {
			// Alternates a server that closes without answering with a refused connection, eleven
			// of each. The final /get must still succeed afterwards.
			String url = i % 2 == 0 ? base + "/drop" : "http://127.0.0.1:" + closed + "/";
			HttpSocket h = (HttpSocket) URL.find(url);
			try {
				h.getResponseCode();
			} catch (IOException expected) {
			}
			h.close();
		}
		assertEquals("GET /get ", body((HttpSocket) URL.find(base + "/get")));
	}
}
