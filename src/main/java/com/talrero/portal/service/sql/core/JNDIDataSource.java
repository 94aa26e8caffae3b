/*
 * Adapts a named portal datasource to the javax.sql.DataSource contract. The no-argument
 * getConnection checks the name with ConnectionManager and then gets a pooled connection from
 * DataManager. The variant with credentials builds a direct DriverManager connection from the
 * datasource's DRIVER and URL parameters. The log writer and login timeout are only stored and
 * returned, and neither connection path reads them.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.portal.service.sql.impl.DataManager;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * The DataSource that JNDIDataSourceFactory hands out under its JNDI name: it
 * gives the pooled connections of the portal datasource of that name.
 */
public class JNDIDataSource implements DataSource
{
	private final String m_datasourceName;
	private PrintWriter m_logWriter;
	private int m_loginTimeout;

	public JNDIDataSource(String datasourceName)
	{
		m_datasourceName = datasourceName;
	}

	public String getDatasourceName()
	{
		return m_datasourceName;
	}

	public Connection getConnection() throws SQLException
	{
		// Checked first so that a name with no configuration fails here, with the name in the
		// message.
		if (ConnectionManager.getConnInfo(m_datasourceName) == null)
			throw new SQLException("Unknown datasource: " + m_datasourceName);
		return DataManager.getConnection(m_datasourceName);
	}

	/**
	 * Opens a separate connection to the datasource's database with other credentials; it is not
	 * taken from the pool.
	 */
	public Connection getConnection(String username, String password) throws SQLException
	{
		ConnectionInfo connInfo = ConnectionManager.getConnInfo(m_datasourceName);
		if (connInfo == null)
			throw new SQLException("Unknown datasource: " + m_datasourceName);
		String driver = connInfo.getParams().getProperty("DRIVER");
		// An empty or absent DRIVER is skipped, so DriverManager must find the driver among those
		// already registered.
		if (driver != null && driver.length() > 0) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException e) {
				throw new SQLException("JDBC driver not found: " + driver, e);
			}
		}
		return DriverManager.getConnection(connInfo.getParams().getProperty("URL"), username, password);
	}

	public PrintWriter getLogWriter()
	{
		return m_logWriter;
	}

	public void setLogWriter(PrintWriter out)
	{
		m_logWriter = out;
	}

	public void setLoginTimeout(int seconds)
	{
		m_loginTimeout = seconds;
	}

	public int getLoginTimeout()
	{
		return m_loginTimeout;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		// Returns the java.util.logging logger named after this package, so the declared exception
		// is never thrown.
		return Logger.getLogger(JNDIDataSource.class.getPackage().getName());
	}

	/**
	 * Unwraps only to types this object already is, for example DataSource or JNDIDataSource
	 * itself.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}
}
