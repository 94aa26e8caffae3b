/*
 * Runs ErrorHandlerServlet in an embedded Jetty server as the error page for 404s and for any
 * Throwable, then checks what a client receives. The application servlet fails with messages that
 * contain server file paths and HTML markup. The tests assert that the HTML page escapes the
 * markup and cuts the paths. They also assert that the JSON variant, chosen by the Accept header,
 * hides details unless the debug system property is "true". That property is saved before and
 * restored after each test because one test sets it.
 */
package com.talrero.portal.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ErrorPageErrorHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ajax.JSON;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The error page as the web container calls it, before the portal system is up. */
public class ErrorHandlerServletTest {

    private Server server;
    private int port;
    private String oldDebug;

    @Before
    public void start() throws Exception {
        // Saved so that stop can restore it, or clear it if it was unset.
        oldDebug = System.getProperty("debug");
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.setContextPath("/");
        ctx.addServlet(new ServletHolder(new ErrorHandlerServlet()), "/error");
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                if (req.getRequestURI().endsWith("/boom")) {
                    // The exception message carries an absolute Unix path, which must not reach
                    // the client.
                    throw new IllegalStateException("Failed reading /opt/sag/MWS/server/default/config/x.xml");
                }
                // sendError routes the 404 to the mapped error page, with a message holding HTML
                // tags and a Windows path.
                resp.sendError(404, "No <b>page</b> in C:\\sag\\MWS\\server\\default\\deploy\\here");
            }
        }), "/*");
        ErrorPageErrorHandler errors = new ErrorPageErrorHandler();
        errors.addErrorPage(404, "/error");
        // Mapping Throwable.class sends any exception a servlet throws to /error, which is how
        // /boom arrives there with status 500.
        errors.addErrorPage(Throwable.class, "/error");
        ctx.setErrorHandler(errors);
        server.setHandler(ctx);
        server.start();
        port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @After
    public void stop() throws Exception {
        server.stop();
        if (oldDebug == null) {
            System.clearProperty("debug");
        } else {
            System.setProperty("debug", oldDebug);
        }
    }

    private String[] get(String path, String accept) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        if (accept != null) {
            c.setRequestProperty("Accept", accept);
        }
        int status = c.getResponseCode();
        String body;
        // Every request here ends in an error status, and HttpURLConnection gives the body of such
        // a response through getErrorStream rather than getInputStream.
        try (InputStream in = c.getErrorStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Returned as status, content type and body, in that order.
        return new String[] {String.valueOf(status), c.getContentType(), body};
    }

    @Test
    public void htmlErrorPageEncodesAndStripsServerPaths() throws Exception {
        String[] r = get("/missing", null);

        assertEquals("404", r[0]);
        assertTrue(r[1], r[1].startsWith("text/html"));
        // The tags come back entity-encoded and the Windows path is reduced to its last element,
        // "here". This holds both in the title, which starts with the status, and in the heading,
        // which ends with the status in parentheses.
        assertTrue(r[2], r[2].contains("<title>404 No &lt;b&gt;page&lt;/b&gt; in here</title>"));
        assertTrue(r[2], r[2].contains("<h1>No &lt;b&gt;page&lt;/b&gt; in here (404)</h1>"));
        assertTrue(r[2], r[2].contains("The requested URL resulted in an error."));
        assertFalse(r[2], r[2].contains("MWS"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void jsonErrorHidesDetailsUnlessDebug() throws Exception {
        String[] r = get("/boom", "application/json");

        assertEquals("500", r[0]);
        assertTrue(r[1], r[1].startsWith("application/json"));
        Map<String, Object> error = (Map<String, Object>) ((Map<String, Object>) JSON.parse(r[2])).get("error");
        assertTrue(String.valueOf(error.get("message")), String.valueOf(error.get("message")).endsWith("(500)"));
        // Without debug the message still ends with the status and holds no path text, and details
        // is a single space.
        assertFalse(String.valueOf(error.get("message")).contains("MWS"));
        assertEquals(" ", error.get("details"));

        // Turning debug on makes details carry the exception, seen here by its class name.
        System.setProperty("debug", "true");
        r = get("/boom", "application/json");
        error = (Map<String, Object>) ((Map<String, Object>) JSON.parse(r[2])).get("error");
        assertTrue(String.valueOf(error.get("details")).contains("IllegalStateException"));
    }
}
