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
        assertEquals(200, admin.get("/?command=lookupAlias&key=/xtype/wm_xt_webapp_runtime_config_data").status);
        // the type's alias opens its xtype; an alias no install made is not found
        assertEquals(200, admin.get("/xtype/wm_xt_webapp_runtime_config_data").status);
        assertEquals(404, admin.get("/xtype/wm_xt_no_such_type").status);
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

    /**
     * A DBO item page (the seeded base shell) goes to the form renderer, whose portlet wm_xtypeview is not in the
     * tree: the renderer reports that in the page through the error portlet (alias portlet.errorReport), and the
     * page is finished.
     */
    @Test
    public void formRendererWithoutItsPortletReportsThroughTheErrorPortlet() throws Exception {
        PortalServer.Reply shown = admin.get("/shell.base");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("class=\"page-portlet-container\"><div class=\"portlet-error-report\">"
            + "<p class=\"portlet-msg-error\">[POP.003.0099]"));
        assertTrue(shown.body, shown.body.trim().endsWith("</html>"));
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

    /**
     * The results portlet's searchQuery is wired to the search bar's lastSearchState (wirePortlet); a search run
     * from the bar's form (doSearch) over its directory search context shows its principal in the results.
     */
    @Test
    public void p10SearchBarRunsASearchIntoTheResults() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        PortalServer.Reply wired = admin.post("/portlet/wm_commonsearchresults", "command", "wirePortlet", "axsrft", token,
            "portlet_searchQuery", "/portlet/wm_commonsearchbar", "property_searchQuery", "lastSearchState");
        assertTrue(wired.toString(), wired.status < 400);
        String bar = admin.get("/portlet/wm_commonsearchbar").body;
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">\\s*<input type=\"hidden\" name=\"axsrft\""
            + " value=\"([^\"]*)\">.*?<select name=\"refine_directoryservice\">\\s*<option value=\"([^\"]*)\">system<",
            Pattern.DOTALL).matcher(bar);
        assertTrue(bar, form.find());
        PortalServer.Reply searched = admin.post(form.group(1).replace("&amp;", "&"), "axsrft", form.group(2),
            "keywords", "sysadmin", "refine_directoryservice", form.group(3));
        // the browser follows doSearch's answer: the bar's render URL, which carries the search as lastSearchState,
        // and the controller's return URLs after it, to the bar's page
        for (int i = 0; searched.status == 303 && i < 5; i++) {
            searched = admin.get(searched.header("Location").replaceFirst("^https?://[^/]*", ""));
        }
        assertEquals(searched.toString(), 200, searched.status);
        String results = admin.get("/portlet/wm_commonsearchresults").body;
        assertTrue(results, results.contains("<p class=\"search-count\">1 found</p>"));
        assertTrue(results, results.contains("<li class=\"search-result\">sysadmin (system)</li>"));
    }

    /**
     * The CAF app wm_totpauth (a war in the deploy folder) runs through the JSR-168 container: its JSF view shows
     * the TOTP configuration, and its form posted back saves the role name (then the first one again).
     */
    @Test
    public void p4TotpConfigurationAppSavesItsRoleName() throws Exception {
        String page = "/portlet/wm_totpauth___totpconfiguration";
        String first = saveTotpRole(page, "it-totp-role");
        assertTrue(admin.get(page).body.contains("<span class=\"totpRole\">it-totp-role</span>"));
        saveTotpRole(page, first);
    }

    private static String saveTotpRole(String page, String role) throws Exception {
        PortalServer.Reply shown = admin.get(page);
        assertEquals(shown.toString(), 200, shown.status);
        Matcher m = Pattern.compile("(?s)<form id=\"totp\"[^>]* action=\"([^\"]*)\".*name=\"totp:roleName\" value=\"([^\"]*)\""
            + ".*name=\"totp:clientId\" value=\"([^\"]*)\".*name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]*)\"").matcher(shown.body);
        assertTrue(shown.body, m.find());
        PortalServer.Reply saved = admin.post(m.group(1).replace("&amp;", "&"), "totp", "totp", "totp:roleName", role,
            "totp:clientId", m.group(3).replace("&amp;", "&"), "totp:save", "Save", "javax.faces.ViewState", m.group(4));
        assertTrue(saved.toString(), saved.status < 400);
        return m.group(2);
    }

    @Test
    public void p4GdprConfigurationAppSavesItsCooldownTime() throws Exception {
        String page = "/portlet/wm_dir_gdpr___gdprconfigportlet";
        String first = saveGdprCooldown(page, "45000");
        assertTrue(admin.get(page).body.contains("<span class=\"gdprCooldown\">45000</span>"));
        saveGdprCooldown(page, first);
    }

    private static String saveGdprCooldown(String page, String cooldown) throws Exception {
        PortalServer.Reply shown = admin.get(page);
        assertEquals(shown.toString(), 200, shown.status);
        Matcher m = Pattern.compile("(?s)<form id=\"gdpr\"[^>]* action=\"([^\"]*)\".*name=\"gdpr:privacyEnabled\"([^>]*)>"
            + ".*name=\"gdpr:cooldownTime\" value=\"([^\"]*)\".*name=\"gdpr:dataInclusionType\" value=\"([^\"]*)\""
            + ".*name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]*)\"").matcher(shown.body);
        assertTrue(shown.body, m.find());
        List<String> form = new ArrayList<>(List.of("gdpr", "gdpr", "gdpr:cooldownTime", cooldown,
            "gdpr:dataInclusionType", m.group(4), "gdpr:save", "Save", "javax.faces.ViewState", m.group(5)));
        if (m.group(2).contains("checked")) {
            form.addAll(List.of("gdpr:privacyEnabled", "on"));
        }
        PortalServer.Reply saved = admin.post(m.group(1).replace("&amp;", "&"), form.toArray(new String[0]));
        assertTrue(saved.toString(), saved.status < 400);
        return m.group(3);
    }

    /** P5 (CAF app wm_task_orchestrator): its view shows the orchestrator's pause state; its button toggles it (twice). */
    @Test
    public void p5TaskOrchestratorAdminAppTogglesPause() throws Exception {
        String page = "/portlet/wm_task_orchestrator___task_orchestrator";
        boolean first = toggleTeoPause(page);
        assertTrue(admin.get(page).body.contains("<span class=\"teoPaused\">" + !first + "</span>"));
        toggleTeoPause(page);
    }

    private static boolean toggleTeoPause(String page) throws Exception {
        PortalServer.Reply shown = admin.get(page);
        assertEquals(shown.toString(), 200, shown.status);
        Matcher m = Pattern.compile("(?s)<form id=\"defaultForm\"[^>]* action=\"([^\"]*)\".*<span class=\"teoPaused\">(true|false)</span>"
            + ".*name=\"javax.faces.ViewState\" id=\"javax.faces.ViewState\" value=\"([^\"]*)\"").matcher(shown.body);
        assertTrue(shown.body, m.find());
        PortalServer.Reply posted = admin.post(m.group(1).replace("&amp;", "&"), "defaultForm", "defaultForm",
            "defaultForm:pauseTEO", "Pause / Resume", "javax.faces.ViewState", m.group(3));
        assertTrue(posted.toString(), posted.status < 400);
        return Boolean.parseBoolean(m.group(2));
    }

    @Test
    public void p11CalendarSavesItsFirstDate() throws Exception {
        savesInItsForm("/portlet/wm_calendar", "start", "2026-12-01");
    }

    @Test
    public void p12EmailDelivererSavesItsQueue() throws Exception {
        // another queue of dbJMS.xml, then back: the deliverer takes up the saved queue, and a name that dbJMS.xml
        // lacks puts a clustered node into maintenance at its next start
        savesInItsForm("/portlet/wm_emaildeliverer", "queueName", "com.talrero.portal.notification.email.msg.queue.messages");
        savesInItsForm("/portlet/wm_emaildeliverer", "queueName", "com.talrero.portal.notification.email.requisition");
    }
}
