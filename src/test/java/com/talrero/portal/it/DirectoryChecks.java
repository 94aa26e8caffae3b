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
 * The directory as sysadmin over the command gateway (jobs D1-D5, D9, D37): system directory users and groups,
 * membership, passwords, LDIF import, an LDAP directory on the in-process LDAP host, a database directory, an
 * AgileApps directory on the in-process AgileApps host, TOTP enrolment, a user's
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

    @Test
    public void totpEnrolsUserAndRefusesWrongCode() throws Exception {
        createUser("tia" + RUN, "Tia", "tia-pw1");
        PortalServer.Reply key = run("totpcredentials", "name", "tia" + RUN, "serializeResult", "plain-json");
        Matcher m = Pattern.compile("\"key\":\"([A-Z2-7]{16,})\"").matcher(key.body);
        assertTrue(key.body, m.find());
        String wrong = run("totpauth", "name", "tia" + RUN, "totpToken", "0", "serializeResult", "plain-json").body.trim();
        assertEquals("false", wrong);
    }
}
