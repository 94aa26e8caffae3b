/*
 * Checks where ComponentFileNameMapper maps each source file of a component for deployment. The
 * from value names the built component, such as skins/blue.skin, and its type and base name choose
 * the target folder; to holds values that appear in no expected path. One test runs a real Ant
 * copy through the mapper, and the others call mapFileName and expect exactly one target.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ComponentFileNameMapperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static ComponentFileNameMapper mapper(String from) {
        ComponentFileNameMapper m = new ComponentFileNameMapper();
        m.setFrom(from);
        m.setTo("ctx");
        return m;
    }

    private static void assertMaps(String from, String source, String expected) {
        // The message names from and source, so a failing case can be told apart from the others.
        assertArrayEquals(from + " " + source, new String[] {expected}, mapper(from).mapFileName(source));
    }

    @Test
    public void copyWithMapperLaysOutDeployTree() throws Exception {
        File root = tmp.getRoot();
        write(new File(root, "src/ui/view.jsp"), "jsp");
        write(new File(root, "src/WEB-INF/classes/a/B.class"), "cls");
        write(new File(root, "src/WEB-INF/config/registry/r.xml"), "<r/>");
        write(new File(root, "src/cdp.component.xml"), "<component/>");
        File buildFile = new File(root, "build.xml");
        // Declared by class name inside the copy, so Ant creates and configures the mapper itself.
        write(buildFile,
            "<project name='t' default='deploy' basedir='.'>\n"
            + " <target name='deploy'><copy todir='out'><fileset dir='src'/>\n"
            + "  <mapper classname='com.talrero.portal.build.ComponentFileNameMapper' from='dist/wm_portlet.cdp' to='x'/>\n"
            + " </copy></target>\n"
            + "</project>\n");
        Project p = new Project();
        p.init();
        p.setBasedir(root.getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);

        p.executeTarget("deploy");

        File out = new File(root, "out");
        assertTrue(new File(out, "deploy/portal.war/ui/portlets/wm_portlet.cdp/view.jsp").isFile());
        // The WEB-INF/classes prefix is replaced by system/JSP/classes.
        assertTrue(new File(out, "system/JSP/classes/a/B.class").isFile());
        // The registry folder is flattened into config.
        assertTrue(new File(out, "config/r.xml").isFile());
        assertTrue(new File(out, "temp/wm_portlet.cdp/cdp.component.xml").isFile());
    }

    @Test
    public void skinFiles() {
        assertMaps("skins/blue.skin", "skinDeploy.xml", "temp/blue/skinDeploy.xml");
        assertMaps("skins/blue.skin", "WEB-INF/classes/S.class", "system/JSP/classes/S.class");
        // A backslash in the source is expected to come out as a forward slash.
        assertMaps("skins/blue.skin", "css\\main.css", "deploy/portal.war/ui/skins/blue/css/main.css");
    }

    @Test
    public void warAndLanguagePackFiles() {
        // A war deploys into its own folder, app, not into portal.war.
        assertMaps("apps/app.war", "ui/x.jsp", "deploy/app/ui/x.jsp");
        assertMaps("lp_de.lp", "lp.component.xml", "temp/lp_de/lp.component.xml");
        assertMaps("lp_de.lp", "ui/strings.properties", "deploy/portal.war/ui/strings.properties");
        assertMaps("lp_de.lp", "other.txt", "temp/lp_de/other.txt");
    }

    @Test
    public void dccbJarsGoToOwnLibFolder() {
        // Jars go to a lib folder named by the base name conn, while other files keep the full
        // name conn.dccb under temp.
        assertMaps("conn.dccb", "driver.jar", "system/conn/lib/driver.jar");
        assertMaps("conn.dccb", "notes.txt", "temp/conn.dccb/notes.txt");
    }

    @Test
    public void basicPrefixIsShortened() {
        // The expected folders are basic for wm_xt_basic.pdp and folder for wm_xt_basicfolder.pdp.
        assertMaps("wm_xt_basic.pdp", "ui/a.jsp", "deploy/portal.war/ui/portlets/basic/a.jsp");
        assertMaps("wm_xt_basicfolder.pdp", "ui/a.jsp", "deploy/portal.war/ui/portlets/folder/a.jsp");
    }
}
