/*
 * Builds command URLs for a portal server, sends them over HTTP or HTTPS, and turns each response
 * body back into an object. getFrontEndUrl works out the server's base URL once and caches it in a
 * static field. It tries system properties first, then cluster.xml (calling init to set up the
 * config locator and database connection when that file cannot be found), then a fixed local
 * default. When the URL is https, it also installs a JVM-wide default hostname verifier.
 * constructCommandURL adds query parameters to that base, connect fetches the result through
 * ObjectUtil.load, and getAXSRFT chains the two.
 */
package com.talrero.portal.system.impl;

import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.rtl.encode.URLEncoder;
import com.talrero.rtl.locator.impl.ClusterConfigLocator;
import com.talrero.rtl.locator.impl.StreamLocatorFactory;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.ObjectUtil;
import com.talrero.rtl.util.PathUtil;
import com.talrero.rtl.util.xml.XMLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility methods for sending system control commands to the server.
 */
public class SystemControlUtil {
    public static final String KEYSTORE_FILE = "keystore.file";
    public static final String DEMO_KEYSTORE = "demo.keystore";
    public static final String PROPERTY_TRUST_STORE_LOCATION = "javax.net.ssl.trustStore";
    
    /**
     * The config:/ prefix is resolved through the stream locators; init maps it to the config
     * folder under the server.home system property.
     */
    private static final String CONFIG_CLUSTER_XML = "config:/cluster.xml";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String _127_0_0_1 = "127.0.0.1";
    private static final String PROPERTY_PORTAL_HTTP_HOST = "portal.http.host";
    private static final String PROPERTY_PORTAL_HTTP_PORT = "portal.http.port";
    private static final String PROPERTY_PORTAL_NODE_NAME = "portal.node.name";
    private static final String ATTR_PORT = "port";
    private static final String ATTR_HOST = "host";
    private static final String MWS_ROOT_CONTEXT = "contextPath";
    private static final String ATTR_FRONT_END_URL = "frontEndUrl";
    private static final String MASTER_NODE = "master";
    private static final String XPATH_FRONT_URL_URL = "//Cluster/Category[@name='segments']/Component[@name='default']";
    private static final String XPATH_PROTOCOL_PROPS_1 = "//Cluster/Category[@name='servers']/Component[@name='";
    private static final String XPATH_PROTOCOL_PROPS_2 = "']/Properties[@name='";
    private static final String XPATH_PROTOCOL_PROPS_3 = "']";
    
    /**
     * Set on the first getFrontEndUrl call and never cleared here, so later changes to the
     * properties or to cluster.xml have no effect on it.
     */
    private static String frontEndUrl;
    
    /**
     * The connection manager config property is set before ConnectionManager.init so that it reads
     * mws.db.xml; the ClusterConfigLocator is then registered so that config:/ paths resolve under
     * server.home/config.
     */
    public static void init() throws Exception {
        System.out.println("loading configuration from MWS database...");
        FileUtil.getStreamLocatorFactory().init(null);
        System.setProperty("sled.connectionmanager.config", "config:/mws.db.xml");
        ConnectionManager.init();
        String root = System.getProperty("server.home");
        StreamLocatorFactory.getStreamLocatorFactory().registerLocator(
                ClusterConfigLocator.class.getName(), "config:/", PathUtil.appendPath(root, "config"));
    }
    
    /**
     * Does nothing; the trust store is left to the JVM defaults.
     * 
     * @throws IOException  declared for callers, never thrown
     */
    public static void setupTrustStore() throws IOException {
    }
    
    /** URL to the real server */
    public static String constructCommandURL(Map<String,?> args, String commandName) throws Exception {
        // Passes no credentials, so no username or password parameters are added.
        return constructCommandURL(args, commandName, getFrontEndUrl(), null, null);
    }

