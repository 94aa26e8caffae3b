/*
 * Checks that importing legacy LDAP directory services deletes only the legacy instances whose
 * configuration loaded, and keeps one whose configuration failed to load. Every collaborator is a
 * proxy stub. The mechanics report one loaded config, the container holds two legacy instances and
 * records the names passed to delete, and the portal services and URI resolution hand back fixed
 * stubs. tearDown uninstalls the three services the test installs.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.bizPolicy.command;

import static org.junit.Assert.assertEquals;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.storage.IContainerMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics.LdapdirsvcMechanics;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.mechanics.LegacyDirectoryConfig;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThing;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IURIResolver;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class ImportLegacyLDAPServicesTest
{
    /** Interface stub: answer() gives the result by method name; unknown methods return null or 0. */
    interface Answer { Object answer(String method, Object[] args) throws Exception; }

    /**
     * equals and hashCode go by identity and never reach answer, so stubs can be compared and used
     * as keys.
     */
    static <T> T stub(Class<T> type, Answer answer)
    {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
            if (method.getName().equals("equals")) return proxy == args[0];
            Object result = answer.answer(method.getName(), args);
            return result == null && method.getReturnType() == int.class ? 0 : result;
        }));
    }

    /**
     * Each call makes new stubs with type ID 12 whose thing carries the given name; toString also
     * yields the name, which is what the delete stub records.
     */
    static IThingID legacyInstance(String name)
    {
        IThing thing = stub(IThing.class, (m, a) -> m.equals("getName") ? name : null);
        return stub(IThingID.class, (m, a) -> m.equals("getTypeID") ? 12 : m.equals("getThing") ? thing
            : m.equals("toString") ? name : null);
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(IDirSystem.class);
        TestPortalSystem.uninstall(ICommandManager.class);
        TestPortalSystem.uninstall(IMechanicsManager.class);
    }

    @Test
    public void legacyInstanceWhoseConfigFailedToLoadIsNotDeleted() throws Exception
    {
        // "broken" failed to parse, so only "good" (already imported earlier) comes back from loading
        LegacyDirectoryConfig good = new LegacyDirectoryConfig();
        good.setDirectoryName("good");
        LdapdirsvcMechanics mechanics = new LdapdirsvcMechanics() {
            @Override
            public List<LegacyDirectoryConfig> loadLegacyLDAPDirectories()
            {
                // Only the config named "good" loaded.
                return Arrays.asList(good);
            }
        };
        // The container's children; size and getThingID serve them by index.
        List<IThingID> instances = Arrays.asList(legacyInstance("good"), legacyInstance("broken"));
        IThingIDList children = stub(IThingIDList.class, (m, a) ->
            m.equals("size") ? instances.size() : m.equals("getThingID") ? instances.get((Integer) a[0]) : null);
        List<String> deleted = new ArrayList<String>();
        IContainerMechanics folder = stub(IContainerMechanics.class, (m, a) -> {
            if (m.equals("listChildren")) return children;
            // The first argument's toString is the instance's name, so the list holds names.
            if (m.equals("delete")) deleted.add(a[0].toString());
            return null;
        });
        // Answers null to everything and so 0 to size: an empty list of existing directory
        // services.
        IThingIDList none = stub(IThingIDList.class, (m, a) -> null);
        TestPortalSystem.install(IDirSystem.class, stub(IDirSystem.class, (m, a) ->
            m.equals("getDirectoryServices") ? none : m.equals("getDirectoryServiceFromName") ? legacyInstance((String) a[0]) : null));
        TestPortalSystem.install(ICommandManager.class, stub(ICommandManager.class, (m, a) -> null));
        // Any request to the mechanics manager yields the container stub.
        TestPortalSystem.install(IMechanicsManager.class, stub(IMechanicsManager.class, (m, a) -> folder));
        IUserService users = stub(IUserService.class, (m, a) -> null);
        IMetaContext mc = stub(IMetaContext.class, (m, a) -> m.equals("getUserService") ? users : null);
        IThingID folderID = stub(IThingID.class, (m, a) -> m.equals("getMetaContext") ? mc : null);
        // Every URI resolves to folderID, whose meta context leads to the user service stub.
        PortalSystem.getPortalSystem().addURIResolver(stub(IURIResolver.class, (m, a) -> folderID));

        new ImportLegacyLDAPServices()._importLegacyLDAPServices(stub(IContext.class, (m, a) -> null), mechanics, folderID);

        // Only the instance whose config loaded is deleted; "broken" stays.
        assertEquals(Arrays.asList("good"), deleted);
    }
}
