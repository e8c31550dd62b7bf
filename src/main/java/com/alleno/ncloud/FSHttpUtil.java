/*
 * Provides static HTTP date helpers: one shared HttpDateGenerator for formatting, and getTime,
 * which parses a date string into epoch milliseconds and wraps parse failures in
 * FSClientException.
 */
package com.alleno.ncloud;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.apache.http.protocol.HttpDateGenerator;

public class FSHttpUtil 
{
	private static HttpDateGenerator dateGen = new HttpDateGenerator();
	
	public static HttpDateGenerator getDateGen()
	{
		return dateGen;
	}
	
	public static long getTime(String dateString) throws FSClientException
	{
		Date date;
		try
		{
			date = DateUtils.parseDate(dateString);
		}
		catch(DateParseException e)
		{
			throw new FSClientException("Failed to parse date string:" + dateString);
		}
		
		return date.getTime();
	}
	
}
