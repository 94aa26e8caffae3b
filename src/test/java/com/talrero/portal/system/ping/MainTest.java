/*
 * Runs the ping tool in a separate JVM and checks its exit codes and what reaches the server. run
 * passes the port as portal.http.port, keeps the merged output in the output field for assertion
 * messages and returns the exit status. The first test answers every GET with an embedded Jetty
 * server that records the request parameters and replies with a serialized string. The second test
 * uses a port that was just freed, so the connection fails.
 */
package com.talrero.portal.system.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

/** The ping tool run as its own program. */
public class MainTest {

    private Server server;
    private String output;
    /**
     * Each GET received adds one "command|username|password|serializeResult" string.
     */
    private final List<String> requests = new ArrayList<String>();

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private int run(int port, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dportal.http.port=" + port, "com.talrero.portal.system.ping.Main"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    @Test
    public void pingSendsCredentialsAndPrintsReply() throws Exception {
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                requests.add(req.getParameter("command") + "|" + req.getParameter("username") + "|"
                    + req.getParameter("password") + "|" + req.getParameter("serializeResult"));
                // The reply is a Java-serialized object, matching serializeResult=true, and the
                // tool is expected to print the string it reads back.
                try (ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream())) {
                    out.writeObject("server is up");
                }
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();

        // The user argument arrives with literal quotes that must be gone on the server, and
        // "p&w=1" must arrive whole rather than split at & or =.
        assertEquals(output, 0, run(((ServerConnector) server.getConnectors()[0]).getLocalPort(), "\"sys admin\"", "p&w=1"));

        assertTrue(output, output.contains("server is up"));
        assertEquals(Arrays.asList("ping|sys admin|p&w=1|true"), requests);
    }

    @Test
    public void failuresExitWithOneAndMissingArgumentsWithTwo() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that is very likely unused, so the
        // ping cannot connect.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals(output, 1, run(port, "user", "pwd"));
        assertTrue(output, output.contains("Portal ping failed"));
        // Passing only one of the two arguments must give exit status 2.
        assertEquals(output, 2, run(port, "user"));
    }
}
