/*
 * Drives the portal's command gateway over HTTP as sysadmin and checks each result three ways: the
 * reply's status and headers, the page view of the affected thing, or rows read straight from the
 * portal's PostgreSQL database. signIn must run first, since it fills the shared admin session and
 * token that every helper uses. run, create, upload and multipart send the anti-XSRF token. runs
 * sends none and only asserts a 200, so read commands are judged by a later view or rows call.
 * Each check builds its own things under ROOT, named with the RUN suffix, so runs against the same
 * database do not meet one another's names.
 */
package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portal objects as sysadmin over the command gateway: folders, pages and notes
 * under the root, aliases, portlet actions, uploaded content, versions and schedules. Names carry a per-run suffix,
 * since the database keeps what an earlier run made.
 */
public class PortalObjectsChecks {

    /**
     * Root folder holding every check's things; its id is also the first ten digits of every tree
     * key, as movedFolderTakesItsSubfolderAlong expects.
     */
    static final String ROOT = "/meta/default/folder/0000000002";

    /**
     * 1679616 is 36^4, so the base-36 suffix has one to four characters ("0" up to "zzzz") and
     * cycles about every 28 minutes of wall-clock time.
     */
    static final String RUN = Long.toString(System.currentTimeMillis() % 1679616, 36);

    /**
     * The single sysadmin client all checks share; it is null until signIn has run.
     */
    static PortalServer.Client admin;

    /**
     * Anti-XSRF token of the admin session, sent as the axsrft field by run, create, upload and
     * the check-in in the version check.
     */
    static String token;

    @BeforeClass
    public static void signIn() throws Exception {
        PortalServer.start();
        admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        // trim drops surrounding whitespace of the text reply, so the token can be placed into
        // query strings and form fields as it is.
        token = admin.get("/?command=getAXSRFT&serializeResult=text").body.trim();
    }

    /** Runs a command on the thing at path; pairs are name, value, ... */
    static PortalServer.Reply run(String path, String command, String... pairs) throws Exception {
        // Token and command go in the query string of a GET; the reply comes back unchecked, so
        // callers can assert 303, 500 or 200 as the case needs.
        return admin.get(path + "?command=" + command + "&axsrft=" + token + "&" + PortalServer.Client.form(pairs));
    }

    /** Runs a read command on the thing at path; its result has no serializer, so what it reads is seen elsewhere. */
    static void runs(String path, String command, String... pairs) throws Exception {
        // No axsrft is added here, unlike run.
        PortalServer.Reply r = admin.get(path + "?command=" + command + "&" + PortalServer.Client.form(pairs));
        assertEquals(r.body, 200, r.status);
    }

    /** The page view of the thing at path, as a browser gets it: its metadata, children and notes. */
    static String view(String path) throws Exception {
        PortalServer.Reply r = admin.get(path);
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    /** The database id of the thing at path. */
    static int id(String path) {
        // Parses the last path segment, leading zeros dropped: "/meta/default/folder/0000000340"
        // gives 340; a non-numeric tail throws NumberFormatException.
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    /** What no page shows, read from the portal database: the query's rows, a line each, columns split by tabs. */
    static String rows(String query, Object... args) throws Exception {
        // Opens a fresh connection per call, so each read sees what the server has committed by
        // then.
        StringBuilder s = new StringBuilder();
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             java.sql.PreparedStatement q = db.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args[0] binds the first '?'.
                q.setObject(i + 1, args[i]);
            }
            try (java.sql.ResultSet r = q.executeQuery()) {
                while (r.next()) {
                    for (int c = 1; c <= r.getMetaData().getColumnCount(); c++) {
                        // A SQL NULL comes back as a null String and is appended as the text
                        // "null".
                        s.append(c > 1 ? "\t" : "").append(r.getString(c));
                    }
                    // Every row ends in '\n', so a single value needs trim(), and no rows at all
                    // give "".
                    s.append('\n');
                }
            }
        }
        return s.toString();
    }

