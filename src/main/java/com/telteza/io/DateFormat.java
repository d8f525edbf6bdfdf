/*
 * Turns a free-form date and time string into milliseconds since the Unix epoch in GMT. The
 * constructor runs parse, which scans numbers, words, separators and parenthesized comments into
 * local fields. parse checks those fields and only then stores them, with the zone converted to a
 * millisecond offset. getMilliTimesToGMT changes the stored date into a day number with
 * computeDays and adds the time of day and the offset. getMillisToGMT joins both steps, and input
 * that cannot be parsed or is incomplete throws IllegalArgumentException.
 */
package com.telteza.io;

import java.util.Hashtable;

public class DateFormat {

	/**
	 * Days before each zero-based month, in a common year here and a leap year below; month index
	 * 2 starts at 59 or at 60.
	 */
	private final static int SUM_DAYS[] = {0,31,59,90,120,151,181,212,243,273,304,334};
	private final static int LEAP_SUM_DAYS[] = {0,31,60,91,121,152,182,213,244,274,305,335};

	/**
	 * Set only by parse: month is zero-based, milli is always 0, and timezoneOffset is in
	 * milliseconds with the sign that getMilliTimesToGMT subtracts.
	 */
	protected int year;
	protected int month;
	protected int day;
	protected int hour;
	protected int minute;
	protected int second;
	protected int milli;
	protected int timezoneOffset;

	/**
	 * Maps lowercase names to an action code: 0 for weekdays, 2 to 13 for months, and for zones
	 * 10000 plus the minutes to add to reach GMT.
	 */
	private static Hashtable timeOffHash = new Hashtable();
	static
	{
		// weekday names are ignored (0)
		timeOffHash.put( "monday", new Integer( 0 ) );
		timeOffHash.put( "tuesday", new Integer( 0 ) );
		timeOffHash.put( "wednesday", new Integer( 0 ) );
		timeOffHash.put( "thursday", new Integer( 0 ) );
		timeOffHash.put( "friday", new Integer( 0 ) );
		timeOffHash.put( "saturday", new Integer( 0 ) );
		timeOffHash.put( "sunday", new Integer( 0 ) );

		// month names: value - 2 is the month index (january == 2)
		timeOffHash.put( "january", new Integer( 2 ) );
		timeOffHash.put( "february", new Integer( 3 ) );
		timeOffHash.put( "march", new Integer( 4 ) );
		timeOffHash.put( "april", new Integer( 5 ) );
		timeOffHash.put( "may", new Integer( 6 ) );
		timeOffHash.put( "june", new Integer( 7 ) );
		timeOffHash.put( "july", new Integer( 8 ) );
		timeOffHash.put( "august", new Integer( 9 ) );
		timeOffHash.put( "september", new Integer( 10 ) );
		timeOffHash.put( "october", new Integer( 11 ) );
		timeOffHash.put( "november", new Integer( 12 ) );
		timeOffHash.put( "december", new Integer( 13 ) );

		// timezones: 10000 + offset in minutes
		timeOffHash.put( "gmt", new Integer( 10000 ) );
		timeOffHash.put( "ut", new Integer( 10000 ) );
		timeOffHash.put( "utc", new Integer( 10000 ) );
		timeOffHash.put( "est", new Integer( 10000+300 ) );
		timeOffHash.put( "edt", new Integer( 10000+240 ) );
		timeOffHash.put( "cst", new Integer( 10000+360 ) );
		timeOffHash.put( "cdt", new Integer( 10000+300 ) );
		timeOffHash.put( "mst", new Integer( 10000+420 ) );
		timeOffHash.put( "mdt", new Integer( 10000+360 ) );
		timeOffHash.put( "pst", new Integer( 10000+480 ) );
		timeOffHash.put( "pdt", new Integer( 10000+420 ) );

	}

	DateFormat(String s)
	{
	    parse(s);    

	}


	public static long getMillisToGMT(String toParse)
	{
	    return new DateFormat(toParse).getMilliTimesToGMT();
	}


