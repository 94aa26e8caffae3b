/*
 * Checks, against five LDAP server types, that the directory query provider finds a configured
 * test user by ID and again by the DN it reports, and returns nothing for an unknown name. Each
 * public test builds an LdapTestServer for one type and passes it to one of two private helpers. A
 * helper reads that server's configuration map for the service name and user name, connects
 * through the inherited connectToLdapDirService, and asserts on the results. Setup turns off
 * connecting in the base class so that each helper makes its own connection.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.test.service.connection.LdapTestServer;

public class LdapUserLookupTest extends LdapDirServiceBaseTest
{
    // Constructors
    public LdapUserLookupTest()
    {
        // Passes the class name as the test name, so the no-argument form behaves like the named
        // one.
        this(LdapUserLookupTest.class.getName());
    }
    
    public LdapUserLookupTest(String name)
    {
        super(name);
    }
    
    // Setup LDAP server, connection and initialization parameters.
    protected void setUp()
    throws Exception
    {   
        // Assigned before super.setUp(), because the base setup can only act on the value if it is
        // set first.
        connectOnSetup = false;
        super.setUp();
    }
    
    // Test user retrievals.
    public void testShouldRetrieveValidUserForOpenLdapDirService() throws Exception
    {
        // The five valid-user tests differ only in server type, and each builds its own
        // LdapTestServer, so adding a type means one method here and one in the invalid-user
        // group.
        verifyUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }

    public void testShouldRetrieveValidUserForOracleOpenDsLdapDirService() throws Exception
    {
        verifyUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }
    
    public void testShouldRetrieveValidUserForMicrosoftAdsiLdapDirService() throws Exception
    {
        verifyUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }

    public void testShouldRetrieveValidUserForNovellEDirectoryLdapDirService() throws Exception
    {
        verifyUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    public void testShouldRetrieveValidUserForApacheDSLdapDirService() throws Exception
    {
        verifyUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
    }
    
    // Test invalid user retrievals.
    public void testShouldNotRetrieveInvalidUserForOpenLdapDirService() throws Exception
    {
        verifyInvalidUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }
    
    public void testShouldNotRetrieveInvalidUserForOracleOpenDsLdapDirService() throws Exception
    {
        verifyInvalidUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }
    
    public void testShouldNotRetrieveInvalidUserForMicrosoftAdsiLdapDirService() throws Exception
    {
        verifyInvalidUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }

    public void testShouldNotRetrieveInvalidUserForNovellEDirectoryLdapDirService() throws Exception
    {
        verifyInvalidUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }
    
    public void testShouldNotRetrieveInvalidUserForApacheDSLdapDirService() throws Exception
    {
        verifyInvalidUserRetrievalForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
    }
    
    // Utility methods for testing user retrieval.
    private void verifyUserRetrievalForLdapTestServer(LdapTestServer ldapServer) throws Exception
    {
        // Connect to the LDAP server
        LdapDirService ldapService = connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        // Verify retrieval of a valid LDAP user.        
        String userName = (String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME)); 
        // The user name comes from the server's configuration, so one helper serves every type as
        // long as each config holds TEST_COMMON_USERNAME; every query here passes 0 as its first
        // argument.
        IDirPrincipal principal = ldapService.getDirQueryProvider().lookupByID(0, userName);
        assertNotNull ("should retrieve LDAP user using lookupByID " + userName, principal);
        assertEquals (userName, (principal.getName()));
        // This DN feeds the second lookup, so it must be present and non-empty before that lookup
        // runs.
        String dn = principal.getDN();
        assertNotNull (dn);
        assertTrue (dn.length() > 0);
        
        // Retrieve using DN and look for similar attributes :
        IDirPrincipal principal2 = ldapService.getDirQueryProvider().lookupByDN(0, dn);
        assertNotNull ("should retrieve LDAP user using lookupByDN " + dn, principal2);
        assertEquals (dn, (principal2.getDN()));
        // Passes only if the principal type's equals compares content, since the two objects come
        // from separate lookups; the name and DN checks above narrow down which field differs when
        // this fails.
        assertEquals (principal, principal2);
    }
    
    private void verifyInvalidUserRetrievalForLdapTestServer(LdapTestServer ldapServer) throws Exception
    {
        // Connect to the LDAP server.
        LdapDirService ldapService = connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        // Verify no retrieval of invalid User.
        IDirPrincipal principal = ldapService.getDirQueryProvider().lookupByID(0, "invalidLdapUser");
        // An unknown user must come back as null rather than as an exception, because any
        // exception propagates out of the test and fails it.
        assertNull ("should not retrieve invalid LDAP user using lookupByID invalidLdapUser", principal);
        // The same plain name is passed as a DN even though it is not in DN form, and the provider
        // must still answer null for it.
        IDirPrincipal principal2 = ldapService.getDirQueryProvider().lookupByDN(0, "invalidLdapUser");
        assertNull ("should not retrieve invalid LDAP user using lookupByDN invalidLdapUser", principal2);
    }
}
