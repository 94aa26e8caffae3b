/*
 * Checks, for five test server types, that setting the service's userDisabledRegex property stops
 * a matching user from authenticating. Each test first saves the current regex, then sets a
 * pattern that covers ldaptest103. It confirms the configured test user can still authenticate,
 * then expects an AuthenticationException when ldaptest103 tries with the same password. The
 * server in use is kept in a field so that tearDown can write the saved regex back.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.dir.AuthenticationException;
import com.talrero.portal.service.dir.IDirAuthenticatorEx;
import com.talrero.portal.service.dir.IDirUser;
import com.talrero.portal.test.service.connection.LdapTestConstants;
import com.talrero.portal.test.service.connection.LdapTestServer;

public class LdapDisableUserTest extends LdapDirServiceBaseTest implements LdapTestConstants
{
  /**
   * Replaced by the server's current regex as soon as a test starts, and written back in tearDown.
   */
  private String         originalRegex = "";
  private LdapTestServer ldapServer = null;

  public LdapDisableUserTest()
  {
    super(LdapDisableUserTest.class.getName());
  }

  @Override
  protected void setUp() throws Exception
  {
    connectOnSetup = false;
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    // ldapServer stays null until a test begins verifying, so the regex is restored only for a
    // server whose property may have been changed.
    if(ldapServer != null)
      updateDiableUserSyataxForLdapTestServer(ldapServer, originalRegex);

    super.tearDown();
  }

  public void testShouldDisableUserForOpenLdapDirService() throws Exception
  {
    verifyUserIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.OPEN_LDAP));
  }

  public void testShouldDisableUserForOracleOpenDsLdapDirService() throws Exception
  {
    verifyUserIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.ORACLE_OPEN_DS));
  }

  public void testShouldDisableUserForMicrosoftAdsiLdapDirService() throws Exception
  {
    verifyUserIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.MICROSOFT_ADSI));
  }

  public void testShouldDisableUserForNovellEDirectoryLdapDirService()
    throws Exception
  {
    verifyUserIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.NOVELL_EDIRECTORY));
  }
  
  public void testShouldDisableUserForApacheDSLdapDirService() throws Exception
  {
    verifyUserIsDisabledForLdapTestServer(new LdapTestServer(LdapTestServer.LdapServerType.APACHE_DS));
  }

  private void updateDiableUserSyataxForLdapTestServer(LdapTestServer ldapServer,
                                                       String regex) throws Exception
  {
    // Reading the property back right after writing it makes a failed update show up here rather
    // than as a confusing authentication result.
    updateServiceProperty(ldapServer, "userDisabledRegex", regex);
    assertPropertyValue(ldapServer, "userDisabledRegex", regex);
  }

  private void verifyUserIsDisabledForLdapTestServer(LdapTestServer ldapServer) throws Exception
  {
    this.ldapServer = ldapServer;
    
    // Saved before any change so that tearDown can put the service back as it was.
    originalRegex = getPropertyValue(ldapServer, "userDisabledRegex");
    
    // ldaptest10[34] covers ldaptest103 and ldaptest104; ldaptest10[23] covers ldaptest102 and
    // ldaptest103. Both patterns include the ldaptest103 user tried below.
    if(LdapTestServer.LdapServerType.ORACLE_ID.equals(ldapServer.getType()))
      updateDiableUserSyataxForLdapTestServer(ldapServer, "ldaptest10[34]");
    else
      updateDiableUserSyataxForLdapTestServer(ldapServer, "ldaptest10[23]");
    
    String username = (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_USERNAME);
    String password = (String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.TEST_PASSWORD);
    LdapDirService ldapService =
      connectToLdapDirService((String) ldapServer.getLdapConfig().get(LdapTestServer.LdapConfig.SERVICE_NAME));
    IDirUser validUser =
      (IDirUser) ldapService.getDirQueryProvider().lookupByID(0,
                                                              username);
    assertNotNull("failed to retrieve valid user [" + username + "].", validUser);

    // The configured test user must still authenticate under the new regex, so the service is not
    // rejecting every login.
    IDirAuthenticatorEx.IDirAuthenticationCallback callback =
      ldapService.getDirPrincipalProvider()
                 .authenticateUserEx(validUser, password);
    assertNotNull(callback);

    try {
      IDirUser disabledUser =
        (IDirUser) ldapService.getDirQueryProvider().lookupByID(0,
            "ldaptest103");
      // The disabled user tries the same password as the valid user, and only an
      // AuthenticationException counts as a pass.
      ldapService.getDirPrincipalProvider().authenticateUserEx(disabledUser, password);
      fail("Expected an AuthenticationException for the disabled LDAP user");
    } catch (AuthenticationException ae) {
      // Expected
    }
  }

}
