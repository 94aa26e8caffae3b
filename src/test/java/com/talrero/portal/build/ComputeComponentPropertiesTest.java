/*
 * Checks the properties ComputeComponentProperties derives for a component folder: its home, the
 * components home and the category path between them, plus the component's name, type and file
 * name. execute writes them as project properties of the task's Ant project, whose base folder is
 * the component folder, while getProperties returns them as a map.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComputeComponentPropertiesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String slashed(File f) {
        // Expected paths use forward slashes whatever the platform separator.
        return f.getAbsolutePath().replace('\\', '/');
    }

    private ComputeComponentProperties task(File basedir) {
        Project p = new Project();
        p.init();
        p.setBasedir(basedir.getAbsolutePath());
        ComputeComponentProperties t = new ComputeComponentProperties();
        t.setProject(p);
        return t;
    }

    @Test
    public void executeSetsProjectPropertiesFromComponentsHome() throws Exception {
        File home = tmp.newFolder("components");
        File comp = new File(home, "portlets/admin/wm_thing");
        // The descriptor's name, wm_renamed, is expected to win over the folder name wm_thing.
        write(new File(comp, "cdp.component.xml"), "<component name='wm_renamed'/>");
        ComputeComponentProperties t = task(comp);
        t.getProject().setProperty("components.home", home.getAbsolutePath());
        // Set beforehand, yet the result is wm_renamed, so the task overwrites it.
        t.getProject().setProperty("component.name", "overridden");

        t.execute();

        Project p = t.getProject();
        assertEquals(slashed(comp), p.getProperty("component.home"));
        assertEquals(slashed(home), p.getProperty("components.home"));
        // The path from home to the component's parent folder.
        assertEquals("portlets/admin", p.getProperty("component.category"));
        assertEquals("wm_renamed", p.getProperty("component.name"));
        assertEquals("cdp", p.getProperty("component.type"));
        // The name plus the type as extension.
        assertEquals("wm_renamed.cdp", p.getProperty("component.file"));
    }

    @Test
    public void executeFallsBackToFolderOfBuildFile() throws Exception {
        File home = tmp.newFolder("components");
        File comp = new File(home, "skins/blue");
        write(new File(comp, "skinDeploy.xml"), "<skin/>");
        ComputeComponentProperties t = task(comp);
        // No components.home here; the folder of ant.file, components, is expected to serve as
        // home.
        t.getProject().setProperty("ant.file", new File(home, "build.xml").getAbsolutePath());

        t.execute();

        assertEquals("skins", t.getProject().getProperty("component.category"));
        assertEquals("blue", t.getProject().getProperty("component.name"));
        // skinDeploy.xml makes it a skin, so the file is blue.skin.
        assertEquals("blue.skin", t.getProject().getProperty("component.file"));
    }

    @Test
    public void namesComeFromFolderWithoutDescriptor() throws Exception {
        File home = tmp.newFolder("components");
        File comp = new File(home, "plain");
        // A bare WEB-INF and no descriptor: the folder name and type cdp are used.
        new File(comp, "WEB-INF").mkdirs();

        Map<String, String> props = new ComputeComponentProperties().getProperties(comp, home);

        // A component directly under home has an empty category.
        assertEquals("", props.get("component.category"));
        assertEquals("plain", props.get("component.name"));
        assertEquals("plain.cdp", props.get("component.file"));
    }

    @Test(expected = BuildException.class)
    public void malformedDescriptorFailsTheBuild() throws Exception {
        File home = tmp.newFolder("components");
        File comp = new File(home, "broken");
        // An unclosed tag must surface as BuildException.
        write(new File(comp, "jar.component.xml"), "<component name='x'");

        new ComputeComponentProperties().getProperties(comp, home);
    }
}
