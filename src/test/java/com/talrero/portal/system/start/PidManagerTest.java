/*
 * Checks that PidManager reports the running JVM's process id and writes it as the only content of
 * temp/mws.pid. That file sits under server.home or, when that property is absent, under
 * portal.home/server/<server.name>. Each test changes JVM-wide system properties, so a clone taken
 * when the test instance is built is put back after every test.
 */
package com.talrero.portal.system.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PidManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test method, so this clone holds the properties as they
     * were just before that test ran.
     */
    private final Properties saved = (Properties) System.getProperties().clone();

    @After
    public void restore() {
        System.setProperties(saved);
    }

    @Test
    public void writesAndDeletesPidFileUnderServerHome() throws Exception {
        File serverHome = tmp.newFolder("server");
        new File(serverHome, "temp").mkdirs();
        System.setProperty("server.home", serverHome.getPath());
        PidManager pm = new PidManager();
        int pid = pm.findPid();
        // The runtime bean's name has the form pid@host, so the part before the at sign must equal
        // the pid found.
        assertEquals(ManagementFactory.getRuntimeMXBean().getName().split("@")[0], String.valueOf(pid));

        assertTrue(pm.createPidFile(pid));
        File pidFile = new File(serverHome, "temp/mws.pid");
        // The file holds only the decimal pid, with no trailing newline, read here as ASCII.
        assertEquals(String.valueOf(pid), new String(Files.readAllBytes(pidFile.toPath()), StandardCharsets.US_ASCII));
        assertTrue(pm.deletePidFile());
        assertFalse(pidFile.exists());
    }

    @Test
    public void withoutServerHomeUsesPortalHomeAndServerName() throws Exception {
        File portal = tmp.newFolder("portal");
        new File(portal, "server/node1/temp").mkdirs();
        // Cleared so the portal.home fallback is taken even if the build sets server.home.
        System.clearProperty("server.home");
        System.setProperty("portal.home", portal.getPath());
        System.setProperty("server.name", "node1");

        assertTrue(new PidManager().createPidFile(42));
        assertTrue(new File(portal, "server/node1/temp/mws.pid").isFile());
    }

    @Test
    public void negativePidOrMissingFolderWritesNothing() throws Exception {
        File target = new File(tmp.getRoot(), "mws.pid");
        PidManager pm = new PidManager();
        // A pid of -1 is refused and no file appears; a missing parent folder also makes the call
        // return false.
        assertFalse(pm.createPidFile(-1, target.getPath()));
        assertFalse(target.exists());
        assertFalse(pm.createPidFile(7, new File(tmp.getRoot(), "no/such/dir/mws.pid").getPath()));
    }
}
