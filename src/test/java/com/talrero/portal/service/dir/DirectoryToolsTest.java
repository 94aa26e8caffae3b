/*
 * Checks the static DN helpers of DirectoryTools: the first RDN of a DN, its value as the UID, and
 * the normalized form used to compare DNs.
 */
package com.talrero.portal.service.dir;

import static org.junit.Assert.*;

import org.junit.Test;

/** DN helpers of the directory layer that work without a running portal. */
public class DirectoryToolsTest
{
    @Test
    public void firstRdnIsParsedAndUnescaped()
    {
        // Here the escaped comma is unescaped in the RDN, while getUID keeps the backslash.
        assertEquals("cn=Doe, John", DirectoryTools.getRDN("cn=Doe\\, John,ou=People,o=Example"));
        assertEquals("uid=jdoe", DirectoryTools.getRDN("uid=jdoe"));
        assertNull(DirectoryTools.getRDN(null));
    }

    @Test
    public void uidIsTheValueOfTheFirstRdn()
    {
        // Spaces around the value are trimmed.
        assertEquals("jdoe", DirectoryTools.getUID("uid= jdoe ,ou=People,o=Example"));
        assertEquals("jdoe", DirectoryTools.getUID("uid=jdoe"));
    }

    @Test
    public void uidKeepsAnEscapedComma()
    {
        assertEquals("Doe\\, John", DirectoryTools.getUID("cn=Doe\\, John,ou=People,o=Example"));
    }

    @Test
    public void normalizedDnsCompareWithoutCaseOrSpaces() throws Exception
    {
        assertEquals(DirectoryTools.normalizeDN("uid=jdoe,ou=people,o=example"),
                DirectoryTools.normalizeDN("UID=JDoe, OU=People,  O=Example"));
        // A value that is not a DN, such as this path, comes back unchanged.
        assertEquals("/directory/user/1", DirectoryTools.normalizeDN("/directory/user/1"));
    }
}
