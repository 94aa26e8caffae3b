/*
 * Builds a proxy OSGi bundle over a temporary folder holding WEB-INF/web.xml and runs
 * WebXMLRewriter.fixServletMapping on it. When one servlet has several mappings that repeat a
 * url-pattern, the rewriter is expected to merge them. It writes the result to the deployed folder
 * passed through a thread-local and to the bundle's web.xml. Without such a conflict neither file
 * changes, and a failed deployed write leaves the bundle file as it was. In legacy mode, patterns
 * already declared by the servlet's @WebServlet annotation are removed.
 */
package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.Bundle;
import org.osgi.framework.wiring.BundleWiring;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.talrero.rtl.util.ThreadUtil;
import com.talrero.rtl.util.xml.XMLUtil;

/** Conflicting servlet mappings of a web bundle are fixed in the bundle's web.xml and in the deployed copy. */
public class WebXMLRewriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @WebServlet({ "/ann", "/ann/*" })
    public static class AnnotatedServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;
    }

    @After
    public void clear() {
        // The property is JVM-wide and the thread-local outlives the test, so both are reset to
        // keep later tests unaffected.
        System.clearProperty("legacy.servlet.spec.support");
        ThreadUtil.removeTLS(WebXMLRewriter.FIX_BUNDLE_WEB_XML);
    }

    private File bundleWebXml;
    private File deployedWebXml;

    /**
     * The Bundle proxy answers getEntry from files under bundleDir, or null for a missing entry.
     * It answers getSymbolicName with a fixed name and adapt with a BundleWiring whose every
     * method returns the test class loader, so the annotated servlet class can be loaded; all
     * other methods return null.
     */
    private Bundle bundle(String webXml) throws Exception {
        File bundleDir = tmp.newFolder("bundle");
        bundleWebXml = new File(bundleDir, "WEB-INF/web.xml");
        bundleWebXml.getParentFile().mkdirs();
        Files.write(bundleWebXml.toPath(), webXml.getBytes(StandardCharsets.UTF_8));
        // deployed/WEB-INF exists but web.xml does not, so finding the file afterwards shows the
        // rewriter wrote it.
        File deployed = tmp.newFolder("deployed");
        new File(deployed, "WEB-INF").mkdirs();
        deployedWebXml = new File(deployed, "WEB-INF/web.xml");
        // The rewriter finds the deployed folder through this thread-local key rather than through
        // a parameter.
        ThreadUtil.putTLS(WebXMLRewriter.FIX_BUNDLE_WEB_XML, deployed);

        BundleWiring wiring = (BundleWiring) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { BundleWiring.class }, (p, m, a) -> getClass().getClassLoader());
        return (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Bundle.class }, (p, m, a) -> {
            switch (m.getName()) {
            case "getEntry": return new File(bundleDir, (String) a[0]).exists() ? new File(bundleDir, (String) a[0]).toURI().toURL() : null;
            case "getSymbolicName": return "test.bundle";
            case "adapt": return wiring;
            default: return null;
            }
        });
    }

    /**
     * Every document declares both servlets, so each test only varies the mappings.
     */
    private static String webApp(String body) {
        return "<web-app>"
                + "<servlet><servlet-name>Faces Servlet</servlet-name><servlet-class>com.talrero.caf.faces.servlet.CAFFacesServlet</servlet-class></servlet>"
                + "<servlet><servlet-name>ann</servlet-name><servlet-class>" + AnnotatedServlet.class.getName() + "</servlet-class></servlet>"
                + body + "</web-app>";
    }

    private static String mapping(String servlet, String... patterns) {
        StringBuilder sb = new StringBuilder("<servlet-mapping><servlet-name>" + servlet + "</servlet-name>");
        for (String p : patterns)
            sb.append("<url-pattern>").append(p).append("</url-pattern>");
        return sb.append("</servlet-mapping>").toString();
    }

    /** url-patterns per servlet-mapping, as "servlet=[patterns]" */
    private static List<String> mappings(File webXml) throws Exception {
        Document doc = XMLUtil.loadDocumentFromInputStream(Files.newInputStream(webXml.toPath()));
        NodeList list = doc.getElementsByTagName("servlet-mapping");
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            NodeList pats = e.getElementsByTagName("url-pattern");
            // A HashSet makes the comparison ignore pattern order within a mapping, while the list
            // keeps the order of the mappings.
            HashSet<String> set = new HashSet<String>();
            for (int j = 0; j < pats.getLength(); j++)
                set.add(pats.item(j).getTextContent());
            result.add(e.getElementsByTagName("servlet-name").item(0).getTextContent() + "=" + set);
        }
        return result;
    }

    @Test
    public void duplicateFacesMappingsAreMergedIntoOne() throws Exception {
        Bundle bundle = bundle(webApp(mapping("Faces Servlet", "*.jsf", "/faces/*") + mapping("ann", "/x")
                + mapping("Faces Servlet", "*.jsf")));

        WebXMLRewriter.fixServletMapping(bundle);

        List<String> result = mappings(deployedWebXml);
        assertEquals(2, result.size());
        // The expectation is built as a HashSet so its text matches what mappings produces.
        assertTrue(result.contains("Faces Servlet=" + new HashSet<String>(Arrays.asList("*.jsf", "/faces/*"))));
        assertTrue(result.contains("ann=[/x]"));
        // Equal text shows the bundle's web.xml received the same rewritten document.
        assertEquals(new String(Files.readAllBytes(deployedWebXml.toPath())), new String(Files.readAllBytes(bundleWebXml.toPath())));
        assertNull(ThreadUtil.getTLS(WebXMLRewriter.FIX_BUNDLE_WEB_XML));
    }

    @Test
    public void webXmlWithoutConflictsIsLeftAlone() throws Exception {
        String original = webApp(mapping("Faces Servlet", "*.jsf") + mapping("Faces Servlet", "/faces/*") + mapping("ann", "/ann"));
        Bundle bundle = bundle(original);

        WebXMLRewriter.fixServletMapping(bundle);

        // No deployed file is written when nothing conflicts.
        assertFalse(deployedWebXml.exists());
        assertEquals(original, new String(Files.readAllBytes(bundleWebXml.toPath()), StandardCharsets.UTF_8));
        assertNull(ThreadUtil.getTLS(WebXMLRewriter.FIX_BUNDLE_WEB_XML));
    }

    @Test
    public void failedDeployedWriteKeepsBundleWebXml() throws Exception {
        String original = webApp(mapping("Faces Servlet", "*.jsf", "/faces/*") + mapping("Faces Servlet", "*.jsf"));
        Bundle bundle = bundle(original);
        // Removing WEB-INF makes writing the deployed web.xml fail with an IOException.
        deployedWebXml.getParentFile().delete();

        try {
            WebXMLRewriter.fixServletMapping(bundle);
            fail();
        } catch (IOException expected) {
        }

        // The bundle's web.xml still holds the original text after the failed write.
        assertEquals(original, new String(Files.readAllBytes(bundleWebXml.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void legacyModeDropsPatternsTheServletAnnotationAlreadyMaps() throws Exception {
        System.setProperty("legacy.servlet.spec.support", "true");
        Bundle bundle = bundle(webApp(mapping("ann", "/ann", "/other") + mapping("ann", "/ann/*") + mapping("Faces Servlet", "*.jsf")));

        WebXMLRewriter.fixServletMapping(bundle);

        assertEquals(Arrays.asList("ann=[/other]", "Faces Servlet=[*.jsf]"), mappings(deployedWebXml));
        // The bundle's web.xml ends up with the same mappings as the deployed copy.
        assertEquals(mappings(deployedWebXml), mappings(bundleWebXml));
    }
}
