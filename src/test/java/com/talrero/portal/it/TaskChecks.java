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
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task engine and its neighbours, as sysadmin over the command handler (jobs D27, D28, D32, D34, D38; the task web service over SOAP D29, collaboration processes D31): a task type
 * made the way the code makes one (a wm_xt_task_definition child of task.definition.storage), two tasks, a vote, the
 * orchestrator's recalculation, a task search, and social keywords on a task; start-page rules (D33).
 */
public class TaskChecks {

    private static final String TYPE = "itTaskType" + Long.toString(System.currentTimeMillis(), 36);

    private static final String SYSADMIN = "/directory/system/user/uid%3Dsysadmin";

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
        assertEquals(1, admin.result("searchTasksPagedTotalCount", "taskQuery", query));
    }

    @Test
    public void oneVoteCompletesATaskWhoseTypeNeedsOne() throws Exception {
        String name = "voted" + Long.toString(System.currentTimeMillis(), 36);
        Reply type = admin.command("createChildCommand", "resourceURI", "task.definition.storage", "xtype",
            "wm_xt_task_definition", "name", TYPE + "v", "task_type_id", TYPE + "v", "isVotable", "true",
            "taskVotingTable", "strategy=FixedNumber\nvalue=1");
        assertEquals(type.text(), 200, type.status);
        String task = newTask("task.definition.storage/" + TYPE + "v",
            "{\"name\":\"" + name + "\",\"assignedToList\":\"" + SYSADMIN + "\"}");
        Reply vote = admin.command("voteTask", "taskID", task.replaceAll(".*/0*", ""), "status", "completed");
        assertEquals(vote.text(), 200, vote.status);
        String completed = "{\"fromIndex\":0,\"toIndex\":10,\"terms\":[{\"fields\":[\"name\"],\"operator\":\"=\",\"value\":\""
            + name + "\"},{\"fields\":[\"status\"],\"operator\":\"=\",\"value\":\"completed\"}]}";
        assertEquals(1, admin.result("searchTasksPagedTotalCount", "taskQuery", completed));
    }

    @Test
    public void voteOnATaskOfATypeThatIsNotVotableIsRefused() throws Exception {
        String task = newTask(newTaskType(TYPE + "n"), "{\"assignedToList\":\"" + SYSADMIN + "\"}");
        Reply vote = admin.command("voteTask", "taskID", task.replaceAll(".*/0*", ""), "status", "approve");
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
        Object id = admin.result("addKeyword", "keyword", "{\"keywordName\":\"" + name + "\",\"type\":\"tag\"}");
        assertTrue(String.valueOf(id), id instanceof Integer);
        String task = newTask(newTaskType(TYPE + "k"), "{}").replaceAll(".*/0*", "");
        assertEquals(200, admin.command("addTagsToTask", "taskID", task, "tags", name).status);
        String[] tags = (String[]) admin.result("listTagsByTask", "taskID", task);
        assertEquals(Arrays.asList(name), Arrays.asList(tags));
        Reply bad = admin.command("addKeyword", "keyword", "{\"keywordName\":\"bad!name\",\"type\":\"tag\"}");
        assertEquals(bad.text(), 500, bad.status);
        Object[] listed = (Object[]) admin.result("listKeywords", "keyWordType", "tag");
        assertTrue(Arrays.toString(listed), Arrays.toString(listed).contains(name) && !Arrays.toString(listed).contains("bad!name"));
    }

    /** D33: a start-page rule (wm_xt_rule under startpage.rule.folder) on sysadmin's DN picks his start page only. */
    @Test
    public void startPageRulePicksThePageOfSysadminOnly() throws Exception {
        String rule = newStartPageRule("itStart" + Long.toString(System.currentTimeMillis(), 36), RESTRICTED);
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", rule).status);
        assertEquals("Restricted", startPageName(admin.get("/user.current.start.page").text()));
        assertEquals("Home", startPageName(new PortalServer.Client().get("/user.current.start.page").body));
        drop(rule);
    }

    /** D33: a cloned rule sent elsewhere is listed and wins while setRuleOrder puts it first, and loses when put second. */
    @Test
    public void clonedRuleWinsOnlyWhenOrderedFirst() throws Exception {
        String name = "itClone" + Long.toString(System.currentTimeMillis(), 36);
        String rule = newStartPageRule(name, RESTRICTED);
        assertEquals(200, admin.command("cloneRule", "sourceRule", rule, "newRuleName", name + "c").status);
        String clone = ruleUri(name + "c");
        assertEquals(200, admin.command("updateProperties", "resourceURI", clone, "targetURI", "/meta/default/folder/0000000321").status);
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", clone + "," + rule).status);
        String ordered = admin.command("getOrderedRules", "rootRulesContainer", "startpage.rule.folder",
            "serializeResult", "plain-json").text();
        assertTrue(ordered, ordered.indexOf("\"" + name + "c\"") < ordered.indexOf("\"" + name + "\""));
        assertEquals("Error", startPageName(admin.get("/user.current.start.page").text()));
        assertEquals(200, admin.command("setRuleOrder", "orderedRulesCSV", rule + "," + clone).status);
        assertEquals("Restricted", startPageName(admin.get("/user.current.start.page").text()));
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

    /** The URI of a rule of the start page rule folder (312), read from its children. */
    private static String ruleUri(String name) throws Exception {
        String list = admin.get("/meta/default/folder/0000000312?command=listChildren&serializeResult=plain-json").text();
        int at = list.indexOf("\"name\":\"" + name + "\"");
        assertTrue(list, at > 0);
        int uri = list.lastIndexOf("\"uri\":\"", at) + 7;
        return list.substring(uri, list.indexOf('"', uri));
    }

    /** The name of the page shown, from its page info. */
    private static String startPageName(String page) {
        Matcher m = Pattern.compile("\"uri\":\"[^\"]*\",\\s*\"xtypeID\":12,[\\s\\S]*?\"name\":\"([^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1);
    }

    /** D29: getTask_ws of the task web service, through the SOAP endpoint (the GLUE stand-in), as sysadmin and as guest. */
    @Test
    public void soapGetTaskAnswersTheTaskAndRefusesTheGuest() throws Exception {
        String task = newTask(newTaskType(TYPE + "w"), "{\"name\":\"bySoap\"}");
        byte[] envelope = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><getTask><taskID>"
            + Integer.parseInt(task.substring(task.lastIndexOf('/') + 1)) + "</taskID></getTask></soap:Body></soap:Envelope>")
            .getBytes(StandardCharsets.UTF_8);
        PortalServer.Reply denied = new PortalServer.Client().send("POST", "/?method=soap&service=task", "text/xml", envelope);
        assertTrue(denied.body, denied.status == 500 && denied.body.contains("soap:Fault"));
        PortalServer.Client user = new PortalServer.Client();
        user.post("/", "username", "sysadmin", "password", "manage");
        PortalServer.Reply r = user.send("POST", "/?method=soap&service=task", "text/xml", envelope);
        assertEquals(r.body, 200, r.status);
        assertTrue(r.body, r.body.contains("<name>bySoap</name>"));
    }

    /** D31: a child task opens the parent's collaboration process (process audit tables); renaming the child reads it back. */
    @Test
    public void childTaskOpensACollaborationProcessThatARenameReads() throws Exception {
        String type = newTaskType(TYPE + "p");
        String parent = newTask(type, "{\"name\":\"parent\"}");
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
        assertTrue(shown, shown.contains("<name>renamedChild</name>")
            && Pattern.compile("<collaborationProcessID>[^<]+</collaborationProcessID>").matcher(shown).find());
    }

    private static void drop(String uri) throws Exception {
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
        Matcher m = Pattern.compile("/meta/default/task/\\d+")
            .matcher(admin.raw("createNewTask", "taskDefinitionURI", type, "taskProperties", properties));
        assertTrue(m.find());
        return m.group();
    }

    /** A reply with its raw bytes. */
    static final class Reply {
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
        private final CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        private final String token;

        Admin() throws Exception {
            token = new String(get("/?command=getAXSRFT&serializeResult=text").body, StandardCharsets.UTF_8).trim();
        }

        /** Runs a command; pairs are parameter name, value, ... */
        Reply command(String name, String... pairs) throws Exception {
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
            if (body.length == 0) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body))) {
                return in.readObject();
            }
        }

        /** The serialized result as text, for results whose classes need the server to be read back. */
        String raw(String name, String... pairs) throws Exception {
            return new String(serialized(name, pairs), StandardCharsets.ISO_8859_1);
        }

        private byte[] serialized(String name, String... pairs) throws Exception {
            String[] all = new String[pairs.length + 2];
            System.arraycopy(pairs, 0, all, 0, pairs.length);
            all[pairs.length] = "serializeResult";
            all[pairs.length + 1] = "true";
            Reply r = command(name, all);
            assertEquals(r.text(), 200, r.status);
            return r.body;
        }

        Reply get(String path) throws Exception {
            URI uri = URI.create(PortalServer.BASE + path);
            HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setReadTimeout(120000);
            c.setRequestProperty("Authorization",
                "Basic " + Base64.getEncoder().encodeToString("sysadmin:manage".getBytes(StandardCharsets.UTF_8)));
            StringBuilder cookie = new StringBuilder();
            for (HttpCookie h : cookies.getCookieStore().get(uri)) {
                cookie.append(cookie.length() == 0 ? "" : "; ").append(h.getName()).append('=').append(h.getValue());
            }
            if (cookie.length() > 0) {
                c.setRequestProperty("Cookie", cookie.toString());
            }
            int status = c.getResponseCode();
            cookies.put(uri, c.getHeaderFields());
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
