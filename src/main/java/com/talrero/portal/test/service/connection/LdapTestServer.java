/*
 * Runs one in-memory UnboundID directory per LdapServerType, shaped like that product's layout,
 * for the directory tests. The constructor calls acquireServer, which builds and starts the type's
 * directory only when the static map has none yet. createServer loads the entries from
 * createEntries, createUser and createContainer before the server listens. The constructor then
 * fixes a read-only config map of connection and search settings, which getContextEnv turns into a
 * JNDI environment for an administrator bind. Every access to the shared map locks on it, and
 * stop() removes a type so the next constructor rebuilds it with fresh data.
 */
package com.talrero.portal.test.service.connection;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.RDN;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An LDAP server for the directory tests: one in-memory directory per server type, laid out like
 * that product (base DN, containers, object classes, administrator), holding the test users and
 * group. The directory of a type is started by the first LdapTestServer of that type and keeps
 * running for the other tests until stop() or the end of the VM.
 */
public class LdapTestServer implements LdapTestConstants
{
    private static final Logger logger = LoggerFactory.getLogger(LdapTestServer.class);

    /**
     * One started directory per type. Every read and write locks on this map, the shutdown hook
     * included, so constructors running on several threads start a type only once.
     */
    private static final Map<LdapServerType, InMemoryDirectoryServer> s_servers = new HashMap<LdapServerType, InMemoryDirectoryServer>();

    /**
     * Changed only under the s_servers lock, so the VM gets one shutdown hook even when types are
     * stopped and restarted.
     */
    private static boolean s_shutdownHookAdded = false;

    /**
     * The directory products the tests cover.
     */
    public enum LdapServerType
    {
        /**
         * Arguments in order: key, base DN, users RDN, groups RDN, admin DN, user object class,
         * group object class, member attribute, certificate attribute, sort attribute,
         * standardSchema. The key also names the port property, here ldap.test.port.openldap.
         */
        OPEN_LDAP("openldap", "dc=openldap,dc=ldaptest,dc=com", "ou=People", "ou=Groups",
                "cn=Manager,dc=openldap,dc=ldaptest,dc=com", "inetOrgPerson", "groupOfNames", "member",
                "userCertificate;binary", "uid", true),
        /**
         * The admin DN lies outside the base DN; it works only as an extra bind credential, since
         * no entry is created for any admin.
         */
        SUN_LDAP("sunone", "dc=sunone,dc=ldaptest,dc=com", "ou=People", "ou=Groups",
                "cn=Directory Manager", "inetOrgPerson", "groupOfUniqueNames", "uniqueMember",
                "userCertificate;binary", "uid", true),
        ORACLE_OPEN_DS("opends", "dc=opends,dc=ldaptest,dc=com", "ou=People", "ou=Groups",
                "cn=Directory Manager", "inetOrgPerson", "groupOfUniqueNames", "uniqueMember",
                "userCertificate", "uid", true),
        /**
         * Sort attribute "cn" also makes createUser name users by cn, and standardSchema false
         * turns schema checking off so the "user" and "group" classes and sAMAccountName are
         * accepted.
         */
        MICROSOFT_ADSI("adsi", "dc=adsi,dc=ldaptest,dc=com", "cn=Users", "ou=Groups",
                "cn=Administrator,cn=Users,dc=adsi,dc=ldaptest,dc=com", "user", "group", "member",
                "userCertificate", "cn", false),
        /**
         * The base is an o= name, so createContainer gives it the organization object class.
         */
        NOVELL_EDIRECTORY("edirectory", "o=edirectory", "ou=Users", "ou=Groups",
                "cn=admin,o=edirectory", "inetOrgPerson", "groupOfNames", "member",
                "userCertificate", "uid", true),
        APACHE_DS("apacheds", "dc=apacheds,dc=ldaptest,dc=com", "ou=users", "ou=groups",
                "uid=admin,ou=system", "inetOrgPerson", "groupOfUniqueNames", "uniqueMember",
                "userCertificate", "uid", true),
        /**
         * Users and groups sit in cn= containers, which createContainer gives the "container"
         * class, hence schema checking is off; the constructor also picks ldaptest102 as test user
         * here.
         */
        ORACLE_ID("oid", "dc=oid,dc=ldaptest,dc=com", "cn=Users", "cn=Groups",
                "cn=orcladmin", "inetOrgPerson", "groupOfUniqueNames", "uniqueMember",
                "userCertificate;binary", "uid", false),
        ORACLE_DSEE("dsee", "dc=dsee,dc=ldaptest,dc=com", "ou=People", "ou=Groups",
                "cn=Directory Manager", "inetOrgPerson", "groupOfUniqueNames", "uniqueMember",
                "userCertificate;binary", "uid", true);

