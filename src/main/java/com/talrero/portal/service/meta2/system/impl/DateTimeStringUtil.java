/*
 * Turns DateFields pattern strings into localized phrases. One method names the first non-zero
 * unit of an interval together with its count. The other describes a point in time by month,
 * weekday, ordinal day or clock time. Message text comes from PortalSystem message keys resolved
 * against Service, while month and weekday names come from DateFormatSymbols for the chosen
 * locale. The variant without a locale argument uses the acquired context's locale when there is
 * one.
 */
package com.talrero.portal.service.meta2.system.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.date.DateFields;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class to create textual representations of a time pattern.
 */
public class DateTimeStringUtil
{
	/**
	 * Consulted by getMonths and getDaysOfWeek before they fall back to building DateFormatSymbols
	 * for the locale.
	 */
	private static final Map<Locale, String[]> monthsMap = new HashMap<>();
	private static final Map<Locale, String[]> daysOfWeekMap = new HashMap<>();
	
	/**
	 * Transforms a datetime interval string into a localized phrase
	 * @param interval The interval string
	 * @return the product of the transformation.
	 */
	public static String translateIntervalToPhrase(String interval)
	{
		DateFields dateFields = null;
		// Any parse failure yields the same message as an all-zero interval, instead of an
		// exception.
		try
		{
			dateFields = DateFields.parse(interval);
		}
		catch (Exception e)
		{
			return localizeMessage("POP.004.0161");
		}
		if ( dateFields.isZero()) 
			return localizeMessage("POP.004.0161");
		
		String translation = "";
		
		// Fields are tested in the fixed order 1, 2, 3, 4, 6, 5, 7, 11, 12, 13, and only the first
		// non-zero one is described. For example, field 3 = 2 with field 12 = 30 gives
		// POP.004.0167 with "2" and no minutes. A count of 1 picks the singular key; any other
		// count picks the plural key with the count as its parameter.
		if( !dateFields.isZero(1) )
		{
			int currValue = dateFields.get(1);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0162");
			else
				translation = localizeMessage("POP.004.0163", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(2) )
		{
			// The month value is raised by one before the singular check, so a stored 1 becomes 2
			// and takes the plural message.
			int currValue = dateFields.get(2)+1;
			if(currValue == 1)
				translation = localizeMessage("POP.004.0164");
			else
				translation = localizeMessage("POP.004.0165", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(3) )
		{
			int currValue = dateFields.get(3);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0166");
			else
				translation = localizeMessage("POP.004.0167", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(4) )
		{
			// Fields 3 and 4 share one pair of keys, just as fields 6, 5 and 7 share another.
			int currValue = dateFields.get(4);
			if(currValue == 1)
			  translation = localizeMessage("POP.004.0166");
			else
				  translation = localizeMessage("POP.004.0167", new Object[]{String.valueOf(currValue)});		
		}
		else if( !dateFields.isZero(6) )
		{
			int currValue = dateFields.get(6);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0168");
			else
				translation = localizeMessage("POP.004.0169", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(5) )
		{
			int currValue = dateFields.get(5);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0168");
			else
				translation = localizeMessage("POP.004.0169", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(7) )
		{
			int currValue = dateFields.get(7);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0168");
			else
				translation = localizeMessage("POP.004.0169", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(11) )
		{
			int currValue = dateFields.get(11);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0170");
			else
				translation = localizeMessage("POP.004.0171", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(12) )
		{
			int currValue = dateFields.get(12);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0172");
			else
				translation = localizeMessage("POP.004.0173", new Object[]{String.valueOf(currValue)});
		}
		else if( !dateFields.isZero(13) )
		{
			int currValue = dateFields.get(13);
			if(currValue == 1)
				translation = localizeMessage("POP.004.0174");
			else
				translation = localizeMessage("POP.004.0175", new Object[]{String.valueOf(currValue)});
		}
		
		// Empty when parsing worked and the interval is not zero, but none of the listed fields is
		// non-zero.
		return translation;
	}
	
	/**
	 * Generates a string describing the time pattern's day and time
	 * @param dtVal the time pattern string
	 * @return The corresponding text
	 */
	public static String translateTimeToPhrase(String dtVal)
	{
		// Starts from the global provider's default locale, or from the JVM default when no
		// provider is registered, then prefers the acquired context's locale; a PortalException
		// during acquisition is swallowed and the earlier locale stands.
		IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
		Locale currentLocale = gp != null ? gp.getDefaultLocale() : Locale.getDefault();
		try
		{
			IContext c = ContextFactory.acquireContext(false);
			if(c != null)
			{
				currentLocale = c.getLocale();
			}
		}
		catch (PortalException pe){}
		
		return translateTimeToPhrase( dtVal, currentLocale );
	}
	
	/**
	 * Generates a string describing a time pattern's day and time for a given locale
	 * @param dtVal the time pattern string
	 * @param currentLocale the locale used for month and weekday names
	 * @return The corresponding text
	 */
	public static String translateTimeToPhrase(String dtVal, Locale currentLocale)
	{
		// Unlike translateIntervalToPhrase, a parse failure is not caught here and reaches the
		// caller; an unset pattern gives an empty string.
		DateFields dateFields = DateFields.parse(dtVal);
		if( !dateFields.isSet() )
			return "";
		
		String translation = "";
		
		if( !dateFields.isZero(2) ) //month
		{
			// DateFormatSymbols.getMonths is indexed from 0 for the first month, and the field
			// value is used directly as that index.
			translation = getMonths(currentLocale)[dateFields.get(2)];
			
			if( !dateFields.isZero(5) )
			{
				// If a day of the month is specified, include it.
				translation =  translation 
						+ " " + dateFields.get(5) 
						+ " " + getMonthDaySuffix();
			}
		}
		else if( !dateFields.isZero(7) ) //dayofweek
		{
			// DateFormatSymbols.getWeekdays is indexed by the Calendar day constants with slot 0
			// empty, so the field value picks the name directly.
			translation = getDaysOfWeek(currentLocale)[dateFields.get(7)];
		}
		else if( !dateFields.isZero(6) ) //dayofyear
		{
			// Day-of-year ordinals use keys counted from 176 and day-of-month ordinals keys from
			// 180; getOridnalString adds 0 to 3 to the base.
			translation = getOridnalString(dateFields.get(6), 176);
		}
		else if( !dateFields.isZero(5) ) //dayofmonth
		{
			translation = getOridnalString(dateFields.get(5), 180);
		}
		else if( dateFields.isSet(11))  //time
		{
			// Hour and minute, each padded to two digits, so 9 and 5 give 09:05.
			translation = padTime(dateFields.get(11))+":"+padTime(dateFields.get(12));
		}
		else if( !dateFields.isSet(11))  //minutes and seconds
		{
			if( dateFields.isSet(12) )
			{
				translation =  translation + localizeMessage("POP.004.0184", new Object[]{String.valueOf(dateFields.get(12))});
			}
			
			if( dateFields.isSet(13) )
			{
				translation =  translation + " " + localizeMessage("POP.004.0185", new Object[]{String.valueOf(dateFields.get(13))});
			}
		}
		
		return translation;
	}
	
	protected static String[] getMonths(Locale currentLocale)
	{
		
		String[] months = monthsMap.get(currentLocale);
		if (months == null)
			months = new DateFormatSymbols (currentLocale).getMonths();
			
		return months;
	}
	
	
	protected static String[] getDaysOfWeek(Locale currentLocale)
	{
		String[] daysOfWeek = daysOfWeekMap.get(currentLocale);
		if (daysOfWeek == null) 
			daysOfWeek = new DateFormatSymbols (currentLocale).getWeekdays();
		return daysOfWeek;
	}
	
	/**
	 * Chooses the key from the last decimal digit: 1 keeps keyBase, 2 adds 1, 3 adds 2, anything
	 * else adds 3, and the sum is appended to "POP.004.0". For example, n=22 with base 176 gives
	 * POP.004.0177, and n=11 gives POP.004.0176. A negative n falls to the last case because
	 * Java's remainder keeps the sign.
	 */
	private static String getOridnalString(int n, int keyBase)
	{
		int r = n % 10;
		
		if ( r == 1)
		{	
			// do nothing	
		}
		else if ( r == 2)
		{
			keyBase = keyBase+1;
		}
		else if ( r == 3)
		{
			keyBase = keyBase+2;
		}
		else
		{
			keyBase = keyBase+3;
		}
		
		return localizeMessage( 
			"POP.004.0"+String.valueOf(keyBase), 
			new Object[]{String.valueOf(n)}
		);
	}
	
	private static String getMonthDaySuffix()
	{
		return localizeMessage("POP.004.0191");
	}
	
	/**
	 * Values 0 to 9 gain a leading zero; 10 and above, and negative values, are returned as plain
	 * decimal text, so 7 becomes 07 and -3 stays -3.
	 */
	private static String padTime(int t)
	{
		if(t<10 && t>-1)
			return "0"+t;
		else
			return ""+t;
	}
    
	/**
	 * Both overloads resolve keys against Service.class; this one passes a null parameter array
	 * for messages without placeholders.
	 */
	private static String localizeMessage(String messageID)
	{
		return PortalSystem.localizeMessage(Service.class, messageID, null, false);
	}
	        					
	private static String localizeMessage(String messageID, Object[] params)
	{
		return PortalSystem.localizeMessage(Service.class, messageID, params, false);
	}
}
