package com.talrero.portal.portlet.wm_dd.calendar;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.portlet.wm_dd.EntryDecorator;
import com.talrero.portal.portlet.wm_dd.resources.CalendarResources;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.DynamicTableTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Calendar utilities and constants.
 */
public class CalendarTools
{
  /**
   * Unit name strings; each is a constant so callers compare against one shared spelling.
   */
  public static final String UNIT_MINUTE = "minute";

  public static final String UNIT_HOUR = "hour";

  public static final String UNIT_DAY = "day";

  public static final String UNIT_WEEK = "week";

  public static final String UNIT_MONTH = "month";

  public static final String UNIT_YEAR = "year";

  /** A millisecond value for one minute. */
  public static final long MS_MINUTE = 1000 * 60;

  /** A millisecond value for fifteen minutes. */
  public static final long MS_QUARTER_HOUR = MS_MINUTE * 15;

  /** A millisecond value for half an hour. */
  public static final long MS_HALF_HOUR = MS_MINUTE * 30;

  /** A millisecond value for one hour. */
  public static final long MS_HOUR = MS_HALF_HOUR * 2;

  /** A millisecond value for one day. */
  public static final long MS_DAY = MS_HOUR * 24;

  /** The ISO-8601 date/time format. */
  protected static final DateFormat ISO_8601 = new SimpleDateFormat(
      "yyyy-MM-dd'T'HH:mmZ", Locale.US);

  /**
   * Lenient parsing lets out-of-range fields roll over instead of failing, for example a minute of
   * 75 becomes 1:15 past the next hour.
   */
  static
  {
    ISO_8601.setLenient(true);
  }
  
  /** Convert an ISO-8601 string into a Date. */
  public static Date parseISO8601(CalendarContext ctx, String date)
      throws PortalException
  {
    // Defaults used when the string stops early: a bare "2024" gives January 1 at 00:00 in the
    // context's time zone.
    int year = 0;
    int month = 0;
    int day = 1;
    int hour = 0;
    int minute = 0;
    Calendar calendar = ctx.getCalendar();
    TimeZone oldTimeZone = calendar.getTimeZone();
    TimeZone timeZone = ctx.getTimeZone();
    
    try
    {
      // Each field reads exactly two characters only when two remain, so a trailing single digit
      // is left in place and, from the hour field on, is taken as a zone suffix.
      int off = 0;
      int len = date.length();
      
      // YYYY
      if (off < len)
      {
        // Assumes at least four characters; a shorter non-empty string throws
        // StringIndexOutOfBoundsException, which the catch below wraps in a PortalException.
        year = (date.charAt(off++) - '0') * 1000;
        year += (date.charAt(off++) - '0') * 100;
        year += (date.charAt(off++) - '0') * 10;
        year += date.charAt(off++) - '0';
        
        // MM
        if (off < len)
        {
          // get past hyphen
          if (date.charAt(off) == '-')
            off++;
          
          // The guard needs two characters left; with only one the month stays 0, which is
          // January.
          if (off + 1 < len)
          {
            month = (date.charAt(off++) - '0') * 10;
            month += date.charAt(off++) - '0';
            // Calendar months are zero-based, so "03" becomes 2 for March.
            month--;
          }
        
          // DD
          if (off < len)
          {
            // get past hyphen
            if (date.charAt(off) == '-')
              off++;
            
            if (off + 1 < len)
            {
              day = (date.charAt(off++) - '0') * 10;
              day += date.charAt(off++) - '0';
            }

            // HH
            if (off < len)
            {
              // The 'T' separator is optional, and so are the hyphens and colon, so "20240315" and
              // "202403151030" parse as well.
              if (date.charAt(off) == 'T')
                off++;
              
              if (off + 1 < len)
              {
                hour = (date.charAt(off++) - '0') * 10;
                hour += date.charAt(off++) - '0';
              }
              
              // MM
              if (off < len)
              {
                // get past colon
                if (date.charAt(off) == ':')
                  off++;
                
                // Anything after the minutes is handed to TimeZone as "GMT" plus the suffix, so
                // "-07:00" becomes GMT-07:00.
                if (off + 1 < len)
                {
                  minute = (date.charAt(off++) - '0') * 10;
                  minute += date.charAt(off++) - '0';
                }
                
                // TZ
                if (off < len)
                  timeZone = TimeZone.getTimeZone("GMT"+date.substring(off));
              }
            }
          }
        }
      }

      // The calendar is shared through the context, so it is switched to the parsed zone only for
      // this call and the finally block restores it.
      calendar.setTimeZone(timeZone); // switch to the time zone of the passed date
      // Clearing to the epoch zeroes the seconds and milliseconds, which set(year, month, day,
      // hour, minute) leaves untouched.
      calendar.setTimeInMillis(0L); // make changes from the epoch
      calendar.set(year, month, day, hour, minute); // set the time components
      return calendar.getTime(); // return a date that is relative to the calendar's time zone
    }
    catch (Exception e)
    {
      // The message shows the fields as parsed, with the month still zero-based.
      throw new PortalException(
          year+"-"+month+"-"+day+"T"+hour+":"+minute+timeZone, e);
    }
    finally
    {
      // return the calendar to its intended time zone
      calendar.setTimeZone(oldTimeZone);
    }
  }

