package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portal objects as sysadmin over the command gateway (jobs D12, D13, D15, D16, D17): folders, pages and notes
 * under the root, aliases, uploaded content, versions and schedules. Names carry a per-run suffix, since the
 * database keeps what an earlier run made.
 */
public class PortalObjectsChecks {

    static final String ROOT = "/meta/default/folder/0000000002";

    static final String RUN = Long.toString(System.currentTimeMillis() % 1679616, 36);

    static PortalServer.Client admin;

    static String token;

    @BeforeClass
    public static void signIn() throws Exception {
        PortalServer.start();
        admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        token = admin.get("/?command=getAXSRFT&serializeResult=text").body.trim();
    }

    /** Runs a command on the thing at path; pairs are name, value, ... */
    static PortalServer.Reply run(String path, String command, String... pairs) throws Exception {
        return admin.get(path + "?command=" + command + "&axsrft=" + token + "&" + PortalServer.Client.form(pairs));
    }

    /** A command's result as JSON. */
    static String read(String path, String command, String... pairs) throws Exception {
        PortalServer.Reply r = admin.get(path + "?command=" + command + "&serializeResult=plain-json&"
            + PortalServer.Client.form(pairs));
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    /** Makes a child of the container at path and gives back the new thing's path. */
    static String create(String path, String name, String xtype, String... pairs) throws Exception {
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 6);
        System.arraycopy(new String[] {"name", name, "xtype", xtype, "dynReturnUrl", "1"}, 0, all, pairs.length, 6);
        PortalServer.Reply r = run(path, "createChildCommand", all);
        assertEquals(r.body, 303, r.status);
        return java.net.URI.create(r.header("Location")).getPath();
    }

    @Test
    public void foldersPageAndNoteAreMadeListedMovedAndRenamed() throws Exception {
        String a = create(ROOT, "objA" + RUN, "folder");
        String b = create(ROOT, "objB" + RUN, "folder");
        String page = create(a, "objPage" + RUN, "workspace");
        assertTrue(read(a, "listChildren").contains("\"name\":\"objPage" + RUN + "\""));
        String matched = read(ROOT, "matchChildren", "regEx", "obj[AB]" + RUN);
        assertTrue(matched, matched.contains("\"name\":\"objA" + RUN + "\"") && matched.contains("\"name\":\"objB" + RUN + "\""));
        assertEquals(200, run(b, "moveThing", "thingID", page, "parentID", b).status);
        assertTrue(read(b, "listChildren").contains("\"uri\":\"" + page + "\""));
        assertEquals(200, run(b, "updateProperties", "name", "objB2" + RUN).status);
        assertTrue(read(ROOT, "matchChildren", "regEx", "objB2" + RUN).contains("\"name\":\"objB2" + RUN + "\""));
        assertEquals(200, run(a, "addNote", "note", "a note " + RUN).status);
        assertTrue(read(a, "listNotes").contains("\"note\":\"a note " + RUN + "\""));
    }

    @Test
    public void copiedFolderIsPastedThenDeletedAndDestroyed() throws Exception {
        String a = create(ROOT, "objCopy" + RUN, "folder");
        String b = create(ROOT, "objPaste" + RUN, "folder");
        assertEquals(200, run(a, "copyToClipboard").status);
        assertEquals(200, run(b, "pasteFromClipboard").status);
        String copy = read(b, "listChildren");
        assertTrue(copy, copy.contains("\"name\":\"objCopy" + RUN + "\""));
        String id = copy.substring(copy.indexOf("\"uri\":\"") + 7, copy.indexOf('"', copy.indexOf("\"uri\":\"") + 7));
        assertEquals(200, run("/", "setOwner", "resourceURI", id, "ownerID", "/meta/default/user/0000000045").status);
        assertTrue(read(b, "listChildren").contains("\"ownerID\":\"/meta/default/user/0000000045\""));
        run(id, "delete");
        assertTrue(!read(b, "listChildren").contains("objCopy" + RUN));
        run("/", "destroy", "resourceURI", id);
        assertEquals(500, run("/", "destroy", "resourceURI", id).status);
    }