    /** URL to the real server */
    public static String constructCommandURL(Map<String,?> args, String commandName, 
            String remoteHostFrontEndURL, String username, String password) throws Exception {
        // Copying leaves the caller's map unchanged; a caller's "command" entry is overwritten,
        // and HashMap iteration leaves the parameter order undefined.
        Map<String,Object> args2 = new HashMap<String,Object>(args);
        args2.put("command", commandName);
        // Credentials are added only when both are non-null, and one pair of surrounding double
        // quotes is removed, so "admin" in quotes becomes admin.
        if (username != null && password != null) {
            if (username.charAt(0) == '"' && username.charAt(username.length() - 1) == '"') {
                username = username.substring(1, username.length() - 1);
            }
            if (password.charAt(0) == '"' && password.charAt(password.length() - 1) == '"') {
                password = password.substring(1, password.length() - 1);
            }
            args2.put("username", username);
            args2.put("password", password);
        }
        // Always set, overwriting any caller value of the same name.
        args2.put("serializeResult", "true");
        StringBuffer buffer = new StringBuffer(remoteHostFrontEndURL);
        buffer.append('/');
        boolean addedParam = false;
        // The first parameter is preceded by '?' and each later one by '&'; only values are
        // URL-encoded, and every value must be non-null because toString is called on it.
        for (Iterator<Map.Entry<String,Object>> it = args2.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String,Object> entry = it.next();
            if (addedParam) {
                buffer.append('&');
            } else {
                addedParam = true;
                buffer.append('?');
            }
            buffer.append(entry.getKey());
            buffer.append('=');
            buffer.append(URLEncoder.encoder().encode(entry.getValue().toString()));
        }
        return buffer.toString();
    }
    
    public static String getFrontEndUrl() throws Exception {
        if (frontEndUrl == null) {
            String port = System.getProperty(PROPERTY_PORTAL_HTTP_PORT);
            String host = System.getProperty(PROPERTY_PORTAL_HTTP_HOST, _127_0_0_1);
            if (port != null) {
                URL url = new URL(HTTP, host, Integer.parseInt(port), "");
                frontEndUrl = url.toString();
            } else {
                // If the cluster file is missing at its real location, init registers the locator
                // so that the following getInputStream can resolve config:/cluster.xml.
                File f = new File(FileUtil.getRealLocation(CONFIG_CLUSTER_XML));
                if (!f.exists()) {
                    init();
                }
                InputStream is = FileUtil.getInputStream(CONFIG_CLUSTER_XML);
                if (is != null) {
                    Document doc = XMLUtil.loadDocumentFromInputStream(is);
                    if (doc != null) {
                        Element e;
                        Element elem = doc.getDocumentElement();
                        // The root's contextPath attribute becomes the URL path; DOM returns an
                        // empty string when the attribute is absent.
                        String rootContext = elem.getAttribute(MWS_ROOT_CONTEXT);
                        // the frontEndUrl was manually set in the config file
                        e = XMLUtil.selectElement(elem, XPATH_FRONT_URL_URL);
                        if (e != null) {
                            // The segments/default component's frontEndUrl takes precedence over
                            // the root element's attribute; either may come back empty.
                            frontEndUrl = e.getAttribute(ATTR_FRONT_END_URL);
                        } else {
                            frontEndUrl = elem.getAttribute(ATTR_FRONT_END_URL);
                        }
                        
                        boolean processed = false;
                        // cluster config specifies the front end url
                        String nodeName = System.getProperty(PROPERTY_PORTAL_NODE_NAME, MASTER_NODE);
                        e = XMLUtil.selectElement(elem, XPATH_PROTOCOL_PROPS_1 + nodeName + XPATH_PROTOCOL_PROPS_2 +
                                HTTP + XPATH_PROTOCOL_PROPS_3);
                        if (e != null) {
                            host = e.getAttribute(ATTR_HOST);
                            port = e.getAttribute(ATTR_PORT);
                            int p = Integer.parseInt(port);
                            // A port of zero or below means HTTP is off for this node, so the
                            // https entry for the same node is tried instead.
                            if (p > 0) {
                                URL url = new URL(HTTP, host, p, rootContext);
                                frontEndUrl = url.toString();
                                processed = true;
                            } else {
                                // check to see if there's an ssl port
                                e = XMLUtil.selectElement(elem, XPATH_PROTOCOL_PROPS_1 + nodeName + XPATH_PROTOCOL_PROPS_2 +
                                        HTTPS + XPATH_PROTOCOL_PROPS_3);
                                if (e != null) {
                                    host = e.getAttribute(ATTR_HOST);
                                    port = e.getAttribute(ATTR_PORT);
                                    p = Integer.parseInt(port);
                                    if (p > 0) {
                                        URL url = new URL(HTTPS, host, p, rootContext);
                                        frontEndUrl = url.toString();
                                        processed = true;
                                    }
                                }
                            }
                        }
                        if (!processed) {
                            // cluster config did not specify a front end url.  guess it
                            URL url = new URL(frontEndUrl.isEmpty() ? "http://127.0.0.1:8585" : frontEndUrl);
                            int guessedPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
                            frontEndUrl = url.getProtocol() + "://" + _127_0_0_1 + ":" + guessedPort + rootContext;
                        }
                    }
                } else {
                    // An unreadable cluster.xml leads to this fixed default.
                    frontEndUrl = "http://127.0.0.1:8585";
                }
            }
            // Runs once, after whichever source set the URL, so the verifier is installed only
            // when the resolved URL uses https.
            URL url = new URL(frontEndUrl);
            if (url.getProtocol().equals(HTTPS)) {
                //Set up a host name verifier that accepts a host name differing from the
                //certificate's as long as both resolve to the same address
                HostnameVerifier hv = new HostnameVerifier() {
                    @Override
                    public boolean verify(String urlHostName, SSLSession session) {
                        try {
                            InetAddress urlHost = InetAddress.getByName(urlHostName);
                            X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                            Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
                            if (altNames != null) {
                                for (List<?> altName : altNames) {
                                    if (altName.get(1) instanceof String && sameAddress(urlHost, (String) altName.get(1))) {
                                        return true;
                                    }
                                }
                            }
                            for (Rdn rdn : new LdapName(cert.getSubjectX500Principal().getName()).getRdns()) {
                                if ("CN".equalsIgnoreCase(rdn.getType()) && sameAddress(urlHost, rdn.getValue().toString())) {
                                    return true;
                                }
                            }
                            return false;
                        } catch (IOException | GeneralSecurityException | NamingException e) {
                            return false;
                        }
                    }
                };
                // As the default verifier, it applies to every HttpsURLConnection created
                // afterwards in the JVM, not only to those opened by this class.
                HttpsURLConnection.setDefaultHostnameVerifier(hv); 
            }            
        }
        return frontEndUrl;
    }
    
