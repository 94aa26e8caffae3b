/*
 * Checks that listToSortedList sorts a plain String array by the sort key "{0}", giving each row
 * as a one-element list. The caller's array must keep its original order. The context proxy
 * answers getLocale with English and returns null for every other method.
 */
package com.talrero.rtl.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.service.view.impl.BasePagingCookie;

public class DynamicTableToolsTest {

    @Test
    public void sortingAStringArrayGivesSortedRowsAndLeavesTheArray() throws Exception {
        IContext context = (IContext) Proxy.newProxyInstance(IContext.class.getClassLoader(),
            new Class<?>[] { IContext.class },
            (p, m, a) -> m.getName().equals("getLocale") ? Locale.ENGLISH : null);
        BasePagingCookie cookie = new BasePagingCookie();
        cookie.setSort("{0}");
        String[] rows = { "b", "a" };
        List<?> sorted = DynamicTableTools.listToSortedList(context, rows, cookie);
        assertEquals(Arrays.asList(Arrays.asList("a"), Arrays.asList("b")), sorted);
        assertArrayEquals(new String[] { "b", "a" }, rows);
    }
}
