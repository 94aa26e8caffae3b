/*
 * Stand-in for the shared JDBC pool library (functional pool aliases), which has no Maven Central
 * artifact. Here an alias names a javax.sql.DataSource bound in JNDI, either under the alias
 * itself or under "java:comp/env/jdbc/<alias>". Only what this tree calls is here.
 */
package com.talrero.sc.database.jdbcpools;

import com.talrero.sc.database.jdbcpools.alias.IJDBCFunctionalAliasUser;
import com.talrero.sc.database.jdbcpools.connection.IJDBCPooledConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The registry of pool aliases.
 */
public class JDBCPools
{
	private static final Logger logger = LoggerFactory.getLogger(JDBCPools.class);

	private static final JDBCPools s_poolsUser = new JDBCPools();

	private final ConcurrentMap<String, Alias> m_aliases = new ConcurrentHashMap<String, Alias>();

	public static JDBCPools getPoolsUser()
	{
		return s_poolsUser;
	}

	/**
	 * The alias, or null when no data source is bound for it.
	 */
	public IJDBCFunctionalAliasUser lookupAlias(String aliasName)
	{
		if (aliasName == null || aliasName.length() == 0)
		{
			return null;
		}
		Alias alias = m_aliases.get(aliasName);
		if (alias == null)
		{
			DataSource dataSource = findDataSource(aliasName);
			if (dataSource == null)
			{
				return null;
			}
			Alias created = new Alias(aliasName, dataSource);
			alias = m_aliases.putIfAbsent(aliasName, created);
			if (alias == null)
			{
				alias = created;
			}
		}
		return alias;
	}

	private static DataSource findDataSource(String aliasName)
	{
		for (String name : new String[] { aliasName, "java:comp/env/jdbc/" + aliasName })
		{
			try
			{
				Object bound = new InitialContext().lookup(name);
				if (bound instanceof DataSource)
				{
					return (DataSource) bound;
				}
			}
			catch (NamingException e)
			{
				logger.debug("No data source bound as " + name + ": " + e.getMessage());
			}
		}
		return null;
	}

	static class Alias implements IJDBCFunctionalAliasUser
	{
		private final String m_name;
		private final DataSource m_dataSource;

		Alias(String name, DataSource dataSource)
		{
			m_name = name;
			m_dataSource = dataSource;
		}

		public Connection getConnection(String requester, long waitMillis)
		{
			try
			{
				if (waitMillis > 0)
				{
					m_dataSource.setLoginTimeout((int) Math.max(1, waitMillis / 1000));
				}
				final Connection connection = m_dataSource.getConnection();
				return (Connection) Proxy.newProxyInstance(IJDBCPooledConnection.class.getClassLoader(),
						new Class<?>[] { IJDBCPooledConnection.class }, new InvocationHandler()
						{
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
							{
								if ("getAliasName".equals(method.getName()) && method.getParameterCount() == 0)
								{
									return m_name;
								}
								try
								{
									return method.invoke(connection, args);
								}
								catch (InvocationTargetException e)
								{
									throw e.getCause();
								}
							}
						});
			}
			catch (SQLException e)
			{
				logger.warn("Cannot get a connection from pool alias " + m_name + " for " + requester, e);
				return null;
			}
		}

		/**
		 * Closing the connection hands it back to the data source's own pool.
		 */
		public void releaseConnection(IJDBCPooledConnection connection)
		{
			try
			{
				connection.close();
			}
			catch (SQLException e)
			{
				logger.warn("Cannot release a connection of pool alias " + m_name, e);
			}
		}
	}
}
