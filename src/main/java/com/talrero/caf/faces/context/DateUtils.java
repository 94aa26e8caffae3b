package com.talrero.caf.faces.context;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.context.FacesContext;

/**
 * Calendar helpers for the user of a faces request.
 */
public class DateUtils
{
    /** request/session attribute naming the user's time zone (a TimeZone or a zone ID) */
    public static final String USER_TIME_ZONE = "userTimeZone";

    /**
     * Keyed by zone ID and locale, such as "Europe/Paris|fr_FR". The cached calendars serve only
     * as prototypes and are never handed out.
     */
    private static final Map<String, Calendar> s_calendars = new ConcurrentHashMap<String, Calendar>();

    /**
     * A new calendar, set to now, in the user's time zone and locale (the view locale, or the
     * request locale when there is no view).
     */
    public static Calendar getUserCalendar(FacesContext facesContext)
    {
        Locale locale = null;
        TimeZone tz = null;
        if (facesContext != null)
        {
            if (facesContext.getViewRoot() != null)
                locale = facesContext.getViewRoot().getLocale();
            if (locale == null && facesContext.getExternalContext() != null)
                locale = facesContext.getExternalContext().getRequestLocale();
            if (facesContext.getExternalContext() != null)
            {
                // The request attribute wins over the session attribute. Values that are neither a
                // TimeZone nor a String are ignored, and an unknown zone ID gives GMT.
                Object zone = facesContext.getExternalContext().getRequestMap().get(USER_TIME_ZONE);
                if (zone == null)
                    zone = facesContext.getExternalContext().getSessionMap().get(USER_TIME_ZONE);
                if (zone instanceof TimeZone)
                    tz = (TimeZone)zone;
                else if (zone instanceof String)
                    tz = TimeZone.getTimeZone((String)zone);
            }
        }
        if (locale == null)
            locale = Locale.getDefault();
        if (tz == null)
            tz = TimeZone.getDefault();
        final Locale fLocale = locale;
        final TimeZone fTz = tz;
        Calendar prototype = s_calendars.computeIfAbsent(tz.getID() + "|" + locale,
            k -> Calendar.getInstance(fTz, fLocale));
        // Callers get a clone so they can change it without touching the shared prototype. The
        // time is reset because the prototype still holds the moment it was created.
        Calendar cal = (Calendar)prototype.clone();
        cal.setTimeInMillis(System.currentTimeMillis());
        return cal;
    }

    /**
     * Drops the cached calendars.
     */
    public static void shutdown()
    {
        s_calendars.clear();
    }
}
