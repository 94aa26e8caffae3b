/*
 * Checks that CipherUtil.hash salts each call, so two hashes of the same text differ yet both
 * verify. It also checks that verifying is case-sensitive, and that a stored "{SHA-256}" value is
 * still recognised and verified.
 */
package com.talrero.caf.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CipherUtilTest {

    @Test
    public void hashIsSaltedAndStoredSha256HashesStillVerify() throws Exception {
        String first = CipherUtil.hash("manage");
        String second = CipherUtil.hash("manage");
        assertNotEquals(first, second);
        assertTrue(CipherUtil.isHash(first));
        assertTrue(CipherUtil.hashEquals(first, "manage"));
        assertTrue(CipherUtil.hashEquals(second, "manage"));
        assertFalse(CipherUtil.hashEquals(first, "Manage"));

        // the sysadmin password as shipped in sql/postgresql/init_data.sql (salt 1397)
        String stored = "{SHA-256}Fzff2vx6X4tLnIJlCeVCPPGjbMyUmSisPsq7rXZRKb8=";
        assertTrue(CipherUtil.isHash(stored));
        // The text to verify is the salt, user name and password joined with no separator;
        // changing the case of one letter makes it fail.
        assertTrue(CipherUtil.hashEquals(stored, "1397sysadminmanage"));
        assertFalse(CipherUtil.hashEquals(stored, "1397sysadminManage"));
    }
}
