package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Runs after StopChecks: a container install (README "Web services") of a copy of the layout, with a .container
 * file and its own database (portalcontainer, which .ci/database makes like portal), starts on that fresh database,
 * answers sysadmin on /health and /metrics, and stops on SIGTERM.
 */
public class ContainerStartChecks {

    /** What the copy leaves out: the plain server's framework cache, logs, data, temp files and persisted settings. */
    private static final List<String> LEFT_OUT = Arrays.asList("server/default/osgi/org.eclipse.osgi", "server/default/logs",
        "server/default/data", "server/default/temp", "server/default/config/deployMap.properties", "server/default/config/cluster.xml");

    @Test
    public void containerInstallStartsOnAFreshDatabaseAndAnswersHealthAndMetrics() throws Exception {
        Path from = PortalServer.home().toPath();
        // The copy sits beside the server home and is wiped first, since an earlier run leaves it
        // behind.
        File home = new File(PortalServer.home().getParentFile(), "portal-container");
        Path to = home.toPath();
        if (home.exists()) {
            try (Stream<Path> old = Files.walk(to)) {
                // Reverse order puts deeper paths first, so files go before the directories that
                // hold them.
                old.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
        try (Stream<Path> all = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so Files.copy makes the (empty)
            // directory before its files are copied in.
            for (Path p : (Iterable<Path>) all::iterator) {
                String rel = from.relativize(p).toString();
                // A left-out entry drops itself and everything below it; the match uses '/' as
                // separator.
                if (LEFT_OUT.stream().noneMatch(x -> rel.equals(x) || rel.startsWith(x + "/"))) {
                    Files.copy(p, to.resolve(rel));
                }
            }
        }
        int port;
        // The OS picks a free port; the socket is closed before the server binds it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path config = to.resolve("server/default/config");
        for (String name : new String[] {"cluster.xml", "db.xml"}) {
            try (InputStream in = getClass().getResourceAsStream("/config/default/" + name)) {
                Files.writeString(config.resolve(name), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("8585", Integer.toString(port)).replace("5432/portal<", "5432/portalcontainer<"));
            }
        }
        // The database file of the copied layout is pointed at portalcontainer as well.
        Files.writeString(config.resolve("mws.db.xml"), Files.readString(config.resolve("mws.db.xml"))
            .replace("5432/portal<", "5432/portalcontainer<"));
        // the deploy map of a fresh database lists nothing (.ci/database removes the plain one)
        Files.writeString(config.resolve("deployMap.properties"), "");
        StringBuilder volumes = new StringBuilder();
        for (String volume : new String[] {"apps", "configs", "data", "logs"}) {
            // Each volume directory is made inside the copy and listed as vol.<name>=<its path>.
            volumes.append("vol.").append(volume).append('=').append(Files.createDirectories(to.resolve("vol/" + volume))).append('\n');
        }
        Files.writeString(to.resolve(".container"), volumes);
        // Temp and log directories were left out of the copy and are made empty here.
        Files.createDirectories(to.resolve("server/default/temp"));
        File log = Files.createDirectories(to.resolve("server/default/logs")).resolve("it-container.log").toFile();

        Process server = PortalServer.launcher(home, Arrays.asList("-Dmain.class=org.eclipse.core.runtime.adaptor.EclipseStarter",
            "-Dosgi.configuration.area=" + new File(home, "server/default/osgi"), "-Dportal.http.port=" + port), "-consoleLog")
            .redirectOutput(log).start();
        try {
            PortalServer.Client admin = new PortalServer.Client("http://localhost:" + port);
            // Polls every 2 s for up to 8 minutes; a process that ends early fails at once instead
            // of waiting out the limit.
            for (long until = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(8); !PortalServer.answersPing(admin); Thread.sleep(2000)) {
                assertTrue("container server ended early, see " + log, server.isAlive());
                assertTrue("container server does not answer ping, see " + log, System.currentTimeMillis() < until);
            }
            admin.post("/", "username", "sysadmin", "password", "manage");
            PortalServer.Reply health = admin.get("/health?details=true");
            // 417 when an indicator fails (the integration server that two of them ask for is not there)
            assertTrue(health.toString(), (health.status == 200 || health.status == 417)
                && health.body.contains("\"DatabaseConnectivityHealthIndicator\""));
            assertEquals(200, admin.get("/metrics").status);
            // a container refuses the shutdown command; its runtime stops it with SIGTERM, which the shutdown hooks take
            server.destroy();
            assertTrue("container server still runs after SIGTERM", server.waitFor(2, TimeUnit.MINUTES));
        } finally {
            // Runs even when an assertion failed; it does nothing to a process that already ended.
            server.destroyForcibly();
        }
    }
}
