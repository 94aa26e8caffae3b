/*
 * Builds one JUnit 3 suite that runs the LDAP directory tests in a fixed order: preparation first,
 * then the feature tests, then cleanup last. TestSuite runs added tests in the order they were
 * added. Moving the preparation or cleanup entries would change the state that the other tests
 * find.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc.service;

import com.talrero.portal.portlet.wm_xt_ldapdirsvc.LdapToolsTest;
import com.talrero.portal.portlet.wm_xt_ldapdirsvc.service.connection.LdapPagingCookieTest;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LdapDirTestSuite extends TestCase
{
  public static Test suite()
  {
    TestSuite suite = new TestSuite(LdapDirTestSuite.class.getName());

    suite.addTest(new TestSuite(LdapToolsTest.class));

    // Added before every service test so that whatever it prepares is in place when they run.
    suite.addTest(new TestSuite(LdapServicesPreparationTest.class));

    suite.addTest(new TestSuite(LdapDirectoryServiceTest.class));
    suite.addTest(new TestSuite(LdapDirServiceTest.class));
    suite.addTest(new TestSuite(LdapDirServiceHelperMockTest.class));

    suite.addTest(new TestSuite(LdapDirServiceHelperTest.class));
    suite.addTest(new TestSuite(LdapPagingCookieTest.class));
    suite.addTest(new TestSuite(LdapUserLookupTest.class));
    suite.addTest(new TestSuite(LdapUserSearchTest.class));
    suite.addTest(new TestSuite(LdapDisableUserTest.class));
    suite.addTest(new TestSuite(LdapGetAttributeTest.class));
    suite.addTest(new TestSuite(LdapUserMapToCertificateTest.class));
    suite.addTest(new TestSuite(LdapAuthenticationTest.class));

    // Added last so it runs only after every test that uses the LDAP services.
    suite.addTest(new TestSuite(LdapServicesCleanupTest.class));

    return suite;
  }
}
