/*
 * Integration checks against a running portal server, which is started once before any test,
 * driven over HTTP as an admin client, and inspected directly through JDBC on its PostgreSQL
 * database. Each test writes XML scripts or archives into one shared temp directory and hands
 * their absolute paths to server commands (xmlImport, installComponent, datasource and alias
 * commands), then confirms the outcome through an XML export or a database row. Some tests run the
 * export tool or the database checker as separate JVM processes. Others talk to the
 * database-backed JMS directly.
 */
package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicSession;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talrero.portal.jms.db.DbJMSClient;
import com.talrero.portal.service.sql.core.ConnectionManager;

/** Installs, XML import, export and import, datasources, events and caches. */
public class InstallChecks {

    /**
     * Context alias that every import script nests its test folder under; the aliases it creates
     * (it.xmlimport, it.sy and so on) are then used as export roots.
     */
    private static final String ROOT = "/meta/default/folder/0000000002";

    /**
     * Shared temp directory, set once in server(); write() and the test bodies place scripts,
     * recordings, archives and logs here, and their paths are passed to the server as they are.
     */
    private static File dir;

    @BeforeClass
    public static void server() throws Exception {
        // The server must be up before the directory is used by any test, since every test talks
        // to it.
        PortalServer.start();
        dir = Files.createTempDirectory("installchecks").toFile();
    }

    /** A client logged in as sysadmin, and its form token. */
    static PortalServer.Client admin(String[] token) throws Exception {
        // The caller's one-element array receives the token, because the return value is taken by
        // the client itself.
        PortalServer.Client c = new PortalServer.Client();
        // A single GET both logs in through the query parameters and returns the form token as
        // text; trim drops surrounding whitespace such as a trailing newline, so the token can be
        // posted back as axsrft.
        token[0] = c.get("/?command=getAXSRFT&serializeResult=text&username=sysadmin&password=manage").body.trim();
        return c;
    }

    static File write(String name, String text) throws Exception {
        // Files.write with no options creates the file or truncates an existing one, so a rerun
        // replaces the previous content.
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Runs an xmlImport script file on the server. */
    static PortalServer.Reply xmlImport(PortalServer.Client c, String token, File script) throws Exception {
        // The status is not checked here; callers that care assert on the returned reply.
        return c.post("/", "command", "xmlImport", "importFile", script.getPath(), "axsrft", token);
    }

    /** The export tool (system.export.Main) run as its user runs it; its output, then its exit code. */
    static String[] tool(String... args) throws Exception {
        // Runs the same java binary with the test's own class path, passing the HTTP port property
        // or 8585 when it is unset; the tool's arguments follow the main class name.
        List<String> cmd = new ArrayList<>(Arrays.asList(PortalServer.JAVA, "-cp", System.getProperty("java.class.path"),
            "-Dportal.http.port=" + Integer.getInteger("portal.http.port", 8585), "com.talrero.portal.system.export.Main"));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr into stdout lets one read drain both streams, and reading to the end
        // before waiting keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // If the two minutes pass without an exit, the exitValue call below throws
        // IllegalThreadStateException instead of returning a code.
        p.waitFor(2, TimeUnit.MINUTES);
        // Index 0 is the combined output and index 1 the exit code as a decimal string, for
        // example "1".
        return new String[] {out, Integer.toString(p.exitValue())};
    }

    static String exportAsXml(PortalServer.Client c, String ref) throws Exception {
        // exportAcls=true puts the ACE entries into the export, which the access check in the
        // first test relies on.
        return c.get("/?command=exportDataAsXML_wm_migration&serializeResult=xml&exportAcls=true&exportRoot=" + ref).body;
    }

    @Test
    public void xmlImportBuildsFoldersAliasesAndAccess() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // One folder with an alias, an ACE granting Everyone READ, and one nested child folder;
        // all three show up in the export if the import worked.
        File script = write("xmlimport.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it xmlimport\" alias=\"it.xmlimport\">"
            + "<ace uid=\"Everyone\" action=\"add\"><right name=\"READ\" grant=\"true\"/></ace>"
            + "<folder name=\"xmlimport child\"/></folder></context></CONFIG>");
        assertEquals(200, xmlImport(c, t[0], script).status);
        String xml = exportAsXml(c, "it.xmlimport");
        // The uid is matched on the lowercased export, so the check passes whatever case the
        // export uses for Everyone.
        assertTrue(xml, xml.contains("alias=\"it.xmlimport\"") && xml.contains("name=\"xmlimport child\"") && xml.toLowerCase().contains("uid=\"everyone\""));
    }

