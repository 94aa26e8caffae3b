/*
 * Runs the wait tool in a separate JVM with the arguments user and pwd and checks how it waits on
 * the front-end port. In shutdown mode it exits with 0 once the port refuses connections. It exits
 * with 2 on timeout while a port listed in wait.check.ports still accepts them. With
 * wait.http.up=true it waits for the server to come up instead: a 503 answer tagged MAINTENANCE
 * counts as up and one tagged BOOTSTRAP does not. wait.sec bounds the wait and is kept short for
 * the cases expected to time out.
 */
package com.talrero.portal.system.stop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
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

/** The wait tool run as its own program against a front-end port. */
public class WaitTest {

    private Server server;
    /**
     * Holds the child's merged stdout and stderr from the last run, used as the assertion message.
     */
    private String output;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The same launch as in the stop tool's test, except the main class is Wait followed by its
     * two positional arguments.
     */
    private int run(int port, String... sysProps) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dportal.http.port=" + port));
        cmd.addAll(Arrays.asList(sysProps));
        cmd.addAll(Arrays.asList("com.talrero.portal.system.stop.Wait", "user", "pwd"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /**
     * The socket is closed on return, so connections to this port are refused unless something
     * else binds it meanwhile.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A front end that answers every request with 503 and the given MWS_STATE (none if null). */
    private int frontEnd(String mwsState) throws Exception {
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                if (mwsState != null) {
                    resp.setHeader("MWS_STATE", mwsState);
                }
                // The 503 status stays the same in every case; only the MWS_STATE header tells the
                // tool which state the server is in.
                resp.sendError(503);
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Test
    public void shutdownWaitEndsWhenPortIsClosed() throws Exception {
        // With nothing listening the port is closed at once, so the tool can report the JVM down
        // well within 20 seconds.
        assertEquals(output, 0, run(freePort(), "-Dwait.sec=20"));
        assertTrue(output, output.contains("JVM is down"));
    }

    @Test
    public void shutdownWaitTimesOutWhileCheckedPortIsOpen() throws Exception {
        try (ServerSocket stillOpen = new ServerSocket(0)) {
            // The front-end port is free, but the still-open socket named in wait.check.ports
            // keeps the wait going until the 2-second limit yields exit code 2.
            assertEquals(output, 2, run(freePort(), "-Dwait.sec=2", "-Dwait.check.ports=" + stillOpen.getLocalPort()));
        }
        assertTrue(output, output.contains("JVM is still shutting down"));
        assertTrue(output, output.contains("TIMED OUT"));
    }

    @Test
    public void startupWaitAcceptsMaintenanceButNotBootstrap() throws Exception {
        int port = frontEnd("MAINTENANCE");
        assertEquals(output, 0, run(port, "-Dwait.http.up=true", "-Dwait.sec=20"));
        // Stopped before the second front end replaces it in the field, because the @After hook
        // only stops the server held last.
        server.stop();

        port = frontEnd("BOOTSTRAP");
        assertEquals(output, 2, run(port, "-Dwait.http.up=true", "-Dwait.sec=2"));
        // The message shows the tool saw the BOOTSTRAP state and kept waiting until the limit.
        assertTrue(output, output.contains("Server is starting"));
    }

    @Test
    public void tooFewArgumentsExitWithTwo() throws Exception {
        // Only one argument follows the class name, fewer than the two the tool expects, and no
        // port is set.
        List<String> cmd = Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "com.talrero.portal.system.stop.Wait", "user");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Drained so the child cannot block on a full output pipe before it exits.
        p.getInputStream().readAllBytes();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(2, p.exitValue());
    }
}
