/*
 * Runs SQL statements, batch updates and stored procedure calls on one JDBC connection taken from
 * a connection provider, and adapts parameter binding, identity retrieval and deadlock detection
 * to the configured server type. Each execute method first closes the statement and result set
 * held from the previous call, fills MessageFormat macros, binds parameters through the shared
 * assignParameters and setParamObject helpers, and loops through handleSQLException until the call
 * succeeds or an exception is thrown. Queries leave their statement and result set in fields so
 * the caller can read them until the next call or release. Transactions are reference counted, so
 * only the outermost begin, commit or rollback changes the connection's auto-commit mode. When a
 * database runtime supplies a stored procedure object for a name, the procedure methods hand the
 * call to it.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.meta2.impl.MetaSystem;
import com.talrero.portal.service.meta2.util.Atomic;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.IStoredProcedure;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.BlobWrapper;
import com.talrero.portal.service.sql.impl.ClobWrapper;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.system.PortalSQLException;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PerfUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;

public class BaseSqlWorker implements ISqlWorker
{
    private Logger logger = LoggingUtils.getLogger("sqlDebug", getClass());
    
    /**
     * applyMacros fills {0}, {1} and {2} with table, value column and key column names, while the
     * ? markers are bound as parameters; for example macros {"DOCS", "BODY", "ID"} give "UPDATE
     * DOCS SET BODY = ? WHERE ID = ?".
     */
    protected static final String QUERY_UPDATE_BINARY = "UPDATE {0} SET {1} = ? WHERE {2} = ?";
    /**
     * The insert lists the value column before the key column, so the same params array, value
     * first and key second, fits both this and the update query.
     */
    protected static final String QUERY_INSERT_BINARY = "INSERT INTO {0} ({1}, {2}) VALUES (?, ?)";

    /**
     * Read once when the class loads; the default 0 is passed to setQueryTimeout, which JDBC
     * treats as no time limit, and a non-numeric property value makes class initialisation fail
     * with NumberFormatException.
     */
    protected static int DEFAULT_QUERY_TIMEOUT = Integer.parseInt(System.getProperty("sql.query.timeout", "0"));

    protected IConnectionInfo    m_connInfo;
    protected IConnectionProvider  m_connProvider;
    protected Connection        m_conn;
    /**
     * Stays MSSQL when the server type string from the connection info matches none of the names
     * checked in init.
     */
    protected int            m_serverType             = SERVERTYPE_MSSQL;
    /**
     * The statement and result set of the last query are held here so the caller can read rows
     * after the method returns; closePreviousStatement closes them at the start of the next call,
     * and isCurrentlyInUse reports true while either is set.
     */
    protected Statement                       m_statement = null;
    protected ResultSet                       m_resultSet = null;
    /**
     * Holds the generated key from the last executeUpdate that requested one;
     * closePreviousStatement sets it back to -1 before each new statement.
     */
    protected int                             m_lastIdentity = -1;
    /**
     * Nesting depth of beginTran calls; the connection leaves auto-commit mode while this is above
     * zero.
     */
    protected int                       m_tranCount = 0;
    /**
     * When true, release keeps the connection instead of returning it to the provider.
     */
    boolean m_isExternal = false;
    protected IDatabaseRuntime    m_databaseRuntime = null;
    
  /**
   * Takes a connection from the provider, maps the server type name to a constant and forces
   * auto-commit on. A null connection throws a localized exception when a global provider
   * component exists, and otherwise a plain one naming the URL parameter. If switching to
   * auto-commit fails, the connection is closed and init calls itself again, up to ten nested
   * attempts counted in m_tries; after that the error is only logged and the worker keeps the
   * connection as it is.
   */
  @Override
  public void init(IConnectionInfo connInfo) throws SQLException
    {
    m_connInfo = connInfo;

        m_connProvider = connInfo.getConnProvider();

        m_conn     = m_connProvider.getConnection(connInfo);

        String serverType = connInfo.getServerType();

    // Matching is exact and case-sensitive; a name such as "Oracle" matches no branch and leaves
    // m_serverType unchanged.
    if ("oracle".equals(serverType))
      m_serverType = SERVERTYPE_ORACLE;
    else if ("ms".equals(serverType))
      m_serverType = SERVERTYPE_MSSQL;
    else if ("mysql".equals(serverType))
      m_serverType = SERVERTYPE_MYSQL;
    else if ("mysql".equals(serverType))
      m_serverType = SERVERTYPE_MYSQL;
    else if ("db2".equals(serverType))
      m_serverType = SERVERTYPE_DB2;
    else if ("derby".equals(serverType))
      m_serverType = SERVERTYPE_DERBY;
    else if ("postgresql".equals(serverType))
      m_serverType = SERVERTYPE_POSTGRESQL;

        if (m_conn == null)
        {
            IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
            if (gp != null)
            {
                throw sqlException(
                    "POP.004.0116",
                    new Object[] {connInfo.getName()});
            }
            else
            {
                throw new SQLException(
                    "Unable to create connection to "
                        + connInfo.getParams().get("URL"));
            }
        }

        if (!m_conn.getAutoCommit())
        {
            try
            {
                // Workers start in auto-commit mode.
                m_conn.setAutoCommit(true);
            }
            catch (Exception e)
            {
                logger.warn(e.getMessage(), e);

                // The ten-attempt limit applies only here; handleSQLException uses the retry count
                // from the connection info instead.
                if (m_tries < 10)
                {
                    // Dispose dead connection and retry.
                    closeConnection();
                    m_tries++;
                    init(connInfo);
                }
            }
        }
        // Any successful init clears the counter. A reconnect made from handleSQLException
        // restores its count after init.
        m_tries = 0;
    }

  /**
   * While set, release and close leave the connection with the worker, so the connection can
   * outlive this worker's use of it.
   */
  @Override
    public void setExternalTran(boolean isExternal){
      m_isExternal = isExternal;
    }

  @Override
    public boolean isActiveTran(){
      return m_tranCount > 0;
    }

  /**
   * Does nothing without a connection, so the counter stays at zero. For example begin, begin,
   * commit, commit calls setAutoCommit(false) once and commits only on the second commitTran.
   */
  @Override
    public void beginTran() throws SQLException
    {
        if (m_conn != null) 
        {
          if (m_tranCount == 0){
            // The first call starts the actual transaction, all further calls only increment the
            // ref counter.             
            m_conn.setAutoCommit(false);
          }
          m_tranCount++;
        }        
    }

  /**
   * Calls beyond the number of open begins return at once. Only the call that brings the count to
   * zero commits and restores auto-commit; inner calls just lower the count.
   */
  @Override
    public void commitTran() throws SQLException
    {
        if(m_tranCount <= 0){
          // no transaction open, nothing to commit
          return;
        }
        m_tranCount--;
        if(m_tranCount == 0){
            if (m_conn != null){
              m_conn.commit();
              m_conn.setAutoCommit(true);
            }
        }        
    }

  /**
   * An inner rollbackTran only lowers the count; the connection rolls back only when the count
   * reaches zero, so the outermost call decides what happens to all work done since the first
   * beginTran.
   */
  @Override
    public void rollbackTran() throws SQLException
    {
        if(m_tranCount <= 0){
          // no transaction open, nothing to roll back
          return;
        }
        // The count is lowered before rollback runs, so a rollback that throws still leaves the
        // counter one lower.
        m_tranCount--;
        if (m_conn != null && m_tranCount == 0)  // reset only the outermost!
        {
          m_conn.rollback();
          m_conn.setAutoCommit(true);
        }        
    }

    /**
     * True while a query's statement or result set is still held; update methods close their
     * statements before they return and so do not leave the worker in use.
     */
    public boolean isCurrentlyInUse(){
      return m_resultSet != null || m_statement != null;
    }
    
  /**
   * Closes any held statement first. The connection goes back to the provider only when it is not
   * external, after leaked transactions are rolled back and auto-commit is restored, and m_conn
   * becomes null so later calls return 0 or null without touching the database.
   */
  @Override
    @Deprecated
    public void release()
    {
      closePreviousStatement();
        // Return native connection to the pool of native connections.
        if (m_conn != null && !m_isExternal)
        {
          cleanupWorkerOnRelease();
          m_connProvider.releaseConnection(m_conn);
          m_conn = null;
        }

    }

    /**
     * Brings the connection back to a neutral state before it is pooled, so the next user does not
     * inherit an open transaction or manual-commit mode.
     */
    private void cleanupWorkerOnRelease(){
      if(isActiveTran()){
        // The new Exception is logged only for its stack trace, which shows the code that released
        // the worker while transactions were still open.
        logger.error("DB connection has leaked " + m_tranCount + " transactions! Rolling them back.", new Exception());
        // Each rollbackTran lowers the counter before it calls the connection, so this loop ends
        // even when every rollback throws.
        while (isActiveTran())
          try
          {
            rollbackTran();
          }
          catch (SQLException sqle)
          {
            // ignore here
          }
      }
      
      try {        
        // Also covers a connection that is in manual-commit mode while the counter is already
        // zero, since the loop above only runs for counted transactions.
        if(!m_conn.getAutoCommit()){
          m_conn.setAutoCommit(true);
          if (logger.isDebugEnabled()){
            logger.debug("DB connection has leaked in transaction mode! resetting transaction before release", new Exception());
          }
        }
      } catch (SQLException e){
        // ignore
      }
    }
    
  @Override
    public int getServerType()
    {
        return m_serverType;
    }

  @Override
    public Connection getConnection()
    {
        return m_conn;
    }
  
  /**
   * Delegates with requestIdentity false and error handling on, so failures are retried or
   * converted by handleSQLException.
   */
  @Override
    public int executeUpdate(String sql, Object[] parameters, 
            Object[] macros) throws SQLException, ServerBusyException, 
            DeadlockException
    {
    return executeUpdate(sql, parameters, macros, false);
    }

  /**
   * Runs one parameterised update and returns the affected row count, or 0 when there is no
   * connection. With requestIdentity the first column of the first returned key row is stored in
   * m_lastIdentity. On PostgreSQL the key comes from the statement's own result set, so the SQL
   * must itself return rows, and the return value is the number of those rows. When handleError is
   * false, any SQLException is rethrown at once with no retry or reconnect.
   */
  @Override
    public int executeUpdate(String sql, Object[] parameters,
            Object[] macros, boolean requestIdentity, boolean handleError) throws SQLException,
            ServerBusyException, DeadlockException
    {
        if (m_conn == null)
            return 0;

        PreparedStatement stmt = null;
        int updated = 0;
        // The perf action is opened before the try and always ended in finally, including on the
        // early return from the identity branch.
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);

        try
        {
            // Also resets m_lastIdentity to -1, so a call that obtains no key does not report the
            // key of an earlier statement.
            closePreviousStatement();
            sql = applyMacros(sql, macros);
            if (logger.isTraceEnabled())
                logger.trace("executeUpdate: " + sql);

            // Each pass prepares a fresh statement; handleSQLException either throws or returns
            // normally, and a normal return means the same SQL is tried again, possibly on a
            // reconnected m_conn.
            while (true)
            {
                try
                {
                    if (requestIdentity){
                      if(isPostgreSQL()){
                        // The driver's RETURN_GENERATED_KEYS mode is not used for PostgreSQL; the
                        // key is read from getResultSet further down instead.
                        stmt = m_conn.prepareStatement(sql);
                      } else {
                        stmt = m_conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
                      }
                    }
                    else
                        stmt = m_conn.prepareStatement(sql);

                    stmt.setQueryTimeout(DEFAULT_QUERY_TIMEOUT);

                    assignParameters(stmt, parameters);
                  if (isPostgreSQL() && requestIdentity)
                  {
                    // on PostgreSQL the generated identity is read from the statement's result set
                    stmt.execute();
                    updated = 0;
                  }
                  else
                  {
                    updated = stmt.executeUpdate();
                  }

                    if (requestIdentity)
                    {
                        ResultSet rs = null;
                      if (isPostgreSQL())
                      {
                        rs = stmt.getResultSet();
                      }
                      else
                      {
                        rs = stmt.getGeneratedKeys();
                      }
                        // For example, an insert on PostgreSQL that returns three rows stores the
                        // first row's key and returns 3, because the first rs.next() counts as one
                        // row and the loop adds two.
                        if (rs != null && rs.next())
                        {
                            m_lastIdentity = rs.getInt(1);
                          // For PostgreSQL every returned row counts as an updated row
                          if (isPostgreSQL())
                          {
                            updated++; // the first row was already read by rs.next();
                            while (rs.next())
                            {
                              updated++;
                            }
                          }
                            return updated;
                        }
                        else
                            updated = stmt.getUpdateCount();
                    }
                    break;
                }
                catch (SQLException e)
                {
                    // The failed statement is closed before a retry or rethrow, so each attempt
                    // holds at most one open statement.
                    closeStatement(stmt);
                    if (!handleError)
                        throw e;

                    handleSQLException(sql, e);
                }
            }
        }
        finally
        {
            // Update statements are never kept in m_statement; they are always closed here.
            closeStatement(stmt);
            PerfUtil.actionEnd(token);
        }

        return updated;
    }
  
  @Override
    public int executeUpdate(String sql, Object[] parameters,
      Object[] macros, boolean requestIdentity) throws SQLException,
      DeadlockException, ServerBusyException
    {
      return executeUpdate(sql, parameters, macros, requestIdentity, true);
    }

  /**
   * Runs the SQL text exactly as given through a plain Statement: no parameters, no macro
   * substitution, and always with retry handling.
   */
  @Override
    public int executeUpdate(String sql) throws SQLException, 
        DeadlockException, ServerBusyException
    {
        if (m_conn == null)
            return 0;

        if (logger.isTraceEnabled())
            logger.trace("executeUpdate: " + sql);

        Statement stmt = null;
        int updated = 0;
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);

        try
        {
            closePreviousStatement();

            if (logger.isTraceEnabled())
                logger.trace("executeUpdate: " + sql);

            while (true)
            {
                try
                {
                    stmt = m_conn.createStatement();
                    stmt.setQueryTimeout(DEFAULT_QUERY_TIMEOUT);
                    updated = stmt.executeUpdate(sql);
                    break;
                }
                catch (SQLException e)
                {
                    closeStatement(stmt);
                    handleSQLException(sql, e);
                }
            }
        }
        finally
        {
            closeStatement(stmt);
            PerfUtil.actionEnd(token);
        }

        return updated;
    }

    /**
     * Runs one prepared statement once for each parameter array in paramList and returns the
     * driver's per-row update counts. An empty list returns an empty array without touching the
     * database, as does a missing connection. A retry rebuilds the whole batch on a new statement,
     * so all rows are sent again.
     */
    public int[] executeBatchUpdate(String sql,
            List<Object[]> paramList, Object[] macros, 
            boolean handleError) throws SQLException, ServerBusyException,
            DeadlockException
    {
        int[] result = new int[0];
        if (m_conn == null || paramList.isEmpty())
            return result;
        
        PreparedStatement stmt = null;        
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);
        
        try {
            closePreviousStatement();
            String sqltoExec = applyMacros(sql, macros);
            
            if (logger.isTraceEnabled())
            {
                logger.trace("executeBatchUpdate: {}", sqltoExec);
            }

            while (true) {
                try {
                    stmt = m_conn.prepareStatement(sqltoExec);
                    stmt.setQueryTimeout(DEFAULT_QUERY_TIMEOUT);
                    
                    // All rows share the same SQL, so every array in paramList must bind the same
                    // number of parameters in the same order.
                    for (Object[] param:paramList) {
                        assignParameters(stmt, param);
                        stmt.addBatch();
                    }
                    
                    result = stmt.executeBatch();
                    break;
                } catch (SQLException e) {
                    closeStatement(stmt);
                    if (!handleError) {
                        throw e;
                    }
                
                    handleSQLException(sqltoExec, e);           
                }
            }
        } finally {
            closeStatement(stmt);
            PerfUtil.actionEnd(token);
        }
        
        return result;
        
    }

  /**
   * Runs any parameterised statement and returns its result set, or null when the first result is
   * an update count or there is no connection. The statement and result set stay open in the
   * fields until the next call or release.
   */
  @Override
    public ResultSet execute(String sql, Object[] parameters,
            Object[] macros) throws SQLException, DeadlockException,
            ServerBusyException
    {
        if (m_conn == null)
            return null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);

        try
        {
            closePreviousStatement();
            sql = applyMacros(sql, macros);
            if (logger.isTraceEnabled())
                logger.trace("execute: " + sql);

            while (true)
            {
                try
                {
                    stmt = m_conn.prepareStatement(sql);
                    assignParameters(stmt, parameters);
                    stmt.execute();
                    rs = stmt.getResultSet();
                    break;
                }
                catch (SQLException e)
                {
                    closeStatement(stmt);
                    closeResultSet(rs);
                    handleSQLException(sql, e);
                }
            }
            m_statement = stmt;
            m_resultSet = rs;
            return rs;
        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }

  @Override
    public ResultSet executeQuery(String sql, Object[] parameters,
            Object[] macros) throws SQLException, ServerBusyException, DeadlockException
    {
        return executeQuery(sql, parameters, macros, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

  @Override
    public ResultSet executeQuery(String sql, Object[] parameters,
            Object[] macros, int resultsettype, int resultsetconcur) throws SQLException, DeadlockException, ServerBusyException{
      return executeQuery(sql, parameters, macros, resultsettype, resultsetconcur, 0);
    }

  /**
   * Prepares the query with the requested result set type and concurrency and leaves both the
   * statement and the result set open in the fields for the caller. A fetch size is applied only
   * when it lies between 1 and 999: for example 500 is set, while 0 or 5000 leave the driver's
   * default.
   */
  @Override
    public ResultSet executeQuery(String sql, Object[] parameters,
            Object[] macros, int resultsettype, int resultsetconcur, int fetchSize) throws SQLException, DeadlockException,
            ServerBusyException
    {
        if (m_conn == null)
            return null;

        PreparedStatement stmt = null;
        ResultSet rs = null;
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);

        try
        {
            closePreviousStatement();
            sql = applyMacros(sql, macros);

            if (logger.isTraceEnabled())
                logger.trace("executeQuery: " + sql);

            while (true)
            {
                try
                {
                    stmt = m_conn.prepareStatement(sql, resultsettype, resultsetconcur);
                    if (fetchSize > 0 && fetchSize < 1000)
                        stmt.setFetchSize(fetchSize);
                    assignParameters(stmt, parameters);
                    rs = stmt.executeQuery();
                    break;
                }
                catch (SQLException e)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    handleSQLException(sql, e);
                }
            }
            m_resultSet = rs;
            m_statement = stmt;
            return rs;
        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }

  /**
   * Runs the SQL through a plain Statement without macros or parameters. The previous statement is
   * closed even when there is no connection, and the method then returns null.
   */
  @Override
    public ResultSet executeQuery(String sql) throws SQLException, DeadlockException, ServerBusyException 
    {
      closePreviousStatement();
        if (m_conn == null)
            return null;

        Statement stmt = null;
        ResultSet rs = null;
        Object token = MetaSystem.getPerfTokenSql(sql);
        PerfUtil.actionStart(token);

        try
        {
            if (logger.isTraceEnabled())
                logger.trace("executeQuery: " + sql);

            while (true)
            {
                try
                {
                    stmt = m_conn.createStatement();
                    rs = stmt.executeQuery(sql);
                    break;
                }
                catch (SQLException e)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    handleSQLException(sql, e);
                }
            }
            m_resultSet = rs;
            m_statement = stmt;
            return rs;
        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }

    /**
     * Returns the first result set of a stored procedure. When the runtime has a procedure object
     * for the name, the call goes to it and its result set is returned without being stored in
     * m_resultSet, so closePreviousStatement will not close it. Otherwise a call escape with one
     * marker per parameter is prepared and the result set is held in the fields.
     */
    public ResultSet executeQueryProc(String strProc,
            Object[] parameters) throws SQLException, ServerBusyException,
            DeadlockException
    {
        IStoredProcedure storedProc = null;

        if (m_databaseRuntime != null)
            storedProc = m_databaseRuntime.getStoredProcedure(strProc);

        CallableStatement stmt = null;
        ResultSet rs = null;
        Object token = MetaSystem.getPerfToken(strProc);
        PerfUtil.actionStart(token);

        try
        {
            while (true)
            {
                try
                {
                    if (storedProc != null)
                    {
                        // Replaces each ISqlWorker.Null marker in the caller's array with a plain
                        // null before the runtime procedure sees it, so the caller's array is
                        // changed.
                        prepareParams(parameters);
                        rs = storedProc.executeQuery(this,parameters);
                        return rs;
                    }
                    closePreviousStatement();
                    String sql = constructSql(strProc, parameters != null ? parameters.length : 0, true);
                    stmt = m_conn.prepareCall(sql);
                    assignParameters(stmt, parameters);
                    rs = stmt.executeQuery();
                    break;
                }
                catch (SQLException e)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    // Passing null for the SQL means handleSQLException logs no statement text for
                    // procedure calls.
                    handleSQLException(null, e);
                }
                catch (DeadlockException de)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    handleSQLException(null, de);
                }
            }
            m_resultSet = rs;
            m_statement = stmt;
            return rs;
        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }

  /**
   * Delegates with assumePackageName true, so on Oracle the procedure name is also used as the
   * package prefix by constructSql.
   */
  @Override
    public ResultSet executeQueryProcResult(String strProc,
            Object[] parameters) throws SQLException, DeadlockException,
            ServerBusyException
    {
        return executeQueryProcResult(strProc, parameters, true); // by default the package prefix is assumed         
    }

  /**
   * Works like executeQueryProc, but checks first that the connection is open and lets the caller
   * switch off the Oracle package prefix. The JDBC path stores the statement and result set in the
   * fields; the runtime-procedure path does not.
   */
  @Override
    public ResultSet executeQueryProcResult(String strProc,
        Object[] parameters, boolean assumePackageName) throws SQLException, DeadlockException,
        ServerBusyException
    {
    IStoredProcedure storedProc = null;

    if (m_databaseRuntime != null)
      storedProc = m_databaseRuntime.getStoredProcedure(strProc);

    CallableStatement stmt = null;
    ResultSet rs = null;
    Object token = MetaSystem.getPerfToken(strProc);
    PerfUtil.actionStart(token);

    try
    {
      // A closed connection fails here with a localized exception, before any statement is
      // prepared and without going through the retry logic.
      if (m_conn.isClosed())
            throw sqlException(
                "POP.004.0117",
                      null);

        while (true)
        {
            try
            {
              if (storedProc != null)
                {
                    prepareParams(parameters);
                    rs = storedProc.executeQuery(this,parameters);
                }
                else
                {
                    closePreviousStatement();
                    String sql = constructSql(strProc, parameters != null ? parameters.length : 0, true, assumePackageName);
                    if (logger.isTraceEnabled())
                        logger.trace("Execute query: "+sql);
                    stmt = m_conn.prepareCall(sql);
                    assignParameters(stmt, parameters, true, null);
                    rs = stmt.executeQuery();
                  m_statement = stmt;
                  m_resultSet = rs;
                }
                break;
            }
            catch (SQLException e)
            {
                closeResultSet(rs);
                closeStatement(stmt);
                handleSQLException(null, e);
            }
            catch (DeadlockException de)
            {
                closeResultSet(rs);
                closeStatement(stmt);
                handleSQLException(null, de);
            }
        }
        // logRS only inspects metadata under trace logging and always returns the same result set
        // with its cursor untouched.
        return logRS(rs);
    }
      
      catch (SQLException e)
    {
      m_resultSet = null;
      m_statement = null;
      throw e;
    }
      finally
      {
        PerfUtil.actionEnd(token);
      }
  }

  /**
   * Calls a procedure that returns values through output parameters and returns them as an array
   * in the order of outParamTypes. The call escape holds one marker per input followed by one per
   * output, and outputs are registered after the inputs. For example two inputs and one output
   * give "{ call P(?,?,?)}", and the output is read from parameter 3.
   */
  @Override
    public Object [] executeQueryProcOut(String strProc, Object[] parameters,
            int[] outParamTypes) throws SQLException, DeadlockException,
            ServerBusyException
    {
        IStoredProcedure storedProc = null;

        if (m_databaseRuntime != null)
            storedProc = m_databaseRuntime.getStoredProcedure(strProc);

        CallableStatement stmt = null;
        Object token = MetaSystem.getPerfToken(strProc);
        PerfUtil.actionStart(token);

        try
        {
            Object [] result = null;
            while (true)
            {
                try
                {
                    if (storedProc != null)
                    {
                      prepareParams(parameters);
                      result = storedProc.executeQuery(this, parameters, outParamTypes);
                      return result;
                    }
                    closePreviousStatement();
                    int inParamsCount = parameters != null ? parameters.length : 0;
                    int outParamCount = outParamTypes != null ? outParamTypes.length : 0;
                    String sql = constructSql(strProc, inParamsCount + outParamCount, false);
                    if (logger.isTraceEnabled())
                        logger.trace("Execute query: "+sql);
                    stmt = m_conn.prepareCall(sql);
                    assignParameters(stmt, parameters, false, outParamTypes);
                    stmt.execute();
                    // All pending results are stepped through before the outputs are read, because
                    // JDBC drivers may only make output parameter values available after the
                    // results ahead of them have been consumed.
                    skipResults(stmt);
                    result = getResults(stmt, inParamsCount+1, outParamTypes, null);
                    break;
                }
                catch (SQLException e)
                {
                    closeStatement(stmt);
                    handleSQLException(null, e);
                }
                catch (DeadlockException de)
                {
                    closeStatement(stmt);
                    handleSQLException(null, de);
                }
            }
            // The statement stays open in m_statement after its outputs are read; the next call's
            // closePreviousStatement closes it.
            m_statement = stmt;
            return result;

        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }


    /**
     * Executes stored procedure.<br>
     * <b>Special case</b> when procedure call also return one recordset and several output parameters.
     * @param  strProc  - name of stored procedure
     * @param  parameters  - array of parameters
     * @param  outParamTypes - array of output parameter types
     * @return The result of execution list with ResultSet and output parameters values.
     * @throws SQLException
     */
    public Object[] executeQueryProcResultOut(String strProc, Object[] parameters,
            int[] outParamTypes) throws SQLException, ServerBusyException,
            DeadlockException
    {
        // Returns an array whose element 0 is the procedure's result set and whose following
        // elements are the output values in outParamTypes order. The SQL is built once before the
        // loop, so retries reuse the same call text. Output values are read while the result set
        // is still open and held in the fields.
        IStoredProcedure storedProc = null;

        if (m_databaseRuntime != null)
            storedProc = m_databaseRuntime.getStoredProcedure(strProc);

        CallableStatement stmt = null;
        ResultSet rs = null;
        Object token = MetaSystem.getPerfToken(strProc);
        PerfUtil.actionStart(token);

        try
        {
            String sql = null;
            int inParamsCount = parameters != null ? parameters.length : 0;
            int outParamCount = outParamTypes != null ? outParamTypes.length : 0;
            if (storedProc == null)
            {
                closePreviousStatement();
                sql = constructSql(strProc, inParamsCount + outParamCount, true);
                if (logger.isTraceEnabled())
                    logger.trace("Execute query: " + sql);
            }
            while (true)
            {
                try
                {
                    if (storedProc != null) {
                      prepareParams(parameters);
                      return storedProc.executeQuery(this, parameters, outParamTypes);
                    }
                    else
                    {
                        stmt = m_conn.prepareCall(sql);
                        assignParameters(stmt, parameters, true, outParamTypes);
                        rs = stmt.executeQuery();
                        m_statement = stmt;
                        m_resultSet = rs;
                    }

                    break;
                }
                catch (SQLException e)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    handleSQLException(null, e);
                }
                catch (DeadlockException de)
                {
                    closeResultSet(rs);
                    closeStatement(stmt);
                    handleSQLException(null, de);
                }
            }
            return getResults(stmt, inParamsCount+1, outParamTypes, rs);

        }
        catch (SQLException e)
        {
            m_resultSet = null;
            m_statement = null;
            throw e;
        }
        finally
        {
            PerfUtil.actionEnd(token);
        }
    }


  /**
   * Calls a procedure for its update count; on the JDBC path the call escape has one marker per
   * parameter and no output parameters are registered.
   */
  @Override
    public int executeUpdateProc(String strProc, Object[] parameters)
            throws SQLException, DeadlockException, ServerBusyException
    {
        IStoredProcedure storedProc = null;

        if (m_databaseRuntime != null)
            storedProc = m_databaseRuntime.getStoredProcedure(strProc);

        CallableStatement stmt = null;
        int updated = 0;
        Object token = MetaSystem.getPerfToken(strProc);
        PerfUtil.actionStart(token);

        try
        {
            while (true)
            {
                try
                {
                    if (storedProc != null)
                    {
                      prepareParams(parameters);
                      updated = storedProc.executeUpdate(this, parameters);
                      return updated;
                    }
                    closePreviousStatement();
                    String sql = constructSql(strProc, parameters != null ? parameters.length : 0, false);
                    if (logger.isTraceEnabled())
                        logger.trace("executeUpdate: " + sql);
                    stmt = m_conn.prepareCall(sql);
                    assignParameters(stmt, parameters);
                    updated = stmt.executeUpdate();
                    break;
                }
                catch (SQLException e)
                {
                    closeStatement(stmt);
                    handleSQLException(null, e);
                }
                catch (DeadlockException de)
                {
                    closeStatement(stmt);
                    handleSQLException(null, de);
                }
            }
            m_statement = stmt;
            return updated;
        }
        finally
        {
            closeStatement(stmt);
            PerfUtil.actionEnd(token);
        }
    }

  /**
   * Stores text under a key: it updates the row first and inserts only when no row matched. For
   * example with a table DOCS, column BODY and key ID, the update runs first, and the insert
   * follows only if it changed 0 rows. The two statements are separate calls, so they are atomic
   * only inside a caller's transaction.
   */
  @Override
    public void executeClobUpdate(String tablename, String fieldname,
            String clobvalue, String keyfield, Object keyvalue) throws SQLException, ServerBusyException, DeadlockException
    {
        if (m_conn == null)
            return;

        PerfUtil.actionStart(DataManager.perf_Database_Exec);
        try
        {
            Object [] macros = { tablename, fieldname, keyfield };
            Object [] params = { new ClobWrapper(clobvalue), keyvalue };
            int updated = executeUpdate(QUERY_UPDATE_BINARY, params, macros);
            if (updated == 0)
            {
                executeUpdate(QUERY_INSERT_BINARY, params, macros);
            }
        }
        finally
        {
            PerfUtil.actionEnd(DataManager.perf_Database_Exec);
        }
    }

    /**
     * The base worker has no way to open a writer on a Clob and always throws; only a subclass can
     * supply one.
     */
    protected Writer getClobOutputStream(Clob clob) throws SQLException{
      throw new UnsupportedOperationException("getClobOutputStream() should be overridden");
    }
    
  /**
   * Same update-then-insert flow as executeClobUpdate, with the bytes bound as a binary stream by
   * setParamObject.
   */
  @Override
    public void executeBlobUpdate(String tablename, String fieldname,
            byte[] blobvalue, String keyfield, Object keyvalue) throws SQLException,
            ServerBusyException, DeadlockException
    {
        if (m_conn == null)
            return;

        PerfUtil.actionStart(DataManager.perf_Database_Exec);
        try
        {
            Object [] macros = { tablename, fieldname, keyfield };
            Object [] params = { new BlobWrapper(blobvalue), keyvalue };
            int updated = executeUpdate(QUERY_UPDATE_BINARY, params, macros);
            if (updated == 0)
            {
                executeUpdate(QUERY_INSERT_BINARY, params, macros);
            }
        }
        finally
        {
            PerfUtil.actionEnd(DataManager.perf_Database_Exec);
        }
    }
    
    /**
     * Always throws in the base worker; only a subclass can supply a stream for a Blob.
     */
    protected OutputStream getBlobOutputStream(Blob blob) throws SQLException{
      throw new UnsupportedOperationException("getBlobOutputStream() should be overridden");
    }

    /**
     * Closes quietly and accepts null, so cleanup in catch and finally blocks never replaces the
     * exception that is already propagating.
     */
    protected void closeStatement(Statement statement)
    {
        try
        {
            if (statement != null)
              statement.close();
        }
        catch (SQLException e)
        {
            // ignore this exception
        }
    }

    protected void closeResultSet(ResultSet rs)
    {
        try
        {
            if (rs != null)
              rs.close();
        }
        catch (SQLException e)
        {
            // ignore this exception
        }
    }

  /**
   * Called at the start of each statement-running method, so a worker holds at most one open query
   * at a time; the result set is closed before the statement that produced it.
   */
  protected void closePreviousStatement(){
  closeResultSet(m_resultSet);
  m_resultSet = null;
  closeStatement(m_statement);
  m_statement = null;
  m_lastIdentity = -1;
  }
  
  /**
   * If the worker is collected while it still holds a connection, close releases it. For an
   * external connection the first close keeps it, so the flag is cleared, a warning is logged, and
   * a second close returns the connection to the provider.
   */
  @Override
  protected void finalize() throws Throwable{
    try{      
      close();

      if(m_conn != null && !m_conn.isClosed()){
        logger.warn("Database connection not released correctly! isExternalTran: " + m_isExternal);
        if(m_isExternal){
          m_isExternal = false;
        }
        close();
      }
      super.finalize();
    } catch(Throwable e){        
        logger.warn(e.getMessage());
    }    
  }
  
    /**
     * With macros, the whole SQL text goes through MessageFormat, so single quotes in it act as
     * MessageFormat quoting and must be doubled, and numeric macros are formatted for the locale,
     * for example 1234 becoming "1,234" in an English locale. Without macros, braces are left
     * alone and the text is only trimmed.
     */
    protected String applyMacros(String format, Object[] macros)
    {
        if (macros == null)
            return format.trim();

        return MessageFormat.format(format, macros).trim();
    }
  
  /**
   * Binds inputs to markers 1..n and then registers outputs on the markers after them. For example
   * two inputs and outputs {INTEGER, DECIMAL} register parameter 3 as INTEGER and parameter 4 as
   * DECIMAL with scale 0.
   */
  protected void assignParameters(CallableStatement stmt, Object[] parameters, boolean needResultSet, int[] outParamTypes) throws SQLException{
    int parambase = 0;  
    int inParamCount = parameters != null ? parameters.length : 0;
    for (int i = 0; i < inParamCount; i++)
    {
      Object paramObj = parameters[i];
      
      if (paramObj == null || paramObj instanceof ISqlWorker.Null)
      {
        if (logger.isTraceEnabled())
          logger.trace("Param (" + i + ") value [null]");
        if(paramObj != null){
          stmt.setNull(parambase + i + 1, ((ISqlWorker.Null) paramObj).getSqlType());
        } else {
          // A plain null has no known type, so it is bound as TINYINT, or as Types.NULL on
          // PostgreSQL; an ISqlWorker.Null marker supplies its own SQL type instead.
          stmt.setNull(parambase + i + 1, m_serverType != SERVERTYPE_POSTGRESQL ? Types.TINYINT : Types.NULL);
        }                
      } else {
      if (logger.isTraceEnabled())
        logger.trace("Param (" + i + ") value [" + paramObj + "] type [" + paramObj.getClass().getName() + "]");
      setParamObject(stmt, parambase + i + 1, paramObj);
    }
    }

    if (outParamTypes != null)
    {
        parambase = parambase + inParamCount;
        for (int i = 0; i < outParamTypes.length; i++)
        {
          // DECIMAL and NUMERIC outputs are registered with scale 0, so any fractional part is not
          // requested from the driver.
          if (outParamTypes[i] != Types.DECIMAL && outParamTypes[i] != Types.NUMERIC)
          {
            stmt.registerOutParameter(i + 1 + parambase, outParamTypes[i]);
          }
          else
          {
            stmt.registerOutParameter(i + 1 + parambase, outParamTypes[i], 0);
          }
        }
    }
    
  }
  
  /**
   * Binds parameters in array order to markers 1..n; a null array binds nothing, which is correct
   * only for SQL without markers.
   */
  protected void assignParameters(PreparedStatement stmt, Object [] parameters) throws SQLException
  {
    if (parameters == null)
      return;

    for (int i = 0; i < parameters.length; i++)
    {
      Object paramObj = parameters[i];
      if (paramObj == null || paramObj instanceof ISqlWorker.Null)
      {
        if (logger.isTraceEnabled())
          logger.trace("Param (" + i + ") value [null]");
        if(paramObj != null){
           stmt.setNull(i+1, ((ISqlWorker.Null)paramObj).getSqlType());   
        }
        else {
          stmt.setNull(i+1, m_serverType != SERVERTYPE_POSTGRESQL ? Types.TINYINT : Types.NULL);
        }
      } else {
        if (logger.isTraceEnabled())
          logger.trace("Param (" + i + ") value [" + parameters[i] + "] type [" + parameters[i].getClass().getName() + "]");
        setParamObject(stmt, i+1, parameters[i]);
      }
    }    
  }

  /**
   * Converts values the driver might map badly before binding them. Wrapped Clob and Blob values
   * are bound as streams with an explicit length, Short and Byte go through the numeric setters,
   * and PostgreSQL receives Booleans as 0 or 1. Any other value goes to setObject, with
   * java.util.Date values first turned into Timestamps.
   */
  private void setParamObject(PreparedStatement stmt, int index, Object obj) throws SQLException
  {
    // pass Long values as Integer when they fit, otherwise as BigDecimal
    if (obj instanceof Long)
    {
      long value = ((Long) obj).longValue();
      // The bounds are strict, so Integer.MAX_VALUE and Integer.MIN_VALUE themselves are sent as
      // BigDecimal: 5L becomes Integer 5, while 3000000000L becomes a BigDecimal.
      if (value < Integer.MAX_VALUE && value > Integer.MIN_VALUE)
      {
        obj = new Integer((int) value);
      }
      else
      {
        obj = BigDecimal.valueOf(value);
      }
    }
		if (obj instanceof ClobWrapper)
		{
			ClobWrapper clob = (ClobWrapper) obj;
			String value = clob.getValue();
			if (value == null)
				stmt.setNull(index, Types.CLOB);
			else
			{
				Reader reader = new StringReader(value);
				// The length passed is the number of chars in the string, which is what
				// setCharacterStream expects.
				stmt.setCharacterStream(index, reader, value.length());
			}
			return;
		}
		if (obj instanceof BlobWrapper)
		{
			BlobWrapper blob = (BlobWrapper) obj;
			byte[] value = blob.getValue();
			if (value == null)
      {
        // A wrapper holding a null array binds SQL NULL typed BLOB, or BINARY on PostgreSQL.
        stmt.setNull(index, m_serverType != SERVERTYPE_POSTGRESQL ? Types.BLOB : Types.BINARY);  // for postgres need to call setNull with .BINARY                  
      }

      else
			{
				InputStream stream = new ByteArrayInputStream(blob.getValue());
				stmt.setBinaryStream(index, stream, blob.getValue().length); // always pass the length
			}
			
			return;
		}
    if (obj instanceof Short)
    {
      stmt.setShort(index, ((Short) obj).shortValue());
      return;
    }
    if (obj instanceof Byte)
    {
      stmt.setInt(index, ((Byte) obj).intValue());
      return;
    }      
    // On other server types a Boolean falls through to setObject and is bound as a boolean.
    if (obj instanceof Boolean && m_serverType == SERVERTYPE_POSTGRESQL)
    {
      boolean bool = ((Boolean) obj).booleanValue();
      stmt.setInt(index, bool ? 1 : 0);
      return;
    }      
    // java.sql.Date and java.sql.Timestamp are subclasses of java.util.Date, so they are converted
    // too; the Timestamp keeps the full time in milliseconds.
    if (obj instanceof Date)
      obj = new Timestamp(((Date)obj).getTime());
		stmt.setObject(index, obj);
	}
  
    /**
     * Counts consecutive retries. init uses it to limit auto-commit failures to ten, and
     * handleSQLException uses it against the connection's retry count for reconnects and deadlock
     * waits; init and every exception thrown from handleSQLException set it back to 0.
     */
    private int m_tries     = 0;
    
    /**
     * Decides whether a failed statement is retried: a normal return tells the caller's loop to
     * try again, and any other outcome is an exception. A non-deadlock error on a live connection
     * is rethrown as it is. A dead connection is reopened and retried only in auto-commit mode and
     * while retries remain; otherwise it is closed and ServerBusyException is thrown. It is
     * synchronized, so two threads cannot reconnect the same worker at once.
     */
    private synchronized void handleSQLException(String sql, Exception e)
            throws SQLException, ServerBusyException, DeadlockException
    {
        if(!isDeadlockError(e)){
          if (!isStillConnected())
          {
            // Reconnecting is skipped inside a transaction, because the work already done on the
            // dead connection cannot be replayed on a new one.
            if (getConnection().getAutoCommit() && m_tries < m_connInfo.getRetryCount())
            {
              if (sql != null)
                logger.warn("Failed executing SQL Statement: " + sql);
  
              // Reconnect.
              logger.warn(e.getMessage(), e);
  
              // The worker closes the dead connection before calling init, so init gets a fresh
              // connection from the provider. init also resets m_tries to 0, so the count is
              // kept before it and restored, incremented, after it.
              int tries = m_tries;
              closeConnection();
              init(m_connInfo);
  
              m_tries = tries + 1;
            }
            else
            {
              m_tries = 0;
            // Drops the thread-local entry registered under this connection's name before the dead
            // connection is closed.
            ThreadLocalUtil.removeTLS(DataManager.makeKey(m_connInfo.getName()));

              // connection is already broken, close it now
              closeConnection();

              throw new ServerBusyException(e);
            }
          }
          else
          {
            m_tries = 0;
  
            // Errors that are not SQLException are wrapped, keeping only their message.
            throw (e instanceof SQLException) ? (SQLException)e : new SQLException(e.getMessage());
          }
        } else {
          // Deadlock errors are handled here. Outside a transaction, retries wait retryDelay
          // milliseconds each. With a retry count of 3, deadlocks on tries 0, 1 and 2 are retried,
          // and a fourth deadlock throws ServerBusyException.
          if (!getConnection().getAutoCommit() || m_tranCount > 0)
          {  // Inside a transaction the deadlock is reported as is; outside it is retried and then reported as SERVERBUSY.
            if (logger.isDebugEnabled())
              logger.debug("Throwing DEADLOCK exception");
            m_tries = 0;
            throw (e instanceof DeadlockException) ? (DeadlockException)e : new DeadlockException(e);
          }
          else if (m_tries < m_connInfo.getRetryCount())
          {
            if (logger.isDebugEnabled())
            {
              logger.debug("DEADLOCK detected, waiting.... ");
              logger.debug("Deadlock is caused by sql = " + sql);
            }
            // An interrupt during the wait is ignored and the retry goes ahead.
            try {Thread.sleep(m_connInfo.getRetryDelay());}
            catch (Exception ee) {}
            m_tries++;
          }
          else
          {
            if (logger.isDebugEnabled())
              logger.debug("DEADLOCK ABORTED");
            m_tries = 0;
            throw new ServerBusyException(e);
          }
    }
    }

    /**
     * The provider decides liveness, given both the connection info and the current connection.
     */
    protected boolean isStillConnected() {
      return m_connProvider.testConnection(m_connInfo, m_conn);
    }

    /**
     * Leaves m_conn null, so any later execute method returns 0 or null until init runs again.
     */
    protected void closeConnection()
    {
      m_connProvider.closeConnection(m_connInfo, m_conn);
        m_conn = null;
    }

  protected String constructSql(String procName, int paramsCount, boolean needResultSet)
  {
    return constructSql(procName, paramsCount, needResultSet, true);
  }

    /**
     * Builds a JDBC call escape with one ? per parameter. For example, with name P and two
     * parameters, Oracle with a result set and package prefix gives "{ call P.P(?,?)}", and other
     * cases give "{ call P(?,?)}". With zero parameters the result is "{ call P}". A name such as
     * "P(?, 1)" already contains markers and is used as it stands.
     */
    protected String constructSql(String procName, int paramsCount, boolean needResultSet, boolean appendPackage)
    {
      boolean needParamsList = paramsCount > 0 && procName.indexOf('?') < 0; // if the name already contains parameter markers do not add them
        StringBuffer sql = new StringBuffer(100);
        if (needResultSet && m_serverType == SERVERTYPE_ORACLE)
        {
          sql.append("{ call ");
            if (appendPackage )
            {
              sql.append(procName);
              sql.append('.');
            }
        }
        else
        {
            sql.append("{ call ");
        }
      sql.append(procName);
      if (needParamsList)
        {
            sql.append('(');
            for (int i = 0; i<paramsCount; i++)
            {
                if (i>0)
                    sql.append(',');
                sql.append('?');
            }

      if (needParamsList)
        {
            sql.append(')');
        }
        }
        return sql.append('}').toString();
    }

    /**
     * Steps through every result the call produced until getMoreResults reports no further result
     * set; the result sets themselves are not read.
     */
    protected void skipResults(PreparedStatement stmt) throws SQLException
    {
        boolean hasMore = true;
        while (hasMore)
        {
            stmt.getResultSet();
            hasMore = stmt.getMoreResults();
        }
    }

    /**
     * Reads registered output parameters from paramBase onwards, placing an optional leading
     * result set at index 0. For example paramBase 3 with a result set puts outTypes[0], read from
     * parameter 3, at result[1]. A result set with no output types returns a one-element array,
     * and neither returns null.
     */
    protected Object[] getResults(CallableStatement stmt, int paramBase,
            int[] outTypes, ResultSet rs) throws SQLException
    {
        int outParamCount = (outTypes != null ? outTypes.length : 0) + (rs != null ? 1 : 0);
        if (outParamCount == 0)
            return null;
        Object [] result = new Object[outParamCount];
        int base = 0;
        if (rs != null)
        {
            result[0] = rs;
            base = 1;
        }
        for (int i = 0; i<outParamCount - base; i++)
        {
            switch (outTypes[i])
            {
                case Types.INTEGER:
                case Types.SMALLINT:
                // CHAR outputs are read with getInt, so they come back as Integer values and not
                // as strings.
                case Types.CHAR:
                case Types.TINYINT:
                    result[i + base] = new Integer(stmt.getInt(i + paramBase));
                    break;
                case Types.BIGINT:
                    result[i + base] = new Long(stmt.getLong(i + paramBase));
                    break;
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                    result[i + base] = stmt.getString(i + paramBase);
                    break;
                case Types.BIT:
                    result[i + base] = new Boolean(stmt.getBoolean(i + paramBase));
                    break;
                case Types.REAL:
                    result[i + base] = new Float(stmt.getFloat(i + paramBase));
                    break;
                case Types.DOUBLE:
                    result[i + base] = new Double(stmt.getDouble(i + paramBase));
                    break;
                default:
                    result[i + base] = stmt.getObject(i + paramBase);
            }
            // The getters return 0 or false for SQL NULL, so wasNull turns those back into a null
            // entry.
            if (stmt.wasNull())
                result[i + base] = null;
            if (logger.isTraceEnabled())
            {
                logger.trace("Output param ("+i+") value: " + result[i + base]);
                if (result[i + base] != null)
                    logger.trace("Output param (" + i + ") type: " + result[i + base].getClass().getName());
            }

        }
        return result;
    }

    /**
     * Under trace logging it checks column types and labels and writes a message at the first
     * BLOB, CLOB or unlabeled column. The result set is returned unchanged and its rows are not
     * read.
     */
    private ResultSet logRS(ResultSet rs) throws SQLException{
      if (logger.isTraceEnabled()){
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        for (int i=1; i<=columns; i++){
          int type = meta.getColumnType(i);
          if (type == Types.BLOB || type == Types.CLOB){
            logger.trace("*** ResultSet contains binary data - could not be dumped ***");
            return rs;
          }
          if (meta.getColumnLabel(i) == null){
            logger.trace("*** ResultSet contains null labeled columns - could not be dumped ***");
            return rs;
          }            
        }
          return rs;
      }
      return rs;
    }
    
    /**
     * These are vendor error codes for deadlocks: 1205 on SQL Server and 60 on Oracle; for every
     * other server type it returns false.
     */
    public boolean isDeadlockCode(int code)
    {
        return m_serverType == SERVERTYPE_MSSQL && code == 1205 ||
                m_serverType == SERVERTYPE_ORACLE && code == 60;
    }

    /**
     * DB2 is checked on the chained exception as well, MySQL needs both error 1213 and SQLState
     * 40001, and Derby is matched on SQLState alone. Server types with no case here, PostgreSQL
     * among them, never count as deadlocks and take the connection-check path in
     * handleSQLException.
     */
    public boolean isDeadlockError(Exception e)
    {
        if (e instanceof DeadlockException)
            return true;

        if (e instanceof SQLException)
        {
            SQLException se = (SQLException)e;
            switch (m_serverType)
            {
                case SERVERTYPE_MSSQL:
                    return (se != null && isDeadlockCode(se.getErrorCode()));
                case SERVERTYPE_ORACLE:
                    return (se != null && isDeadlockCode(se.getErrorCode()));
                case SERVERTYPE_DB2:
                  // DB2 reports a deadlock with SQL code -911, either directly or on the chained exception
                  boolean isSEDeadLock = (se != null && se.getErrorCode() == -911);
                  boolean isNextExcDeadLock = (se != null) && (se.getNextException() != null) && (se.getNextException().getErrorCode() == -911);
                  return (isSEDeadLock || isNextExcDeadLock);
                case SERVERTYPE_MYSQL:
                    return (se!=null && se.getErrorCode()==1213 && "40001".equals(se.getSQLState()));
                case SERVERTYPE_DERBY: 
                    return (se!=null && (
                        "40001".equalsIgnoreCase(se.getSQLState()) ||
                        "40XL1".equalsIgnoreCase(se.getSQLState()) ||
                        "40XL2".equalsIgnoreCase(se.getSQLState())));
            }
        }
        return false;
    }

  /**
   * SQL Server, DB2 and Derby store a bitset as an integer; all other server types store it as the
   * string from StringTools.intToHex. The three methods below must use the same split so a stored
   * value reads back as the same int.
   */
  @Override
    public Object getBitsetObject(int bitset)
    {
        if (m_serverType == SERVERTYPE_MSSQL ||
            m_serverType == SERVERTYPE_DB2 ||
            m_serverType == SERVERTYPE_DERBY)
            return new Integer(bitset);
        else
            return StringTools.intToHex(bitset, true);
    }

    /**
     * The string form is trimmed and parsed as hexadecimal, so "ff" reads back as 255; a SQL NULL
     * in the string form fails on trim.
     */
    public int getBitsetFromResult(ResultSet rs, int index) throws SQLException
    {
        if (m_serverType == SERVERTYPE_MSSQL ||
            m_serverType == SERVERTYPE_DB2 ||
            m_serverType == SERVERTYPE_DERBY)
            return (int)rs.getLong(index);
        else
            return Integer.parseInt(rs.getString(index).trim(), 16);
    }

  @Override
    public int getBitsetFromObject(Object o)
    {
        // The object must already be a String on the hexadecimal server types; Atomic.getInt
        // converts it on the others.
        if (m_serverType == SERVERTYPE_MSSQL ||
            m_serverType == SERVERTYPE_DB2 ||
            m_serverType == SERVERTYPE_DERBY)
            return Atomic.getInt(o);
        else
            return Integer.parseInt(((String)o).trim(), 16);
    }

  /**
   * Tells callers which SQL type to register when a bitset comes back as an output parameter:
   * INTEGER or VARCHAR, matching getBitsetObject.
   */
  @Override
    public int getBitsetOutputType()
    {
        return m_serverType == SERVERTYPE_MSSQL ||
                m_serverType == SERVERTYPE_DB2 ||
                m_serverType == SERVERTYPE_DERBY ? Types.INTEGER : Types.VARCHAR;
    }

  /**
   * wasNull is checked right after getBinaryStream, so a SQL NULL returns null rather than an
   * empty array. The whole value is copied into memory, and an IOException while reading is
   * rethrown as SQLException.
   */
  @Override
  public byte[] getBlob(ResultSet rs, int i) throws SQLException
    {
        java.io.InputStream is = rs.getBinaryStream(i);
        if (rs.wasNull())
            return null;
        if (is != null)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try
            {
                FileUtil.copyStream(is, os);
            }
            catch (IOException e)
            {
            logger.error(e.getMessage(), e);
                throw new SQLException(e.getMessage());
            }
            return os.toByteArray();
        }
        return null;
    }

  /**
   * Reads the whole character value into a String, returning null for SQL NULL; read errors are
   * rethrown as SQLException.
   */
  @Override
    public String getClob(ResultSet rs, int i) throws SQLException
    {
        java.io.Reader is = rs.getCharacterStream(i);
        if (rs.wasNull())
            return null;
        if (is != null)
        {
            try
            {
                return StringTools.loadStringFromReader(is);
            }
            catch (IOException e)
            {
                logger.error(e.getMessage(), e);
                throw new SQLException(e.getMessage());
            }
        }
        return null;
    }
    
  @Override
    public IDatabaseRuntime getDatabaseRuntime() {
        return m_databaseRuntime;
    }

  @Override
    public void setDatabaseRuntime(IDatabaseRuntime databaseRuntime) {
        m_databaseRuntime = databaseRuntime;
    }
  
  /**
   * Returns -1 unless the last executeUpdate with requestIdentity got a key row; every call that
   * runs closePreviousStatement resets the value.
   */
  @Override
    public int getLastInsertedIdentity()
    {
      return m_lastIdentity;
    }

    /**
     * Builds a localized PortalSQLException whose message key is resolved against the Service
     * resources with the given arguments.
     */
    protected static SQLException sqlException(String messageKey, Object[] messageArgs){
      return new PortalSQLException(Service.class, messageKey, messageArgs);
    }

    /**
     * Changes the caller's array in place, so after a runtime procedure call the array holds plain
     * nulls where it held Null markers.
     */
    protected void prepareParams(Object[] params){
      if(params != null){
        for(int i=0; i<params.length; i++){
          if(params[i] instanceof ISqlWorker.Null){
            params[i] = null;
          }
        }
      }
    }    
    
  /**
   * Same as release: the held statement is closed, and the connection is returned unless it is
   * external.
   */
  @Override
  public void close() {
    release();
  }
  
  private boolean isPostgreSQL(){
    return m_serverType == SERVERTYPE_POSTGRESQL;
  }
}
