/*
 * Switches off the portal's LDAP directory service for each of six configured test servers and
 * checks that the service object then reports itself disabled. Each test builds an LdapTestServer
 * for one server type and passes it to a shared helper. setUp and tearDown are empty, so no base
 * fixture work runs around them.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.test.service.connection.LdapTestServer;

/**
 * unit testing for disabling ldap services
 * 
 *
 */
public class LdapServicesCleanupTest extends LdapDirServiceBaseTest
{
	
	/**
	 * Passes the class's own name as the test name when none is given.
	 */
	public LdapServicesCleanupTest()
	{
		this(LdapServicesCleanupTest.class.getName());
	}
	public LdapServicesCleanupTest(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception  {}
	
	protected void tearDown()  {}
	
	public void testShouldDisableOpenLdapDirectoryService() throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
	}
	public void testShouldDisableSunLdapDirectoryService() throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.SUN_LDAP));
	}	
	public void testShouldDisableOracleOpenDsLdapDirectoryService()  throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
	}
	public void testShouldDisableMicrosoftAdsiLdapDirectoryService() throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
	}
	public void testShouldDisableNovellEDirectoryLdapDirectoryService() throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
	}
	public void testShouldDisableApacheDSLdapDirectoryService() throws Exception
	{
		verifyServiceIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
	}
	
	/**
	 * Connects by the configured service name, then disables the service under that same name
	 * through the base class. It then queries the object obtained before disabling, so the disable
	 * must reach that already-held instance.
	 */
	private void verifyServiceIsDisabledForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{
		String serverName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME);
		LdapDirService ldapDirService = connectToLdapDirService(serverName);
		assertNotNull(ldapDirService);
		disableLdapService(serverName);
		assertFalse(ldapDirService.isEnabled());		
	}	
	
}
