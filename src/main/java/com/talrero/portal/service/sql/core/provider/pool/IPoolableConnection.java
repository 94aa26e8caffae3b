package com.talrero.portal.service.sql.core.provider.pool;

import java.sql.Connection;

/**
 * Extra interface implemented by the connection proxy. Calls to its methods are handled by the
 * wrapper itself and never reach the database connection.
 */
public interface IPoolableConnection {
	
	/**
	 * Return the name of the connection
	 *
	 * @return The name of the connection
	 */
	public String getName();
	
	/**
	 * Return the last time this connection was active
	 *
	 * @return The last time this connection was active
	 */
	public long getLastActive();
	
	/**
	 * Set the last time this connection was active
	 *
	 * @param lastActive The last time this connection was active
	 */
	public void setLastActive(long lastActive);
	
	/**
	 * Closes the real SQL connection, ignoring whether the connection will be pooled again or not
	 * This method will remove the object from the object pool
	 */
	public void hardClose(Object proxy);
	
	/**
	 * Return The connection pool
	 *
	 * @return The connection pool
	 */
	public ConnectionPool getPool();
	
	/**
	 * Return The connection
	 *
	 * @return The connection
	 */
	public Connection getConnection();
	
	/**
	 * Find out if the connection was checked in with errors
	 *
	 * @return If the connection was checked in with errors
	 */
	public boolean getHasError();
	
	
}