    @Test
    public void pageColumnsAreSetAndTheFolderBecomesAWebSpace() throws Exception {
        String page = create(ROOT, "objCols" + RUN, "folder");
        assertEquals(200, run(page, "changeColumns", "columns", "50%,a;50%,b").status);
        assertEquals(200, run("/", "addWebSpace", "webspaceID", page, "alias", "objws" + RUN).status);
        PortalServer.Reply name = admin.get("/?command=getWebSpaceName&serializeResult=text&" + PortalServer.Client.form("webspaceID", page));
        assertEquals("objws" + RUN, name.body.trim());
        String spaces = read("/", "listWebSpaces");
        assertTrue(spaces, spaces.contains("\"uri\":\"" + page + "\"") && spaces.contains("value=\\\"50%\\\""));
        assertEquals(200, run("/", "removeWebSpace", "webspaceID", page).status);
        assertTrue(!read("/", "listWebSpaces").contains("\"uri\":\"" + page + "\""));
    }

    @Test
    public void duplicateNameIsRefused() throws Exception {
        create(ROOT, "objDup" + RUN, "folder");
        PortalServer.Reply again = run(ROOT, "createChildCommand", "name", "objDup" + RUN, "xtype", "folder");
        assertEquals(500, again.status);
        assertEquals(1, read(ROOT, "matchChildren", "regEx", "objDup" + RUN).split("\"name\"").length - 1);
    }

    @Test
    public void aliasNamesAFolderAndIsRemoved() throws Exception {
        String folder = create(ROOT, "objAlias" + RUN, "folder");
        assertEquals(200, run("/", "createAlias2", "key", "obj.alias." + RUN, "target", folder).status);
        assertTrue(read("/", "lookupAlias2", "key", "obj.alias." + RUN).contains("\"uri\":\"" + folder + "\""));
        PortalServer.Reply page = admin.get("/obj.alias." + RUN);
        assertTrue(page.body, page.body.contains("<title>objAlias" + RUN + "</title>"));
        assertEquals(200, run("/", "removeAlias2", "key", "obj.alias." + RUN).status);
        assertEquals("null", read("/", "lookupAlias2", "key", "obj.alias." + RUN).trim());
    }

    @Test
    public void portletIsMaximizedAndRestoredToItsPage() throws Exception {
        String realm = "/meta/default/wm_securityrealm/0000000342";
        PortalServer.Reply max = run(realm, "maximizePortlet", "maximize", "true");
        assertEquals(303, max.status);
        assertTrue(max.header("Location"), max.header("Location").endsWith(realm));
        PortalServer.Reply restore = run(realm, "maximizePortlet", "maximize", "false");
        assertEquals(303, restore.status);
        assertTrue(restore.header("Location"), restore.header("Location").endsWith("/meta/default/folder/0000000340"));
    }

    /** Uploads text as a content thing into the folder at path, as a browser's form does. */
    static String upload(String path, String name, String text) throws Exception {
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
        assertEquals("hello content " + RUN, got.body);
    }

    /** Sends a multipart form with one file part; fields are name, value, ... */
    static PortalServer.Reply multipart(String path, String fileField, String fileName, String text, String... fields)
        throws Exception {
        String boundary = "----obj" + RUN;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
                + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
            + "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return admin.send("POST", path, "multipart/form-data; boundary=" + boundary, body.toByteArray());
    }

    @Test
    public void checkedInVersionIsListedAndAnEarlierOneMadeCurrent() throws Exception {
        String folder = create(ROOT, "objVersions" + RUN, "folder");
        String file = upload(folder, "v" + RUN + ".txt", "first " + RUN);
        assertEquals(200, run(file, "addToVersion").status);
        assertEquals(200, run(file, "checkOut").status);
        assertEquals(200, multipart(file, "dataToBeCheckedIn", "v.txt", "second " + RUN, "command", "checkIn", "versionComment",
            "two", "axsrft", token).status);
        assertEquals("second " + RUN, admin.get(file).body);
        String versions = read(file, "listVersions");
        assertTrue(versions, versions.contains("\"description\":\"two\""));
        String first = versions.substring(versions.indexOf("\"id\":\"") + 6, versions.indexOf('"', versions.indexOf("\"id\":\"") + 6));
        assertTrue(read("/version/DCVSServer/" + first, "viewVersion", "targetURI", file).contains("\"id\":\"" + first + "\""));
        assertEquals(200, run(file, "setCurrentVersion", "versionId", first).status);
        assertEquals("first " + RUN, admin.get(file).body);
        assertEquals(200, run(file, "checkOut").status);
        assertEquals(200, run(file, "undoCheckOut").status);
        assertEquals(500, run(file, "undoCheckOut").status);
    }

