package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.eclipse.jetty.server.UserIdentity;
import org.junit.Test;

import com.talrero.portal.framework.auth.IAuthInfo;

public class MwsAuthenticatorTest {

    @Test
    public void roleMissingFromRoleRefMapKeepsItsName() throws Exception {
        IAuthInfo authInfo = (IAuthInfo) Proxy.newProxyInstance(IAuthInfo.class.getClassLoader(),
            new Class<?>[] {IAuthInfo.class}, (proxy, m, args) -> m.getReturnType() == boolean.class ? false : null);
        UserIdentity.Scope scope = (UserIdentity.Scope) Proxy.newProxyInstance(UserIdentity.Scope.class.getClassLoader(),
            new Class<?>[] {UserIdentity.Scope.class}, (proxy, m, args) ->
                m.getName().equals("getRoleRefMap") ? Collections.singletonMap("admin", "portalAdmin") : null);
        UserIdentity identity = new MwsAuthenticator.MwsUser(authInfo).getUserIdentity();
        assertTrue(identity.isUserInRole("*", scope));
        assertTrue(identity.isUserInRole("Everyone", scope));
    }
}