        /**
         * The outer class reads these fields directly; only the key and the two container DNs have
         * accessors.
         */
        private final String m_key;
        private final String m_baseDN;
        private final String m_usersRDN;
        private final String m_groupsRDN;
        private final String m_adminDN;
        private final String m_userObjectClass;
        private final String m_groupObjectClass;
        private final String m_memberAttribute;
        private final String m_certificateAttribute;
        private final String m_sortAttribute;
        /**
         * When false, createServer runs the directory with no schema.
         */
        private final boolean m_standardSchema;

        private LdapServerType(String key, String baseDN, String usersRDN, String groupsRDN, String adminDN,
                String userObjectClass, String groupObjectClass, String memberAttribute,
                String certificateAttribute, String sortAttribute, boolean standardSchema)
        {
            m_key = key;
            m_baseDN = baseDN;
            m_usersRDN = usersRDN;
            m_groupsRDN = groupsRDN;
            m_adminDN = adminDN;
            m_userObjectClass = userObjectClass;
            m_groupObjectClass = groupObjectClass;
            m_memberAttribute = memberAttribute;
            m_certificateAttribute = certificateAttribute;
            m_sortAttribute = sortAttribute;
            m_standardSchema = standardSchema;
        }

        public String getKey()
        {
            return m_key;
        }

        /**
         * For OPEN_LDAP this gives "ou=People,dc=openldap,dc=ldaptest,dc=com".
         */
        String getUsersDN()
        {
            return m_usersRDN + "," + m_baseDN;
        }

        String getGroupsDN()
        {
            return m_groupsRDN + "," + m_baseDN;
        }
    }

    /**
     * Keys of the configuration map of a server.
     */
    public enum LdapConfig
    {
        /** Name of the portal directory service that points at this server. */
        SERVICE_NAME,
        /** Alias of that directory service. */
        SERVICE_ALIAS,
        PROVIDER_URL,
        BASE_DN,
        SECURITY_PRINCIPAL,
        SECURITY_CREDENTIALS,
        /** User that signs in with TEST_PASSWORD. */
        TEST_USERNAME,
        TEST_PASSWORD,
        /** User present on every server type. */
        TEST_COMMON_USERNAME,
        /** Integer. */
        PAGE_SIZE,
        SORT_ATTRIBUTE,
        /** Keyword of a portal search that matches every user. */
        KEYWORD,
        /** String[] of the attributes a raw search returns. */
        FILTER_ATTRIBUTES,
        /** Integer, milliseconds. */
        SEARCH_TIMEOUT,
        /** DN a raw search for all users starts at. */
        SEARCH_QUERY_NAME,
        /** Filter of a raw search for all users. */
        SEARCH_QUERY_FILTER
    }

    private final LdapServerType m_type;
    /**
     * Read-only; each value's Java type depends on its key.
     */
    private final Map<LdapConfig, Object> m_config;

