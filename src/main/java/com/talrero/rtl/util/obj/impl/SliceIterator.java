/*
 * Iterates a window of up to length elements starting at index start over an iterator, a list or
 * an array, stopping early when the source runs out. For example start 2 and length 3 over a list
 * of ten yields indices 2, 3 and 4.
 */
package com.talrero.rtl.util.obj.impl;

import com.talrero.portal.system.PortalRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Simple iterator over a slice of a List or array.
 */
public class SliceIterator<E> implements Iterator<E>
{
    protected int m_index = 0, m_end = 0;
    protected Iterator<? extends E> m_iterator = null;
    protected List<? extends E> m_list = null;
    protected E m_array[] = null;
    
    /**
     * Skips the first start elements at once, so the underlying iterator is consumed from
     * construction on.
     */
    public SliceIterator(Iterator<? extends E> iterator, int start, int length) {
        m_index = start;
        m_end = start + length;
        m_iterator = iterator;
        for (int i=0; i<start && iterator.hasNext(); i++)
            iterator.next();
    }
    
    public SliceIterator(List<? extends E> list, int start, int length) {
        m_index = start;
        m_end = start + length;
        m_list = list;
    }
    
    public SliceIterator(E array[], int start, int length) {
        m_index = start;
        m_end = start + length;
        m_array = array;
    }
    
    /** @see java.util.Iterator#hasNext() */
    public boolean hasNext() {
        // The slice end always applies; the source size is checked only for lists and arrays, and
        // through hasNext for iterators.
        if (m_index < m_end) {
            if (m_iterator != null)
                return m_iterator.hasNext();
            if (m_list != null)
                return m_index < m_list.size();
            if (m_array != null)
                return m_index < m_array.length;
        }
        return false;
    }

    /** @see java.util.Iterator#next() */
    public E next() {
    	// next does not check the slice end itself; bounds come from calling hasNext first.
    	if (m_iterator != null) {
    		m_index++;
    		return m_iterator.next();
    	}
        if (m_list != null)
            return m_list.get(m_index++);
        if (m_array != null)
            return m_array[m_index++];
        // Reached only when no source was given.
        throw new NoSuchElementException();
    }

    /** @see java.util.Iterator#remove() */
    public void remove() {
        throw PortalRuntimeException.notImplemented("remove");
    }
}
