/*
 * Checks that SAMLAuthReqResolver returns the handler registered under "samlsso" only when two
 * things hold: the request URI is exactly the SSO service path, in any letter case and for any
 * HTTP method, and the SAMLRequest parameter is non-empty. Requests and handlers are JDK dynamic
 * proxies, so the resolver sees only what the request proxy answers.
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

public class SAMLAuthReqResolverTest {

    /** A request with the given URI and parameter (mockito cannot mock on this JVM). */
    private static HttpServletRequest request(String uri, String samlRequest) {
        // Answers only getRequestURI and getParameter("SAMLRequest"). Every other call, including
        // a lookup of any other parameter name, yields null, so the resolver's decision can rest
        // only on these two values.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                if (m.getName().equals("getRequestURI")) {
                    return uri;
                }
                if (m.getName().equals("getParameter") && "SAMLRequest".equals(args[0])) {
                    return samlRequest;
                }
                return null;
            });
    }

    private static IDispatchHandler handler() {
        return (IDispatchHandler) Proxy.newProxyInstance(IDispatchHandler.class.getClassLoader(),
            new Class<?>[] {IDispatchHandler.class}, (proxy, m, args) -> null);
    }

    @Test
    public void onlySamlRequestsToSsoServiceGoToSamlSsoHandler() throws Exception {
        IDispatchHandler sso = handler();
        Map<String, IDispatchHandler> handlers = new HashMap<String, IDispatchHandler>();
        // The logout handler sits in the same map, so a match must pick the "samlsso" key rather
        // than whichever handler happens to be present.
        handlers.put("samlsso", sso);
        handlers.put("samllogout", handler());
        SAMLAuthReqResolver resolver = new SAMLAuthReqResolver();

        assertSame(sso, resolver.resolveHandler(request("/SAMLSSOService", "PHNhbWw+"), null, "POST", handlers));
        assertSame(sso, resolver.resolveHandler(request("/samlssoservice", "PHNhbWw+"), null, "GET", handlers));
        // An empty or absent SAMLRequest resolves to null. So does the prefixed path
        // /portal/SAMLSSOService, which shows the URI is compared whole, not by its suffix.
        assertNull(resolver.resolveHandler(request("/SAMLSSOService", ""), null, "POST", handlers));
        assertNull(resolver.resolveHandler(request("/SAMLSSOService", null), null, "POST", handlers));
        assertNull(resolver.resolveHandler(request("/portal/SAMLSSOService", "PHNhbWw+"), null, "POST", handlers));
    }
}
