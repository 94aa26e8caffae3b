/*
 * Checks ServerWhiteListProvider.validateURL on a request served through an alias, for a target
 * that is a known alias and for one with an unknown scheme. setUp installs a mechanics manager
 * whose alias mechanics resolves only "known.alias"; every other lookup gets null. The manager is
 * uninstalled after each test.
 */
package com.talrero.portal.service.whitelist;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.alias.IAliasMechanics;
import com.talrero.portal.service.cache.caches.IAliasValue;
import com.talrero.portal.system.TestPortalSystem;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Redirect targets that do not parse as URLs, on a request served through an alias. */
public class ServerWhiteListProviderTest
{
    /** A fake of the given type whose methods all return the given answer. */
    private static <T> T fake(Class<T> type, final Object answer)
    {
        // Every method returns the same object, regardless of its name or arguments.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
            (proxy, m, args) -> answer));
    }

    @Before
    public void setUp()
    {
        // the alias table knows only "known.alias"
        IAliasMechanics aliasMech = (IAliasMechanics) Proxy.newProxyInstance(IAliasMechanics.class.getClassLoader(),
            new Class<?>[] { IAliasMechanics.class }, (proxy, m, args) -> "lookupAlias".equals(m.getName())
                && "known.alias".equals(args[0]) ? fake(IAliasValue.class, "folder.public") : null);
        // Every IMechanicsManager method returns the alias mechanics, so whichever getter the
        // provider uses finds it.
        TestPortalSystem.install(IMechanicsManager.class, fake(IMechanicsManager.class, aliasMech));
    }

    @After
    public void tearDown()
    {
        TestPortalSystem.uninstall(IMechanicsManager.class);
    }

    @Test
    public void targetWithAnUnknownSchemeOnAliasRequestMustBeAKnownAlias() throws Exception
    {
        // Every request method returns the same alias value. A lookup of the request's alias value
        // therefore finds one.
        HttpServletRequest aliasRequest = fake(HttpServletRequest.class, fake(IAliasValue.class, "folder.public"));

        // "known.alias" resolves to an alias value through the mechanics above, so it is accepted.
        assertTrue(ServerWhiteListProvider.validateURL("known.alias", aliasRequest));
        // "custom:page" has an unknown scheme and is not a known alias, so it is rejected.
        assertFalse(ServerWhiteListProvider.validateURL("custom:page", aliasRequest));
    }
}
