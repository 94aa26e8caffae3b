package com.talrero.portal.system.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Starts the server from the install layout through the launcher, as the README does, asks the ping
 * page, then stops it with the launcher's stop argument.
 */
public class ServerStartIT {

    private static final String JAVA = System.getProperty("java.home") + "/bin/java";

    private final File home = new File(System.getProperty("portal.home", "target/portal")).getAbsoluteFile();

    /** The launcher, with its JVM options and then its arguments. */
    private ProcessBuilder launcher(List<String> options, String... args) {
        List<String> command = new ArrayList<>();
        command.add(JAVA);
        command.add("-Dportal.home=" + home);
        command.addAll(options);
        command.addAll(Arrays.asList("-cp", new File(home, "bin/start.jar").getPath(), "com.talrero.portal.system.start.Main"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true);
    }

    private static String ping() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8585/?method=ping").openConnection();
        c.setConnectTimeout(2000);
        // the first request waits for the services the portal looks up lazily
        c.setReadTimeout(120000);
        if (c.getResponseCode() != 200) {
            return "HTTP " + c.getResponseCode();
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void serverStartsAnswersPingAndStops() throws Exception {
        File log = new File(home, "server/default/logs/it-server.log");
        log.getParentFile().mkdirs();
        ProcessBuilder start = launcher(Arrays.asList("-Dmain.class=org.eclipse.core.runtime.adaptor.EclipseStarter",
            "-Dosgi.configuration.area=" + new File(home, "server/default/osgi")), "-consoleLog");
        Process server = start.redirectOutput(log).start();
        try {
            String answer = "";
            long until = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(8);
            while (System.currentTimeMillis() < until && !answer.contains("<status>")) {
                assertTrue("server ended early, see " + log, server.isAlive());
                Thread.sleep(2000);
                try {
                    answer = ping();
                } catch (java.io.IOException notYet) {
                    answer = "";
                }
            }
            assertTrue(answer, answer.startsWith("<mws><status>alive</status><version>1.0.0.1</version>"));

            Process stop = launcher(Collections.<String>emptyList(), "stop").redirectOutput(new File(home, "server/default/logs/it-stop.log")).start();
            assertTrue(stop.waitFor(2, TimeUnit.MINUTES));
            assertEquals(0, stop.exitValue());
            assertTrue("server still runs after stop", server.waitFor(2, TimeUnit.MINUTES));
        } finally {
            server.destroyForcibly();
        }
    }
}
