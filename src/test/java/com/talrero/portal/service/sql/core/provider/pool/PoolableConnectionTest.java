/*
 * Checks that a SQLException thrown by commit on the wrapped connection reaches the caller of the
 * pooled proxy as the very same instance.
 */
package com.talrero.portal.service.sql.core.provider.pool;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;

import org.junit.Test;

/** The pooled connection proxy forwards calls to the database connection. */
public class PoolableConnectionTest
{
    @Test
    public void failedCommitReachesCallerAsSQLException() throws Exception
    {
        SQLException error = new SQLException("commit failed");
        Connection raw = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { Connection.class }, (proxy, method, args) -> {
                    if ("commit".equals(method.getName()))
                        throw error;
                    // hashCode returns 1 because a proxy returning null for an int method would
                    // throw NullPointerException; all other methods return null.
                    return "hashCode".equals(method.getName()) ? 1 : null;
                });
        Connection conn = PoolableConnection.createPoolableConnection(raw, null);
        try {
            // Commit on the pooled proxy is forwarded to the raw connection, which throws.
            conn.commit();
            fail("the database error must be reported");
        } catch (SQLException e) {
            assertSame(error, e);
        }
    }
}
