package com.talrero.portal.service.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * A class that implements this interface can be used to issue SQL queries and
 * updates to a database(possibly using jdbc).
 */
public interface ISqlWorker extends AutoCloseable
{
	// null values for calling stored procedures
	public static final Object VARCHAR_NULL = new Null(Types.VARCHAR);
	/**
	 * Each typed null keeps its java.sql.Types code, so a stored procedure call can bind a null of
	 * a known SQL type, which a bare null cannot carry.
	 */
	public static final Object INTEGER_NULL = new Null(Types.INTEGER);
	public static final Object LONG_NULL = new Null(Types.BIGINT);
	public static final Object SHORT_NULL = new Null(Types.SMALLINT);
	public static final Object BYTE_NULL = new Null(Types.TINYINT);
	public static final Object BOOLEAN_NULL = new Null(Types.BIT);
	public static final Object CHAR_NULL = new Null(Types.CHAR);
	public static final Object NUMERIC_NULL = new Null(Types.NUMERIC);
	/**
	 * An untyped null, for callers that pass no type information with the parameter.
	 */
	public static final Object NULL = null;

	/**
	 * Numeric server kinds as returned by getServerType(); the values are distinct and sit in the
	 * range 0 to 10.
	 */
	public static final int SERVERTYPE_ANY = 0;
	public static final int SERVERTYPE_MSSQL = 1;
	public static final int SERVERTYPE_ORACLE = 2;
	public static final int SERVERTYPE_ODBC = 3;
	public static final int SERVERTYPE_DB2 = 4;
	public static final int SERVERTYPE_INFORMIX = 5;
	public static final int SERVERTYPE_SYBASE = 6;
	public static final int SERVERTYPE_CUSTOM = 7;
	public static final int SERVERTYPE_MYSQL = 8;
	public static final int SERVERTYPE_DERBY = 9;
	public static final int SERVERTYPE_POSTGRESQL = 10;

	/**
	 * String names for the server kinds; there is no string for SERVERTYPE_ANY.
	 */
	public static final String SERVERTYPE_MSSQL_STR = "ms";
	public static final String SERVERTYPE_ORACLE_STR = "oracle";
	public static final String SERVERTYPE_MYSQL_STR = "mysql";
	public static final String SERVERTYPE_ODBC_STR = "odbc";
	public static final String SERVERTYPE_DB2_STR = "db2";
	public static final String SERVERTYPE_INFORMIX_STR = "informix";
	public static final String SERVERTYPE_SYBASE_STR = "sybase";
	public static final String SERVERTYPE_CUSTOM_STR = "custom";
	public static final String SERVERTYPE_DERBY_STR = "derby";
	public static final String SERVERTYPE_POSTGRESQL_STR = "postgresql";

	// --------------------------------------------------

	/**
	 * MUST be called before using this.
	 */
	public void init(IConnectionInfo info) 
	throws SQLException;

	/**
	 * Explicit cleanup.
	 */
	@Deprecated
	public void release();

	
	/**
	 * Starts a transaction.
	 * Also see setExternalTran();
	 */
	public void beginTran() throws SQLException;
	/**
	 * Commits the transaction opened by beginTran().
	 */
	public void commitTran() throws SQLException;
	/**
	 * Undoes the work done since beginTran().
	 */
	public void rollbackTran() throws SQLException;

	/**
	 * Used by beginTran()
	 */
	public void setExternalTran(boolean b);

	/**
	 * True while a transaction started by beginTran() is still open.
	 */
	public boolean isActiveTran();


	/**
	 * Only for internal use. Otherwise, all operations into SQLWorker
	 * must occur via the provided methods here.
	 */
	public Connection getConnection();

	/**
	 * Returns one of the SERVERTYPE_ constants.
	 */
	public int getServerType();

	// use these instead of rs.getBlob()/rs.getClob()
	public byte[] getBlob(ResultSet rs, int column) throws SQLException;
	/**
	 * Reads a character LOB column as one String, in the same way getBlob does for bytes.
	 */
	public String getClob(ResultSet rs, int column) throws SQLException;

	/**
	 * Runs an update with no parameters and returns the affected row count.
	 */
	public int executeUpdate(String query) throws SQLException,
	ServerBusyException, DeadlockException;

