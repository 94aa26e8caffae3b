/*
 * Tests the helper that counts LDAP connection errors and switches the service between enabled and
 * disabled. The helper comes from getInstance, given the base test's directory service ID and a
 * mocked config. setUp stubs the mock with a threshold of 5, auto-reconnect on and the base test's
 * valid URL before asking for the helper. One test checks that a new connection holder carries the
 * stubbed URL and that a fresh helper is enabled with zero errors. The other raises the error
 * count to the threshold and checks the disable and re-enable path.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.service.meta2.thing.IThingID;

import org.mockito.Mockito;

public class LdapDirServiceHelperTest extends LdapDirServiceBaseTest
{
  private static final int    CONNECTION_ERROR_THRESHOLD = 5;
  private static final boolean AUTO_RECONNECT             = true;

  private LdapDirConfig     mockConfig;
  private IThingID          thingId;
  private LdapDirServiceHelper helper;

  public LdapDirServiceHelperTest()
  {
    this(LdapDirServiceHelperTest.class.getName());
  }

  public LdapDirServiceHelperTest(String name)
  {
    super(name);
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();

    thingId = ldapService.getDirServiceID();

    mockConfig = Mockito.mock(LdapDirConfig.class);
    // doReturn().when() stubs the getter without invoking the real method on the mock while
    // stubbing.
    Mockito.doReturn(CONNECTION_ERROR_THRESHOLD).when(mockConfig).getConnectionErrorThreshold();
    Mockito.doReturn(AUTO_RECONNECT).when(mockConfig).getAutoReconnect();
    Mockito.doReturn(VALID_LDAP_URL).when(mockConfig).getProviderURL();
    
    // The stubs are set before the helper is obtained, so any value it reads from the config when
    // created is a stubbed one.
    helper = LdapDirServiceHelper.getInstance(thingId, mockConfig);
  }

  @Override
  protected void tearDown() throws Exception
  {
    mockConfig = null;
    thingId = null;
    helper = null;

    super.tearDown();
  }

  public void testShouldRetrunValidLdapConnection() throws Exception
  {
    LdapConnectionHolder ldapHolder = helper.createLDAPConnection();
    assertNotNull(ldapHolder);
    assertEquals(VALID_LDAP_URL, ldapHolder.getProviderURL());
    assertFalse(helper.isRunning());
    
    assertEquals(0, helper.getConnectionErrorCount());
    assertEquals(LdapDirServiceHelper.LdapServiceStatus.ENABLED, helper.getServiceStatus());
  }
  
  public void testShouldDisableServiceIfConnectionErrorCountExceedThreshold() throws Exception
  {
  	// With a threshold of 5 this loop makes 4 calls, leaving the count at 4, one short of the
  	// threshold and still enabled.
  	for(int i = 0; i < CONNECTION_ERROR_THRESHOLD - 1; i ++) {
  		helper.incrementConnectionError();
  		assertEquals(i + 1, helper.getConnectionErrorCount());
  	}
  	
  	// reach threshold
  	helper.incrementConnectionError();
  	assertEquals(CONNECTION_ERROR_THRESHOLD, helper.getConnectionErrorCount());
  	// The fifth call makes the count equal the threshold of 5, which is already enough to disable
  	// the service.
  	assertEquals(LdapDirServiceHelper.LdapServiceStatus.DISABLED, helper.getServiceStatus());
  	
  	// Re-enabling also resets the error count to zero, so the next failures count again from the
  	// start.
  	helper.enableService();
  	assertEquals(0, helper.getConnectionErrorCount());
  	assertEquals(LdapDirServiceHelper.LdapServiceStatus.ENABLED, helper.getServiceStatus());
  }
}
