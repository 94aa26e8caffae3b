/*
 * Specializes the process audit service, inheriting pool discovery and isProcessArchived
 * unchanged. Its logTaskAudit repeats the parent's sequence: property gate, pool check, process
 * and per-task opt-out filters, pool availability, then a swallowed-failure status write, logging
 * through this subclass's own logger.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.bpm.process.BpmProcessManagerFactory;
import com.talrero.bpm.process.IBpmProcessManager;
import com.talrero.bpm.process.IBpmStepStatusChange;
import com.talrero.bpm.process.impl.BpmStepStatusChange;
import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskProcessAuditServiceIS extends TaskProcessAuditService
{
	/**
	 * Shadows the parent's private logger, so messages from this override are logged under the
	 * subclass name.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public void init(IComponentData componentData, String phase) throws InitializationException
	{
		super.init(componentData, phase);
	}

	@Override
	public void logTaskAudit(IURI principalURI, ITask task, int status) throws PortalException
	{
		if (!TASK_PRT_AUDIT_ENABLED)
			return; // by default we do not support task audit feature

		initProcessAuditPool();
		String processInstanceID = task.getProcessInstanceID();
		if (StringTools.isEmpty(processInstanceID))
			return; // only log events for processes

		// Any attribute value other than "true" (ignoring case) turns the audit off for this task.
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
			// Exceptions from creating the record are logged only, so audit problems never
			// interrupt task processing.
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
