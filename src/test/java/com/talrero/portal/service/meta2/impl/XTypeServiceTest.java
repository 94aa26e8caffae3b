/*
 * Checks that XTypeService.registerXType reports failure and leaves the new type unregistered when
 * storing its info fails. A proxy meta context answers from a map and throws any Throwable it
 * finds there. Creating an SQL worker therefore fails, while the type, thing, user and event
 * services return simple fakes. The service's fields are set directly instead of running its
 * initialization, and a fake global provider supplies the locale XType needs.
 */
package com.talrero.portal.service.meta2.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IMetaEventService;
import com.talrero.portal.service.meta2.IThingService;
import com.talrero.portal.service.meta2.ITypeService;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.MetaException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.type.IThingType;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Registration of new XTypes. */
public class XTypeServiceTest
{
    /** A fake of the given type answering by method name (a Throwable answer is thrown); other methods return null. */
    private static <T> T fake(Class<T> type, String method, Object answer)
    {
        // A checked Throwable that the called interface method does not declare reaches the caller
        // wrapped in an UndeclaredThrowableException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            if (!m.getName().equals(method))
                return m.getReturnType() == int.class ? (Object) 0 : null;
            if (answer instanceof Throwable)
                throw (Throwable) answer;
            return answer;
        }));
    }

    @Before
    public void installSystemLocale()
    {
        // XType reads the portal system locale when its class is initialized
        TestPortalSystem.install(IGlobalProvider.class, fake(IGlobalProvider.class, "getPortalSystemLocale", Locale.ENGLISH));
    }

    @After
    public void uninstallSystemLocale()
    {
        // Removed after each test so no later test sees the fake locale provider.
        TestPortalSystem.uninstall(IGlobalProvider.class);
    }

    @Test
    public void registerXTypeFailsAndCachesNothingWhenItsInfoCannotBeStored() throws Exception
    {
        final Map<String, Object> mc = new HashMap<String, Object>();
        mc.put("getTypeService", fake(ITypeService.class, "getTypeFromID", fake(IThingType.class, "getName", "folder")));
        mc.put("getThingService", fake(IThingService.class, "createThing", fake(IThingID.class, "getDbID", 77)));
        mc.put("getUserService", fake(IUserService.class, "getAdminUserID", null));
        mc.put("getMetaEventService", fake(IMetaEventService.class, "fireRefreshEvent", null));
        // Any attempt to create an SQL worker throws, which is how storing the info is made to
        // fail.
        mc.put("createWorker", new SQLException("database down"));
        XTypeService service = new XTypeService();
        // Unlike fake, this proxy has no int default: a method missing from the map returns null.
        service.setMetaContext((IMetaContext) Proxy.newProxyInstance(IMetaContext.class.getClassLoader(), new Class<?>[] { IMetaContext.class }, (proxy, m, args) -> {
            Object answer = mc.get(m.getName());
            if (answer instanceof Throwable)
                throw (Throwable) answer;
            return answer;
        }));
        // Set directly in place of the service's initialization; both maps start empty, so any
        // entry after the call comes from registerXType.
        service.m_xtypextypeID = 50;
        service.xtypeFolderID = fake(IThingID.class, "getDbID", 3);
        service.m_xtypeNameMap = new HashMap<>();
        service.m_xtypeFactoryMap = new HashMap<>();

        try {
            service.registerXType(2, "newType", null, null);
            fail("registration reported success although the info was not stored");
        } catch (MetaException expected) {
        }
        // The failed registration left no name behind for the type.
        assertFalse(service.isValidXType("newType"));
    }
}
