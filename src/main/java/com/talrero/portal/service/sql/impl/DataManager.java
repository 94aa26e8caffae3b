/*
 * Gives static entry points that open SQL workers and raw JDBC connections per data source alias,
 * bind one worker per thread and data source for explicit transactions, and run SQL scripts.
 * beginTran stores a worker in thread-local storage under the key from makeKey, and createWorker
 * hands that same worker back to later calls on the thread, so their statements join the
 * transaction until commitTran or rollbackTran closes and unbinds it. Database runtimes are cached
 * per server type string in a concurrent map that all data sources share. Scripts are read line by
 * line: SqlScriptor finds where each statement ends for the server type, ScriptShell runs lines
 * such as includes or procedure calls itself, and executeSql runs each finished batch after
 * argument substitution held in ScriptExecuteContext. init sets the performance handles that
 * createWorkerImpl times connection creation with, and shutdown clears that static state again.
 */
package com.talrero.portal.service.sql.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.common.ThreadLocalUtil;
import com.talrero.caf.common.logging.LoggingUtils;
import com.talrero.portal.resources.Service;
import com.talrero.portal.service.global.IGlobalProvider;
import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.IConnectionProvider;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;
import com.talrero.portal.service.sql.core.BaseSqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.runtime.DB2DatabaseRuntime;
import com.talrero.portal.service.sql.runtime.DerbyDatabaseRuntime;
import com.talrero.portal.service.sql.runtime.MSSQLDatabaseRuntime;
import com.talrero.portal.service.sql.runtime.MySqlDatabaseRuntime;
import com.talrero.portal.service.sql.runtime.OracleDatabaseRuntime;
import com.talrero.portal.service.sql.runtime.PostgreSQLDatabaseRuntime;
import com.talrero.portal.service.sql.runtime.SybaseDatabaseRuntime;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.portal.system.init.impl.ClusterPhaseProvider;
import com.talrero.portal.system.osgi.OsgiServiceComponentData;
import com.talrero.rtl.util.PerfUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;
import org.slf4j.Logger;

/**
 * Class DataManager provides a general purpose functionality to open
 * connections to the database, manage thread bound transactions and execute
 * SQL scripts.
 */
@Component(
		service = IInitializable.class,
		property = "name:String=Connection",
		immediate = true
)
public class DataManager implements IInitializable {
	/**
	 * Log category "sqlDebug"; its trace level is copied into DEBUG_ON each time init runs.
	 */
	private static org.slf4j.Logger logger = LoggingUtils.getLogger("sqlDebug", DataManager.class);

    public static final String DATA_SERVICE = "Data Service";
    /** The Constant DATA_SERVICE_FOLDER. */
    public static final String DATA_SERVICE_FOLDER = "folder.system.service.data";
    /** The Constant DATA_SERVICE_ALIAS_PREFIX. */
    public static final String DATA_SERVICE_ALIAS_PREFIX = "mws.datasource.";

	/** The Constant DATASOURCE_TLS_KEY. */
	public static final String DATASOURCE_TLS_KEY = DataManager.class.getName();
	public static final String THREAD_LOCAL_TRANSACTION = "thread.local.transaction";

	/**
	 * Static, so the flag is shared by every instance; init sets it and shutdown clears it.
	 */
	private static boolean s_fInitialized = false;
	/**
	 * Mirrors whether trace logging was enabled for the sqlDebug logger at the last init.
	 */
	public static boolean DEBUG_ON = false;

	/**
	 * OSGi activation wraps the component configuration and delegates to init with the "services"
	 * phase, which is one of the two phases that run the static initialisation.
	 */
	@Activate
	protected void activate(Map<String, Object> config) throws InitializationException {
		if(logger.isInfoEnabled()) {
			logger.info("Activating service");
		}
		
		// Set the component data
		OsgiServiceComponentData data = new OsgiServiceComponentData(config, this);
		init(data, "services");
	}

	@Deactivate
	protected void deactivate() {
		if(logger.isInfoEnabled()) {
			logger.info("Deactivating service");
		}
		// Deactivation runs the same static cleanup as the shutdown phase of the initializable
		// lifecycle.
		shutdown();
	}
	
	@Override
	public void init(IComponentData data, String phase) throws InitializationException {
		// Only these two phase names trigger static setup; any other phase is ignored. Calling it
		// for both phases simply repeats the setup and fetches new performance handles.
		if ("services".equals(phase) || "DataPhaseOne".equals(phase)) {
			init();
		}
	}

	@Override
	public void shutdown() {
		// Clears the static state so a later activation starts over; the runtime cache in
		// availableRuntimes is not emptied, so a later getDatabaseRuntime gets back the instance
		// already cached for the default server type.
		ClusterPhaseProvider.releaseBootstrapLockSafe();
		s_fInitialized = false;
		DEBUG_ON = false;
		perf_Database_Exec = null;
		perf_Get_Conn = null;
		s_databaseRuntime = null;
	}

	/**
	 * Performance handles from PerfUtil, null until init runs and again after shutdown.
	 */
	public static Object perf_Database_Exec = null;
	public static Object perf_Get_Conn = null;
	/**
	 * Runtime of the default data source, resolved lazily by getDatabaseRuntime.
	 */
	private static IDatabaseRuntime s_databaseRuntime;
	/**
	 * One runtime per server type string, filled by determineDatabaseRuntime and shared by all
	 * data sources that report the same type.
	 */
	private static Map<String, IDatabaseRuntime> availableRuntimes = new ConcurrentHashMap<>();

