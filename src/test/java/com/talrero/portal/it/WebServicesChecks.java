package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.Deflater;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web services next to the portal servlet in web.xml: health, metrics, CometD push, skin CSS and the
 * single sign-on filters; the administration commands as sysadmin.
 */
public class WebServicesChecks {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every test runs against the same server.
        PortalServer.start();
    }

    /** Both servlets serve only a container install; elsewhere they hide with an empty 404, from sysadmin too. */
    @Test
    public void healthAndMetricsHideOutsideAContainer() throws Exception {
        PortalServer.Client client = sysadmin();
        for (String path : new String[] {"/health?details=true", "/metrics"}) {
            PortalServer.Reply reply = client.get(path);
            assertEquals(path, 404, reply.status);
            // The message is the path, so a failure shows which servlet answered.
            assertEquals(path, "", reply.body);
        }
    }

    /** A guest completes the Bayeux handshake, but the SOAP monitor channel is for admin roles only. */
    @Test
    public void cometdHandshakesAndGuardsTheSoapMonitor() throws Exception {
        // A client that never logs in acts as a guest.
        PortalServer.Client client = new PortalServer.Client();
        String handshake = bayeux(client, "/cometd/handshake",
            "{\"channel\":\"/meta/handshake\",\"version\":\"1.0\",\"supportedConnectionTypes\":[\"long-polling\"]}");
        assertTrue(handshake, handshake.contains("\"successful\":true"));
        // Without (?s) the pattern only spans a one-line reply. If no clientId is found the reply
        // is left as it is, and the subscribe then fails.
        String clientId = handshake.replaceAll(".*\"clientId\":\"([^\"]+)\".*", "$1");
        String subscribe = bayeux(client, "/cometd/", "{\"channel\":\"/meta/subscribe\",\"clientId\":\"" + clientId
            + "\",\"subscription\":\"/openajax/wm_mws_diagnostics/soapmonitor\"}");
        assertTrue(subscribe, subscribe.contains("Not a member of an Admin Role"));
    }

    /** sysadmin is a member of the admin role (alias dir.admin.role), so it may subscribe to the SOAP monitor. */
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

    /** The skin CSS servlet serves the skin's style sheets with a version tag, and nothing but style sheets. */
    @Test
    public void skinCssServletServesStyleSheetsOnly() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        PortalServer.Reply css = client.get("/ui/dyn/sc/skins/base/css/base.css");
        assertEquals(200, css.status);
        assertTrue(css.header("Content-Type"), css.header("Content-Type").startsWith("text/css"));
        assertTrue(css.header("ETag") != null);
        assertEquals(404, client.get("/ui/dyn/sc/skins/base/skin.properties").status);
    }

    /** PortalServletMultiPartConfigInit finds the servlet "PortalServlet" and caps a multipart request at 1 MB. */
    @Test
    public void portalServletRefusesAMultipartRequestOverOneMegabyte() throws Exception {
        // The 1,100,000 bytes of file content alone are over the 1 MB cap (1,048,576 bytes),
        // whatever the headers add.
        String body = "--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"big.txt\"\r\n\r\n" + "a".repeat(1100000)
            + "\r\n--b--\r\n";
        PortalServer.Reply reply = sysadmin().send("POST", "/", "multipart/form-data; boundary=b", body.getBytes(StandardCharsets.UTF_8));
        assertEquals(500, reply.status);
        // The refusal names the limit it hit. This tells it apart from other 500s.
        assertTrue(reply.body, reply.body.contains("maxRequestSize"));
    }

    /** With no Kerberos realm or domain set up, Negotiate and NTLM requests go on to the portal. */
    @Test
    public void ssoFiltersPassOnWhenNotConfigured() throws Exception {
        for (String auth : new String[] {"Negotiate YIIBnQYGKwYBBQUCoIIBkTCCAY2gGDAWBgkqhkiC9xIBAgIGCSqGSIb3EgECAg==",
            "NTLM TlRMTVNTUAABAAAAB4IIogAAAAAAAAAAAAAAAAAAAAAGAbEdAAAADw=="}) {
            // This is a bare connection with no login first, so the Authorization header is all
            // that could identify the caller.
            HttpURLConnection c = (HttpURLConnection) new URL(PortalServer.BASE + "/?method=ping").openConnection();
            c.setRequestProperty("Authorization", auth);
            assertEquals(auth, 200, c.getResponseCode());
            assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<status>alive</status>"));
        }
    }

    /** Administration commands run for sysadmin; the ones that change the server need the token. */
    @Test
    public void administrationCommandsRunForSysadmin() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertTrue(admin.get("/?command=runtimeStatus&serializeResult=text").body.contains("took"));
        // Without the token, a command that changes the server is refused.
        assertEquals(500, admin.get("/?command=createUsersFolder").status);
        assertEquals(200, admin.get("/?command=createUsersFolder&axsrft=" + token).status);
        assertEquals(200, admin.get("/?command=ReloadLogConfig&serializeResult=text&axsrft=" + token).status);
        File maintenance = new File(PortalServer.home(), "server/default/config/maintenance.xml");
        admin.get("/?command=maintenanceMode&maintenanceMode=true&reason=check&temporary=true&serializeResult=text&axsrft=" + token);
        assertTrue(maintenance.isFile());
        // All tests share one server, so maintenance mode is switched off again and the file must
        // go.
        admin.get("/?command=maintenanceMode&maintenanceMode=false&serializeResult=text&axsrft=" + token);
        assertFalse(maintenance.exists());
    }

    /** The licence commands run (their Boolean is for server-side callers only); class reload needs a thing type. */
    @Test
    public void licenceAndClassReloadCommandsRun() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertEquals(200, admin.get("/?command=isPortalEnabled").status);
        // The command's Boolean result cannot be serialized as JSON for a client, which gives a
        // 500.
        assertEquals(500, admin.get("/?command=isPortalEnabled&serializeResult=json").status);
        assertEquals(200, admin.get("/?command=refreshPortalEnabled").status);
        assertEquals(200, admin.get("/?command=reloadClasses&groupName=wm_login&axsrft=" + token).status);
        // With no groupName there is no thing type to reload.
        assertEquals(500, admin.get("/?command=reloadClasses&axsrft=" + token).status);
        assertEquals(200, admin.get("/?command=checkAndReloadClasses&axsrft=" + token).status);
    }

    /** buildPages parses and compiles the NBSP/JSP pages under /ui into the JSP class context. */
    @Test
    public void buildPagesCompilesTheUiPages() throws Exception {
        PortalServer.Client admin = sysadmin();
        File page = new File(PortalServer.home(),
            "server/default/deploy/portal.war/WEB-INF/classes/JSP/classes/ui/system/html_head_nbsp.class");
        // The one-second margin allows for file systems that keep modification times only to the
        // whole second.
        long before = System.currentTimeMillis() - 1000;
        assertEquals(200, admin.get("/?command=buildPages&folder=/ui&axsrft=" + token(admin)).status);
        assertTrue(page.isFile() && page.lastModified() >= before);
    }

    /** reloadSkin reloads a skin named by its alias, a name that is no skin is refused; the base skin has no archive to export. */
    @Test
    public void reloadSkinTakesASkinAlias() throws Exception {
        PortalServer.Client admin = sysadmin();
        String token = token(admin);
        assertEquals(200, admin.get("/?command=reloadSkin&skin=skin.base&serializeResult=json&axsrft=" + token).status);
        assertEquals(500, admin.get("/?command=reloadSkin&skin=nosuchskin&serializeResult=json&axsrft=" + token).status);
        assertEquals(500, admin.get("/skin.base?method=exportSkin").status);
    }

    /** A partner's AuthnRequest, answered for the user who signs in on it, gets a response with a signed assertion. */
    @Test
    public void samlSsoAnswersThePartnerWithASignedAssertion() throws Exception {
        PortalServer.Client client = new PortalServer.Client();
        // The sign-in fields travel with the AuthnRequest, so the assertion is for the user who
        // signs in here.
        PortalServer.Reply reply = client.post("/SAMLSSOService?SAMLRequest=" + authnRequest("urn:example:partner")
            + "&RelayState=r1", "username", "sysadmin", "password", "manage");
        assertEquals(reply.body, 200, reply.status);
        assertTrue(reply.body.contains("action='http://localhost:8586/acs'") && reply.body.contains("value='r1'"));
        // The MIME decoder tolerates line breaks in the Base64 form value.
        String response = new String(Base64.getMimeDecoder().decode(
            reply.body.replaceAll("(?s).*name='SAMLResponse' value='([^']+)'.*", "$1")), StandardCharsets.UTF_8);
        assertTrue(response, response.contains("InResponseTo=\"_authnrequest\"") && response.contains("<ds:SignatureValue>")
            && response.contains(">sysadmin</saml2:NameID>") && response.contains(">Admin Role</saml2:AttributeValue>"));
    }

    /** A request whose issuer no registration names is refused. */
    @Test
    public void samlSsoRefusesAnUnknownPartner() throws Exception {
        assertEquals(500, sysadmin().get("/SAMLSSOService?SAMLRequest=" + authnRequest("urn:example:other")).status);
    }

    /** The SAML logout ends the session and goes back to a local return URL; the open redirect check refuses another. */
    @Test
    public void samlLogoutEndsTheSession() throws Exception {
        PortalServer.Client admin = sysadmin();
        // The return URL is encoded because its own '?' and '=' would otherwise split the outer
        // query.
        PortalServer.Reply reply = admin.get("/SAMLSSOLogout/?returnUrl=" + URLEncoder.encode("/?method=ping", StandardCharsets.UTF_8));
        assertEquals(303, reply.status);
        assertEquals("/?method=ping", reply.header("Location"));
        // The same client can no longer fetch a token, which shows the session has ended.
        assertEquals(500, admin.get("/?command=getAXSRFT&serializeResult=json").status);
        // A fresh login is needed because the earlier session is gone. The absolute URL to another
        // host is refused.
        assertEquals(500, sysadmin().get("/SAMLSSOLogout/?returnUrl=http://elsewhere.example/").status);
    }

    private static PortalServer.Client sysadmin() throws Exception {
        PortalServer.Client admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        return admin;
    }

    private static String token(PortalServer.Client client) throws Exception {
        // With (?s) and a greedy first .*, the capture is the text between the last two quotes of
        // the JSON reply. A reply with no quotes comes back unchanged.
        return client.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
    }

    private static String bayeux(PortalServer.Client client, String path, String message) throws Exception {
        // Bayeux takes a batch, so the single message is wrapped in a JSON array.
        return client.send("POST", path, "application/json", ("[" + message + "]").getBytes(StandardCharsets.UTF_8)).body;
    }

    /** An AuthnRequest of the HTTP-Redirect binding: deflated, Base64, URL-encoded. */
    private static String authnRequest(String issuer) throws Exception {
        byte[] xml = ("<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_authnrequest\" Version=\"2.0\""
            + " IssueInstant=\"2026-01-01T00:00:00Z\"><saml:Issuer xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
            + issuer + "</saml:Issuer></samlp:AuthnRequest>").getBytes(StandardCharsets.UTF_8);
        // The true flag gives raw DEFLATE with no zlib header or checksum, which is the form the
        // HTTP-Redirect binding carries; a wrapped stream would not inflate on the server.
        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
        deflater.setInput(xml);
        deflater.finish();
        // Only one deflate call is made, so the compressed request must fit in 1024 bytes; a
        // longer issuer would come back cut off at n = 1024.
        byte[] out = new byte[1024];
        int n = deflater.deflate(out);
        deflater.end();
        // Base64 may contain '+', '/' and '=', which would be altered in a query string unless
        // URL-encoded.
        return URLEncoder.encode(Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(out, n)), StandardCharsets.UTF_8);
    }
}
