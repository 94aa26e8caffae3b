/*
 * Stand-in for the shared JDBC pool library (functional pool aliases), which has no Maven Central
 * artifact. Here an alias names a javax.sql.DataSource bound in JNDI, either under the alias
 * itself or under "java:comp/env/jdbc/<alias>". Only what this tree calls is here.
 */
package com.talrero.sc.database.jdbcpools.alias;

import com.talrero.sc.database.jdbcpools.connection.IJDBCPooledConnection;

import java.sql.Connection;

/**
 * A pool alias as seen by its users.
 */
public interface IJDBCFunctionalAliasUser
{
	/**
	 * @param requester who asks, for diagnostics
	 * @param waitMillis how long to wait for a connection; -1 for the data source default
	 * @return a pooled connection, or null when the data source gave none
	 */
	public Connection getConnection(String requester, long waitMillis);

	public void releaseConnection(IJDBCPooledConnection connection);
}
