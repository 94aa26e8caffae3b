package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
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

public class AddResponseHeadersFilterTest {

    private Server server;
    private int port;

    @Before
    public void start() throws Exception {
        // Port 0 lets the operating system pick a free port, which is read back from the connector
        // after start.
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        FilterHolder filter = new FilterHolder(AddResponseHeadersFilter.class);
        filter.setInitParameter("X-Frame-Options", "SAMEORIGIN");
        filter.setInitParameter("X-Content-Type-Options", "nosniff");
        // Only REQUEST dispatches pass through the filter.
        ctx.addFilter(filter, "/with/*", EnumSet.of(DispatcherType.REQUEST));
        FilterHolder empty = new FilterHolder(AddResponseHeadersFilter.class);
        ctx.addFilter(empty, "/none/*", EnumSet.of(DispatcherType.REQUEST));
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                if (req.getRequestURI().endsWith("/override")) {
                    // A value the application sets itself stays in the response.
                    resp.setHeader("X-Frame-Options", "DENY");
                } else if (req.getRequestURI().endsWith("/cached")) {
                    // reset clears any headers set so far before the servlet sets DENY and a 304
                    // status.
                    resp.reset();
                    resp.setHeader("X-Frame-Options", "DENY");
                    resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                    return;
                }
                resp.getWriter().write("ok");
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    private HttpURLConnection get(String path) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Reading the status code sends the request, so the headers are ready when the caller
        // reads them.
        c.getResponseCode();
        return c;
    }

    @Test
    public void configuredHeadersAreAddedToResponses() throws Exception {
        HttpURLConnection c = get("/with/page");
        assertEquals(200, c.getResponseCode());
        assertEquals("SAMEORIGIN", c.getHeaderField("X-Frame-Options"));
        assertEquals("nosniff", c.getHeaderField("X-Content-Type-Options"));
        // The filter instance without init parameters adds nothing.
        assertNull(get("/none/page").getHeaderField("X-Frame-Options"));
    }

    @Test
    public void applicationMaySetHeaderButNotModifiedRestoresConfiguredOnes() throws Exception {
        // For a normal response the application's DENY wins. For the 304, the configured values
        // come back even though the servlet set DENY after its reset.
        assertEquals("DENY", get("/with/override").getHeaderField("X-Frame-Options"));
        HttpURLConnection c = get("/with/cached");
        assertEquals(304, c.getResponseCode());
        assertEquals("SAMEORIGIN", c.getHeaderField("X-Frame-Options"));
        assertEquals("nosniff", c.getHeaderField("X-Content-Type-Options"));
    }
}
