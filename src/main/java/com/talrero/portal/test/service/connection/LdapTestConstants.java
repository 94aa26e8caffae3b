package com.talrero.portal.test.service.connection;

/**
 * Names, passwords and sizes of the test directories that LdapTestServer serves, and the default
 * test server.
 */
public interface LdapTestConstants
{
    /**
     * Password of every test user.
     */
    String TEST_PASSWORD = "password";

    /**
     * Bind password of the administrator account of each test server.
     */
    String ADMIN_PASSWORD = "manager";

    /**
     * The user every server holds, with certificate and photo; searches for it give one hit.
     */
    String TEST_COMMON_USERNAME = "ldaptest001";

    /**
     * Users ldaptest001 to ldaptest003: the only ones matching "ldaptest0".
     */
    String COMMON_USER_PREFIX = "ldaptest00";
    /**
     * Names are the prefix plus 1 to the count, e.g. "ldaptest00" + 3 = ldaptest003. They keep
     * three digits only while the count stays at 9 or less.
     */
    int COMMON_USER_COUNT = 3;

    /**
     * Users ldaptest101 to ldaptest104, for the disabled-user patterns.
     */
    String DISABLE_USER_PREFIX = "ldaptest10";
    /**
     * The same naming rule applies here: ldaptest101 to ldaptest104.
     */
    int DISABLE_USER_COUNT = 4;
    String TEST_USERNAME = "ldaptest101";
    /**
     * The ORACLE_ID server uses this user as its test user instead of TEST_USERNAME.
     */
    String ORACLE_ID_TEST_USERNAME = "ldaptest102";

    /**
     * Users testuser1 and testuser2, for authentication through the portal commands.
     */
    String AUTH_USER_PREFIX = "testuser";
    int AUTH_USER_COUNT = 2;

    /**
     * Plain users so that paged searches run over several pages (more than the 123 the paging
     * test asks for).
     */
    String BULK_USER_FORMAT = "ldapuser%03d";
    /**
     * With PAGE_SIZE 25, the 150 bulk users alone fill 6 pages.
     */
    int BULK_USER_COUNT = 150;

    String TEST_GROUP = "ldaptestgroup";
    String MAIL_DOMAIN = "ldaptest.com";

    /**
     * Class path resources loaded into the common user, when present.
     */
    String CERTIFICATE_RESOURCE = "com/talrero/portal/portlet/wm_xt_ldapdirsvc/service/jack.cer";
    String PHOTO_RESOURCE = "com/talrero/portal/portlet/wm_xt_ldapdirsvc/service/sag.jpeg";

    /**
     * System property prefix for a fixed port of a server type, e.g. ldap.test.port.openldap;
     * without it a free port is used.
     */
    String PORT_PROPERTY_PREFIX = "ldap.test.port.";
    String HOST = "localhost";

    int PAGE_SIZE = 25;
    /**
     * Milliseconds.
     */
    int SEARCH_TIMEOUT = 30000;

    /**
     * Reading this field, or VALID_LDAP_URL, starts the OPEN_LDAP in-memory directory.
     */
    LdapTestServer DEFAULT_LDAP_SERVER = new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP);

    /**
     * The port is only known once the server listens, because without a fixed-port property it is
     * a free one.
     */
    String VALID_LDAP_URL = (String)DEFAULT_LDAP_SERVER.getLdapConfig().get(LdapTestServer.LdapConfig.PROVIDER_URL);
}
