/*
 * Runs RequestFilter in front of a counting servlet in an embedded Jetty server and checks which
 * HTTP methods get through. Each test starts its own server, with a methodsAllowed init parameter
 * or without one. Blocked methods are answered 405 and a root /favicon.ico request is answered
 * 404, both without calling the servlet, as servletCalls shows.
 */
package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.junit.Test;

public class RequestFilterTest {

    private Server server;
    private int port;
    /**
     * JUnit creates a new test instance for each test method, so this count starts at zero in
     * every test.
     */
    private final AtomicInteger servletCalls = new AtomicInteger();

    private void start(String methodsAllowed) throws Exception {
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        FilterHolder filter = new FilterHolder(RequestFilter.class);
        // A null argument leaves the parameter unset, exercising the filter with no configured
        // list.
        if (methodsAllowed != null) {
            filter.setInitParameter("methodsAllowed", methodsAllowed);
        }
        ctx.addFilter(filter, "/*", EnumSet.of(DispatcherType.REQUEST));
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                servletCalls.incrementAndGet();
                resp.setStatus(200);
                resp.getWriter().write("ok");
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private int status(String method, String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        c.setRequestMethod(method);
        try {
            return c.getResponseCode();
        } finally {
            // Releases the connection once the status has been read.
            c.disconnect();
        }
    }

    @Test
    public void onlyConfiguredMethodsReachThePortal() throws Exception {
        // Entries are trimmed and matched regardless of case, so " get " admits GET.
        start(" get , POST");

        assertEquals(200, status("GET", "/portal/page"));
        assertEquals(200, status("POST", "/portal/page"));
        assertEquals(405, status("PUT", "/portal/page"));
        assertEquals(405, status("TRACE", "/portal/page"));
        // Only the two allowed calls reached the servlet; both 405s came from the filter.
        assertEquals(2, servletCalls.get());
    }

    @Test
    public void faviconIsAnsweredWithNotFound() throws Exception {
        start(null);

        // The root favicon request is answered by the filter alone. A favicon under /portal is
        // passed on, and with no list configured even DELETE is let through.
        assertEquals(404, status("GET", "/favicon.ico"));
        assertEquals(0, servletCalls.get());
        assertEquals(200, status("DELETE", "/portal/favicon.ico"));
    }

    @Test
    public void starAllowsEveryMethod() throws Exception {
        // A single * admits any method, including PUT and DELETE.
        start("*");

        assertEquals(200, status("PUT", "/x"));
        assertEquals(200, status("DELETE", "/x"));
    }
}
