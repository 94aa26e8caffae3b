/*
 * Stops a running task reindex when a stop event arrives. The listener registers in init and is
 * removed in shutdown, so events are handled only between those calls. For each event, the index
 * engine is chosen by the event's engine type and told to stop reindexing the task definition
 * named in the event.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.service.task.ITaskIndexManager;
import com.talrero.portal.service.task.TaskIndexEngineFactory;
import com.talrero.portal.service.task.event.ITaskReindexStopEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for task reindex stop events and stops the reindexing
 * on the matching index engine.
 */
public class TaskReindexHandler implements ITaskReindexStopEvent.IListener,IInitializable {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    TaskMechanics m_taskMechanics;

    public TaskReindexHandler(TaskMechanics taskMechanics){
        m_taskMechanics = taskMechanics;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.portal.system.init.IInitializable#init(com.talrero.portal.system.IComponentData
     * , java.lang.String)
     */
    public void init(IComponentData data, String phase) throws InitializationException {
        ITaskReindexStopEvent.Listeners.add(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.talrero.portal.system.init.IInitializable#shutdown()
     */
    public void shutdown() {
        ITaskReindexStopEvent.Listeners.remove(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.talrero.portal.service.task.event.ITaskReindexStopEvent.IListener#onEvent(com.talrero
     * .portal.service.task.event.ITaskReindexStopEvent)
     */
    public void onEvent(ITaskReindexStopEvent event) {
        processTaskReindexStopEvent(event);
    }

    public void processTaskReindexStopEvent(ITaskReindexStopEvent event) {
        // Any exception is logged as a warning and not rethrown to the event source.
        try {
            ITaskIndexManager<?> tim = TaskIndexEngineFactory.getInstance()
                    .getIndexEngineManager( event.getIndexEngineType() );
            tim.stopReindex( 
                    TaskHelper.getTaskDefinitionService().getTaskDefinition( event.getTaskDefinitionURI() ) );

        } catch ( Exception exception ) {
            logger.warn(exception.getMessage(), exception);
        }
    }

}
