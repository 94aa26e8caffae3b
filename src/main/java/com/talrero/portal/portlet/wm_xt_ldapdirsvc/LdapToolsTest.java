/*
 * Unit tests that pin down the expected behavior of two static helpers on LdapTools: pulling one
 * attribute's value out of a distinguished name, and normalizing a DN into a canonical string.
 * Each test builds one input string, calls the helper directly and checks the result with
 * assertEquals, so the tests share no state and can run in any order. The extraction tests expect
 * null whenever the DN is null or empty, the attribute name is null or empty, or the attribute is
 * absent. The normalization tests expect lowercase output, no whitespace around separators and
 * semicolons turned into commas, while null stays null and empty stays empty.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import junit.framework.TestCase;

import org.junit.Test;

/**
 * Because the class extends TestCase, a JUnit 3 style runner also picks up every public method
 * whose name starts with test.
 */
public class LdapToolsTest extends TestCase{

    
    @Test
    public void testShouldRetrieveIDValueFromDN() throws Exception {
        // The uid component comes first in this DN, so the expected value is just "sso-admin",
        // without any of the components after the first comma.
        String dn = "uid=sso-admin,ou=systems,l=America,dc=customer,dc=example";
        String uid = "sso-admin";
        
        assertEquals(uid, LdapTools.retrieveIDValueFromDN(dn, "uid"));

    }
    
    @Test
    public void testShouldReturnNullIfDNDoesNotContainIDAttribute() throws Exception {
        // This DN has the same shape, but its first attribute is cn and no uid component appears
        // anywhere, so the helper must return null and not the cn value.
        String dn = "cn=sso-admin,ou=systems,l=America,dc=customer,dc=example";
        
        assertEquals(null, LdapTools.retrieveIDValueFromDN(dn, "uid"));

    }
 
    
    @Test
    public void testShouldReturnNullIfDNIsNull() throws Exception {
        
        // A null DN must give null; an exception would fail this test as an error, not pass it.
        assertEquals(null, LdapTools.retrieveIDValueFromDN(null, "uid"));

    }
    
    @Test
    public void testShouldReturnNullIfDNIsEmpty() throws Exception {
        
        // An empty DN is treated like a null one and gives null.
        assertEquals(null, LdapTools.retrieveIDValueFromDN("", "uid"));

    }
    
    @Test
    public void testShouldReturnNullIfIDAttributeIsNull() throws Exception {
        String dn = "uid=sso-admin,ou=systems,l=America,dc=customer,dc=example";
        
        // A null attribute name gives null even though the DN holds a uid component.
        assertEquals(null, LdapTools.retrieveIDValueFromDN(dn, null));

    }
    
    @Test
    public void testShouldReturnNullIfIDAttributeIsEmpty() throws Exception {
        String dn = "uid=sso-admin,ou=systems,l=America,dc=customer,dc=example";
        
        // An empty attribute name must not match anything, so the result is null.
        assertEquals(null, LdapTools.retrieveIDValueFromDN(dn, ""));

    }
    
    @Test
    public void testShouldReturnNullForNormalizedBaseDNIfBaseDNIsNull() throws Exception{
        String baseDN = null;
        // With null input, normalization returns null and does not turn it into an empty string.
        assertEquals(null, LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReturnEmptyStringForNormalizedBaseDNIfBaseDNIsEmpty() throws Exception{
        String baseDN = "";
        // An empty input stays empty, which keeps it distinct from the null case above.
        assertEquals("", LdapTools.normalizeDN(baseDN));
    }

    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithNoSpace() throws Exception{
        String baseDN = "cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example";
        // A DN that is already lowercase with bare commas must come back unchanged.
        assertEquals(baseDN, LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithNoSpaceNoComma() throws Exception{
        String baseDN = "CN=Users";
        // A single RDN with no separator is still case folded: "CN=Users" becomes "cn=users", so
        // both attribute names and values are lowercased.
        assertEquals("cn=users", LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpaceAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain,DC=qa,DC=vendor,DC=example";
        // Outer spaces are stripped as well as case folded, so " CN=Users,...,DC=example " maps to
        // the fully lowercase DN with no surrounding spaces.
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(" "+baseDN+" "));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN("   "+baseDN+"   "));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesBeforeCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users ,DC=testdomain,DC=qa,DC=vendor,DC=example";
        // A space before a comma is dropped: "CN=Users ,DC=..." becomes "cn=users,dc=...".
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesBeforeCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users    ,DC=testdomain,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesAfterCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users, DC=testdomain,DC=qa,DC=vendor,DC=example";
        // A space after a comma is dropped as well: "CN=Users, DC=..." becomes "cn=users,dc=...".
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesAfterCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,      DC=testdomain,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesBeforeAndAfterCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users , DC=testdomain,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesBeforeAndAfter2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain       ,      DC=qa,DC=vendor,DC=example";
        // Long runs of spaces on both sides of the second comma are removed too, so trimming
        // applies at every separator and not only the first.
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesBefore2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain ,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesBefore2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain    ,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesAfter2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain, DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesAfter2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain,        DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithSpacesBeforeAndAfter2ndCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users,DC=testdomain , DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReplaceSemicolonWithCommaAfterNormalizedBaseDN() throws Exception{
        String baseDN = "CN=Users;DC=testdomain,DC=qa,DC=vendor,DC=example";
        // A semicolon separator becomes a comma: "CN=Users;DC=testdomain" turns into
        // "cn=users,dc=testdomain".
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReplaceMultipleSemicolonWithCommaAfterNormalizedBaseDN() throws Exception{
        String baseDN = "CN=Users;DC=testdomain,DC=qa;DC=vendor,DC=example";
        // Every semicolon is replaced, here two of them at different positions among ordinary
        // commas.
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldRemoveSpaceAfterNormalizedBaseDNWithMultipleSpacesBeforeAndAfterCommaAtTheBeginingOrEnd() throws Exception{
        String baseDN = "CN=Users       ,      DC=testdomain,DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReplaceCommaAndRemoveSpaceSpacesAfterNormalizeBaseDN()throws Exception{
        String baseDN = "CN=Users,DC=testdomain ;DC=qa,DC=vendor;DC=example";
        // Both rules apply in one call: "testdomain ;DC=qa" collapses to "testdomain,dc=qa", and
        // the later ";DC=example" becomes ",dc=example".
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReplaceCommaAndRemoveSpaceSpacesAfterNormalizeBaseDNWithMultipleWhiteSpace()throws Exception{
        String baseDN = "CN=Users;DC=testdomain    ;DC=qa,DC=vendor,DC=example";
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }
    
    @Test
    public void testShouldReplaceCommaAndRemoveSpaceSpacesAfterNormalizeBaseDNWithMultipleWhiteSpaceBeforeAndAfterComma()throws Exception{
        String baseDN = "CN=Users,DC=testdomain     ,      DC=qa,DC=vendor;DC=example";
        // Spaces around a middle comma are trimmed and the final semicolon is replaced, giving the
        // same canonical DN.
        assertEquals("cn=users,dc=testdomain,dc=qa,dc=vendor,dc=example",LdapTools.normalizeDN(baseDN));
    }

    
}
