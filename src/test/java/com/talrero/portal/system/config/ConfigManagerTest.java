/*
 * Drives ConfigManager.main the way the command line does, to store, fetch and delete a config
 * file in the config table and to check the task lock that -tempLock takes. setUp makes a
 * temporary directory and installs a security manager that permits everything but turns every exit
 * into a SecurityException naming the status, so exit codes can be asserted. tearDown restores the
 * earlier manager, removes the directory, deletes the test rows and clears the lock. stored reads
 * the content straight from the table to confirm what each command did.
 */
package com.talrero.portal.system.config;

import static org.junit.Assert.*;

import com.talrero.portal.service.sql.core.TestDatabase;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.lock.impl.SystemWideLockUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The putconfig / getconfig command line against MWS_CONFIG, with its cluster lock. */
public class ConfigManagerTest
{
    /**
     * One name serves as the database key and, through its hashCode, as the lock id, so tearDown
     * can clear both.
     */
    private static final String NAME = "configManagerTest.xml";
    private Path dir;
    private SecurityManager saved;

    @BeforeClass
    public static void connect() throws Exception
    {
        TestDatabase.connect();
    }

    @Before
    public void setUp() throws Exception
    {
        dir = Files.createTempDirectory("cfgmgr");
        saved = System.getSecurityManager();
        // main() ends the JVM on errors; turn that into a failure of the test
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            // Throwing here keeps System.exit from ending the test JVM, and the message carries
            // the status, for example "exit 1".
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
    }

    @After
    public void tearDown() throws Exception
    {
        System.setSecurityManager(saved);
        FileUtils.deleteQuietly(dir.toFile());
        Connection c = DataManager.getConnection();
        try (PreparedStatement ps = c.prepareStatement("DELETE FROM MWS_CONFIG WHERE FILE_PATH IN (?, ?)")) {
            ps.setString(1, NAME);
            // Rows under both the name and the name plus ".bak" are removed, so nothing from one
            // test reaches the next.
            ps.setString(2, NAME + ".bak");
            ps.executeUpdate();
        } finally {
            DataManager.releaseConnection(c);
        }
        SystemWideLockUtil.unsetTaskLock(NAME.hashCode());
    }

    private static String stored() throws Exception
    {
        Connection c = DataManager.getConnection();
        try (PreparedStatement ps = c.prepareStatement("SELECT FILE_CONTENT FROM MWS_CONFIG WHERE FILE_PATH = ?")) {
            ps.setString(1, NAME);
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        } finally {
            DataManager.releaseConnection(c);
        }
    }

    @Test
    public void putAndGetRoundTrip() throws Exception
    {
        String content = "<config value=\"42\"/>";
        Files.write(dir.resolve(NAME), content.getBytes(StandardCharsets.UTF_8));
        // putconfig reads NAME from the target directory, and this step only checks that a row now
        // exists, not its text.
        ConfigManager.main(new String[] { "putconfig", NAME, "-targetDir=" + dir });
        assertNotNull(stored());

        Path out = dir.resolve("out");
        // Fetched into a separate subdirectory, so the byte comparison checks what was written out
        // there and not the source file.
        ConfigManager.main(new String[] { "getconfig", NAME, "-targetDir=" + out });
        assertEquals(content, new String(Files.readAllBytes(out.resolve(NAME)), StandardCharsets.UTF_8));

        ConfigManager.main(new String[] { "deleteconfig", NAME });
        assertNull(stored());
    }

    @Test
    public void tempLockIsHeldFromGetUntilPut() throws Exception
    {
        Files.write(dir.resolve(NAME), "<a/>".getBytes(StandardCharsets.UTF_8));
        ConfigManager.main(new String[] { "putconfig", NAME, "-targetDir=" + dir });

        // With -tempLock, getconfig must leave a task lock row under the name's hashCode, and the
        // following putconfig must remove it.
        ConfigManager.main(new String[] { "getconfig", NAME, "-tempLock", "-targetDir=" + dir.resolve("out") });
        assertNotNull(SystemWideLockUtil.loadTaskLock(NAME.hashCode()));

        ConfigManager.main(new String[] { "putconfig", NAME, "-targetDir=" + dir });
        assertNull(SystemWideLockUtil.loadTaskLock(NAME.hashCode()));
    }

    @Test
    public void tempLockOnMissingFileFails() throws Exception
    {
        try {
            // The nanoTime suffix makes a name that is very unlikely to be stored, so the lock
            // request must end with exit status 1.
            ConfigManager.main(new String[] { "getconfig", "noSuchConfig-" + System.nanoTime() + ".xml", "-tempLock" });
            fail("a lock for a file not in the database must be refused");
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        }
    }

    @Test
    public void missingFileNameExits() throws Exception
    {
        try {
            // putconfig with no file name must exit with status 1.
            ConfigManager.main(new String[] { "putconfig" });
            fail();
        } catch (SecurityException expected) {
            assertEquals("exit 1", expected.getMessage());
        }
    }
}
