/*
 * Lets one thread block until another delivers a result for a correlation ID, possibly from
 * another cluster server. A caller first calls waitPrepare to register a TaskFlowObject in the
 * shared waitList, then calls wait to block on that object until it is notified or times out.
 * notify fills in the result and wakes a waiter registered on this server. If no local entry
 * exists and localOnly is false, it sends a formFlowTaskNotify command to every other active
 * server, each of which repeats only the local lookup.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.task.FormFlowTaskNotify;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.task.ITaskFormFlowService;
import com.talrero.portal.service.task.TaskFlowObject;
import com.talrero.portal.system.BaseComponent;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.cluster.IClusterProvider;
import com.talrero.portal.system.cluster.IServer;
import com.talrero.rtl.util.PerfUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskFormFlowService extends BaseComponent implements ITaskFormFlowService
{
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * These tokens are created once per class load; each method ends its timing in a finally
     * block, so calls that throw are still measured.
     */
    static Object perfTokenWait = PerfUtil.actionInit ("Task", "TaskFormFlowService.wait");
    static Object perfTokenNotify = PerfUtil.actionInit ("Task", "TaskFormFlowService.notify");

    /**
     * The WeakHashMap holds its keys weakly, so an entry can disappear once its correlation ID
     * string is no longer reachable elsewhere; the synchronized wrapper lets waiting and notifying
     * threads share the map.
     */
    Map<String,TaskFlowObject> waitList = Collections.synchronizedMap(new WeakHashMap<String,TaskFlowObject>());
    
	/**
	 * Registering here, before wait is called, lets a notify that arrives in between still find
	 * the object and mark it.
	 */
	public TaskFlowObject waitPrepare(String correlationID) 
	{
        TaskFlowObject taskFlowObject = new TaskFlowObject();
        taskFlowObject.setCorrelationID(correlationID);
        
		waitList.put(correlationID, taskFlowObject);
		
		return taskFlowObject;
	}
    
    /**
     * The timeout goes to Object.wait, so it is in milliseconds and 0 waits until notified; the
     * entry is removed after waking or timing out, but an InterruptedException skips that removal.
     */
    public void wait(TaskFlowObject flow, int timeout) throws InterruptedException
    {
    	long time = System.currentTimeMillis();
        logger.debug("FormFlowTaskWait task: " + flow.getCorrelationID());
        
    	PerfUtil.actionStart (perfTokenWait);
    	
    	try
    	{
	    	synchronized(flow)
	    	{
		    	// The flag is checked under the same lock that notify takes, so a notification
		    	// delivered before this point is not missed.
		    	if(!flow.isNotified())
	        		flow.wait(timeout);
	    	}
	    	
	    	waitList.remove(flow.getCorrelationID());
    	}
    	finally
    	{	
    		logger.debug("FormFlowTaskWait task: " + flow.getCorrelationID() + " completed in: " 
    									+ (System.currentTimeMillis() - time));
        	PerfUtil.actionEnd (perfTokenWait);
    	}
    }

	@Override
	public void notify(String correlationID, String result, boolean localOnly) 
		throws PortalException
	{
        logger.debug("FormFlowTaskNotify task: " + correlationID);
        PerfUtil.actionStart (perfTokenNotify);
        try
        {
			TaskFlowObject taskFlowObject = waitList.get(correlationID);
			if(taskFlowObject != null)
			{
				synchronized(taskFlowObject)
				{
					taskFlowObject.setNotified(true);
					taskFlowObject.setResult(result);
					taskFlowObject.notify();
					
			        logger.debug("FormFlowTaskNotify task: " + correlationID + " notified current server");
				}
			}
			else
			{
				// Without a local waiter, localOnly decides whether to broadcast; the command bean
				// carries localOnly=true, so receiving servers only check their own map and never
				// broadcast again.
				if(!localOnly)
				{
					IContext context = ContextFactory.acquireContext(true);
					ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
					
					ICommand command = cm.getCommand(context, "formFlowTaskNotify");
					
					FormFlowTaskNotify.FormFlowTaskNotifyCommandBean cb = new FormFlowTaskNotify.FormFlowTaskNotifyCommandBean();
					
					cb.setCorrelationID(correlationID);
					cb.setResult(result);
					cb.setLocalOnly(true);
					
					IClusterProvider cp = PortalSystem.getComponentProvider(IClusterProvider.class);
					
					IServer currentServer = cp.getServer();
					List<IServer> servers = cp.getServers();
					for(IServer server : servers)
					{
						// Skips this server by name, since its own map was already checked.
						if(currentServer.getServerName().equals(server.getServerName()))
							continue;
						
						if(!server.getActive())
						{
					        logger.debug("FormFlowTaskNotify task: " + correlationID + " skipped on non-active server: " + server.getServerName());
							continue;
						}
						
				        logger.debug("FormFlowTaskNotify task: " + correlationID + " notified server: " + server.getServerName());
				        
						try
						{
							cm.invokeRemoteCommand(context, command, cb, server);
						}
						catch(BizException e)
						{
							// A failed call marks the server inactive, so later broadcasts skip
							// it.
							server.setActive(false);
							logger.warn("Failed to notify " + server.getServerName() + " about task formflow: " + e.getMessage());
						}
					}
				}
			}
        }
        finally
        {
        	PerfUtil.actionEnd (perfTokenNotify);
        }
	}
}
