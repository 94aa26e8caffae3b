/*
 * Checks that remove on an iterator over a SimpleListView deletes the element last returned by
 * next from the backing list, and that iteration then goes on with the following element.
 */
package com.talrero.portal.service.view.impl;

import static org.junit.Assert.*;

import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;

import org.junit.Test;

/** The iterator over an array-backed list of views. */
public class SimpleListViewIteratorTest
{
    static class View extends BaseView
    {
        public IURI getURI() { return null; }
    }

    @Test
    public void removeDropsTheElementJustReturned()
    {
        IView a = new View(), b = new View(), c = new View();
        SimpleListView<IView> list = new SimpleListView<IView>();
        list.add(a);
        list.add(b);
        list.add(c);
        SimpleListViewIterator<IView> it = new SimpleListViewIterator<IView>();
        it.initialize(list);
        assertSame(a, it.next());
        // Removing a shifts b to index 0, and the iterator must still hand out b next rather than
        // skip it.
        it.remove();
        assertEquals(2, list.size());
        assertSame(b, list.get(0));
        assertSame(b, it.next());
    }
}
