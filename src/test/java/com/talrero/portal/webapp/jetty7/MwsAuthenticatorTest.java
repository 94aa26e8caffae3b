/*
 * Checks two behaviors of MwsAuthenticator. The identity of an MwsUser still answers role checks
 * for roles the scope's role reference map does not list. A PortalException from the session
 * manager during validateRequest reaches the caller as ServerAuthException. The second test
 * installs a fake IWebApplication in TestPortalSystem and uninstalls it in a finally block.
 */
package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.security.ServerAuthException;
import org.eclipse.jetty.server.UserIdentity;
import org.junit.Test;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.ISessionManager;
import com.talrero.portal.framework.auth.IAuthInfo;
import com.talrero.portal.system.TestPortalSystem;

public class MwsAuthenticatorTest {

    @Test
    public void roleMissingFromRoleRefMapKeepsItsName() throws Exception {
        // Every boolean method of the auth info returns false and everything else returns null. So
        // the roles below are not granted through any flag on the auth info.
        IAuthInfo authInfo = (IAuthInfo) Proxy.newProxyInstance(IAuthInfo.class.getClassLoader(),
            new Class<?>[] {IAuthInfo.class}, (proxy, m, args) -> m.getReturnType() == boolean.class ? false : null);
        // The role reference map maps only "admin". "*" and "Everyone" are not in it and are
        // checked by their own names.
        UserIdentity.Scope scope = (UserIdentity.Scope) Proxy.newProxyInstance(UserIdentity.Scope.class.getClassLoader(),
            new Class<?>[] {UserIdentity.Scope.class}, (proxy, m, args) ->
                m.getName().equals("getRoleRefMap") ? Collections.singletonMap("admin", "portalAdmin") : null);
        UserIdentity identity = new MwsAuthenticator.MwsUser(authInfo).getUserIdentity();
        assertTrue(identity.isUserInRole("*", scope));
        assertTrue(identity.isUserInRole("Everyone", scope));
    }

    @Test(expected = ServerAuthException.class)
    public void sessionErrorIsReportedAsServerAuthException() throws Exception {
        ISessionManager sessions = (ISessionManager) Proxy.newProxyInstance(ISessionManager.class.getClassLoader(),
            new Class<?>[] {ISessionManager.class}, (proxy, m, args) -> {
                // Every session manager method throws, so whichever one validateRequest calls
                // fails.
                throw new PortalException("session store down");
            });
        IWebApplication webApp = (IWebApplication) Proxy.newProxyInstance(IWebApplication.class.getClassLoader(),
            new Class<?>[] {IWebApplication.class}, (proxy, m, args) -> m.getName().equals("getSessionManager") ? sessions : null);
        // The request and response return null from every method. Only the session manager failure
        // drives the outcome.
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> null);
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
            new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> null);
        TestPortalSystem.install(IWebApplication.class, webApp);
        // The expected exception is the normal outcome, so the uninstall must run in finally.
        try {
            new MwsAuthenticator(null).validateRequest(request, response, true);
        } finally {
            TestPortalSystem.uninstall(IWebApplication.class);
        }
    }
}
