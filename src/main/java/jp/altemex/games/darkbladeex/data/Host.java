/*
 * Holds a server address and port, set by the constructor but left public and mutable.
 */
package jp.altemex.games.darkbladeex.data;

public class Host
{
	public Host(String _ip, int _port)
	{
		ip = _ip;
		port = _port;
	}

    public String ip;
    public int port;
}
