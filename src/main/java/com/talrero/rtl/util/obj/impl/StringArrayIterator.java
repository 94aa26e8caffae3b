/*
 * Iterates a String array, or a single String as a one-element sequence. Any other input,
 * including null, gives a size of 0, so hasNext is false at once.
 */
package com.talrero.rtl.util.obj.impl;

import java.util.Iterator;

/**
 * Simple iterator over a array.
 */
public class StringArrayIterator implements Iterator<String>
{
    private String[] m_array;
    private String m_string;
    private int m_size;
    private int m_index;

    public StringArrayIterator(String[] array)
    {
        m_array = array;
        // A null array is treated as empty.
        m_size = (array != null) ? array.length : 0;
    }

    public StringArrayIterator(Object objectIn)
    {
        if (objectIn instanceof String[])
        {
            m_array = (String[])objectIn;
            m_size = m_array.length;
        }
        else if (objectIn instanceof String)
        {
            // A lone String sets size 1, so next returns it exactly once before hasNext turns
            // false.
            m_string = (String) objectIn;
            m_size = 1;
        }
        m_index = 0;
    }

    /** @see java.util.Iterator#remove() */
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /** @see java.util.Iterator#hasNext() */
    public boolean hasNext() {
        return m_index < m_size;
    }

    /** @see java.util.Iterator#next() */
    public String next() {
        // The array takes priority; without one, the single string is returned while the index
        // advances.
        if (m_array != null)
        {
            return m_array[m_index++];
        }
        else
        {
            m_index++;
            return m_string;
        }
    }
}
