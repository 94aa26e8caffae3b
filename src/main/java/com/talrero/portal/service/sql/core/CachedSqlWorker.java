/*
 * Wraps an in-memory worker, created from the "cachedDB" configuration in init, and forwards every
 * operation to it except one. The SQL-only executeQuery sends SQL whose text contains
 * COMPONENT_EVENT to a second worker, created on first use from "extDB". Transactions, updates,
 * connections and type conversions therefore all belong to the in-memory worker. init must run
 * before any other call, and close releases the external worker only if it was created, then the
 * in-memory one.
 */
package com.talrero.portal.service.sql.core;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.impl.DataManager;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

/**
 * 	Class extending BaseSqlWorker.java, that executes on two different DB workers, 
 *  one an inmemory worker and the other an external worker for component event queries.
 */
public class CachedSqlWorker extends BaseSqlWorker {

	/** The component event table name. */
	private static final String COMPONENT_EVENT = "COMPONENT_EVENT";
	/** The in memory worker used for all queries except component event queries. */
	private BaseSqlWorker inMemoryWorker;
	/** The external DB worker used only for component event queries. */
	private ISqlWorker defaultWorker;
	
	/**
	 * Lazily creates the external worker.
	 * 
	 * @return	An external sql worker
	 * @throws SQLException In case a sql error occurs
	 */
	private ISqlWorker getDefaultWorker() throws SQLException {
		// Created on the first routed query, so a worker that never sees component event SQL opens
		// no external worker; later routed queries reuse this instance.
		if (defaultWorker == null) {
			defaultWorker = DataManager.createWorker("extDB");	
		}
		return defaultWorker;
	}
	
	/**
	* Initializes the worker.
	*
	* @param connInfo db connection info
	* @throws SQLException  In case a sql error occurs in getting the connection
	*/
	@Override
	public void init(IConnectionInfo connInfo) throws SQLException {
		// The connection info argument is ignored; the cast to BaseSqlWorker lets the protected
		// methods such as closeConnection and assignParameters be forwarded.
		this.inMemoryWorker = (BaseSqlWorker) DataManager.createWorker("cachedDB");	
	}

	/**
	 * Transactions run only on the in-memory worker, so queries sent to the external worker are
	 * not part of them.
	 */
	@Override
	public void beginTran() throws SQLException {
		inMemoryWorker.beginTran();
	}

	@Override
	public void close() {
		// Optional skips the external worker when no routed query ever created it.
		Optional.ofNullable(defaultWorker).ifPresent(ISqlWorker::close);
		inMemoryWorker.close();
	}

	@Override
	protected void closeConnection() {
		this.inMemoryWorker.closeConnection();
	}

	@Override
	protected void closePreviousStatement() {
		this.inMemoryWorker.closePreviousStatement();
	}

	@Override
	public void commitTran() throws SQLException {		
		this.inMemoryWorker.commitTran();
	}

	@Override
	public void setExternalTran(boolean isExternal) {
		this.inMemoryWorker.setExternalTran(isExternal);
	}

	@Override
	public boolean isActiveTran() {
		return this.inMemoryWorker.isActiveTran();
	}

	@Override
	public boolean isCurrentlyInUse() {
		return this.inMemoryWorker.isCurrentlyInUse();
	}
	
	@Override
	public int getServerType() {
		 return this.inMemoryWorker.getServerType();
	}

	@Override
	public Connection getConnection() {
		// Returns the in-memory connection even after component event queries, so direct use of it
		// reaches only the in-memory database.
		return this.inMemoryWorker.getConnection();
	}

	@Override
	public int executeUpdate(String sql, Object[] parameters, Object[] macros) throws SQLException, ServerBusyException, DeadlockException {
		// Updates and parameterized queries are never routed, even when their SQL names
		// COMPONENT_EVENT; only the SQL-only executeQuery checks.
		return this.inMemoryWorker.executeUpdate(sql, parameters, macros);
	}

	@Override
	public int executeUpdate(String sql, Object[] parameters, Object[] macros, boolean requestIdentity, boolean handleError) throws SQLException, ServerBusyException, DeadlockException {
		return this.inMemoryWorker.executeUpdate(sql, parameters, macros, requestIdentity, handleError);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.executeUpdate(sql);
	}

