package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

/**
 * Task engine help service 
 *
 */
public interface ITaskConnectivityService extends ITaskComponent {
	
	/**
	 * Returns true if the engine manages to find, connect and initialize the process engine component
	 */
	boolean isProcessEngineConnected() throws PortalException;
	
	/**
	 * Returns true if the engine manages to find, connect and initialize the rules engine component
	 */
	boolean isRulesEngineConnected() throws PortalException;

}