	/**
	 * Initializes static components. The initialization is performed the on
	 * startup of the whole system (instead of on startup of the current
	 * webapp).
	 */
	public static void init() {
		// createWorkerImpl brackets every worker creation with the "Get Connection" handle.
		perf_Database_Exec = PerfUtil.actionInit("Database", "Database Query Execution");
	    perf_Get_Conn = PerfUtil.actionInit("Database", "Get Connection");

		// If reading the log level fails, debug output stays off rather than failing
		// initialisation.
		try {
			// Check if we have to log database traces
			DataManager.DEBUG_ON = DataManager.logger.isTraceEnabled();

		} catch (Exception ex)
		{
			DataManager.DEBUG_ON = false;
		}

		s_fInitialized = true;
	}

	public static boolean isInitialized() {
		return s_fInitialized;
	}

	/**
	 * Method getDefaultServerType.
	 * 
	 * @return int - the code of the server type of the default data source
	 *         (MS SQL Server if none of the others matches)
	 * @see com.talrero.portal.service.sql.IConnectionInfo
	 * @see com.talrero.portal.service.sql.IDatabaseRuntime
	 */
	public static int getDefaultServerType() {

		// The empty alias selects the default data source. Matching is case-insensitive, and any
		// unrecognised type string falls through to MS SQL Server; for example "Oracle" gives
		// SERVERTYPE_ORACLE, while "ms" or "mssql" both give SERVERTYPE_MSSQL.
		final IConnectionInfo connInfo = ConnectionManager.getConnInfo("");

		if (connInfo.getServerType().equalsIgnoreCase("oracle")) {
			return ISqlWorker.SERVERTYPE_ORACLE;
		} else if (connInfo.getServerType().equalsIgnoreCase("mysql")) {
			return ISqlWorker.SERVERTYPE_MYSQL;
		} else if (connInfo.getServerType().equalsIgnoreCase("db2")) {
			return ISqlWorker.SERVERTYPE_DB2;
		} else if (connInfo.getServerType().equalsIgnoreCase("derby")) {
			return ISqlWorker.SERVERTYPE_DERBY;
		} else if (connInfo.getServerType().equalsIgnoreCase("sybase")) {
			return ISqlWorker.SERVERTYPE_SYBASE;
		} else if (connInfo.getServerType().equalsIgnoreCase("postgresql")) {
			return ISqlWorker.SERVERTYPE_POSTGRESQL;
		} else {
			return ISqlWorker.SERVERTYPE_MSSQL;
		}
	}

    /**
     * Creates and instance of SqlWorker based on the connection default settings. For the details
     * see ConnectionManager.
     *
     * @return an instance of ISqlWorker class
     * @see ISqlWorker
     * @see ConnectionManager
     * @exception SQLException
     *                in case of any error
     */
    public static ISqlWorker createWorker() throws SQLException {
        // The empty name addresses the default data source and uses the same thread-local slot as
        // a null name.
        return createWorker("");
    }

    /**
     * The first call on a thread creates a worker, flags it as an external transaction and binds
     * it under makeKey(datasourceName). Later calls reuse that worker and call beginTran on it
     * again. createWorker finds nothing bound yet at this point, so it always builds a fresh
     * worker here.
     */
    public static void beginTran(String datasourceName) throws SQLException {
        // Use ThreadLocalUtil to ease the debug of thread local variable usage
        ISqlWorker worker = (ISqlWorker) ThreadLocalUtil.getTLS(makeKey(datasourceName));
        if (worker == null) {
            worker = createWorker(datasourceName);
            // The flag is set before the worker is published, and commitTran and rollbackTran
            // clear it again before they close the worker.
            worker.setExternalTran(true);
            ThreadLocalUtil.putTLS(makeKey(datasourceName), worker);
        }
        worker.beginTran();
    }

    /**
     * Null and the empty string both map to the "default" suffix, so beginTran() (null) and
     * rollbackTran() ("") reach the same slot. For example, makeKey("reports") is this class's
     * fully qualified name followed by "reports".
     */
    public static String makeKey(String dsName) {
        return DATASOURCE_TLS_KEY + ((dsName == null || "".equals(dsName)) ? "default" : dsName);
    }

    public static void beginTran() throws SQLException {
        beginTran(null);
    }

    /**
     * Checks the default data source, using the null-name slot.
     */
    public static boolean isInTran() {
        return isInTran(null);
    }
    public static boolean isInTran(String datasourceName) {
        ISqlWorker worker = (ISqlWorker) ThreadLocalUtil.getTLS(makeKey(datasourceName));
        // No bound worker means no beginTran has run on this thread for that data source, or the
        // transaction was already closed.
        if (worker == null)
            return false;
        return worker.isActiveTran();
    }

    /**
     * Does nothing when no worker is bound. After the commit, the worker is closed and unbound
     * only when it no longer reports an active transaction; if it still reports one, it stays
     * bound for the following commit or rollback.
     */
    public static void commitTran(String datasourceName) throws SQLException {
        ISqlWorker worker = (ISqlWorker) ThreadLocalUtil.getTLS(makeKey(datasourceName));
        if (worker != null) {
            worker.commitTran();
            if (!worker.isActiveTran()) {
                worker.setExternalTran(false);
                worker.close();
                ThreadLocalUtil.removeTLS(makeKey(datasourceName));
            }
        }
    }
    public static void commitTran() throws SQLException {
        commitTran(null);
    }

