/*
 * Obtained per user from BpmProcessManagerFactory.getBpmProcessManager; definitions and instances
 * are addressed by string IDs, and the update methods take the whole changed object back.
 */
package com.talrero.bpm.process;

import java.util.List;

/**
 * Creates, loads, saves and deletes process definitions and process instances.
 */
public interface IBpmProcessManager
{
	public IBpmProcessDefinition createProcessDefinition();

	public IBpmProcessDefinition getProcessDefinition(String processDefID) throws Exception;

	public void updateProcessDefinition(IBpmProcessDefinition processDef) throws Exception;

	public void deleteProcessDefinition(String processDefID) throws Exception;

	public IBpmProcess createProcess(String processDefID) throws Exception;

	/**
	 * Besides the definition ID, takes the parent instance ID, parent step ID and the parent's
	 * instance iteration, which is a short here while IBpmProcessError reports iterations as int.
	 */
	public IBpmProcess createSubprocess(String processDefID, String parentProcessID, String parentStepID, short parentInstanceIteration) throws Exception;

	public IBpmProcess getProcess(String processID) throws Exception;

	public void updateProcess(IBpmProcess process) throws Exception;

	public void deleteProcess(String processID) throws Exception;

	public List<IBpmProcess> searchProcesses(BpmProcessSearchQuery searchQuery) throws Exception;

	public void createStatusRecord(IBpmStepStatusChange stepStatusChange) throws Exception;
}
