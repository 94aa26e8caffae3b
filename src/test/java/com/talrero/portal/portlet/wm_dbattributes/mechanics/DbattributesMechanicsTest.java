/*
 * Checks DbattributesMechanics.canModifyPrincipal: a principal may change its own attributes,
 * while another user needs an access value of 0x10 on the provider. Fakes stand in for the
 * directory, the access mechanics and the user's meta context. setUp installs a directory whose
 * lookup yields a principal owned by a fresh owner ID, and tearDown removes it. The rights map is
 * read live by every access-mechanics fake, so a test grants rights by putting into it.
 */
package com.talrero.portal.portlet.wm_dbattributes.mechanics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirSystem;
import com.talrero.portal.service.meta2.IMetaContext;
import com.talrero.portal.service.meta2.IUserService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DbattributesMechanicsTest
{
    /** A fake that answers the named methods from the map, compares by identity and returns null, 0 or false otherwise. */
    static <T> T fake(Class<T> type, Map<String, ?> answers)
    {
        // Identity equals and hashCode let fakes be told apart; the 0 and false defaults keep int
        // or boolean methods from failing when a null would be unboxed.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if ("equals".equals(method.getName()))
                return proxy == args[0];
            if ("hashCode".equals(method.getName()))
                return System.identityHashCode(proxy);
            if (answers.containsKey(method.getName()))
                return answers.get(method.getName());
            return method.getReturnType() == int.class ? Integer.valueOf(0) : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    /** The portal system hands the directory out under the name "directory". */
    static class Directory extends TestPortalSystem
    {
        /**
         * Extends TestPortalSystem to reach m_componentProviders, so the directory is found both
         * by interface and under the name "directory".
         */
        static void install(IComponentProvider directory)
        {
            TestPortalSystem.install(IDirSystem.class, directory);
            m_componentProviders.put("directory", directory);
        }

        static void uninstall()
        {
            // Removes in the reverse order of install.
            m_componentProviders.remove("directory");
            TestPortalSystem.uninstall(IDirSystem.class);
        }
    }

    final IThingID provider = fake(IThingID.class, Collections.<String, Object>emptyMap());
    final Map<String, Object> rights = new HashMap<String, Object>();
    final IThingID user;

    /**
     * A new fake per call, but all of them read the same rights map, so later puts take effect.
     */
    final DbattributesMechanics mechanics = new DbattributesMechanics() {
        @Override
        protected IAccessMechanics getAccessMechanics()
        {
            return fake(IAccessMechanics.class, rights);
        }
    };

    public DbattributesMechanicsTest()
    {
        // A separate fake, so by identity the admin ID differs from user.
        IThingID admin = fake(IThingID.class, Collections.<String, Object>emptyMap());
        IUserService users = fake(IUserService.class, Collections.singletonMap("getAdminUserID", admin));
        IMetaContext metaContext = fake(IMetaContext.class, Collections.singletonMap("getUserService", users));
        // user answers only getMetaContext, which leads to the user service and its admin ID.
        user = fake(IThingID.class, Collections.singletonMap("getMetaContext", metaContext));
    }

    IThingID owner;

    @Before
    public void setUp()
    {
        // Created per test and returned as the principal ID of whatever the directory looks up, so
        // any principal URI resolves to owner.
        owner = fake(IThingID.class, Collections.<String, Object>emptyMap());
        IDirPrincipal principal = fake(IDirPrincipal.class, Collections.singletonMap("getDirectoryPrincipalID", owner));
        Directory.install(fake(IDirSystem.class, Collections.singletonMap("lookup", principal)));
    }

    @After
    public void tearDown()
    {
        Directory.uninstall();
    }

    /** Changing another principal's attributes needs the modify right (0x10) on the provider; one's own need none. */
    @Test
    public void modifyingAnotherPrincipalNeedsTheModifyRightOnTheProvider() throws Exception
    {
        IURI principalURI = fake(IURI.class, Collections.<String, Object>emptyMap());
        // user is not the owner, and getAccess answers 0 while rights is empty, so modification is
        // refused.
        assertFalse(mechanics.canModifyPrincipal(user, principalURI, provider));
        // The owner may modify itself with no rights at all.
        assertTrue(mechanics.canModifyPrincipal(owner, principalURI, provider));
        // Granting 0x10 through the shared map turns the first answer around.
        rights.put("getAccess", 0x10);
        assertTrue(mechanics.canModifyPrincipal(user, principalURI, provider));
    }
}
