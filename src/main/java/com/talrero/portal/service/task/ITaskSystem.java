package com.talrero.portal.service.task;

import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.lock.IClusterLockingService;

/**
 * Implementations represent Task Engine system. They provide component providing the following services:
 * 
 * <ul>
 * <li>Task Service</li>
 * <li>Task Audit Service</li>
 * <li>Task Definition Service</li>
 * <li>Locking Service</li>
 * <li>Task Distribution Service</li>
 * <li>Task Process Audit Service</li>
 * <li>Task Monitoring Service</li>
 * <li>Task Form Flow Service</li>
 * <li>Task Voting Service</li>
 * <li>Task Connectivity Service</li>
 * </ul>
 */
public interface ITaskSystem extends IComponentProvider
{
	/**
	 * Every getter returns a component of this same task system.
	 */
	ITaskService getTaskService();
	
	ITaskAuditService getTaskAuditService();

	ITaskDefinitionService getTaskDefinitionService();

	IClusterLockingService getLockingService();
	
	ITaskDistributionService getTaskDistributionService();
	
	ITaskProcessAuditService getTaskProcessAuditService ();
	
	ITaskMonitoringService getTaskMonitoringService ();
	
	ITaskFormFlowService getTaskFormFlowService ();

    ITaskVotingService getTaskVotingService ();
    
    ITaskConnectivityService getTaskConnectivityService();
}
