/*
 * Gives orchestrator tests helpers that look up the taskorchestrator component from the task
 * system. Other helpers create, find and delete tasks through the task business policy using an
 * administrator context. deleteTasks chains the search and delete helpers to remove each task of
 * one type.
 */
package com.talrero.portal.task.events.test.junit;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.service.task.ITaskListIterator;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.task.events.ITaskOrchestratorServices;
import com.talrero.portal.task.events.utils.TaskOrchestratorUtil;
import com.talrero.portal.test.PortalBaseTest;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract task event orchestrator test.
 * Contains some helper methods.
**/
public abstract class AbstractTeoTest extends PortalBaseTest
{
    /**
     * Calls fail, rather than handing null back, when either the task system provider or its
     * taskorchestrator component is missing.
     */
    public ITaskOrchestratorServices getTaskOrchestratorService()
    {
        ITaskOrchestratorServices taskOrchestratorService = null;
        ITaskSystem provider = PortalSystem.getComponentProvider(ITaskSystem.class);
        if (provider != null)
        {
            IComponent component = provider.getComponent("taskorchestrator");
            if (component != null)
            {
                // The cast assumes the component implements ITaskOrchestratorServices; if it does
                // not, a ClassCastException is thrown here.
                taskOrchestratorService = (ITaskOrchestratorServices) component;
            }
        }
        if (taskOrchestratorService == null)
        {
            fail("Could not find service component taskorchestrator");
        }
        return taskOrchestratorService;
    }

    public AbstractTeoTest(String name)
    {
        super(name);
    }
    
    /**
     * Resolves the type ID to its task definition and creates one task of that type as
     * administrator, returning the new task's URI.
     */
    public IURI createTask(String taskTypeID) throws PortalException 
    {
        // The task is created with an empty data map.
        final Map<String, Object> data = new HashMap<String, Object>();
        final ITaskDefinition ourTestType = TaskOrchestratorUtil.getTaskTypeDefinition(taskTypeID);
        return getTaskBizPolicy().createTask(acquireAdminContext(), ourTestType.getURI(), data);
    }    

    public void deleteTask(IContext context, IURI uri) throws PortalException  
    {
        getTaskBizPolicy().delete(context,uri);
    }
    
    public ITaskBizPolicy getTaskBizPolicy() throws PortalException
    {
        return (ITaskBizPolicy) getBizPolicyManager().getBizPolicy("task");
    }

    public void deleteTasks(String taskTypeId) throws PortalException 
    {
        ITaskListIterator it = getTasksByTaskTypeId(taskTypeId);
        while(it.hasNext())
        {
            IURI taskUri = it.next();
            // acquireAdminContext is called again for every task deleted.
            deleteTask(acquireAdminContext(), taskUri);
        }
    }
    
    /**
     * The argument is a task definition URI string, and deleteTasks passes its own argument
     * straight through as this URI. It is resolved to a thing ID whose database ID becomes the
     * taskTypeID equality filter.
     */
    public ITaskListIterator getTasksByTaskTypeId(String taskDefURI) throws PortalException 
    {
        IThingID taskDefID = (IThingID) PortalSystem.getPortalSystem().acquireURI(taskDefURI);
        TaskSearchQueryV2 query = new TaskSearchQueryV2();
        query.addQueryTerm(new String[] { "taskTypeID" }, "=", taskDefID.getDbID());
        return TaskHelper.getTaskDistributionService().searchAllTasks(query);
    }
}
