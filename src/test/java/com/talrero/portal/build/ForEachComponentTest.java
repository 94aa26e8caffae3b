/*
 * Tests the forEachComponent task, which scans a components tree, runs a build target once per
 * component it finds and builds a component only after the components it requires. components()
 * creates four real components of different kinds (a cdp library, a pdp portlet that requires it,
 * a skin and a war). It also adds decoys in dot folders and a depLibs folder. The echo target
 * appends one line per built component to built.txt, so the line order shows the build order and
 * the line count shows how many components were found.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ForEachComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private File components() throws Exception {
        File home = new File(tmp.getRoot(), "components");
        // lib1 is named as a requirement of app1 below, so it must be built before app1.
        write(new File(home, "shared/lib1/cdp.component.xml"), "<component name='lib1'/>");
        write(new File(home, "portlets/app1/WEB-INF/wm-portlet.xml"), "<x/>");
        write(new File(home, "portlets/app1/pdp.component.xml"),
            "<component name='app1'><required><component name='lib1'/></required></component>");
        write(new File(home, "skins/blue/skinDeploy.xml"), "<skin/>");
        // A WebContent/WEB-INF/web.xml layout is expected to be recognized as a war component, as
        // the "app2|war" assertion shows.
        write(new File(home, "caf/app2/WebContent/WEB-INF/web.xml"), "<web-app/>");
        // Folders whose names start with a dot are expected to be skipped; the assertions allow
        // exactly four lines and none for hidden or .hidden.
        write(new File(home, ".svn/old/cdp.component.xml"), "<component name='hidden'/>");
        write(new File(home, "portlets/.hidden/WEB-INF/x.xml"), "<x/>");
        // depLibs with a jar is set up so the assertions can check that the task removes this
        // folder after the run.
        new File(home, "depLibs").mkdirs();
        write(new File(home, "depLibs/a.jar"), "jar");
        return home;
    }

    private Project project(String attrs, String buildTarget) throws Exception {
        File buildFile = new File(tmp.getRoot(), "build.xml");
        write(buildFile,
            "<project name='t' default='main'>\n"
            + " <taskdef name='forEachComponent' classname='com.talrero.portal.build.ForEachComponent'/>\n"
            + " <target name='main'><forEachComponent root='components' componentsHome='components' " + attrs + "/></target>\n"
            + buildTarget
            + "</project>\n");
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);
        return p;
    }

    /**
     * Each component appends name|type|dependencies and a line break. Components without
     * requirements leave component.dependencies unset, so echo writes the literal placeholder,
     * which the assertions rely on.
     */
    private static final String ECHO_TARGET =
        " <target name='build.component'><echo append='true' file='${basedir}/built.txt'"
        + " message='${component.name}|${component.type}|${component.dependencies}${line.separator}'/></target>\n";

    private List<String> built() throws Exception {
        return Files.readAllLines(new File(tmp.getRoot(), "built.txt").toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void buildsEveryComponentWithDependentsLast() throws Exception {
        File home = components();
        project("target='build.component'", ECHO_TARGET).executeTarget("main");

        List<String> lines = built();
        // Four lines: lib1, app1, blue and app2; the decoy folders add none.
        assertEquals(lines.toString(), 4, lines.size());
        String lib = new File(home, "shared/lib1").getAbsolutePath();
        // app1 is the only component with a requirement, so it must come last, and its
        // dependencies value is expected to hold the absolute path of lib1's folder.
        assertTrue(lines.get(3), lines.get(3).startsWith("app1|pdp|"));
        assertTrue(lines.get(3), lines.get(3).contains(lib));
        // The first three components do not depend on each other, so their order is not fixed;
        // sorting a copy makes the comparison independent of that order.
        List<String> first = new ArrayList<String>();
        for (String l : lines.subList(0, 3)) {
            first.add(l);
        }
        Collections.sort(first);
        assertEquals("app2|war|${component.dependencies}", first.get(0));
        assertEquals("blue|skin|${component.dependencies}", first.get(1));
        assertEquals("lib1|cdp|${component.dependencies}", first.get(2));
        // The depLibs folder is expected to be gone after a successful run.
        assertFalse(new File(home, "depLibs").exists());
    }

    @Test
    public void poolBuildsIndependentComponentsInParallel() throws Exception {
        File home = components();
        write(new File(home, "more/c4/cdp.component.xml"), "<component name='c4'/>");
        write(new File(home, "more/c5/cdp.component.xml"), "<component name='c5'/>");
        // poolSize='2' lets independent components build concurrently. With six components, only
        // the position of app1 is checked, since the others may finish in any order.
        project("target='build.component' poolSize='2'", ECHO_TARGET).executeTarget("main");

        List<String> lines = built();
        assertEquals(lines.toString(), 6, lines.size());
        assertTrue(lines.get(5), lines.get(5).startsWith("app1|"));
    }

    @Test
    public void failingComponentStopsBuildBeforeDependents() throws Exception {
        File home = components();
        String echo = "<echo append='true' file='${basedir}/built.txt' message='${component.name}${line.separator}'/>";
        // With targetpertype the base target 'build' becomes build-cdp, build-war, build-pdp or
        // build-skin per component, and the skin target always fails.
        String targets = " <target name='build-cdp'>" + echo + "</target>\n"
            + " <target name='build-war'>" + echo + "</target>\n"
            + " <target name='build-pdp'>" + echo + "</target>\n"
            + " <target name='build-skin'><fail message='broken skin'/></target>\n";
        Project p = project("target='build' targetpertype='true' poolSize='2'", targets);
        try {
            p.executeTarget("main");
            fail("expected BuildException");
        } catch (BuildException expected) {
            // The failure message of the skin target is expected to reach the caller inside the
            // BuildException.
            assertTrue(expected.getMessage(), expected.getMessage().contains("broken skin"));
        }
        File out = new File(tmp.getRoot(), "built.txt");
        // app1 is expected never to be built once the skin failed; built.txt may not exist at all
        // if no other component finished first.
        assertFalse(out.exists() && built().contains("app1"));
        // depLibs is expected to be removed even when the build fails.
        assertFalse(new File(home, "depLibs").exists());
    }

    @Test
    public void withoutTargetNothingIsBuilt() throws Exception {
        components();
        project("", ECHO_TARGET).executeTarget("main");

        // Without a target attribute, the components are found but nothing is echoed.
        assertFalse(new File(tmp.getRoot(), "built.txt").exists());
    }
}