    /**
     * Attaches to the directory of the given type, starting it when it is not running yet.
     */
    public LdapTestServer(LdapServerType type)
    {
        m_type = type;
        // The port is known only once the directory listens, since with no port property the OS
        // picks it.
        int port = acquireServer(type).getListenPort();

        Map<LdapConfig, Object> config = new EnumMap<LdapConfig, Object>(LdapConfig.class);
        config.put(LdapConfig.SERVICE_NAME, "ldaptest-" + type.getKey());
        config.put(LdapConfig.SERVICE_ALIAS, "dir.svc.ldaptest." + type.getKey());
        config.put(LdapConfig.PROVIDER_URL, "ldap://" + HOST + ":" + port);
        config.put(LdapConfig.BASE_DN, type.m_baseDN);
        config.put(LdapConfig.SECURITY_PRINCIPAL, type.m_adminDN);
        config.put(LdapConfig.SECURITY_CREDENTIALS, ADMIN_PASSWORD);
        // Gives ldaptest102 for ORACLE_ID and ldaptest101 for every other type.
        config.put(LdapConfig.TEST_USERNAME, LdapServerType.ORACLE_ID.equals(type) ? ORACLE_ID_TEST_USERNAME : TEST_USERNAME);
        config.put(LdapConfig.TEST_PASSWORD, TEST_PASSWORD);
        config.put(LdapConfig.TEST_COMMON_USERNAME, TEST_COMMON_USERNAME);
        config.put(LdapConfig.PAGE_SIZE, Integer.valueOf(PAGE_SIZE));
        config.put(LdapConfig.SORT_ATTRIBUTE, type.m_sortAttribute);
        config.put(LdapConfig.KEYWORD, "*");
        config.put(LdapConfig.FILTER_ATTRIBUTES, new String[] { "uid", "cn", "sn", "mail" });
        config.put(LdapConfig.SEARCH_TIMEOUT, Integer.valueOf(SEARCH_TIMEOUT));
        config.put(LdapConfig.SEARCH_QUERY_NAME, type.getUsersDN());
        // For OPEN_LDAP: (&(objectClass=inetOrgPerson)(uid=*)). createUser gives every user a uid,
        // so this matches all 159 users (3 + 4 + 2 + 150).
        config.put(LdapConfig.SEARCH_QUERY_FILTER, "(&(objectClass=" + type.m_userObjectClass + ")(uid=*))");
        m_config = Collections.unmodifiableMap(config);
    }

    public LdapServerType getType()
    {
        return m_type;
    }

    public Map<LdapConfig, Object> getLdapConfig()
    {
        return m_config;
    }

