package com.talrero.rtl.util.convert;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.resources.Ui;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.RtlException;
import com.talrero.rtl.util.IObjectConverter;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Converts Date associated strings to Date or Calendar objects.
 * It uses the portal's localized date format message to create the
 * date format for default use, and for each property an associated dateformat.
 * 
 */
public class DateConverter implements IObjectConverter {
    /**
     * Stores a map between properties and associated dateformat objects.
     */
    protected Map<String,DateFormat> dateFormatConverters = new HashMap<String,DateFormat>();
    
    /**
     * Creates a converter with the default date format of the portal
     */
    public DateConverter() {
        // The pattern text comes from the portal's localized resource, so the default format
        // follows the portal locale rather than the JVM default.
        String fmt = PortalSystem.localizeMessage(Ui.class, "POP.013.0093", null, false);
        // The null key holds the fallback format used when a property has no format of its own; it
        // must always be present, or parsing an unmapped property fails.
        dateFormatConverters.put( null, new SimpleDateFormat(fmt) );
    }

    /**
     * Creates a converter with the given default date format
     */
    public DateConverter(DateFormat defaultDateFormat) {
        // Registered under the null key as the fallback for properties without their own format.
        dateFormatConverters.put( null, defaultDateFormat );        
    }

    /**
     * Adds a converter for the given property
     */
    public void addDateFormatter( String propName, DateFormat dateFormat ) {
        // A null propName replaces the default format; a repeated name overwrites the earlier
        // format.
        this.dateFormatConverters.put( propName, dateFormat );
    }
    
    /**
     * {@inheritDoc}
     */
    public Object convertToType(Object srcObject, Class<?> targetType) throws RtlException {
        return convertToType( null, srcObject, targetType );
    }

    /**
     * {@inheritDoc}
     */
    public Object convertToType(String propName, Object srcObject, Class<?> targetType)  throws RtlException {
        // Null input yields null for every target type, before the type check.
        if ( srcObject == null ) {
            return null;
        }
        try {
            boolean isDate = Date.class.isAssignableFrom(targetType);
            boolean isCalendar = Calendar.class.isAssignableFrom(targetType);
            // Targets that are neither Date nor Calendar subtypes are not handled here and yield
            // null instead of an exception.
            if ( !isDate && !isCalendar ) {
                return null;
            }
            
            String value = null;
            // A Calendar source is converted without parsing, but only for Date targets; a
            // Calendar target falls through and is rejected below as an unsupported source type.
            if ( srcObject instanceof Calendar ) {
                // The checks run from most specific to least; the Time and Timestamp checks match
                // only targets of that type or a subtype, so a plain Date target reaches the last.
                if (Time.class.isAssignableFrom(targetType)) {
                    return new Time(((Calendar)srcObject).getTimeInMillis());
                }
                if (Timestamp.class.isAssignableFrom(targetType)) {
                    return new Timestamp(((Calendar)srcObject).getTimeInMillis());                    
                }
                if (targetType.isAssignableFrom(Date.class)) {
                    return ((Calendar)srcObject).getTime();
                }
            }
            if ( srcObject instanceof String ) {
                value = (String)srcObject;
            } else 
            if ( srcObject instanceof String[] ) {
                String[] values = (String[])srcObject;
                // Only single-valued arrays are accepted; an empty array leaves value null and
                // returns null below.
                if (values.length > 1) {
                    throw new RtlException( "POP.011.0076", new Object[] {srcObject.getClass().getName(), targetType.getName()} );
                }
                if (values.length == 1) {
                    value = values[0];
                }
            } else {
                throw new RtlException( "POP.011.0076", new Object[] {srcObject.getClass().getName(), targetType.getName()} );
            }
            if (StringTools.isEmpty(value)) {
                return null;
            } else {
                // The property-specific format is tried first, then the default under the null
                // key.
                DateFormat dateFormat = dateFormatConverters.get(propName);
                if (dateFormat == null) {
                    dateFormat = dateFormatConverters.get( (String)null); //default date format
                }
                // SimpleDateFormat is not thread-safe, so one converter shared across threads can
                // corrupt parses.
                Date date = dateFormat.parse(value);
                if ( !isCalendar ) {
                    if (Time.class.isAssignableFrom(targetType)) {
                        return new Time(date.getTime());
                    }
                    if (Timestamp.class.isAssignableFrom(targetType)) {
                        return new Timestamp(date.getTime());
                    }
                    return date;
                } else {
                    // Uses the default time zone and locale; the parsed instant is kept, not the
                    // field values.
                    Calendar cal = Calendar.getInstance();
                    cal.setTime( date );
                    return cal;
                }
            }
        } catch (ParseException pe) {
            throw new RtlException(pe);
        }
    }
    
}
