/*
 * Checks that SAMLLogoutResolver returns the handler registered under "samllogout" for a logout
 * URI with a trailing slash and a non-empty returnUrl parameter, and null otherwise. Requests are
 * dynamic proxies that answer only the URI and that one parameter; every other call returns null.
 */
package com.talrero.portal.framework.dispatch.resolvers;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.talrero.portal.framework.dispatch.IDispatchHandler;

public class SAMLLogoutResolverTest {

    /** A request with the given URI and parameter (mockito cannot mock on this JVM). */
    private static HttpServletRequest request(String uri, String returnUrl) {
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                if (m.getName().equals("getRequestURI")) {
                    return uri;
                }
                if (m.getName().equals("getParameter") && "returnUrl".equals(args[0])) {
                    return returnUrl;
                }
                return null;
            });
    }

    private static IDispatchHandler handler() {
        return (IDispatchHandler) Proxy.newProxyInstance(IDispatchHandler.class.getClassLoader(),
            new Class<?>[] {IDispatchHandler.class}, (proxy, m, args) -> null);
    }

    @Test
    public void logoutWithReturnUrlGoesToSamlLogoutHandler() throws Exception {
        IDispatchHandler logout = handler();
        Map<String, IDispatchHandler> handlers = new HashMap<String, IDispatchHandler>();
        // The SSO handler is registered too, so the first assertion shows the resolver selects by
        // the "samllogout" key.
        handlers.put("samllogout", logout);
        handlers.put("samlsso", handler());
        SAMLLogoutResolver resolver = new SAMLLogoutResolver();

        assertSame(logout, resolver.resolveHandler(request("/SAMLSSOLogout/", "https://sp/app"), null, "GET", handlers));
        // Without the trailing slash the same URI does not match. An empty returnUrl on the
        // matching URI also resolves to null, and the method is GET throughout.
        assertNull(resolver.resolveHandler(request("/SAMLSSOLogout", "https://sp/app"), null, "GET", handlers));
        assertNull(resolver.resolveHandler(request("/SAMLSSOLogout/", ""), null, "GET", handlers));
    }
}
