/*
 * Checks that ConnectionPoolManager.initialize keeps a network Derby URL with a numeric host
 * exactly as given.
 */
package com.talrero.portal.service.sql.core.provider.pool;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** Connection settings of a pool manager. */
public class ConnectionPoolManagerTest
{
    @Test
    public void networkDerbyUrlWithIpAddressIsKept() throws Exception
    {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("URL", "jdbc:derby://127.0.0.1:1527/portal");
        params.put("SERVERTYPE", "derby");
        // Marks this datasource as not the default one.
        params.put("ISDEFAULT", Boolean.FALSE);
        ConnectionPoolManager manager = new ConnectionPoolManager(null);
        manager.initialize(params);
        // m_url is read directly, which works because the test is in the same package.
        assertEquals("jdbc:derby://127.0.0.1:1527/portal", manager.m_url);
    }
}