    /**
     * Rollback failures are logged and swallowed. The cleanup after it still runs and depends only
     * on whether the worker reports an active transaction afterwards.
     */
    public static void rollbackTran(String datasourceName) throws SQLException {
        ISqlWorker worker = (ISqlWorker) ThreadLocalUtil.getTLS(makeKey(datasourceName));
        if (worker != null) {
            try {
                worker.rollbackTran();
            }catch (Exception ex) {
                // ok, some databases might fail (with an exception)
                // trying to rollback a no longer existing transaction.
                logger.warn(ex.getMessage(), ex);
            }
            // Same unbinding sequence as in commitTran: clear the external flag, close the worker,
            // then remove it from thread-local storage.
            if (!worker.isActiveTran()) {
                worker.setExternalTran(false);
                worker.close();
                ThreadLocalUtil.removeTLS(makeKey(datasourceName));
            }
        }

    }
    public static void rollbackTran() throws SQLException {
        rollbackTran("");
    }

    /**
	 * Creates and instance of SqlWorker based on the connection default
	 * settings. For the details see ConnectionManager.
	 * 
	 * @param datasourceName
	 *            the alias of data source in one of property files
	 * @return an instance of ISqlWorker class
	 * @see ISqlWorker
	 * @see ConnectionManager
	 * @exception SQLException
	 *                in case of any error
	 */
	public static ISqlWorker createWorker(String datasourceName) throws SQLException
	{
		// Passing true makes any worker bound by beginTran on this thread the result, so the
		// caller's statements run inside that transaction.
		return createWorkerImpl(datasourceName,true);//and try to use the worker stored in ThreadLocal storage
	}

	public static ISqlWorker createSafeWorker(String datasourceName) throws SQLException {
		// Always builds a new worker, independent of any transaction bound to the thread.
		return createWorkerImpl(datasourceName,false);
	}

    /**
     * With useTLS set, a bound worker that still has a connection is returned as it is, even when
     * it is marked as in use, which is only logged. A bound worker without a connection is unbound
     * and a new, unbound worker is created instead. Without useTLS the thread-local slot is never
     * read.
     */
    private static ISqlWorker createWorkerImpl(String datasourceName,boolean useTLS) throws SQLException {

        if (useTLS) {
            // Get the worker for this database previously stored by caller (we are in same thread)
            BaseSqlWorker bworker = (BaseSqlWorker) ThreadLocalUtil.getTLS(makeKey(datasourceName));
            if (bworker != null) {
                // Only a warning with a stack trace; the same worker is still returned.
                if (bworker.isCurrentlyInUse()) {
                    logger.warn("The database worker for the current thread is currently in use!", new Exception());
                }
                // A bound worker whose connection is gone cannot run statements, so it is dropped
                // instead of being reused.
                if (bworker.getConnection() != null) {
                    return (bworker);
                } else {
                    logger.warn("A worker with null Connection was returned from TLS, discarding it.", new Exception());
                    ThreadLocalUtil.removeTLS(makeKey(datasourceName));
                }
            }
        }
        // Times the whole lookup, instantiation and runtime setup; the finally block ends the
        // timing on both success and failure.
        PerfUtil.actionStart(perf_Get_Conn);
        try {

            final IConnectionInfo connInfo = ConnectionManager.getConnInfo(datasourceName);
            // An unknown alias becomes a localized error. It is thrown inside the try, so the
            // catch below logs it and rethrows it as a new SQLException with the same message.
            if(connInfo == null) {
				IGlobalProvider gp = PortalSystem.getComponentProvider(IGlobalProvider.class);
				String errorMsg = gp.localizeMessage(Service.class, "POP.004.0114", new Object[]{datasourceName});
                throw new SQLException(errorMsg);
            }

            // The worker class comes from the connection info and is instantiated through its
            // no-argument constructor.
            final ISqlWorker worker = connInfo.getSqlWorkerClass().newInstance();

            worker.init(connInfo);
			// With shouldInit true, a runtime created for this call is initialised inside the
			// cache computation; a runtime already cached is attached as it is.
			worker.setDatabaseRuntime(determineDatabaseRuntime(connInfo, true));

            return (worker);
        } catch (Exception e) {
            // The original exception is logged here because the SQLException thrown next carries
            // only its localized message.
            logger.warn(e.getMessage(), e);
            throw new SQLException(e.getLocalizedMessage());
        } finally {
            PerfUtil.actionEnd(perf_Get_Conn);
        }
    }

    /**
     * Resolves the runtime of the default data source once and keeps it in s_databaseRuntime. init
     * is called on whatever instance the cache returns, whether it was created just now or earlier
     * by createWorker.
     */
    public static IDatabaseRuntime getDatabaseRuntime() {
        if (s_databaseRuntime == null) {
            final IConnectionInfo connInfo = ConnectionManager.getConnInfo("");
            // When the default data source has no connection info, nothing is cached and null is
            // returned, so a later call tries again.
            if (connInfo != null && s_databaseRuntime == null) {
                s_databaseRuntime = determineDatabaseRuntime(connInfo, false);
                if (s_databaseRuntime != null) {
					s_databaseRuntime.init();
                }
            }
        }
        return s_databaseRuntime;
    }

