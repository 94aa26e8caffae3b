/*
 * Tests GeneratePortletDescriptorBundle, which merges a standard portlet.xml and a wm-portlet.xml
 * into the Java source of a resource bundle. run() writes both descriptors and a build file,
 * executes the build and records the output folder in out. load() compiles one generated class
 * with the system compiler and loads it as a ResourceBundle, so keys are checked through the real
 * ResourceBundle API. The later tests edit files left by run() and then execute the same build.xml
 * again in a fresh Project, so run() must come first in each of them.
 */
package com.talrero.portal.build;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.tools.ToolProvider;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneratePortletDescriptorBundleTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The %s slot takes an optional resource-bundle element. There are two descriptions, and the
     * test expects the one without xml:lang. The three preferences cover one value, two values and
     * no value.
     */
    private static final String PORTLET_XML =
        "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<portlet-app xmlns='http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd' version='1.0'>\n"
        + " <portlet>\n"
        + "  <description xml:lang='de'>Aufträge</description>\n"
        + "  <description>Shows \"open\" orders</description>\n"
        + "  <portlet-name>wm_orders</portlet-name>\n"
        + "  <portlet-class>a.OrdersPortlet</portlet-class>\n"
        + "  <supports><mime-type>text/html</mime-type></supports>\n"
        + "  %s"
        + "  <portlet-info><title>Orders</title><short-title>Ord</short-title></portlet-info>\n"
        + "  <portlet-preferences>\n"
        + "   <preference><name>pageSize</name><value>20</value></preference>\n"
        + "   <preference><name>columns</name><value>id</value><value>date</value></preference>\n"
        + "   <preference><name>extra</name></preference>\n"
        + "  </portlet-preferences>\n"
        + " </portlet>\n"
        + "</portlet-app>\n";

    /**
     * Adds display texts, scopes, preference groups, layout and method names, and property editor
     * params. In the XML the titles value reads Ten,Twenty\,more, and the backslash is expected to
     * keep that comma inside one array entry.
     */
    private static final String WM_PORTLET_XML =
        "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<wm-portlet-app version='1.0'>\n"
        + " <wm-portlet>\n"
        + "  <portlet-name>wm_orders</portlet-name>\n"
        + "  <category>Business</category>\n"
        + "  <portlet-preference-groups><group><name>display</name><display-name>Display</display-name></group>"
        + "<group><name>misc</name></group></portlet-preference-groups>\n"
        + "  <portlet-preferences>\n"
        + "   <preference><name>pageSize</name><display-name>Page size</display-name><description>Rows per page</description>"
        + "<scope>portlet</scope><property-editor type='choice'><param><name>titles</name><value>Ten,Twenty\\,more</value></param>"
        + "<param><name>width</name><value>5</value></param></property-editor></preference>\n"
        + "   <preference><name>columns</name><scope>portlet</scope></preference>\n"
        + "  </portlet-preferences>\n"
        + "  <portlet-controller><layout><name>view</name><display-name>View</display-name></layout>"
        + "<method><name>refresh</name></method></portlet-controller>\n"
        + " </wm-portlet>\n"
        + "</wm-portlet-app>\n";

    /**
     * Set by run() and read by load() and the tests that locate or delete the generated source.
     */
    private File out;

    private Project run(String resourceBundle, String suffix) throws Exception {
        File root = tmp.getRoot();
        File portletXml = new File(root, "portlet.xml");
        // A null bundle name fills the slot with an empty string, so no resource-bundle element is
        // written and the task must pick a default class name.
        Files.write(portletXml.toPath(), String.format(PORTLET_XML, resourceBundle == null ? ""
            : "<resource-bundle>" + resourceBundle + "</resource-bundle>\n").getBytes(StandardCharsets.UTF_8));
        File wmPortletXml = new File(root, "wm-portlet.xml");
        Files.write(wmPortletXml.toPath(), WM_PORTLET_XML.getBytes(StandardCharsets.UTF_8));
        out = new File(root, "gen");
        File buildFile = new File(root, "build.xml");
        Files.write(buildFile.toPath(), ("<project name='t' default='main'>\n"
            + " <taskdef name='bundle' classname='com.talrero.portal.build.GeneratePortletDescriptorBundle'/>\n"
            + " <target name='main'><bundle portletXml='" + portletXml + "' wmPortletXml='" + wmPortletXml
            + "' outDir='" + out + "'" + (suffix == null ? "" : " localeSuffix='" + suffix + "'") + "/></target>\n"
            + "</project>\n").getBytes(StandardCharsets.UTF_8));
        Project p = new Project();
        p.init();
        p.setBasedir(root.getAbsolutePath());
        ProjectHelper.configureProject(p, buildFile);
        p.executeTarget("main");
        return p;
    }

    /** Compiles the generated source and loads it as a resource bundle. */
    private ResourceBundle load(String className) throws Exception {
        File source = new File(out, className.replace('.', '/') + ".java");
        assertTrue(source + " not generated", source.isFile());
        File classes = tmp.newFolder("classes");
        // Compiles with the JVM's default encoding into a fresh classes folder; a return value of
        // 0 means the generated source compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-encoding", System.getProperty("file.encoding"), "-d", classes.getPath(), source.getPath()));
        // A null parent makes the loader see only the freshly compiled folder; the bundle is fully
        // loaded before the loader is closed.
        try (URLClassLoader cl = new URLClassLoader(new URL[] {classes.toURI().toURL()}, null)) {
            return ResourceBundle.getBundle(className, Locale.ROOT, cl);
        }
    }

    @Test
    public void generatesCompilableBundleFromBothDescriptors() throws Exception {
        Project p = run(null, null);

        // The task is expected to set this property after it generates the bundle.
        assertEquals("true", p.getProperty("descriptor.bundle.uptodate"));
        // The default class name joins portlet-name wm_orders into the package and OrdersPortlet
        // without its Portlet suffix into the class name.
        ResourceBundle b = load("com.talrero.portal.portlet.wm_orders.resources.OrdersDescriptorResources");
        assertEquals("Orders", b.getString("javax.portlet.title"));
        assertEquals("Ord", b.getString("javax.portlet.short-title"));
        assertEquals("Business", b.getString("javax.portlet.category"));
        assertEquals("Shows \"open\" orders", b.getString("javax.portlet.description"));
        assertEquals("Page size", b.getString("javax.portlet.preference.name.pageSize"));
        assertEquals("Rows per page", b.getString("javax.portlet.preference.description.pageSize"));
        assertEquals("20", b.getString("javax.portlet.preference.value.pageSize"));
        // Titles split at unescaped commas only: "Ten" and "Twenty,more".
        assertArrayEquals(new String[] {"Ten", "Twenty,more"},
            b.getStringArray("javax.portlet.preference.propertyeditor.param.pageSize.titles"));
        assertEquals("5", b.getString("javax.portlet.preference.propertyeditor.param.pageSize.width"));
        assertArrayEquals(new String[] {"id", "date"}, b.getStringArray("javax.portlet.preference.value.columns"));
        // columns has no display-name, so it gets no name key, and its description falls back to
        // an empty string.
        assertEquals("", b.getString("javax.portlet.preference.description.columns"));
        assertFalse(b.containsKey("javax.portlet.preference.name.columns"));
        // extra has no value and gets an empty value; it is absent from wm-portlet.xml, so it has
        // no description key.
        assertEquals("", b.getString("javax.portlet.preference.value.extra"));
        assertFalse(b.containsKey("javax.portlet.preference.description.extra"));
        assertEquals("Display", b.getString("javax.portlet.group.name.display"));
        // A group without display-name falls back to its name.
        assertEquals("misc", b.getString("javax.portlet.group.name.misc"));
        assertEquals("View", b.getString("javax.portlet.layout.name.view"));
        assertEquals("refresh", b.getString("javax.portlet.method.name.refresh"));
    }

    @Test
    public void resourceBundleNameAndLocaleSuffixNameTheClass() throws Exception {
        // The resource-bundle element names the class, and localeSuffix is appended to it, giving
        // OrderTexts_de.
        run("com.acme.orders.OrderTexts", "_de");

        ResourceBundle b = load("com.acme.orders.OrderTexts_de");
        assertEquals("Orders", b.getString("javax.portlet.title"));
    }

    @Test
    public void upToDateBundleIsNotRewritten() throws Exception {
        run(null, null);
        File source = new File(out, "com/talrero/portal/portlet/wm_orders/resources/OrdersDescriptorResources.java");
        // The generated source is replaced with a marker and dated one minute ahead, while both
        // descriptors are dated one minute back, so any timestamp check sees the output as newer.
        Files.write(source.toPath(), "// kept".getBytes(StandardCharsets.UTF_8));
        long later = System.currentTimeMillis() + 60000;
        source.setLastModified(later);
        new File(tmp.getRoot(), "portlet.xml").setLastModified(later - 120000);
        new File(tmp.getRoot(), "wm-portlet.xml").setLastModified(later - 120000);

        // A fresh Project reruns the build.xml left by run(), with the same attributes.
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, new File(tmp.getRoot(), "build.xml"));
        p.executeTarget("main");

        // The unchanged marker shows the up-to-date source was not regenerated, and the property
        // is still reported as true.
        assertEquals("// kept", new String(Files.readAllBytes(source.toPath()), StandardCharsets.UTF_8));
        assertEquals("true", p.getProperty("descriptor.bundle.uptodate"));
    }

    @Test
    public void descriptorsWithoutPreferencesGiveABundle() throws Exception {
        run(null, null);
        for (String name : new String[] {"portlet.xml", "wm-portlet.xml"}) {
            File f = new File(tmp.getRoot(), name);
            // (?s) lets .* span lines, and the greedy match removes everything from the opening to
            // the closing preferences tag; each file has exactly one such block.
            Files.write(f.toPath(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
                .replaceAll("(?s)<portlet-preferences>.*</portlet-preferences>", "").getBytes(StandardCharsets.UTF_8));
        }
        // The old output is deleted so the task cannot treat it as up to date and must regenerate.
        Files.delete(new File(out, "com/talrero/portal/portlet/wm_orders/resources/OrdersDescriptorResources.java").toPath());
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, new File(tmp.getRoot(), "build.xml"));
        p.executeTarget("main");

        ResourceBundle b = load("com.talrero.portal.portlet.wm_orders.resources.OrdersDescriptorResources");
        assertEquals("Orders", b.getString("javax.portlet.title"));
        assertFalse(b.containsKey("javax.portlet.preference.value.pageSize"));
    }

    @Test
    public void invalidDescriptorFailsTheBuild() throws Exception {
        run(null, null);
        // A truncated root element makes portlet.xml unparsable.
        Files.write(new File(tmp.getRoot(), "portlet.xml").toPath(), "<portlet-app".getBytes(StandardCharsets.UTF_8));
        // Deleting the old source makes the task attempt a generation, so the final assertion
        // shows that a failed run leaves no source file.
        Files.delete(new File(out, "com/talrero/portal/portlet/wm_orders/resources/OrdersDescriptorResources.java").toPath());
        Project p = new Project();
        p.init();
        p.setBasedir(tmp.getRoot().getAbsolutePath());
        ProjectHelper.configureProject(p, new File(tmp.getRoot(), "build.xml"));
        try {
            p.executeTarget("main");
            fail("expected BuildException");
        } catch (BuildException expected) {
        }
        assertFalse(new File(out, "com/talrero/portal/portlet/wm_orders/resources/OrdersDescriptorResources.java").exists());
    }
}
