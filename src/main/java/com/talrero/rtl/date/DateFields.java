package com.talrero.rtl.date;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar fields read from a schedule string, used both as an interval ("every") and as a
 * point in time ("at"). Fields are numbered as in java.util.Calendar.
 * <p>
 * Format: a date part of <code>&lt;n&gt;&lt;unit&gt;</code> items, with the units Y (year),
 * M (month, 1 = January), w (weeks), D (days, day of year), d (day of month), F (day of week,
 * 1 = Sunday), H (hours), m (minutes) and S (seconds); then an optional 'T' and a time
 * <code>hour:minute[:second]</code> whose parts are numbers, '*' (any value) or -1 (not given).
 * Examples: "1D", "2w", "00:49:00", "3M14dT2:30:-1", "2FT*:0:-1".
 * <p>
 * {@link #get(int)} returns the month zero-based, like Calendar.
 */
public class DateFields implements Comparable<DateFields> {

    private static final int FIELD_COUNT = Calendar.FIELD_COUNT;
    /** Value of a field written as '*'. */
    private static final int ANY = -2;
    /** Value of a field not given or written as -1. */
    private static final int UNSET = -1;

    /**
     * Stored form: month one-based as parsed, ANY for '*', UNSET for not given; get and set
     * convert the month.
     */
    private final int[] m_values = new int[FIELD_COUNT];

    public DateFields() {
        clear();
    }

    public void clear() {
        java.util.Arrays.fill(m_values, UNSET);
    }

    /**
     * @throws IllegalArgumentException when the text is not in the format above
     */
    public static DateFields parse(String text) {
        DateFields f = new DateFields();
        if (text == null)
            return f;
        // White space is removed first, so "3M 14d T2:30" parses like "3M14dT2:30".
        String s = text.replaceAll("\\s+", "");
        int i = 0;
        int n = s.length();
        while (i < n) {
            int start = i;
            // A leading '-' or '*' belongs to the number, so "-1" and "*" reach toValue.
            if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '*'))
                i++;
            while (i < n && Character.isDigit(s.charAt(i)))
                i++;
            String number = s.substring(start, i);
            // && binds tighter than ||: either a ':' follows the number, as in "00:49:00", or the
            // text ends on a bare number, e.g. "3M5", which parseTime rejects for lacking a ':'.
            if (i < n && s.charAt(i) == ':' || i == n && number.length() > 0) {
                parseTime(f, s.substring(start), text);
                return f;
            }
            // 'T' starts the time only after a unit letter; in "3T2:30" it follows digits and
            // fails below as a bad unit. "3MT" with nothing after keeps just the date part.
            if (i < n && s.charAt(i) == 'T' && number.length() == 0) {
                i++;
                if (i < n)
                    parseTime(f, s.substring(i), text);
                return f;
            }
            // A unit letter with no number before it, such as "D", is an error.
            if (number.length() == 0 || i >= n)
                throw new IllegalArgumentException("Bad schedule string: " + text);
            int field = unitField(s.charAt(i));
            if (field < 0)
                throw new IllegalArgumentException("Bad unit '" + s.charAt(i) + "' in schedule string: " + text);
            // A repeated unit overwrites the earlier value: "1D2D" keeps 2.
            f.m_values[field] = toValue(number, text);
            i++;
        }
        return f;
    }

    private static void parseTime(DateFields f, String time, String text) {
        // Limit -1 keeps trailing empty parts, so "2:30:" gives three parts and the empty one
        // fails in toValue.
        String[] parts = time.split(":", -1);
        if (parts.length < 2 || parts.length > 3)
            throw new IllegalArgumentException("Bad time in schedule string: " + text);
        // Parts fill hour, minute, second in order; with two parts the second keeps its earlier
        // value.
        int[] fields = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
        for (int k = 0; k < parts.length; k++)
            f.m_values[fields[k]] = toValue(parts[k], text);
    }

    private static int toValue(String number, String text) {
        if ("*".equals(number))
            return ANY;
        try {
            int v = Integer.parseInt(number);
            // Any negative number, not only -1, is stored as UNSET; "-" alone fails parseInt.
            return v < 0 ? UNSET : v;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad number '" + number + "' in schedule string: " + text);
        }
    }

    /**
     * Case matters where both cases are used: M month, m minute; D day of year, d day of month. F
     * is accepted only in upper case.
     */
    private static int unitField(char unit) {
        switch (unit) {
            case 'Y': case 'y': return Calendar.YEAR;
            case 'M': return Calendar.MONTH;
            case 'w': case 'W': return Calendar.WEEK_OF_YEAR;
            case 'D': return Calendar.DAY_OF_YEAR;
            case 'd': return Calendar.DAY_OF_MONTH;
            case 'F': return Calendar.DAY_OF_WEEK;
            case 'H': case 'h': return Calendar.HOUR_OF_DAY;
            case 'm': return Calendar.MINUTE;
            case 'S': case 's': return Calendar.SECOND;
            default: return -1;
        }
    }

    /**
     * The value of the field (the month zero-based); 0 when the field is not given, -1 when it
     * is '*' or -1.
     */
    public int get(int field) {
        int v = m_values[field];
        if (v == UNSET)
            return isAny(field) ? -1 : 0;
        if (v == ANY)
            return -1;
        // The stored month is one-based: 3 (March) comes back as 2, which is Calendar.MARCH.
        return field == Calendar.MONTH ? v - 1 : v;
    }

    /**
     * Sets a field; the month is given zero-based, like Calendar.
     */
    public void set(int field, int value) {
        // Any negative value clears the field; set cannot store '*'. Month 0 (January) is stored
        // as 1.
        if (value < 0)
            m_values[field] = UNSET;
        else
            m_values[field] = field == Calendar.MONTH ? value + 1 : value;
    }

    private boolean isAny(int field) {
        return m_values[field] == ANY;
    }

    /**
     * True when the field was given a number.
     */
    public boolean isSet(int field) {
        // ANY and UNSET are both negative, so a '*' field counts as not set.
        return m_values[field] >= 0;
    }

    public boolean isSet() {
        for (int f = 0; f < FIELD_COUNT; f++) {
            if (isSet(f))
                return true;
        }
        return false;
    }

    /**
     * True when the field was not given a number or was given 0.
     */
    public boolean isZero(int field) {
        // A '*' field also counts as zero.
        return m_values[field] <= 0;
    }

    public boolean isZero() {
        for (int f = 0; f < FIELD_COUNT; f++) {
            if (!isZero(f))
                return false;
        }
        return true;
    }

    /**
     * True when both have numbers in the same fields (values are not compared).
     */
    public boolean equalsByIsSet(DateFields other) {
        return equalsByIsSet(other, false);
    }

    /**
     * As {@link #equalsByIsSet(DateFields)}; with <code>ignoreZero</code> fields given as 0
     * count as not given.
     */
    public boolean equalsByIsSet(DateFields other, boolean ignoreZero) {
        for (int f = 0; f < FIELD_COUNT; f++) {
            // With ignoreZero, "0H" and a missing H compare equal.
            boolean a = ignoreZero ? !isZero(f) : isSet(f);
            boolean b = ignoreZero ? !other.isZero(f) : other.isSet(f);
            if (a != b)
                return false;
        }
        return true;
    }

    /**
     * Adds the fields, as an interval, to the date and returns the resulting time.
     */
    public long addToDate(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Largest unit first; Calendar.add applies each step to the result of the one before, so
        // from January 31, 1M first gives the last day of February and days are added to that.
        int[] order = { Calendar.YEAR, Calendar.MONTH, Calendar.WEEK_OF_YEAR, Calendar.DAY_OF_YEAR,
            Calendar.DAY_OF_MONTH, Calendar.DAY_OF_WEEK, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };
        for (int f : order) {
            // Zero and '*' fields are skipped; only positive amounts are added.
            if (isSet(f) && m_values[f] > 0) {
                // d and F counts are added as plain days, so "2F" as an interval is two days.
                int calendarField = f == Calendar.DAY_OF_MONTH || f == Calendar.DAY_OF_WEEK ? Calendar.DAY_OF_YEAR : f;
                c.add(calendarField, m_values[f]);
            }
        }
        return c.getTimeInMillis();
    }

    /**
     * Applies the fields, as a point in time, to the date: given fields replace those of the
     * date, '*' keeps them, and time fields not given become 0.
     */
    public Date put(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Milliseconds are dropped, so results fall on whole seconds.
        c.set(Calendar.MILLISECOND, 0);
        // Calendar works out the date only at getTime() and prefers the day fields set most
        // recently, so the order of these calls matters when several day fields are given.
        if (isSet(Calendar.YEAR))
            c.set(Calendar.YEAR, m_values[Calendar.YEAR]);
        if (isSet(Calendar.MONTH))
            c.set(Calendar.MONTH, m_values[Calendar.MONTH] - 1);
        if (isSet(Calendar.DAY_OF_YEAR))
            c.set(Calendar.DAY_OF_YEAR, m_values[Calendar.DAY_OF_YEAR]);
        if (isSet(Calendar.DAY_OF_MONTH))
            c.set(Calendar.DAY_OF_MONTH, m_values[Calendar.DAY_OF_MONTH]);
        if (isSet(Calendar.DAY_OF_WEEK))
            c.set(Calendar.DAY_OF_WEEK, m_values[Calendar.DAY_OF_WEEK]);
        // For "2FT*:0:-1" the hour keeps the date's value, the minute becomes 0 and the second,
        // given as -1, also becomes 0.
        for (int f : new int[] { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND }) {
            if (isSet(f))
                c.set(f, m_values[f]);
            else if (!isAny(f))
                c.set(f, 0);
        }
        return c.getTime();
    }

    /**
     * Orders intervals by their length.
     */
    @Override
    public int compareTo(DateFields other) {
        // Both are added to the same base time, so 1M counts as 31 days there and sorts after 30D.
        Date base = new Date(0);
        return Long.compare(addToDate(base), other.addToDate(base));
    }

    @Override
    public boolean equals(Object o) {
        // Compares the stored values, so "1w" and "7D" compare as 0 in compareTo yet are not equal
        // here.
        return o instanceof DateFields && java.util.Arrays.equals(m_values, ((DateFields) o).m_values);
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(m_values);
    }
}
