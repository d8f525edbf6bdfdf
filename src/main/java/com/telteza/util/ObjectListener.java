/*
 * Callback receiving an event code, its sender and an int argument.
 */
package com.telteza.util;

public interface ObjectListener
{
	public static final int EXIT = 0;
	public static final int CHANGE = 1;
	public void notifyed( int event, Object sender, int param);
}
