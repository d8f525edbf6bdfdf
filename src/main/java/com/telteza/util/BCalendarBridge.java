/*
 * Holds one instant in milliseconds, set to now or, by setDate, to local midnight of a
 * slash-separated year/month/day; getDate and diffDay step from it in 24-hour units.
 */
package com.telteza.util;

import java.util.Calendar;

public class BCalendarBridge {
	long tm;
	public BCalendarBridge()
	{
		Calendar c = Calendar.getInstance();
		tm = c.getTimeInMillis();
	}
	public boolean setDate( String date ) // "year/month/day"
	{
		SimpleTokenizer st = new SimpleTokenizer( date, '/');
		int i = 0;
		int[] d = new int[3];
		String strTmp;
		while( true )
		{
			strTmp = st.next();
			if( strTmp == null )
				break;
			d[i++] = Integer.parseInt(strTmp);
			if( i >= 3 )
				break;
		}
		Calendar c = Calendar.getInstance();
		// Calendar months count from zero, so the parsed month is lowered by one; missing fields
		// stay 0.
		c.set( d[0], d[1]-1, d[2], 0, 0, 0 );
		tm = c.getTimeInMillis();
		return true;
	}
	public String getDate( int day )
	{
		Calendar c = Calendar.getInstance();
		long dt = ((long)day)*24*60*60*1000;
		c.setTimeInMillis(tm+dt);
		int y = c.get(c.YEAR);
		int m = c.get(c.MONTH)+1;
		int d = c.get(c.DAY_OF_MONTH);
		return y + "/" + m + "/" + d;
	}
	public int diffDay(BCalendarBridge date)
	{
		// Integer division truncates, so instants 36 hours apart give 1.
		int ret = (int) ((date.tm-tm)/(24*60*60*1000));
		return ret;
	}
}
