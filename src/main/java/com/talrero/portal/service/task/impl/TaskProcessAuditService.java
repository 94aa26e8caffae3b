/*
 * Locates or registers a database pool for the ProcessAudit schema, then uses it to ask whether a
 * business process is archived and to write task status records for processes. A single pool check
 * (initProcessAuditPool) tries, in order, an existing "ProcessAudit" pool, the default pool if it
 * can query PRA_PROCESS, and a JDBC config fetched from a remote service when the monitor product
 * URI resolves. The check leaves shared state in poolInitialized and poolName, which both
 * isProcessArchived and logTaskAudit read after forcing the check. When no pool is available,
 * those methods log a one-time warning and fall back to permissive defaults.
 */
package com.talrero.portal.service.task.impl;

import com.zallador.caf.shared.task.SharedTaskConstants;
import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.bpm.process.impl.BpmStepStatusChange;
import com.talrero.caf.common.CipherUtil;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.IContextProvider;
import com.talrero.portal.bizPolicy.command.sql.RegisterDataSource;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.sql.IConnectionInfo;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.core.BaseSqlWorker;
import com.talrero.portal.service.sql.core.ConnectionManager;
import com.talrero.portal.service.sql.core.provider.pool.PooledConnectionProvider;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskProcessAuditService;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.io.StringOutputStream;
import com.wm.app.b2b.client.Context;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskProcessAuditService extends BaseComponent implements ITaskProcessAuditService
{
	/**
	 * Maps each accepted JDBC driver class to a URL regex; the shown code consults only the keys,
	 * to reject any other driver.
	 */
	static Map<String, String> supportedDrivers = new HashMap<String, String>();

	// URL patterns of the supported JDBC drivers
	static
	{
		supportedDrivers.put("com.wm.dd.jdbc.db2.DB2Driver", "(?i)jdbc:wm:db2://([-A-Za-z0-9\\.]*):(\\w*);DatabaseName=(\\w*)(;MaxPooledStatements=100)?");
		supportedDrivers.put("com.wm.dd.jdbc.sqlserver.SQLServerDriver",
				"(?i)jdbc:wm:sqlserver://([-A-Za-z0-9\\.]*):(\\w*);DatabaseName=(\\w*)(;SelectMethod=(cursor|direct))?(;MaxPooledStatements=100)?");
		supportedDrivers.put("com.wm.dd.jdbc.oracle.OracleDriver", "(?i)jdbc:wm:oracle://([-A-Za-z0-9\\.]*):(\\w*);SID=(\\w*)(;MaxPooledStatements=100)?");
		supportedDrivers.put("oracle.jdbc.driver.OracleDriver", "(?i)jdbc:oracle:thin:@(\\w*):(\\w*):(\\w*)");
	}
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	private static final String MONITOR_PRODUCT_ALIAS = "webm.product.monitor";
	/**
	 * System property that enables the task process audit.
	 */
	public static final boolean TASK_PRT_AUDIT_ENABLED = Boolean.parseBoolean(System.getProperty("task.prt.audit.enabled", "false"));

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
	}

	/**
	 * Null means the pool check has not finished yet; once TRUE or FALSE is set, the check is not
	 * repeated.
	 */
	protected Boolean poolInitialized = null;

	/**
	 * Pool name handed to DataManager.createWorker: "ProcessAudit" for a registered pool, "" for
	 * the default pool, null before a successful check.
	 */
	protected String poolName = null;

	@Override
	public String getProcessAuditPoolName()
	{
		return poolName;
	}

	@Override
	public boolean isProcessAuditPoolInitialized()
	{
		initProcessAuditPool();
		// Maps the unchecked state (null) to false.
		return poolInitialized != null ? poolInitialized : false;
	}

	/**
	 * The IS NULL filter is there only to see whether the table is queryable.
	 */
	protected static final String TEST_PROCESS_AUDIT_SQL = "SELECT INSTANCEID FROM PRA_PROCESS WHERE INSTANCEID IS NULL";

	/**
	 * Synchronized so that concurrent callers run the check and registration once; later calls
	 * return immediately because poolInitialized is no longer null.
	 */
	public synchronized void initProcessAuditPool()
	{
		// only check once, a restart is needed to repeat these checks
		if (poolInitialized != null)
			return;
		try
		{
			// An already defined pool with this name is used directly, with no further checks.
			boolean poolExists = ConnectionManager.getConnInfo("ProcessAudit") != null;
			if (poolExists)
			{
				poolInitialized = Boolean.TRUE;
				poolName = "ProcessAudit";
				return;
			}

			Properties params = null;
			String serverType = null;

			// get default pool (we don't know the name).
			try (ISqlWorker worker = DataManager.createWorker())
			{
				// Throws if the default pool lacks the PRA_PROCESS table, which sends control to
				// the fallback branch below.
				worker.executeQuery(TEST_PROCESS_AUDIT_SQL);
				// we would get exception before reaching this if TEST_PROCESS_AUDIT_SQL failed
				worker.close();

				// DEFAULT DB Pool is ready
				IConnectionInfo connInfo = ConnectionManager.getConnInfo("");
				params = connInfo.getParams();

				serverType = connInfo.getServerType();
				// Registers the default pool's own parameters as a "ProcessAudit" data source,
				// then records "" so that later workers use the default pool.
				registerPool(serverType, params);
				poolInitialized = Boolean.TRUE;
				poolName = "";
			}
			catch (Exception e1)
			{
				// we get here if the default pool could not be used for ProcessAudit
				logger.debug("Did not find ProcessAudit schema in default db pool");

				// Set before any early return so that every fallback outcome except a successful
				// registerPool leaves the state at FALSE, and the check is not retried.
				poolInitialized = Boolean.FALSE;

				// the ProcessAudit JDBC config is only looked up when the monitor product is present
				if (PortalSystem.getPortalSystem().acquireURI(MONITOR_PRODUCT_ALIAS) == null)
					return;

				Context peContext = TaskHelper.getISContext(SharedTaskConstants.TaskEngineConfigIS.PE);
				Map<String, Object> result = TaskHelper.invokeService(peContext, "wm.task.taskclient:getProcessAuditJDBCConfig", null);
				String url = ((String) result.get("url")).trim();
				String user = (String) result.get("user");
				String password = (String) result.get("password");
				String driver = (String) result.get("driver");
				if (StringTools.isEmpty(url))
				{
					logger.debug("No JDBC Pool configured for ProcessAudit");
					return;
				}
				if (!supportedDrivers.containsKey(driver))
				{
					logger.debug("IS ProcessAudit Store uses unsupported driver: " + driver);
					return;
				}
				// The stored password may be encrypted; the pool needs the plain value.
				if (CipherUtil.isEncrypted(password))
					password = CipherUtil.decrypt(password);

				// Every driver that passed the supportedDrivers check maps to one of three server
				// types, so serverType is never left null here.
				if (driver.equals("com.wm.dd.jdbc.oracle.OracleDriver") || driver.equals("oracle.jdbc.driver.OracleDriver"))
				{
					serverType = "oracle";
				}
				else if (driver.equals("com.wm.dd.jdbc.sqlserver.SQLServerDriver"))
				{
					serverType = "ms";
				}
				else if (driver.equals("com.wm.dd.jdbc.db2.DB2Driver"))
				{
					serverType = "db2";
				}
				// params is non-null only if the default-pool branch failed after reading its
				// settings (for example, inside registerPool); the keys below then replace those
				// settings.
				if (params == null)
					params = new Properties();
				params.put("USER", user);
				params.put("PASSWORD", password);
				params.put("URL", url);
				params.put("DRIVER", driver);
				params.put("pool.size.max", "10");
				params.put("pool.size.min", "2");
				params.put("pool.timeout.idle", "60000");
				params.put("pool.cleanup.period", "2000");
				// The probe query doubles as the pool's test statement, so pooled connections are
				// validated against the audit table.
				params.put("TESTSQL", TEST_PROCESS_AUDIT_SQL);

				registerPool(serverType, params);
				return;
			}
		}
		catch (Exception e)
		{
			// An exception thrown before poolInitialized is set (for example, from the first
			// getConnInfo) leaves it null, so the next call repeats the whole check.
			logger.warn("Could not obtain ProcessAudit pool information: " + e.getMessage(), e);
		}
	}

	/**
	 * Serializes params in Properties text form and registers them under "ProcessAudit"; on
	 * success it marks the pool ready under that name.
	 */
	protected void registerPool(String serverType, Properties params) throws Exception
	{
		StringOutputStream so = new StringOutputStream();
		params.store(so, "");

		IContextProvider cp = PortalSystem.getComponentProvider(IContextProvider.class);

		IContext context = cp.acquireContext(true);
		IThingID userID = context.getUserID();
		try
		{
			// pool registration is admin command.
			IThingID adminUserID = userID.getMetaContext().getUserService().getAdminUserID();
			// Temporarily switches the context to the admin user because registration requires
			// admin rights.
			context.setUserID(adminUserID);

			RegisterDataSource registerDataSource = new RegisterDataSource();
			registerDataSource.registerDataSource(context, "ProcessAudit", "ProcessAudit", false, serverType, BaseSqlWorker.class.getName(),
					PooledConnectionProvider.class.getName(), so.toString());
			poolInitialized = Boolean.TRUE;
			poolName = "ProcessAudit";
		}
		finally
		{
			// Restores the caller's user even if registration throws, so the context never keeps
			// the admin identity.
			context.setUserID(userID);
		}
	}

	/**
	 * Static, so the warning lines are printed once per loaded class, across all instances.
	 */
	static boolean reportedPoolWarning = false;

	static void reportProcessAuditPoolWarning()
	{
		if (!reportedPoolWarning)
		{
			reportedPoolWarning = true;
			Logger logger = LoggerFactory.getLogger(TaskProcessAuditService.class);
			logger.warn("ProcessAudit pool is not defined. ProcessAudit pool is required for:");
			logger.warn("Logging of Task Audit for Monitoring of business processes");
			logger.warn("Task Deletion rule to check if process is archived. Without this check the task may be deleted before the process owning the task is completed");
		}
	}

	/**
	 * Returns true whenever the answer cannot be checked (no process ID or no pool), which lets
	 * task deletion go ahead; otherwise the stored procedure decides.
	 */
	@Override
	public boolean isProcessArchived(String processID) throws PortalException
	{
		if (StringTools.isEmpty(processID))
			return true; // if not bizprocess do allow delete

		if (!isProcessAuditPoolInitialized())
		{
			reportProcessAuditPoolWarning();
			logger.debug("ProcessAudit pool is not initialized. Could not check if process is archived");
			return true;
		}
		try (ISqlWorker worker = DataManager.createWorker(poolName))
		{
			// Only processID goes in; result[0] holds the procedure's single BOOLEAN output.
			Object result[] = worker.executeQueryProcOut("spIsProcessArchived", new Object[] { processID }, new int[] { Types.BOOLEAN });
			return (Boolean) result[0];
		}
		catch (Exception e)
		{
			throw new PortalException(e);
		}
	}

	/**
	 * Records a status change only when the system property is on, the task belongs to a process,
	 * the task does not opt out, and a pool is available; the checks run in that order.
	 */
	@Override
	public void logTaskAudit(IURI principalURI, ITask task, int status) throws PortalException
	{
		if (!TASK_PRT_AUDIT_ENABLED)
			return; // by default we do not support task audit feature

		// Runs the pool check even for tasks that are not in a process, so the first audited call
		// settles the pool state.
		initProcessAuditPool();

		String processInstanceID = task.getProcessInstanceID();
		if (StringTools.isEmpty(processInstanceID))
			return; // only log events for processes

		// Boolean.valueOf(String) yields true only for "true" ignoring case, so any other
		// attribute value disables the audit for this task.
		Boolean taskAuditEnabled = Boolean.valueOf(task.getAttributes().get("_taskAuditEnabled").toString()); // not null
		if (null != taskAuditEnabled && taskAuditEnabled == false)
		{
			// task audit is disabled for this task
			return;
		}

		if (!isProcessAuditPoolInitialized())
		{
			reportProcessAuditPoolWarning();
			logger.debug("ProcessAudit pool is not initialized. Process state won't be logged");
			return;
		}

		try
		{
			// Failures while writing the record are logged and swallowed so that the task
			// operation which triggered the audit still completes.
			IBpmProcessManager processManager = BpmProcessManagerFactory.getBpmProcessManager("sysadmin");
			IBpmStepStatusChange statusChangeModel = new BpmStepStatusChange(task, principalURI, status);
			processManager.createStatusRecord(statusChangeModel);
		}
		catch (Exception e)
		{
			logger.warn(e.getMessage(), e); // do not stop execution
		}
	}
}