	long getMilliTimesToGMT()
	{

	    // computeDays for year 1970, month index 0, day 1 returns 2440588, so the difference
	    // counts days from the epoch; times 86400000 it gives the start of the day in
	    // milliseconds.
	    long millis = (computeDays(year, month, day) -2440588) * 86400000L;

	    int millisOfDay = (hour*60*60+minute*60+second)*1000+milli;

	    // With +0900 the stored offset is 32400000, so subtracting it moves the result nine hours
	    // earlier.
	    return millisOfDay+millis-timezoneOffset;
	}




	private final long computeDays(int year,int month,int day)
	{
	    // Divisible by 4, except centuries not divisible by 400, so 1900 is common and 2000 is
	    // leap.
	    boolean isLeap = (year%4)==0;

	    isLeap =isLeap&&(((year%100)!=0)||(year%400)==0);

	    year--;

	    long days = 0;

	    if(year >=0 )
	    {
	        // Counts the years before the given one, adding their leap days. For 1970 this gives
	        // 365*1969 + 1721423 + 492 + 6 - 19 = 2440587 before the month offset and the day.
	        days = 365L*year+1721423+ year/4+ (year/400+2) - year/100; 
	    }
	    else
	    {
	        // Taken only for year 0 or earlier, which parse never stores because it rejects years
	        // before 1583.
	        days= 365L*year+1721423+ (year+1)/4+ (year+1)/400 - (year+1)/100+1;
	        
	    }

	    days+= isLeap?LEAP_SUM_DAYS[month]:SUM_DAYS[month];

	    days+= day;

	    return days;
	}




