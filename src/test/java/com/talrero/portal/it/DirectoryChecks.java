package com.talrero.portal.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapCapabilities;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.hosts.AgileAppsHost;
import stubs.hosts.LdapHost;

/**
 * The directory as sysadmin over the command gateway: system directory users and groups,
 * membership, passwords, LDIF import, an LDAP directory on the in-process LDAP host, a database directory, an
 * AgileApps directory on the in-process AgileApps host, TOTP enrolment and codes, static, database, LDAP query, rule and
 * imported roles, profile, database, LDAP, mapped, role member, preference and calendar attributes, access entries on things and
 * command realms, a user's
 * export of their own data. Names carry a per-run suffix, since the
 * database keeps what an earlier run made.
 */
public class DirectoryChecks {

    static final String SYSDIR = "/meta/default/wm_xt_sysdirsvc/0000000041";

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

    static PortalServer.Reply run(String command, String... pairs) throws Exception {
        return admin.post("/?command=" + command, with(pairs, "axsrft", token));
    }

    static String read(String command, String... pairs) throws Exception {
        PortalServer.Reply r = admin.post("/?command=" + command, with(pairs, "serializeResult", "plain-json"));
        assertEquals(r.body, 200, r.status);
        return r.body;
    }

    static String[] with(String[] pairs, String name, String value) {
        String[] all = java.util.Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = name;
        all[pairs.length + 1] = value;
        return all;
    }

    /** Runs a read command whose result has no serializer; what it reads is seen elsewhere. */
    static void runs(String command, String... pairs) throws Exception {
        PortalServer.Reply r = admin.post("/?command=" + command, pairs);
        assertEquals(r.body, 200, r.status);
    }

    /** A principal's attributes as the export handler gives them to sysadmin: 404 for one that is not found. */
    static PortalServer.Reply exported(String principalURI) throws Exception {
        return admin.get("/?method=ExportUserAttributesHandler&" + PortalServer.Client.form("principalURI", principalURI));
    }

    /**
     * The DNs of the groups (TBLREL_USER_GROUP) or roles (TBLREL_USER_ROLE) that the portal keeps for the users whose
     * principal URI is like the pattern, written when they sign in; in lower case.
     */
    static String membership(String relation, String userPattern) throws Exception {
        return rows("portal", "SELECT G.DN FROM TBLREL_USER_" + relation + " R JOIN TBLGROUP G ON G.IDTHING = R.IDTHING" + relation
            + " JOIN TBLUSER U ON U.IDTHING = R.IDTHINGUSER WHERE LOWER(U.DN) LIKE ?", userPattern.toLowerCase()).toLowerCase();
    }