  /**
   * Convert a date to an ISO-8601 string relative to a time zone. Access to
   * the shared ISO_8601 date format is synchronized.
   */
  public static String formatISO8601(CalendarContext ctx, Date date)
      throws PortalException
  {
    try
    {
      String s = null;
      // SimpleDateFormat is not thread-safe and its time zone is changed per call, so setting the
      // zone and formatting must stay in one lock on the shared instance.
      synchronized (ISO_8601)
      {
        ISO_8601.setTimeZone(ctx.getJavaTimeZone());
        s = ISO_8601.format(date);
      }
      StringBuffer b = new StringBuffer(s.length() + 1);
      b.append(s);
      // The Z pattern gives four offset digits, so the colon goes two characters from the end:
      // "+0530" becomes "+05:30".
      b.insert(s.length() - 2, ':'); // the zone offset -0700 becomes -07:00
      return b.toString();
    }
    catch (Exception e)
    {
      throw new PortalException(e);
    }
  }

  /**
   * Convert rows of data from a table into a list of calendar entries. The
   * properties used to build the entries are optional and can be null.
   * 
   * @param context The calendar context to include in the entries.
   * @param rows The rows of data to use as entries.
   * @param decorator The object that knows how to get and format values from the data rows.
   * @param startProperty The name of the start property.
   * @param endProperty The name of the end property.
   * @param allDayProperty The name of the all-day property.
   * @param bodyProperty The name of the entry body text property.
   * @param styleProperty The name of the entry custom hotspot style property.
   * @param formatter The format the string dates must conform to.
   * @param presorted Whether or not the rows are already sorted.
   * @return A list of calendar entries, sorted unless declared pre-sorted.
   */
  public static List<CalendarEntry> convertToEntries(CalendarContext context,
      Object rows, EntryDecorator decorator, String startProperty,
      String endProperty, String allDayProperty, String bodyProperty,
      String styleProperty, DateFormat formatter, boolean presorted)
      throws PortalException
  {
    // Rows with no start date are dropped, so the list can be shorter than the input, or empty.
    List<CalendarEntry> entries = new ArrayList<CalendarEntry>(256);

    Iterator<?> i = DynamicTableTools.sliceToIterator(rows);
    while (i.hasNext())
    {
      Object row = i.next();
      // Each row is normalized before the decorator reads any property from it.
      row = DynamicTableTools.normalizeRow(row);

      // extract the start value and date from the row
      Date start = null;
      if (!StringTools.isEmpty(startProperty))
      {
        Object startValue = decorator.getEntry(startProperty, row);
        start = convertToDate(startValue, formatter);
      }

      // extract the end value and its date (if it has one)
      Date end = null;
      // The end date stays null when there is no end property or when the value converts to null.
      if (!StringTools.isEmpty(endProperty))
      {
        Object endValue = decorator.getEntry(endProperty, row);
        end = convertToDate(endValue, formatter);
      }

      // extract the all-day value
      boolean allDay = false;
      if (!StringTools.isEmpty(allDayProperty))
      {
        Object allDayValue = decorator.getEntry(allDayProperty, row);
        // Only a Boolean or the text "true" in any case counts as all-day; every other value, null
        // included, leaves it false.
        if (allDayValue instanceof Boolean)
          allDay = ((Boolean) allDayValue).booleanValue();
        else if (allDayValue instanceof String)
          allDay = ((String) allDayValue).equalsIgnoreCase("true");
      }

      // format the body text of the entry
      String body = null;
      if (!StringTools.isEmpty(bodyProperty))
        body = decorator.formatEntry(bodyProperty, row);

      // get any custom style classes or style info for the entry
      String style = null;
      if (!StringTools.isEmpty(styleProperty))
        style = decorator.formatEntry(styleProperty, row);

      // if an entry can be made, add it to the list
      if (start != null)
      {
        CalendarEntry entry = new CalendarEntry(context, start, end, allDay,
            body, style);
        entries.add(entry);
      }
    }
    
    // if the list is not declared pre-sorted, then sort it
    if (!presorted)
      Collections.sort(entries);

    return entries;
  }

