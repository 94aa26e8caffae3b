/*
 * Checks the directory query provider's search on five LDAP server types: an exact test name must
 * yield one principal, an unknown name an empty list, and a shared prefix exactly three
 * principals. Each public test builds an LdapTestServer for one type and passes it to one of three
 * private helpers. Every helper connects through the inherited connectToLdapDirService with the
 * service name from that server's config and runs search. Where there are hits, it then fetches
 * each one again with lookupByDN and requires an equal principal back. Setup disables connecting
 * in the base class so that the helpers can connect per server type.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirPrincipalList;
import com.talrero.portal.test.service.connection.LdapTestServer;

import java.util.Iterator;

public class LdapUserSearchTest extends LdapDirServiceBaseTest
{
    // Constructors
    public LdapUserSearchTest()
    {
        this(LdapUserSearchTest.class.getName());
    }
    
    public LdapUserSearchTest(String name)
    {
        super(name);
    }
    
    // Setup LDAP server, connection and initialization parameters.
    protected void setUp()
    throws Exception
    {   
        // Set before super.setUp(), so the base setup sees the value when it runs.
        connectOnSetup = false;
        super.setUp();        
    }
    
    // Test user search.
    public void testShouldSearchValidUserForOpenLdapDirService() throws Exception
    {
        // Within each group the five tests differ only in server type, and each creates its own
        // LdapTestServer; the three groups list the same five types.
        verifyValidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }
    
    public void testShouldSearchValidUserForOracleOpenDsLdapDirService() throws Exception
    {
        verifyValidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }

    public void testShouldSearchValidUserForMicrosoftAdsiLdapDirService() throws Exception
    {
        verifyValidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }
    
    public void testShouldSearchValidUserForNovellEDirectoryLdapDirService() throws Exception
    {
        verifyValidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    public void testShouldSearchValidUserForApacheDSLdapDirService() throws Exception
    {
        verifyValidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
    }
    
    // Test user search for invalid user.
    public void testShouldNotSearchInvalidUserForOpenLdapDirService() throws Exception
    {
        verifyInvalidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }
    
    public void testShouldNotSearchInvalidUserForOracleOpenDsLdapDirService() throws Exception
    {
        verifyInvalidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }
    
    public void testShouldNotSearchInvalidUserForMicrosoftAdsiLdapDirService() throws Exception
    {
        verifyInvalidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }
    
    public void testShouldNotSearchInvalidUserForNovellEDirectoryLdapDirService() throws Exception
    {
        verifyInvalidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    public void testShouldNotSearchInvalidUserForApacheDSLdapDirService() throws Exception
    {
        verifyInvalidUserSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
    }
    
    // Test user search for multiple matching Users.
    public void testShouldRetrunMultipleUsersForSearchForOpenLdapDirService() throws Exception
    {
        verifyMultipleUsersSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
    }
    
    public void testShouldRetrunMultipleUsersForSearchForOracleOpenDsLdapDirService() throws Exception
    {
        verifyMultipleUsersSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
    }
    
    public void testShouldRetrunMultipleUsersForSearchForMicrosoftAdsiLdapDirService() throws Exception
    {
        verifyMultipleUsersSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
    }
    
    public void testShouldRetrunMultipleUsersForSearchForNovellEDirectoryLdapDirService() throws Exception
    {
        verifyMultipleUsersSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
    }

    public void testShouldRetrunMultipleUsersForSearchForApacheDSLdapDirService() throws Exception
    {
        verifyMultipleUsersSearchForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
    }
    
    // Utility methods for testing user search 
    private void verifyValidUserSearchForLdapTestServer(LdapTestServer ldapServer) throws Exception
    {
        // Connect to the LDAP server
        LdapDirService ldapService = connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        // Verify search of a valid LDAP user.        
        IDirPrincipalList principalList = ldapService.getDirQueryProvider().search(0, "ldaptest001"); 
        // The search term is a literal while the expected name comes from the config, so this
        // passes only where TEST_COMMON_USERNAME equals the single hit; for example, a config user
        // "ldaptest001" found by searching "ldaptest001".
        String userName = (String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME));
        assertNotNull ("should search LDAP user " + userName, principalList);
        // Exactly one hit is required, so a directory holding any other entry that this search
        // also matches fails here even when the wanted user is found.
        assertEquals (1, principalList.size());
        assertTrue (principalList.get(0) instanceof IDirPrincipal);
        assertEquals (userName, (principalList.get(0).getName()));
        String dn = principalList.get(0).getDN();
        assertNotNull (dn);
        assertTrue (dn.length() > 0);
        
        // Lookup using DN and look for similar attributes :
        IDirPrincipal principal2 = ldapService.getDirQueryProvider().lookupByDN(0, dn);
        assertNotNull ("should search LDAP user using lookupByDN " + dn, principal2);
        assertEquals (dn, (principal2.getDN()));
        // Equality between the search result and the DN lookup depends on the principal type's
        // equals comparing content, because the two objects come from separate queries.
        assertEquals (principalList.get(0), principal2);
    }
    
    private void verifyInvalidUserSearchForLdapTestServer(LdapTestServer ldapServer) throws Exception
    {
        // Connect to the LDAP server.
        LdapDirService ldapService = connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        // Verify no search results of invalid User.
        IDirPrincipalList principalList = ldapService.getDirQueryProvider().search(0, "invalidLdapUser");
        // Unlike lookupByID and lookupByDN, which must return null for an unknown user, search
        // must return a non-null list that is empty.
        assertNotNull ("should not search invalid LDAP user using lookupByID invalidLdapUser", principalList);
        assertEquals (0, principalList.size());
    }
    
    private void verifyMultipleUsersSearchForLdapTestServer(LdapTestServer ldapServer) throws Exception
    {
        // Connect to the LDAP server
        LdapDirService ldapService = connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        // Verify search matching multiple LDAP users.        
        IDirPrincipalList principalList = ldapService.getDirQueryProvider().search(0, "ldaptest0"); 
        String userName = (String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME));
        assertNotNull ("should search LDAP user " + userName, principalList);
        // The count is fixed at 3, so each test directory must hold exactly three entries matched
        // by the search "ldaptest0"; a fourth such entry fails this assertion.
        assertEquals (3, principalList.size());
        
        // Uses a raw Iterator, so each element comes back as an Object and is checked and cast
        // before use.
        for (Iterator iterator = principalList.iterator(); iterator.hasNext();)
        {
            Object element = iterator.next();
            assertNotNull (element);
            assertTrue (element instanceof IDirPrincipal);
            // indexOf > -1 only requires "ldaptest0" somewhere in the name, not at its start; for
            // example, "ldaptest002" passes with index 0.
            assertTrue (((IDirPrincipal) element).getName().indexOf("ldaptest0") > -1);
            String dn = ((IDirPrincipal) element).getDN();
            assertTrue (dn.length() > 0);
            
            // Lookup using DN and look for similar attributes :
            IDirPrincipal principal2 = ldapService.getDirQueryProvider().lookupByDN(0, dn);
            assertNotNull ("should search LDAP user using lookupByDN " + dn, principal2);
            assertEquals (dn, (principal2.getDN()));
            assertEquals (element, principal2);
        }
    }
}
