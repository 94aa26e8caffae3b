/*
 * Runs RestrictedResourceFilter in an embedded Jetty server with sessions and checks how it guards
 * the paths listed in restrictedResources. When an auth parameter is given, the servlet stores an
 * AuthInfo in the session, so a test can log in as authenticated or not and then reuse the session
 * cookie. Restricted paths redirect to the context root unless the session holds an authenticated
 * AuthInfo. Requests made with such a session also get no-cache headers, which requests without a
 * session lack.
 */
package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.talrero.portal.framework.auth.AuthInfo;

public class RestrictedResourceFilterTest {

    private Server server;
    private int port;

    @Before
    public void start() throws Exception {
        server = new Server(0);
        // SESSIONS turns on session support, so req.getSession works and the response carries a
        // session cookie.
        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.setContextPath("/");
        FilterHolder filter = new FilterHolder(RestrictedResourceFilter.class);
        // A comma-separated list with a space after the comma. The tests show each entry also
        // matches deeper paths that end in it, such as /app/secret.jsp and /x/admin/console.
        filter.setInitParameter("restrictedResources", "secret.jsp, admin/console");
        ctx.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String auth = req.getParameter("auth");
                // A request with ?auth=true or ?auth=false records that authentication state in a
                // new AuthInfo. Without the parameter the session is left alone.
                if (auth != null) {
                    AuthInfo info = newAuthInfo();
                    info.setAuthentication(Boolean.parseBoolean(auth));
                    AuthInfo.setAuthInfo(req.getSession(), info);
                }
                resp.getWriter().write("ok");
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The portal's own (package-private) AuthInfo implementation. */
    private static AuthInfo newAuthInfo() {
        try {
            // Uses the no-argument constructor, which setAccessible makes callable from here.
            Constructor<?> c = Class.forName("com.talrero.portal.framework.auth.impl.AuthInfoImpl").getDeclaredConstructor();
            c.setAccessible(true);
            return (AuthInfo) c.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private HttpURLConnection get(String path, String cookie) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Redirects are not followed, so the 302 and its Location header stay visible.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        c.getResponseCode();
        return c;
    }

    /** Opens a session whose AuthInfo is (un)authenticated and returns its cookie. */
    private String session(boolean authenticated) throws IOException {
        String setCookie = get("/login?auth=" + authenticated, null).getHeaderField("Set-Cookie");
        // Keeps only the name=value part of Set-Cookie, dropping the attributes after the first
        // semicolon, so it can be sent back as a Cookie header.
        return setCookie.substring(0, setCookie.indexOf(';'));
    }

    @Test
    public void restrictedResourceRedirectsWithoutLogin() throws Exception {
        HttpURLConnection c = get("/app/secret.jsp", null);
        assertEquals(302, c.getResponseCode());
        // The redirect target is the context root as an absolute URL.
        assertEquals("http://localhost:" + port + "/", c.getHeaderField("Location"));

        c = get("/app/page.jsp", null);
        assertEquals(200, c.getResponseCode());
        // Without a session, the unrestricted page carries no Cache-Control header.
        assertNull(c.getHeaderField("Cache-Control"));
    }

    @Test
    public void unauthenticatedSessionIsRedirectedAndOthersAreNotCached() throws Exception {
        String guest = session(false);
        assertEquals(302, get("/x/admin/console", guest).getResponseCode());
        HttpURLConnection c = get("/x/page", guest);
        assertEquals(200, c.getResponseCode());
        assertEquals("no-cache, no-store, must-revalidate", c.getHeaderField("Cache-Control"));
        assertEquals("no-cache", c.getHeaderField("Pragma"));
    }

    @Test
    public void authenticatedSessionReachesRestrictedResource() throws Exception {
        String user = session(true);
        // Only an authenticated AuthInfo opens the restricted path, and the response still carries
        // the no-cache header.
        HttpURLConnection c = get("/app/secret.jsp", user);
        assertEquals(200, c.getResponseCode());
        assertEquals("no-cache, no-store, must-revalidate", c.getHeaderField("Cache-Control"));
    }

    @Test
    public void pathParametersAndEncodingDoNotBypassTheCheck() throws Exception {
        // A ;jsessionid path parameter, a %2E-encoded dot, and parameters inside path segments all
        // still lead to the redirect, so none of these forms escapes the match.
        assertEquals(302, get("/app/secret.jsp;jsessionid=abc", null).getResponseCode());
        assertEquals(302, get("/app/secret%2Ejsp", null).getResponseCode());
        assertEquals(302, get("/app;x=1/admin;y=2/console", null).getResponseCode());
    }
}
