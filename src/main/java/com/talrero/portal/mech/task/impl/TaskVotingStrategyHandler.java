/*
 * Reacts to voting-strategy update stop events by stopping strategy updates for one task
 * definition. The handler joins the static listener list in init and leaves it in shutdown, so it
 * receives events only between those calls. For each event it gets a voting strategy manager for
 * the event's update type from the task system's voting service. It then loads the task definition
 * named by the event's URI and passes it to that manager's stopTasksVotingStrategyUpdate.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingStrategyManager;
import com.talrero.portal.service.task.event.ITaskVotingStrategyUpdateStopEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for updating stop events.
 */

public class TaskVotingStrategyHandler implements ITaskVotingStrategyUpdateStopEvent.IListener
                                                , IInitializable {
    
    private Logger logger = LoggerFactory.getLogger(getClass());
    
    TaskMechanics m_taskMechanics;
    
    public TaskVotingStrategyHandler(TaskMechanics taskMechanic) {
        this.m_taskMechanics = taskMechanic;
    }
    
    @Override
    public void init(IComponentData cd, String phase) throws InitializationException {
        ITaskVotingStrategyUpdateStopEvent.Listeners.add(this);		
    }
    
    @Override
    public void shutdown() {
        ITaskVotingStrategyUpdateStopEvent.Listeners.remove(this);		
    }
	
	@Override
	public void onEvent(ITaskVotingStrategyUpdateStopEvent event) {
		processTaskVotingStrategyUpdateStopEvent (event);
	}

	/**
	 * A PortalException from the lookups or the stop call is logged as a warning and swallowed, so
	 * the event source never sees the failure. Unchecked exceptions are not caught and propagate.
	 */
	public void processTaskVotingStrategyUpdateStopEvent(ITaskVotingStrategyUpdateStopEvent event) {
		try {
			final ITaskVotingStrategyManager votingManager = PortalSystem.getComponentProvider(ITaskSystem.class)
					.getTaskVotingService().getTaskVotingStrategyFactory().getTaskVotingStrategyManager(event.getVotingStrategUpdateType());
			
			//obtain task definition for stop updating
			votingManager.stopTasksVotingStrategyUpdate(TaskHelper.getTaskDefinitionService().getTaskDefinition(event.getTaskDefinitionURI()));	
       		} catch (PortalException exception) {
            logger.warn(exception.getMessage(), exception);
            }
	}

}
