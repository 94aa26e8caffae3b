/*
 * Sends task refresh requests out as events and turns incoming ones into an updateTaskNotify
 * command. refreshTask raises a RefreshTaskEvent carrying the task and principal URIs. The
 * listener is registered in init and removed in shutdown, and it receives events synchronously.
 * For each event not flagged local, it fills a command bean with the event's principal and task
 * URIs and hands it to the command manager.
 */
package com.talrero.portal.mech.task.impl;

import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.ICommandManager;
import com.talrero.portal.bizPolicy.command.task.UpdateTaskNotify;
import com.talrero.portal.bizPolicy.impl.ContextFactory;
import com.talrero.portal.service.task.event.IRefreshTaskEvent;
import com.talrero.portal.service.task.event.impl.RefreshTaskEvent;
import com.talrero.portal.system.IComponentData;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.IInitializable;
import com.talrero.portal.system.init.InitializationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshTaskHandler implements IRefreshTaskEvent.ISynchronousListener, IInitializable
{
   private Logger logger = LoggerFactory.getLogger(getClass());

	
	public void refreshTask(IURI taskURI, IURI principleURI) 
	{	
		IRefreshTaskEvent refreshTaskEvent = new RefreshTaskEvent(taskURI, principleURI);
	    refreshTaskEvent.raise();
	}

	@Override
	public void onSynchronousEvent(IRefreshTaskEvent ev) 
	{
		// Events whose isLocalEvent is true cause no command; only the others reach the update
		// below.
		if(ev.isLocalEvent()) 
		{
			return;
		}	
	    logger.info("Processing RefreshTaskEvent " + ev.toString());
		try 
		{
			// A new context is acquired and the command is looked up by the name updateTaskNotify
			// on every event.
			IContext context = ContextFactory.acquireContext(true);
			ICommandManager cm = PortalSystem.getComponentProvider(ICommandManager.class);
			ICommand command = cm.getCommand(context,"updateTaskNotify");
			UpdateTaskNotify.UpdateTaskNotifyCommandBean cb = new UpdateTaskNotify.UpdateTaskNotifyCommandBean();
			cb.setPrincipalURI(ev.getPrincipleURI());
			cb.setTaskURI(ev.getTaskURI());					
			command.handle(context, cb);	
		} 
		catch(Exception e) 
		{
			// Any exception from lookup or handling is logged and not rethrown, so failures never
			// propagate back to the code that raised the event.
			logger.warn("Unable to process RefreshTaskEvent " + ev.toString(), e);
		}	
	}
		
	@Override
	public void shutdown() 
	{
		IRefreshTaskEvent.SynchronousListeners.remove(this);	
	}
	
	@Override
	public void init(IComponentData data, String phase) throws InitializationException 
	{
		IRefreshTaskEvent.SynchronousListeners.add(this);
	}

}