	@Override
	public ResultSet execute(String sql, Object[] parameters, Object[] macros) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.execute(sql, parameters, macros);
	}

	@Override
	public ResultSet executeQuery(String sql, Object[] parameters, Object[] macros) throws SQLException, ServerBusyException, DeadlockException {
		return this.inMemoryWorker.executeQuery(sql, parameters, macros);
	}

	@Override
	public ResultSet executeQuery(String sql, Object[] parameters, Object[] macros, int resultsettype, int resultsetconcur, int fetchSize) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.executeQuery(sql, parameters, macros, resultsettype, resultsetconcur, fetchSize);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException, DeadlockException, ServerBusyException {
		// A case-sensitive substring match: "SELECT * FROM COMPONENT_EVENT" and "SELECT * FROM
		// X_COMPONENT_EVENTS" go to the external worker, while "select * from component_event"
		// stays in memory.
		if(sql.contains(COMPONENT_EVENT))
			return getDefaultWorker().executeQuery(sql);
		else
			return this.inMemoryWorker.executeQuery(sql);
	}

	@Override
	public ResultSet executeQueryProc(String strProc, Object[] parameters) throws SQLException, ServerBusyException, DeadlockException {
		return this.inMemoryWorker.executeQueryProc(strProc, parameters);
	}

	@Override
	public ResultSet executeQueryProcResult(String strProc, Object[] parameters, boolean assumePackageName) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.executeQueryProcResult(strProc, parameters, assumePackageName);
	}

	@Override
	public Object[] executeQueryProcOut(String strProc, Object[] parameters, int[] outParamTypes) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.executeQueryProcOut(strProc, parameters, outParamTypes);
	}

	@Override
	public int executeUpdateProc(String strProc, Object[] parameters) throws SQLException, DeadlockException, ServerBusyException {
		return this.inMemoryWorker.executeUpdateProc(strProc, parameters);
	}

	@Override
	public void executeClobUpdate(String tablename, String fieldname, String clobvalue, String keyfield, Object keyvalue) throws SQLException, ServerBusyException, DeadlockException {
		this.inMemoryWorker.executeClobUpdate(tablename, fieldname, clobvalue, keyfield, keyvalue);
	}

	@Override
	public void executeBlobUpdate(String tablename, String fieldname, byte[] blobvalue, String keyfield, Object keyvalue) throws SQLException, ServerBusyException, DeadlockException {
		this.inMemoryWorker.executeBlobUpdate(tablename, fieldname, blobvalue, keyfield, keyvalue);
	}

	/**
	 * Statement parameters are bound with the in-memory worker's rules.
	 */
	@Override
	protected void assignParameters(CallableStatement stmt, Object[] parameters, boolean needResultSet, int[] outParamTypes) throws SQLException {
		this.inMemoryWorker.assignParameters(stmt, parameters, needResultSet, outParamTypes);
	}

	@Override
	protected void assignParameters(PreparedStatement stmt, Object[] parameters) throws SQLException {
		this.inMemoryWorker.assignParameters(stmt, parameters);
	}

	@Override
	protected boolean isStillConnected() {
		return this.inMemoryWorker.isStillConnected();
	}

	@Override
	protected String constructSql(String procName, int paramsCount, boolean needResultSet, boolean appendPackage) {
		return this.inMemoryWorker.constructSql(procName, paramsCount, needResultSet, appendPackage);
	}

	/**
	 * Deadlock checks use the in-memory worker's codes for every error, including ones raised by
	 * the external worker.
	 */
	@Override
	public boolean isDeadlockCode(int code) {
		return this.inMemoryWorker.isDeadlockCode(code);
	}

	@Override
	public boolean isDeadlockError(Exception e) {
		return this.inMemoryWorker.isDeadlockError(e);
	}
	
	@Override
    public Object getBitsetObject(int bitset) {
        return this.inMemoryWorker.getBitsetObject(bitset);
    }

	/**
	 * Bitset values are converted with the in-memory worker's rules, also for a result set
	 * returned by the external worker.
	 */
	@Override
    public int getBitsetFromResult(ResultSet rs, int index) throws SQLException {
        return this.inMemoryWorker.getBitsetFromResult(rs, index);
    }

	@Override
    public int getBitsetFromObject(Object o) {
        return this.inMemoryWorker.getBitsetFromObject(o);
    }

	@Override
    public int getBitsetOutputType() {
        return this.inMemoryWorker.getBitsetOutputType();
    }
	
	/**
	 * Runtime, server type and identity all describe the in-memory worker; the last inserted
	 * identity reflects only updates, which always run there.
	 */
	@Override
	public IDatabaseRuntime getDatabaseRuntime() {
		return this.inMemoryWorker.getDatabaseRuntime();
	}

	@Override
	public int getLastInsertedIdentity() {
		return this.inMemoryWorker.getLastInsertedIdentity();
	}
}
