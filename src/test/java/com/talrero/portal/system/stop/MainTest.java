/*
 * Runs the stop tool in a separate JVM against a local Jetty server that plays the portal front
 * end. It then checks the tool's exit code, its console text and the requests it sent. frontEnd
 * records, in order, each request's command, token and serializeResult parameters into commands,
 * and run blocks until the child exits, keeping its merged output in output for assertion
 * messages. The expected flow is a getAXSRFT request without a token, then a shutdown request
 * carrying the token the first request returned.
 */
package com.talrero.portal.system.stop;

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

/** The stop tool run as its own program; its exit code tells the scripts what happened. */
public class MainTest {

    /**
     * Started per test by frontEnd and stopped afterwards; it stays null in the test that needs
     * nothing listening.
     */
    private Server server;
    private String output;
    private final List<String> commands = new ArrayList<String>();

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds the java command from the current JVM's home and class path so the child sees the
     * same classes, points it at port through portal.http.port, and appends extra -D options
     * before the main class name.
     */
    private int run(int port, String... sysProps) throws Exception {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"),
            "-Dportal.http.port=" + port));
        cmd.addAll(Arrays.asList(sysProps));
        cmd.add("com.talrero.portal.system.stop.Main");
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The output is read to end of stream before waiting, so a child that fills the pipe
        // cannot block; readAllBytes returns once the child closes its output.
        output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Fails the test if the child has not exited within 60 seconds, instead of hanging the
        // build.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /** A front end answering commands with serialized results, as the portal does for serializeResult=true. */
    private int frontEnd() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector once the
        // server has started.
        server = new Server(0);
        ServletContextHandler ctx = new ServletContextHandler();
        ctx.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                String command = req.getParameter("command");
                commands.add(command + "|" + req.getParameter("axsrft") + "|" + req.getParameter("serializeResult"));
                try (ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream())) {
                    // getAXSRFT gets the token string and any other command gets Boolean.TRUE,
                    // both sent as Java-serialized objects.
                    out.writeObject("getAXSRFT".equals(command) ? "tok123" : Boolean.TRUE);
                }
            }
        }), "/*");
        server.setHandler(ctx);
        server.start();
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @Test
    public void shutdownCommandIsSentWithToken() throws Exception {
        int port = frontEnd();

        // output is passed as the assertion message, so a failure shows what the tool printed.
        assertEquals(output, 0, run(port));

        assertTrue(output, output.contains("OK"));
        // The null in the first entry shows that the token request itself goes without a token.
        assertEquals(Arrays.asList("getAXSRFT|null|true", "shutdown|tok123|true"), commands);
    }

    @Test
    public void exitCodeIsConfigurable() throws Exception {
        // After a successful shutdown the exit code comes from exit.code instead of the 0 seen
        // above.
        assertEquals(output, 5, run(frontEnd(), "-Dexit.code=5"));
    }

    @Test
    public void unreachableServerExitsWithOne() throws Exception {
        int port;
        // Binding and then closing a socket yields a port that is very likely free, so nothing
        // answers there.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals(output, 1, run(port));
        assertTrue(output, output.contains("ERROR. Please check server log for details"));
    }
}