    /**
     * Resolves the certificate name and compares it by address with the already resolved URL host;
     * a name that cannot be resolved counts as no match.
     */
    private static boolean sameAddress(InetAddress urlHost, String certHostName) {
        try {
            InetAddress certHost = InetAddress.getByName(certHostName);
            return urlHost.equals(certHost) ||  // if we are on the same machine
                    (urlHost.isAnyLocalAddress() && certHost.isAnyLocalAddress());
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Reads the whole body into memory; an error status makes getInputStream throw. An empty body
     * is returned as the empty byte array itself.
     */
    public static Object connect(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.connect();
        InputStream is = conn.getInputStream();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(4096); 
        FileUtil.copyStream(is, baos);

        byte[] bytes = baos.toByteArray();

        Object result = bytes;
        
        if (bytes != null && bytes.length > 0) {
            result = ObjectUtil.load(bytes);
            // A null from ObjectUtil.load means the body was not a loadable object: the text is
            // printed and null is returned. An HTML body is treated as a sign that the credentials
            // were rejected.
            if (result == null) {
                String r = new String(bytes, StandardCharsets.UTF_8);
                System.err.println("ERROR: INVALID RESPONSE FROM SERVER");
                if (r.toLowerCase().indexOf("<html") != -1) {
                    System.out.println("Probably the supplied credentials did not match.");
                } else {
                    System.err.println(r);
                }
            }
        }

        return result;
    }

    /**
     * Uses an empty argument map and the cached front-end URL; the result is cast to String, so a
     * load failure returns null.
     */
    public static String getAXSRFT() throws Exception {
        String commandURL = SystemControlUtil.constructCommandURL(new HashMap(), "getAXSRFT");
        return (String) SystemControlUtil.connect(commandURL);
    }

}