	private void parse(String toParse)
	{
		// -1 means not yet seen; the fields are assigned only at the end, once all checks pass.
		int year = -1;
		int month = -1;
		int day = -1;
		int hour = -1;
		int minute = -1;
		int second = -1;
	    int timezoneOffset = -1;

		if (toParse == null)
		throw new IllegalArgumentException();	

		char ch;
		int prevc = 0;

		// i advances inside the branches; prevc remembers the last separator (/, :, + or -) and is
		// reset after each number or word.
		parseloop:	for (int i = 0, limit = toParse.length(); i < limit;)
		{
			ch = toParse.charAt(i++);

			if (ch <= ' ' || ch == ',')
			continue parseloop;

			// Tracks nesting with depth; an unclosed comment skips the rest of the string.
			if (ch == '('){ 
				// skip a parenthesized comment
				int depth = 1;

				while (i < limit)
				{
					ch = toParse.charAt(i++);
					if (ch == '(')
					depth++;
					else if (ch == ')')
					if (--depth <= 0)
					continue parseloop;
				}
				continue parseloop;
			}

			if ('0' <= ch && ch <= '9')
			{
				// A number
				int start = i - 1;
				int n;

				while (i < limit)
				{
					// After this loop ch holds the character after the number, or the last digit
					// when the number ends the string; the branches below test it.
					ch = toParse.charAt( i );
					if (ch < '0' || '9' < ch)			break;

					i++;
				}

				n = Integer.parseInt(toParse.substring(start, i));

				// A number after + is always a zone offset, but one after - is an offset only once
				// a year is known, so a dash between day, month and year does not start a zone.
				// GMT+0900 parses, while EST+0100 throws.
				if (prevc == '+' || (prevc == '-' && year >= 0))
				{
					// timezone offset
					if (timezoneOffset != 0 && timezoneOffset != -1)
					throw new IllegalArgumentException();	
					// a second non-zero timezone offset is rejected

						if (n < 24)
					timezoneOffset = n * 60;
					else
					timezoneOffset = n%100 + n/100*60;

						// Values below 24 are hours and others are hhmm: +0900 gives 540 minutes,
						// negated to -540; -5 gives 300.
						if (prevc == '+')
					timezoneOffset = -timezoneOffset;

                } else {
					// Any number of 70 or more is a year, with two digits meaning 19xx (99 gives
					// 1999). It must be followed by a space, comma, slash or the end, and a second
					// year throws.
					if (n >= 70){

						if (year >= 0)		throw new IllegalArgumentException();	

							if ( ch > ' ' && ch != ','  && ch != '/' && i < limit)
								throw new IllegalArgumentException();	


								if (n < 100)
									year = n + 1900;
								else
									year = n;

					} else if (ch == ':') {
						// Small numbers fill hour then minute when followed by ':', month then day
						// when followed by '/', otherwise the remaining time fields, then the day.
						if (hour < 0)
							hour = (byte) n;
						else if (minute < 0)
							minute = (byte) n;
						else
							throw new IllegalArgumentException();	
					} else if (ch == '/') {
						// With a slash, the first number is a one-based month stored zero-based
						// and the second is the day: 5/12 gives month index 4, day 12.
						if (month < 0)
							month = (byte) (n - 1);
						else if (day < 0)
							day = (byte) n;
						else
							throw new IllegalArgumentException();	
					} else {
						// Must end at a space, comma, dash or the end of the string. In 10:30:15
						// the 15 becomes the second, and a lone 6 with no time before it becomes
						// the day.
						if (i < limit &&    ch != ','	&& ch > ' ' && ch != '-')
						throw new IllegalArgumentException();	

						if (hour >= 0 && minute < 0)
							minute = (byte) n;
								else if (minute >= 0 && second < 0)
							second = (byte) n;
						else if (day >= 0)
							throw new IllegalArgumentException();	
						else
							day = (byte) n;
					}
                }

					prevc = 0;
			}
			else if (ch == '/' || ch == ':' || ch == '+' || ch == '-')
				prevc = ch;
			else
			{
			    // Awww, a word!
			    int st = i - 1;

				word:	while (i < limit)
				{

					ch = toParse.charAt( i );
					if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))
					{
						i++;
						continue word;
					}
					break;
				}	
				// Only ASCII letters extend a word, so a single letter or any other stray
				// character throws.
				if (i <= st + 1)
					throw new IllegalArgumentException();	

				String name = toParse.substring(st, i);

					name = name.toLowerCase();

					// Needs an hour from 1 to 12 already parsed: 12 am becomes 0, 1 pm becomes 13,
					// and 12 pm stays 12.
					if (name.equals("am")){
					if (hour > 12 || hour < 1)
					throw new IllegalArgumentException();	
								else if (hour == 12)
						hour = 0;
					} else if (name.equals("pm")) {
							if (hour > 12 || hour < 1)
								throw new IllegalArgumentException();	
								else if (hour < 12)
						hour += 12;
					} else {
						// Names may be shortened to three letters or more: "nov", "sun".
						Integer found = (Integer)timeOffHash.get(name);
						// An exact match wins; otherwise the first key in the table's enumeration
						// order that starts with the name is taken, so sun resolves to sunday.
						for (java.util.Enumeration e = timeOffHash.keys(); found == null && name.length() >= 3 && e.hasMoreElements();) {
							String key = (String)e.nextElement();
							if (key.startsWith(name)) found = (Integer)timeOffHash.get(key);
						}
						if (found == null)
								throw new IllegalArgumentException();	
								else	
							{
								int action =  found.intValue();

								  // Weekdays are ignored, months may be set only once, and a zone
								  // name replaces any earlier zone without a check.
								  if (action != 0)
									if (action <= 13)	{
										if (month >= 0)
											throw new IllegalArgumentException();	

										month = (byte) (action-2);
									}
									else
										timezoneOffset = action-10000;
							}
					}

					prevc = 0;//next round
			}
		}

		// Rejects years before 1583 and a missing month or day; time fields and the zone default to 0.
		if (year < 1583 || month < 0 || day < 0)

			throw new IllegalArgumentException();	

			if (second < 0)
				second = 0;
					if (minute < 0)
				minute = 0;
						if (hour < 0)
				hour = 0;
			if (timezoneOffset == -1)
				timezoneOffset = 0; // no zone given: GMT, as in the asctime form

			this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		// Flips the sign back into milliseconds, so EST (300 minutes) becomes -18000000 and
		// getMilliTimesToGMT adds five hours.
		this.timezoneOffset = -timezoneOffset*60*1000;
		this.minute = minute;
		this.second = second;
		this.milli = 0;

	}

}
