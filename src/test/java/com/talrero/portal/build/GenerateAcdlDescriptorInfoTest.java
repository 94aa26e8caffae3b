/*
 * Tests GenerateAcdlDescriptorInfo, a task that reads the component found under the component.home
 * property and writes acdl.xml into that folder, describing it as named assets with properties and
 * top-level attributes. component() builds a CAF application fixture whose web.xml, page and task
 * definition should each yield one asset. The helpers parse the output with DOM and flatten asset
 * properties and root attributes into maps for the assertions. The component home is passed as a
 * project property rather than a task attribute, and it is set only after the build file is
 * parsed.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class GenerateAcdlDescriptorInfoTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A CAF application project with a web.xml, a page with a skin and an included task. */
    private File component() throws Exception {
        File home = new File(tmp.getRoot(), "components/wm_orders");
        File web = new File(home, "WebContent");
        // The web.xml has a repeated theme context-param, a padded display name, one named
        // env-entry and one env-entry whose name is blank.
        write(new File(web, "WEB-INF/web.xml"),
            "<web-app>\n"
            + " <context-param><param-name>theme</param-name><param-value>blue</param-value></context-param>\n"
            + " <display-name> wm_orders </display-name>\n"
            + " <context-param><param-name>theme</param-name><param-value>blue</param-value></context-param>\n"
            + " <env-entry><env-entry-name>pageSize</env-entry-name><env-entry-type>java.lang.String</env-entry-type>"
            + "<env-entry-value>20</env-entry-value></env-entry>\n"
            + " <env-entry><env-entry-name> </env-entry-name><env-entry-value>x</env-entry-value></env-entry>\n"
            + "</web-app>\n");
        // The page names skin ordersSkin and includes the task under TG123; the tests expect
        // assets Skin.ordersSkin and Task.TG123, with the task taking displayName from its CONFIG
        // element.
        write(new File(web, "pages/main.spage.xml"),
            "<context><wm_xt_skin name='ordersSkin' alias='ordersSkin'/>"
            + "<include include='/WEB-INF/tasks/TG123/taskDefinition.xml'/></context>");
        write(new File(web, "WEB-INF/tasks/TG123/taskDefinition.xml"), "<TASK><CONFIG displayName='Approve order'/></TASK>");
        return home;
    }

    private Project project(File componentHome, String attrs) throws Exception {
        File buildFile = new File(tmp.getRoot(), "build.xml");
        write(buildFile, "<project name='t' default='main'>\n"
            + " <taskdef name='acdl' classname='com.talrero.portal.build.GenerateAcdlDescriptorInfo'/>\n"
            + " <target name='main'><acdl " + attrs + "/></target>\n"
            + "</project>\n");
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);
        // A null home leaves component.home unset, so the task has no component to read.
        if (componentHome != null) {
            // Set after configureProject but before execution; the task reads the property when it
            // runs.
            p.setProperty("component.home", componentHome.getAbsolutePath());
        }
        return p;
    }

    private static Document read(File f) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    /**
     * Linear search over every asset element by its name attribute, returning the first match or
     * null so callers can assert presence.
     */
    private static Element asset(Document d, String name) {
        NodeList assets = d.getElementsByTagName("asset");
        for (int i = 0; i < assets.getLength(); i++) {
            Element a = (Element) assets.item(i);
            if (name.equals(a.getAttribute("name"))) {
                return a;
            }
        }
        return null;
    }

    /** property name -> first value ("" when secure or without values). */
    private static Map<String, String> properties(Element asset) {
        // getElementsByTagName finds property elements at any depth, and a later property with the
        // same name overwrites the earlier entry.
        Map<String, String> m = new HashMap<String, String>();
        NodeList props = asset.getElementsByTagName("property");
        for (int i = 0; i < props.getLength(); i++) {
            Element p = (Element) props.item(i);
            NodeList values = p.getElementsByTagName("value");
            m.put(p.getAttribute("name"), values.getLength() > 0 ? values.item(0).getTextContent() : "");
        }
        return m;
    }

    private static Map<String, String> attributes(Document d) {
        Map<String, String> m = new HashMap<String, String>();
        // Attribute elements are collected from anywhere below the root, not just its direct
        // children, keyed by their name attribute.
        NodeList attrs = d.getDocumentElement().getElementsByTagName("attribute");
        for (int i = 0; i < attrs.getLength(); i++) {
            Element a = (Element) attrs.item(i);
            m.put(a.getAttribute("name"), a.getTextContent());
        }
        return m;
    }

    @Test
    public void writesDescriptorForComponentHome() throws Exception {
        File home = component();
        // The buildVersion attribute is expected to win over the build.version property set to
        // "ignored" below, while runtime.version is taken from the property.
        Project p = project(home, "buildVersion='10.15.0.1'");
        p.setProperty("build.version", "ignored");
        p.setProperty("runtime.version", "10.15");

        p.executeTarget("main");

        Document d = read(new File(home, "acdl.xml"));
        assertEquals("wm_orders", d.getDocumentElement().getAttribute("name"));
        Map<String, String> attrs = attributes(d);
        assertEquals("10.15.0.1", attrs.get("build.version"));
        assertEquals("10.15", attrs.get("runtime.version"));

        Element app = asset(d, "CAFApplication.wm_orders");
        assertTrue("no CAF application asset", app != null);
        Map<String, String> props = properties(app);
        assertEquals("20", props.get("env-entry:pageSize"));
        assertEquals("blue", props.get("context-param:theme"));
        // Exactly two properties: the env-entry pageSize and the context-param theme, each keyed
        // as kind:name.
        assertEquals(2, props.size());

        assertTrue("no skin asset", asset(d, "Skin.ordersSkin") != null);
        Element task = asset(d, "Task.TG123");
        assertTrue("no task asset", task != null);
        assertEquals("Approve order", task.getAttribute("displayName"));
    }

    @Test
    public void envEntriesCanBeSkipped() throws Exception {
        File home = component();
        Project p = project(home, "");
        // This property makes the task leave env-entry values out, while context-params remain.
        p.setProperty("mws.acdl.skip.env.entries", "true");

        p.executeTarget("main");

        Map<String, String> props = properties(asset(read(new File(home, "acdl.xml")), "CAFApplication.wm_orders"));
        assertNull(props.get("env-entry:pageSize"));
        assertEquals("blue", props.get("context-param:theme"));
    }

    @Test
    public void missingComponentFailsTheBuild() throws Exception {
        try {
            // The folder "none" does not exist; the empty catch is the passing path.
            project(new File(tmp.getRoot(), "none"), "").executeTarget("main");
            fail("expected BuildException");
        } catch (BuildException expected) {
        }
    }
}
