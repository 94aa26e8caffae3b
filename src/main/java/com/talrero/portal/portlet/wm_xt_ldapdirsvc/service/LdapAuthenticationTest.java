package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirAuthenticatorEx;
import com.talrero.portal.service.dir.IDirPrincipalProvider;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.test.service.connection.LdapTestServer;

/**
 * LdapAuthenticationTest - Authentication test class for Ldap Directory Services
 * Before running the test, you must configure test ldap user and password
 */
public class LdapAuthenticationTest extends LdapDirServiceBaseTest {

    /**
     * The test name passed up is the class name, shared by all test methods here.
     */
    public LdapAuthenticationTest() {
        super(LdapAuthenticationTest.class.getName());
    }

    /**
     * The base setup is told not to connect, because each test connects to its own server type
     * through connectToLdapDirService.
     */
    @Override
    protected void setUp() throws Exception {
        // skip connection for setUp()
        connectOnSetup = false;

        // connectOnSetup must be set before super.setUp() runs, since the flag is read during base
        // setup.
        super.setUp();
    }

    /**
     * Test - Should authenticate user using OpenLdap with valid user
     *
     * @throws Exception
     */
    public void testShouldAuthenticateUserUsingOpenLdapWithValidUser() throws Exception {
        // Each server type gets its own valid and invalid test, so a failure points to one
        // directory product; all need that server reachable and its test user configured.
        verifyValidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }

    /**
     * Test - Should authenticate user using Oracle Open DS with valid user
     *
     * @throws Exception
     */
    public void testShouldAuthenticateUserUsingOracleOpenDsWithValidUser() throws Exception {
        verifyValidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }

    /**
     * Test - Should authenticate user using Microsoft ADSI with valid user
     *
     * @throws Exception
     */
    public void testShouldAuthenticateUserUsingMicrosoftAdsiWithValidUser() throws Exception {
        verifyValidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }

    /**
     * Test - Should authenticate user using Novell eDirectory with valid user
     *
     * @throws Exception
     */
    public void testShouldAuthenticateUserUsingNovellEDirectoryWithValidUser() throws Exception {
        verifyValidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    /**
     * Test - Should not authenticate user using OpenLdap with invalid user
     *
     * @throws Exception
     */
    public void testShouldNotAuthenticateUserUsingOpenLdapWithInvalidUser() throws Exception {
        verifyInvalidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }

    /**
     * Test - Should not authenticate user using Oracle Open DS with invalid user
     *
     * @throws Exception
     */
    public void testShouldNotAuthenticateUserUsingOracleOpenDsWithInvalidUser() throws Exception {
        verifyInvalidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }

    /**
     * Test - Should not authenticate user using Microsoft ADSI with invalid user
     *
     * @throws Exception
     */
    public void testShouldNotAuthenticateUserUsingMicrosoftAdsiWithInvalidUser() throws Exception {
        verifyInvalidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }

    /**
     * Test - Should not authenticate user using Novell eDirectory with invalid user
     *
     * @throws Exception
     */
    public void testShouldNotAuthenticateUserUsingNovellEDirectoryWithInvalidUser() throws Exception {
        verifyInvalidUserAuthenticationForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    /**
     * Verify valid user authentication for the specified ldap test server
     *
     * @param ldapServer
     * @throws Exception
     */
    private void verifyValidUserAuthenticationForLdapTestServer(LdapTestServer ldapServer) throws Exception {
        // Replaces ldapService with the service for this server's configured name, so each call
        // works against a fresh connection.
        ldapService = connectToLdapDirService(
                (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));

        String username = (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_USERNAME);
        String password = (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_PASSWORD);

        // A null here means the configured test user is not present on that server, which fails
        // before any authentication is tried.
        IDirUser dirUser = (IDirUser) ldapService.getDirQueryProvider().lookupByID(0, username);
        assertNotNull(dirUser);

        IDirPrincipalProvider dirPrincipalProvider = ldapService.getDirPrincipalProvider();
        // A non-null callback is taken as successful authentication; a failed login is expected to
        // throw instead.
        IDirAuthenticatorEx.IDirAuthenticationCallback callback = dirPrincipalProvider.authenticateUserEx(dirUser, password);
        //Be sure user gets authenticated by directory service
        assertNotNull(callback);
    }

    /**
     * Verify invalid user authentication for the specified ldap test server
     *
     * @param ldapServer
     * @throws Exception
     */
    private void verifyInvalidUserAuthenticationForLdapTestServer(LdapTestServer ldapServer) throws Exception {
        ldapService = connectToLdapDirService(
                (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));

        // Relies on ldaptest001 existing on every server type so that the failure comes only from
        // the wrong password.
        IDirUser dirUser = (IDirUser) ldapService.getDirQueryProvider().lookupByID(0, "ldaptest001");
        assertNotNull(dirUser);
        IDirPrincipalProvider dirPrincipalProvider = ldapService.getDirPrincipalProvider();
        try
        {
            dirPrincipalProvider.authenticateUserEx(dirUser, "invalidpassword");
            // Reaching this line means the wrong password was accepted; the empty catch is the
            // passing path.
            fail("Should throw AuthenticationException since password is invalid.");
        }
        catch (AuthenticationException e)
        {
        }
    }
}
