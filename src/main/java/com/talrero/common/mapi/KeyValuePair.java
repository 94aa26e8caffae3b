/*
 * Immutable pair of strings, either of which may be null; toString gives "key=value", with a null
 * shown as "null", as in "size=null".
 */
package com.talrero.common.mapi;

import java.io.Serializable;

/**
 * One dimension or fact of a monitoring event.
 */
public class KeyValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_key;
    private final String m_value;

    public KeyValuePair(String key, String value)
    {
        m_key = key;
        m_value = value;
    }

    public String getKey()
    {
        return m_key;
    }

    public String getValue()
    {
        return m_value;
    }

    @Override
    public String toString()
    {
        return m_key + "=" + m_value;
    }
}
