/*
 * Loads, caches, saves and deletes BPM process instances and process definitions against the
 * process-audit datasource through stored procedures. The static init registers those procedures,
 * installs a factory that builds this manager and picks up two shared timed caches. When no cache
 * manager exists, the caches stay null and every read loads straight from the database. Delete,
 * update and cache-miss load of one ID synchronize on the interned ID string, and getProcess also
 * reads cache hits under that lock. Objects handed to callers and objects placed in a cache are
 * clones, so neither side can change the other's copy.
 */
package com.talrero.bpm.process.impl;

import com.zallador.mws.osgi.MWSServiceHelper;
import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.BpmProcessSearchQuery;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessDefinition;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.bpm.process.impl.db.common.CreateStepStatusChange;
import com.talrero.bpm.process.impl.db.common.DeleteProcess;
import com.talrero.bpm.process.impl.db.common.DeleteProcessDefinition;
import com.talrero.bpm.process.impl.db.common.LoadProcess;
import com.talrero.bpm.process.impl.db.common.LoadProcessCustomFields;
import com.talrero.bpm.process.impl.db.common.LoadProcessDefinition;
import com.talrero.bpm.process.impl.db.common.LoadProcessErrors;
import com.talrero.bpm.process.impl.db.common.LoadProcessSteps;
import com.talrero.bpm.process.impl.db.common.LoadProcessTransitions;
import com.talrero.bpm.process.impl.db.common.SaveProcess;
import com.talrero.bpm.process.impl.db.common.SaveProcessCustomFields;
import com.talrero.bpm.process.impl.db.common.SaveProcessDefinition;
import com.talrero.bpm.process.impl.db.common.SaveProcessErrors;
import com.talrero.bpm.process.impl.db.common.SearchProcesses;
import com.talrero.portal.mech.task.ITaskHelper;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Implementation of IBpmProcessManager
 */
public class BpmProcessManager implements IBpmProcessManager
{
	/**
	 * Set by the one-argument constructor and by the subclass constructor; the no-argument
	 * constructor leaves it null.
	 */
	protected String user;
	
	/**
	 * Static and therefore shared by every manager instance and by the subclass, whose init
	 * assigns the same fields; null until init finds a cache manager and again after shutdown, and
	 * every method checks for null before using them.
	 */
	static ITimedCache processInstanceCache;
	static ITimedCache processDefinitionCache;
	
