/*
 * Checks that the directory session from the base directory test returns LDAP-backed services. For
 * each test server type, a lookup by the server's alias must return the service with its
 * configured name. An unknown name must be rejected with DirectoryException. The full list must
 * contain an LDAP service for every server type. Each found service passes one shared check: it
 * has type 2 and is a DirectoryService wrapping an LdapDirService. The wrapped service must also
 * report itself as LDAP and not as the system directory.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.test.service.connection.LdapTestServer;
import com.talrero.sc.directory.DirectoryException;
import com.talrero.sc.directory.IDirectoryService;
import com.talrero.sc.directory.impl.DirectoryService;
import com.talrero.sc.directory.test.BaseDirectoryTest;

import java.util.ArrayList;
import java.util.List;

public class LdapDirectoryServiceTest extends BaseDirectoryTest
{
  public LdapDirectoryServiceTest()
  {
    this(LdapDirectoryServiceTest.class.getName());
  }

  public LdapDirectoryServiceTest(String name)
  {
    super(name);
  }

  public void testShouldRetrieveOpenLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
  }

  public void testShouldRetrieveSunLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.SUN_LDAP));
  }

  public void testShouldRetrieveOracleOpenDsLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
  }

  public void testShouldRetrieveMicrosoftAdsiLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
  }

  public void testShouldRetrieveNovellEDirectoryLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
  }

  public void testShouldRetrieveApacheDSLdapDirectoryService() throws Exception
  {
    verifyLdapDirectoryServiceForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
  }

  public void testShouldNotRetrieveInvalidLdapDirectoryService() throws Exception
  {
    try
    {
      // Lookup of a name that matches no service must throw; a normal return reaches fail().
      String invalidServiceName = "invalid.ldap.service.name";
      getDirectorySession().getDirectoryService(invalidServiceName);
      fail("should throw DirectoryException since " + invalidServiceName + " is invalid.");
    }
    catch(DirectoryException e)
    {
      // expected
    }
  }

  public void testShouldRetrieveAllLdapDirectoryServices() throws Exception
  {
    List<IDirectoryService> dirServices = getDirectorySession().listAllDirectoryServices();
    // The full list holds every directory type, not just LDAP, and must hold more than one entry.
    assertTrue(dirServices.size() > 1);

    // 11 is only the starting capacity; both lists grow as needed.
    List<IDirectoryService> ldapServices = new ArrayList<IDirectoryService>(11);
    List<String> ldapServiceNames = new ArrayList<String>(11);

    for(IDirectoryService service : dirServices)
    {
      // type 2 is LDAP
      if(2 == service.getType())
      {
        ldapServices.add(service);
        ldapServiceNames.add(service.getName());
      }
    }

    // The collected names become the failure message; there must be at least one LDAP service per
    // server type, and extra ones are allowed.
    assertTrue(ldapServiceNames.toString(),
               ldapServices.size() >= LdapTestServer.LdapServerType.values().length);

    for(LdapTestServer.LdapServerType type : LdapTestServer.LdapServerType.values())
    {
      LdapTestServer server = new LdapTestServer(type);
      // The service is looked up by alias but matched against the list by name, so alias and name
      // must both resolve to the same listed service.
      IDirectoryService service =
        getDirectorySession().getDirectoryService((String) server.getLdapConfig()
                                                                 .get(LdapTestServer.LdapConfig.SERVICE_ALIAS));
      assertTrue("should retrieve ldap server -- "
                 + (String) server.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME),
                 ldapServiceNames.contains(service.getName()));

      verifyLdapDirectoryService(service);
    }
  }

  private void verifyLdapDirectoryServiceForLdapTestServer(LdapTestServer server) throws Exception
  {
    IDirectoryService service =
      getDirectorySession().getDirectoryService((String) server.getLdapConfig()
                                                               .get(LdapTestServer.LdapConfig.SERVICE_ALIAS));
    // An alias lookup must give back the service whose name is the server's configured service
    // name.
    assertEquals((String) server.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME), service.getName());

    verifyLdapDirectoryService(service);
  }

  private void verifyLdapDirectoryService(IDirectoryService service) throws Exception
  {
    assertNotNull(service);
    assertEquals(2, service.getType());
    // The fully qualified name is the same DirectoryService class as the one imported.
    assertTrue(service instanceof com.talrero.sc.directory.impl.DirectoryService);

    // The casts come only after their instanceof assertions, so a wrong type fails an assertion
    // instead of throwing ClassCastException.
    DirectoryService ldapService = (DirectoryService) service;
    IDirService dirService = ldapService.getDirServiceImpl();
    assertNotNull(dirService);
    assertTrue(dirService instanceof LdapDirService);

    LdapDirService ldapDirService = (LdapDirService) dirService;
    assertTrue(ldapDirService.isLdapDirectory());
    assertFalse(ldapDirService.isSystemDirectory());
  }
}
