package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Portlet screens (jobs P1-P12): the portlets installed from the deploy folder's components open as sysadmin
 * with their view, and saving in the view's own form changes what the next GET shows.
 */
public class PortletChecks {

    private static final String ROOT = "/meta/default/folder/0000000002";

    private static PortalServer.Client admin;

    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
        admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        // the build puts each portlets/<name> folder into the deploy folder as <name>.pdp; the server's start
        // installs them (the autodeploy phase syncs the deploy folder)
    }

    /** the start installed the deploy folder: a type no check installs is registered, and nothing failed. */
    @Test
    public void startInstallsTheDeployFolder() throws Exception {
        String lookup = "/?command=lookupAlias&serializeResult=text&key=/xtype/";
        assertTrue(admin.get(lookup + "wm_xt_webapp_runtime_config_data").body.contains("AliasValue"));
        assertTrue(!admin.get(lookup + "wm_xt_no_such_type").body.contains("AliasValue"));
        assertTrue(!new java.io.File("target/portal/server/default/deploy/failed").exists());
    }

    /** Opens the page, posts its form back with one field changed, and finds the new value in the next GET. */
    private static void savesInItsForm(String page, String field, String value) throws Exception {
        PortalServer.Reply shown = admin.get(page);
        assertEquals(shown.toString(), 200, shown.status);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">(.*?)</form>", Pattern.DOTALL)
            .matcher(shown.body);
        assertTrue(shown.body, form.find());
        List<String> pairs = new ArrayList<>();
        Matcher input = Pattern.compile("<input type=\"(hidden|text)\" name=\"([^\"]*)\" value=\"([^\"]*)\"")
            .matcher(form.group(2));
        while (input.find()) {
            pairs.add(input.group(2));
            pairs.add(input.group(2).equals(field) ? value : input.group(3).replace("&amp;", "&"));
        }
        assertTrue(pairs.toString(), pairs.contains(field));
        PortalServer.Reply saved = admin.post(form.group(1).replace("&amp;", "&"), pairs.toArray(new String[0]));
        assertTrue(saved.toString(), saved.status < 400);
        String after = admin.get(page).body;
        assertTrue(after, after.contains("name=\"" + field + "\" value=\"" + value + "\""));
    }

    /**
     * Creates an object of a DBO type installed from the deploy folder in the root folder: its type opens, the
     * create succeeds, and a second object of the same name is refused because the first one exists.
     */
    private static void createsAnObjectOfItsType(String xtype, String field, String value) throws Exception {
        assertEquals(200, admin.get("/xtype/" + xtype).status);
        String name = "it-" + xtype + "-" + System.nanoTime();
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        PortalServer.Reply created = admin.post(ROOT, "command", "createChildCommand", "xtype", xtype, "name", name,
            field, value, "axsrft", token);
        assertTrue(created.toString(), created.status < 400);
        PortalServer.Reply again = admin.post(ROOT, "command", "createChildCommand", "xtype", xtype, "name", name,
            field, value, "axsrft", token);
        assertTrue(again.toString(), again.status >= 400);
    }

    @Test
    public void p1DirectoryCleartextSavesItsHelpPage() throws Exception {
        savesInItsForm("/portlet/wm_dbdircleartext", "helpPage", "/help/dbdir");
    }

    @Test
    public void p2ProfileAdminSavesProvidersThroughUpdateConfig() throws Exception {
        savesInItsForm("/portlet/wm_principalprofileadmin", "userAttributeProviders", "wm_dbattributes");
    }

    @Test
    public void p3DatabaseAttributesSavesItsAttributeList() throws Exception {
        savesInItsForm("/portlet/wm_dbattributes", "attributes", "mail,phone");
    }

    @Test
    public void p4AccessRightObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_access_right", "accessRightID", "5");
    }

    @Test
    public void p5TaskServiceSavesItsHelpPage() throws Exception {
        savesInItsForm("/portlet/wm_task_service", "helpPage", "/help/tasks");
    }

    @Test
    public void p6RuleEditingContextSavesItsStorageFolder() throws Exception {
        savesInItsForm("/portlet/wm_portalruleeditingcontext", "ruleStorageFolder", "renderer.rule.folder");
    }

    @Test
    public void p7HtmlTextShowsTheSavedText() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        PortalServer.Reply saved = admin.post("/portlet/wm_htmltext", "command", "updateProperties", "axsrft", token,
            "HTMLText", "<p id=\"p7\">Hello portlet</p>");
        assertTrue(saved.toString(), saved.status < 400);
        PortalServer.Reply shown = admin.get("/portlet/wm_htmltext");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("<p id=\"p7\">Hello portlet</p>"));
    }

    @Test
    public void p8ShortcutObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_shortcut", "URL", "/portlet/wm_htmltext");
    }

    @Test
    public void p9RendererDataObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_rendererdata", "description", "renderer settings");
    }

    @Test
    public void p10SavedSearchObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_saved_search", "searchTerms", "portal");
    }

    @Test
    public void p11CalendarSavesItsFirstDate() throws Exception {
        savesInItsForm("/portlet/wm_calendar", "start", "2026-12-01");
    }

    @Test
    public void p12EmailDelivererSavesItsQueue() throws Exception {
        savesInItsForm("/portlet/wm_emaildeliverer", "queueName", "portal.mail.test");
    }
}