	/**
	 * Method is being used for update, delete or insert queries.
	 *
	 * @param query parametrized query
	 * @param params array of query parameters
	 * @param types md.ResultColumn types of parameters
	 * @return number of updated rows
	 * @throws SQLException
	 * @throws ServerBusyException
	 * @throws DeadlockException
	 */
	public int executeUpdate(String query, Object params[], Object types[])
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used for batched update, delete or insert queries.
	 * Same as calling the four-argument form with errorQuiet set to <code>true</code>.
	 *
	 * @param query parametrized query
	 * @param paramsList list of query parameter arrays, one per batch item
	 * @param types md.ResultColumn types of parameters
	 * @return number of updated rows for each item in batch
	 * @throws SQLException
	 * @throws ServerBusyException
	 * @throws DeadlockException
	 */
	default public int[] executeBatchUpdate(String query, List<Object[]> paramsList, Object types[])
			throws SQLException, ServerBusyException, DeadlockException {
		// Batch errors are quiet by default; callers who want ServerBusyException or
		// DeadlockException thrown must use the four-argument form.
		return executeBatchUpdate(query, paramsList, types, true);
	}
	/**
	 * Method is being used for update, delete or insert queries. 
	 * 
	 *
	 * @param query parametrized query
	 * @param paramsList list of query parameter arrays, one per batch item
	 * @param types md.ResultColumn types of parameters
	 * @param errorQuiet  If execute query will call <code>ServerBusyException</code>
     *                  or <code>DeadlockException</code> and parameter "errorQuiet" is set to true, then supress
     *                  exceptions and return array with UPDATED count for each item in batch
	 * @return number of updated rows
	 * @throws SQLException
	 * @throws ServerBusyException
	 * @throws DeadlockException
	 */
	default public int[] executeBatchUpdate(String query, List<Object[]> paramsList, Object types[], boolean errorQuiet)
			throws SQLException, ServerBusyException, DeadlockException {
       // This default runs nothing and returns an empty array, whatever the size of the batch; an
       // implementation has to override it to run the batch.
       return new int[0];
	}

