package com.talrero.common.mapi;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A monitoring event: when it happened, its name (the event map it belongs to) and its data.
 */
public class Event implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final long m_timestamp;
    private final String m_name;
    private final KeyValuePair[] m_data;

    public Event(long timestamp, String name, KeyValuePair[] data)
    {
        m_timestamp = timestamp;
        m_name = name;
        // Copied in and out, so callers cannot change the event's data; null becomes an empty
        // array.
        m_data = data != null ? data.clone() : new KeyValuePair[0];
    }

    public long getTimestamp()
    {
        return m_timestamp;
    }

    public String getName()
    {
        return m_name;
    }

    public KeyValuePair[] getData()
    {
        return m_data.clone();
    }

    /**
     * The value of the data item with the key; null when there is none.
     */
    public String getValue(String key)
    {
        // The first matching pair wins and null pairs are skipped; a null key throws
        // NullPointerException at the first non-null pair.
        for (KeyValuePair pair : m_data)
        {
            if (pair != null && key.equals(pair.getKey()))
                return pair.getValue();
        }
        return null;
    }

    @Override
    public String toString()
    {
        return m_name + "@" + m_timestamp + Arrays.toString(m_data);
    }
}
