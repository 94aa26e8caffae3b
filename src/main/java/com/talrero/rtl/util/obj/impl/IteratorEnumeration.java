/*
 * Adapts an Iterator to the older Enumeration interface, passing each call straight to the wrapped
 * iterator, so both share one position.
 */
package com.talrero.rtl.util.obj.impl;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration over an Iterator.
 */
public class IteratorEnumeration<E> implements Enumeration<E> {

    private final Iterator<? extends E> m_iterator;

    public IteratorEnumeration(Iterator<? extends E> iterator) {
        m_iterator = iterator;
    }

    @Override
    public boolean hasMoreElements() {
        return m_iterator.hasNext();
    }

    @Override
    public E nextElement() {
        // Running past the end fails as the iterator's next() fails.
        return m_iterator.next();
    }
}