  /**
   * Convert an object to a java.util.Date if possible. Specifically handles
   * objects of type java.util.Date, java.lang.Number, and null.
   * 
   * @param o The object to convert.
   * @return A java.util.Date or null.
   * @throws PortalException
   */
  public static Date convertToDate(Object o) throws PortalException
  {
    return convertToDate(o, null);
  }

  /**
   * Convert an object to a java.util.Date if possible. Specifically handles
   * objects of type java.util.Date, java.lang.Number, and null. Other objects
   * are parsed as strings with the formatter, if one is given.
   * 
   * @param o The object to convert.
   * @param formatter An optional formatter to parse string objects.
   * @return A java.util.Date or null.
   * @throws PortalException
   */
  public static Date convertToDate(Object o, DateFormat formatter)
      throws PortalException
  {
    // Checked before Number so a Date is returned as the same instance. A Number is read as epoch
    // milliseconds.
    if (o instanceof java.util.Date)
      return ((java.util.Date) o);
    else if (o instanceof Number)
      return new java.util.Date(((Number) o).longValue());
    else if (o != null && formatter != null)
    {
      // Strings reach the formatter only when it is non-null and the text is non-empty; otherwise
      // the result is null. A parse failure throws instead of returning null.
      String s = o.toString();
      if (!StringTools.isEmpty(s))
      {
        try
        {
          return formatter.parse(s);
        }
        catch (Exception e)
        {
          throw new PortalException(e);
        }
      }
    }
    return null;
  }

  /** Load a resource bundle for the passed locale. */
  public static ResourceBundle getResourceBundle(Locale locale)
  throws PortalException
  {
    // The global provider is looked up on every call, not cached.
    IGlobalProvider gp = PortalSystem
        .getComponentProvider(IGlobalProvider.class);
    return gp.getResourceLoader().getResourceBundle(CalendarResources.class, locale);
  }

  /** Localize a message key. */
  public static String localizeMessage(Locale locale, String key, Object [] args)
  throws PortalException
  {
    IGlobalProvider gp = PortalSystem
        .getComponentProvider(IGlobalProvider.class);
    return gp.getMessageFormatter().format(false,
        getResourceBundle(locale), key, args, locale, false);
  }
  
  /** Format a date using a message key. */
  public static String formatDate(Locale locale, String key, Date date)
  throws PortalException
  {
    IGlobalProvider gp = PortalSystem
        .getComponentProvider(IGlobalProvider.class);
    return gp.getMessageFormatter().formatDate(false,
        getResourceBundle(locale), key, date, false);
  }
}
