/*
 * Runs a shared certificate-mapping check for a user on an OpenLDAP test server. It connects the
 * directory service using the server's configured service name, reads the configured test user
 * name, and passes that name to CertificateTest's testCertificateMapper, with the CertificateTest
 * built from the argument "ldap".
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.test.service.connection.LdapTestServer;
import com.talrero.sc.directory.cert.test.CertificateTest;

public class LdapUserMapToCertificateTest extends LdapDirServiceBaseTest
{
    // Constructors
    public LdapUserMapToCertificateTest()
    {
        this(LdapUserMapToCertificateTest.class.getName());
    }
    
    public LdapUserMapToCertificateTest(String name)
    {
        super(name);
    }
    
    // Setup LDAP server, connection and initialization parameters.
    protected void setUp()
    throws Exception
    {   
        // Unlike the lookup and search tests, this setup leaves connectOnSetup at whatever value
        // the base class gives it.
        super.setUp();        
    }
    
    // Test certificate mapper
    public void testCertificateMapperWithLdapUser() throws Exception
    {
        LdapTestServer ldapServer = new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP);

        // Connect to the LDAP server
        connectToLdapDirService((String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME)));
        
        String userName = (String) (ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_COMMON_USERNAME)); 
        
        CertificateTest ct = new CertificateTest("ldap");
        ct.testCertificateMapper(userName);
    }
}
