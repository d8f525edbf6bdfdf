/*
 * Drives the AppThread socket calls from the JUnit thread against loopback servers and checks
 * which net events the engine hears by reading log lines tagged Engine. Each test builds a
 * DarkBlade activity so that CletActivity.appThread exists. It then opens a handle with netSocket,
 * registers read and write callback ids, and connects, writes and reads. The callback id passed to
 * a call comes back as the param of the matching event. awaitNetEvent searches the whole shared
 * log, so a line logged earlier in the same test matches again.
 */
package com.telteza;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import jp.altemex.games.darkbladeex.activity.DarkBlade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The engine's socket callbacks (AppThread.netSocket* through MySocket) on the running app, against
 * a local echo server; events are read back from the engine stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSocketsTest {
	/**
	 * Event type codes as the engine log prints them; awaitNetEvent matches on these numbers.
	 */
	private static final int CONNECT = MySocket.MH_NETEV_SOCKET_CONNECT;
	private static final int CLOSE = MySocket.MH_NETEV_SOCKET_CLOSE;
	private static final int READ = MySocket.MH_NETEV_SOCKET_READ;

	/** Accepts one connection, echoes one chunk back, then closes it. */
	private static ServerSocket echoOnce() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// client.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Bounds the accept to five seconds if no client connects; the resulting exception is
		// swallowed below.
		server.setSoTimeout(5000);
		Thread t = new Thread(() -> {
			// The try-with-resources closes both the listening socket and the accepted client when
			// the echo ends, and the engine sees that close as the peer hanging up.
			try (ServerSocket s = server; Socket c = s.accept()) {
				c.setSoTimeout(5000);
				InputStream in = c.getInputStream();
				OutputStream out = c.getOutputStream();
				byte[] buf = new byte[256];
				// Only one read is echoed, so if the client's bytes arrive in several segments
				// only the first comes back.
				int n = in.read(buf);
				out.write(buf, 0, n);
				out.flush();
				// Holding the connection half a second before closing lets the READ event come
				// ahead of the CLOSE.
				Thread.sleep(500);
			} catch (Exception ignored) {
			}
		});
		// A daemon thread stuck in accept or read does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
		// The caller only needs the port; the accept thread closes the server.
		return server;
	}

	private static void awaitNetEvent(int param, int type) throws InterruptedException {
		// Must match the engine's log text exactly, e.g. param 700 with CONNECT gives
		// "BhandleNetEvent param=700 type=" followed by that constant's value.
		String expected = "BhandleNetEvent param=" + param + " type=" + type;
		// 100 polls 50 ms apart give about five seconds before failing.
		for (int i = 0; i < 100; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Engine")) {
				if (expected.equals(item.msg)) {
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("engine never got " + expected);
	}

	@Test
	public void socketEventsAndEcho() throws Exception {
		Robolectric.buildActivity(DarkBlade.class).setup();
		AppThread app = CletActivity.appThread;
		ServerSocket server = echoOnce();

		int h = app.netSocket(2, 1);
		assertEquals(0, app.netSetReadCB(h, 701));
		assertEquals(0, app.netSetWriteCB(h, 702));
		// A return of 0 only means the connect was started; success is learned from the CONNECT
		// event carrying 700, the id passed here.
		assertEquals(0, app.netSocketConnect(h, "127.0.0.1", server.getLocalPort(), 700));
		awaitNetEvent(700, CONNECT);

		byte[] sent = "hello engine".getBytes("UTF-8");
		// The write returns the byte count: 12 for "hello engine".
		assertEquals(sent.length, app.netSocketWrite(h, sent, sent.length, 702));
		// The echoed data is announced on the read callback id 701, not on the write's id.
		awaitNetEvent(701, READ);
		byte[] buf = new byte[64];
		// The 64-byte buffer receives only the 12 echoed bytes.
		assertEquals(sent.length, app.netSocketRead(h, buf, buf.length, 701));
		assertArrayEquals(sent, Arrays.copyOf(buf, sent.length));

		// the server hangs up after echoing: the engine hears of it through the read callback
		awaitNetEvent(701, CLOSE);
		assertEquals(0, app.netSocketClose(h));
		assertEquals(0, app.netClose());
		// After netClose, a read on the old handle returns -1.
		assertEquals(-1, app.netSocketRead(h, buf, buf.length, 701));
	}

	@Test
	public void connectToClosedPortDoesNotHang() throws Exception {
		Robolectric.buildActivity(DarkBlade.class).setup();
		AppThread app = CletActivity.appThread;
		int port;
		// The port is bound and then released, so nothing listens on it and the connect below is
		// refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		int h = app.netSocket(2, 1);
		app.netSetReadCB(h, 801);
		long t0 = System.currentTimeMillis();
		assertEquals(0, app.netSocketConnect(h, "127.0.0.1", port, 800));
		// netSocketConnect must return within two seconds even though the connection fails; the
		// failure arrives later as an event.
		assertTrue(System.currentTimeMillis() - t0 < 2000);
		// the engine hears of the failed connect through the read callback
		awaitNetEvent(801, CLOSE);

		// the same socket connects again, reads until the peer hangs up, then connects once more
		byte[] sent = "again".getBytes("UTF-8");
		// A fresh read id is needed because awaitNetEvent searches the whole log, and waiting
		// again for 801 CLOSE would match the earlier line at once.
		app.netSetReadCB(h, 811);
		// The same handle h is reused after its failed connect.
		assertEquals(0, app.netSocketConnect(h, "127.0.0.1", echoOnce().getLocalPort(), 802));
		awaitNetEvent(802, CONNECT);
		app.netSocketWrite(h, sent, sent.length, 0);
		// Nothing is read here: this waits for the peer's hang-up and leaves the echo unread.
		awaitNetEvent(811, CLOSE);
		app.netSetReadCB(h, 821);
		// A third connect on the same handle must work after a close and deliver a new READ on id
		// 821.
		assertEquals(0, app.netSocketConnect(h, "127.0.0.1", echoOnce().getLocalPort(), 803));
		awaitNetEvent(803, CONNECT);
		assertEquals(sent.length, app.netSocketWrite(h, sent, sent.length, 0));
		awaitNetEvent(821, READ);
		app.netClose();
	}
}
