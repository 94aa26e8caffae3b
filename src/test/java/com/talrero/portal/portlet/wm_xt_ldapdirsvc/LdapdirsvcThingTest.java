package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import static org.junit.Assert.*;

import com.talrero.caf.common.CipherUtil;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stored settings of an LDAP directory service, kept in memory. */
public class LdapdirsvcThingTest
{
    @BeforeClass
    public static void useTestKey()
    {
        // the service password is stored encrypted; use a key of our own instead of a key file
        if (System.getProperty(CipherUtil.KEY_PROPERTY) == null)
            System.setProperty(CipherUtil.KEY_PROPERTY, "MDEyMzQ1Njc4OWFiY2RlZg==");
    }

    /** A bind password as long as the form admits (128 characters) is stored so that it decrypts again. */
    @Test
    public void longBindPasswordStillDecrypts() throws Exception
    {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 128; i++)
            password.append((char) ('a' + i % 26));
        LdapdirsvcThing thing = new LdapdirsvcThing();
        thing.setSecurityCredentialsValue(password.toString());
        assertEquals(password.toString(), CipherUtil.decrypt(thing.getSecurityCredentialsValue()));
    }
}
