package com.talrero.portal.service.sql;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface IDataManager {
  /**
   * These values duplicate those in DataManager and should be kept equal.
   */
  public static final String DATA_SERVICE = "Data Service",
      DATA_SERVICE_FOLDER = "folder.system.service.data",
      DATA_SERVICE_ALIAS_PREFIX = "mws.datasource.";

  /**
   * The server type is an int here, whereas connection infos report it as a string.
   */
  public int getDefaultServerType();

  public ISqlWorker createWorker() throws SQLException;

  public ISqlWorker createWorker(String datasourceName) throws SQLException;

  /**
   * Like createWorker(String), but a separate implementation entry point; both wrappers call it by
   * name.
   */
  public ISqlWorker createSafeWorker(String datasourceName) throws SQLException;

  public void beginTran() throws SQLException;

  public void commitTran() throws SQLException;

  /**
   * Undoes work since the matching beginTran call.
   */
  public void rollbackTran() throws SQLException;

  /** Get the one and only database runtime of this system **/
  public IDatabaseRuntime getDatabaseRuntime();

  /** Get connection for the default datasource **/
  public Connection getConnection();

  /** Get connection for datasource contained in XML data
   * source metadata with specific data source name
   */
  public Connection getConnection(String dataSource);

  /**
   * Releases the resources held for the current caller; releaseConnection only returns one
   * connection to its pool.
   */
  public void release();

  public void releaseConnection(Connection conn);

  /** This method throws a SQLException, when an error during the SQL execution occurs. **/
  public void executeSqlScriptFile(String fileName) throws SQLException, ServerBusyException, DeadlockException;

  /** This method throws a SQLException, when an error during the SQL execution occurs. **/
  public void executeSqlScriptFile(String fileName, PrintStream terminalWriter, PrintStream spoolWriter, boolean ignoreErrors, Map<String, String> templateVariables) throws SQLException, ServerBusyException, DeadlockException;

  /** This method throws a SQLException, when an error during the SQL execution occurs. **/
  public void executeSqlScriptString(String script, String datasource) throws SQLException, ServerBusyException, DeadlockException;

  /** This method throws a SQLException, when an error during the SQL execution occurs. **/
  public void executeSqlScriptString(String script, String datasource, boolean ignoreErrors, Map<String, String> templateVariables) throws SQLException, ServerBusyException, DeadlockException;
}
