/*
 * Checks that addAll and remove on a DirPrincipalListView return true when they change the list.
 */
package com.talrero.portal.service.dir.impl;

import static org.junit.Assert.assertTrue;

import com.talrero.portal.service.dir.IDirPrincipal;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.junit.Test;

/** Change reports of the directory principal list view. */
public class DirPrincipalListViewTest
{
    /**
     * Builds a principal as a proxy that only answers getDN. It uses identity-based equals and
     * hashCode, so the view can find the same object again on remove.
     */
    private static IDirPrincipal principal(String dn)
    {
        return (IDirPrincipal) Proxy.newProxyInstance(IDirPrincipal.class.getClassLoader(),
                new Class<?>[] { IDirPrincipal.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDN": return dn;
                        case "equals": return proxy == args[0];
                        case "hashCode": return System.identityHashCode(proxy);
                        default: return null;
                    }
                });
    }

    @Test
    public void removeAndAddAllReportAChange()
    {
        DirPrincipalListView view = new DirPrincipalListView();
        IDirPrincipal ann = principal("uid=ann");
        assertTrue(view.addAll(Collections.singletonList(ann)));
        // Removing the only principal leaves the view empty.
        assertTrue(view.remove(ann));
        assertTrue(view.isEmpty());
    }
}
