/*
 * Stand-in for com.ddtek.jdbc.extensions.ExtEmbeddedConnection of the DataDirect JDBC drivers, which
 * no public registry serves: implemented by an embedded (OEM-licensed) driver's connections, which
 * must be unlocked with the licensee's key before use.
 */
package com.ddtek.jdbc.extensions;

import java.sql.SQLException;

public interface ExtEmbeddedConnection
{
	boolean unlock(String key) throws SQLException;
}
