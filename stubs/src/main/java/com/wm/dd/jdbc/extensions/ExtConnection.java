/*
 * Stand-in for com.wm.dd.jdbc.extensions.ExtConnection of the embedded DataDirect JDBC drivers,
 * which no public registry serves: implemented by connections that can switch the database user they
 * act for (proxy re-authentication).
 */
package com.wm.dd.jdbc.extensions;

import java.sql.SQLException;

public interface ExtConnection
{
	void setCurrentUser(String user) throws SQLException;
}
