/*
 * Holds four public string constants whose values are command paths; nothing in this class reads
 * them.
 */
package com.telteza.io;

public class IOCmdConfig {

	public static final java.lang.String CMD_GET_SYSPROP = "//sys_prop/get";
	public static final java.lang.String CMD_SET_SYSPROP = "//sys_prop/set";
	public static final java.lang.String CMD_GET_FD = "//file_descript/get";
	public static final java.lang.String CMD_GET_DEVICES ="//getDevices";
}
