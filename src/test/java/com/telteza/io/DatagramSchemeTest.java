/*
 * Exercises the datagram scheme on loopback. It covers binding a chosen local port, sending a
 * slice of a Message, receiving along with the sender's address, and sending on the same socket
 * while another thread waits in recv.
 */
package com.telteza.io;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.welrerio.msf.io.Message;
import org.welrerio.msf.io.Socket;
import org.welrerio.msf.io.URL;

public class DatagramSchemeTest {
	@Test(timeout = 10000)
	public void boundPortOffsetAndSender() throws Exception {
		int port;
		// Opens and closes a throwaway socket only to learn a port number that was free; the
		// scheme URL then binds that port.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Socket s = URL.find("datagram://:" + port + "/rw/5000");
		try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			peer.setSoTimeout(5000);
			// Offset 2 and length 2 select "hi" out of "xxhixx", and the peer must see it arrive
			// from the bound port.
			s.send(new Message("127.0.0.1:" + peer.getLocalPort(), "xxhixx".getBytes(), 2, 2));
			DatagramPacket p = new DatagramPacket(new byte[16], 16);
			peer.receive(p);
			assertEquals("hi", new String(p.getData(), 0, p.getLength()));
			assertEquals(port, p.getPort());
			peer.send(new DatagramPacket("ok".getBytes(), 2, p.getSocketAddress()));
			Message m = new Message(new byte[16]);
			s.recv(m);
			assertEquals("ok", new String(m.getData(), 0, m.getLength()));
			assertEquals("127.0.0.1:" + peer.getLocalPort(), m.getAddress());
		} finally {
			s.close();
		}
	}

	@Test(timeout = 10000)
	public void sendWhileRecvWaits() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		Socket s = URL.find("datagram://:" + port + "/rw/3000");
		Message m = new Message(new byte[16]);
		Thread t = new Thread(() -> {
			try {
				s.recv(m);
			} catch (Exception e) {
				m.setLength(0);
			}
		});
		t.start();
		// Gives the recv thread time to block first. If recv fails, the thread sets length 0, so
		// the assertion fails on an empty string instead of the test hanging.
		Thread.sleep(200);
		s.send(new Message("127.0.0.1:" + port, "hi".getBytes()));
		t.join(5000);
		s.close();
		assertEquals("hi", new String(m.getData(), 0, m.getLength()));
	}
}