	/**
	 * computeIfAbsent runs the factory only when no runtime exists yet for the type string, so
	 * shouldInit matters only to the first caller of each type. Keys are case-sensitive, unlike
	 * getDefaultServerType: "oracle" creates an OracleDatabaseRuntime named "oracle", while
	 * "Oracle" hits the default branch.
	 */
	private static IDatabaseRuntime determineDatabaseRuntime(IConnectionInfo connInfo, boolean shouldInit) {

		return availableRuntimes.computeIfAbsent(connInfo.getServerType(), k -> {
			IDatabaseRuntime idr = null;

			switch (k) {
				case "ms":
					idr = new MSSQLDatabaseRuntime(k);
					break;
				case "sybase":
					idr = new SybaseDatabaseRuntime(k);
					break;
				case "oracle":
					idr = new OracleDatabaseRuntime(k);
					break;
				case "mysql":
					idr = new MySqlDatabaseRuntime(k);
					break;
				case "db2":
					idr = new DB2DatabaseRuntime(k);
					break;
				case "derby":
					idr = new DerbyDatabaseRuntime(k);
					break;
                case "postgresql":
                    idr = new PostgreSQLDatabaseRuntime(k);
                    break;

				default:
					// The exception leaves computeIfAbsent without storing an entry, so every
					// later call with that type throws again. Inside createWorkerImpl it surfaces
					// as an SQLException.
					throw new UnsupportedOperationException("Unknown server type: " + k);
			}
			if (shouldInit) {
				idr.init();
			}
			return idr;
		});
	}

	/**
	 * Current connection provider interface defines Connection entry point into
	 * JDBC layer.
	 * 
	 * @return the Connection object
	 * @see IConnectionProvider
	 */
	public static Connection getConnection() {
		// The empty alias selects the default data source.
		return getConnection("");
	}

	/**
	 * Current connection provider interface defines Connection entry point into
	 * JDBC layer.
	 * 
	 * @param datasource
	 *            the alias of data source in one of property files
	 * @return the Connection object
	 * @see IConnectionProvider
	 */
	public static Connection getConnection(String datasource) {

		// Goes straight to the connection provider and bypasses both workers and the thread-bound
		// transaction; the caller owns the returned connection and can close it with
		// releaseConnection.
		final IConnectionInfo connInfo = ConnectionManager.getConnInfo(datasource);
		return connInfo.getConnProvider().getConnection(connInfo);
	}

	/**
	 * Current connection provider releases any physical connection and/or
	 * statics (operation lasts for a long time usually)
	 * 
	 * @see IConnectionProvider
	 */
	public static void release() {
		// Asks every registered connection provider to release what it holds.
		final Iterator<IConnectionProvider> it = ConnectionManager.getConnProviders().iterator();
		while (it.hasNext()) {
			it.next().release();
		}
	}

	/**
	 * Release given connection.
	 * 
	 * @param conn
	 *            the Connection object
	 * @see IConnectionProvider
	 */
	public static void releaseConnection(Connection conn) {
		// Errors on close are ignored, so this method never throws SQLException.
		try {
			conn.close();
		} catch (SQLException ex) {
			// ignore
		}
	}

