/*
 * Checks that MwsServer drops any connector its settings do not enable. A plain connector needs
 * portal.http.port set to a nonzero value, and an SSL connector needs portal.https.port plus all
 * six keystore and truststore settings. Building the server copies javax.net.ssl settings into
 * jetty ones where no jetty value is set, and sslEnabled is false when one of the six is missing.
 * The last test checks that a request seen by the handler carries the server's root-context
 * attribute. Each test clears these properties first and restores the full set afterwards.
 */
package com.talrero.portal.webapp.jetty7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The portal's Jetty server keeps only the connectors the portal.http(s).port and SSL settings enable. */
public class MwsServerTest {

    /**
     * The six settings, looked up under both the javax.net.ssl. and jetty. prefixes.
     */
    private static final String[] SSL = { "keyStore", "trustStore", "keyStoreType", "trustStoreType", "keyStorePassword", "trustStorePassword" };

    private Properties saved;
    private MwsServer server;

    @Before
    public void clean() {
        // Cloned before anything is cleared, so restore brings back the properties exactly as they
        // stood before the test.
        saved = (Properties) System.getProperties().clone();
        System.clearProperty("portal.http.port");
        System.clearProperty("portal.https.port");
        for (String s : SSL) {
            System.clearProperty("javax.net.ssl." + s);
            System.clearProperty("jetty." + s);
        }
    }

    @After
    public void restore() throws Exception {
        if (server != null)
            server.stop();
        System.setProperties(saved);
    }

    /**
     * Sets each javax.net.ssl setting to the path /v/<name>, skipping the one named by except;
     * null skips none.
     */
    private static void setSsl(String except) {
        for (String s : SSL)
            if (!s.equals(except))
                System.setProperty("javax.net.ssl." + s, "/v/" + s);
    }

    @Test
    public void plainHttpConnectorNeedsThePortalHttpPort() {
        server = new MwsServer();
        // Without portal.http.port the connector is discarded.
        server.addConnector(new ServerConnector(server));
        assertEquals(0, server.getConnectors().length);

        // A port of 0 counts as unset here, although Jetty itself would read 0 as any free port.
        System.setProperty("portal.http.port", "0");
        server.addConnector(new ServerConnector(server));
        assertEquals(0, server.getConnectors().length);

        System.setProperty("portal.http.port", "8585");
        server.addConnector(new ServerConnector(server));
        assertEquals(1, server.getConnectors().length);
    }

    @Test
    public void httpsConnectorNeedsPortAndEverySslSetting() {
        // trustStorePassword is left out, so the SSL connector is refused even with the https port
        // set, while the other settings are still copied to jetty ones.
        setSsl("trustStorePassword");
        System.setProperty("portal.https.port", "8443");
        server = new MwsServer();
        server.addConnector(new ServerConnector(server, new SslContextFactory.Server()));
        assertEquals(0, server.getConnectors().length);
        assertEquals("/v/keyStore", System.getProperty("jetty.keyStore"));

        setSsl(null);
        // Now every setting is present but the port is missing, which also refuses the connector.
        System.clearProperty("portal.https.port");
        server = new MwsServer();
        server.addConnector(new ServerConnector(server, new SslContextFactory.Server()));
        assertEquals(0, server.getConnectors().length);

        System.setProperty("portal.https.port", "8443");
        // Added to the same server once the port is set, so the port is read when addConnector
        // runs, not only at construction.
        server.addConnector(new ServerConnector(server, new SslContextFactory.Server()));
        assertEquals(1, server.getConnectors().length);
    }

    @Test
    public void jettySslSettingsWinOverJavaxOnes() {
        setSsl("keyStore");
        System.setProperty("jetty.keyStore", "/own/keys");
        System.setProperty("javax.net.ssl.trustStore", "/v/trustStore");

        server = new MwsServer();

        assertTrue(server.sslEnabled);
        assertEquals("/own/keys", System.getProperty("jetty.keyStore"));
        // Copied from javax.net.ssl because no jetty value existed for it.
        assertEquals("/v/trustStorePassword", System.getProperty("jetty.trustStorePassword"));

        System.clearProperty("jetty.keyStore");
        // Once jetty.keyStore is cleared, no keystore setting exists under either prefix, because
        // javax.net.ssl.keyStore was never set.
        assertFalse(new MwsServer().sslEnabled);
    }

    @Test
    public void requestsCarryTheRootContextOfTheServer() throws Exception {
        // MwsServer(0) comes with its own connector on a free port, unlike the no-argument
        // constructor used above.
        server = new MwsServer(0);
        server.setAttribute("com.zallador.mws.root.context", "/mws");
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse resp) throws IOException {
                // Marks the request handled so Jetty does not go on to answer 404.
                base.setHandled(true);
                resp.getWriter().write(String.valueOf(req.getAttribute("com.zallador.mws.root.context")));
            }
        });
        server.start();
        int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();

        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + "/x").openConnection();
        try {
            // The attribute set on the server shows up on the request.
            assertEquals("/mws", new String(c.getInputStream().readAllBytes(), "UTF-8"));
        } finally {
            c.disconnect();
        }
    }
}
