/*
 * Holds one direction of a socket connection and, on demand, creates a paired requester for the
 * opposite direction. The two objects share host, port, descriptors and appID, and each links back
 * to the other.
 */
package com.telteza.io;

class SocketRequester extends Requester
{

	
	int tot = 0;
	int pcfd = -1;
	int pcfd2 = -1;
	boolean stream = true;
	short port = 0;
	boolean input = true;
	SocketRequester brother = null;	// paired requester for the opposite direction
	int remoteip = -1;
	short remoteport = 0;
	int len = 0;
	byte sock_name [] = new byte[6];
	byte data [] = new byte[512];
	int pos=0;

	String host;

	SocketRequester(String host, int fd)
	{
		super(host, fd);
		this.host=host;
	}

	SocketRequester(boolean stream, String host, short port, int fd)
	{
		super(host, fd);
		if (stream) this.port = port;
		this.stream = stream;
		this.host=host;
	}

	void dup()
	{
		// The copy gets the opposite input flag and the same descriptors, so one is always the
		// input side and the other the output side.
		brother = new SocketRequester(stream, host, port, fd);
		brother.input = !input;
		brother.brother = this;
		brother.pcfd = pcfd;
		brother.pcfd2 = pcfd2;
		brother.appID = appID;

	}

	synchronized SocketRequester getInputRequester()
	{
		// Synchronized, so concurrent first calls on this object create only one brother.
		if (brother == null) dup();
		return (input)?this:brother;
	}

	synchronized SocketRequester getOutputRequester()
	{
		if (brother == null) dup();
		return (!input)?this:brother;
	}
}
