/*
 * Checks how ComputeRequiredComponent collects the folders a component depends on, as a map from
 * property name to folder. Dependencies come from the required list in the component descriptor,
 * matched against the configured component homes, and from shared.component in build.properties.
 * execute turns them into Ant properties.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.apache.tools.ant.Project;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComputeRequiredComponentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void executeSetsSharedComponentFromBuildProperties() throws Exception {
        File home = tmp.newFolder("components");
        new File(home, "shared/util").mkdirs();
        File comp = new File(home, "portlets/p1");
        write(new File(comp, "WEB-INF/wm-portlet.xml"), "<x/>");
        // A path relative to the components home; the property is named after its last segment,
        // util.
        write(new File(comp, "build.properties"), "shared.component=shared/util\n");
        Project p = new Project();
        p.init();
        p.setBasedir(comp.getAbsolutePath());
        // The home from which shared/util is resolved.
        p.setProperty("components.home", home.getAbsolutePath());
        ComputeRequiredComponent t = new ComputeRequiredComponent();
        t.setProject(p);

        t.execute();

        // The value is the shared folder's absolute path.
        assertEquals(new File(home, "shared/util").getAbsolutePath(), p.getProperty("util"));
    }

    @Test
    public void requiredComponentsFromDescriptorAndBuildProperties() throws Exception {
        File home = tmp.newFolder("components");
        new File(home, "shared/lib").mkdirs();
        new File(home, "shared/util").mkdirs();
        File comp = new File(home, "c1");
        // The comment node and the empty name are expected to be skipped, and gone has no existing
        // home.
        write(new File(comp, "cdp.component.xml"),
            "<component name='c1'><required><!-- note --><component name='lib'/><component name='gone'/>"
            + "<component name=''/></required></component>");
        write(new File(comp, "build.properties"), "shared.component=shared/util\n");
        ComputeRequiredComponent t = new ComputeRequiredComponent();
        t.setProject(new Project());
        // Only shared/lib exists; the required name lib is expected to map to it under the key
        // lib/classes.
        t.setComponentHomes(Arrays.asList("other", "shared/lib", "shared/gone"));

        Map<String, File> props = t.getProperties(comp, home);

        // lib/classes comes from the descriptor and util from build.properties.
        assertEquals(2, props.size());
        assertEquals(new File(home, "shared/lib").getAbsoluteFile(), props.get("lib/classes").getAbsoluteFile());
        assertEquals(new File(home, "shared/util").getAbsoluteFile(), props.get("util").getAbsoluteFile());
    }

    @Test
    public void buildPropertiesAreReadOnlyForCdpAndPdp() throws Exception {
        File home = tmp.newFolder("components");
        new File(home, "shared/util").mkdirs();
        File comp = new File(home, "w1");
        // web.xml makes this a war, whose build.properties is ignored.
        write(new File(comp, "WEB-INF/web.xml"), "<web-app/>");
        write(new File(comp, "build.properties"), "shared.component=shared/util\n");
        ComputeRequiredComponent t = new ComputeRequiredComponent();
        t.setProject(new Project());

        assertTrue(t.getProperties(comp, home).isEmpty());
    }

    @Test
    public void sharedComponentMustBeAnExistingFolder() throws Exception {
        File home = tmp.newFolder("components");
        write(new File(home, "shared/file.txt"), "x");
        File comp = new File(home, "c2");
        // A bare WEB-INF makes a component whose build.properties is read, so only the path
        // decides the result.
        new File(comp, "WEB-INF").mkdirs();
        // The path names a file, not a folder, so nothing is added.
        write(new File(comp, "build.properties"), "shared.component=shared/file.txt\n");
        ComputeRequiredComponent t = new ComputeRequiredComponent();
        t.setProject(new Project());

        assertTrue(t.getProperties(comp, home).isEmpty());
    }
}
