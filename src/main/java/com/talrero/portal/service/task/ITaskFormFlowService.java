/*
 * Declares a wait/notify handshake keyed by process instance ID: waitPrepare yields the
 * TaskFlowObject that wait then blocks on, and notify signals it with a status.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.PortalSystem;

/**
 * Interface of TaskFormFlowService namely which provides contract for wait/notify mechanism
 */
public interface ITaskFormFlowService extends ITaskComponent {
	public TaskFlowObject waitPrepare (String processInstanceID);
	/**
	 * This overloads rather than overrides Object.wait, whose variants are final.
	 */
	public void wait(TaskFlowObject taskFlowObject, int waitTimeInSecs) throws InterruptedException;
	public void notify(String processInstanceID, String taskFlowObjectKey, boolean status) throws PortalException;
	
	public static class Instance {

		/**
		 * Fetches the service from the ITaskSystem component on each call.
		 */
		public static ITaskFormFlowService get() {
		    ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
            return taskSystem.getTaskFormFlowService();
		}
	}
}
