/*
 * Tests the boot check that compares the running build version with the version recorded in the
 * database. Each test runs inside a transaction that recordVersion opens, inserting a version row
 * only if none exists. clear rolls that transaction back and removes both version system
 * properties, so no test sees another's state. build writes a temporary version XML and a jar
 * whose manifest carries the same version, then initializes BuildVersion from them. The tests
 * expect another build number of the same release to boot, while a different release or a missing
 * build version is refused.
 */
package com.talrero.portal.system.boot;

import static org.junit.Assert.*;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.TestDatabase;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.impl.BuildVersion;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The boot check of the build version against the version recorded in TBLPORTALVERSION. */
public class PortalBootManagerTest
{
    @BeforeClass
    public static void connect() throws Exception
    {
        TestDatabase.connect();
    }

    @Before
    public void recordVersion() throws Exception
    {
        // a database that has booted before records its version; the row is rolled back afterwards
        DataManager.beginTran();
        // An existing database keeps its own recorded version, so each test compares against
        // whatever recorded() returns, not a fixed value.
        if (PortalBootManager.getCurrentVersion() == null) {
            try (ISqlWorker w = DataManager.createWorker()) {
                w.executeUpdate("INSERT INTO TBLPORTALVERSION (TYPE, NAME, CREATED, SOURCE) VALUES (?, ?, ?, ?)",
                        new Object[] { 2, "1.0.0.1", System.currentTimeMillis(), "MWS" }, null);
            }
        }
    }

    @After
    public void clear() throws Exception
    {
        DataManager.rollbackTran();
        System.clearProperty(BuildVersion.BUILD_VERSION);
        System.clearProperty(BuildVersion.INSTALLED_VERSION);
    }

    private static void build(String version) throws Exception
    {
        File xml = File.createTempFile("buildVersion", ".xml");
        xml.deleteOnExit();
        Files.write(xml.toPath(), ("<version buildnumber=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
        File jar = File.createTempFile("server", ".jar");
        jar.deleteOnExit();
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        mf.getMainAttributes().putValue("Bundle-Version", version);
        // The jar is written with the manifest alone and no entries.
        new JarOutputStream(new FileOutputStream(jar), mf).close();
        new BuildVersion().init(xml.toURI().toString(), jar.getPath());
    }

    private static String recorded()
    {
        return PortalBootManager.getCurrentVersion().getPortalInstallVersion();
    }

    @Test
    public void sameReleaseWithOtherBuildNumberBoots() throws Exception
    {
        build(StringTools.stripLastSegment(recorded(), ".") + ".999");
        assertEquals(StringTools.stripLastSegment(recorded(), ".") + ".999", BuildVersion.getBuildVersion());
        // The test passes if verifyPortalBoot returns without an exception.
        PortalBootManager.verifyPortalBoot();
    }

    @Test
    public void otherReleaseIsRefused() throws Exception
    {
        build("9" + recorded());
        try {
            PortalBootManager.verifyPortalBoot();
            fail("a database written by another release must stop the boot");
        } catch (PortalException expected) {
        }
    }

    @Test
    public void recordedVersionWithoutBuildVersionIsRefused() throws Exception
    {
        // The no-version marker is set directly instead of calling build, while recordVersion has
        // still left a recorded row in place.
        System.setProperty(BuildVersion.BUILD_VERSION, BuildVersion.NO_VERSION);
        try {
            PortalBootManager.verifyPortalBoot();
            fail();
        } catch (PortalException expected) {
        }
    }
}
