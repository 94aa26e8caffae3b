/*
 * Checks that CAFEventsFeedProvider lists the children of its feed folder in container order when
 * unsorted, and by id ascending or descending once a sort is set. It also checks that selecting a
 * row by id gives that row's index in the current order. Interfaces are faked with proxies that
 * answer fixed values by method name, and Portal installs those fakes into TestPortalSystem so the
 * provider finds them. tearDown removes the installed providers after each test.
 */
package com.talrero.event.data;

import static org.junit.Assert.assertEquals;

import com.talrero.caf.faces.data.ISortInfo;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.impl.ThingIDList;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class CAFEventsFeedProviderTest
{
    /** A fake that answers the named methods from the map, compares by identity and returns null otherwise. */
    static <T> T fake(Class<T> type, Map<String, ?> answers)
    {
        // Arguments are ignored for every method but equals, so a fake gives the same value to any
        // call of a named method.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if ("equals".equals(method.getName()))
                return proxy == args[0];
            if ("hashCode".equals(method.getName()))
                return System.identityHashCode(proxy);
            // Methods missing from the map return null, which fails with a NullPointerException if
            // the method returns a primitive such as boolean or int.
            return answers.get(method.getName());
        }));
    }

    /** Resolves every URI to the feed folder and hands out the mechanics and context providers. */
    static class Portal extends TestPortalSystem
    {
        static void install(IMechanicsManager mm, IContextProvider cp)
        {
            TestPortalSystem.install(IContextProvider.class, cp);
            TestPortalSystem.install(IMechanicsManager.class, mm);
            // Replaces the portal system instance with this subclass, so acquireURI below serves
            // every URI request.
            m_portalSystem = new Portal();
        }

        @Override
        public IURI acquireURI(String uri)
        {
            // Any URI string becomes a fake thing ID whose toString is that string, so the folder
            // ID set on the provider resolves to an ID printing the same text.
            return fake(IThingID.class, Collections.singletonMap("toString", uri));
        }
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(IContextProvider.class);
        TestPortalSystem.uninstall(IMechanicsManager.class);
    }

    @Test
    public void rowsFollowTheSort()
    {
        ThingIDList children = new ThingIDList();
        for (String id : Arrays.asList("b", "c", "a"))
            children.add(fake(IThingID.class, Collections.singletonMap("toString", id)));
        // listChildren gives this same list for any folder.
        IContainerMechanics cm = fake(IContainerMechanics.class, Collections.singletonMap("listChildren", children));
        IContext context = fake(IContext.class, Collections.<String, Object>emptyMap());
        Portal.install(fake(IMechanicsManager.class, Collections.singletonMap("getMechanics", cm)),
                fake(IContextProvider.class, Collections.singletonMap("acquireContext", context)));

        CAFEventsFeedProvider provider = new CAFEventsFeedProvider();
        provider.setFeedFolderID("folder");
        assertEquals("[b, c, a]", ids(provider));

        provider.setSort(sort("id", true));
        assertEquals("[a, b, c]", ids(provider));

        provider.setSort(sort("id", false));
        assertEquals("[c, b, a]", ids(provider));
        provider.setRowById("a");
        // In the descending order c, b, a the row with id "a" is last, at index 2.
        assertEquals(2, provider.getRowIndex());
    }

    private static ISortInfo sort(final String by, final boolean ascending)
    {
        return new ISortInfo()
        {
            public String getSortBy() { return by; }
            public boolean isAscending() { return ascending; }
        };
    }

    /**
     * Reads the id column of each row by moving the row index, and joins the ids as "[x, y, z]".
     */
    private static String ids(CAFEventsFeedProvider provider)
    {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < provider.getRowCount(); i++)
        {
            provider.setRowIndex(i);
            ids.append(i == 0 ? "" : ", ").append(provider.getValue("id"));
        }
        return "[" + ids + "]";
    }
}