        /**
	 * Method is being used for update, delete or insert queries.
	 *
	 * @param query parametrized query
	 * @param params array of query parameters
	 * @param types md.ResultColumn types of parameters
	 * @param errorQuiet
	 *              If execute query will call <code>ServerBusyException</code>
	 *              or <code>DeadlockException</code> then
	 *              query will be run again with this parameter set to
	 *              <code>false</code>. After that no error will be generated
	 *              even if reran query will generate the same error
	 * @return number of updated rows
	 * @throws SQLException
	 * @throws ServerBusyException
	 * @throws DeadlockException
	 */
	public int executeUpdate(String query, Object params[], Object types[],
			boolean errorQuiet)
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used for update, delete or insert queries.
	 * If execute query will call <code>ServerBusyException</code>
	 * or <code>DeadlockException</code> and parameter "errorQuiet" is set to true, then suppress
	 * exceptions
	 *
	 * @param query parametrized query
	 * @param params array of query parameters
	 * @param types md.ResultColumn types of parameters
	 * @param errorQuiet
	 * @return number of updated rows OR 0 if there was an exception
	 * @throws SQLException
	 */
	public int executeUpdate(String query, Object params[], Object types[], boolean errorQuiet, boolean tryLock)
			throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used to execute SELECT queries
	 * 
	 * 
	 * @param query parametrized query
	 * @param params array of values in query parameters
	 * @param types array dbserver MetaData types of elements from params array 
	 * @return <code>ResultSet</code>
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, Object params[], Object types[])
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used to execute SELECT queries without parameters
	 * 
	 * @param query query string
	 * @return <code>ResultSet</code>
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query) 
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used to execute query with parameters.
	 * Its result can be SELECT or UPDATE, INSERT, DELETE query
	 * 
	 * @param query parametrized query
	 * @param params array of values in query parameters
	 * @param types array dbserver MetaData types of elements from params array 
	 * @return <code>ResultSet</code> if query is SELECT and <code>null</code> otherwise 
	 * @throws SQLException
	 */
	public ResultSet execute(String query, Object params[], Object types[])
	throws SQLException, ServerBusyException, DeadlockException;


	/**
	 * Method is being used to execute SELECT query with parameters and
	 * rules for result scrolling and update returned ResultSet
	 *
	 * @param query parametrized query
	 * @param params array of values in query parameters
	 * @param types array dbserver MetaData types of elements from params array
	 * @param resultSetType One of <code>ResultSet.TYPE_FORWARD_ONLY</code>,
	 *              <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
	 *              <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @param resultSetConcurrency One of <code>ResultSet.CONCUR_READ_ONLY</code> or
	 *              <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @return <code>ResultSet</code>
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, Object params[], Object types[], int resultSetType, int resultSetConcurrency)
			throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Method is being used to execute SELECT query with parameters and
	 * rules for result scrolling and update returned ResultSet
	 *
	 * @param query parametrized query
	 * @param params array of values in query parameters
	 * @param types array dbserver MetaData types of elements from params array
	 * @param resultSetType One of <code>ResultSet.TYPE_FORWARD_ONLY</code>,
	 *              <code>ResultSet.TYPE_SCROLL_INSENSITIVE</code>, or
	 *              <code>ResultSet.TYPE_SCROLL_SENSITIVE</code>
	 * @param resultSetConcurrency One of <code>ResultSet.CONCUR_READ_ONLY</code> or
	 *              <code>ResultSet.CONCUR_UPDATABLE</code>
	 * @param resultSetHoldability One of
	 *               <code>ResultSet.HOLD_CURSORS_OVER_COMMIT</code> or
	 *               <code>ResultSet.CLOSE_CURSORS_AT_COMMIT</code>
	 * @return <code>ResultSet</code>
	 * @throws SQLException
	 */
	public ResultSet executeQuery(String query, Object params[], Object types[],
			int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException, ServerBusyException,
			DeadlockException;

	/**
	 * Statement, substituting parameters.
	 * like {call proc ( 'a',  'b'  )}
	 */
	public ResultSet executeQueryProcResult(String name, Object[] params)
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Same as above, but throw an exception if result returned is not 0.
	 */
	public ResultSet executeQueryProcResult(String name, Object[] params, boolean checkResult) 
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Statement, substituting strings and returning what the procedure returns
	 * as out STRING/OBJECT parameters.
	 *
	 * "returnedoutTypes" array denotes which parameters are out.
	 * Parameters not listed there are treated as IN.
	 *
	 * NOTE: do not use because this depends on MS.
	 */
	@Deprecated
	public Object[] executeQueryProcResultOut(String name, Object[] params, int[] returnedoutTypes)
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Portable.
	 * Use only this instead of executeQueryProcResultOut().
	 * Calls a stored procedure and returns the output parameters.
	 * Parameters not listed as out are treated as IN.
	 */
	public Object[] executeQueryProcOut(String name, Object[] params, int[] returnedoutTypes)
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Statement, substituting parameters.
	 * like {call proc ( 'a',  'b'  )}
	 * like { ? = call proc ( 'a',  'b'  )} (for MySql)
	 */
	public int executeUpdateProc(String name, Object[] params)
	throws SQLException, ServerBusyException, DeadlockException;


	/**
	 * Writes a character LOB into one column of the rows where wherekey equals whereValue.
	 */
	public void executeClobUpdate(String table, String blobcolumn, String blobvalue,
			String wherekey, Object whereValue)
	throws SQLException, ServerBusyException, DeadlockException;

	/**
	 * Writes a binary LOB into one column of the rows where wherekey equals whereValue.
	 */
	public void executeBlobUpdate(String table, String blobcolumn, byte[] blobvalue,
			String wherekey, Object whereValue)
	throws SQLException, ServerBusyException, DeadlockException;


	// obsolete
	@Deprecated
	public boolean isDeadlockCode(int code);

	/**
	 * Use this in place of the deprecated isDeadlockCode; it takes the whole exception rather than
	 * a bare code.
	 */
	public boolean isDeadlockError(Exception e);

	/**
	 * The conversions below map an int bit set to and from the object and column form this server
	 * uses.
	 */
	public Object getBitsetObject(int value);

	public int getBitsetFromResult(ResultSet rs, int i) throws SQLException;
	
	public int getBitsetFromObject(Object obj);

	/**
	 * SQL type to register for a bit set output parameter.
	 */
	public int getBitsetOutputType();

	/**
	 * The runtime is injected with setDatabaseRuntime.
	 */
	public IDatabaseRuntime getDatabaseRuntime();

	/**
	 * Identity generated by the most recent insert on this worker.
	 */
	public int getLastInsertedIdentity();

	void setDatabaseRuntime(IDatabaseRuntime dbRuntime);

	@Override
	public void close();

	/**
	 * Typed SQL null value.
	 */
	static class Null
	{
		/**
		 * Usage: new Null(Types.INTEGER) for initializing a null integer field.
		 */
		protected int m_sqltype = 0;

		/**
		 * The constructor is protected, so outside this package and its subclasses the typed nulls
		 * come only from the constants above.
		 */
		protected Null(int sqltype)
		{
			// The field starts at 0; a Null made here always carries the code it was given.
			m_sqltype = sqltype;
		}

		/**
		 * Read when binding a parameter, so the null is sent with this SQL type.
		 */
		public int getSqlType()
		{
			return m_sqltype;
		}
	}



}
