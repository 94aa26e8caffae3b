/*
 * Adapts an Enumeration to the Iterator interface, passing each call straight to the wrapped
 * enumeration.
 */
package com.talrero.rtl.util.obj.impl;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Iterator over an Enumeration; remove is not supported.
 */
public class EnumerationIterator<E> implements Iterator<E> {

    private final Enumeration<? extends E> m_enumeration;

    public EnumerationIterator(Enumeration<? extends E> enumeration) {
        m_enumeration = enumeration;
    }

    @Override
    public boolean hasNext() {
        return m_enumeration.hasMoreElements();
    }

    @Override
    public E next() {
        // Once the enumeration is exhausted, nextElement throws NoSuchElementException, as the
        // Iterator contract requires.
        return m_enumeration.nextElement();
    }
}
