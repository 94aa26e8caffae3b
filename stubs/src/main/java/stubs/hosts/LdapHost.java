/*
 * Stand-in for the LDAP server that the LDAP directory service (wm_xt_ldapdirsvc), the LDAP query role provider and
 * the LDAP attribute provider connect to: UnboundID's in-memory directory server (com.unboundid:unboundid-ldapsdk),
 * loaded from an LDIF file, or from the small directory below when none is named.
 *
 *   java -cp target/classes:<dependencies> stubs.hosts.LdapHost [port (10389)] [file.ldif]
 *
 * Base dn=dc=example,dc=com; bind as cn=admin,dc=example,dc=com / admin. Users uid=ada and uid=bob (passwords ada1,
 * bob1) under ou=people, group cn=staff (both) under ou=groups. It answers paged searches (RFC 2696).
 */
package stubs.hosts;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldif.LDIFReader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

public final class LdapHost {

    public static final String BASE = "dc=example,dc=com";

    public static final String ADMIN_DN = "cn=admin," + BASE;

    public static final String ADMIN_PASSWORD = "admin";

    static final String LDIF = String.join("\n",
        "dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: example", "",
        "dn: ou=people," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: people", "",
        "dn: ou=groups," + BASE, "objectClass: top", "objectClass: organizationalUnit", "ou: groups", "",
        "dn: uid=ada,ou=people," + BASE, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
        "objectClass: inetOrgPerson", "uid: ada", "cn: Ada Lovelace", "givenName: Ada", "sn: Lovelace",
        "mail: ada@example.com", "title: engineer", "userPassword: ada1", "",
        "dn: uid=bob,ou=people," + BASE, "objectClass: top", "objectClass: person", "objectClass: organizationalPerson",
        "objectClass: inetOrgPerson", "uid: bob", "cn: Bob Stone", "givenName: Bob", "sn: Stone",
        "mail: bob@example.com", "title: manager", "userPassword: bob1", "",
        "dn: cn=staff,ou=groups," + BASE, "objectClass: top", "objectClass: groupOfNames", "cn: staff",
        "member: uid=ada,ou=people," + BASE, "member: uid=bob,ou=people," + BASE, "");

    private LdapHost() {
    }

    /** Starts a server on the port (0: any free one) holding the LDIF file, or the directory above when null. */
    public static InMemoryDirectoryServer start(int port, File ldif) throws LDAPException {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
        config.addAdditionalBindCredentials(ADMIN_DN, ADMIN_PASSWORD);
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("default", port));
        // With no schema set, the in-memory server checks no entry against object classes or
        // attribute syntax, unlike a directory that enforces its schema.
        config.setSchema(null);
        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        if (ldif == null) {
            server.importFromLDIF(true, new LDIFReader(new ByteArrayInputStream(LDIF.getBytes(StandardCharsets.UTF_8))));
        } else {
            server.importFromLDIF(true, ldif);
        }
        server.startListening();
        return server;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10389;
        InMemoryDirectoryServer server = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("LDAP host on ldap://localhost:" + server.getListenPort() + "/" + BASE + " with "
            + server.countEntries() + " entries");
    }
}
