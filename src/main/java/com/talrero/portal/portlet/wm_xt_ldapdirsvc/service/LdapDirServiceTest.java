/*
 * Checks that an LDAP directory service can be reached by name for each of six test server types.
 * Each found service must report itself as enabled, as an LDAP directory and as not the system
 * directory. setUp turns off the base test's connect step, so each test first enables its server's
 * service and only then connects by the configured service name.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.test.service.connection.LdapTestServer;

public class LdapDirServiceTest extends LdapDirServiceBaseTest
{
  public LdapDirServiceTest()
  {
    this(LdapDirServiceTest.class.getName());
  }

  public LdapDirServiceTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
    // don't connect to the LDAP servers during setUp()
    connectOnSetup = false;
    super.setUp();
  }

  public void testShouldCreatedOpenLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
  }

  public void testShouldCreatedSunLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.SUN_LDAP));
  }

  public void testShouldCreatedOracleOpenDsLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
  }

  public void testShouldCreatedMicrosoftAdsiLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));

  }

  public void testShouldCreatedNovellEDirectoryLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));

  }

  public void testShouldCreatedApacheDSLdapDirService() throws Exception
  {
    verfiyLdapDirServiceHasBeenCreated(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
  }

  /**
   * The order matters: the service is enabled first, then connected by name, then its enabled,
   * LDAP and non-system flags are checked.
   */
  private void verfiyLdapDirServiceHasBeenCreated(LdapTestServer server) throws Exception
  {
    super.updateServiceEnabled(server, true);

    // The config map returns Object, so the service name is cast to String.
    LdapDirService ldap =
      super.connectToLdapDirService((String) server.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));
    assertNotNull(ldap);
    assertTrue(ldap.isEnabled());
    assertTrue(ldap.isLdapDirectory());
    assertFalse(ldap.isSystemDirectory());
  }

}
