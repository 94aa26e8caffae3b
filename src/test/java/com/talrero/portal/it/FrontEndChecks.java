/*
 * Integration checks for the portal's front end, run against a server started once for the class
 * and reached over HTTP through PortalServer.Client, a bare HttpURLConnection, or tool processes
 * from the launcher. Whether a caller is signed in as sysadmin is judged by whether the
 * administrative command's reply contains "took", which a guest's reply lacks. The tests rely on a
 * Client keeping its sign-in from one call to the next. Aliases, users and folders get names made
 * unique by the clock, so repeated runs against one database do not collide. The TOTP check shares
 * DirectoryChecks' signed-in admin client and token.
 */
package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.warrenstrange.googleauth.GoogleAuthenticator;

import org.junit.BeforeClass;
import org.junit.Test;

/** The front end: ping, pages, login and logout, command access. */
public class FrontEndChecks {

    /**
     * Runs once before any test here; every test assumes the server answers at PortalServer.BASE.
     */
    @BeforeClass
    public static void server() throws Exception {
        PortalServer.start();
    }

    @Test
    public void pingAnswersAlive() throws Exception {
        // Ping needs no sign-in; the whole answer is passed as the assert message so a failure
        // shows what came back.
        String answer = new PortalServer.Client().get("/?method=ping").body;
        assertTrue(answer, answer.startsWith("<mws><status>alive</status><version>1.0.0.1</version>"));
    }

    // sysadmin signs in with the login form, Basic or the tools' parameters

    /** An administrative command (realm securityrealm.command.administrative, sysadmin only). */
    private static final String ADMIN_COMMAND = "/?command=runtimeStatus&serializeResult=text";

