/*
 * Tests PrincipalMechanics.hasAccess with dynamic-proxy fakes and no real directory. getPrincipal
 * is overridden to return a principal whose directory and service IDs are fixed fakes. getManager
 * returns a manager whose getMechanics yields an access-mechanics fake backed by the live rights
 * map. Because each fake reads its answer map on every call, a later put into rights changes the
 * access answer within the same test.
 */
package com.talrero.portal.mech.dir.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PrincipalMechanicsTest
{
    /** A fake that answers the named methods from the map, compares by identity and returns null, 0 or false otherwise. */
    static <T> T fake(Class<T> type, Map<String, ?> answers)
    {
        // Answers are chosen by method name alone, whatever the arguments. Equality is by
        // identity, so two fakes built from identical empty maps, such as user and principalID,
        // are still unequal.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            if ("equals".equals(method.getName()))
                return proxy == args[0];
            if ("hashCode".equals(method.getName()))
                return System.identityHashCode(proxy);
            if (answers.containsKey(method.getName()))
                return answers.get(method.getName());
            // A method named in no map returns 0 if it returns int, false if it returns boolean,
            // and null otherwise. For example, getAccess returns 0 until rights holds it.
            return method.getReturnType() == int.class ? Integer.valueOf(0) : method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }));
    }

    final IThingID user = fake(IThingID.class, new HashMap<String, Object>());
    final IThingID principalID = fake(IThingID.class, new HashMap<String, Object>());
    final IThingID dirServiceID = fake(IThingID.class, new HashMap<String, Object>());
    final Map<String, Object> rights = new HashMap<String, Object>();

    final PrincipalMechanics mechanics = new PrincipalMechanics() {
        @Override
        protected IDirPrincipal getPrincipal(IURI principalURI)
        {
            Map<String, Object> answers = new HashMap<String, Object>();
            answers.put("getDirectoryPrincipalID", principalID);
            answers.put("getDirectoryServiceThingID", dirServiceID);
            return fake(IDirPrincipal.class, answers);
        }

        @Override
        protected IMechanicsManager getManager()
        {
            // A new manager and access fake are built on every call, but all of them share the one
            // rights map.
            return fake(IMechanicsManager.class, Collections.singletonMap("getMechanics", fake(IAccessMechanics.class, rights)));
        }
    };

    /** Another user sees a principal only with read access on its directory service; the principal always sees itself. */
    @Test
    public void accessToAPrincipalNeedsReadOnItsDirectoryUnlessItIsTheCallersOwn() throws Exception
    {
        IURI principalURI = fake(IURI.class, new HashMap<String, Object>());
        // The user has no access rights and is not the principal, so access is refused.
        assertFalse(mechanics.hasAccess(user, principalURI));
        // The caller's ID is the same object the principal reports as its own, so access holds
        // with no rights at all.
        assertTrue(mechanics.hasAccess(principalID, principalURI));
        // Once getAccess returns 1 instead of 0, the other user passes the read check.
        rights.put("getAccess", 1);
        assertTrue(mechanics.hasAccess(user, principalURI));
    }
}
