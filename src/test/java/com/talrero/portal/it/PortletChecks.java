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
 * Portlet screens: the portlets installed from the deploy folder's components open as sysadmin
 * with their view, and saving in the view's own form changes what the next GET shows.
 */
public class PortletChecks {

    private static final String ROOT = "/meta/default/folder/0000000002";

    private static PortalServer.Client admin;

    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
        admin = new PortalServer.Client();
        // The login reply is not checked. A failed login shows up later as failing checks, all
        // sharing this one admin session.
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
        // The path is taken relative to the working directory, as the default home, not from
        // PortalServer.home().
        assertTrue(!new java.io.File("target/portal/server/default/deploy/failed").exists());
    }

    /** Opens the page, posts its form back with one field changed, and finds the new value in the next GET. */
    private static void savesInItsForm(String page, String field, String value) throws Exception {
        PortalServer.Reply shown = admin.get(page);
        assertEquals(shown.toString(), 200, shown.status);
        // Only the first form on the page is used; the lazy match stops at its first </form>.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">(.*?)</form>", Pattern.DOTALL)
            .matcher(shown.body);
        assertTrue(shown.body, form.find());
        List<String> pairs = new ArrayList<>();
        // Only hidden and text inputs with their attributes in exactly this order are posted;
        // selects, textareas and checkboxes are not. Only &amp; is unescaped, so other entities go
        // back as they were shown.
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
        // The new value is searched for raw in the next GET, so it must hold nothing the page
        // escapes, such as & or quotes. An empty value works and checks value="".
        assertTrue(after, after.contains("name=\"" + field + "\" value=\"" + value + "\""));
    }

    /**
     * Creates an object of a DBO type installed from the deploy folder in the root folder: its type opens, the
     * create succeeds, the object's view shows its name and the value it was made with, and a second object of the
     * same name is refused because the first one exists.
     */
    private static void createsAnObjectOfItsType(String xtype, String field, String value) throws Exception {
        assertEquals(200, admin.get("/xtype/" + xtype).status);
        // nanoTime keeps the name unique when the checks run again against a server that is still
        // up. The refusal at 272 depends on only this run's object existing.
        String name = "it-" + xtype + "-" + System.nanoTime();
        // The greedy (?s).* leaves the text between the last two quotes. For example,
        // {"axsrft":"abc"} gives abc. A body without quotes comes back unchanged.
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String view = admin.get(createdUnder(ROOT, "xtype", xtype, "name", name, field, value)
            + "?command=getPortletContent").body;
        assertTrue(view, view.contains("<h3>" + name + "</h3>"));
        assertTrue(view, view.contains("name=\"" + field + "\" value=\"" + value + "\""));
        // The second create leaves out dynReturnUrl and must be refused with a status of 400 or
        // more.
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

    /**
     * sysadmin's password change: the handler sends a guest to /?changePass=true, where the home page's login portlet
     * shows the change form; a wrong old password shows it again with the sign-in's message, a right one changes the
     * password and the home page reports it. The password is set back to manage at once.
     */
    @Test
    public void sysadminPasswordFormChangesThePassword() throws Exception {
        PortalServer.Client guest = new PortalServer.Client();
        assertEquals(303, guest.get("/?method=handlesysadmin").status);
        String form = guest.get("/?changePass=true").body;
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">\\s*<input type=\"hidden\" "
            + "name=\"username\" value=\"sysadmin\">").matcher(form);
        assertTrue(form, form.contains("<h3>Change your password</h3>") && action.find());
        String post = action.group(1).replace("&amp;", "&");
        String again = guest.post(post, "username", "sysadmin", "password", "manage-not", "new-password", "it-pw-1",
            "confirm-password", "it-pw-1").body;
        assertTrue(again, again.contains("username/password you entered is invalid") && again.contains("name=\"new-password\""));
        PortalServer.Reply changed = guest.post(post, "username", "sysadmin", "password", "manage", "new-password", "it-pw-1",
            "confirm-password", "it-pw-1");
        // The reset sits in finally so the shared login "manage" survives a failed check after the
        // change. A fresh client signs in with the changed password to reset it.
        try {
            assertEquals(changed.toString(), 303, changed.status);
            String home = guest.get("/").body;
            assertTrue(home, home.contains("<p class=\"portlet-msg-success\">Password changed</p>"));
        } finally {
            new PortalServer.Client().post("/?method=handlesysadmin", "username", "sysadmin", "password", "it-pw-1",
                "new-password", "manage", "confirm-password", "manage");
        }
        // A new session signs in with "manage" to prove the reset took.
        PortalServer.Client back = new PortalServer.Client();
        back.post("/", "username", "sysadmin", "password", "manage");
        assertTrue(back.get("/").body.contains("<span class=\"shell-user\">sysadmin</span>"));
    }

    @Test
    public void directoryCleartextSavesItsHelpPage() throws Exception {
        savesInItsForm("/portlet/wm_dbdircleartext", "helpPage", "/help/dbdir");
    }

    @Test
    public void profileAdminSavesProvidersThroughUpdateConfig() throws Exception {
        savesInItsForm("/portlet/wm_principalprofileadmin", "userAttributeProviders", "wm_dbattributes");
    }

    @Test
    public void databaseAttributesSavesItsAttributeList() throws Exception {
        savesInItsForm("/portlet/wm_dbattributes", "attributes", "mail,phone");
    }

    @Test
    public void accessRightObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_access_right", "accessRightID", "5");
    }

    @Test
    public void taskServiceSavesItsHelpPage() throws Exception {
        savesInItsForm("/portlet/wm_task_service", "helpPage", "/help/tasks");
    }

    @Test
    public void ruleEditingContextSavesItsStorageFolder() throws Exception {
        savesInItsForm("/portlet/wm_portalruleeditingcontext", "ruleStorageFolder", "renderer.rule.folder");
    }

    @Test
    public void htmlTextShowsTheSavedText() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        PortalServer.Reply saved = admin.post("/portlet/wm_htmltext", "command", "updateProperties", "axsrft", token,
            "HTMLText", "<p id=\"greeting\">Hello portlet</p>");
        assertTrue(saved.toString(), saved.status < 400);
        PortalServer.Reply shown = admin.get("/portlet/wm_htmltext");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("<p id=\"greeting\">Hello portlet</p>"));
    }

    /**
     * The rich text editor's spell check (dispatch TinyMCESpellcheck, command CheckSpelling): checkWords names the
     * misspelled words, getSuggestions offers replacements, and a language without a dictionary answers an error.
     */
    @Test
    public void spellCheckNamesMisspelledWordsAndSuggestions() throws Exception {
        // The whole JSON string is compared, so field order and spacing must match exactly.
        assertEquals("{\"id\":\"c0\",\"result\":[\"recieve\"],\"error\":null}",
            spellCheck("{\"id\":\"c0\",\"method\":\"checkWords\",\"params\":[\"en\",[\"portal\",\"recieve\"]]}"));
        assertTrue(spellCheck("{\"id\":\"c1\",\"method\":\"getSuggestions\",\"params\":[\"en_US\",\"recieve\"]}")
            .contains("\"receive\""));
        String unknown = spellCheck("{\"id\":\"c2\",\"method\":\"checkWords\",\"params\":[\"xx\",[\"portal\"]]}");
        assertTrue(unknown, unknown.startsWith("{\"id\":\"c2\",\"result\":null,\"error\":\""));
    }

    private static String spellCheck(String request) throws Exception {
        PortalServer.Reply reply = admin.send("POST", "/?method=TinyMCESpellcheck", "application/json",
            request.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(reply.toString(), 200, reply.status);
        return reply.body;
    }

    @Test
    public void shortcutObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_shortcut", "URL", ROOT);
    }

    @Test
    public void rendererDataObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_rendererdata", "description", "renderer settings");
    }

    @Test
    public void savedSearchObjectIsCreated() throws Exception {
        createsAnObjectOfItsType("wm_xt_saved_search", "searchTerms", "portal");
    }

    /**
     * The preference provider's types have views: a provider object shows its name and saves its preference store
     * (updateProperties, kept on the portlet type as the other attribute providers keep theirs), and a preference
     * definition shows and saves its default value.
     */
    @Test
    public void preferenceProviderAndDefinitionShowAndSaveTheirValues() throws Exception {
        String run = Long.toString(System.nanoTime(), 36);
        String provider = createdUnder(ROOT, "xtype", "wm_xt_user_prefs_provider", "name", "itPrefs" + run);
        String shown = admin.get(provider + "?command=getPortletContent").body;
        Matcher token = Pattern.compile("name=\"axsrft\" value=\"([^\"]*)\"").matcher(shown);
        assertTrue(shown, shown.contains("<h3>itPrefs" + run + "</h3>") && token.find());
        PortalServer.Reply saved = admin.post(provider, "command", "updateProperties", "axsrft", token.group(1),
            "prefStore", "<properties><entry key=\"theme\">" + run + "</entry></properties>");
        assertTrue(saved.toString(), saved.status < 400);
        String after = admin.get(provider + "?command=getPortletContent").body;
        // The saved XML comes back HTML-escaped in the view.
        assertTrue(after, after.contains("&lt;entry key=&quot;theme&quot;&gt;" + run + "&lt;/entry&gt;"));
        String definition = createdUnder(ROOT, "xtype", "wm_xt_user_prefs_type", "name", "itPref" + run, "defaultValue", "light");
        savesInItsForm(definition + "?command=getPortletContent", "defaultValue", "dark");
    }

    /**
     * The results portlet's searchQuery is wired to the search bar's lastSearchState (wirePortlet); a search run
     * from the bar's form (doSearch) over its directory search context shows its principal in the results; a
     * second search in the same session shows its own.
     */
    @Test
    public void searchBarRunsASearchIntoTheResults() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        PortalServer.Reply wired = admin.post("/portlet/wm_commonsearchresults", "command", "wirePortlet", "axsrft", token,
            "portlet_searchQuery", "/portlet/wm_commonsearchbar", "property_searchQuery", "lastSearchState");
        assertTrue(wired.toString(), wired.status < 400);
        for (String[] search : new String[][] {{"sysadmin", "sysadmin"}, {"guest", "Guest"}}) {
            String bar = admin.get("/portlet/wm_commonsearchbar").body;
            // The axsrft input must follow the form tag directly, and the option labelled system
            // must be the first option of the select.
            Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">\\s*<input type=\"hidden\" name=\"axsrft\""
                + " value=\"([^\"]*)\">.*?<select name=\"refine_directoryservice\">\\s*<option value=\"([^\"]*)\"[^>]*>system<",
                Pattern.DOTALL).matcher(bar);
            assertTrue(bar, form.find());
            PortalServer.Reply searched = admin.post(form.group(1).replace("&amp;", "&"), "axsrft", form.group(2),
                "keywords", search[0], "refine_directoryservice", form.group(3));
            // the browser follows doSearch's answer: the bar's render URL, which carries the search as lastSearchState,
            // and the controller's return URLs after it, to the bar's page
            for (int i = 0; searched.status == 303 && i < 5; i++) {
                searched = admin.get(searched.header("Location").replaceFirst("^https?://[^/]*", ""));
            }
            assertEquals(searched.toString(), 200, searched.status);
            String results = admin.get("/portlet/wm_commonsearchresults").body;
            // Each keyword must match exactly one principal.
            assertTrue(results, results.contains("<p class=\"search-count\">1 found</p>"));
            assertTrue(results, results.contains("<li class=\"search-result\">" + search[1] + " (system)</li>"));
        }
    }

    /**
     * The CAF app wm_totpauth (a war in the deploy folder) runs through the JSR-168 container: its JSF view shows
     * the TOTP configuration, and its form posted back saves the role name (then the first one again).
     */
    @Test
    public void totpConfigurationAppSavesItsRoleName() throws Exception {
        String page = "/portlet/wm_totpauth___totpconfiguration";
        // The first role is returned and saved back afterwards, so the app keeps its value across
        // runs.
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
        // A JSF form counts as submitted only when its own id is posted as a parameter. The
        // ViewState must be the one from this GET.
        PortalServer.Reply saved = admin.post(m.group(1).replace("&amp;", "&"), "totp", "totp", "totp:roleName", role,
            "totp:clientId", m.group(3).replace("&amp;", "&"), "totp:save", "Save", "javax.faces.ViewState", m.group(4));
        assertTrue(saved.toString(), saved.status < 400);
        return m.group(2);
    }

    @Test
    public void gdprConfigurationAppSavesItsCooldownTime() throws Exception {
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
        // As in a browser, the checkbox is posted only when it was checked; leaving it out would
        // clear the setting.
        if (m.group(2).contains("checked")) {
            form.addAll(List.of("gdpr:privacyEnabled", "on"));
        }
        PortalServer.Reply saved = admin.post(m.group(1).replace("&amp;", "&"), form.toArray(new String[0]));
        assertTrue(saved.toString(), saved.status < 400);
        return m.group(3);
    }

    /** The CAF app wm_task_orchestrator: its view shows the orchestrator's pause state; its button toggles it (twice). */
    @Test
    public void taskOrchestratorAdminAppTogglesPause() throws Exception {
        String page = "/portlet/wm_task_orchestrator___task_orchestrator";
        // The state is toggled twice, so the orchestrator ends as it was found. The view must then
        // show the opposite of the first state.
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
    public void calendarSavesItsFirstDate() throws Exception {
        savesInItsForm("/portlet/wm_calendar", "start", "2026-12-01");
    }

    @Test
    public void emailDelivererSavesItsQueue() throws Exception {
        // another queue of dbJMS.xml, then back: the deliverer takes up the saved queue, and a name that dbJMS.xml
        // lacks puts a clustered node into maintenance at its next start
        savesInItsForm("/portlet/wm_emaildeliverer", "queueName", "com.talrero.portal.notification.email.msg.queue.messages");
        savesInItsForm("/portlet/wm_emaildeliverer", "queueName", "com.talrero.portal.notification.email.requisition");
    }

    /** Posts the form of the page whose action runs the portlet method, with the given fields; follows 303s. */
    private static PortalServer.Reply runsMethod(String page, String method, String... fields) throws Exception {
        String shown = admin.get(page).body;
        // The method is placed in the pattern unquoted, so it must hold no regex metacharacters.
        // \b keeps "next" from matching a longer method name.
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*portletmethod=" + method
            + "\\b[^\"]*)\">\\s*<input type=\"hidden\" name=\"axsrft\" value=\"([^\"]*)\">", Pattern.DOTALL).matcher(shown);
        assertTrue(shown, form.find());
        // The token is appended after the fields; for example, {"members", "x"} becomes
        // {"members", "x", "axsrft", token}.
        String[] pairs = java.util.Arrays.copyOf(fields, fields.length + 2);
        pairs[fields.length] = "axsrft";
        pairs[fields.length + 1] = form.group(2);
        PortalServer.Reply r = admin.post(form.group(1).replace("&amp;", "&"), pairs);
        for (int i = 0; r.status == 303 && i < 5; i++) {
            r = admin.get(r.header("Location").replaceFirst("^https?://[^/]*", ""));
        }
        return r;
    }

    /**
     * The group members portlet shows the members of the group set as its principalURI, and its SetMembers
     * (posted with the listed members and one more user) adds that user, whom the next GET lists.
     */
    @Test
    public void groupMembersAddsAUserThroughSetMembers() throws Exception {
        // 1679616 is 36^4, so the suffix is at most four base-36 digits.
        String run = Long.toString(System.nanoTime() % 1679616, 36);
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String sysdir = "/meta/default/wm_xt_sysdirsvc/0000000041";
        for (String uid : new String[] { "gma" + run, "gmb" + run }) {
            assertEquals(200, admin.post("/?command=createPrincipal", "dirServiceID", sysdir, "type", "0", "uid", uid,
                "principalProps", "firstName=" + uid, "password", uid + "-pw1", "axsrft", token).status);
        }
        assertEquals(200, admin.post("/?command=createPrincipal", "dirServiceID", sysdir, "type", "1", "uid", "gmg" + run,
            "principalProps", "groupName=G" + run, "axsrft", token).status);
        // The %3D is part of the URI itself. form() sends it as %253D, so the server decodes it
        // back to %3D.
        String group = "/directory/system/group/uid%3Dgmg" + run;
        assertEquals(200, admin.post("/?command=addPrincipalToGroup", "principalURI", "/directory/system/user/uid%3Dgma" + run,
            "groupURI", group, "axsrft", token).status);
        assertTrue(admin.post("/portlet/wm_groupmembers", "command", "updateProperties", "principalURI", group,
            "axsrft", token).status < 400);
        String before = admin.get("/portlet/wm_groupmembers").body;
        // The trailing " (" keeps one uid from matching a longer uid that starts with it.
        assertTrue(before, before.contains("<li>gma" + run + " (") && !before.contains("<li>gmb" + run + " ("));
        Matcher members = Pattern.compile("<textarea name=\"members\">([^<]*)</textarea>").matcher(before);
        assertTrue(before, members.find());
        // The textarea text is posted back as shown, with the new member joined by a comma.
        PortalServer.Reply set = runsMethod("/portlet/wm_groupmembers", "SetMembers",
            "members", members.group(1) + ",/directory/system/user/uid%3Dgmb" + run);
        assertTrue(set.toString(), set.status < 400);
        String after = admin.get("/portlet/wm_groupmembers").body;
        assertTrue(after, after.contains("<li>gma" + run + " (") && after.contains("<li>gmb" + run + " ("));
    }

    /**
     * The create principal wizard: "role" on its first page, then a name and the static role provider on the role
     * type page; leaving that page creates the role (a static role finishes the wizard), so a user can be added to it.
     */
    @Test
    public void createPrincipalWizardCreatesAStaticRole() throws Exception {
        String run = Long.toString(System.nanoTime() % 1679616, 36);
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        // The wizard keeps its page in the session, so these posts must run in this order in one
        // client.
        assertTrue(runsMethod("/portlet/wm_dircreateprincipal", "next", "principalType", "role").status < 400);
        String roleType = admin.get("/portlet/wm_dircreateprincipal").body;
        assertTrue(roleType, roleType.contains("<option value=\"/meta/default/wm_xt_staticrole/0000000374\">"));
        assertTrue(runsMethod("/portlet/wm_dircreateprincipal", "next", "roleName", "wiz" + run,
            "roleProvider", "/meta/default/wm_xt_staticrole/0000000374").status < 400);
        assertEquals(200, admin.post("/?command=addPrincipalToRole", "principalURI", "/directory/system/user/uid%3Dsysadmin",
            "roleURI", "/directory/static role provider/role/uid%3Dwiz" + run, "axsrft", token).status);
        // the wizard is back on its first page
        assertTrue(admin.get("/portlet/wm_dircreateprincipal").body.contains("name=\"principalType\" value=\"role\""));
    }

    /**
     * The principal tabs show a tab per attribute provider of the principal's type (the tab strip drawn by the
     * portlet behind the alias portlet.tabs) and render the first one: the group membership of the user.
     */
    @Test
    public void principalTabsShowTheGroupMembershipTab() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        assertTrue(admin.post("/portlet/wm_principaltabsex", "command", "updateProperties", "principalURI",
            "/directory/system/user/uid%3Dsysadmin", "userAttributeProviders", "portlet.groupmembership",
            "axsrft", token).status < 400);
        String shown = admin.get("/portlet/wm_principaltabsex").body;
        assertTrue(shown, shown.contains("<ul class=\"portlet-tabs\">\n<li class=\"selected\"><a href=\"?wmp"));
        assertTrue(shown, shown.contains("<div><div class=\"portlet-groupmembership\">"));
        assertTrue(shown, shown.contains("name=\"principalURI\" value=\"/directory/system/user/uid%3Dsysadmin\""));
    }


    /** The login portlet (portlets/wm_login) shows the login form, which follows its allowAutoComplete preference. */
    @Test
    public void loginPortletFollowsItsPreferences() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        assertTrue(admin.post("/portlet/wm_login", "command", "updateProperties", "axsrft", token,
            "allowAutoComplete", "false").status < 400);
        PortalServer.Reply shown = admin.get("/portlet/wm_login");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("<div class=\"portlet-login\">\n<form method=\"post\" action=\"\" autocomplete=\"off\">"));
        // The preference is set back to true; the GET after it confirms the change.
        admin.post("/portlet/wm_login", "command", "updateProperties", "axsrft", token, "allowAutoComplete", "true");
        assertTrue(admin.get("/portlet/wm_login").body.contains("autocomplete=\"on\""));
    }


    /**
     * A role's content is its view (wm_xt_role, the Role bean): the seeded admin role names its static role provider;
     * a static role's members change through the provider portlet's EditRole.
     */
    @Test
    public void staticRoleMembersChangeThroughEditRole() throws Exception {
        assertTrue(admin.get("/dir.admin.role?command=getPortletContent").body.contains(
            "<a class=\"roleProvider\" href=\"/meta/default/wm_xt_staticrole/0000000374\">"));
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String uid = "it-edit" + System.nanoTime();
        assertEquals(200, admin.post("/?command=createPrincipal", "dirServiceID", "/meta/default/wm_xt_staticrole/0000000374",
            "type", "2", "uid", uid, "principalProps", "description=edit", "axsrft", token).status);
        // URLEncoder turns the spaces into "+" and the %3D into %253D in the query value.
        String page = "/role.static.provider?command=getPortletContent&principalURI="
            + java.net.URLEncoder.encode("/directory/static role provider/role/uid%3D" + uid, "UTF-8");
        String member = "/directory/system/user/uid%3Dsysadmin";
        PortalServer.Reply shown = admin.get(page);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(shown.body);
        assertTrue(shown.body, form.find());
        PortalServer.Reply saved = admin.post(form.group(1).replace("&amp;", "&"), "axsrft", token,
            "principalURI", "/directory/static role provider/role/uid%3D" + uid, "principals", member);
        assertTrue(saved.toString(), saved.status < 400);
        String after = admin.get(page).body;
        assertTrue(after, after.contains("name=\"principals\" value=\"" + member + "\""));
    }


    /** Creates a child with createChildCommand posted to the folder; returns the new object's path. */
    private static String createdUnder(String folder, String... pairs) throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        List<String> all = new ArrayList<>(List.of("command", "createChildCommand", "dynReturnUrl", "1", "axsrft", token));
        all.addAll(List.of(pairs));
        PortalServer.Reply created = admin.post(folder, all.toArray(new String[0]));
        assertEquals(created.toString(), 303, created.status);
        // Only the path of the Location is kept; scheme, host and query are dropped.
        return java.net.URI.create(created.header("Location")).getPath();
    }

    /**
     * A task type (seeded xtype wm_xt_task_definition) shows its own values in its view and saves them; the
     * task rule editing context pointed at it reads the type's task_type_id as its context does.
     */
    @Test
    public void taskDefinitionSavesAndItsRuleEditingContextReadsItsTypeId() throws Exception {
        String type = "itTd" + Long.toString(System.nanoTime(), 36);
        String def = createdUnder("/meta/default/folder/0000000901", "xtype", "wm_xt_task_definition", "name", type,
            "task_type_id", type);
        PortalServer.Reply shown = admin.get(def + "?command=getPortletContent");
        assertTrue(shown.body, shown.body.contains("name=\"task_type_id\" value=\"" + type + "\""));
        savesInItsForm(def + "?command=getPortletContent", "task_description", "described " + type);
        savesInItsForm("/portlet/wm_task_rule_editing_context", "taskDefinitionURI", def);
        shown = admin.get("/portlet/wm_task_rule_editing_context");
        assertTrue(shown.body, shown.body.contains("<span class=\"task-type-id\">" + type + "</span>"));
    }

    /**
     * The rule admin wizard (wm_ruleadmin) saves its rule folder, opens its addRule page from the link of its
     * first page, and the rule posted there is listed on the first page with its target.
     */
    @Test
    public void ruleAdminWizardCreatesARule() throws Exception {
        String folder = createdUnder(ROOT, "xtype", "folder", "name", "itRules" + System.nanoTime());
        savesInItsForm("/portlet/wm_ruleadmin", "ruleFolderURI", folder);
        Matcher add = Pattern.compile("href=\"([^\"]*portletlayout=addRule)\"").matcher(admin.get("/portlet/wm_ruleadmin").body);
        assertTrue(add.find());
        // The 303 is not followed; the next GET shows the addRule page the session now holds.
        assertEquals(303, admin.get(add.group(1).replace("&amp;", "&")).status);
        PortalServer.Reply page = admin.get("/portlet/wm_ruleadmin");
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*portletmethod=addRule[^\"]*)\">").matcher(page.body);
        assertTrue(page.body, form.find());
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String name = "itRule" + System.nanoTime();
        PortalServer.Reply made = admin.post(form.group(1).replace("&amp;", "&"), "axsrft", token, "xtype", "wm_xt_rule",
            "name", name, "targetURI", "/meta/default/folder/0000000322", "userDnExpression", "uid=nobody");
        assertTrue(made.toString(), made.status < 400);
        String list = admin.get("/portlet/wm_ruleadmin").body;
        assertTrue(list, list.contains(">" + name + "</a></td>\n<td>/meta/default/folder/0000000322</td>"));
    }

    // Content and layout: a folder made for the check is the target of the sort order portlet; its form posts
    // the portlet's SetOrder method with the children's URIs reversed, and the next GET lists them in that order.
    // (folder view and list of links take the same folder through updateProperties and list its children.)
    @Test
    public void sortOrderReordersTheChildrenOfItsTarget() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String folder = createdUnder(ROOT, "xtype", "folder", "name", "it-sortorder-" + System.nanoTime());
        for (String child : new String[] {"first", "second", "third"}) {
            assertTrue(admin.post(folder, "command", "createChildCommand", "xtype", "folder", "name", child,
                "axsrft", token).status < 400);
        }
        assertTrue(admin.post("/portlet/wm_sortorder", "command", "updateProperties", "axsrft", token,
            "target", folder).status < 400);
        PortalServer.Reply shown = admin.get("/portlet/wm_sortorder");
        assertEquals(shown.toString(), 200, shown.status);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*portletmethod=SetOrder[^\"]*)\">.*?"
            + "name=\"axsrft\" value=\"([^\"]*)\".*?name=\"order\" value=\"([^\"]*)\"", Pattern.DOTALL).matcher(shown.body);
        assertTrue(shown.body, form.find());
        // The folder must list exactly the three children made above before they are reversed.
        List<String> order = new ArrayList<>(java.util.Arrays.asList(form.group(3).split(",")));
        assertEquals(form.group(3), 3, order.size());
        java.util.Collections.reverse(order);
        PortalServer.Reply set = admin.post(form.group(1).replace("&amp;", "&"), "axsrft", form.group(2),
            "order", String.join(",", order));
        assertTrue(set.toString(), set.status < 400);
        String after = admin.get("/portlet/wm_sortorder").body;
        assertTrue(after, after.contains("name=\"order\" value=\"" + String.join(",", order) + "\""));
    }

    // The folder view lists the children of the folder saved as its listViewTargetURI, in the layout of the
    // saved visual style (widget2: the simple list)
    @Test
    public void folderViewListsTheSavedFolder() throws Exception {
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body.replaceAll("(?s).*\"(.*)\".*", "$1");
        String name = "it-folderview-" + System.nanoTime();
        String folder = createdUnder(ROOT, "xtype", "folder", "name", name);
        assertTrue(admin.post(folder, "command", "createChildCommand", "xtype", "folder", "name", name + "-child",
            "axsrft", token).status < 400);
        assertTrue(admin.post("/portlet/wm_folderview", "command", "updateProperties", "axsrft", token,
            "listViewTargetURI", folder, "visualStyle", "2").status < 400);
        PortalServer.Reply shown = admin.get("/portlet/wm_folderview");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("<ul class=\"folderview-simple\">") && shown.body.contains(">" + name + "-child</a>"));
    }

    // Seeded DBO objects open their own bean's view through getPortletContent (the xtype's descriptor names
    // the bean, the view is portal.war/ui/portlets/<xtype>/widget.jsp); the object page itself keeps the form renderer.

    /** The base skin's view shows its stored paths; its form saves the CSS preview (updateProperties of wm_xt_skin). */
    @Test
    public void baseSkinSavesItsCssPreview() throws Exception {
        savesInItsForm("/skin.base?command=getPortletContent", "cssPreview", "/skins/base/preview.png");
        assertTrue(admin.get("/skin.base?command=getPortletContent").body
            .contains("name=\"serversideResourcePath\" value=\"/skins/base/\""));
        // The preview is cleared again, so the skin keeps no value from this check.
        savesInItsForm("/skin.base?command=getPortletContent", "cssPreview", "");
    }

    /** The install service's pdp folder lists the records the deploy folder's installs made; a record shows its data. */
    @Test
    public void installedComponentFolderListsItsRecords() throws Exception {
        PortalServer.Reply folder = admin.get("/folder.install.pdp?command=getPortletContent");
        assertEquals(folder.toString(), 200, folder.status);
        Matcher record = Pattern.compile("<li class=\"installed-component\"><a href=\"([^\"]*)\">wm_htmltext.pdp</a>")
            .matcher(folder.body);
        assertTrue(folder.body, record.find());
        PortalServer.Reply shown = admin.get(record.group(1) + "?command=getPortletContent");
        assertEquals(shown.toString(), 200, shown.status);
        assertTrue(shown.body, shown.body.contains("<h3>wm_htmltext.pdp</h3>"));
        assertTrue(shown.body, shown.body.matches("(?s).*<dd class=\"info\">\\d+,\\d+</dd>.*"));
    }

    /**
     * The system directory service (thing 41) opens in a page (layout=portlet) with its create_user view, chosen
     * through its controller (the view's portletlayout link); a user made from that view's form (createPrincipal) is listed by the
     * view in the next GET.
     */
    @Test
    public void systemDirectoryServiceCreatesAUserInItsView() throws Exception {
        PortalServer.Reply shown = systemDirectoryCreateUserView();
        assertEquals(shown.toString(), 200, shown.status);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">(.*?)</form>", Pattern.DOTALL)
            .matcher(shown.body);
        assertTrue(shown.body, form.find());
        String uid = "itviewuser" + System.nanoTime();
        List<String> pairs = new ArrayList<>();
        Matcher input = Pattern.compile("<input type=\"(hidden|text|password)\" name=\"([^\"]*)\" value=\"([^\"]*)\"")
            .matcher(form.group(2));
        while (input.find()) {
            String name = input.group(2);
            pairs.add(name);
            // Only uid and password are replaced; every other field keeps the value the view
            // shows.
            pairs.add(name.equals("uid") ? uid : name.equals("password") ? "Secret12!" : input.group(3).replace("&amp;", "&"));
        }
        PortalServer.Reply saved = admin.post(form.group(1).replace("&amp;", "&"), pairs.toArray(new String[0]));
        assertTrue(saved.toString(), saved.status < 400);
        String after = systemDirectoryCreateUserView().body;
        assertTrue(after, after.contains("<li class=\"principal\">" + uid + "</li>"));
    }

    /** A system directory user's view saves through updateProperties (its mechanics take the password out of a copy). */
    @Test
    public void systemUserSavesItsOwnProperties() throws Exception {
        savesInItsForm("/meta/default/wm_xt_sysdiruser/0000000360?command=getPortletContent", "lastName", "Administrator");
    }

    /** A comment made in a comments container keeps its text and names the user who made it. */
    @Test
    public void commentEntryKeepsItsTextAndItsAuthor() throws Exception {
        String container = createdUnder(ROOT, "xtype", "wm_xt_comments_container", "name", "itComments" + System.nanoTime());
        String view = admin.get(createdUnder(container, "xtype", "wm_xt_comment_entry", "name", "c1", "text", "First remark")
            + "?command=getPortletContent").body;
        assertTrue(view, view.contains("<p class=\"comment-user\">System Administrator</p>"));
        assertTrue(view, view.contains("name=\"text\" value=\"First remark\""));
    }

    private static PortalServer.Reply systemDirectoryCreateUserView() throws Exception {
        String page = "/meta/default/wm_xt_sysdirsvc/0000000041?layout=portlet";
        // The layout link is followed first; the page is then fetched again so it renders with the
        // chosen view.
        Matcher link = Pattern.compile("href=\"([^\"]*portletlayout=create_user)\"").matcher(admin.get(page).body);
        assertTrue(link.find());
        PortalServer.Reply layout = admin.get(link.group(1).replace("&amp;", "&"));
        assertTrue(layout.toString(), layout.status < 400);
        return admin.get(page);
    }
}
