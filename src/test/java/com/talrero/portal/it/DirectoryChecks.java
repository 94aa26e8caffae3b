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

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import stubs.hosts.AgileAppsHost;
import stubs.hosts.LdapHost;

/**
 * The directory as sysadmin over the command gateway (jobs D1-D7, D9, D11, D37): system directory users and groups,
 * membership, passwords, LDIF import, an LDAP directory on the in-process LDAP host, a database directory, an
 * AgileApps directory on the in-process AgileApps host, TOTP enrolment and codes, static and database roles, profile
 * attributes, access entries on things and command realms, a user's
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
        String user = read("lookupPrincipalByID", "principalID", "ann" + RUN, "type", "0");
        assertTrue(user, user.contains("\"firstName\":\"Ann\"") && user.contains("\"email\":\"ann" + RUN + "@example.com\""));
        String found = read("searchDirectory", "queryString", "ann" + RUN, "type", "0", "dirServiceID", SYSDIR);
        assertTrue(found, found.contains("\"dn\":\"uid=ann" + RUN + "\""));
    }

    @Test
    public void groupHoldsItsMember() throws Exception {
        createUser("gus" + RUN, "Gus", "gus-pw1");
        assertEquals(200, run("createPrincipal", "dirServiceID", SYSDIR, "type", "1", "uid", "crew" + RUN,
            "principalProps", "groupName=Crew").status);
        String groupURI = "/directory/system/group/uid%3Dcrew" + RUN;
        assertEquals(200, run("addPrincipalToGroup", "principalURI", userURI("gus" + RUN), "groupURI", groupURI).status);
        String members = read("getMembers", "principalURI", groupURI);
        assertTrue(members, members.contains("\"dn\":\"uid=gus" + RUN + "\""));
        String groups = read("getGroupMembership", "principalURI", userURI("gus" + RUN));
        assertTrue(groups, groups.contains("\"groupName\":\"Crew\""));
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
        String user = read("lookupPrincipalByID", "principalID", "mo" + RUN, "type", "0");
        assertTrue(user, user.contains("\"lastName\":\"Marsh\""));
        assertEquals(200, run("modifyPrincipal", "principalURI", userURI("mo" + RUN), "attrName", "disabled", "attrValue", "true").status);
        assertNotEquals(200, signInAs("mo" + RUN, "mo-pw1"));
    }

    @Test
    public void deletedUserIsGone() throws Exception {
        createUser("dee" + RUN, "Dee", "dee-pw1");
        // the portal user behind the directory user, as a first sign-in makes it
        assertEquals(200, run("initializePrincipal", "principalURI", userURI("dee" + RUN)).status);
        assertEquals(200, run("deletePrincipal", "principalURI", userURI("dee" + RUN)).status);
        PortalServer.Reply r = admin.get("/?command=lookupPrincipalByID&serializeResult=plain-json&principalID=dee" + RUN + "&type=0");
        assertFalse(r.body, r.body.contains("uid=dee" + RUN));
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
        String user = read("lookupPrincipalByID", "principalID", "lee" + RUN, "type", "0");
        assertTrue(user, user.contains("\"firstName\":\"Lee\"") && user.contains("\"lastName\":\"Lane\""));
        assertEquals(200, signInAs("lee" + RUN, "lee-pw1"));
        String members = read("getMembers", "principalURI", "/directory/system/group/uid%3Dband" + RUN);
        assertTrue(members, members.contains("\"dn\":\"uid=lee" + RUN + ",ou=people,dc=example,dc=com\""));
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

    @Test
    public void ldapDirectoryFindsGroupsAndAuthenticatesItsUsers() throws Exception {
        InMemoryDirectoryServer ldap = LdapHost.start(0, null);
        String service = null;
        try {
            assertEquals(200, run("createChildCommand", "resourceURI", "/meta/default/folder/0000000040", "xtype", "wm_xt_ldapdirsvc",
                "name", "ldap" + RUN, "providerURL", "ldap://localhost:" + ldap.getListenPort(), "baseDN", LdapHost.BASE,
                "securityPrincipal", LdapHost.ADMIN_DN, "securityCredentials", LdapHost.ADMIN_PASSWORD,
                "userObjectClass", "inetOrgPerson", "groupObjectClass", "groupOfNames", "members", "member").status);
            Matcher m = Pattern.compile("/meta/default/wm_xt_ldapdirsvc/\\d+").matcher(read("listDirectoryServices"));
            while (m.find()) {
                service = m.group();
            }
            String found = read("searchDirectory", "queryString", "ada", "type", "0", "dirServiceID", service);
            assertTrue(found, found.contains("\"mail\":\"ada@example.com\"") && found.contains("/directory/ldap" + RUN + "/user/"));
            String page = read("listPrincipals", "dirServiceID", service, "type", "0", "start", "1", "end", "2");
            assertTrue(page, page.contains("\"uid\":\"bob\"") && !page.contains("\"uid\":\"ada\""));
            String members = read("getMembers", "principalURI", "/directory/ldap" + RUN + "/group/cn%3Dstaff%2Cou%3Dgroups%2C"
                + LdapHost.BASE.replace("=", "%3D").replace(",", "%2C"));
            assertTrue(members, members.contains("\"uid\":\"ada\"") && members.contains("\"uid\":\"bob\""));
            assertEquals(200, signInAs("bob", "bob1"));
            assertNotEquals(200, signInAs("bob", "ada1"));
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
        String service = null;
        Matcher m = Pattern.compile("/meta/default/wm_xt_dbdirsvc/\\d+").matcher(read("listDirectoryServices"));
        while (m.find()) {
            service = m.group();
        }
        try {
            String found = read("searchDirectory", "queryString", "er", "type", "0", "dirServiceID", service);
            assertTrue(found, found.contains("\"fullName\":\"Erin Moss\"") && !found.contains("frank"));
            String members = read("getMembers", "principalURI", "/directory/db" + RUN + "/group/cn%3Dops");
            assertTrue(members, members.contains("\"dn\":\"uid=erin\"") && members.contains("\"dn\":\"uid=frank\""));
            String none = read("searchDirectory", "queryString", "nobody", "type", "0", "dirServiceID", service);
            assertEquals("[]", none.trim());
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
            Matcher m = Pattern.compile("/meta/default/wm_xt_extdirsvc/\\d+").matcher(read("listDirectoryServices"));
            while (m.find()) {
                service = m.group();
            }
            String found = read("searchDirectory", "queryString", "car", "type", "0", "dirServiceID", service);
            assertTrue(found, found.contains("carol@example.com") && !found.contains("dave"));
            String groups = read("searchDirectory", "queryString", "sal", "type", "1", "dirServiceID", service);
            assertTrue(groups, groups.contains("sales@example.com"));
            assertEquals(200, signInAs("carol", "carol1"));
            assertNotEquals(200, signInAs("carol", "dave1"));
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
        if (read("listChildren", "resourceURI", "/meta/default/folder/0000000047").contains("\"xtype\":\"wm_xt_userprofileprovider\"")) {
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
        assertTrue(read("getAttributes", "principalURI", userURI("uma" + RUN), "principalAttributeProviderID", "pap.user.profile")
            .contains("\"city\":\"Oslo\""));
        assertFalse(read("getAttributes", "principalURI", userURI("vic" + RUN), "principalAttributeProviderID", "pap.user.profile")
            .contains("Oslo"));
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
        assertTrue(read("getRoleMembership", "principalURI", userURI("erin" + RUN)).contains("\"dn\":\"uid=ops" + RUN + "\""));
        assertFalse(read("getRoleMembership", "principalURI", userURI("gail" + RUN)).contains("uid=ops" + RUN));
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
            Matcher m = Pattern.compile("/meta/default/wm_xt_ldapdirsvc/\\d+").matcher(read("listDirectoryServices"));
            while (m.find()) {
                service = m.group();
            }
            PortalServer.Reply made = admin.get("/meta/default/folder/0000000050?command=createChildCommand&axsrft=" + token
                + "&name=LDAP+Roles+" + RUN + "&xtype=wm_xt_ldapqueryprovider&dynReturnUrl=1");
            assertEquals(made.body, 303, made.status);
            String provider = java.net.URI.create(made.header("Location")).getPath();
            assertEquals(200, run("createPrincipal", "dirServiceID", provider, "type", "2", "uid", "mailed" + RUN, "principalProps",
                "{\"ldapDirServiceID\":\"" + service + "\",\"ldapQuery\":\"(mail=ada@example.com)\",\"principalType\":\"users\"}").status);
            String people = "%2Cou%3Dpeople%2C" + LdapHost.BASE.replace("=", "%3D").replace(",", "%2C");
            assertTrue(read("getRoleMembership", "principalURI", "/directory/ldq" + RUN + "/user/uid%3Dada" + people)
                .contains("\"dn\":\"uid=mailed" + RUN + "\""));
            assertFalse(read("getRoleMembership", "principalURI", "/directory/ldq" + RUN + "/user/uid%3Dbob" + people)
                .contains("uid=mailed" + RUN));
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
        String attrs = read("getAttributes", "principalURI", userURI("dora" + RUN), "principalAttributeProviderID", provider);
        assertTrue(attrs, attrs.contains("\"email\":\"dora" + RUN + "@example.com\"") && !attrs.contains("Dora"));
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
        assertTrue(read("getRoleMembership", "principalURI", userURI("rho" + RUN)).contains("\"dn\":\"uid=crew" + RUN + "\""));
        assertFalse(read("getRoleMembership", "principalURI", userURI("sig" + RUN)).contains("uid=crew" + RUN));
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
        assertNotEquals(200, ace.get("/?command=getWebSpaceName&serializeResult=plain-json").status);
        assertEquals(200, setAces(admin, "securityrealm.command.administrative", "ace" + RUN, "1", "0").status);
        assertEquals(200, ace.get("/?command=getWebSpaceName&serializeResult=plain-json").status);
        assertNotEquals(200, bea.get("/?command=getWebSpaceName&serializeResult=plain-json").status);
        // a user without the right to set access on the folder cannot grant himself read
        assertNotEquals(200, setAces(bea, folder, "bea" + RUN, "1", "0").status);
        assertNotEquals(200, bea.get(folder).status);
        assertEquals(200, run("removeAces", "resourceURI", "securityrealm.command.administrative",
            "principalIds", "[\"" + userURI("ace" + RUN) + "\"]").status);
    }
}