    /** A sync import deletes the children it does not name, and keeps one it skips with unless="exists". */
    @Test
    public void syncImportKeepsAChildSkippedAsExisting() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // Setup import creating two children; its status is not asserted, only the effect of the
        // sync import that follows.
        xmlImport(c, t[0], write("sy.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it sy\" alias=\"it.sy\">"
            + "<folder name=\"sy keep\"/><folder name=\"sy gone\"/></folder></context></CONFIG>"));
        // The sync script names only "sy keep", so "sy gone" is expected to be deleted, while "sy
        // keep" is kept although unless="exists" skips it.
        assertEquals(200, xmlImport(c, t[0], write("sysync.xml", "<CONFIG><mode type=\"sync\"><context alias=\"it.sy\">"
            + "<folder name=\"sy keep\" unless=\"exists\"/></context></mode></CONFIG>")).status);
        String xml = exportAsXml(c, "it.sy");
        assertTrue(xml, xml.contains("name=\"sy keep\"") && !xml.contains("sy gone"));
    }

    @Test
    public void recordedStateIsRolledBack() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        xmlImport(c, t[0], write("rr.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it rr\" alias=\"it.rr\">"
            + "<folder name=\"rr child\" description=\"v1\"/></folder></context></CONFIG>"));
        // Written now but only applied after recording starts, so the recording covers the change
        // from v1 to v2.
        File change = write("rrchange.xml", "<CONFIG><context alias=\"it.rr\"><folder name=\"rr child\" description=\"v2\"/></context></CONFIG>");
        File recording = new File(dir, "rr.cdp");
        // The record step must run before the change script; a rollback can then only restore the
        // state from when recording began.
        xmlImport(c, t[0], write("rrrecord.xml", "<CONFIG><record componentLocation=\"" + change + "\" recordingFile=\"" + recording + "\"/></CONFIG>"));
        xmlImport(c, t[0], change);
        // Confirms the change took effect, so that the v1 check after rollback proves something
        // was undone.
        assertTrue(exportAsXml(c, "it.rr").contains("description=\"v2\""));
        assertEquals(200, xmlImport(c, t[0], write("rrback.xml", "<CONFIG><rollback recordingLocation=\"" + recording + "\"/></CONFIG>")).status);
        assertTrue(exportAsXml(c, "it.rr").contains("description=\"v1\""));
    }

    @Test
    public void xmlImportRefusesAMissingScriptOrRole() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // none.xml is never written, so the server is given a path to a file that does not exist.
        PortalServer.Reply r = xmlImport(c, t[0], new File(dir, "none.xml"));
        assertEquals(500, r.status);
        // an update of a role that is not there names the role
        r = xmlImport(c, t[0], write("norole.xml", "<CONFIG><mode type=\"update\"><role idname=\"norole\"/></mode></CONFIG>"));
        assertTrue(r.body, r.body.contains("POP.002.0087"));
    }

    @Test
    public void exportToolWritesAFolderAndImportBringsItBack() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        xmlImport(c, t[0], write("exported.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it exported\" alias=\"it.exported\">"
            + "<folder name=\"exported child\"/></folder></context></CONFIG>"));
        // The description file lists the aliases to export, one per line.
        File desc = write("exporteddesc.txt", "it.exported\n");
        // Arguments are the mode, the description file, an output directory name and the admin
        // credentials.
        String[] export = tool("export", desc.getPath(), "exportedout", "sysadmin", "manage");
        assertTrue(export[0], export[0].contains("Exported 1 item(s)"));
        // info.properties maps each exported alias to an item name; with one alias the whole file
        // is the single line it.exported=item1, and trim drops the newline.
        assertEquals("it.exported=item1", new String(Files.readAllBytes(new File(dir, "exportedout/info.properties").toPath())).trim());

        // The folder is deleted so that finding the child again after the tool's import can only
        // come from that import.
        xmlImport(c, t[0], write("exporteddel.xml", "<CONFIG><context alias=\"" + ROOT + "\"><delete name=\"it exported\"/></context></CONFIG>"));
        assertTrue(!exportAsXml(c, "it.exported").contains("exported child"));
        String[] imp = tool("import", new File(dir, "exportedout/info.properties").getPath(), "sysadmin", "manage");
        assertTrue(imp[0], imp[0].contains("Imported 1 file(s)"));
        assertTrue(exportAsXml(c, "it.exported").contains("name=\"exported child\""));
    }

    @Test
    public void importToolRefusesAMissingInfoFile() throws Exception {
        // The file is never created, so the tool gets an info path that does not exist.
        String[] imp = tool("import", new File(dir, "missing.properties").getPath(), "sysadmin", "manage");
        // The exit code is compared as the string "1"; the tool's output is the failure message.
        assertEquals(imp[0], "1", imp[1]);
    }

    /** Whether the system alias is live in the portal database (TBLCACHEHASH type 2). */
    static boolean aliasValid(String key) throws Exception {
        // Each database helper opens its own connection, closed by try-with-resources, so checks
        // see only committed state.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             PreparedStatement q = db.prepareStatement("SELECT 1 FROM TBLCACHEHASH WHERE IDCACHETYPE = 2 AND KEYNAME = ? AND ISVALID = 1")) {
            q.setString(1, key);
            try (ResultSet r = q.executeQuery()) {
                // True as soon as one matching row exists; no row means the alias is absent or not
                // marked valid.
                return r.next();
            }
        }
    }

    /**
     * Builds the flat name/value list that post sends as form fields; the same dsn goes in both
     * dsn and origName.
     */
    static String[] dataSource(String command, String dsn, String providerClass, String token) {
        // params carries newline-separated KEY=VALUE lines for the URL, driver and login of the
        // second database.
        return new String[] {"command", command, "dsn", dsn, "origName", dsn, "displayName", "IT second database",
            "serverType", "postgresql", "sqlWorkerClass", "com.talrero.portal.service.sql.core.BaseSqlWorker",
            "connProviderClass", providerClass, "axsrft", token,
            "params", "URL=jdbc:postgresql://localhost:5432/portaldir\nDRIVER=org.postgresql.Driver\nUSER=portal\nPASSWORD=portal"};
    }

    @Test
    public void dataSourceIsRegisteredUpdatedAndUnregistered() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        String pool = "com.talrero.portal.service.sql.core.provider.pool.PooledConnectionProvider";
        assertEquals(200, c.post("/", dataSource("registerDataSource", "itds", pool, t[0])).status);
        // Registration should leave a valid cache-hash row under the key mws.datasource plus the
        // dsn.
        assertTrue(aliasValid("mws.datasource.itds"));
        assertEquals(200, c.post("/", dataSource("updateDataSource", "itds", pool, t[0])).status);
        // Unregistration needs only the dsn and the token, not the full form.
        assertEquals(200, c.post("/", "command", "unregisterDataSource", "dsn", "itds", "axsrft", t[0]).status);
        assertTrue(!aliasValid("mws.datasource.itds"));
    }

    @Test
    public void dataSourceWithAnUnknownProviderIsRefused() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // A provider class that cannot be found should fail the registration with 500.
        assertEquals(500, c.post("/", dataSource("registerDataSource", "itbad", "no.such.Provider", t[0])).status);
        // A refused registration must leave no valid alias row behind.
        assertTrue(!aliasValid("mws.datasource.itbad"));
    }

    /** Whether the install registry's folder for xml components (folder.install.xml, seed thing 712) lists the name. */
    static boolean registered(String name) throws Exception {
        // Joins the container relation to the item names, so a match means an item with that name
        // sits directly in container 712.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             PreparedStatement q = db.prepareStatement("SELECT 1 FROM TBLREL_CONTAINER R JOIN TBLTHINGNAME N ON N.IDTHING = R.IDTHINGITEM"
                 + " WHERE R.IDTHINGCONTAINER = 712 AND N.ITEMNAME = ?")) {
            q.setString(1, name);
            try (ResultSet r = q.executeQuery()) {
                return r.next();
            }
        }
    }

    @Test
    public void xmlComponentIsInstalledLookedUpAndUninstalled() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        File comp = write("itcomp.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it installed\" alias=\"it.installed\"/></context></CONFIG>");
        // The component is the plain XML script itself, registered under its file name itcomp.xml.
        assertEquals(200, c.post("/", "command", "installComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
        assertTrue(registered("itcomp.xml"));
        assertTrue(exportAsXml(c, "it.installed").contains("name=\"it installed\""));
        // The lookup uses the same file path as the install.
        assertEquals(200, c.get("/?command=lookupComponent&componentLocation=" + comp.getPath()).status);
        assertEquals(200, c.post("/", "command", "uninstallComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
        // After uninstall the name must be gone from the registry folder.
        assertTrue(!registered("itcomp.xml"));
    }

    // a deleted user's portal user and an uninstalled portlet's type are destroyed; their names and descriptors
    // (TBLTHINGNAME, TBLINFO) go with them, so the database checker finds no broken reference
    @Test
    public void databaseCheckerFindsNothingLeftByAUserDeleteAndAnUninstall() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // A base-36 timestamp keeps the name unique across runs; for example, 1000 ms gives
        // 27*36+28, that is "rs", and the name "itgoners".
        String name = "itgone" + Long.toString(System.currentTimeMillis(), 36);
        // %3D is the URL encoding of "=", so the principal URI ends in uid= followed by the name.
        String user = "/directory/system/user/uid%3D" + name;
        assertEquals(200, c.post("/?command=createPrincipal", "dirServiceID", "/meta/default/wm_xt_sysdirsvc/0000000041",
            "type", "0", "uid", name, "principalProps", "firstName=Gone", "password", "gone-pw1", "axsrft", t[0]).status);
        // The user is initialized before deletion, so there is a portal user whose delete must
        // take its names and descriptors along.
        assertEquals(200, c.post("/?command=initializePrincipal", "principalURI", user, "axsrft", t[0]).status);
        assertEquals(200, c.post("/?command=deletePrincipal", "principalURI", user, "axsrft", t[0]).status);
        File pdp = new File(dir, name + ".pdp");
        // Builds a minimal portlet archive in memory order: a manifest naming the bundle, a
        // portlet.xml declaring one portlet by the unique name, and a wm-portlet.xml for the same
        // name.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(pdp))) {
            for (String[] entry : new String[][] {{"META-INF/MANIFEST.MF", "Manifest-Version: 1.0\nBundle-SymbolicName: " + name + "\n"},
                {"WEB-INF/portlet.xml", "<portlet-app xmlns=\"http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd\" version=\"1.0\">"
                    + "<portlet><portlet-name>" + name + "</portlet-name><portlet-class>com.talrero.portal.portlet.impl.wm_htmltext.Htmltext"
                    + "</portlet-class></portlet></portlet-app>"},
                {"WEB-INF/wm-portlet.xml", "<wm-portlet-app><wm-portlet><portlet-name>" + name + "</portlet-name></wm-portlet></wm-portlet-app>"}}) {
                // putNextEntry closes the previous entry, and closing the stream finishes the
                // archive, so no explicit closeEntry is needed.
                zip.putNextEntry(new java.util.zip.ZipEntry(entry[0]));
                zip.write(entry[1].getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.post("/", "command", "installComponent", "componentLocation", pdp.getPath(), "axsrft", t[0]).status);
        assertEquals(200, c.post("/", "command", "uninstallComponent", "componentLocation", pdp.getPath(), "axsrft", t[0]).status);
        // Runs the checker through the server's launcher with its main class as a system property;
        // its stdout goes to checker.log in the temp directory.
        Process checker = PortalServer.launcher(Arrays.asList("-Dportal.node.name=default",
            "-Dmain.class=com.talrero.portal.system.impl.DockerDatabaseChecker")).redirectOutput(new File(dir, "checker.log")).start();
        // waitFor returns false on timeout, so a hung checker fails here instead of at exitValue.
        assertTrue(checker.waitFor(2, TimeUnit.MINUTES));
        // On a nonzero exit the assertion message is the integrity report from the server's logs,
        // which lists what the checker found.
        assertEquals(new String(Files.readAllBytes(new File(PortalServer.home(),
            "server/default/logs/snapshots/db_integrity_report.txt").toPath())), 0, checker.exitValue());
    }

    @Test
    public void componentOfAnUnknownTypeIsRefused() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // A .txt file whose content is plain text, for which no component type should match.
        File comp = write("itcomp.txt", "not a component");
        assertEquals(500, c.post("/", "command", "installComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
        assertTrue(!registered("itcomp.txt"));
    }

    // caches
    static void setAliasValid(String key, int valid) throws Exception {
        // Flips the row's ISVALID flag directly; JDBC connections auto-commit by default, so the
        // server sees the change at once.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             PreparedStatement u = db.prepareStatement("UPDATE TBLCACHEHASH SET ISVALID = ? WHERE IDCACHETYPE = 2 AND KEYNAME = ?")) {
            u.setInt(1, valid);
            u.setString(2, key);
            u.executeUpdate();
        }
    }

    @Test
    public void aliasCacheServesFromMemoryUntilRemovalFlushesIt() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // The timestamp keeps the alias key unique per run.
        String key = "it.cache." + System.currentTimeMillis();
        // the alias's URL opens its target through the alias cache
        String lookup = "/" + key;
        assertEquals(200, c.post("/", "command", "createAlias", "source", key, "target", ROOT, "axsrft", t[0]).status);
        assertEquals(200, c.get("/?command=lookupAlias&key=" + key).status);
        // The first request through the alias URL fills the server's alias cache.
        assertEquals(200, c.get(lookup).status);
        setAliasValid(key, 0);
        // The row is now marked invalid, so a 200 here can only come from the cached entry.
        assertEquals("the filled cache answers without the row", 200, c.get(lookup).status);
        // The flag is set back before removal so that the removal starts from the row as it was
        // created.
        setAliasValid(key, 1);
        assertEquals(200, c.post("/", "command", "removeAlias", "key", key, "axsrft", t[0]).status);
        // After removal the row is no longer valid and the URL no longer resolves.
        assertTrue(!aliasValid(key) && c.get(lookup).status == 404);
        assertEquals(200, c.post("/", "command", "FlushPresentationCache", "axsrft", t[0]).status);
        assertEquals(200, c.post("/", "command", "flushPortletCache", "axsrft", t[0]).status);
    }

    // The cluster-wide lock: installComponent takes the install lock on the component's thing
    // under "Component Install Locks" in folder.system (T_TASK_LOCK row); a lock another node left behind holds the
    // install back until it expires.
    static long sql(String query, Object... args) throws Exception {
        // Runs any statement with positional parameters bound in order through setObject.
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             PreparedStatement q = db.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                q.setObject(i + 1, args[i]);
            }
            // Only statements beginning with uppercase SELECT are run as queries; anything else
            // runs as an update and returns the affected row count.
            if (!query.startsWith("SELECT")) {
                return q.executeUpdate();
            }
            try (ResultSet r = q.executeQuery()) {
                // Returns the first column of the first row as a long, or -1 when there is no row.
                return r.next() ? r.getLong(1) : -1;
            }
        }
    }

    @Test
    public void installWaitsForAClusterLockHeldElsewhereAndReleasesItsOwn() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        File comp = write("itlock.xml", "<CONFIG><context alias=\"" + ROOT + "\"><folder name=\"it lock\"/></context></CONFIG>");
        assertEquals(200, c.post("/", "command", "installComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
        // Finds the thing for the component's name inside the folder named Component Install
        // Locks; the first install has to have created it.
        long lockThing = sql("SELECT N.IDTHING FROM TBLTHINGNAME N JOIN TBLREL_CONTAINER R ON R.IDTHINGITEM = N.IDTHING"
            + " JOIN TBLTHINGNAME F ON F.IDTHING = R.IDTHINGCONTAINER WHERE F.ITEMNAME = 'Component Install Locks' AND N.ITEMNAME = ?", "itlock.xml");
        assertTrue(lockThing > 0);
        // No lock row may remain after the first install finishes.
        assertEquals(-1, sql("SELECT TASK_ID FROM T_TASK_LOCK WHERE TASK_ID = ?", (int) lockThing));
        long now = System.currentTimeMillis();
        // Fakes a lock held by another source that expires 4000 ms from now; the long id is
        // narrowed to int for the TASK_ID column.
        sql("INSERT INTO T_TASK_LOCK (SOURCE_ID, TASK_ID, CREATED_DATE, EXPIRED_DATE) VALUES (?, ?, ?, ?)", 7, (int) lockThing, now, now + 4000);
        assertEquals(200, c.post("/", "command", "installComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
        // Because the fake lock expires 4000 ms after now, at least 3000 ms must pass before the
        // install can finish.
        assertTrue("waited for the other holder", System.currentTimeMillis() - now >= 3000);
        // The install must remove its own lock row once it is done.
        assertEquals(-1, sql("SELECT TASK_ID FROM T_TASK_LOCK WHERE TASK_ID = ?", (int) lockThing));
        assertEquals(200, c.post("/", "command", "uninstallComponent", "componentLocation", comp.getPath(), "axsrft", t[0]).status);
    }

    // The JMS emulation on the portal database (DbJMSClient, its PostgreSQL runtime) carries a
    // queue and a topic message through the T_JMS_* tables, on the queue and topic names dbJMS.xml declares (the
    // request queue of jmsTransport, which no node reads on database JMS; the topic also carries the server's events).
    @Test
    public void dbJmsCarriesAQueueAndATopicMessage() throws Exception {
        // The JMS client reads the portal database through ConnectionManager, so it is initialized
        // in this VM first.
        ConnectionManager.init("postgresql", "localhost", "portal", "portal", "portal");
        BlockingQueue<Object> got = new LinkedBlockingQueue<>();
        // Puts the payload, or the JMSException raised while reading it, into the queue, so a
        // failure shows in the assertion message.
        MessageListener listener = m -> {
            try {
                got.add(((ObjectMessage) m).getObject());
            } catch (JMSException e) {
                got.add(e);
            }
        };
        QueueConnection qc = DbJMSClient.createQueueFactory("it.node.dbjms", null).createQueueConnection();
        TopicConnection tc = DbJMSClient.createTopicFactory("it.node.dbjms", null).createTopicConnection();
        try {
            QueueSession qs = qc.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
            Queue queue = qs.createQueue("com.talrero.caf.command.request.queue");
            qs.createReceiver(queue).setMessageListener(listener);
            TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = ts.createTopic("com.talrero.portal.event.msg.topic");
            ts.createSubscriber(topic).setMessageListener(listener);
            // Delivery to the listeners starts only after start(), so both connections are started
            // before anything is sent.
            qc.start();
            tc.start();
            qs.createSender(queue).send(qs.createObjectMessage("dbjms queue"));
            ts.createPublisher(topic).publish(ts.createObjectMessage("dbjms topic"));
            List<Object> both = new ArrayList<>();
            // Collects messages until both payloads have arrived or none arrives for 30 s; the
            // topic may also bring other events, which are kept in the list too.
            while (!(both.contains("dbjms queue") && both.contains("dbjms topic"))) {
                Object m = got.poll(30, TimeUnit.SECONDS);
                if (m == null) {
                    break;
                }
                both.add(m);
            }
            assertTrue(both.toString(), both.contains("dbjms queue") && both.contains("dbjms topic"));
        } finally {
            // Both connections are closed even when the assertion fails.
            qc.close();
            tc.close();
        }
    }

    // What the code shows a user of the cluster is the start report of runtimeStatus: this node of
    // cluster.xml and its roles (POP.001.0004, POP.001.0005).
    @Test
    public void runtimeStatusNamesTheNodeAndItsClusterRoles() throws Exception {
        String[] t = new String[1];
        // The token array is only filled by admin(); the status request itself needs no token.
        String status = admin(t).get("/?command=runtimeStatus&serializeResult=text").body;
        assertTrue(status, status.contains("Node \"default\"") && status.contains("role: taskengine")
            && status.contains("role: autodeploy"));
    }

    // With useDbJms (cluster.xml) the server publishes its events on the DB topic and reads the other
    // nodes' events there; a cache event of another node (this test, another VM) that flushes an alias reaches
    // the server's AliasCache, whose filled entry goes, so the next request for the alias (its URL) reads the row
    // made invalid meanwhile.
    @Test
    public void remoteCacheEventOverDbJmsFlushesTheAliasCache() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        String key = "it.dbjms." + System.currentTimeMillis();
        String lookup = "/" + key;
        assertEquals(200, c.post("/", "command", "createAlias", "source", key, "target", ROOT, "axsrft", t[0]).status);
        // Fills the server's alias cache with an entry for the new alias.
        assertEquals(200, c.get(lookup).status);
        setAliasValid(key, 0);
        // The row is invalid now, so a 200 proves the answer came from the cache.
        assertEquals("served from the filled cache", 200, c.get(lookup).status);
        // Called here as well because JUnit does not fix the order of tests, so the other JMS test
        // may not have run first in this VM.
        ConnectionManager.init("postgresql", "localhost", "portal", "portal", "portal");
        // Builds a cache event for AliasCache with operation 4 and a key for the alias.
        com.talrero.portal.service.cache.impl.CacheEvent flush = new com.talrero.portal.service.cache.impl.CacheEvent();
        flush.cacheName = "AliasCache";
        flush.operation = 4;
        com.talrero.portal.service.cache.impl.AliasKey aliasKey = new com.talrero.portal.service.cache.impl.AliasKey();
        aliasKey.initialize(key);
        flush.cacheKey = aliasKey;
        // A different client id from the other JMS test, so the event comes from a separate node
        // identity.
        TopicConnection tc = DbJMSClient.createTopicFactory("it.node.dbjms.remote", null).createTopicConnection();
        try {
            TopicSession ts = tc.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = ts.createTopic("com.talrero.portal.event.msg.topic");
            tc.start();
            // The event is serialized with ObjectUtil.save and sent as the object payload of the
            // message.
            ts.createPublisher(topic).publish(ts.createObjectMessage(com.talrero.rtl.util.ObjectUtil.save(flush)));
        } finally {
            tc.close();
        }
        boolean flushed = false;
        // Polls once a second for up to 30 s; a 404 means the cached entry was dropped and the
        // invalid row was read.
        for (int i = 0; i < 30 && !flushed; i++) {
            Thread.sleep(1000);
            flushed = c.get(lookup).status == 404;
        }
        // Cleanup runs before the assertion so the alias is removed even when the flush never
        // arrived.
        setAliasValid(key, 1);
        c.post("/", "command", "removeAlias", "key", key, "axsrft", t[0]);
        assertTrue("the remote flush reached the server's cache", flushed);
    }

    // Installing wm_cafshared.war registers its runtime config (CafAppConfig); an xmlImport
    // runtime_config is merged into it and persisted, and the next one starts from the stored content.
    @Test
    public void runtimeConfigOfAnInstalledWarIsMergedAndStored() throws Exception {
        String[] t = new String[1];
        PortalServer.Client c = admin(t);
        // The first import adds a context parameter p1; its status is not asserted.
        xmlImport(c, t[0], write("rc1.xml", "<CONFIG><runtime_config appName=\"wm_cafshared\"><contextparams>"
            + "<entry key=\"it.runtime.param\" value=\"p1\"/></contextparams></runtime_config></CONFIG>"));
        // The second import adds only an env entry e1, so finding p1 too in the stored file shows
        // it was merged onto the content kept from the first import.
        assertEquals(200, xmlImport(c, t[0], write("rc2.xml", "<CONFIG><runtime_config appName=\"wm_cafshared\"><enventries>"
            + "<entry key=\"it.runtime.env\" ftype=\"java.lang.String\" fvalue=\"e1\"/></enventries></runtime_config></CONFIG>")).status);
        try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             PreparedStatement ps = db.prepareStatement("SELECT convert_from(m.file_content, 'UTF8') FROM mws_content m, tblcontent c"
                 + " WHERE c.origfilename = ? AND c.url = '/content/system/' || m.file_uri")) {
            ps.setString(1, "wm_cafshared.xml");
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            String xml = rs.getString(1);
            assertTrue(xml, xml.contains("<param-value>p1</param-value>") && xml.contains("<env-entry-value>e1</env-entry-value>"));
        }
    }
}
