/*
 * Checks that component data built from a map holding only a name returns null for both its
 * component and its URI.
 */
package com.talrero.portal.system.osgi;

import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

public class OsgiServiceComponentDataTest
{
    @Test
    public void noProviderAndNoComponentGivesNull() throws Exception
    {
        OsgiServiceComponentData data = new OsgiServiceComponentData(Collections.singletonMap("name", "svc"));

        assertNull(data.getComponent());
        assertNull(data.getURI());
    }
}
