/*
 * Checks when ComponentUpdateSelector picks a built component from build to copy over the one in
 * deploy. The jar helper writes empty jars with a Build-Timestamp in a named manifest section and
 * sets their file dates, so each test controls both inputs. Readable timestamps on both sides
 * decide first, and file dates decide when the build stamp is missing or unreadable. An older
 * build needs overwrite, and names without a dot are never picked.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentUpdateSelectorTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File build;
    private File deploy;

    @Before
    public void setUp() throws Exception {
        build = tmp.newFolder("build");
        deploy = tmp.newFolder("deploy");
    }

    /** Writes a jar whose manifest has the vendor section the selector reads, with the given Build-Timestamp (none if null). */
    private static File jar(File dir, String name, String timestamp, long lastModified) throws Exception {
        Manifest mf = new Manifest();
        mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (timestamp != null) {
            Attributes wm = new Attributes();
            wm.putValue("Build-Timestamp", timestamp);
            mf.getEntries().put("webMethods", wm);
        }
        File f = new File(dir, name);
        new JarOutputStream(new FileOutputStream(f), mf).close();
        // Set after closing, since writing the jar would update the date.
        f.setLastModified(lastModified);
        return f;
    }

    private boolean selected(String name, boolean overwrite) {
        ComponentUpdateSelector s = new ComponentUpdateSelector();
        s.setDeployDir(deploy.getAbsolutePath());
        s.setOverwrite(overwrite);
        // Called the way a fileset would call it: base folder, relative name and the file.
        return s.isSelected(build, name, new File(build, name));
    }

    @Test
    public void copyDeploysOnlyNewerComponents() throws Exception {
        // All jars share one file date, so only the timestamps differ.
        long t = 1700000000000L;
        jar(build, "new.pdp", "240131120000", t);
        jar(deploy, "new.pdp", "240131115900", t);
        jar(build, "same.pdp", "240131120000", t);
        jar(deploy, "same.pdp", "240131120001", t);
        // No deployed counterpart, so it is copied.
        jar(build, "fresh.cdp", "240131120000", t);
        File buildFile = new File(tmp.getRoot(), "build.xml");
        // The selector is nested in the fileset, so only files it accepts are copied; overwrite
        // true makes copy skip its own date check.
        Files.write(buildFile.toPath(), (
            "<project name='t' default='deploy'>\n"
            + " <typedef name='componentUpdate' classname='com.talrero.portal.build.ComponentUpdateSelector'/>\n"
            + " <target name='deploy'><copy todir='deploy' overwrite='true'><fileset dir='build'>"
            + "<componentUpdate deployDir='" + deploy.getAbsolutePath() + "'/></fileset></copy></target>\n"
            + "</project>\n").getBytes(StandardCharsets.UTF_8));
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);

        p.executeTarget("deploy");

        String[] names = deploy.list();
        Arrays.sort(names);
        assertEquals(Arrays.asList("fresh.cdp", "new.pdp", "same.pdp"), Arrays.asList(names));
        // same.pdp was within 2 seconds and was not copied over
        assertEquals(t, new File(deploy, "same.pdp").lastModified());
        // Copying gives the file a new date, which shows it was replaced.
        assertTrue(new File(deploy, "new.pdp").lastModified() != t);
    }

    @Test
    public void olderBuildIsSelectedOnlyWithOverwrite() throws Exception {
        // The build stamp is older than the deployed one, and both file dates are 0.
        jar(build, "c.pdp", "2024-01-01", 0);
        jar(deploy, "c.pdp", "2024-02-01", 0);
        assertFalse(selected("c.pdp", false));
        assertTrue(selected("c.pdp", true));
    }

    @Test
    public void withoutTimestampsFileDatesDecide() throws Exception {
        long t = 1700000000000L;
        // No build stamp and a build file 5 s newer: selected.
        jar(build, "a.pdp", null, t + 5000);
        jar(deploy, "a.pdp", "240131120000", t);
        // Unreadable build stamp and a lead of only 1 s: not selected, so one second is too small
        // a lead while five seconds is enough.
        jar(build, "b.pdp", "not a date", t + 1000);
        jar(deploy, "b.pdp", "240131120000", t);
        assertTrue(selected("a.pdp", false));
        assertFalse(selected("b.pdp", false));
    }

    @Test
    public void namesWithoutDotAreNeverSelected() throws Exception {
        jar(build, "nodot", "240131120000", 1700000000000L);
        assertFalse(selected("nodot", false));
    }
}
