/*
 * Stand-in for the shared JDBC pool library (functional pool aliases), which has no Maven Central
 * artifact. Here an alias names a javax.sql.DataSource bound in JNDI, either under the alias
 * itself or under "java:comp/env/jdbc/<alias>". Only what this tree calls is here.
 */
package com.talrero.sc.database.jdbcpools.connection;

import java.sql.Connection;

/**
 * A connection handed out by a pool alias; it goes back through the alias's releaseConnection.
 */
public interface IJDBCPooledConnection extends Connection
{
	/**
	 * The name of the alias the connection came from.
	 */
	public String getAliasName();
}