    /** What no page shows, read from a database (portal, or portaldir of a database directory): a line per row. */
    static String rows(String database, String query, Object... args) throws Exception {
        StringBuilder s = new StringBuilder();
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:postgresql://localhost:5432/" + database, "portal", "portal");
             java.sql.PreparedStatement q = db.prepareStatement(query)) {
            for (int i = 0; i < args.length; i++) {
                q.setObject(i + 1, args[i]);
            }
            try (java.sql.ResultSet r = q.executeQuery()) {
                while (r.next()) {
                    s.append(r.getString(1)).append('\n');
                }
            }
        }
        return s.toString();
    }

    /** The newest directory service of the xtype, the last row of its table (T_ and the xtype) that the list reads. */
    static String newestService(String xtype) throws Exception {
        runs("listDirectoryServices");
        String id = rows("portal", "SELECT MAX(ID) FROM T_" + xtype.toUpperCase()).trim();
        return String.format("/meta/default/%s/%010d", xtype, Integer.parseInt(id));
    }

    static void createUser(String uid, String first, String password) throws Exception {
        assertEquals(200, run("createPrincipal", "dirServiceID", SYSDIR, "type", "0", "uid", uid,
            "principalProps", "firstName=" + first, "password", password, "email", uid + "@example.com").status);
    }

    static String userURI(String uid) {
        return "/directory/system/user/uid%3D" + uid;
    }

    static int signInAs(String uid, String password) throws Exception {
        return new PortalServer.Client().get("/?command=authenticateUser&impersonate=false&" + PortalServer.Client.form(
            "userid", uid, "password", password)).status;
    }

    @Test
    public void createdUserIsLookedUpAndFound() throws Exception {
        createUser("ann" + RUN, "Ann", "ann-pw1");
        runs("lookupPrincipalByID", "principalID", "ann" + RUN, "type", "0");
        String user = exported(userURI("ann" + RUN)).body;
        assertTrue(user, user.contains("{\"name\":\"firstName\",\"value\":\"Ann\"}") && user.contains("ann" + RUN + "@example.com"));
        runs("searchDirectory", "queryString", "ann" + RUN, "type", "0", "dirServiceID", SYSDIR);
        // the system directory's row that the search finds
        assertEquals("uid=ann" + RUN + "\n", rows("portal", "SELECT DN FROM T_WM_XT_SYSDIRUSER WHERE DN LIKE ?", "%ann" + RUN + "%"));
    }

    @Test
    public void groupHoldsItsMember() throws Exception {
        createUser("gus" + RUN, "Gus", "gus-pw1");
        assertEquals(200, run("createPrincipal", "dirServiceID", SYSDIR, "type", "1", "uid", "crew" + RUN,
            "principalProps", "groupName=Crew").status);
        String groupURI = "/directory/system/group/uid%3Dcrew" + RUN;
        assertEquals(200, run("addPrincipalToGroup", "principalURI", userURI("gus" + RUN), "groupURI", groupURI).status);
        runs("getMembers", "principalURI", groupURI);
        runs("getGroupMembership", "principalURI", userURI("gus" + RUN));
        // the member signs in, and the portal keeps the group it finds him in
        PortalServer.Client gus = signedIn("gus" + RUN, "gus-pw1");
        String groups = membership("GROUP", userURI("gus" + RUN));
        assertTrue(groups, groups.contains(groupURI.toLowerCase()));
        // he reads his own groups, but not another user's
        assertEquals(200, gus.post("/?command=getGroupMembership", "principalURI", userURI("gus" + RUN)).status);
        assertNotEquals(200, gus.post("/?command=getGroupMembership", "principalURI", userURI("sysadmin")).status);
    }

    @Test
    public void passwordIsCheckedAndUnknownUserRefused() throws Exception {
        createUser("pam" + RUN, "Pam", "pam-pw1");
        assertEquals(200, signInAs("pam" + RUN, "pam-pw1"));
        assertNotEquals(200, signInAs("pam" + RUN, "wrong"));
        assertNotEquals(200, signInAs("nobody" + RUN, "pam-pw1"));
    }

    @Test
    public void modifiedUserKeepsChangeAndDisabledUserCannotSignIn() throws Exception {
        createUser("mo" + RUN, "Mo", "mo-pw1");
        assertEquals(200, run("modifyPrincipal", "principalURI", userURI("mo" + RUN), "attrName", "lastName", "attrValue", "Marsh").status);
        runs("lookupPrincipalByID", "principalID", "mo" + RUN, "type", "0");
        String user = exported(userURI("mo" + RUN)).body;
        assertTrue(user, user.contains("{\"name\":\"lastName\",\"value\":\"Marsh\"}"));
        assertEquals(200, run("modifyPrincipal", "principalURI", userURI("mo" + RUN), "attrName", "disabled", "attrValue", "true").status);
        assertNotEquals(200, signInAs("mo" + RUN, "mo-pw1"));
    }

    @Test
    public void deletedUserIsGone() throws Exception {
        createUser("dee" + RUN, "Dee", "dee-pw1");
        // the portal user behind the directory user, as a first sign-in makes it
        assertEquals(200, run("initializePrincipal", "principalURI", userURI("dee" + RUN)).status);
        assertEquals(200, run("deletePrincipal", "principalURI", userURI("dee" + RUN)).status);
        admin.get("/?command=lookupPrincipalByID&principalID=dee" + RUN + "&type=0");
        assertEquals(404, exported(userURI("dee" + RUN)).status);
    }

    /** A user who never signed in (no portal user yet) is deleted as well, and not found after. */
    @Test
    public void userDeletedBeforeFirstSignInIsGone() throws Exception {
        createUser("nia" + RUN, "Nia", "nia-pw1");
        assertEquals(200, run("deletePrincipal", "principalURI", userURI("nia" + RUN)).status);
        assertEquals(404, exported(userURI("nia" + RUN)).status);
        assertNotEquals(200, signInAs("nia" + RUN, "nia-pw1"));
    }

    @Test
    public void ldifImportAddsUsersAndGroups() throws Exception {
        String ldif = "dn: uid=lee" + RUN + ",ou=people,dc=example,dc=com\nobjectClass: inetOrgPerson\nuid: lee" + RUN
            + "\ngivenName: Lee\nsn: Lane\nmail: lee@example.com\nuserPassword: lee-pw1\n\n"
            + "dn: cn=band" + RUN + ",ou=groups,dc=example,dc=com\nobjectClass: groupOfUniqueNames\ncn: band" + RUN
            + "\nuniqueMember: uid=lee" + RUN + ",ou=people,dc=example,dc=com\n";
        String boundary = "----dir" + RUN;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // the LDIF reader gives attribute names in lower case
        String[] fields = {"userObjectClass", "inetOrgPerson", "groupObjectClass", "groupOfUniqueNames", "userID", "uid", "groupID", "cn",
            "firstName", "givenname", "lastName", "sn", "email", "mail", "password", "userpassword", "axsrft", token};
        for (int i = 0; i < fields.length; i += 2) {
            body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n")
                .getBytes(StandardCharsets.UTF_8));
        }
        body.writeBytes(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"ldifFile\"; filename=\"in.ldif\"\r\n"
            + "Content-Type: text/plain\r\n\r\n" + ldif + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        PortalServer.Reply r = admin.send("POST", SYSDIR + "?command=importLDIF", "multipart/form-data; boundary=" + boundary, body.toByteArray());
        assertEquals(r.body, 200, r.status);
        runs("lookupPrincipalByID", "principalID", "lee" + RUN, "type", "0");
        assertEquals(200, signInAs("lee" + RUN, "lee-pw1"));
        // the imported user signs in and exports his own attributes; the portal keeps the imported group he is in
        String user = signedIn("lee" + RUN, "lee-pw1").get("/?method=ExportUserAttributesHandler").body;
        assertTrue(user, user.contains("{\"name\":\"firstName\",\"value\":\"Lee\"}") && user.contains("{\"name\":\"lastName\",\"value\":\"Lane\"}"));
        runs("getMembers", "principalURI", "/directory/system/group/uid%3Dband" + RUN);
        String groups = membership("GROUP", "/directory/system/user/%lee" + RUN + "%");
        assertTrue(groups, groups.contains("band" + RUN));
    }

    @Test
    public void userExportsOwnAttributes() throws Exception {
        createUser("eve" + RUN, "Eve", "eve-pw1");
        PortalServer.Client eve = new PortalServer.Client();
        eve.post("/", "username", "eve" + RUN, "password", "eve-pw1");
        String export = eve.get("/?method=ExportUserAttributesHandler").body;
        assertTrue(export, export.contains("{\"name\":\"firstName\",\"value\":\"Eve\"}")
            && export.contains("eve" + RUN + "@example.com"));
    }

    /** The export's groups (user information, profile, database and LDAP attributes) hold no password hash. */
    @Test
    public void userExportHoldsNoPasswordHash() throws Exception {
        createUser("pia" + RUN, "Pia", "pia-pw1");
        String export = signedIn("pia" + RUN, "pia-pw1").get("/?method=ExportUserAttributesHandler").body;
        String hash = rows("portal", "SELECT PASSWORD FROM T_WM_XT_SYSDIRUSER WHERE DN = ?", "uid=pia" + RUN).trim();
        assertTrue(export, export.contains("\"Database Attributes\":[") && export.contains("\"LDAP Attributes\":[")
            && !hash.isEmpty() && !export.contains(hash) && !export.contains("\"password\""));
    }

    @Test
    public void ldapDirectoryFindsGroupsAndAuthenticatesItsUsers() throws Exception {
        InMemoryDirectoryServer ldap = LdapHost.start(0, null);
        String service = null;
        try {
            assertEquals(200, run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_ldapdirsvc",
                "name", "ldap" + RUN, "providerURL", "ldap://localhost:" + ldap.getListenPort(), "baseDN", LdapHost.BASE,
                "securityPrincipal", LdapHost.ADMIN_DN, "securityCredentials", LdapHost.ADMIN_PASSWORD,
                "userObjectClass", "inetOrgPerson", "groupObjectClass", "groupOfNames", "members", "member").status);
            service = newestService("wm_xt_ldapdirsvc");
            runs("searchDirectory", "queryString", "ada", "type", "0", "dirServiceID", service);
            // the JDK's LDAP provider, loaded by name in the server bundle, finds the host's paging and sorting controls
            if (PortalServer.process() != null) {
                String log = new String(java.nio.file.Files.readAllBytes(
                    new java.io.File(PortalServer.home(), "server/default/logs/it-server.log").toPath()), StandardCharsets.UTF_8);
                assertTrue(log.contains("ldap" + RUN + " paging caps: " + LdapCapabilities.CAP_PAGING_SORTING));
            }
            String ada = exported("/directory/ldap" + RUN + "/user/uid%3Dada%2Cou%3Dpeople%2C" + LdapHost.BASE.replace("=", "%3D").replace(",", "%2C")).body;
            assertTrue(ada, ada.contains("ada@example.com"));
            runs("listPrincipals", "dirServiceID", service, "type", "0", "start", "1", "end", "2");
            runs("getMembers", "principalURI", "/directory/ldap" + RUN + "/group/cn%3Dstaff%2Cou%3Dgroups%2C"
                + LdapHost.BASE.replace("=", "%3D").replace(",", "%2C"));
            assertEquals(200, signInAs("bob", "bob1"));
            assertNotEquals(200, signInAs("bob", "ada1"));
            // both sign in, and the portal keeps the LDAP group it finds each in
            signedIn("ada", "ada1");
            signedIn("bob", "bob1");
            for (String uid : new String[] {"ada", "bob"}) {
                String groups = membership("GROUP", "/directory/ldap" + RUN + "/user/uid%3D" + uid + "%");
                assertTrue(uid + ": " + groups, groups.contains("/directory/ldap" + RUN + "/group/cn%3dstaff"));
            }
        } finally {
            if (service != null) {
                run("destroy", "resourceURI", service);
            }
            ldap.shutDown(true);
        }
    }

    /** The users and groups of the second database (sql/postgresql/dbdir_data.sql, datasource portaldir). */
    @Test
    public void databaseDirectoryQueriesItsDatasource() throws Exception {
        String user = "SELECT USERID AS \"uid\", 'uid=' || USERID AS \"dn\", FIRSTNAME AS \"firstName\", LASTNAME AS \"lastName\","
            + " EMAIL AS \"email\" FROM DIR_USER";
        String group = "SELECT GROUPID AS \"uid\", 'cn=' || GROUPID AS \"dn\", GROUPNAME AS \"name\", EMAIL AS \"email\" FROM DIR_GROUP";
        assertEquals(200, run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_dbdirsvc",
            "name", "db" + RUN, "datasource", "portaldir", "lookUserByID", user + " WHERE USERID = {uid}",
            "lookUserByDN", user + " WHERE 'uid=' || USERID = {dn}", "searchUsers", user + " WHERE USERID LIKE '%{query}%'",
            "lookGroupByID", group + " WHERE GROUPID = {uid}", "lookGroupByDN", group + " WHERE 'cn=' || GROUPID = {dn}",
            "searchGroups", group + " WHERE GROUPID LIKE '%{query}%'",
            "membersUser", user.replace("FROM DIR_USER", "FROM DIR_USER JOIN DIR_MEMBER M USING (USERID)") + " WHERE 'cn=' || M.GROUPID = {dn}").status);
        String service = newestService("wm_xt_dbdirsvc");
        try {
            runs("searchDirectory", "queryString", "er", "type", "0", "dirServiceID", service);
            String erin = exported("/directory/db" + RUN + "/user/uid%3Derin").body;
            assertTrue(erin, erin.contains("{\"name\":\"firstName\",\"value\":\"Erin\"}") && erin.contains("{\"name\":\"lastName\",\"value\":\"Moss\"}"));
            runs("getMembers", "principalURI", "/directory/db" + RUN + "/group/cn%3Dops");
            // the rows the service's member query reads in portaldir
            assertEquals("erin\nfrank\n", rows("portaldir", "SELECT USERID FROM DIR_MEMBER WHERE GROUPID = ? ORDER BY USERID", "ops"));
            runs("searchDirectory", "queryString", "nobody", "type", "0", "dirServiceID", service);
            assertEquals(404, exported("/directory/db" + RUN + "/user/uid%3Dnobody").status);
        } finally {
            run("destroy", "resourceURI", service);
        }
    }

    @Test
    public void agileAppsDirectoryFindsAndAuthenticatesItsUsers() throws Exception {
        AgileAppsHost host = new AgileAppsHost().start(0);
        String service = null;
        try {
            assertEquals(200, run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_extdirsvc",
                "name", "aa" + RUN, "dataProviderName", "AgileAppsDirectory",
                "configData", "connectionUrl=http://localhost:" + host.port() + "\nusername=admin\npassword=admin").status);
            service = newestService("wm_xt_extdirsvc");
            runs("searchDirectory", "queryString", "car", "type", "0", "dirServiceID", service);
            runs("searchDirectory", "queryString", "sal", "type", "1", "dirServiceID", service);
            assertEquals(200, signInAs("carol", "carol1"));
            assertNotEquals(200, signInAs("carol", "dave1"));
            // carol exports her own attributes, and the portal keeps the team it finds her in
            String carol = signedIn("carol", "carol1").get("/?method=ExportUserAttributesHandler").body;
            assertTrue(carol, carol.contains("carol@example.com"));
            String groups = membership("GROUP", "/directory/aa%/user/uid%3Dcarol%");
            assertTrue(groups, groups.contains("/group/uid%3d10%2cdc%3dagileapps"));
        } finally {
            if (service != null) {
                run("destroy", "resourceURI", service);
            }
            host.stop();
        }
    }

    /**
     * The user profile attribute provider (portlets/wm_xt_userprofileprovider, alias pap.user.profile) in the
     * user attribute provider folder, which stores TOTP secrets and profile attributes; made once per database.
     */
    static void userProfileProvider() throws Exception {
        if (admin.get("/pap.user.profile").status != 404) {
            return;
        }
        if (admin.get("/xtype/wm_xt_userprofileprovider").status != 200) {
            assertEquals(200, run("installComponent", "componentLocation", "deploy:/wm_xt_userprofileprovider.pdp").status);
        }
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000047?command=createChildCommand&axsrft=" + token
            + "&name=User+Profile&xtype=wm_xt_userprofileprovider&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        assertEquals(200, run("createAlias2", "key", "pap.user.profile", "target", java.net.URI.create(made.header("Location")).getPath(),
            "system", "true").status);
    }

    /** The code an authenticator app shows now for the base32 key (RFC 6238: 30 s steps, 6 digits, HMAC-SHA1). */
    static String totpCode(String base32) throws Exception {
        byte[] key = new byte[base32.length() * 5 / 8];
        for (int i = 0, buffer = 0, bits = 0, n = 0; i < base32.length(); i++) {
            buffer = (buffer << 5) | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(base32.charAt(i));
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                key[n++] = (byte) (buffer >> bits);
            }
        }
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA1"));
        byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
        int o = h[h.length - 1] & 15;
        return String.format("%06d", (java.nio.ByteBuffer.wrap(h, o, 4).getInt() & 0x7fffffff) % 1000000);
    }

    @Test
    public void totpEnrolsUserAcceptsItsCodeAndRefusesWrongCode() throws Exception {
        userProfileProvider();
        createUser("tia" + RUN, "Tia", "tia-pw1");
        // the portal user behind the directory user, under which the profile provider keeps the secret
        assertEquals(200, run("initializePrincipal", "principalURI", userURI("tia" + RUN)).status);
        PortalServer.Reply key = run("totpcredentials", "name", "tia" + RUN, "serializeResult", "plain-json");
        Matcher m = Pattern.compile("\"key\":\"([A-Z2-7]{16,})\"").matcher(key.body);
        assertTrue(key.body, m.find());
        String code = totpCode(m.group(1));
        String wrong = String.format("%06d", (Integer.parseInt(code) + 1) % 1000000);
        assertEquals("false", run("totpauth", "name", "tia" + RUN, "totpToken", wrong, "serializeResult", "plain-json").body.trim());
        assertEquals("true", run("totpauth", "name", "tia" + RUN, "totpToken", code, "serializeResult", "plain-json").body.trim());
    }

    /** A profile attribute saved for one user through the profile provider is read back for that user only. */
    @Test
    public void profileAttributeIsKeptPerUser() throws Exception {
        userProfileProvider();
        createUser("uma" + RUN, "Uma", "uma-pw1");
        createUser("vic" + RUN, "Vic", "vic-pw1");
        for (String uid : new String[] {"uma" + RUN, "vic" + RUN}) {
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        assertEquals(200, run("modifyPrincipalEx", "principalURI", userURI("uma" + RUN), "principalAttributeProviderID", "pap.user.profile",
            "attrMap", "city=Oslo").status);
        runs("getAttributes", "principalURI", userURI("uma" + RUN), "principalAttributeProviderID", "pap.user.profile");
        // the export's "User Profile" comes from pap.user.profile
        String uma = exported(userURI("uma" + RUN)).body;
        assertTrue(uma, uma.contains("{\"name\":\"city\",\"value\":\"Oslo\"}"));
        String vic = exported(userURI("vic" + RUN)).body;
        assertTrue(vic, vic.contains("\"User Profile\"") && !vic.contains("Oslo"));
    }

    /** A principalattributes element of an xmlImport script (XMLImportPrincipalAttributes) sets a user's profile attribute. */
    @Test
    public void importScriptSetsAUsersProfileAttribute() throws Exception {
        userProfileProvider();
        createUser("pat" + RUN, "Pat", "pat-pw1");
        assertEquals(200, run("initializePrincipal", "principalURI", userURI("pat" + RUN)).status);
        java.io.File script = java.io.File.createTempFile("attributes", ".xml");
        script.deleteOnExit();
        java.nio.file.Files.write(script.toPath(), ("<CONFIG><principalattributes><CONTEXT alias=\"Users/pat" + RUN
            + "\"/><property name=\"city\" value=\"Oslo\"/></principalattributes></CONFIG>").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, run("xmlImport", "importFile", script.getPath()).status);
        String pat = exported(userURI("pat" + RUN)).body;
        assertTrue(pat, pat.contains("{\"name\":\"city\",\"value\":\"Oslo\"}"));
    }

    /** A role of a database role provider (portlets/wm_xt_dbrole) holds the users its query finds in the datasource portaldir. */
    @Test
    public void databaseRoleHoldsTheUsersItsQueryFinds() throws Exception {
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000050?command=createChildCommand&axsrft=" + token
            + "&name=DB+Roles+" + RUN + "&xtype=wm_xt_dbrole&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String provider = java.net.URI.create(made.header("Location")).getPath();
        createUser("erin" + RUN, "Erin", "erin-pw1");
        createUser("gail" + RUN, "Gail", "gail-pw1");
        // members of the group ops in portaldir (dbdir_data.sql: erin, frank), matched by the start of the user ID
        assertEquals(200, run("createPrincipal", "dirServiceID", provider, "type", "2", "uid", "ops" + RUN, "principalProps",
            "{\"datasource\":\"portaldir\",\"queryUser\":\"SELECT USERID FROM DIR_MEMBER WHERE GROUPID = 'ops' AND {uid} LIKE USERID || '%'\"}").status);
        runs("getRoleMembership", "principalURI", userURI("erin" + RUN));
        runs("getRoleMembership", "principalURI", userURI("gail" + RUN));
        signedIn("erin" + RUN, "erin-pw1");
        signedIn("gail" + RUN, "gail-pw1");
        assertTrue(membership("ROLE", userURI("erin" + RUN)).contains("/role/uid%3dops" + RUN));
        assertFalse(membership("ROLE", userURI("gail" + RUN)).contains("uid%3dops" + RUN));
    }

    /** A role of an LDAP query role provider (portlets/wm_xt_ldapqueryprovider) holds the LDAP users its filter finds. */
    @Test
    public void ldapQueryRoleHoldsTheUsersItsFilterFinds() throws Exception {
        InMemoryDirectoryServer ldap = LdapHost.start(0, null);
        String service = null;
        try {
            assertEquals(200, run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_ldapdirsvc",
                "name", "ldq" + RUN, "providerURL", "ldap://localhost:" + ldap.getListenPort(), "baseDN", LdapHost.BASE,
                "securityPrincipal", LdapHost.ADMIN_DN, "securityCredentials", LdapHost.ADMIN_PASSWORD,
                "userObjectClass", "inetOrgPerson", "groupObjectClass", "groupOfNames", "members", "member").status);
            service = newestService("wm_xt_ldapdirsvc");
            PortalServer.Reply made = admin.get("/meta/default/folder/0000000050?command=createChildCommand&axsrft=" + token
                + "&name=LDAP+Roles+" + RUN + "&xtype=wm_xt_ldapqueryprovider&dynReturnUrl=1");
            assertEquals(made.body, 303, made.status);
            String provider = java.net.URI.create(made.header("Location")).getPath();
            assertEquals(200, run("createPrincipal", "dirServiceID", provider, "type", "2", "uid", "mailed" + RUN, "principalProps",
                "{\"ldapDirServiceID\":\"" + service + "\",\"ldapQuery\":\"(mail=ada@example.com)\",\"principalType\":\"users\"}").status);
            String people = "%2Cou%3Dpeople%2C" + LdapHost.BASE.replace("=", "%3D").replace(",", "%2C");
            runs("getRoleMembership", "principalURI", "/directory/ldq" + RUN + "/user/uid%3Dada" + people);
            signedIn("ada", "ada1");
            signedIn("bob", "bob1");
            assertTrue(membership("ROLE", "/directory/ldq" + RUN + "/user/uid%3Dada%").contains("/role/uid%3dmailed" + RUN));
            assertFalse(membership("ROLE", "/directory/ldq" + RUN + "/user/uid%3Dbob%").contains("uid%3dmailed" + RUN));
        } finally {
            if (service != null) {
                run("destroy", "resourceURI", service);
            }
            ldap.shutDown(true);
        }
    }

    /** A directory attribute provider (wm_dbattributes) in the user attribute provider folder gives the attributes it lists, no others. */
    @Test
    public void directoryAttributeProviderGivesItsListedAttributes() throws Exception {
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000047?command=createChildCommand&axsrft=" + token
            + "&name=Attributes+" + RUN + "&xtype=wm_dbattributes&attributes=email&attributeTitles=Mail&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String provider = java.net.URI.create(made.header("Location")).getPath();
        createUser("dora" + RUN, "Dora", "dora-pw1");
        runs("getAttributes", "principalURI", userURI("dora" + RUN), "principalAttributeProviderID", provider);
        // the export's "Database Attributes" come from the provider named pap.user.db, for the time of the check this one
        assertEquals(200, run("createAlias2", "key", "pap.user.db", "target", provider).status);
        try {
            String attrs = exported(userURI("dora" + RUN)).body;
            attrs = attrs.substring(attrs.indexOf("\"Database Attributes\":"));
            attrs = attrs.substring(0, attrs.indexOf(']'));
            assertTrue(attrs, attrs.contains("{\"name\":\"email\",\"value\":\"dora" + RUN + "@example.com\"}") && !attrs.contains("Dora"));
        } finally {
            assertEquals(200, run("createAlias2", "key", "pap.user.db", "target", "/portlet/wm_dbattributes").status);
        }
    }

    static final String STATIC_ROLES = "/meta/default/wm_xt_staticrole/0000000374";

    /** A role made through the static role provider holds the user added to it, not the other; a blank-led name is refused. */
    @Test
    public void staticRoleHoldsTheUserAddedToIt() throws Exception {
        createUser("rho" + RUN, "Rho", "rho-pw1");
        createUser("sig" + RUN, "Sig", "sig-pw1");
        assertEquals(200, run("createPrincipal", "dirServiceID", STATIC_ROLES, "type", "2", "uid", "crew" + RUN,
            "principalProps", "description=crew").status);
        assertEquals(200, run("addPrincipalToRole", "principalURI", userURI("rho" + RUN),
            "roleURI", "/directory/static role provider/role/uid%3Dcrew" + RUN).status);
        runs("getRoleMembership", "principalURI", userURI("rho" + RUN));
        signedIn("rho" + RUN, "rho-pw1");
        signedIn("sig" + RUN, "sig-pw1");
        assertTrue(membership("ROLE", userURI("rho" + RUN)).contains("/role/uid%3dcrew" + RUN));
        assertFalse(membership("ROLE", userURI("sig" + RUN)).contains("uid%3dcrew" + RUN));
        assertNotEquals(200, run("createPrincipal", "dirServiceID", STATIC_ROLES, "type", "2", "uid", " lead" + RUN,
            "principalProps", "description=lead").status);
    }

    static PortalServer.Client signedIn(String uid, String password) throws Exception {
        PortalServer.Client c = new PortalServer.Client();
        c.post("/", "username", uid, "password", password);
        return c;
    }

    static PortalServer.Reply setAces(PortalServer.Client c, String thing, String uid, String grant, String deny) throws Exception {
        String t = c.get("/?command=getAXSRFT&serializeResult=text").body.trim();
        return c.post("/?command=setAces", "thingID", thing, "principalIds", "[\"" + userURI(uid) + "\"]",
            "grant", grant, "deny", deny, "exclusive", "0", "recursive", "false", "axsrft", t);
    }

    /** Access entries set by sysadmin decide which of two users reads a folder and runs an administrative command. */
    @Test
    public void acesDecideWhoReadsAThingAndRunsARealmsCommands() throws Exception {
        createUser("ace" + RUN, "Ace", "ace-pw1");
        createUser("bea" + RUN, "Bea", "bea-pw1");
        PortalServer.Client ace = signedIn("ace" + RUN, "ace-pw1");
        PortalServer.Client bea = signedIn("bea" + RUN, "bea-pw1");
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000002?command=createChildCommand&axsrft=" + token
            + "&name=acl" + RUN + "&xtype=folder&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String folder = java.net.URI.create(made.header("Location")).getPath();
        assertEquals(200, setAces(admin, folder, "bea" + RUN, "0", "1").status);
        assertEquals(200, ace.get(folder).status);
        assertNotEquals(200, bea.get(folder).status);
        assertNotEquals(200, ace.get("/?command=getWebSpaceName").status);
        assertEquals(200, setAces(admin, "securityrealm.command.administrative", "ace" + RUN, "1", "0").status);
        assertEquals(200, ace.get("/?command=getWebSpaceName").status);
        assertNotEquals(200, bea.get("/?command=getWebSpaceName").status);
        // a user without the right to set access on the folder cannot grant himself read
        assertNotEquals(200, setAces(bea, folder, "bea" + RUN, "1", "0").status);
        assertNotEquals(200, bea.get(folder).status);
        assertEquals(200, run("removeAces", "resourceURI", "securityrealm.command.administrative",
            "principalIds", "[\"" + userURI("ace" + RUN) + "\"]").status);
    }

    /** A deny of read for a group on a folder keeps a signed-in member of the group out; a non-member still reads it. */
    @Test
    public void groupDenyAceKeepsItsMemberOut() throws Exception {
        createUser("gdm" + RUN, "Gdm", "gdm-pw1");
        createUser("gdo" + RUN, "Gdo", "gdo-pw1");
        assertEquals(200, run("createPrincipal", "dirServiceID", SYSDIR, "type", "1", "uid", "Deny" + RUN,
            "principalProps", "groupName=Deny").status);
        String groupURI = "/directory/system/group/uid%3DDeny" + RUN;
        assertEquals(200, run("addPrincipalToGroup", "principalURI", userURI("gdm" + RUN), "groupURI", groupURI).status);
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000002?command=createChildCommand&axsrft=" + token
            + "&name=gacl" + RUN + "&xtype=folder&dynReturnUrl=1");
        String folder = java.net.URI.create(made.header("Location")).getPath();
        assertEquals(200, run("setAces", "thingID", folder, "principalIds", "[\"" + groupURI + "\"]",
            "grant", "0", "deny", "1", "exclusive", "0", "recursive", "false").status);
        assertNotEquals(200, signedIn("gdm" + RUN, "gdm-pw1").get(folder).status);
        assertEquals(200, signedIn("gdo" + RUN, "gdo-pw1").get(folder).status);
    }

    /** A role of a rule role provider (portlets/wm_ruleroleprovider) holds the users whose DN its rule (a wm_xt_rule) matches. */
    @Test
    public void ruleRoleHoldsTheUsersItsRuleMatches() throws Exception {
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000050?command=createChildCommand&axsrft=" + token
            + "&name=Rule+Roles+" + RUN + "&xtype=wm_ruleroleprovider&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String provider = java.net.URI.create(made.header("Location")).getPath();
        assertEquals(200, run("createPrincipal", "dirServiceID", provider, "type", "2", "uid", "robs" + RUN, "principalProps",
            "{\"userDnExpression\":\"uid=rob" + RUN + "\"}").status);
        mapOnRole("/directory/rule roles " + RUN + "/role/uid%3Drobs" + RUN, "rule", "robs" + RUN);
        // the rule is evaluated for the portal user behind the directory user
        for (String uid : new String[] {"rob" + RUN, "kay" + RUN}) {
            createUser(uid, "R", uid + "-pw1");
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        runs("getRoleMembership", "principalURI", userURI("rob" + RUN));
        String robs = "{\"name\":\"rule\",\"value\":\"robs" + RUN + "\"}";
        assertTrue(roleAttributes("rob" + RUN).contains(robs));
        assertFalse(roleAttributes("kay" + RUN).contains(robs));
    }

    /** A role read from an xmlImport script (XMLImportRole): a wm_xt_role of the static role provider and its member list. */
    @Test
    public void importedRoleHoldsItsListedMember() throws Exception {
        createUser("ivy" + RUN, "Ivy", "ivy-pw1");
        createUser("jon" + RUN, "Jon", "jon-pw1");
        java.io.File script = java.io.File.createTempFile("role", ".xml");
        script.deleteOnExit();
        // the role, its member list (whose making refreshes the cached role list), the relation from the one to the other
        java.nio.file.Files.write(script.toPath(), ("<CONFIG><context alias=\"role.provider.roles\"><wm_xt_role name=\"imp" + RUN
            + "\" roleProviderURI=\"" + STATIC_ROLES + "\" alias=\"role.imp" + RUN + "\"/></context><context alias=\"role.provider.storage\">"
            + "<wm_xt_staticrole name=\"imp" + RUN + "\" principals=\"" + userURI("ivy" + RUN) + "\" tempAlias=\"temp_alias_imp\"/></context>"
            + "<context alias=\"role.imp" + RUN + "\"><relation type=\"role.relation\" path=\"temp_alias_imp\"/></context></CONFIG>")
            .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, run("xmlImport", "importFile", script.getPath()).status);
        mapOnRole("/directory/static role provider/role/uid%3Dimp" + RUN, "imported", "imp" + RUN);
        for (String uid : new String[] {"ivy" + RUN, "jon" + RUN}) {
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        String imp = "{\"name\":\"imported\",\"value\":\"imp" + RUN + "\"}";
        assertTrue(roleAttributes("ivy" + RUN).contains(imp));
        assertFalse(roleAttributes("jon" + RUN).contains(imp));
    }

    /** A role of a new provider of the xtype in the role provider folder; its directory URI. */
    static String providerRole(String xtype, String provider, String uid, String props) throws Exception {
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000050?command=createChildCommand&axsrft=" + token
            + "&name=" + provider.replace(' ', '+') + "&xtype=" + xtype + "&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        assertEquals(200, run("createPrincipal", "dirServiceID", java.net.URI.create(made.header("Location")).getPath(),
            "type", "2", "uid", uid, "principalProps", props).status);
        return "/directory/" + provider.toLowerCase() + "/role/uid%3D" + uid;
    }

    /**
     * A deny of read for a rule, a database or an imported role on a folder keeps out its member, a user who signed in
     * before the role was made, once he signs in again; a non-member still reads the folders.
     */
    @Test
    public void ruleDatabaseAndImportedRoleDenyAcesKeepTheirMemberOut() throws Exception {
        String member = "frank" + RUN; // in portaldir's group ops (dbdir_data.sql) by the start of his user ID
        createUser(member, "Frank", "frank-pw1");
        createUser("gus" + RUN, "Gus", "gus-pw1");
        signedIn(member, "frank-pw1");
        signedIn("gus" + RUN, "gus-pw1");
        java.io.File script = java.io.File.createTempFile("role", ".xml");
        script.deleteOnExit();
        java.nio.file.Files.write(script.toPath(), ("<CONFIG><context alias=\"role.provider.roles\"><wm_xt_role name=\"den" + RUN
            + "\" roleProviderURI=\"" + STATIC_ROLES + "\" alias=\"role.den" + RUN + "\"/></context><context alias=\"role.provider.storage\">"
            + "<wm_xt_staticrole name=\"den" + RUN + "\" principals=\"" + userURI(member) + "\" tempAlias=\"temp_alias_den\"/></context>"
            + "<context alias=\"role.den" + RUN + "\"><relation type=\"role.relation\" path=\"temp_alias_den\"/></context></CONFIG>")
            .getBytes(StandardCharsets.UTF_8));
        assertEquals(200, run("xmlImport", "importFile", script.getPath()).status);
        String[] roles = {providerRole("wm_ruleroleprovider", "Rule Deny " + RUN, "rd" + RUN, "{\"userDnExpression\":\"uid=" + member + "\"}"),
            providerRole("wm_xt_dbrole", "DB Deny " + RUN, "dd" + RUN, "{\"datasource\":\"portaldir\",\"queryUser\":"
                + "\"SELECT USERID FROM DIR_MEMBER WHERE GROUPID = 'ops' AND {uid} LIKE USERID || '%'\"}"),
            "/directory/static role provider/role/uid%3Dden" + RUN};
        PortalServer.Client in = signedIn(member, "frank-pw1");
        PortalServer.Client out = signedIn("gus" + RUN, "gus-pw1");
        for (int i = 0; i < roles.length; i++) {
            String role = roles[i];
            PortalServer.Reply made = admin.get("/meta/default/folder/0000000002?command=createChildCommand&axsrft=" + token
                + "&name=rdeny" + RUN + i + "&xtype=folder&dynReturnUrl=1");
            String folder = java.net.URI.create(made.header("Location")).getPath();
            assertEquals(200, run("setAces", "thingID", folder, "principalIds", "[\"" + role + "\"]",
                "grant", "0", "deny", "1", "exclusive", "0", "recursive", "false").status);
            assertNotEquals(role, 200, in.get(folder).status);
            assertEquals(role, 200, out.get(folder).status);
        }
    }

    /**
     * An LDAP attribute provider (portlets/wm_ldapattributes) gives an LDAP user the attributes it lists; the export reads it
     * by the alias pap.user.ldap, made with createAlias (a thing's path kept as its thing ID, which the export casts to).
     */
    @Test
    public void ldapAttributeProviderGivesAnLdapUserItsListedAttributes() throws Exception {
        InMemoryDirectoryServer ldap = LdapHost.start(0, null);
        String service = null;
        try {
            PortalServer.Reply dir = run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_ldapdirsvc",
                "name", "lda" + RUN, "providerURL", "ldap://localhost:" + ldap.getListenPort(), "baseDN", LdapHost.BASE,
                "securityPrincipal", LdapHost.ADMIN_DN, "securityCredentials", LdapHost.ADMIN_PASSWORD,
                "userObjectClass", "inetOrgPerson", "groupObjectClass", "groupOfNames", "members", "member", "dynReturnUrl", "1");
            assertEquals(dir.body, 303, dir.status);
            service = java.net.URI.create(dir.header("Location")).getPath();
            PortalServer.Reply made = admin.get("/meta/default/folder/0000000047?command=createChildCommand&axsrft=" + token
                + "&name=LDAP+Attributes+" + RUN + "&xtype=wm_ldapattributes&ldapAttributes=mail,title&ldapAttributeTitles=Mail,Title&dynReturnUrl=1");
            assertEquals(made.body, 303, made.status);
            assertEquals(200, run("createAlias", "source", "pap.user.ldap", "target", java.net.URI.create(made.header("Location")).getPath(),
                "system", "true").status);
            String export = signedIn("bob", "bob1").get("/?method=ExportUserAttributesHandler").body;
            assertTrue(export, export.contains("\"LDAP Attributes\":[") && export.contains("{\"name\":\"title\",\"value\":\"manager\"}"));
        } finally {
            if (service != null) {
                run("destroy", "resourceURI", service);
            }
            ldap.shutDown(true);
        }
    }

    /** A new attribute provider of the xtype in the folder, under the alias the code reads it by. */
    static String aliasedProvider(String folder, String xtype, String alias) throws Exception {
        PortalServer.Reply made = admin.get(folder + "?command=createChildCommand&axsrft=" + token + "&name=" + xtype + "+" + RUN
            + "&xtype=" + xtype + "&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String provider = java.net.URI.create(made.header("Location")).getPath();
        assertEquals(200, run("createAlias", "source", alias, "target", provider, "system", "true").status);
        return provider;
    }

    /** The export's "Database Attributes", which come from the provider named pap.user.db: for the time of the read, this one. */
    static String exportedBy(String provider, String principalURI) throws Exception {
        assertEquals(200, run("createAlias2", "key", "pap.user.db", "target", provider).status);
        try {
            String attrs = exported(principalURI).body;
            attrs = attrs.substring(attrs.indexOf("\"Database Attributes\":"));
            return attrs.substring(0, attrs.indexOf(']'));
        } finally {
            assertEquals(200, run("createAlias2", "key", "pap.user.db", "target", "/portlet/wm_dbattributes").status);
        }
    }

    static String roleMembers;

    /** The role member provider (pap.user.role.member) and the role attribute map it reads (pap.role.attribmap); made once a run. */
    static String roleMembers() throws Exception {
        if (roleMembers == null) {
            aliasedProvider("/meta/default/folder/0000000049", "wm_pap_attrib_map", "pap.role.attribmap");
            roleMembers = aliasedProvider("/meta/default/folder/0000000047", "wm_pap_role_member", "pap.user.role.member");
        }
        return roleMembers;
    }

    /** Maps an attribute on the role (wm_pap_attrib_map, pap.role.attribmap). */
    static void mapOnRole(String role, String name, String value) throws Exception {
        roleMembers();
        assertEquals(200, run("modifyPrincipalEx", "principalURI", role, "principalAttributeProviderID", "pap.role.attribmap",
            "attrMap", "{\"nameList\":\"" + name + "\",\"valueList\":\"" + value + "\"}").status);
    }

    /** The attributes mapped on the roles the user is in (getRoleMembership), as the role member provider gives them. */
    static String roleAttributes(String uid) throws Exception {
        return exportedBy(roleMembers(), userURI(uid));
    }

    /** An attribute mapped on a role (wm_pap_attrib_map) is an attribute of its members (wm_pap_role_member), of no one else. */
    @Test
    public void mappedRoleAttributeReachesTheRolesMembers() throws Exception {
        for (String uid : new String[] {"mia" + RUN, "ned" + RUN}) {
            createUser(uid, "M", uid + "-pw1");
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        assertEquals(200, run("createPrincipal", "dirServiceID", STATIC_ROLES, "type", "2", "uid", "east" + RUN,
            "principalProps", "description=east").status);
        String role = "/directory/static role provider/role/uid%3Deast" + RUN;
        assertEquals(200, run("addPrincipalToRole", "principalURI", userURI("mia" + RUN), "roleURI", role).status);
        mapOnRole(role, "region", "east" + RUN);
        runs("getAttributes", "principalURI", userURI("mia" + RUN), "principalAttributeProviderID", "pap.user.role.member");
        String region = "{\"name\":\"region\",\"value\":\"east" + RUN + "\"}";
        assertTrue(roleAttributes("mia" + RUN).contains(region));
        assertFalse(roleAttributes("ned" + RUN).contains(region));
    }

    /**
     * A preference defined under pap.user.prefs.defs.folder (a category folder holding wm_xt_user_prefs_type definitions) is
     * read by the preferences provider (pap.user.prefs) once its cache is flushed; a user's choice is kept for that user.
     */
    @Test
    public void flushedPreferenceDefinitionKeepsEachUsersChoice() throws Exception {
        PortalServer.Reply defs = admin.get("/?command=createChildCommand&axsrft=" + token + "&resourceURI=folder.system&name=Preferences+"
            + RUN + "&xtype=folder&dynReturnUrl=1");
        assertEquals(defs.body, 303, defs.status);
        assertEquals(200, run("createAlias", "source", "pap.user.prefs.defs.folder", "target",
            java.net.URI.create(defs.header("Location")).getPath(), "system", "true").status);
        String prefs = aliasedProvider("/meta/default/folder/0000000047", "wm_xt_user_prefs_provider", "pap.user.prefs");
        PortalServer.Reply category = admin.get("/?command=createChildCommand&axsrft=" + token
            + "&resourceURI=pap.user.prefs.defs.folder&name=view&description=View&xtype=folder&dynReturnUrl=1");
        assertEquals(category.body, 303, category.status);
        // the provider reads its definitions: none yet
        assertEquals(200, admin.post(prefs + "?command=flushpreferencescache", "axsrft", token).status);
        assertEquals(303, admin.get(java.net.URI.create(category.header("Location")).getPath() + "?command=createChildCommand&axsrft="
            + token + "&name=theme&description=Theme&defaultValue=light&preferenceType=string&xtype=wm_xt_user_prefs_type"
            + "&dynReturnUrl=1").status);
        // the definition made after the provider read its definitions counts once its cache is flushed
        assertEquals(200, admin.post(prefs + "?command=flushpreferencescache", "axsrft", token).status);
        for (String uid : new String[] {"pia" + RUN, "quin" + RUN}) {
            createUser(uid, "P", uid + "-pw1");
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        assertEquals(200, run("modifyPrincipalEx", "principalURI", userURI("pia" + RUN), "principalAttributeProviderID", "pap.user.prefs",
            "attrMap", "{\"theme\":\"dark\"}").status);
        assertTrue(exportedBy(prefs, userURI("pia" + RUN)).contains("{\"name\":\"theme\",\"value\":\"dark\"}"));
        assertTrue(exportedBy(prefs, userURI("quin" + RUN)).contains("{\"name\":\"theme\",\"value\":\"light\"}"));
    }

    /** The calendar attribute provider (wm_xt_pap_calendar) relates a user to the corporate calendar given as the attribute. */
    @Test
    public void calendarAttributeRelatesAUserToItsCorporateCalendar() throws Exception {
        PortalServer.Reply made = admin.get("/meta/default/folder/0000000047?command=createChildCommand&axsrft=" + token
            + "&name=Calendars+" + RUN + "&xtype=wm_xt_pap_calendar&dynReturnUrl=1");
        assertEquals(made.body, 303, made.status);
        String provider = java.net.URI.create(made.header("Location")).getPath();
        PortalServer.Reply calendar = admin.get("/?command=createChildCommand&axsrft=" + token + "&resourceURI=folder.system&name=Corporate+"
            + RUN + "&lookupName=corp" + RUN + "&xtype=wm_xt_calendar&dynReturnUrl=1");
        assertEquals(calendar.body, 303, calendar.status);
        String corporate = java.net.URI.create(calendar.header("Location")).getPath();
        for (String uid : new String[] {"cal" + RUN, "dan" + RUN}) {
            createUser(uid, "C", uid + "-pw1");
            assertEquals(200, run("initializePrincipal", "principalURI", userURI(uid)).status);
        }
        assertEquals(200, run("modifyPrincipalEx", "principalURI", userURI("cal" + RUN), "principalAttributeProviderID", provider,
            "attrMap", "{\"userCorporateCalendar\":\"" + corporate + "\"}").status);
        assertTrue(exportedBy(provider, userURI("cal" + RUN)).contains("{\"name\":\"userCorporateCalendar\",\"value\":\"" + corporate + "\"}"));
        assertTrue(exportedBy(provider, userURI("dan" + RUN)).contains("{\"name\":\"userCorporateCalendar\",\"value\":\"\"}"));
    }
}
