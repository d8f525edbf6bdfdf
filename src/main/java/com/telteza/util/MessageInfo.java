/*
 * Message holder for a command, a sub-command such as the MISC_ codes, an optional string and
 * rectangle; -1 means unset.
 */
package com.telteza.util;

import android.graphics.Rect;

public class MessageInfo
{
	public static final int MIC_WEBVIEW = 0;
	public static final int MISC_CREATE = MIC_WEBVIEW + 0;
	public static final int MISC_REMOVE = MIC_WEBVIEW + 1;
	public static final int MISC_SHOW = MIC_WEBVIEW + 2;
	public static final int MISC_HIDE = MIC_WEBVIEW + 3;

	public int command = -1;
	public int subCommand = -1;
    public String stringValue = null;
    public Rect rc = null;
}
