package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task engine and its neighbours, as sysadmin over the command handler (the task web service over SOAP, collaboration processes): a task type
 * made the way the code makes one (a wm_xt_task_definition child of task.definition.storage), two tasks, a vote, the
 * orchestrator's recalculation, a task search, and social keywords on a task; start-page rules; calendars
 * and gadget definitions.
 */
public class TaskChecks {

    /**
     * Milliseconds in base 36 keep the id different on each run, and each test adds its own
     * suffix, so no two tests share a task type.
     */
    private static final String TYPE = "itTaskType" + Long.toString(System.currentTimeMillis(), 36);

    /**
     * %3D is the URL-encoded "=" of uid=sysadmin.
     */
    private static final String SYSADMIN = "/directory/system/user/uid%3Dsysadmin";

    /**
     * Shared by every test, so one session and one AXSRF token serve the whole class.
     */
    private static Admin admin;

    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
        admin = new Admin();
    }

    @Test
    public void taskTypeTwoTasksAndAnUpdate() throws Exception {
        String type = newTaskType(TYPE);
        String first = newTask(type, "{\"name\":\"first\",\"assignedToList\":\"" + SYSADMIN + "\"}");
        String second = newTask(type, "{\"name\":\"second\"}");
        // Two tasks of the same type must get different URIs.
        assertTrue(first + " " + second, !first.equals(second));
        assertTrue(admin.raw("getTask", "taskURI", first).contains("first"));
        assertEquals(Boolean.TRUE, admin.result("isTaskAssignedToUser", "taskURI", first, "principalURI", SYSADMIN));
        // a new task is at version 2 (created, then indexed); the update names the version it read
        assertEquals(0, admin.result("updateTask", "taskURI", first, "taskVersionNumber", "2",
            "taskProperties", "{\"name\":\"renamed\"}"));
        assertTrue(admin.raw("getTask", "taskURI", first).contains("renamed"));
    }

    @Test
    public void searchCountsTheTasksOfAName() throws Exception {
        String name = "sought" + Long.toString(System.currentTimeMillis(), 36);
        String type = newTaskType(TYPE + "s");
        newTask(type, "{\"name\":\"" + name + "\"}");
        newTask(type, "{\"name\":\"other\"}");
        String query = "{\"fromIndex\":0,\"toIndex\":10,\"terms\":[{\"fields\":[\"name\"],\"operator\":\"=\",\"value\":\""
            + name + "\"}]}";
        // Only the task with this run's unique name counts; the "other" task and tasks from
        // earlier runs are not matched.
        assertEquals(1, admin.result("searchTasksPagedTotalCount", "taskQuery", query));
    }

    @Test
    public void oneVoteCompletesATaskWhoseTypeNeedsOne() throws Exception {
        String name = "voted" + Long.toString(System.currentTimeMillis(), 36);
        // With a FixedNumber strategy of value 1, one vote is enough to complete a task of this
        // type.
        Reply type = admin.command("createChildCommand", "resourceURI", "task.definition.storage", "xtype",
            "wm_xt_task_definition", "name", TYPE + "v", "task_type_id", TYPE + "v", "isVotable", "true",
            "taskVotingTable", "strategy=FixedNumber\nvalue=1");
        assertEquals(type.text(), 200, type.status);
        String task = newTask("task.definition.storage/" + TYPE + "v",
            "{\"name\":\"" + name + "\",\"assignedToList\":\"" + SYSADMIN + "\"}");
        // Keeps only the digits after the last slash, without leading zeros:
        // "/meta/default/task/0000000123" becomes "123".
        Reply vote = admin.command("voteTask", "taskID", task.replaceAll(".*/0*", ""), "status", "completed");
        assertEquals(vote.text(), 200, vote.status);
        String completed = "{\"fromIndex\":0,\"toIndex\":10,\"terms\":[{\"fields\":[\"name\"],\"operator\":\"=\",\"value\":\""
            + name + "\"},{\"fields\":[\"status\"],\"operator\":\"=\",\"value\":\"completed\"}]}";
        // Both terms must match, so a count of 1 shows that the single vote set the status to
        // completed.
        assertEquals(1, admin.result("searchTasksPagedTotalCount", "taskQuery", completed));
    }

    @Test
    public void voteOnATaskOfATypeThatIsNotVotableIsRefused() throws Exception {
        String task = newTask(newTaskType(TYPE + "n"), "{\"assignedToList\":\"" + SYSADMIN + "\"}");
        Reply vote = admin.command("voteTask", "taskID", task.replaceAll(".*/0*", ""), "status", "approve");
        // A refused vote comes back as status 500.
        assertEquals(vote.text(), 500, vote.status);
    }

    @Test
    public void orchestratorRecalculatesAllRules() throws Exception {
        Reply r = admin.command("UpdateScheduleEntriesForAllRules", "serializeResult", "text");
        assertEquals(r.text(), 200, r.status);
    }

    @Test
    public void keywordTagsATaskAndABadNameIsRefused() throws Exception {
        String name = "it keyword " + Long.toString(System.currentTimeMillis(), 36);
        Reply added = admin.command("addKeyword", "keyword", "{\"keywordName\":\"" + name + "\",\"type\":\"tag\"}");
        assertEquals(added.text(), 200, added.status);
        // keywords and task tags show in no view: read from TBLSOCIALKEYWORDS (type 1: tag) and TBLSOCIALTASKKEYWORDS
        String id = rows("SELECT KEYWORD_ID FROM TBLSOCIALKEYWORDS WHERE KEYWORD = ? AND KEYWORD_TYPE = 1", name);
        // rows ends every row with "\n", so this matches exactly one row holding a number.
        assertTrue(id, id.matches("\\d+\n"));
        String task = newTask(newTaskType(TYPE + "k"), "{}").replaceAll(".*/0*", "");
        assertEquals(200, admin.command("addTagsToTask", "taskID", task, "tags", name).status);
        assertEquals(200, admin.command("listTagsByTask", "taskID", task).status);
        // TASK_ID is bound as a number. Comparing with the whole id string, newline included,
        // requires exactly one tag row.
        assertEquals(id, rows("SELECT KEYWORD_ID FROM TBLSOCIALTASKKEYWORDS WHERE TASK_ID = ?", Integer.parseInt(task)));
        // A name with "!" is refused with 500, and the check after the listing shows it was not
        // stored.
        Reply bad = admin.command("addKeyword", "keyword", "{\"keywordName\":\"bad!name\",\"type\":\"tag\"}");
        assertEquals(bad.text(), 500, bad.status);
        assertEquals(200, admin.command("listKeywords", "keyWordType", "tag").status);
        String listed = rows("SELECT KEYWORD FROM TBLSOCIALKEYWORDS WHERE KEYWORD_TYPE = 1");
        // Matching the name with its trailing newline requires the name to end a row.
        assertTrue(listed, listed.contains(name + "\n") && !listed.contains("bad!name"));
    }

    /** A start-page rule (wm_xt_rule under startpage.rule.folder) on sysadmin's DN picks his start page only. */
    @Test
    public void startPageRulePicksThePageOfSysadminOnly() throws Exception {
        String rule = newStartPageRule("itStart" + Long.toString(System.currentTimeMillis(), 36), RESTRICTED);
        // A CSV with a single rule makes it the only rule in the order.
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", rule).status);
        assertEquals("Restricted", startPageName(admin.get("/user.current.start.page").text()));
        // A client that has not signed in does not match uid=sysadmin and gets the default page.
        assertEquals("Home", startPageName(new PortalServer.Client().get("/user.current.start.page").body));
        drop(rule);
    }

    /** A cloned rule sent elsewhere is listed and wins while setRuleOrder puts it first, and loses when put second. */
    @Test
    public void clonedRuleWinsOnlyWhenOrderedFirst() throws Exception {
        String name = "itClone" + Long.toString(System.currentTimeMillis(), 36);
        String rule = newStartPageRule(name, RESTRICTED);
        assertEquals(200, admin.command("cloneRule", "sourceRule", rule, "newRuleName", name + "c").status);
        String clone = ruleUri(name + "c");
        // Sends the clone to another target; the assertions below expect that page to be named
        // Error.
        assertEquals(200, admin.command("updateProperties", "resourceURI", clone, "targetURI", "/meta/default/folder/0000000321").status);
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", clone + "," + rule).status);
        assertEquals(200, admin.command("getOrderedRules", "rootRulesContainer", "startpage.rule.folder").status);
        // the order getOrderedRules gives is each rule's number in its info (TBLINFO), which setRuleOrder writes
        String order = "SELECT CAST(INFO AS INT) FROM TBLINFO WHERE IDTHING = ?";
        // A lower INFO number comes first. trim removes the newline that rows adds.
        assertTrue(Integer.parseInt(rows(order, id(clone)).trim()) < Integer.parseInt(rows(order, id(rule)).trim()));
        assertEquals("Error", startPageName(admin.get("/user.current.start.page").text()));
        // Putting the original rule first restores its target.
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", rule + "," + clone).status);
        assertEquals("Restricted", startPageName(admin.get("/user.current.start.page").text()));
        // Removes the clone before its source.
        drop(clone);
        drop(rule);
    }

    private static final String RESTRICTED = "/meta/default/folder/0000000322";

    /** Creates a rule for sysadmin's DN in the start page rule folder; returns its URI. */
    private static String newStartPageRule(String name, String target) throws Exception {
        Reply r = admin.command("createChildCommand", "resourceURI", "startpage.rule.folder", "xtype", "wm_xt_rule",
            "name", name, "targetURI", target, "userDnExpression", "uid=sysadmin");
        assertEquals(r.text(), 200, r.status);
        return ruleUri(name);
    }

    /** The URI of a rule of the start page rule folder (312), read from its children in the folder's page view. */
    private static String ruleUri(String name) throws Exception {
        assertEquals(200, admin.command("listChildren", "resourceURI", "/meta/default/folder/0000000312").status);
        String list = admin.get("/meta/default/folder/0000000312").text();
        // The name must be found past the start of the page, or the assertion fails with the page
        // as its message.
        int at = list.indexOf("\"name\":\"" + name + "\"");
        assertTrue(list, at > 0);
        // Looks back from the name to the nearest "uri" key of the same entry; 7 is the length of
        // "uri":" with its quotes. For {"uri":"/a","name":"x"} this returns "/a".
        int uri = list.lastIndexOf("\"uri\":\"", at) + 7;
        return list.substring(uri, list.indexOf('"', uri));
    }

    /** The name of the page shown, from its page info. */
    private static String startPageName(String page) {
        // Finds the first entry whose uri is followed directly by xtypeID 12, then takes the
        // nearest "name" after it. [\s\S]*? spans line breaks and stops at the first match.
        Matcher m = Pattern.compile("\"uri\":\"[^\"]*\",\\s*\"xtypeID\":12,[\\s\\S]*?\"name\":\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** getTask_ws of the task web service, through the SOAP endpoint (the GLUE stand-in), as sysadmin and as guest. */
    @Test
    public void soapGetTaskAnswersTheTaskAndRefusesTheGuest() throws Exception {
        String task = newTask(newTaskType(TYPE + "w"), "{\"name\":\"bySoap\"}");
        // parseInt drops leading zeros, so the id is sent as a plain number such as 123.
        byte[] envelope = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getTask><taskID>"
            + Integer.parseInt(task.substring(task.lastIndexOf('/') + 1)) + "</taskID></getTask></soap:Body></soap:Envelope>")
            .getBytes(StandardCharsets.UTF_8);
        // A client that has not signed in is refused with a 500 SOAP fault.
        PortalServer.Reply denied = new PortalServer.Client().send("POST", "/?method=soap&service=task", "text/xml", envelope);
        assertTrue(denied.body, denied.status == 500 && denied.body.contains("soap:Fault"));
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        PortalServer.Reply r = user.send("POST", "/?method=soap&service=task", "text/xml", envelope);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("<name>bySoap</name>"));
    }

    /** deleteTask of the task web service takes the task's row with its thing: getTask refuses it, the search counts the other. */
    @Test
    public void soapDeletedTaskIsRefusedAndNoLongerFound() throws Exception {
        String name = "gone" + Long.toString(System.currentTimeMillis(), 36);
        String type = newTaskType(TYPE + "x");
        int gone = id(newTask(type, "{\"name\":\"" + name + "\"}"));
        // A second task with the same name, so after the delete the search still counts exactly
        // one.
        newTask(type, "{\"name\":\"" + name + "\"}");
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        assertEquals(200, soap(user, "<deleteTask><taskID>" + gone + "</taskID></deleteTask>").status);
        PortalServer.Reply shown = soap(user, "<getTask><taskID>" + gone + "</taskID></getTask>");
        assertTrue(shown.body, shown.status == 500 && shown.body.contains("soap:Fault"));
        assertEquals(1, admin.result("searchTasksPagedTotalCount", "taskQuery", "{\"fromIndex\":0,\"toIndex\":10,\"terms\":"
            + "[{\"fields\":[\"name\"],\"operator\":\"=\",\"value\":\"" + name + "\"}]}"));
    }

    /** On a type that defines no privileges, a user with every right on a task sysadmin made may not delete it: neither creator nor the type's admin. */
    @Test
    public void soapDeleteOfAnothersTaskIsRefusedWithoutTheTypesAdminPrivilege() throws Exception {
        String uid = "del" + Long.toString(System.currentTimeMillis(), 36);
        assertEquals(200, admin.command("createPrincipal", "dirServiceID", "/meta/default/wm_xt_sysdirsvc/0000000041", "type", "0",
            "uid", uid, "principalProps", "firstName=Del", "password", "del-pw1", "email", uid + "@example.com").status);
        String task = newTask(newTaskType(TYPE + "d"), "{\"name\":\"kept\"}");
        // 255 sets all eight right bits, and no right is denied.
        assertEquals(200, admin.command("setAces", "thingID", task, "principalIds", "[\"/directory/system/user/uid%3D" + uid + "\"]",
            "grant", "255", "deny", "0", "exclusive", "0", "recursive", "false").status);
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        // The delete is sent as sysadmin on behalf of the new user, who is not the creator, and is
        // refused with 500.
        assertEquals(500, soap(user, "<deleteTask><taskID>" + id(task) + "</taskID><user>" + uid + "</user></deleteTask>").status);
        // The refused delete leaves the task in place.
        assertTrue(admin.raw("getTask", "taskURI", task).contains("kept"));
    }

    /** A child task opens the parent's collaboration process (process audit tables); renaming the child reads it back. */
    @Test
    public void childTaskOpensACollaborationProcessThatARenameReads() throws Exception {
        String type = newTaskType(TYPE + "p");
        String parent = newTask(type, "{\"name\":\"parent\"}");
        // parentTaskID is a JSON number, not a string.
        String child = newTask(type, "{\"name\":\"child\",\"parentTaskID\":"
            + Integer.parseInt(parent.substring(parent.lastIndexOf('/') + 1)) + "}");
        assertEquals(0, admin.result("updateTask", "taskURI", child, "taskVersionNumber", "2",
            "taskProperties", "{\"name\":\"renamedChild\"}"));
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        String shown = user.send("POST", "/?method=soap&service=task", "text/xml", ("<soap:Envelope xmlns:soap="
            + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getTask><taskID>"
            + Integer.parseInt(child.substring(child.lastIndexOf('/') + 1))
            + "</taskID></getTask></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8)).body;
        // The reply must carry the new name and a non-empty collaboration process id.
        assertTrue(shown, shown.contains("<name>renamedChild</name>")
            && Pattern.compile("<collaborationProcessID>[^<]+</collaborationProcessID>").matcher(shown).find());
    }

    /** addTaskComment of the task web service makes a comment entry in the task's comments; both show in getTaskComments. */
    @Test
    public void soapCommentsAreAddedToATaskAndListedWithIt() throws Exception {
        int task = id(newTask(newTaskType(TYPE + "c"), "{\"name\":\"commented\"}"));
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        for (String text : new String[] {"first remark", "second remark"}) {
            PortalServer.Reply added = soap(user, "<addTaskComment><taskID>" + task + "</taskID><text>" + text + "</text></addTaskComment>");
            assertEquals(added.body, 200, added.status);
        }
        String listed = soap(user, "<getTaskComments><taskID>" + task + "</taskID></getTaskComments>").body;
        // (?s) lets .* cross line breaks. The pattern also requires the first remark to appear
        // before the second.
        assertTrue(listed, listed.matches("(?s).*<text>first remark</text>.*<text>second remark</text>.*"));
    }

    /** The task web service's answer to a SOAP envelope around body, posted by user. */
    private static PortalServer.Reply soap(PortalServer.Client user, String body) throws java.io.IOException {
        return user.send("POST", "/?method=soap&service=task", "text/xml", ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/"
            + "soap/envelope/\"><soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
    }

    /** The database id of the thing at uri. */
    private static int id(String uri) {
        // "/meta/default/task/0000000123" gives 123.
        return Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1));
    }

    /** What no page shows, read from the portal database: the query's rows, a line each, columns split by tabs. */
    private static String rows(String query, Object... args) throws Exception {
        StringBuilder s = new StringBuilder();
        // Opens a new connection for each call and closes it with the statement.
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/portal", "portal", "portal");
             java.sql.PreparedStatement q = db.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are numbered from 1.
                q.setObject(i + 1, args[i]);
            }
            try (java.sql.ResultSet r = q.executeQuery()) {
                while (r.next()) {
                    for (int c = 1; c <= r.getMetaData().getColumnCount(); c++) {
                        // A SQL NULL is appended as the text "null". A query with no rows returns
                        // "".
                        s.append(c > 1 ? "\t" : "").append(r.getString(c));
                    }
                    s.append('\n');
                }
            }
        }
        return s.toString();
    }

    // vote recalculation, the paged search's records, a structured SOAP search,
    // calendars and gadget definitions

    /** The vote recalculation of a votable type finds the task voting strategy manager of type db and runs. */
    @Test
    public void voteRecalculationRunsForAVotableType() throws Exception {
        // Defined the same way as the type in the single-vote test, with its own suffix.
        Reply type = admin.command("createChildCommand", "resourceURI", "task.definition.storage", "xtype",
            "wm_xt_task_definition", "name", TYPE + "r", "task_type_id", TYPE + "r", "isVotable", "true",
            "taskVotingTable", "strategy=FixedNumber\nvalue=1");
        assertEquals(type.text(), 200, type.status);
        newTask("task.definition.storage/" + TYPE + "r", "{\"assignedToList\":\"" + SYSADMIN + "\"}");
        Reply r = admin.command("startVoteRecalculation", "taskTypeID", TYPE + "r");
        assertEquals(r.text(), 200, r.status);
    }

    /** searchTasksPaged hands back the records of the tasks found, serialized with their task. */
    @Test
    public void pagedSearchHandsBackTheRecordOfTheTask() throws Exception {
        String name = "paged" + Long.toString(System.currentTimeMillis(), 36);
        newTask(newTaskType(TYPE + "g"), "{\"name\":\"" + name + "\"}");
        String found = admin.raw("searchTasksPaged", "taskQuery", "{\"fromIndex\":0,\"toIndex\":10,\"terms\":[{\"fields\":"
            + "[\"name\"],\"operator\":\"=\",\"value\":\"" + name + "\"}]}");
        assertTrue(found, found.contains(name));
    }

    /** searchTask of the task web service takes a structured query (terms of fields, operator, value); none is refused. */
    @Test
    public void soapSearchTakesAStructuredQueryAndRefusesNone() throws Exception {
        String name = "soapSought" + Long.toString(System.currentTimeMillis(), 36);
        newTask(newTaskType(TYPE + "q"), "{\"name\":\"" + name + "\"}");
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        String head = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
        PortalServer.Reply r = user.send("POST", "/?method=soap&service=task", "text/xml", (head + "<searchTask><taskSearchQuery>"
            + "<terms><fields>name</fields><operator>=</operator><value>" + name + "</value></terms></taskSearchQuery>"
            + "</searchTask></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        assertEquals(r.body, 200, r.status);
        // indexOf and lastIndexOf agree only when there is at most one item, and the name check
        // requires at least one, so exactly one task is found.
        assertTrue(r.body, r.body.contains("<name>" + name + "</name>") && r.body.indexOf("<item>") == r.body.lastIndexOf("<item>"));
        // A searchTask with no taskSearchQuery is refused.
        PortalServer.Reply none = user.send("POST", "/?method=soap&service=task", "text/xml",
            (head + "<searchTask><user>sysadmin</user></searchTask></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
        assertTrue(none.body, none.status == 500 && none.body.contains("soap:Fault"));
    }

    /**
     * searchDirectoryRefined takes its query as searchQueryJson (a keyword query of the search framework) and runs it
     * on the system directory; malformed JSON is refused.
     */
    @Test
    public void directorySearchTakesItsQueryAsJsonAndRefusesMalformedJson() throws Exception {
        String sysdir = "/meta/default/wm_xt_sysdirsvc/0000000041";
        Reply found = admin.command("searchDirectoryRefined", "dirServiceID", sysdir, "type", "0",
            "searchQueryJson", "{\"keywordQuery\":\"sysadmin\",\"maxResults\":10}");
        assertEquals(found.text(), 200, found.status);
        Reply bad = admin.command("searchDirectoryRefined", "dirServiceID", sysdir, "type", "0",
            "searchQueryJson", "{\"keywordQuery\":\"sysadmin\",");
        assertEquals(bad.text(), 500, bad.status);
    }

    /**
     * A work calendar (wm_xt_calendar) becomes sysadmin's corporate calendar through a calendar attribute provider
     * (wm_xt_pap_calendar, which takes its manager from the calendar system).
     */
    @Test
    public void calendarBecomesThePrincipalsCorporateCalendar() throws Exception {
        String run = Long.toString(System.currentTimeMillis(), 36);
        PortalServer.Client c = new PortalServer.Client();
        c.post("/", "username", "sysadmin", "password", "manage");
        // The token belongs to this client's session; trim removes the trailing newline.
        String token = c.get("/?command=getAXSRFT&serializeResult=text").body.trim();
        // With dynReturnUrl the create answers 303, and its Location header holds the new thing's
        // URI, read further down.
        PortalServer.Reply cal = c.post("/meta/default/folder/0000000002", "command", "createChildCommand", "axsrft", token,
            "xtype", "wm_xt_calendar", "name", "itCal" + run, "lookupName", "itCal" + run, "timeZone", "UTC",
            "workdayCal", "MON-FRI 09:00-17:00", "holidayCal", "2026-12-25", "dynReturnUrl", "1");
        assertEquals(cal.body, 303, cal.status);
        PortalServer.Reply pap = c.post("/meta/default/folder/0000000047", "command", "createChildCommand", "axsrft", token,
            "xtype", "wm_xt_pap_calendar", "name", "itCalendars" + run, "dynReturnUrl", "1");
        assertEquals(pap.body, 303, pap.status);
        String calendar = URI.create(cal.header("Location")).getPath();
        String provider = URI.create(pap.header("Location")).getPath();
        assertEquals(200, admin.command("modifyPrincipalEx", "principalURI", SYSADMIN, "principalAttributeProviderID", provider,
            "attrMap", "userCorporateCalendar=" + calendar).status);
        assertEquals(200, admin.command("getAttributes", "principalURI", SYSADMIN, "principalAttributeProviderID", provider).status);
        // no page shows the attribute: it is the relation userCorporateCalendar from sysadmin's portal user (thing 1)
        assertEquals("1\n", rows("SELECT R.IDTHINGFROM FROM TBLREL_THING R JOIN TBLTHINGNAME N ON N.IDTHING = R.IDTHINGREL"
            + " WHERE N.ITEMNAME = ? AND R.IDTHINGTO = ?", "userCorporateCalendar", id(calendar)));
    }

    /**
     * The calendar portlet shows a list of things (the children of a new folder, as listChildren gives them) as
     * month pages, each on the day it was changed; "parameters" gives listChildren its own start.
     */
    @Test
    public void calendarPortletShowsAListAsAPagedMonth() throws Exception {
        String run = Long.toString(System.currentTimeMillis(), 36);
        PortalServer.Client c = new PortalServer.Client();
        c.post("/", "username", "sysadmin", "password", "manage");
        String token = c.get("/?command=getAXSRFT&serializeResult=text").body.trim();
        PortalServer.Reply folder = c.post("/meta/default/folder/0000000002", "command", "createChildCommand", "axsrft", token,
            "xtype", "folder", "name", "itCalendarList" + run, "dynReturnUrl", "1");
        assertEquals(folder.body, 303, folder.status);
        String list = URI.create(folder.header("Location")).getPath();
        assertTrue(c.post(list, "command", "createChildCommand", "axsrft", token, "xtype", "folder", "name", "itEntry" + run)
            .status < 400);
        java.util.Date now = new java.util.Date();
        java.util.Calendar later = java.util.Calendar.getInstance();
        // One month ahead. The format below fixes the day to 01, so the portlet starts on the
        // first day of next month.
        later.add(java.util.Calendar.MONTH, 1);
        // pageSize 1 with unit month shows a single month per page.
        assertEquals(200, admin.command("updateProperties", "resourceURI", "/portlet/wm_calendar", "listCommand", "listChildren",
            "resource", list, "parameters", "start=0", "entryStart", "lastModifiedDate", "entryBody", "name", "unit", "month",
            "pageSize", "1", "start", new java.text.SimpleDateFormat("yyyy-MM-01").format(later.getTime())).status);
        // next month shows no entry but a link to the month before, which the portlet controller follows
        String next = c.get("/portlet/wm_calendar").body;
        Matcher prev = Pattern.compile("class=\"calendar-prev\" href=\"([^\"]+)\"").matcher(next);
        assertTrue(next, prev.find() && !next.contains("itEntry" + run));
        // The href comes from HTML, so &amp; is turned back into & before following it. The
        // controller answers 303.
        assertEquals(303, c.get(prev.group(1).replace("&amp;", "&")).status);
        String page = c.get("/portlet/wm_calendar").body;
        int day = page.indexOf("<span class=\"calendar-date\">" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(now) + "</span>");
        int entry = page.indexOf("<div class=\"calendar-entry\">itEntry" + run + "</div>");
        // The entry must come after today's date span and before that cell closes, which places it
        // on today.
        assertTrue(page, day > 0 && entry > day && entry < page.indexOf("</td>", day));
    }

    /**
     * Installing a web application whose WEB-INF holds a gadgetDefinition.xml registers a gadget definition
     * (wm_xt_gadget_definition) in the gadget definition container; uninstalling it removes the definition.
     */
    @Test
    public void warInstallRegistersItsGadgetAndUninstallRemovesIt() throws Exception {
        String app = "itgadgets" + Long.toString(System.currentTimeMillis(), 36);
        java.io.File war = new java.io.File(System.getProperty("java.io.tmpdir"), app + ".war");
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(war))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("WEB-INF/web.xml"));
            zip.write("<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new java.util.zip.ZipEntry("WEB-INF/gadgets/chart/gadgetDefinition.xml"));
            // One path has a leading slash and one does not; the assertions below expect both to
            // be prefixed with "/" + app.
            zip.write(("<gadgetDefinition><gadgetName>Chart</gadgetName><gadgetTitle>Chart</gadgetTitle><gadgetSettingsTitle>Chart"
                + "</gadgetSettingsTitle><gadgetDescription>A chart</gadgetDescription><gadgetID>" + app + ".chart</gadgetID>"
                + "<gadgetModules><module>itChartModule</module></gadgetModules><gadgetScripts><script>/js/chart.js</script>"
                + "</gadgetScripts><gadgetCSS><style>css/chart.css</style></gadgetCSS><gadgetIcon/><gadgetGroup/><gadgetType>angular"
                + "</gadgetType><gadgetURL>/" + app + "/chart</gadgetURL><parameters/></gadgetDefinition>").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, admin.command("installComponent", "componentLocation", war.getPath()).status);
        // The definition is named after the application, then "_gadget___", then the folder under
        // gadgets.
        assertTrue(gadgetDefinition(app + "_gadget___chart"), gadgetDefinition(app + "_gadget___chart")
            .contains("<script>/" + app + "/js/chart.js</script>"));
        assertTrue(gadgetDefinition(app + "_gadget___chart").contains("<style>/" + app + "/css/chart.css</style>"));
        assertEquals(200, admin.command("uninstallComponent", "componentLocation", war.getPath()).status);
        // rows gives "" when the definition's row is gone.
        assertEquals("", gadgetDefinition(app + "_gadget___chart"));
    }

    /** The gadgetDef of the gadget definition of this name in the container gadget.definition.container (791), or "". */
    private static String gadgetDefinition(String name) throws Exception {
        return rows("SELECT G.GADGETDEF FROM T_WM_XT_GADGET_DEFINITION G JOIN TBLTHINGNAME N ON N.IDTHING = G.ID"
            + " JOIN TBLREL_CONTAINER R ON R.IDTHINGITEM = G.ID WHERE R.IDTHINGCONTAINER = 791 AND N.ITEMNAME = ?", name);
    }

    private static void drop(String uri) throws Exception {
        // Delete first, then destroy. The replies are not asserted, so both steps always run.
        admin.command("delete", "resourceURI", uri);
        admin.command("destroy", "resourceURI", uri);
    }

    /** Creates a task type the way TaskDefinitionServiceProvider.createTaskDefinition does; returns its path. */
    private static String newTaskType(String id) throws Exception {
        Reply r = admin.command("createChildCommand", "resourceURI", "task.definition.storage",
            "xtype", "wm_xt_task_definition", "name", id, "task_type_id", id);
        assertEquals(r.text(), 200, r.status);
        return "task.definition.storage/" + id;
    }

    /** Creates a task; returns its URI, read from the serialized thing id. */
    private static String newTask(String type, String properties) throws Exception {
        // Finds the task URI inside the raw serialized reply.
        Matcher m = Pattern.compile("/meta/default/task/\\d+")
            .matcher(admin.raw("createNewTask", "taskDefinitionURI", type, "taskProperties", properties));
        assertTrue(m.find());
        return m.group();
    }

    /** A reply with its raw bytes. */
    static final class Reply {
        /**
         * The body is kept as bytes because serialized results are not text.
         */
        final int status;
        final byte[] body;

        Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        String text() {
            return status + " " + new String(body, StandardCharsets.UTF_8);
        }
    }

    /** sysadmin signed in with basic authentication; keeps the session, so one AXSRF token serves every write. */
    static final class Admin {
        /**
         * A null store makes the manager use an in-memory store. All cookies are accepted, so the
         * session cookie is kept.
         */
        private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        private final String token;

        Admin() throws Exception {
            // Fetched before any command, because every command sends it.
            token = new String(get("/?command=getAXSRFT&serializeResult=text").body, StandardCharsets.UTF_8).trim();
        }

        /** Runs a command; pairs are parameter name, value, ... */
        Reply command(String name, String... pairs) throws Exception {
            // The command name and token go first, followed by the caller's pairs.
            String[] all = new String[pairs.length + 4];
            all[0] = "command";
            all[1] = name;
            all[2] = "axsrft";
            all[3] = token;
            System.arraycopy(pairs, 0, all, 4, pairs.length);
            return get("/?" + PortalServer.Client.form(all));
        }

        /** Runs a command and reads its result, a JDK type serialized as a Java object (serializeResult=true). */
        Object result(String name, String... pairs) throws Exception {
            byte[] body = serialized(name, pairs);
            // An empty body is read as a null result.
            if (body.length == 0) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
                return in.readObject();
            }
        }

        /** The serialized result as text, for results whose classes need the server to be read back. */
        String raw(String name, String... pairs) throws Exception {
            // ISO-8859-1 maps each byte to one character, so any byte sequence converts without
            // loss and cannot fail to decode.
            return new String(serialized(name, pairs), StandardCharsets.ISO_8859_1);
        }

        private byte[] serialized(String name, String... pairs) throws Exception {
            String[] all = new String[pairs.length + 2];
            System.arraycopy(pairs, 0, all, 0, pairs.length);
            // Always appended after the caller's pairs.
            all[pairs.length] = "serializeResult";
            all[pairs.length + 1] = "true";
            Reply r = command(name, all);
            assertEquals(r.text(), 200, r.status);
            return r.body;
        }

        Reply get(String path) throws Exception {
            URI uri = URI.create(PortalServer.BASE + path);
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            // Redirects are not followed, so callers see 303 statuses.
            c.setInstanceFollowRedirects(false);
            c.setReadTimeout(120000);
            // Basic credentials go with every request, whatever the session holds.
            c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("sysadmin:manage".getBytes(StandardCharsets.UTF_8)));
            StringBuilder cookie = new StringBuilder();
            // This manager is not installed as the default CookieHandler, so its cookies are added
            // to the request by hand.
            for (HttpCookie h : cookies.getCookieStore().get(uri)) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(h.getName()).append('=').append(h.getValue());
            }
            if (cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie.toString());
            }
            int status = c.getResponseCode();
            // Stores any Set-Cookie headers for the next request.
            cookies.put(uri, c.getHeaderFields());
            // The error stream may be null, which gives an empty body.
            InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream i = in) {
                    i.transferTo(body);
                }
            }
            return new Reply(status, body.toByteArray());
        }
    }
}
