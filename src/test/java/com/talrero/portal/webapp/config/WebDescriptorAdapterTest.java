/*
 * Feeds one web application descriptor to WebDescriptorAdapter in four forms: the 2.3 DTD form and
 * the 2.4, 2.5 and 3.0 schema forms. The adapter is expected to pick a parsed type by version,
 * reported by getParsedWebApp. Whichever form it read, it must answer display name, description,
 * icon, context parameters, environment entries, security roles and resource references alike. A
 * null language selects the text without xml:lang, and a language with no matching text gives
 * null. The 2.3 form carries no localized texts, so only the schema forms are checked by language.
 */
package com.talrero.portal.webapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talrero.portal.webapp.config.WebDescriptorAdapter.ContextParamInfo;
import com.talrero.portal.webapp.config.WebDescriptorAdapter.EnvEntryInfo;
import com.talrero.portal.webapp.config.WebDescriptorAdapter.ResourceEnvRefInfo;
import com.talrero.portal.webapp.config.WebDescriptorAdapter.ResourceRefInfo;
import com.talrero.portal.webapp.config.WebDescriptorAdapter.SecurityRoleInfo;

public class WebDescriptorAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The body shared by the 2.4, 2.5 and 3.0 descriptors (schema order of 2.4). */
    private static final String BODY =
        "  <description>English app</description>\n"
        + "  <description xml:lang='de'>Deutsche App</description>\n"
        + "  <display-name>My App</display-name>\n"
        + "  <display-name xml:lang='de'>Meine App</display-name>\n"
        + "  <icon><small-icon>/img/small.gif</small-icon><large-icon>/img/large.gif</large-icon></icon>\n"
        + "  <context-param><description>first</description><description xml:lang='de'>erster</description>"
        + "<param-name>p1</param-name><param-value>v1</param-value></context-param>\n"
        + "  <context-param><param-name>p2</param-name><param-value>v2</param-value></context-param>\n"
        + "  <servlet><servlet-name>s</servlet-name><servlet-class>a.S</servlet-class></servlet>\n"
        + "  <security-role><description>admins</description><role-name>admin</role-name></security-role>\n"
        + "  <env-entry><description>limit</description><env-entry-name>maxItems</env-entry-name>"
        + "<env-entry-type>java.lang.Integer</env-entry-type><env-entry-value>10</env-entry-value></env-entry>\n"
        + "  <resource-ref><description>db</description><res-ref-name>jdbc/portal</res-ref-name>"
        + "<res-type>javax.sql.DataSource</res-type><res-auth>Container</res-auth></resource-ref>\n"
        + "  <resource-env-ref><description>queue</description><resource-env-ref-name>jms/q</resource-env-ref-name>"
        + "<resource-env-ref-type>javax.jms.Queue</resource-env-ref-type></resource-env-ref>\n"
        + "</web-app>\n";

    /**
     * Wraps BODY in a web-app root carrying the given namespace, schema location and version
     * attribute, which is all that differs between the three schema forms; BODY supplies the
     * closing tag.
     */
    private static String versioned(String ns, String xsd, String version) {
        return "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<web-app xmlns='" + ns + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
            + " xsi:schemaLocation='" + ns + " " + xsd + "' version='" + version + "'>\n" + BODY;
    }

    private static final String WEB30 = versioned("http://java.sun.com/xml/ns/javaee",
        "http://java.sun.com/xml/ns/javaee/web-app_3_0.xsd", "3.0");
    /**
     * 2.5 shares the javaee namespace with 3.0 and differs only in schema location and version, so
     * telling the two apart takes more than the namespace.
     */
    private static final String WEB25 = versioned("http://java.sun.com/xml/ns/javaee",
        "http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd", "2.5");
    /**
     * 2.4 uses the older j2ee namespace.
     */
    private static final String WEB24 = versioned("http://java.sun.com/xml/ns/j2ee",
        "http://java.sun.com/xml/ns/j2ee/web-app_2_4.xsd", "2.4");
    /**
     * The DTD form has no namespace and follows the 2.3 element order: icon before display-name,
     * param-name before description, env-entry-value before env-entry-type. It has no xml:lang
     * texts and no large icon, but holds the same values as BODY, so one assertDescriptor covers
     * all four forms.
     */
    private static final String WEB23 = "<?xml version='1.0' encoding='UTF-8'?>\n"
        + "<!DOCTYPE web-app PUBLIC '-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN'"
        + " 'http://java.sun.com/dtd/web-app_2_3.dtd'>\n"
        + "<web-app>\n"
        + "  <icon><small-icon>/img/small.gif</small-icon></icon>\n"
        + "  <display-name>My App</display-name>\n"
        + "  <description>English app</description>\n"
        + "  <context-param><param-name>p1</param-name><param-value>v1</param-value><description>first</description></context-param>\n"
        + "  <context-param><param-name>p2</param-name><param-value>v2</param-value></context-param>\n"
        + "  <servlet><servlet-name>s</servlet-name><servlet-class>a.S</servlet-class></servlet>\n"
        + "  <resource-env-ref><description>queue</description><resource-env-ref-name>jms/q</resource-env-ref-name>"
        + "<resource-env-ref-type>javax.jms.Queue</resource-env-ref-type></resource-env-ref>\n"
        + "  <resource-ref><description>db</description><res-ref-name>jdbc/portal</res-ref-name>"
        + "<res-type>javax.sql.DataSource</res-type><res-auth>Container</res-auth></resource-ref>\n"
        + "  <security-role><description>admins</description><role-name>admin</role-name></security-role>\n"
        + "  <env-entry><description>limit</description><env-entry-name>maxItems</env-entry-name>"
        + "<env-entry-value>10</env-entry-value><env-entry-type>java.lang.Integer</env-entry-type></env-entry>\n"
        + "</web-app>\n";

    /**
     * Encoded as UTF-8 to match the encoding the XML declaration states.
     */
    private static WebDescriptorAdapter parse(String xml) throws Exception {
        return new WebDescriptorAdapter(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** Everything the portlet container reads, for the default language. */
    private static void assertDescriptor(WebDescriptorAdapter web) {
        // A null language picks the text without xml:lang, which here is the English one.
        assertEquals("My App", web.getDisplayName(null));
        assertEquals("English app", web.getDescription(null));
        assertEquals("/img/small.gif", web.getSmallIcon());

        List<ContextParamInfo> params = web.getContextParams(null);
        assertEquals(2, params.size());
        assertEquals("p1", params.get(0).getName());
        assertEquals("v1", params.get(0).getValue());
        assertEquals("first", params.get(0).getDescription());
        assertEquals("p2", params.get(1).getName());
        // p2 has no description element, and the info object gives null for it.
        assertNull(params.get(1).getDescription());

        List<EnvEntryInfo> env = web.getEnvEntries(null);
        assertEquals(1, env.size());
        assertEquals("maxItems", env.get(0).getName());
        // The type comes from env-entry-type even in the 2.3 form, where that element follows the
        // value.
        assertEquals("java.lang.Integer", env.get(0).getType());
        assertEquals("10", env.get(0).getValue());
        assertEquals("limit", env.get(0).getDescription());

        List<SecurityRoleInfo> roles = web.getSecurityRoles(null);
        assertEquals(1, roles.size());
        assertEquals("admin", roles.get(0).getName());
        assertEquals("admins", roles.get(0).getDescription());

        List<ResourceRefInfo> refs = web.getResourceRefs(null);
        assertEquals(1, refs.size());
        assertEquals("jdbc/portal", refs.get(0).getName());
        assertEquals("javax.sql.DataSource", refs.get(0).getType());
        assertEquals("db", refs.get(0).getDescription());

        List<ResourceEnvRefInfo> envRefs = web.getResourceEnvRefs(null);
        assertEquals(1, envRefs.size());
        assertEquals("jms/q", envRefs.get(0).getName());
        assertEquals("javax.jms.Queue", envRefs.get(0).getType());
        assertEquals("queue", envRefs.get(0).getDescription());
    }

    @Test
    public void readsServlet30DescriptorFromFile() throws Exception {
        // The stream is closed right after construction, so the adapter must read everything it
        // later answers within its constructor.
        File f = tmp.newFile("web.xml");
        Files.write(f.toPath(), WEB30.getBytes(StandardCharsets.UTF_8));
        WebDescriptorAdapter web;
        try (InputStream in = new FileInputStream(f)) {
            web = new WebDescriptorAdapter(in);
        }
        // Fully qualified because each version's schema package has a class with the same simple
        // name.
        assertTrue(web.getParsedWebApp() instanceof com.talrero.portal.schema.web3_0.WebAppType);
        assertDescriptor(web);
    }

    @Test
    public void readsEveryDescriptorVersion() throws Exception {
        WebDescriptorAdapter web25 = parse(WEB25);
        assertTrue(web25.getParsedWebApp() instanceof com.talrero.portal.schema.web2_5.WebAppType);
        assertDescriptor(web25);

        WebDescriptorAdapter web24 = parse(WEB24);
        assertTrue(web24.getParsedWebApp() instanceof com.talrero.portal.schema.web2_4.WebAppType);
        assertDescriptor(web24);

        WebDescriptorAdapter web23 = parse(WEB23);
        // The 2.3 form yields a WebApp from a separate schema package rather than a WebAppType.
        assertTrue(web23.getParsedWebApp() instanceof com.talrero.portal.schema.web.WebApp);
        assertDescriptor(web23);
    }

    @Test
    public void languageSelectsLocalizedTexts() throws Exception {
        // Only the schema forms carry xml:lang texts.
        for (String xml : new String[] {WEB30, WEB25, WEB24}) {
            WebDescriptorAdapter web = parse(xml);
            assertEquals("Meine App", web.getDisplayName("de"));
            assertEquals("Deutsche App", web.getDescription("de"));
            // p1 has both a default and a German description, and the language picks the German
            // one.
            assertEquals("erster", web.getContextParams("de").get(0).getDescription());
            // No French text exists, and there is no fallback to the default text.
            assertNull(web.getDisplayName("fr"));
            // The role's only description has no language attribute, so asking for French gives
            // null even though the role itself is still listed.
            assertNull(web.getSecurityRoles("fr").get(0).getDescription());
        }
    }
}
