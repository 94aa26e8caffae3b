/*
 * Variant of the process manager that registers the same stored procedures except that the steps
 * loader is LoadProcessStepsIS. It also installs a factory producing this subclass, resolves the
 * audit datasource from the portal ITaskSystem component, and loads process instances with
 * loadFromIS. All other behaviour, including the interned-ID locking and cloning, comes from the
 * parent class.
 */
package com.talrero.bpm.process.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcess;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.impl.db.common.CreateStepStatusChange;
import com.talrero.bpm.process.impl.db.common.DeleteProcess;
import com.talrero.bpm.process.impl.db.common.DeleteProcessDefinition;
import com.talrero.bpm.process.impl.db.common.LoadProcess;
import com.talrero.bpm.process.impl.db.common.LoadProcessCustomFields;
import com.talrero.bpm.process.impl.db.common.LoadProcessDefinition;
import com.talrero.bpm.process.impl.db.common.LoadProcessErrors;
import com.talrero.bpm.process.impl.db.common.LoadProcessStepsIS;
import com.talrero.bpm.process.impl.db.common.LoadProcessTransitions;
import com.talrero.bpm.process.impl.db.common.SaveProcess;
import com.talrero.bpm.process.impl.db.common.SaveProcessCustomFields;
import com.talrero.bpm.process.impl.db.common.SaveProcessDefinition;
import com.talrero.bpm.process.impl.db.common.SaveProcessErrors;
import com.talrero.bpm.process.impl.db.common.SearchProcesses;
import com.talrero.portal.service.cache.ICacheEntry;
import com.talrero.portal.service.cache.ICacheKey;
import com.talrero.portal.service.cache.ICacheManager;
import com.talrero.portal.service.cache.caches.ITimedCache;
import com.talrero.portal.service.sql.impl.DataManager;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.system.PortalSystem;

/**
 * This class overrides methods from BpmProcessManager
 * to access data through IS interfaces
 */
public class BpmProcessManagerIS extends BpmProcessManager
{
	/**
	 * Hides the parent's static init rather than overriding it; it assigns the parent's static
	 * cache fields, so both classes use whatever caches the later of the two init calls assigned.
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
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessStepsIS());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessTransitions());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SearchProcesses());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new LoadProcessErrors());
		DataManager.getDatabaseRuntime().registerStoredProcedure(new SaveProcessErrors());
		// Managers built through this factory are BpmProcessManagerIS instances, so inherited
		// methods on them call the overridden getDatasource and getProcess.
		BpmProcessManagerFactory.setFactoryImpl(new BpmProcessManagerFactory.IBpmProcessManagerFactory()
												{
													public IBpmProcessManager createBpmProcessManager(String user)
													{ 
														return new BpmProcessManagerIS(user); 
													}
												});
		ICacheManager cacheManager = PortalSystem.getComponentProvider(ICacheManager.class);
		if (cacheManager != null)
		{
			processInstanceCache = (ITimedCache)cacheManager.getCache("BpmProcessInstanceCache");
			processDefinitionCache = (ITimedCache)cacheManager.getCache("BpmProcessDefinitionCache");
		}		
	}
	
	/**
	 * The parent's no-argument constructor runs implicitly, then the user is stored in the
	 * inherited field.
	 */
	public BpmProcessManagerIS(String user)
	{
		this.user = user;
	}
	
	/**
	 * Overrides the parent's OSGi lookup; every inherited database method, such as deleteProcess
	 * and searchProcesses, resolves its pool here.
	 */
	public String getDatasource()
	{
		ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
		if (!taskSystem.getTaskProcessAuditService().isProcessAuditPoolInitialized())
		{
			throw new RuntimeException("ProcessAudit datasource is not initialized");
		}
		return taskSystem.getTaskProcessAuditService().getProcessAuditPoolName();
	}
	
	/**
	 * Same locking and cloning as the parent's getProcess; the parent's searchProcesses calls this
	 * override for each result row.
	 */
	public IBpmProcess getProcess(String processID) throws Exception
	{
		BpmProcess process;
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
					process = new BpmProcess(this);
					process.setID(processID);				
					// A cache miss uses loadFromIS, as does the branch below when there is no
					// cache, so the load path does not depend on whether caching is active.
					process.loadFromIS();
					processInstanceCache.put(cacheKey, 0, process);
				}			
				process = (BpmProcess)process.clone();
			}
			else
			{
				process = new BpmProcess(this);
				process.setID(processID);
				process.loadFromIS();
			}
		}
		return process;
	}
	
}
