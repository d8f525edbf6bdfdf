/*
 * Splits a string on one delimiter, or on newline, tab and space when the delimiter is 0,
 * returning null when exhausted; one token can be pushed back, letting hasNext peek without
 * consuming.
 */
package com.telteza.util;

public class SimpleTokenizer {
	
	private String str;
	private char delim;
	private int pos;
	private String pushback = null;
	
	public SimpleTokenizer(String str)
	{
		this.str = str;
		pos = 0;
		delim = 0;
	}
	public SimpleTokenizer(String str, char delim)
	{
		this.str = str;
		this.delim = delim;
		pos = 0;
	}
	
	public boolean hasNext()
	{
		String temp = next();
		pushback(temp);
		return (temp!=null);
	}
	public String next()
	{
		String ret = null;
		if( pushback != null ) {
			ret = pushback;
			pushback = null;
		}
		else {
			int len = str.length();
			if( pos < len )
			{
				int i;
				char ch;
				for( i = pos ; i < len ; i++ )
				{
					ch = str.charAt(i);
					if( ch == delim || (delim == 0 && ( ch == '\n' || ch == '\t' || ch == 0x20 )) )
						break;
				}
				// Adjacent delimiters yield empty tokens: "a//b" gives "a", "", "b".
				if( i == pos )
					ret = "";
				else
					ret = str.substring(pos, i);
				pos = i +1;
			}
		}
		return ret;
	}
	public void pushback(String str)
	{
		// Only one token can be held; pushing again before next() throws.
		if( pushback != null )
			throw new RuntimeException("pushback err: " + pushback + " <= " + str);
		pushback = str;
	}
}
