/*
 * Walks backwards from index start over up to length elements of a list or array. For example
 * start 5 and length 3 yields indices 5, 4 and 3, since the end becomes 2.
 */
package com.talrero.rtl.util.obj.impl;

import com.talrero.portal.system.PortalRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Simple iterator over a slice of a List or array, going backwards from the start index.
 */
public class SliceReverseIterator<E> implements Iterator<E>
{
    protected int m_index = 0, m_end = 0;
    protected List<? extends E> m_list = null;
    protected E m_array[] = null;
    
    public SliceReverseIterator(List<? extends E> list, int start, int length) {
        m_index = start;
        m_end = start - length;
        m_list = list;
    }
    
    public SliceReverseIterator(E array[], int start, int length) {
        m_index = start;
        m_end = start - length;
        m_array = array;
    }
    
    /** @see java.util.Iterator#hasNext() */
    public boolean hasNext() {
        // The lower bound of 0 clips a length larger than start + 1, so start 1 and length 5
        // yields only indices 1 and 0.
        return (m_index > m_end) && (m_index >= 0);
    }

    /** @see java.util.Iterator#next() */
    public E next() {
        // No bound check here; callers rely on hasNext.
        if (m_list != null)
            return m_list.get(m_index--);
        if (m_array != null)
            return m_array[m_index--];
        throw new NoSuchElementException();
    }

    /** @see java.util.Iterator#remove() */
    public void remove() {
        throw PortalRuntimeException.notImplemented("remove");
    }
}
