/*
 * Checks that an MwsUserIdentity holding the role "Everyone" still reports it when the scope's
 * role reference map maps only "admin" to "portalAdmin".
 */
package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.jetty.server.UserIdentity;
import org.junit.Test;

public class MwsLoginServiceTest {

    @Test
    public void roleMissingFromRoleRefMapKeepsItsName() {
        UserIdentity.Scope scope = (UserIdentity.Scope) Proxy.newProxyInstance(UserIdentity.Scope.class.getClassLoader(),
            new Class<?>[] {UserIdentity.Scope.class}, (proxy, m, args) ->
                m.getName().equals("getRoleRefMap") ? Collections.singletonMap("admin", "portalAdmin") : null);
        // The first two arguments are null; only the roles array matters for this check.
        UserIdentity identity = new MwsLoginService.MwsUserIdentity(null, null, new String[] {"Everyone"});
        assertTrue(identity.isUserInRole("Everyone", scope));
    }
}
