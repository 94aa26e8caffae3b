package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web services next to the portal servlet in web.xml: health, metrics, CometD push, skin CSS and the
 * single sign-on filters (jobs C6, C7, C9-C12); the administration commands as sysadmin (D23, D42-D45).
 */
public class WebServicesChecks {

    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
    }

    /** C9, C10: both servlets serve only a container install; elsewhere they hide with an empty 404, from sysadmin too. */
    @Test
    public void healthAndMetricsHideOutsideAContainer() throws Exception {
        PortalServer.Client client = sysadmin();
        for (String path : new String[] {"/health?details=true", "/metrics"}) {
            PortalServer.Reply reply = client.get(path);
            assertEquals(path, 404, reply.status);
            assertEquals(path, "", reply.body);
        }
    }

    /** C11: a guest completes the Bayeux handshake, but the SOAP monitor channel is for admin roles only. */
    @Test
    public void cometdHandshakesAndGuardsTheSoapMonitor() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        String handshake = bayeux(client, "/cometd/handshake",
            "{\"channel\":\"/meta/handshake\",\"version\":\"1.0\",\"supportedConnectionTypes\":[\"long-polling\"]}");
        assertTrue(handshake, handshake.contains("\"successful\":true"));
        String clientId = handshake.replaceAll(".*\"clientId\":\"([^\"]+)\".*", "$1");
        String subscribe = bayeux(client, "/cometd/", "{\"channel\":\"/meta/subscribe\",\"clientId\":\"" + clientId
            + "\",\"subscription\":\"/openajax/wm_mws_diagnostics/soapmonitor\"}");
        assertTrue(subscribe, subscribe.contains("Not a member of an Admin Role"));
    }

    /** C11: sysadmin is a member of the admin role (alias dir.admin.role), so it may subscribe to the SOAP monitor. */
    @Test
    public void sysadminSubscribesToTheSoapMonitor() throws Exception {
        PortalServer.Client admin = sysadmin();
        String handshake = bayeux(admin, "/cometd/handshake",
            "{\"channel\":\"/meta/handshake\",\"version\":\"1.0\",\"supportedConnectionTypes\":[\"long-polling\"]}");
        String clientId = handshake.replaceAll(".*\"clientId\":\"([^\"]+)\".*", "$1");
        String subscribe = bayeux(admin, "/cometd/", "{\"channel\":\"/meta/subscribe\",\"clientId\":\"" + clientId
            + "\",\"subscription\":\"/openajax/wm_mws_diagnostics/soapmonitor\"}");
        assertTrue(subscribe, subscribe.contains("\"successful\":true"));
    }

    /** C12: the skin CSS servlet serves the skin's style sheets with a version tag, and nothing but style sheets. */
    @Test
    public void skinCssServletServesStyleSheetsOnly() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        PortalServer.Reply css = client.get("/ui/dyn/sc/skins/base/css/base.css");
        assertEquals(200, css.status);
        assertTrue(css.header("Content-Type"), css.header("Content-Type").startsWith("text/css"));
        assertTrue(css.header("ETag") != null);
        assertEquals(404, client.get("/ui/dyn/sc/skins/base/skin.properties").status);
    }

    /** C6, C7: with no Kerberos realm or domain set up, Negotiate and NTLM requests go on to the portal. */
    @Test
    public void ssoFiltersPassOnWhenNotConfigured() throws Exception {
        for (String auth : new String[] {"Negotiate YIIBnQYGKwYBBQUCoIIBkTCCAY2gGDAWBgkqhkiC9xIBAgIGCSqGSIb3EgECAg==",
            "NTLM TlRMTVNTUAABAAAAB4IIogAAAAAAAAAAAAAAAAAAAAAGAbEdAAAADw=="}) {
            HttpURLConnection c = (HttpURLConnection) new URL(PortalServer.BASE + "/?method=ping").openConnection();
            c.setRequestProperty("Authorization", auth);
            assertEquals(auth, 200, c.getResponseCode());
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<status>alive</status>"));
        }
    }

    /** D23: administration commands run for sysadmin; the ones that change the server need the token. */
    @Test
    public void administrationCommandsRunForSysadmin() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertTrue(admin.get("/?command=runtimeStatus&serializeResult=text").body.contains("took"));
        assertEquals(500, admin.get("/?command=createUsersFolder").status);
        assertEquals(200, admin.get("/?command=createUsersFolder&axsrft=" + token).status);
        assertEquals(200, admin.get("/?command=ReloadLogConfig&serializeResult=text&axsrft=" + token).status);
        File maintenance = new File(PortalServer.home(), "server/default/config/maintenance.xml");
        admin.get("/?command=maintenanceMode&maintenanceMode=true&reason=check&temporary=true&serializeResult=text&axsrft=" + token);
        assertTrue(maintenance.isFile());
        admin.get("/?command=maintenanceMode&maintenanceMode=false&serializeResult=text&axsrft=" + token);
        assertFalse(maintenance.exists());
    }

    /** D42, D43: the licence commands run (their Boolean is for server-side callers only); class reload needs a thing type. */
    @Test
    public void licenceAndClassReloadCommandsRun() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertEquals(200, admin.get("/?command=isPortalEnabled").status);
        assertEquals(500, admin.get("/?command=isPortalEnabled&serializeResult=json").status);
        assertEquals(200, admin.get("/?command=refreshPortalEnabled").status);
        assertEquals(200, admin.get("/?command=reloadClasses&groupName=wm_login&axsrft=" + token).status);
        assertEquals(500, admin.get("/?command=reloadClasses&axsrft=" + token).status);
        assertEquals(200, admin.get("/?command=checkAndReloadClasses&axsrft=" + token).status);
    }

    /** D44: buildPages parses and compiles the NBSP/JSP pages under /ui into the JSP class context. */
    @Test
    public void buildPagesCompilesTheUiPages() throws Exception {
        PortalServer.Client admin = sysadmin();
        File page = new File(PortalServer.home(),
            "server/default/deploy/portal.war/WEB-INF/classes/JSP/classes/ui/system/html_head_nbsp.class");
        long before = System.currentTimeMillis() - 1000;
        assertEquals(200, admin.get("/?command=buildPages&folder=/ui&axsrft=" + token(admin)).status);
        assertTrue(page.isFile() && page.lastModified() >= before);
    }

    /** D45: reloadSkin reloads a skin named by its alias, a name that is no skin is refused; the base skin has no archive to export. */
    @Test
    public void reloadSkinTakesASkinAlias() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertEquals(200, admin.get("/?command=reloadSkin&skin=skin.base&serializeResult=json&axsrft=" + token).status);
        assertEquals(500, admin.get("/?command=reloadSkin&skin=nosuchskin&serializeResult=json&axsrft=" + token).status);
        assertEquals(500, admin.get("/skin.base?method=exportSkin").status);
    }

    private static PortalServer.Client sysadmin() throws Exception {
        PortalServer.Client admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        return admin;
    }

    private static String token(PortalServer.Client client) throws Exception {
        return client.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
    }

    private static String bayeux(PortalServer.Client client, String path, String message) throws Exception {
        return client.send("POST", path, "application/json", ("[" + message + "]").getBytes(StandardCharsets.UTF_8)).body;
    }
}
