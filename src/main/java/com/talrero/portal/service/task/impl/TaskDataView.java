/*
 * Exposes a task as a view in which property names starting with td_ are resolved against the
 * task's data object, while all other names, the property map, the name list and the URI come from
 * a wrapped TaskView. Each td_ lookup fetches the task data again from the task mechanics and
 * walks a dot-separated path, so td_a.b reads property b of property a.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.view.IView;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.util.ObjectUtil;

import java.util.Collection;
import java.util.Map;
import java.util.StringTokenizer;

public class TaskDataView implements IView
{
	/** The UID */
	private static final long serialVersionUID = -3559477127343338441L;
	/**
	 * The wrapped view supplies every property without the td_ prefix, and the URI used to locate
	 * the task data.
	 */
	TaskView m_taskView = null;
	
	public TaskDataView(IURI taskURI) throws PortalException
	{
		ITask task = TaskHelper.getTaskService().getTask(taskURI);
		m_taskView = new TaskView(task);
	}
	
	public TaskDataView(ITask task) throws PortalException
	{
		m_taskView = new TaskView(task);	
	}
	
	public TaskDataView(TaskView taskView) throws PortalException
	{
		m_taskView = taskView;
	}
	
	public Object getProperty(String name) throws PortalException
	{
		Object retVal = null;
		
		// For example, td_customer.name is reduced to customer.name and walked through the task
		// data, while status goes straight to the wrapped view.
		String prefix = "td_";
		if (name.startsWith(prefix))
		{
			String taskDataName = name.substring(prefix.length());
			retVal = getTaskDataProperty(taskDataName);
		}
		else
		{
			retVal = m_taskView.getProperty(name);
		}
		
		return retVal;
	}
	
	protected Object getTaskDataProperty(String name) throws PortalException
	{
		ITaskMechanics taskMech = TaskHelper.getTaskMechanics();
		// The task data is looked up on every call through this view's URI, so nothing is cached
		// between lookups.
		Object taskDataObj = taskMech.getTaskData(getURI());
		
		StringTokenizer tok = new StringTokenizer(name, ".");
		
		Object currentObj = taskDataObj;
		// The walk stops as soon as a step yields null and returns null instead of failing; an
		// empty path returns the task data object itself.
		while (currentObj != null && tok != null && tok.hasMoreTokens())
		{
			String tokString = tok.nextToken();
			if (StringTools.notEmpty(tokString))
			{
				currentObj = ObjectUtil.getProperty(currentObj, tokString);
			}
		}
		
		return currentObj;
	}
    
    public Map<String, Object> getProperties() throws PortalException
    {
        return m_taskView.getProperties();
    }
    
    public Collection<String> getPropertyNames() throws PortalException
    {
        return m_taskView.getPropertyNames();
    }
    
    public IURI getURI() throws PortalException
    {
        return m_taskView.getURI();
    }
    
    public TaskView getTaskView()
    {
    	return m_taskView;
    }
}