    /** Makes a child of the container at path and gives back the new thing's path. */
    static String create(String path, String name, String xtype, String... pairs) throws Exception {
        // The caller's pairs come first and name, xtype and dynReturnUrl follow: two pairs give an
        // array of 8 whose slots 2 to 7 take the fixed six.
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 6);
        System.arraycopy(new String[] {"name", name, "xtype", xtype, "dynReturnUrl", "1"}, 0, all, pairs.length, 6);
        PortalServer.Reply r = run(path, "createChildCommand", all);
        // With dynReturnUrl=1 the create is expected to answer 303, whose Location names the new
        // thing.
        assertEquals(r.body, 303, r.status);
        // getPath keeps only the thing's path, dropping any scheme, host or query from Location.
        return java.net.URI.create(r.header("Location")).getPath();
    }

    @Test
    public void foldersPageAndNoteAreMadeListedMovedAndRenamed() throws Exception {
        // in a folder of their own, whose page view shows only them (the root's view shows every check's things)
        String parent = create(ROOT, "objParent" + RUN, "folder");
        String a = create(parent, "objA" + RUN, "folder");
        String b = create(parent, "objB" + RUN, "folder");
        String page = create(a, "objPage" + RUN, "workspace");
        // listChildren's result is not serialized, so the listing is checked through the page view
        // that follows.
        runs(a, "listChildren");
        assertTrue(view(a).contains("\"name\":\"objPage" + RUN + "\""));
        runs(parent, "matchChildren", "regEx", "obj[AB]" + RUN);
        String matched = view(parent);
        assertTrue(matched, matched.contains("\"name\":\"objA" + RUN + "\"") && matched.contains("\"name\":\"objB" + RUN + "\""));
        // The page made in a is moved into b; the check then finds its uri in b's view.
        assertEquals(200, run(b, "moveThing", "thingID", page, "parentID", b).status);
        assertTrue(view(b).contains("\"uri\":\"" + page + "\""));
        assertEquals(200, run(b, "updateProperties", "name", "objB2" + RUN).status);
        assertTrue(view(parent).contains("\"name\":\"objB2" + RUN + "\""));
        // The note is added to folder a and read back through listNotes and a's view.
        assertEquals(200, run(a, "addNote", "note", "a note " + RUN).status);
        runs(a, "listNotes");
        assertTrue(view(a).contains("\"note\":\"a note " + RUN + "\""));
    }

    @Test
    public void movedFolderTakesItsSubfolderAlong() throws Exception {
        String a = create(ROOT, "objTreeA" + RUN, "folder");
        String b = create(ROOT, "objTreeB" + RUN, "folder");
        String sub = create(a, "objTreeSub" + RUN, "folder");
        assertEquals(200, run(b, "moveThing", "thingID", a, "parentID", b).status);
        // The tree key concatenates ten-digit ids from the root down, e.g. a=1001, b=1002,
        // sub=1003 after the move gives "0000000002000000100200000010010000001003". So moving a
        // rewrites the key of its subfolder too.
        assertEquals(String.format("0000000002%010d%010d%010d", id(b), id(a), id(sub)),
            rows("SELECT TREEKEY FROM TBLTREE WHERE IDTHING = ?", id(sub)).trim());
    }

    @Test
    public void copiedFolderIsPastedThenDeletedAndDestroyed() throws Exception {
        String a = create(ROOT, "objCopy" + RUN, "folder");
        String b = create(ROOT, "objPaste" + RUN, "folder");
        // copyToClipboard then pasteFromClipboard into b makes a copy that keeps the name objCopy.
        assertEquals(200, run(a, "copyToClipboard").status);
        assertEquals(200, run(b, "pasteFromClipboard").status);
        runs(b, "listChildren");
        String copy = view(b);
        assertTrue(copy, copy.contains("\"name\":\"objCopy" + RUN + "\""));
        // `"uri":"` is 7 characters, so +7 lands on the first character of the copy's path. It
        // takes the last uri before the copy's name, which the assertion above guarantees is
        // present.
        int uri = copy.lastIndexOf("\"uri\":\"", copy.indexOf("\"name\":\"objCopy" + RUN + "\"")) + 7;
        String id = copy.substring(uri, copy.indexOf('"', uri));
        // Gives the copy to user thing 45; the view of b must then show that owner.
        assertEquals(200, run("/", "setOwner", "resourceURI", id, "ownerID", "/meta/default/user/0000000045").status);
        assertTrue(view(b).contains("\"ownerID\":\"/meta/default/user/0000000045\""));
        // delete's status is not asserted; the view of b that follows must no longer show the
        // copy's name.
        run(id, "delete");
        assertTrue(!view(b).contains("objCopy" + RUN));
        run("/", "destroy", "resourceURI", id);
        // The first destroy removed the thing, so destroying it again is expected to fail with
        // 500.
        assertEquals(500, run("/", "destroy", "resourceURI", id).status);
    }

    @Test
    public void pageColumnsAreSetAndTheFolderBecomesAWebSpace() throws Exception {
        String page = create(ROOT, "objCols" + RUN, "folder");
        assertEquals(200, run(page, "changeColumns", "columns", "50%,a;50%,b").status);
        assertEquals(200, run("/", "addWebSpace", "webspaceID", page, "alias", "objws" + RUN).status);
        runs("/", "getWebSpaceName", "webspaceID", page);
        // the web space's name opens the page, with its columns
        String space = view("/objws" + RUN);
        // The escaped quotes mean the check looks for value=\"50%\" as it appears inside a quoted
        // string in the page, not as a plain attribute.
        assertTrue(space, space.contains("<title>objCols" + RUN + "</title>") && space.contains("value=\\\"50%\\\""));
        // the registered web spaces' names, kept in the info of webspaces.storage.object (thing 603 of init_data.sql)
        runs("/", "listWebSpaces");
        String webspaces = "SELECT INFO FROM TBLINFO WHERE IDTHING = 603";
        assertTrue(rows(webspaces).contains("objws" + RUN));
        assertEquals(200, run("/", "removeWebSpace", "webspaceID", page).status);
        // After removeWebSpace the alias must be gone from the stored info of thing 603 again.
        assertTrue(!rows(webspaces).contains("objws" + RUN));
    }

    @Test
    public void duplicateNameIsRefused() throws Exception {
        String parent = create(ROOT, "objDups" + RUN, "folder");
        create(parent, "objDup" + RUN, "folder");
        // Without dynReturnUrl, and with the name already taken, the create is expected to fail
        // with 500.
        PortalServer.Reply again = run(parent, "createChildCommand", "name", "objDup" + RUN, "xtype", "folder");
        assertEquals(500, again.status);
        runs(parent, "matchChildren", "regEx", "objDup" + RUN);
        // split treats the text as a regex, but it holds only letters, digits, quotes and a colon,
        // so it matches literally. n matches inside the page give n+1 pieces, so one surviving
        // child gives 1.
        assertEquals(1, view(parent).split("\"name\":\"objDup" + RUN + "\"").length - 1);
    }

    @Test
    public void aliasNamesAFolderAndIsRemoved() throws Exception {
        String folder = create(ROOT, "objAlias" + RUN, "folder");
        assertEquals(200, run("/", "createAlias2", "key", "obj.alias." + RUN, "target", folder).status);
        runs("/", "lookupAlias2", "key", "obj.alias." + RUN);
        // The alias listing is read as JSON and filtered by the folder as target.
        String aliases = "/?command=listAliases2&serializeResult=json&" + PortalServer.Client.form("target", folder);
        assertTrue(admin.get(aliases).body.contains("\"obj.alias." + RUN + "\""));
        // The alias key itself works as a URL path and opens the folder's page.
        PortalServer.Reply page = admin.get("/obj.alias." + RUN);
        assertTrue(page.body, page.body.contains("<title>objAlias" + RUN + "</title>"));
        assertEquals(200, run("/", "removeAlias2", "key", "obj.alias." + RUN).status);
        assertTrue(!admin.get(aliases).body.contains("obj.alias." + RUN));
        // Once the alias is removed, its path no longer resolves and answers 404.
        assertEquals(404, admin.get("/obj.alias." + RUN).status);
    }

    @Test
    public void portletIsMaximizedAndRestoredToItsPage() throws Exception {
        String realm = "/meta/default/wm_securityrealm/0000000342";
        PortalServer.Reply max = run(realm, "maximizePortlet", "maximize", "true");
        assertEquals(303, max.status);
        // Maximizing redirects back to the portlet's own path.
        assertTrue(max.header("Location"), max.header("Location").endsWith(realm));
        PortalServer.Reply restore = run(realm, "maximizePortlet", "maximize", "false");
        assertEquals(303, restore.status);
        // Restoring sends the browser to folder 340 instead of to the portlet.
        assertTrue(restore.header("Location"), restore.header("Location").endsWith("/meta/default/folder/0000000340"));
    }

    /**
     * On the installed portlets: collapse and restore (the user's portlet data is written and read back),
     * wire wm_htmltext's text to wm_emaildeliverer's queue name and unwire it, flush the cache, get the content, and
     * run wm_principalprofileadmin's declared method updateConfig with a property.
     */
    @Test
    public void portletsAreCollapsedWiredFlushedAndRunTheirMethod() throws Exception {
        String html = "/portlet/wm_htmltext";
        assertEquals(200, run(html, "collapsePortlet", "collapse", "true").status);
        assertEquals(200, run(html, "collapsePortlet", "collapse", "false").status);
        // Reads the current queueName field value from the emaildeliverer page, to recognise it
        // later in the htmltext page.
        java.util.regex.Matcher queue = java.util.regex.Pattern.compile("name=\"queueName\" value=\"([^\"]+)\"")
            .matcher(admin.get("/portlet/wm_emaildeliverer").body);
        assertTrue(queue.find());
        // While the wire is in place, the htmltext page must show that queue name.
        assertEquals(200, run(html, "wirePortlet", "portlet_HTMLText", "/portlet/wm_emaildeliverer", "property_HTMLText", "queueName").status);
        assertTrue(admin.get(html).body.contains(queue.group(1)));
        // Wiring to NONE removes the wire, and the queue name must vanish from the page.
        assertEquals(200, run(html, "wirePortlet", "portlet_HTMLText", "NONE").status);
        assertTrue(!admin.get(html).body.contains(queue.group(1)));
        assertEquals(200, run(html, "flushPortletCache").status);
        // the content is the command's result, which it lets no serializer write: it runs and the page follows
        assertEquals(200, admin.get(html + "?command=getPortletContent").status);
        String profiles = "/portlet/wm_principalprofileadmin";
        assertEquals(200, run(profiles, "executePortletMethod", "portletmethod", "updateConfig", "roleAttributeProviders",
            "wm_dbattributes").status);
        // The property passed to updateConfig must come back as the field's value on the profile
        // admin page.
        assertTrue(admin.get(profiles).body.contains("name=\"roleAttributeProviders\" value=\"wm_dbattributes\""));
    }

    /** Uploads text as a content thing into the folder at path, as a browser's form does. */
    static String upload(String path, String name, String text) throws Exception {
        // All fields go into the multipart body, the token included, and the path is the POST
        // target; createChildCommand with xtype content makes the file thing.
        PortalServer.Reply r = multipart(path, "file", name, text, "command", "createChildCommand", "name", name, "xtype", "content",
            "dynReturnUrl", "1", "axsrft", token);
        assertEquals(r.body, 303, r.status);
        return java.net.URI.create(r.header("Location")).getPath();
    }

    @Test
    public void uploadedFileIsStoredAndServed() throws Exception {
        String folder = create(ROOT, "objFiles" + RUN, "folder");
        String file = upload(folder, "hello" + RUN + ".txt", "hello content " + RUN);
        PortalServer.Reply got = admin.get(file);
        assertEquals(200, got.status);
        // The served body must equal the text exactly; the CRLF before the boundary is a
        // delimiter, not part of the file.
        assertEquals("hello content " + RUN, got.body);
    }

    /** Sends a multipart form with one file part; fields are name, value, ... */
    static PortalServer.Reply multipart(String path, String fileField, String fileName, String text, String... fields)
        throws Exception {
        // The boundary is built from RUN, e.g. "----obja1b2"; it must not occur in any field or
        // file text, or the server would split the parts there.
        String boundary = "----obj" + RUN;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fields holds name, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        // The file part is written last and closed with "--boundary--", which ends the form.
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
            + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return admin.send("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    @Test
    public void checkedInVersionIsListedAndAnEarlierOneMadeCurrent() throws Exception {
        String folder = create(ROOT, "objVersions" + RUN, "folder");
        String file = upload(folder, "v" + RUN + ".txt", "first " + RUN);
        // The file is put under versioning, checked out, then checked in with new text and the
        // comment "two".
        assertEquals(200, run(file, "addToVersion").status);
        assertEquals(200, run(file, "checkOut").status);
        // The new text travels as the file part dataToBeCheckedIn.
        assertEquals(200, multipart(file, "dataToBeCheckedIn", "v.txt", "second " + RUN, "command", "checkIn", "versionComment",
            "two", "axsrft", token).status);
        assertEquals("second " + RUN, admin.get(file).body);
        runs(file, "listVersions");
        // the versions are the children of the thing's version folder (TBLVERSION.RESOURCEID); the check-in's comment is in its info
        String versions = view("/meta/default/folder/" + rows("SELECT LPAD(RESOURCEID, 10, '0') FROM TBLVERSION WHERE IDTHING = ?", id(file)).trim());
        // If a version's name is missing, indexOf gives -1, lastIndexOf from -1 gives -1, and +7
        // gives 7; hence the one > 7 && two > 7 test proves both versions were found.
        int one = versions.lastIndexOf("\"uri\":\"", versions.indexOf("\"name\":\"1\"")) + 7;
        int two = versions.lastIndexOf("\"uri\":\"", versions.indexOf("\"name\":\"2\"")) + 7;
        String second = versions.substring(two, versions.indexOf('"', two));
        assertTrue(versions, one > 7 && two > 7 && rows("SELECT INFO FROM TBLINFO WHERE IDTHING = ?", id(second)).contains("comment=two"));
        // each version's portlet in the page has its title bar (portlet.titlebar): its name, linked to it
        assertTrue(versions, versions.contains("<span class=\"portlet-title\"><a href=\"" + second + "\">2</a></span>"));
        // Numeric id of version 1's thing, e.g. ".../0000000812" gives "812", the form
        // viewVersion's path and setCurrentVersion's versionId use.
        String first = Integer.toString(id(versions.substring(one, versions.indexOf('"', one))));
        runs("/version/DCVSServer/" + first, "viewVersion", "targetURI", file);
        assertEquals("first " + RUN, admin.get(versions.substring(one, versions.indexOf('"', one))).body);
        assertEquals(200, run(file, "setCurrentVersion", "versionId", first).status);
        // Making version 1 current restores the file's first text.
        assertEquals("first " + RUN, admin.get(file).body);
        assertEquals(200, run(file, "checkOut").status);
        assertEquals(200, run(file, "undoCheckOut").status);
        // The first undoCheckOut ended the checkout, so a second one is expected to fail with 500.
        assertEquals(500, run(file, "undoCheckOut").status);
    }

    /** A folder's page shows each child as a portlet; a role provider's mechanics is a proxy of its portlet mechanics. */
    @Test
    public void folderWithARoleProviderChildIsShownWhole() throws Exception {
        String folder = create(ROOT, "objRoles" + RUN, "folder");
        String provider = create(folder, "objStatic" + RUN, "wm_xt_staticrole");
        String page = view(folder);
        // The link proves the role provider child is drawn as a portlet, and the closing </html>
        // shows that the whole page was rendered.
        assertTrue(page, page.contains("<a href=\"" + provider + "\">objStatic" + RUN + "</a></div>") && page.trim().endsWith("</html>"));
    }

    /** The seeded static role provider's content is its view (ui/portlets/wm_xt_staticrole/widget.jsp). */
    @Test
    public void staticRoleProviderContentIsItsView() throws Exception {
        PortalServer.Reply r = admin.get("/meta/default/wm_xt_staticrole/0000000374?command=getPortletContent");
        assertTrue(r.body, r.body.contains("class=\"portlet-wm_xt_staticrole\"><a href=\"/meta/default/wm_xt_staticrole/0000000374\">Static Role Provider</a>"));
    }

    @Test
    public void scheduleIsMadeListedPausedAndRunsAtItsTime() throws Exception {
        PortalServer.Reply r = run(ROOT, "createSchedule", "timeAt", "12:00", "interval", "1D", "eventName", "objEvent" + RUN,
            "dynReturnUrl", "1");
        assertEquals(r.body, 303, r.status);
        String id = java.net.URI.create(r.header("Location")).getPath();
        runs("/", "listSchedules");
        String list = rows(SCHEDULE, id(id));
        // The columns follow SCHEDULE's order: event name, interval, next time in epoch
        // milliseconds.
        assertTrue(list, list.startsWith("objEvent" + RUN + "\t1D\t"));
        assertEquals(200, run("/", "setSchedulePaused", "scheduleID", id, "paused", "true").status);
        // A paused schedule keeps its row.
        assertTrue(rows(SCHEDULE, id(id)).startsWith("objEvent" + RUN));
        assertEquals(200, run("/", "setSchedulePaused", "scheduleID", id, "paused", "false").status);
        // The next run is set 5 s ahead, once the schedule is unpaused.
        long soon = System.currentTimeMillis() + 5000;
        assertEquals(200, run("/", "setNextTime", "scheduleID", id, "nextTime", Long.toString(soon)).status);
        long next = soon;
        // Polls every 2 s, at most 60 times (about 2 minutes), until TIMENEXT moves past soon.
        for (int i = 0; i < 60 && next <= soon; i++) {
            Thread.sleep(2000);
            // Column 2 is TIMENEXT; trim drops the row's trailing newline.
            next = Long.parseLong(rows(SCHEDULE, id(id)).split("\t")[2].trim());
        }
        // A run moves TIMENEXT on by the 1D interval, roughly 86,400,000 ms, far past the one-hour
        // margin required here.
        assertTrue("ran and moved on to the next day: " + next, next > soon + 3600000L);
        assertEquals(200, run("/", "destroySchedule", "scheduleID", id).status);
        // After destroySchedule the query finds no row and rows gives "".
        assertEquals("", rows(SCHEDULE, id(id)));
    }

    @Test
    public void userIsSubscribedToAFolderAndTheSubscriptionChanged() throws Exception {
        String folder = create(ROOT, "objSub" + RUN, "folder");
        // User thing 1, subscribed on behalf of by the admin session.
        String admin1 = "/meta/default/user/0000000001";
        assertEquals(200, run(folder, "setSubscription", "user", admin1, "methods", "1").status);
        runs(folder, "getUserSubscription", "userID", admin1);
        // the subscription thing of sysadmin (thing 1) on the folder, with its delivery methods (bits) and recursion
        String subscription = "SELECT DISTINCT IDTHINGSUBSCRIPTION, DELIVERY, RECURSIVE FROM TBLSUBSCRIPTION"
            + " WHERE IDTHINGSOURCE = ? AND IDTHINGSUBSCRIBER = 1";
        // The row splits into subscription id, delivery bits and recursion, the last still
        // carrying the row's '\n'.
        String[] sub = rows(subscription, id(folder)).split("\t");
        // Method "1" alone gives delivery 1, not recursive.
        assertEquals(java.util.Arrays.toString(sub), "1\t0\n", sub[1] + "\t" + sub[2]);
        assertEquals(200, run(folder, "setSubscription", "user", admin1, "methods", "1,4", "recursive", "true").status);
        // Methods "1,4" combine into delivery bits 1|4 = 5 with recursion 1, on the same
        // subscription thing as before.
        assertEquals(sub[0] + "\t5\t1\n", rows(subscription, id(folder)));
        // The subscription thing's path pads its id to ten digits, e.g. 77 gives
        // ".../subscription/0000000077"; the unsubscribe status is not asserted, so the empty
        // query below decides.
        run(String.format("/meta/default/subscription/%010d", Integer.parseInt(sub[0])), "unsubscribe");
        runs(folder, "getUserSubscription", "userID", admin1);
        assertEquals("", rows(subscription, id(folder)));
    }

    @Test
    public void publishIsScheduledToATopicListedAndRemoved() throws Exception {
        String source = create(ROOT, "objPub" + RUN, "folder");
        String topic = create(ROOT, "objTopic" + RUN, "folder");
        // startDate is epoch milliseconds one hour ahead.
        String start = Long.toString(System.currentTimeMillis() + 3600000L);
        assertEquals(200, run(source, "addSchedulePublish", "topicID", topic, "aliasName", "objpub" + RUN, "startDate", start).status);
        runs(source, "listScheduledPublishesForResource");
        // COUNT(*) comes back as "1" plus a newline, so trim is needed.
        assertEquals("1", rows("SELECT COUNT(*) FROM TBLSCHEDPUB WHERE IDTHING = ?", id(source)).trim());
        // An unknown schedule id answers 500.
        assertEquals(500, admin.get("/?command=getSchedulePublish&scheduleID=999999").status);
    }

    @Test
    public void badScheduleIntervalIsRefused() throws Exception {
        // "1D" is accepted elsewhere, but "day" is expected to be refused with 500.
        PortalServer.Reply r = run(ROOT, "createSchedule", "timeAt", "12:00", "interval", "day", "eventName", "objBad" + RUN);
        assertEquals(500, r.status);
        runs("/", "listSchedules");
        // The refused schedule must leave no row under its event name.
        assertEquals("", rows("SELECT IDTHING FROM TBLSCHEDULE WHERE EVENTNAME = ?", "objBad" + RUN));
    }

    /** A schedule's event, interval and next time, as ScheduleService keeps them in TBLSCHEDULE. */
    static final String SCHEDULE = "SELECT EVENTNAME, TIMEINTERVAL, TIMENEXT FROM TBLSCHEDULE WHERE IDTHING = ?";
}
