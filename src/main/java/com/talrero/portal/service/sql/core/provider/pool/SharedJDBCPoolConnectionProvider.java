/*
 * Hands out and takes back connections from a shared JDBC pool. It picks the pool alias from the
 * "ALIASNAME" property of the connection info parameters and looks it up through JDBCPools on each
 * call. getConnection and closeConnection resolve the alias the same way, so the info passed when
 * closing must name the same alias as when the connection was obtained.
 */
package com.talrero.portal.service.sql.core.provider.pool;

import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.core.ConnectionInfo;
import com.talrero.sc.database.jdbcpools.JDBCPools;
import com.talrero.sc.database.jdbcpools.alias.IJDBCFunctionalAliasUser;
import com.talrero.sc.database.jdbcpools.connection.IJDBCPooledConnection;

import java.sql.Connection;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SharedJDBCPoolConnectionProvider implements IConnectionProvider  {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Override
    public void closeConnection(IConnectionInfo connInfo, Connection connection) {
        // Only pooled connections go back to the alias; any other connection is left untouched,
        // and an unknown alias also makes this a no-op.
        if (connection instanceof IJDBCPooledConnection) {
            String aliasName = connInfo.getParams().getProperty("ALIASNAME");
            IJDBCFunctionalAliasUser jdbcPoolAlias = JDBCPools.getPoolsUser().lookupAlias(aliasName);
            if (jdbcPoolAlias != null) {
                jdbcPoolAlias.releaseConnection((IJDBCPooledConnection)connection);
            }

        }
    }

    @Override
    public void closeConnectionPool(IConnectionInfo connInfo) {

    }

    @Override
    public Connection getConnection(IConnectionInfo connInfo) {
        String aliasName = connInfo.getParams().getProperty("ALIASNAME");
        IJDBCFunctionalAliasUser jdbcPoolAlias = JDBCPools.getPoolsUser().lookupAlias(aliasName);
        // An alias that is not registered gives null rather than an exception, so callers must
        // check the result.
        if (jdbcPoolAlias != null) {
            return jdbcPoolAlias.getConnection(aliasName, -1);
        }
        return null;
    }

    public Connection getTemporaryConnection(ConnectionInfo connInfo) {
        // The cast makes Java choose the interface overload; without it this call would pick
        // itself as the more specific method and recurse without end.
        return getTemporaryConnection((IConnectionInfo) connInfo);
    }

    @Override
    public Connection getTemporaryConnection(IConnectionInfo connInfo) {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public void releaseConnection(Connection connection) {
        try {
            connection.close();

        } catch (SQLException e) {
            logger.warn(e.getLocalizedMessage());
        }
    }

    @Override
    public boolean testConnection(IConnectionInfo connInfo, Connection connection) {
        return false;
    }
}
