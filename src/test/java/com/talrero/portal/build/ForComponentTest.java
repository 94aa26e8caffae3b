/*
 * Tests the forComponent Ant task by building a small project in a temporary folder, running its
 * main target and checking which echo target fired and what it wrote. project() lays out one
 * component folder that holds a portlet descriptor and a pdp component descriptor. It then writes
 * a build file whose build.component and build.component-pdp targets echo the computed component
 * properties into plain.txt or pertype.txt. Each test varies only the attributes given to
 * forComponent, so the file that appears shows which target the task chose.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Missing parent folders are created first, because Files.write fails when the folder does not
     * exist.
     */
    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File f) throws Exception {
        // Trimming drops surrounding whitespace, so assertions compare the echoed content only.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).trim();
    }

    /** A build file whose main target runs forComponent on components/cat/mycomp. */
    private Project project(String forComponentAttrs) throws Exception {
        File root = tmp.getRoot();
        File comp = new File(root, "components/cat/mycomp");
        write(new File(comp, "WEB-INF/wm-portlet.xml"), "<wm-portlet-app/>");
        write(new File(comp, "pdp.component.xml"), "<component name=\"realName\"/>");
        // The five properties are joined with '|' so one assertion checks them all. A property the
        // task did not set would stay as its literal ${...} text and fail the comparison visibly.
        String echo = "${component.name}|${component.category}|${component.type}|${component.file}|${component.home}";
        File buildFile = new File(root, "build.xml");
        write(buildFile,
            "<project name='t' default='main'>\n"
            + " <taskdef name='forComponent' classname='com.talrero.portal.build.ForComponent'/>\n"
            + " <target name='main'><forComponent componentHome='components/cat/mycomp' " + forComponentAttrs + "/></target>\n"
            + " <target name='build.component'><echo file='${basedir}/plain.txt' message='" + echo + "'/></target>\n"
            + " <target name='build.component-pdp'><echo file='${basedir}/pertype.txt' message='" + echo + "'/></target>\n"
            + "</project>\n");
        Project p = new Project();
        p.init();
        p.setBasedir(root.getAbsolutePath());
        // Ant sets ant.file when it loads a build from the command line; here the project is
        // configured in code, so it is set by hand.
        p.setUserProperty("ant.file", buildFile.getAbsolutePath());
        // Parsing happens after basedir is set, so ${basedir} in the echo targets resolves to the
        // temporary root.
        ProjectHelper.configureProject(p, buildFile);
        return p;
    }

    @Test
    public void executeBuildsComponentWithComputedProperties() throws Exception {
        Project p = project("target='build.component'");
        p.executeTarget("main");

        // Expected values traced from the fixture: the name realName comes from the name attribute
        // in pdp.component.xml, not from the folder name mycomp, the type is pdp, and the file is
        // name plus type, realName.pdp.
        File comp = new File(tmp.getRoot(), "components/cat/mycomp");
        // Backslashes are swapped so the expected home also matches on Windows, where the task is
        // expected to report forward slashes.
        String home = comp.getAbsolutePath().replace('\\', '/');
        // the parent folder is the components home, so the category is empty
        assertEquals("realName||pdp|realName.pdp|" + home, read(new File(tmp.getRoot(), "plain.txt")));
        // Without targetpertype, only the plain target may run.
        assertFalse(new File(tmp.getRoot(), "pertype.txt").exists());
    }

    @Test
    public void targetPerTypeAppendsComponentType() throws Exception {
        // With targetpertype the type is appended to the target name, so build.component becomes
        // build.component-pdp and only that target runs.
        Project p = project("target='build.component' targetpertype='true'");
        p.executeTarget("main");

        assertTrue(new File(tmp.getRoot(), "pertype.txt").exists());
        assertFalse(new File(tmp.getRoot(), "plain.txt").exists());
    }

    @Test
    public void withoutTargetNothingIsBuilt() throws Exception {
        Project p = project("");
        p.executeTarget("main");

        // Zero .txt files in the root means neither echo target ran when no target attribute was
        // given.
        assertEquals(0, tmp.getRoot().list((d, n) -> n.endsWith(".txt")).length);
    }
}