    @Test
    public void loginFormSignsInSysadminAndLogoutGivesTheGuestAgain() throws Exception {
        PortalServer.Client browser = new PortalServer.Client();
        // As guest the reply lacks "took", so the later positive check shows the sign-in made the
        // difference.
        assertFalse(browser.get(ADMIN_COMMAND).body.contains("took"));
        // A post to the root with username and password fields acts as the login form; the client
        // keeps the resulting session for the gets that follow.
        browser.post("/", "username", "sysadmin", "password", "manage");
        PortalServer.Reply admin = browser.get(ADMIN_COMMAND);
        assertEquals(admin.toString(), 200, admin.status);
        assertTrue(admin.body, admin.body.contains("took"));
        // Logout answers with a 303 redirect, after which the same client is a guest again.
        assertEquals(303, browser.get("/?method=logout").status);
        assertFalse(browser.get(ADMIN_COMMAND).body.contains("took"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        PortalServer.Client browser = new PortalServer.Client();
        // Only the password differs from the working login; no status is checked, refusal shows in
        // the command reply that follows.
        browser.post("/", "username", "sysadmin", "password", "manage-not");
        assertFalse(browser.get(ADMIN_COMMAND).body.contains("took"));
    }

    @Test
    public void basicHeaderSignsIn() throws Exception {
        // A bare connection carries no session, so only the Authorization header can sign it in.
        HttpURLConnection c = (HttpURLConnection) new URL(PortalServer.BASE + ADMIN_COMMAND).openConnection();
        // The value is "Basic " followed by the Base64 of "user:password" in UTF-8, as HTTP Basic
        // authentication defines it.
        c.setRequestProperty("Authorization",
            "Basic " + Base64.getEncoder().encodeToString("sysadmin:manage".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, c.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        assertTrue(body.toString(StandardCharsets.UTF_8).contains("took"));
    }

    @Test
    public void pingToolSignsInAndIsRefusedAWrongPassword() throws Exception {
        // tool returns the process's standard output; the same "took" check tells a sign-in from a
        // refusal.
        assertTrue(tool("com.talrero.portal.system.ping.Main", "sysadmin", "manage").contains("took"));
        assertFalse(tool("com.talrero.portal.system.ping.Main", "sysadmin", "manage-not").contains("took"));
    }

    @Test
    public void waitToolSeesTheServerUp() throws Exception {
        // The Wait tool with wait.http.up waits up to wait.sec seconds for the server's HTTP side;
        // the trailing "x" values are passed as the launcher's arguments.
        Process wait = PortalServer.launcher(Arrays.asList("-Dmain.class=com.talrero.portal.system.stop.Wait",
            "-Dportal.node.name=default", "-Dwait.http.up=true", "-Dwait.sec=60"), "x", "x").start();
        // Drains standard output so the child cannot block on a full pipe before it exits.
        wait.getInputStream().transferTo(new ByteArrayOutputStream());
        // waitFor returns false once two minutes pass; exit value 0 means the tool saw the server
        // up.
        assertTrue(wait.waitFor(2, TimeUnit.MINUTES));
        assertEquals(0, wait.exitValue());
    }

    // the guest's home page, the error page, the login page, command realms

    @Test
    public void guestGetsTheHomePageWithHeadAndFoot() throws Exception {
        PortalServer.Reply home = new PortalServer.Client().get("/");
        assertEquals(home.toString(), 200, home.status);
        assertTrue(home.body, home.body.startsWith("<!DOCTYPE html>") && home.body.contains("<title>Home</title>"));
        // A guest's page offers the Log In link to authenticateuser; ending with </html> shows the
        // foot was rendered.
        assertTrue(home.body, home.body.contains("?method=authenticateuser\">Log In") && home.body.trim().endsWith("</html>"));
    }

    @Test
    public void errorMethodShowsTheErrorPage() throws Exception {
        PortalServer.Reply error = new PortalServer.Client().get("/?method=error");
        assertTrue(error.body, error.body.contains("<title>Error</title>") && error.body.trim().endsWith("</html>"));
    }

    /** The error page's error report (seeded on error.page) shows the message of the error it is shown for. */
    @Test
    public void refusedCommandShowsItsMessageOnTheErrorPage() throws Exception {
        // With a guest session and an empty axsrft, the expected refusal is the command realm's
        // message quoted below.
        PortalServer.Reply refused = new PortalServer.Client().get("/?command=createAlias&source=it.refused."
            + System.currentTimeMillis() + "&target=/meta/default/folder/0000000320&axsrft=");
        // The refusal comes back as status 500 with the error page, whose report must hold the
        // message text exactly.
        assertEquals(500, refused.status);
        assertTrue(refused.body, refused.body.contains("<title>Error</title>") && refused.body.contains("<div class=\"portlet-error-report\">"
            + "<p class=\"portlet-msg-error\">[POP.003.0025] Guest cannot view the content of Commands: Restricted.</p>"));
    }

    @Test
    public void wrongPasswordShowsTheLoginPageWithItsMessageThenSysadminGetsHisPage() throws Exception {
        PortalServer.Client browser = new PortalServer.Client();
        // A wrong password posted to authenticateuser gives back the login page with its password
        // field and the invalid message.
        PortalServer.Reply login = browser.post("/?method=authenticateuser", "username", "sysadmin", "password", "manage-not");
        assertTrue(login.body, login.body.contains("name=\"password\"") && login.body.contains("username/password you entered is invalid"));
        // The same client retries with the right password; the next home page shows the user name
        // in the shell.
        browser.post("/?method=authenticateuser", "username", "sysadmin", "password", "manage");
        PortalServer.Reply next = browser.get("/");
        assertTrue(next.body, next.body.contains("<span class=\"shell-user\">sysadmin</span>"));
    }

    @Test
    public void guestIsRefusedCreateAliasThatSysadminMayRun() throws Exception {
        String alias = "it.frontend." + System.currentTimeMillis();
        String create = "/?command=createAlias&source=" + alias + "&target=/meta/default/folder/0000000320&axsrft=";
        PortalServer.Client guest = new PortalServer.Client();
        // Guest gets 500 and the alias must still be missing (404), so the refusal left nothing
        // behind.
        assertEquals(500, guest.get(create).status);
        assertEquals(404, guest.get("/" + alias).status);
        PortalServer.Client admin = new PortalServer.Client();
        admin.post("/", "username", "sysadmin", "password", "manage");
        String token = admin.get("/?command=getAXSRFT&serializeResult=json").body
            .replace("/*-secure-", "").replace("*/", "").replace("\"", "").trim();
        // Sysadmin's session plus a valid token makes the same URL succeed.
        PortalServer.Reply created = admin.get(create + token);
        assertEquals(created.toString(), 200, created.status);
        // The guest now resolves the alias to the target folder, which renders the Home page.
        PortalServer.Reply resolved = guest.get("/" + alias);
        assertEquals(200, resolved.status);
        assertTrue(resolved.body, resolved.body.contains("<title>Home</title>"));
    }

    /**
     * TOTP as a sign-in step: a folder set to the auth scheme "totp" shows a guest the login portlet of the alias
     * login.totp; a user enrolled with totpcredentials, which puts them in the TOTP role (TOTPSinkRole,
     * config/default/totp.json), is refused with a wrong code and signed in with the current one, computed with
     * googleauth as the portal does.
     */
    @Test
    public void totpSchemeSignsInWithTheCurrentCodeAndRefusesAWrongOne() throws Exception {
        // Signs in DirectoryChecks' shared admin client and sets up the profile provider that the
        // user calls below depend on.
        DirectoryChecks.signIn();
        DirectoryChecks.userProfileProvider();
        // nanoTime in base 36 keeps the uid unique across runs.
        String uid = "tot" + Long.toString(System.nanoTime(), 36);
        String user = DirectoryChecks.userURI(uid);
        DirectoryChecks.createUser(uid, "Tot", "tot-pw1");
        assertEquals(200, DirectoryChecks.run("initializePrincipal", "principalURI", user).status);
        // once per database: the TOTP login page
        if (DirectoryChecks.admin.get("/login.totp").status == 404) {
            assertEquals(200, DirectoryChecks.run("createAlias2", "key", "login.totp", "target", "/portlet/wm_login",
                "system", "true").status);
        }
        PortalServer.Reply enrolled = DirectoryChecks.run("totpcredentials", "name", uid,
            "serializeResult", "plain-json");
        // The enrolment reply carries the secret as a Base32 key (letters A-Z, digits 2-7); group
        // 1 feeds the code generator below.
        Matcher key = Pattern.compile("\"key\":\"([A-Z2-7]+)\"").matcher(enrolled.body);
        assertTrue(enrolled.body, key.find());
        // Creates a child folder named uid under folder 0000000002; with dynReturnUrl the reply is
        // a 303 whose Location holds the new folder's path.
        PortalServer.Reply folder = DirectoryChecks.admin.post("/meta/default/folder/0000000002",
            "command", "createChildCommand", "xtype", "folder", "name", uid, "dynReturnUrl", "1",
            "axsrft", DirectoryChecks.token);
        assertEquals(folder.toString(), 303, folder.status);
        String page = java.net.URI.create(folder.header("Location")).getPath();
        // Setting scheme totp on that path makes a guest see the login portlet there, checked
        // next.
        assertEquals(200, DirectoryChecks.run("setAuthScheme", "thingID", page, "authScheme", "totp").status);

        PortalServer.Client browser = new PortalServer.Client();
        assertTrue(browser.get(page).body.contains("name=\"password\""));
        // getTotpPassword returns an int; %06d pads it to six digits, so 42 becomes "000042".
        String code = String.format("%06d", new GoogleAuthenticator().getTotpPassword(key.group(1)));
        // Adding one modulo a million keeps six digits: "999999" becomes "000000".
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        // Right password with a wrong code must show the totpToken field again and no signed-in
        // user name.
        PortalServer.Reply refused = browser.post(page, "username", uid, "password", "tot-pw1", "totpToken", wrong);
        assertTrue(refused.body,
            refused.body.contains("name=\"totpToken\"") && !refused.body.contains(uid + "</span>"));
        // The current code yields a 302 redirect, and the following get of the page shows the user
        // signed in.
        assertEquals(302, browser.post(page, "username", uid, "password", "tot-pw1", "totpToken", code).status);
        PortalServer.Reply signedIn = browser.get(page);
        assertTrue(signedIn.body, signedIn.body.contains("<span class=\"shell-user\">" + uid + "</span>"));
    }

    /** Runs a tool through the launcher, as the README does, and returns what it printed. */
    static String tool(String mainClass, String... args) throws Exception {
        // The launcher gets main.class and the node name as system properties, then the tool's own
        // arguments.
        Process p = PortalServer.launcher(Arrays.asList("-Dmain.class=" + mainClass, "-Dportal.node.name=default"), args)
            .start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.getInputStream().transferTo(out);
        // Output was read to end of stream above, so waitFor does not block on the pipe; the test
        // fails if the tool runs past two minutes.
        assertTrue(p.waitFor(2, TimeUnit.MINUTES));
        return out.toString(StandardCharsets.UTF_8);
    }
}
