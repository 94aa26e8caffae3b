package com.talrero.portal.bizPolicy.command.task.webservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.talrero.portal.system.URI;

import org.junit.Test;

/** Caching of remote task users. */
public class WSTaskUserSessionManagerTest
{
    @Test
    public void failedInitializationIsNotCached() throws Exception
    {
        WSTaskUserSessionManager manager = new WSTaskUserSessionManager();
        URI user = new URI("/wstaskusersession/failing");
        try
        {
            // no portal system runs here, so the user lookup fails
            manager.initializeUser(user);
            fail("initialization should fail");
        }
        catch (Exception expected)
        {
        }
        assertFalse(manager.users.containsKey(user));
    }
}