	/**
	 * Registers the stored-procedure objects with the database runtime, then installs the factory
	 * and looks up the caches; a later init or shutdown reassigns the factory and cache fields.
	 */
	public static void init()
	{
		DataManager.getDatabaseRuntime().registerStoredProcedure(new CreateStepStatusChange());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessDefinition());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SaveProcessDefinition());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new DeleteProcessDefinition());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SaveProcess());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new DeleteProcess());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SaveProcessCustomFields());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcess());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessCustomFields());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessSteps());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessTransitions());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SearchProcesses());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessErrors());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SaveProcessErrors());
		// Anonymous factory: each createBpmProcessManager call builds a new BpmProcessManager
		// bound to the given user.
		BpmProcessManagerFactory.setFactoryImpl(new BpmProcessManagerFactory.IBpmProcessManagerFactory()
												{
													public IBpmProcessManager createBpmProcessManager(String user)
													{ 
														return new BpmProcessManager(user); 
													}
												});
		ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
		// Without a cache manager both cache fields keep their previous value, which is null
		// unless an earlier init set them.
		if (cacheManager != null)
		{
			processInstanceCache = (ITimedCache)cacheManager.getCache("BpmProcessInstanceCache");
			processDefinitionCache = (ITimedCache)cacheManager.getCache("BpmProcessDefinitionCache");
		}		
	}
	
	/**
	 * Drops the cache references, so later calls on existing managers take the uncached load path,
	 * and clears the factory.
	 */
	public static void shutdown()
	{
		processInstanceCache = null;
		processDefinitionCache = null;
		BpmProcessManagerFactory.setFactoryImpl(null);
	}
	
	public BpmProcessManager(String user)
	{
		this.user = user;
	}
	public BpmProcessManager()
	{
	}
	
	/**
	 * @return user string
	 */
	public String getUser()
	{
		return this.user;
	}

	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#createProcessDefinition()
	 */
	public IBpmProcessDefinition createProcessDefinition()
	{
		return new BpmProcessDefinition(this);
	}
	
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#deleteProcess(java.lang.String)
	 */
	public void deleteProcess(String processID) throws Exception
	{
		// String.intern returns one canonical instance per distinct value, so every thread holding
		// an equal ID locks the same monitor; locking the caller's own string would not exclude a
		// second caller holding an equal but distinct string.
		processID = processID.intern();
		synchronized(processID) // MUST synchronize on the same instance which is used by updateProcess
		{
			// The cache entry is flushed and the database row is deleted under the same lock, so a
			// concurrent getProcess cannot load the row and cache it again in between.
			if (processInstanceCache != null)
			{
				ICacheKey cacheKey = processInstanceCache.createKey(processID);
				processInstanceCache.flush(cacheKey);
			}
		
			// try-with-resources closes the worker even when the procedure call throws;
			// getDatasource throws a RuntimeException first if the audit pool is not initialized,
			// after the cache entry has already been flushed.
			try (ISqlWorker worker = DataManager.createWorker(getDatasource()))
			{
				worker.executeUpdateProc("spDeleteProcess", new Object[] { processID });
			}
		}
	}
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#deleteProcessDefinition(java.lang.String)
	 */
	public void deleteProcessDefinition(String processDefID) throws Exception
	{
		// Interned for the same reason as in deleteProcess. The definition lock is shared with
		// updateProcessDefinition and with the cache-miss load in getProcessDefinition.
		processDefID = processDefID.intern();
		synchronized(processDefID) // MUST synchronize on the same instance which is used by updateProcessDefintion
		{
			if (processDefinitionCache != null)
			{
				ICacheKey cacheKey = processDefinitionCache.createKey(processDefID);
				processDefinitionCache.flush(cacheKey);
			}
		
			try (ISqlWorker worker = DataManager.createWorker(getDatasource()))
			{
				worker.executeUpdateProc("spDeleteProcessDefinition", new Object[] { processDefID });		
			}
		}
		
	}
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#updateProcessDefinition(com.talrero.bpm.process.IBpmProcessDefinition)
	 */
	public void updateProcessDefinition(IBpmProcessDefinition processDef) throws Exception
	{
		// Locks on the interned ID, so a concurrent delete or cache-miss load of this definition
		// waits until the save and cache refresh finish.
		String processDefID = processDef.getID().intern();
		synchronized(processDefID) // MUST synchronize on the same instance which is used by deleteProcessDefinition
		{
			((BpmProcessDefinition)processDef).save();
			if (processDefinitionCache != null)
			{
				// The cache receives a clone made after the save, so later changes the caller
				// makes to its own object do not reach the cached copy.
				processDef = (IBpmProcessDefinition)((BpmProcessDefinition)processDef).clone();
				ICacheKey cacheKey = processDefinitionCache.createKey(processDef.getID());
				processDefinitionCache.put(cacheKey, 0, processDef);
				processDefinitionCache.update(cacheKey);
			}
		}		
	}
	
	/**
	 * Returns a copy of the process definition, served from the cache when available.
	 */
	public IBpmProcessDefinition getProcessDefinition(String processDefID) throws Exception
	{
		// On a cache miss the load and put run under the per-ID lock shared with
		// updateProcessDefinition and deleteProcessDefinition.
		BpmProcessDefinition processDef;
		if (processDefinitionCache != null)
		{
			ICacheKey cacheKey = processDefinitionCache.createKey(processDefID);
			ICacheEntry entry = processDefinitionCache.getEntry(cacheKey);
			// A hit is read without taking the lock; only the miss path below loads and stores
			// under it.
			if (entry != null && entry.getIsValid())
			{
				processDef = (BpmProcessDefinition)entry.getValue();
			}
			else
			{
				synchronized(processDefID.intern()) // MUST synchronize on the same instance which is used by updateProcessDefinition
				{
					processDef = new BpmProcessDefinition(this, processDefID);
					processDef.load();
					processDefinitionCache.put(cacheKey, 0, processDef);
				}
			}
			// Both hit and miss return a clone, so callers never hold the instance stored in the
			// cache.
			processDef = (BpmProcessDefinition)processDef.clone(); 
		}
		else
		{
			// No cache: every call loads a fresh definition from the database.
			processDef = new BpmProcessDefinition(this, processDefID);
			processDef.load();
		}		
		return processDef;
	}

	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#createProcess(java.lang.String)
	 */
	public IBpmProcess createProcess(String processDefID) throws Exception
	{
		return new BpmProcess(this, processDefID);
	}
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#createSubprocess(java.lang.String,java.lang.String,java.lang.String,short)
	 */
	public IBpmProcess createSubprocess(String processDefID, String parentProcessID, String parentStepID, short parentInstanceIteration) throws Exception
	{
		return new BpmProcess(this, processDefID, parentProcessID, parentStepID, parentInstanceIteration);
	}

	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#getProcess(java.lang.String)
	 */
	public IBpmProcess getProcess(String processID) throws Exception
	{
		BpmProcess process;
		// Unlike getProcessDefinition, the whole lookup, including cache hits, runs under the
		// per-ID lock.
		processID = processID.intern();
		synchronized(processID)
		{
			if (processInstanceCache != null)
			{
				ICacheKey cacheKey = processInstanceCache.createKey(processID);
				ICacheEntry entry = processInstanceCache.getEntry(cacheKey);
				if (entry != null && entry.getIsValid())
				{
					process = (BpmProcess)entry.getValue();
				}
				else
				{
					// Cache miss or invalid entry: load by ID and store the loaded instance, which
					// is then cloned below.
					process = new BpmProcess(this);
					process.setID(processID);				
					process.load();
					processInstanceCache.put(cacheKey, 0, process);
				}			
				process = (BpmProcess)process.clone();
			}
			else
			{
				process = new BpmProcess(this);
				process.setID(processID);
				process.load();
			}
		}
		return process;
	}
	
	/**
	 * Runs the process search and loads up to the query's maximum number of matching processes.
	 */
	public List<IBpmProcess> searchProcesses(BpmProcessSearchQuery searchQuery) throws Exception
	{
		try (ISqlWorker worker = DataManager.createWorker(getDatasource()))
		{
			ResultSet rs = worker.executeQueryProcResult("spSearchProcesses", new Object[] { searchQuery });
			// A negative maximum means no limit; zero yields an empty list because the loop test
			// fails before any row is read.
			int maxResults = searchQuery.getMaxResults();
			if (maxResults < 0)
				maxResults = Integer.MAX_VALUE;
			// Initial capacity is capped at 1000, so an unlimited query does not preallocate
			// Integer.MAX_VALUE slots.
			List<IBpmProcess> result = new ArrayList<IBpmProcess>(Math.min(1000, maxResults));
			// The count is tested before rs.next(), so once the limit is reached no further row is
			// fetched; with maxResults 2 the test sees 2 and 1, reads two rows, then sees 0 and
			// stops.
			while (maxResults-- > 0 && rs.next())
			{
				// Only the first column, the trimmed process ID, is used; each process is then
				// loaded through getProcess, so cached instances are reused, each result is a
				// separate clone, and a subclass override of getProcess applies here too.
				String processID = rs.getString(1).trim();
				BpmProcess process = (BpmProcess)getProcess(processID);
				result.add(process);
			}
			return result;
		}
	}
	
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#createStatusRecord(com.talrero.bpm.process.IBpmStepStatusChange)
	 */
	public void createStatusRecord(IBpmStepStatusChange stepStatusChange) throws Exception
	{
		boolean taskAuditEnabled = stepStatusChange.isTaskAuditEnabled();
		// When auditing is disabled on the change, nothing is written and no datasource is looked
		// up.
		if (taskAuditEnabled)
		{
			try (ISqlWorker worker = DataManager.createWorker(getDatasource()))
			{
				worker.executeUpdateProc("spCreateStepStatusChange", new Object[] { stepStatusChange });
			}
		}
	}
	
	/**
	 * @see com.talrero.bpm.process.IBpmProcessManager#updateProcess(com.talrero.bpm.process.IBpmProcess)
	 */
	public void updateProcess(IBpmProcess process) throws Exception
	{
		// Same interned-ID lock as deleteProcess and getProcess, so a read cannot observe the
		// cache between the save and the refresh.
		String processID = process.getID().intern();
		synchronized(processID) // must synchronize on the same instance which is used by deleteProcess and getProcess
		{
			((BpmProcess)process).save();
			if (processInstanceCache != null)
			{
				// The cached copy is a clone taken after the save, detached from the caller's
				// object.
				process = (IBpmProcess)((BpmProcess)process).clone();
				ICacheKey cacheKey = processInstanceCache.createKey(process.getID());
				processInstanceCache.put(cacheKey, 0, process);
				processInstanceCache.update(cacheKey);
			}
		}		
	}
	
	public String getDatasource()
	{
		// Looks up the task helper as an OSGi service on every call; the subclass overrides this
		// method to use the portal ITaskSystem component instead.
		ITaskHelper taskHelper = MWSServiceHelper.lookupOSGIService(ITaskHelper.class);

		// Every database method here goes through this check, so an uninitialized audit pool fails
		// with a RuntimeException before any SQL runs.
		if (!taskHelper.getTaskProcessAuditService().isProcessAuditPoolInitialized()) {
			throw new RuntimeException("ProcessAudit datasource is not initialized");
		}

		return taskHelper.getTaskProcessAuditService().getProcessAuditPoolName();
	}
	
	/**
	 * Same check and pool name as getDatasource, but resolved from the portal ITaskSystem
	 * component rather than the OSGi service.
	 */
	public String getDatasourceLibMode()
	{
		ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
		if (!taskSystem.getTaskProcessAuditService().isProcessAuditPoolInitialized())
		{
			throw new RuntimeException("ProcessAudit datasource is not initialized");
		}
		return taskSystem.getTaskProcessAuditService().getProcessAuditPoolName();
	}
	
	
	
	/**
	 * A random UUID string is 36 characters with four hyphens; dropping the hyphens leaves 32 hex
	 * digits, matching the buffer size.
	 */
	public static String generateID()
	{
		StringBuffer b = new StringBuffer(32);
		String s = UUID.randomUUID().toString();
		int size = s.length();
		for (int i = 0; i < size; i++)
		{
			char ch = s.charAt(i);
			if (ch != '-')
				b.append(ch);
		}
		return b.toString();
	}
	
	public static String getCurrentServerID()
	{
		IClusterProvider cp = (IClusterProvider)PortalSystem.getClusterProvider();
		String s = cp.getSegment().getFrontEndUrlServer();
		int i = s.lastIndexOf('/');
		if (i > 0)
			s = s.substring(i+1);
		return s;
	}
	
	public static Date getCurrentDateInUTC()
	{
		// Builds a Date in the local calendar whose fields carry the current UTC wall-clock time
	    Calendar cal = Calendar.getInstance();
	    Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	    cal.set(cal2.get(Calendar.YEAR),
	            cal2.get(Calendar.MONTH),
	            cal2.get(Calendar.DATE),
	            cal2.get(Calendar.HOUR_OF_DAY),
	            cal2.get(Calendar.MINUTE),
	            cal2.get(Calendar.SECOND));
	    // cal.set leaves MILLISECOND untouched, so the result carries the local calendar's current
	    // milliseconds alongside the GMT seconds.
	    return cal.getTime();
	}
}