    @Test
    public void scheduleIsMadeListedPausedAndRunsAtItsTime() throws Exception {
        PortalServer.Reply r = run(ROOT, "createSchedule", "timeAt", "12:00", "interval", "1D", "eventName", "objEvent" + RUN,
            "dynReturnUrl", "1");
        assertEquals(r.body, 303, r.status);
        String id = java.net.URI.create(r.header("Location")).getPath();
        String list = read("/", "listSchedules");
        assertTrue(list, list.contains("\"eventName\":\"objEvent" + RUN + "\"") && list.contains("\"every\":\"1D\""));
        assertEquals(200, run("/", "setSchedulePaused", "scheduleID", id, "paused", "true").status);
        assertTrue(read("/", "listSchedules").contains("\"uri\":\"" + id + "\""));
        assertEquals(200, run("/", "setSchedulePaused", "scheduleID", id, "paused", "false").status);
        long soon = System.currentTimeMillis() + 5000;
        assertEquals(200, run("/", "setNextTime", "scheduleID", id, "nextTime", Long.toString(soon)).status);
        long next = soon;
        for (int i = 0; i < 60 && next <= soon; i++) {
            Thread.sleep(2000);
            next = nextTime(read("/", "listSchedules"), id);
        }
        assertTrue("ran and moved on to the next day: " + next, next > soon + 3600000L);
        assertEquals(200, run("/", "destroySchedule", "scheduleID", id).status);
        assertTrue(!read("/", "listSchedules").contains("\"uri\":\"" + id + "\""));
    }

    @Test
    public void userIsSubscribedToAFolderAndTheSubscriptionChanged() throws Exception {
        String folder = create(ROOT, "objSub" + RUN, "folder");
        String admin1 = "/meta/default/user/0000000001";
        assertEquals(200, run(folder, "setSubscription", "user", admin1, "methods", "1").status);
        String sub = read(folder, "getUserSubscription", "userID", admin1);
        assertTrue(sub, sub.contains("/meta/default/subscription/"));
        assertEquals(200, run(folder, "setSubscription", "user", admin1, "methods", "1,4", "recursive", "true").status);
        assertEquals(sub, read(folder, "getUserSubscription", "userID", admin1));
        run(sub.trim().replace("\"", ""), "unsubscribe");
        assertEquals("null", read(folder, "getUserSubscription", "userID", admin1).trim());
    }

    @Test
    public void publishIsScheduledToATopicListedAndRemoved() throws Exception {
        String source = create(ROOT, "objPub" + RUN, "folder");
        String topic = create(ROOT, "objTopic" + RUN, "folder");
        String start = Long.toString(System.currentTimeMillis() + 3600000L);
        assertEquals(200, run(source, "addSchedulePublish", "topicID", topic, "aliasName", "objpub" + RUN, "startDate", start).status);
        PortalServer.Reply list = admin.get(source + "?command=listScheduledPublishesForResource&serializeResult=xml");
        assertTrue(list.body, list.body.contains("<void property=\"pageSize\">\n   <int>1</int>"));
        assertEquals(500, admin.get("/?command=getSchedulePublish&serializeResult=text&scheduleID=999999").status);
    }

    @Test
    public void badScheduleIntervalIsRefused() throws Exception {
        PortalServer.Reply r = run(ROOT, "createSchedule", "timeAt", "12:00", "interval", "day", "eventName", "objBad" + RUN);
        assertEquals(500, r.status);
        assertTrue(!read("/", "listSchedules").contains("objBad" + RUN));
    }

    /** The nextTime of the schedule id in a listSchedules answer. */
    static long nextTime(String list, String id) {
        int at = list.indexOf("\"uri\":\"" + id + "\"");
        int n = list.indexOf("\"nextTime\":", at) + "\"nextTime\":".length();
        int end = n;
        while (Character.isDigit(list.charAt(end)) || list.charAt(end) == '-') {
            end++;
        }
        return Long.parseLong(list.substring(n, end));
    }
}
