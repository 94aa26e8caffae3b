/*
 * Tests the boot check of the database component level. bootWith writes a temporary
 * startup.properties, points a component data object at it and runs StartupManager.init. The tests
 * expect level 1 to pass and level 2 to throw InitializationException.
 */
package com.talrero.portal.system.boot;

import static org.junit.Assert.*;

import com.talrero.portal.service.sql.core.TestDatabase;
import com.talrero.portal.system.impl.SimpleComponentData;
import com.talrero.portal.system.init.InitializationException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

/** The boot check of the database component level against startup.properties. */
public class StartupManagerTest
{
    @BeforeClass
    public static void connect() throws Exception
    {
        TestDatabase.connect();
    }

    private static void bootWith(String properties) throws Exception
    {
        File file = File.createTempFile("startup", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
        // The component data starts with an empty property map, and only its config file URI is
        // set before init.
        SimpleComponentData data = new SimpleComponentData(new HashMap<String, Object>(), null);
        data.setConfigFile(file.toURI().toString());
        new StartupManager().init(data, "init");
    }

    @Test
    public void installedLevelPasses() throws Exception
    {
        bootWith("dbComponentLevel=1\n");
        assertEquals("1", StartupManager.getCurrentDbComponentLevel());
        assertTrue(StartupManager.isDbLevelTheSameAsInPropFile());
    }

    @Test
    public void otherLevelRefusesBoot() throws Exception
    {
        try {
            bootWith("dbComponentLevel=2\n");
            fail("a database at another component level must stop the boot");
        } catch (InitializationException expected) {
        }
        // Even after init has thrown, the stored comparison must still report a mismatch.
        assertFalse(StartupManager.isDbLevelTheSameAsInPropFile());
    }
}
