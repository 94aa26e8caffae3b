/*
 * Exposes the static DataManager as an OSGi service so consumers can reach it through the
 * IDataManager interface. Every method forwards its arguments unchanged to the DataManager method
 * of the same name and returns or throws whatever that call does. The component has no fields, so
 * all state lives in DataManager. That state is shared by every caller of this service and by any
 * code calling DataManager directly.
 */
package com.talrero.portal.service.sql.impl;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDataManager;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.io.PrintStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import org.osgi.service.component.annotations.Component;

/**
 * Registered under IDataManager with the service property name set to DataManager; immediate =
 * true makes the runtime activate it as soon as its dependencies are satisfied rather than on
 * first lookup.
 */
@Component(
        service = IDataManager.class,
        property = "name:String=DataManager",
        immediate = true
)
public class DataManagerService implements IDataManager {

	@Override
	public int getDefaultServerType() {
		return DataManager.getDefaultServerType();
	}

	@Override
	public ISqlWorker createWorker() throws SQLException {
		return DataManager.createWorker();
	}

	@Override
	public ISqlWorker createWorker(String datasourceName) throws SQLException {
		return DataManager.createWorker(datasourceName);
	}

	@Override
	public ISqlWorker createSafeWorker(String datasourceName) throws SQLException {
		return DataManager.createSafeWorker(datasourceName);
	}

	/**
	 * The transaction calls carry no handle, so which transaction beginTran, commitTran and
	 * rollbackTran act on is decided inside DataManager, not by this service instance.
	 */
	@Override
	public void beginTran() throws SQLException {
		DataManager.beginTran();
	}

	@Override
	public void commitTran() throws SQLException {
		DataManager.commitTran();
	}

	@Override
	public void rollbackTran() throws SQLException {
		DataManager.rollbackTran();
	}

	@Override
	public IDatabaseRuntime getDatabaseRuntime() {
		return DataManager.getDatabaseRuntime();
	}	

	@Override
	public Connection getConnection() {
		return DataManager.getConnection();
	}

	@Override
	public Connection getConnection(String datasourceName) {
		return DataManager.getConnection(datasourceName);
	}

	@Override
	public void release() {
		DataManager.release();
	}

	@Override
	public void releaseConnection(Connection conn) {
		DataManager.releaseConnection(conn);	
	}

	@Override
	public void executeSqlScriptFile(String scriptFileName) throws SQLException, ServerBusyException, DeadlockException {
		DataManager.executeSqlScriptFile(scriptFileName);
	}

	/**
	 * The log and error streams, the continue-on-error flag and the custom argument map pass
	 * through untouched; ScriptRunner supplies the same parameters when it calls DataManager
	 * directly.
	 */
	@Override
	public void executeSqlScriptFile(String scriptFileName, PrintStream log, PrintStream err, boolean continueOnError,
			Map<String, String> customArguments)
			throws SQLException, ServerBusyException, DeadlockException {
		DataManager.executeSqlScriptFile(scriptFileName, log, err, continueOnError, customArguments);	
	}

	@Override
	public void executeSqlScriptString(String scriptString, String datasource)
			throws SQLException, ServerBusyException, DeadlockException {
		DataManager.executeSqlScriptString(scriptString, datasource);	
	}

	@Override
	public void executeSqlScriptString(String scriptString, String datasource, boolean continueOnError,
			Map<String, String> customArguments)
			throws SQLException, ServerBusyException, DeadlockException {
		DataManager.executeSqlScriptString(scriptString, datasource, continueOnError, customArguments);
	}

}