	/**
	 * Execute a plain script from a loaded file and splitted with the "GO" line
	 * (MSSQL)
	 * 
	 * @param fileName
	 *            the filename containing sql statements
	 * @exception SQLException
	 *                in case of any error in SQL statements or its execution
	 */
	public static void executeSqlScriptFile(String fileName) throws SQLException, ServerBusyException, DeadlockException {
        // Runs the file against the default data source with no argument substitution and stops at
        // the first error. The file's parent directory becomes the base for include commands, and
        // the text is decoded with StringTools.SYSTEM_ENCODING.
        Reader in = null;
        File baseFile = new File(fileName);
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(baseFile), StringTools.SYSTEM_ENCODING));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        }
        // An unreadable or missing file fails before any worker is created, with its message
        // wrapped in SQLException.
        executeSqlScriptDsn(in, new ScriptExecuteContext(baseFile.getParent(), false, "",Collections.EMPTY_MAP));
    }

    /**
     * Like the plain file variant, but adds the terminal and spool streams used by error reporting
     * and by the Oracle spool, termout and print commands, plus "&name" substitutions.
     */
    public static void executeSqlScriptFile(String fileName,PrintStream terminalWriter, PrintStream spoolWriter, boolean ignoreErrors, Map<String,String> args) throws SQLException,
            ServerBusyException, DeadlockException {
        Reader in = null;
        File baseFile = new File(fileName);
        try {
            in = new BufferedReader(new InputStreamReader(new FileInputStream(baseFile), StringTools.SYSTEM_ENCODING));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        }

        // The streams are set after construction because the argument constructor does not take
        // them; included scripts inherit them through copy.
        ScriptExecuteContext context = new ScriptExecuteContext(baseFile.getParent(), ignoreErrors,"",args);
        context.spoolWriter = spoolWriter;
        context.terminalWriter = terminalWriter;
        executeSqlScriptDsn(in,context);

    }

    public static void executeSqlScriptString(String script,String datasource) throws SQLException, ServerBusyException,
            DeadlockException {
        // A null argument map leaves the context's empty map in place, so no substitution happens.
        executeSqlScriptString(script, datasource, false, null);
    }
    public static void executeSqlScriptString(String script,String datasource, boolean ignoreErrors, Map<String, String> args) throws SQLException, ServerBusyException, DeadlockException {
        Reader in = null;
        try {
            in = new BufferedReader(new StringReader(script));
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        }
        // A null parent directory means an included file name is resolved as a plain path,
        // following java.io.File rules for a null parent.
        executeSqlScriptDsn(in, new ScriptExecuteContext(null, ignoreErrors,datasource, args));

    }

	/**
	 * Execute a plain script from a loaded file and splitted with the "GO" line
	 * (MSSQL)
	 * 
	 * @param fileName
	 *            the filename containing sql statements
	 * @param dataSourceName
	 *            the datasource (optional)
	 * @exception SQLException
	 *                in case of any error in SQL statements or its execution
	 */
    public static void executeSqlScriptFile(String fileName, String dataSourceName) throws SQLException, ServerBusyException, DeadlockException {
        Reader in = null;

		File baseFile = new File(fileName);
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(baseFile), StringTools.SYSTEM_ENCODING));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new SQLException(e.getMessage());
		}
        // Same as the default-source variant, but the named data source is used for the worker and
        // for any included scripts.
        executeSqlScriptDsn(in, new ScriptExecuteContext(baseFile.getParent(), false, dataSourceName,Collections.EMPTY_MAP));
	}

    /**
     * Holds the state of one script run: output flags that shell commands switch, the output
     * streams, the base directory for includes, the error mode, the data source name, the
     * substitution arguments with their compiled patterns, and the worker, which
     * executeSqlScriptDsn sets once it has one.
     */
    static class ScriptExecuteContext{
        boolean termOutOn = false;
        boolean spoolOn = false;
        PrintStream spoolWriter = null;
        PrintStream terminalWriter = null;
        String parentFile = null;
        boolean ignoreErrors = false;
        String dsn = null;
        Map<String,String> args = Collections.EMPTY_MAP; 
        /**
         * One compiled pattern per argument name, built once in the constructor so replaceVars
         * does not recompile for every batch.
         */
        Map<String,Pattern> argReplacements = new HashMap<String,Pattern>(); 
        ISqlWorker worker = null;

        public ScriptExecuteContext(String parentFile, boolean ignoreErrors, String dsn, Map<String,String> args) {
            this.parentFile = parentFile;
            this.ignoreErrors = ignoreErrors;
            this.dsn = dsn;
            if (args!=null) {
                this.args = args;
                Iterator<Map.Entry<String,String>> it = args.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String,String> entry = it.next();
                    String name = entry.getKey();
                    // Case-insensitive "&" plus the name. The name is inserted as regex text, not
                    // quoted, and there is no boundary after it; with args {schema=APP},
                    // "&SCHEMA.t" becomes "APP.t" and "&schemaX" becomes "APPX".
                    Pattern pattern = Pattern.compile("(?i)&"+name);
                    argReplacements.put(name, pattern);
                }
            }
        }
        /**
         * Used only by copy, which fills every field itself.
         */
        public ScriptExecuteContext(){
        }
        /**
         * The child shares the writers, the argument map and the compiled patterns by reference
         * but gets its own flag fields, so a spool or termout change inside an included script
         * does not change the parent. The worker is not copied; the child's own
         * executeSqlScriptDsn call sets it.
         */
        protected ScriptExecuteContext copy() {
        	ScriptExecuteContext result = new ScriptExecuteContext();
        	result.termOutOn = termOutOn;
        	result.spoolOn = spoolOn;
        	result.spoolWriter = spoolWriter;
        	result.terminalWriter = terminalWriter;
        	result.parentFile = parentFile;
        	result.ignoreErrors = ignoreErrors;
        	result.dsn = dsn;
        	result.argReplacements = argReplacements;
        	result.args = args;
            return result;
        }
        /**
         * Applies every argument in turn to the whole text, each replacement working on the result
         * of the one before; a name with no compiled pattern would fail the lookup below, which
         * the constructor prevents by compiling one per key.
         */
        public String replaceVars(String value) {
            // Replacement values are quoted, so "$" or "\" in a value is inserted literally.
            Iterator<Map.Entry<String,String>> it = args.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,String> entry = it.next();
                String varName = entry.getKey();
                String varValue = entry.getValue();
                Pattern varPattern = argReplacements.get(varName);
                Matcher matcher = varPattern.matcher(value);
                value = matcher.replaceAll(Matcher.quoteReplacement(varValue));
            }
            return value;
            }

    };
    /**
     * Creates the worker through createWorker, so a transaction bound by beginTran on this thread
     * and data source is reused, and try-with-resources closes the worker when the script ends or
     * fails. Each line either feeds the statement buffer or runs as a shell command, and a
     * delimiter flushes the buffer to executeSql.
     */
    protected static void executeSqlScriptDsn(Reader script,ScriptExecuteContext context) throws SQLException, ServerBusyException, DeadlockException {
        try {
            
            try(ISqlWorker worker = createWorker(context.dsn)){
                
                context.worker = worker;
                // The shell and the delimiter rules are picked from the worker's actual server
                // type, not from the data source name.
                ScriptShell scriptShell = ScriptShell.getInstance(worker.getServerType());
                SqlScriptor scriptor = new SqlScriptor(worker.getServerType());

                BufferedReader in = new BufferedReader(script);
                StringBuffer cmd = new StringBuffer();
                String line = null;
                String sqlBatch = null;
                line = in.readLine();
                while (line != null) {
                    // isDelimited must run before getDelimitedLine, because it computes the line
                    // with its delimiter removed and stores it in the scriptor.
                    boolean delimited = scriptor.isDelimited(context, line);
                    line = scriptor.getDelimitedLine();
                    boolean shellCommand = false;
                    // Shell commands are recognised only when no statement is being collected, so
                    // a line like "@x" in the middle of a statement stays part of the SQL.
                    if (cmd.toString().length()==0) {//let SQL commands have precedence if already collecting some.
                        shellCommand = scriptShell.shellCommand(context, line);
                    }
                    // Blank lines are never buffered, so a script with blank lines between
                    // statements yields no empty batches.
                    if (!scriptor.isEmptySql(line) && shellCommand==false) {
                        cmd.append(line);
                        cmd.append('\n');
                    }else {
                        // A shell command clears the buffer and cancels execution even if the
                        // scriptor also saw a delimiter on that line.
                        if (shellCommand) {
                            delimited = false;
                            cmd.setLength(0);
                        }
                    }
                    // For example, on Oracle the lines "insert into t" and "values (1);" build one
                    // batch that runs when the second line is read.
                    if (delimited) {
                        sqlBatch = cmd.toString();
                        executeSql(context, worker, scriptor, sqlBatch);
                        cmd.setLength(0);
                    }
                    line = in.readLine();

                }
                // Text left without a closing delimiter at end of input still runs as a final
                // batch.
                sqlBatch = cmd.toString();
                if (sqlBatch.length() > 0)
                    executeSql(context, worker, scriptor, sqlBatch);
            }
        } catch (IOException e) {
            // Read errors are logged and rethrown as SQLException with the same message.
            logger.error(e.getMessage(), e);
            throw new SQLException(e.getMessage());
        } finally {
            // The reader is closed on every path, which also covers the FileReader opened by an
            // include.
            try {
                script.close();
            } catch (Exception e) {//ignore
            }
        }
    }

    /**
     * Skips batches that are blank or a single comment, substitutes arguments before trimming,
     * then sends a batch whose lowercased text starts with "select " to executeQuery and
     * everything else to executeUpdate. For example, "  SELECT * FROM t\n" trims to "SELECT * FROM
     * t" and runs as a query.
     */
    private static void executeSql(ScriptExecuteContext context, ISqlWorker worker, SqlScriptor scriptor, String sqlBatch)
            throws SQLException {
        try {
            if (!scriptor.isEmptySql(sqlBatch)) {
                if (!scriptor.isComment(sqlBatch)) {
                    sqlBatch = context.replaceVars(sqlBatch);
                    sqlBatch = sqlBatch.trim();
                    if (sqlBatch.toLowerCase().startsWith("select ")) {
                        ResultSet rs = worker.executeQuery(sqlBatch);
                        // Query results are written only when spooling is on with a stream set, or
                        // when termout is on, in which case they go to standard output.
                        if (context.spoolOn && context.spoolWriter!=null) JdbcUtil.logResultSet(rs, context.spoolWriter);
                        if (context.termOutOn) JdbcUtil.logResultSet(rs,System.out);
                    } else {
                        worker.executeUpdate(sqlBatch);
                    }
                }
            }
        } catch (Exception e) {
            // Unless errors are ignored, the failing batch and stack trace go to both streams when
            // present, the error is logged and it is rethrown, which stops the script. With
            // ignoreErrors it is only logged at warn level and the loop continues.
            if (!context.ignoreErrors) {
                String error = "Execution of Sql statement failed: " + sqlBatch;
                if (context.terminalWriter!=null) {
                    context.terminalWriter.println(error);
                    e.printStackTrace(context.terminalWriter);
                }
                if (context.spoolWriter!=null) {
                    context.spoolWriter.println(error);
                    e.printStackTrace(context.spoolWriter);
                }
                logger.error("Execution of SQL statement failed: " + sqlBatch,e);
                throw new SQLException(e.getMessage());
            }else {
                logger.warn("Next SQL statement failed (ignored): " + sqlBatch,e);
            }
        }
    }
    /**
     * Each subclass supplies a regex that must match the whole line. matches returns the capture
     * groups in order, or null when the line is not this command.
     */
    abstract static class ShellFunction {
        Pattern matchPattern = null;
        public ShellFunction(String pattern) {
            matchPattern = Pattern.compile(pattern);
        }
        abstract void execute(ScriptExecuteContext context,String[] args) throws SQLException, DeadlockException, ServerBusyException;
        public String[] matches(ScriptExecuteContext context,String line) {
            Matcher matcher = matchPattern.matcher(line);
            if (matcher.matches()) {
                // A pattern without groups yields an empty array, not null, so a match is still
                // reported.
                String[] result = new String[matcher.groupCount()];
                for (int i=1;i<=matcher.groupCount();i++) {
                    result[i-1] = matcher.group(i);
                }
                return result;
            }
            return null;
        }
    }
    /**
     * Swallows Oracle SQL*Plus lines beginning with whenever, exit or set. It is added last, so
     * "set termout on" reaches TermOutScriptFunction first.
     */
    static class VoidScriptFunction extends ShellFunction {

        public VoidScriptFunction() {
            super("(?i)((whenever.*)|(exit)|(set.*))[\\r\\n]*");
        }

        @Override
        void execute(ScriptExecuteContext context, String[] args) {
            //execute void
        }
        
    }
    /**
     * Any argument other than "off", including a file name, turns spooling on. No file is opened
     * here; output goes to the stream the caller placed in the context.
     */
    static class SpoolScriptFunction extends ShellFunction {

        public SpoolScriptFunction() {
            super("(?i)spool(.*)");
        }

        @Override
        public void execute(ScriptExecuteContext context,String[] args) {
            if (!StringTools.isEmpty(args[0])) {
                if (args[0].trim().equalsIgnoreCase("off")){
                    context.spoolOn = false;
                }else {
                    context.spoolOn = true;
                }
            }else {//no "off" nor filename passed, assume enabling spool
                context.spoolOn = true;
            }
        }
        
    }
    /**
     * Only "set termout on" or "off" match, case-insensitively, with exactly one space between the
     * words; other spacing falls through to the set catch-all.
     */
    static class TermOutScriptFunction extends ShellFunction {

        public TermOutScriptFunction() {
            super("(?i)set termout (on|off)");
        }

        @Override
        public void execute(ScriptExecuteContext context,String[] args) {
            if (StringTools.notEmpty(args[0]) && args[0].equalsIgnoreCase("on")) {
                context.termOutOn = true;
            }else if (args[0].equalsIgnoreCase("off")) {
                context.termOutOn = false;
            }
        }
        
    }
    /**
     * The group holds the text after "print" and any spaces. It is written, with arguments
     * substituted, to standard output when termout is on and a terminal stream exists, and to the
     * spool stream when spooling is on.
     */
    static class PrintScriptFunction extends ShellFunction {

        public PrintScriptFunction() {
            super("(?i)print[ ]*(.*)");
        }

        @Override
        public void execute(ScriptExecuteContext context, String[] args) {
            if (context.termOutOn && context.terminalWriter!=null) {
                if (args.length>0) {
                    System.out.println(context.replaceVars(args[0]));
                }else {
                    System.out.println();
                }
            }
            if (context.spoolOn && context.spoolWriter!=null ) {
                if (args.length>0) {
                    context.spoolWriter.println(context.replaceVars(args[0]));
                }else {
                    context.spoolWriter.println();
                }
            }
        }
        
    }

    static class IncludeScriptFunction extends ShellFunction {
        protected IncludeScriptFunction(int dbServerType) {
            // 1 = MS SQL Server; group(1) is the "@" prefix, group(2) the file name
            super(dbServerType==ISqlWorker.SERVERTYPE_MSSQL ? "(?i)(@{1,2})include (.+)" : "(?i)(@{1,2})(.+)");
        }
        
        @Override
        void execute(ScriptExecuteContext context, String[] args) throws SQLException, DeadlockException, ServerBusyException {
            //here we've matched an "@filename" that should be executed.
            String fileName = args[1];
            // The name is resolved against the directory of the including script, or taken as a
            // plain path when the script came from a string.
            File includeFile = new File(context.parentFile, fileName);
            // The include runs with a copy of the context, so its flag changes stay local while
            // the streams and arguments are shared.
            ScriptExecuteContext childContext = context.copy();
            try {
                // The include opens a new worker for the same data source, so it does not share
                // the parent's statement batch; a missing file fails the script unless errors are
                // ignored, in which case it is printed to stderr and skipped.
                executeSqlScriptDsn(new FileReader(includeFile), childContext);
            } catch (FileNotFoundException e) {
                // A missing file fails the script unless errors are ignored, in which case the
                // trace goes to standard error and the script continues.
                if (!context.ignoreErrors) {
                    throw new SQLException(e.getMessage());
                }
                e.printStackTrace();
            }
        }
    }

    static class CallScriptFunction extends ShellFunction {
        protected CallScriptFunction() {
            super("(?i)@call (.+)");
        }

        @Override
        void execute(ScriptExecuteContext context, String[] args) throws SQLException, DeadlockException, ServerBusyException {
            String storedProcName = args[0];
            context.worker.executeQueryProcResult(storedProcName, null);
        }
    }

    /**
     * The four listed server types share static shells; any other type gets a new empty shell, so
     * none of its lines are treated as shell commands. Function order matters because the first
     * match wins.
     */
    static class ScriptShell {
        // server type codes: 1 = MS SQL Server, 2 = Oracle, 4 = DB2, 9 = Derby
        static ScriptShell sqlServerShell = new ScriptShell(ISqlWorker.SERVERTYPE_MSSQL);
        static ScriptShell oracleShell = new ScriptShell(ISqlWorker.SERVERTYPE_ORACLE);
        static ScriptShell db2Shell = new ScriptShell(ISqlWorker.SERVERTYPE_DB2);
        static ScriptShell derbyShell = new ScriptShell(ISqlWorker.SERVERTYPE_DERBY);

        static ScriptShell getInstance(int dbServerType) {
            if (dbServerType == ISqlWorker.SERVERTYPE_MSSQL) return sqlServerShell;
            if (dbServerType == ISqlWorker.SERVERTYPE_ORACLE) return oracleShell;
            if (dbServerType == ISqlWorker.SERVERTYPE_DB2) return db2Shell;
            if (dbServerType == ISqlWorker.SERVERTYPE_DERBY) return derbyShell;

            // An empty shell makes every line count as SQL.
            return new ScriptShell();
        }
        
        List<ShellFunction> functions = new ArrayList<ShellFunction>();
        private ScriptShell() {
            //empty shell, no functions at all
        }
        private ScriptShell(int dbServerType) {
            // Call is registered before Include so "@call x" is not read as including a file named
            // "call x".
            functions.add(new CallScriptFunction());    //common to all server types
            functions.add(new IncludeScriptFunction(dbServerType));
            if (dbServerType==ISqlWorker.SERVERTYPE_ORACLE) {
                // a subset of sqlplus commands for Oracle
                functions.add(new SpoolScriptFunction());
                functions.add(new TermOutScriptFunction());
                functions.add(new PrintScriptFunction());
                functions.add(new VoidScriptFunction());
            }
        }
        /**
         * Tries the functions in order, runs only the first that matches, and reports whether one
         * matched.
         */
        boolean shellCommand(ScriptExecuteContext context, String line) throws SQLException, DeadlockException, ServerBusyException {
            for (int i = 0; i < functions.size(); i++) {
                ShellFunction function = functions.get(i);
                String[] args = function.matches(context, line);
                if (args != null) {
                    function.execute(context, args);
                    return true;
                }
            }
            return false;
        }
    }
    /**
     * Keeps state across lines. When a line opens a block, such as CREATE PROCEDURE, BEGIN or
     * DECLARE, semicolon splitting is switched off so the body stays in one batch; only a leading
     * "/" then ends it, and any delimiter switches splitting back on. m_line holds the last line
     * with its delimiter removed.
     */
    static class SqlScriptor {
        /**
         * Keywords in one entry must appear in this order, the first at the start of the trimmed
         * line; "create or replace procedure p" matches the CREATE, PROCEDURE entry.
         */
        protected static String[][] semicolon_keywords = { { "CREATE", "PROCEDURE" }, { "CREATE", "PACKAGE" }, { "CREATE", "TRIGGER" }, { "CREATE", "FUNCTION" }, { "BEGIN" }, { "DECLARE" } };

        // server type codes: 1 = MS SQL Server, 2 = Oracle, 4 = DB2, 8 = MySQL, 9 = Derby
        protected int m_serverType = ISqlWorker.SERVERTYPE_MSSQL;
        protected boolean m_bSemicolonDelimiter = true;
        protected String m_line = "";

        public SqlScriptor(int serverType) {
            m_serverType = serverType;
        }

        public boolean isDelimited(ScriptExecuteContext context, String line) {
            // Block detection runs only for these four types; for other non-MS SQL types the
            // semicolon flag stays on, so every semicolon splits.
            if (m_serverType == ISqlWorker.SERVERTYPE_ORACLE || m_serverType == ISqlWorker.SERVERTYPE_MYSQL || m_serverType == ISqlWorker.SERVERTYPE_DB2 || m_serverType == ISqlWorker.SERVERTYPE_DERBY) {
                m_bSemicolonDelimiter &= !lineStartsWith(line, semicolon_keywords);
            }
            boolean result = false;
            // 1. In MS SQL Server dataxxxxx.sql files, "GO" is a delimiter...
            if (m_serverType == ISqlWorker.SERVERTYPE_MSSQL) {
                // On MS SQL Server only a line that is exactly GO, in any case and ignoring
                // surrounding whitespace, ends the batch, and that line contributes no text.
                result = line.trim().equalsIgnoreCase("GO");
                m_line = result ? "" : line;
            } else {
                int idx = 0;
                // Text after the first semicolon is dropped: "insert into t values(1); -- x"
                // becomes "insert into t values(1)".
                if (m_bSemicolonDelimiter && (idx = line.indexOf(";")) >= 0) // We
                                                                             // do
                                                                             // actually
                                                                             // mean
                                                                             // semicolon
                                                                             // on
                                                                             // Oracle,
                                                                             // MySQL,
                                                                             // IBM
                                                                             // DB2
                {
                    result = true;
                    m_line = line.substring(0, idx);
                } else if ((idx = line.indexOf("/")) == 0) // Slash is a
                                                            // delimiter in
                                                            // Oracle, MySQL,
																// IBM DB2
                {
                    // may be slash is simbol, not delimiter
                    if (!(idx > 0 && line.charAt(idx - 1) == '*' || idx < line
                            .length() - 1 && line.charAt(idx + 1) == '*')) {
                        result = true;
                        m_line = line.substring(0, idx);
                    } else {
                        m_line = line;
                    }
                } else {
                    m_line = line;
                }
            }
            // Any delimiter turns semicolon splitting back on for the next statement.
            if (result)
                m_bSemicolonDelimiter = true;
            return result;
        }

        public String getDelimitedLine() {
            return m_line;
        }

        /**
         * Only newline, carriage return and space count as blank; a tab or any other character
         * makes the text non-empty.
         */
        public boolean isEmptySql(String sql) {
            boolean empty = true;
            // Quick and dirty hack to check if there is actual SQL in the
            // batch.
            for (int i = 0; i < sql.length(); i++) {
                char c = sql.charAt(i);
                if (c != '\n' && c != '\r' && c != ' ') {
                    empty = false;
                    break;
                }
            }
            return empty;
        }

        public boolean isComment(String line) {
            line = line.trim();
            return (line.startsWith("/*") && line.endsWith("*/")) || (line
                    .indexOf("\n") < 0 && (m_serverType == ISqlWorker.SERVERTYPE_MSSQL && line.startsWith("--") || m_serverType == ISqlWorker.SERVERTYPE_ORACLE
                    && line.startsWith("//") || m_serverType == ISqlWorker.SERVERTYPE_DB2 && line.startsWith("--")));
        }

        /**
         * Works on the trimmed, uppercased line. Each later keyword is searched from the start
         * position of the previous one, not after its end, so "BEGINNING" also matches the BEGIN
         * entry.
         */
        protected boolean lineStartsWith(String line, String[][] keywords) {
            String checkLine = line.trim().toUpperCase();

            for (int i = 0; i < keywords.length; i++) {
                int baseIdx = 0;
                boolean match = true;
                for (int j = 0; j < keywords[i].length; j++) {
                    baseIdx = checkLine.indexOf(keywords[i][j], baseIdx);
                    if (baseIdx < 0 || j == 0 && baseIdx > 0) {
                        match = false;
                        break;
                    }
                }
                if (match)
                    return true;
            }

            return false;
        }

    }
}
