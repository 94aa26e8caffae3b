/*
 * Builds the index property snapshot from the task definition's display index table. It evaluates
 * each field's binding expression on the calling thread and converts the value according to the
 * field's SQL column type. This replaces the thread-pool evaluation in TaskIndexedView.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskFacesHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.dbo.DisplayField;
import com.talrero.portal.service.meta2.dbo.DisplayIndexTable;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;

import java.sql.Types;
import java.util.Date;
import java.util.HashMap;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskIndexTableView extends TaskIndexedView
{
	private static final long serialVersionUID = -4741971273926601961L;

	// static, since initIndexProperties() runs from the super constructor before instance fields are set
	private static final Logger logger = LoggerFactory.getLogger(TaskIndexTableView.class);
	
	/**
	 * The superclass constructor sets taskData and then calls the initIndexProperties override
	 * below, before this class's instance initialisers run.
	 */
	public TaskIndexTableView(IURI taskURI, ITaskData taskData)  throws PortalException 
	{
		super(taskURI, taskData);
	}
	
	/* (non-Javadoc)
	 * @see com.talrero.portal.service.task.impl.TaskIndexedView#initIndexProperties()
	 */
	@Override
	protected void initIndexProperties() throws PortalException 
	{
		// Creating the map before the null check means a view built without task data has an empty
		// map.
		propertiesMap = new HashMap<String, Object>();
		if(null == taskData)
		{
			return;
		}
		ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(getTaskDefinitionURI());
		
		propertiesMap = new HashMap<String, Object>();
		
	    FacesContext facesContext = TaskFacesHelper.initTaskFacesContext(getTaskDefinitionURI());
	    
	    try 
	    {
	        TaskFacesHelper.setTaskFacesContextTaskInfo(facesContext, "currentTask", this, taskData);

	        DisplayIndexTable table = taskDef.getDisplayIndexTable();
	        
	        // When there is no table or it has no fields, the map stays empty; the finally block
	        // still releases the context.
	        if (null == table || 0 == table.getFields().size())
	        {
	        	return;
	        }
	        
	        for(DisplayField field : table.getFields())
	        {
	            Object value = facesContext.getApplication().evaluateExpressionGet(
	            		facesContext, 
	            		field.getBindingExpression(), 
	            		Object.class);
	            value = convertIndexValueType(value, field.getDbType());
	            
	            // Null results are left out, so getProperty returns null for both missing and
	            // null-valued fields.
	            if(value != null)
	            {
	                propertiesMap.put(field.getDisplayFieldName(), value);
	            }
	        }
	    }
		catch (Throwable e)
	    {
	      logger.warn(e.getMessage(), e);
	      return;
	    }
	    finally
	    {
	        TaskFacesHelper.releaseTaskFacesContext(facesContext);
	    }
	}
	
	/**
	 * Convert type according to index type in database.
	 * 
	 * @param value 
	 *          object value
	 * @param dbType
	 *          type with index in database
	 * @return value
	 */
	protected Object convertIndexValueType(Object value, int dbType)
	{
    if(value instanceof Character && Types.CHAR == dbType) 
    {
        value = String.valueOf(((Character)value).charValue());
    }
    else if(value instanceof Date && Types.BIGINT == dbType)
    {
    	value = new Long(((Date) value).getTime());
    }
    else
    {
    	value = super.convertIndexValueType(value);
    }
    
    return value;
	}

}
