/*
 * Switches on the portal's LDAP directory service for each of six configured test servers and
 * checks that the connected service reports itself enabled. Each test builds an LdapTestServer for
 * one server type and delegates to one helper. setUp and tearDown are empty, so no base fixture
 * work wraps them. The helper also stores the acquired service thing in the inherited
 * ldapServiceId field.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.test.service.connection.LdapTestServer;

/**
 * unit testing for enabling ldap services
 * 
 *
 */
public class LdapServicesPreparationTest extends LdapDirServiceBaseTest
{
	
	/**
	 * Passes the class's own name as the test name when none is given.
	 */
	public LdapServicesPreparationTest()
	{
		this(LdapServicesPreparationTest.class.getName());
	}
	public LdapServicesPreparationTest(String name)
	{
		super(name);
	}

	protected void setUp() throws Exception {}
	
	protected void tearDown() {}
	
	public void testShouldEnableOpenLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
	}
	public void testShouldEnableSunLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.SUN_LDAP));
	}
	public void testShouldEnableOracleOpenDsLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
	}
	public void testShouldEnableMicrosoftAdsiLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
	}
	public void testShouldEnableNovellEDirectoryLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
	}
	public void testShouldEnableApacheDSLdapDirectoryService() throws Exception
	{
		verifyServiceIsEnabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
	}
	
	
	/**
	 * The enabled flag is written before connecting, so the service returned by
	 * connectToLdapDirService is expected to see it already.
	 */
	private void verifyServiceIsEnabledForLdapTestServer(LdapTestServer ldapServer) throws Exception
	{
		updateServiceEnabled(ldapServer, true);
		String serverName = (String)ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME);
		LdapDirService ldapDirService = connectToLdapDirService(serverName);
		assertNotNull(ldapDirService);	
		// Overwrites the inherited ldapServiceId with the thing acquired by the service name, so
		// after several tests it holds the id from the last server processed.
		ldapServiceId = (IThingID)PortalSystem.getPortalSystem().acquireURI(serverName);
		assertTrue(ldapDirService.isEnabled());		
	}	
	
}
