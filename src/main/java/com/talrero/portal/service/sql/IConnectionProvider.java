package com.talrero.portal.service.sql;

import java.sql.Connection;

public interface IConnectionProvider {

  /**
   * Parameter key under which the datasource alias name is passed.
   */
  public static final String PARAM_ALIAS_NAME = "ALIASNAME";
  
  // get database connection encapsulated by this object
  public Connection getConnection(IConnectionInfo forThisConnInfo);

  // get temporary database connection using this connection info
  public Connection getTemporaryConnection(IConnectionInfo forThisConnInfo);

  // releases a connection in the connection pool
  public void releaseConnection(Connection conn);

  // release it (connection)
  public void release();

  /**
   * Checks whether the given connection is still usable for that connection info.
   */
  public boolean testConnection(IConnectionInfo connInfo, Connection conn);

  public void closeConnection(IConnectionInfo connInfo, Connection conn);
  
  /**
   * Closes the pooled connections belonging to one connection info only.
   */
  public void closeConnectionPool(IConnectionInfo connInfo);
}