    /**
     * JNDI environment for a context bound as the administrator of this server.
     */
    public Hashtable<String, Object> getContextEnv()
    {
        Hashtable<String, Object> env = new Hashtable<String, Object>();
        // Standard JDK LDAP provider; the Hashtable type is what InitialContext takes.
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, m_config.get(LdapConfig.PROVIDER_URL));
        // Simple bind as the admin DN with ADMIN_PASSWORD, the credential createServer registers.
        env.put(Context.SECURITY_AUTHENTICATION, "simple");
        env.put(Context.SECURITY_PRINCIPAL, m_config.get(LdapConfig.SECURITY_PRINCIPAL));
        env.put(Context.SECURITY_CREDENTIALS, m_config.get(LdapConfig.SECURITY_CREDENTIALS));
        return env;
    }

    /**
     * Stops the directory of this server's type; the next LdapTestServer of the type starts a
     * fresh one.
     */
    public void stop()
    {
        // Same lock as acquireServer, so a stop cannot interleave with a start of the same type.
        synchronized (s_servers)
        {
            // Removing first means the next constructor builds a new directory, losing whatever
            // the tests wrote into this one.
            InMemoryDirectoryServer server = s_servers.remove(m_type);
            if (server != null)
            {
                // true also closes client connections still open.
                server.shutDown(true);
                logger.info("Stopped LDAP test server " + m_type);
            }
        }
    }

    public String toString()
    {
        return m_type + " " + m_config.get(LdapConfig.PROVIDER_URL) + "/" + m_config.get(LdapConfig.BASE_DN);
    }

    private static InMemoryDirectoryServer acquireServer(LdapServerType type)
    {
        synchronized (s_servers)
        {
            InMemoryDirectoryServer server = s_servers.get(type);
            if (server == null)
            {
                try
                {
                    server = createServer(type);
                    // Entries were added in createServer before this, so clients never see a
                    // partly loaded directory.
                    server.startListening();
                }
                catch (LDAPException e)
                {
                    // Unchecked so the constructor declares nothing; a failure in the
                    // DEFAULT_LDAP_SERVER initializer of LdapTestConstants thus fails that
                    // interface's initialization.
                    throw new IllegalStateException("cannot start LDAP test server " + type + ": " + e.getMessage(), e);
                }
                // Registered only after a successful start, so a failed start leaves no entry and
                // the next constructor tries again.
                s_servers.put(type, server);
                logger.info("Started LDAP test server " + type + " on port " + server.getListenPort());

                if (!s_shutdownHookAdded)
                {
                    s_shutdownHookAdded = true;
                    Runtime.getRuntime().addShutdownHook(new Thread("LDAP test server shutdown")
                    {
                        public void run()
                        {
                            // Takes the map lock like every other access.
                            synchronized (s_servers)
                            {
                                for (InMemoryDirectoryServer s : s_servers.values())
                                {
                                    s.shutDown(true);
                                }
                                s_servers.clear();
                            }
                        }
                    });
                }
            }
            return server;
        }
    }

    private static InMemoryDirectoryServer createServer(LdapServerType type) throws LDAPException
    {
        // The in-memory server accepts only entries at or below this base DN.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(type.m_baseDN);
        // Lets clients bind as the admin DN although no entry exists for it.
        config.addAdditionalBindCredentials(type.m_adminDN, ADMIN_PASSWORD);
        if (!type.m_standardSchema)
        {
            // the product's own schema is not available, so nothing is checked against one
            config.setSchema(null);
        }
        InetAddress address;
        try
        {
            address = InetAddress.getByName(HOST);
        }
        catch (IOException e)
        {
            // UnknownHostException is an IOException, so a failed localhost lookup ends here.
            throw new IllegalStateException(e);
        }
        // Reads system property ldap.test.port.<key>; when it is missing or not an integer the
        // default 0 applies and the OS picks a free port.
        int port = Integer.getInteger(PORT_PROPERTY_PREFIX + type.getKey(), 0).intValue();
        // No socket factory is given, so the listener uses plain sockets.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", address, port, null));

        InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
        // Added in list order, so each parent must precede its children; an entry whose parent is
        // missing makes add throw.
        for (Entry entry : createEntries(type))
        {
            server.add(entry);
        }
        return server;
    }

    /**
     * Base entry, user and group containers, the users and one group holding the ldaptest users.
     */
    private static List<Entry> createEntries(LdapServerType type) throws LDAPException
    {
        List<Entry> entries = new ArrayList<Entry>();
        entries.add(createContainer(type.m_baseDN));
        entries.add(createContainer(type.getUsersDN()));
        // Avoids adding the same container twice, which would throw.
        if (!type.getGroupsDN().equals(type.getUsersDN()))
        {
            entries.add(createContainer(type.getGroupsDN()));
        }

        // Either may be null when the resource is missing; the common user then lacks that
        // attribute.
        byte[] certificate = readResource(CERTIFICATE_RESOURCE);
        byte[] photo = readResource(PHOTO_RESOURCE);

        List<String> members = new ArrayList<String>();
        // "ldaptest00" plus 1 to 3 gives ldaptest001 to ldaptest003; a count above 9 would break
        // the three-digit names.
        for (int i = 1; i <= COMMON_USER_COUNT; i++)
        {
            Entry user = createUser(type, COMMON_USER_PREFIX + i);
            // Only ldaptest001 gets the certificate and photo.
            if (TEST_COMMON_USERNAME.equals(user.getAttributeValue("uid")))
            {
                if (certificate != null)
                {
                    user.addAttribute(type.m_certificateAttribute, certificate);
                }
                if (photo != null)
                {
                    user.addAttribute("jpegPhoto", photo);
                }
            }
            entries.add(user);
            // Seven members in all: the common and disabled-pattern users, but not the auth or
            // bulk users.
            members.add(user.getDN());
        }
        for (int i = 1; i <= DISABLE_USER_COUNT; i++)
        {
            Entry user = createUser(type, DISABLE_USER_PREFIX + i);
            entries.add(user);
            members.add(user.getDN());
        }
        for (int i = 1; i <= AUTH_USER_COUNT; i++)
        {
            entries.add(createUser(type, AUTH_USER_PREFIX + i));
        }
        for (int i = 1; i <= BULK_USER_COUNT; i++)
        {
            // %03d gives ldapuser001 to ldapuser150.
            entries.add(createUser(type, String.format(BULK_USER_FORMAT, Integer.valueOf(i))));
        }

        // For OPEN_LDAP: cn=ldaptestgroup,ou=Groups,dc=openldap,dc=ldaptest,dc=com.
        Entry group = new Entry("cn=" + TEST_GROUP + "," + type.getGroupsDN());
        group.addAttribute("objectClass", "top", type.m_groupObjectClass);
        group.addAttribute("cn", TEST_GROUP);
        group.addAttribute("description", "LDAP test group");
        group.addAttribute(type.m_memberAttribute, members);
        if (LdapServerType.MICROSOFT_ADSI.equals(type))
        {
            group.addAttribute("sAMAccountName", TEST_GROUP);
        }
        entries.add(group);
        return entries;
    }

    private static Entry createUser(LdapServerType type, String uid)
    {
        String cn = "LDAP Test " + uid;
        // OPEN_LDAP gives uid=ldaptest001,ou=People,...; MICROSOFT_ADSI gives cn=LDAP Test
        // ldaptest001,cn=Users,dc=adsi,dc=ldaptest,dc=com.
        String rdn = "cn".equals(type.m_sortAttribute) ? "cn=" + cn : "uid=" + uid;
        Entry user = new Entry(rdn + "," + type.getUsersDN());
        if (LdapServerType.MICROSOFT_ADSI.equals(type))
        {
            user.addAttribute("objectClass", "top", "person", "organizationalPerson", "user");
            user.addAttribute("sAMAccountName", uid);
            user.addAttribute("userPrincipalName", uid + "@" + MAIL_DOMAIN);
        }
        else
        {
            user.addAttribute("objectClass", "top", "person", "organizationalPerson", "inetOrgPerson");
        }
        user.addAttribute("uid", uid);
        user.addAttribute("cn", cn);
        user.addAttribute("sn", uid);
        user.addAttribute("givenName", "LDAP Test");
        user.addAttribute("displayName", cn);
        user.addAttribute("mail", uid + "@" + MAIL_DOMAIN);
        // Stored as given, so a simple bind as any test user uses TEST_PASSWORD.
        user.addAttribute("userPassword", TEST_PASSWORD);
        return user;
    }

    /**
     * An entry for a base or container DN, with the object class that fits its naming attribute.
     */
    private static Entry createContainer(String dn) throws LDAPException
    {
        Entry entry = new Entry(dn);
        RDN rdn = entry.getRDN();
        // Only the first attribute of the RDN is looked at; every DN passed here has one.
        String name = rdn.getAttributeNames()[0];
        String value = rdn.getAttributeValues()[0];
        // dc=openldap gives domain and ou=People gives organizationalUnit; only the cn= containers
        // of ADSI and OID reach the "container" branch, and those types run without schema.
        if ("dc".equalsIgnoreCase(name))
        {
            entry.addAttribute("objectClass", "top", "domain");
        }
        else if ("o".equalsIgnoreCase(name))
        {
            entry.addAttribute("objectClass", "top", "organization");
        }
        else if ("ou".equalsIgnoreCase(name))
        {
            entry.addAttribute("objectClass", "top", "organizationalUnit");
        }
        else
        {
            entry.addAttribute("objectClass", "top", "container");
        }
        // The RDN value must also appear as an attribute of the entry.
        entry.addAttribute(name, value);
        return entry;
    }

    private static byte[] readResource(String resource)
    {
        InputStream in = LdapTestServer.class.getClassLoader().getResourceAsStream(resource);
        // A missing resource is not fatal; the entry simply lacks that attribute.
        if (in == null)
        {
            logger.warn("LDAP test resource not found: " + resource);
            return null;
        }
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("cannot read " + resource, e);
        }
        finally
        {
            try
            {
                // Closed whether or not reading failed; a close failure is only logged at debug
                // level.
                in.close();
            }
            catch (IOException e)
            {
                logger.debug(e.getMessage(), e);
            }
        }
    }
}
