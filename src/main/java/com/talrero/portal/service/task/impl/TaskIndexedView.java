/*
 * A task view whose properties are computed once, at construction, and then served from
 * propertiesMap. The constructor stores the task data and calls initIndexProperties. That method
 * runs the evaluation on a shared single-thread pool and blocks until it finishes. Each index
 * property named by the task definition is read either by plain name from TaskView or through a
 * JSF expression. Values are converted so the view stays serializable: IThingID values become
 * database ID strings and lists become arrays.
 */
package com.talrero.portal.service.task.impl;

import com.talrero.caf.common.thread.NamedThreadFactory;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.impl.TaskFacesHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskDefinition;
import com.talrero.portal.system.IURI;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Task view backed up by retrieved from local data bind index property values
 *
 * <br>
 * <br>
 * <b>Note:</b>
 * <br>
 * Serializable view, all fields should be serializable.
 * <br>
 * {@link IThingID} references are translated to dbid strings
 */
public class TaskIndexedView extends TaskView
{
	private static final long serialVersionUID = 5502132591379290933L;
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	protected Map<String, Object> propertiesMap = null;
	protected ITaskData taskData;

	/**
	 * Loads the task data through the task service with the task's class loader, then delegates to
	 * the two-argument constructor.
	 */
	public TaskIndexedView(IURI taskURI) throws PortalException
	{
	  this(taskURI, 
	    (ITaskData) TaskHelper.getTaskService().getTaskData(taskURI, true, 
	      TaskHelper.getClassLoader(taskURI)));
	}
	
  public TaskIndexedView(IURI taskURI, ITaskData taskData) throws PortalException 
  {
		super(taskURI);

		// taskData must be set before initIndexProperties runs, because both this implementation
		// and subclass overrides read it.
		this.taskData = taskData;
		initIndexProperties();
	}
	
  /**
   * One worker thread with an unbounded queue, so index evaluation for all views runs one at a
   * time and concurrent constructors wait their turn.
   */
  final static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1,1,60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("TE Indexed View"));

	protected void initIndexProperties() throws PortalException
	{
		propertiesMap = new HashMap<String, Object>();
		
		final ITaskDefinition taskDef = TaskHelper.getTaskDefinitionService().getTaskDefinition(getTaskDefinitionURI());
		
		final TaskIndexedView thisView = this;
		
		// The FacesContext is created, used and released inside the same pool task.
		Future<Object> future = threadPool.submit(new Callable<Object>() 
    {
      public Object call() throws Exception
	    {
	      FacesContext facesContext = TaskFacesHelper.initTaskFacesContext(getTaskDefinitionURI());
	      
	      try 
	      {
	          TaskFacesHelper.setTaskFacesContextTaskInfo(facesContext, "currentTask", TaskIndexedView.this, taskData);
	          populatePropertiesMap(facesContext, thisView, taskDef);
	      }
	      catch (Exception e)
	      {
	        // Evaluation errors are logged and the task returns normally, so the constructor
	        // succeeds with whatever properties were stored before the error.
	        logger.warn(e.getMessage(), e);
	        return null;
	      }
	      finally
	      {
	          TaskFacesHelper.releaseTaskFacesContext(facesContext);
	      }
	      return null;
	    }
    });
		
		try
		{
	    // Only an exception that escapes call, such as one from initTaskFacesContext outside the
	    // try, or an interruption while waiting reaches the caller, wrapped in PortalException.
	    future.get();
	  } 
		catch (Exception e)
	  {
	    throw new PortalException(e);
	  }
	}
	
  protected void populatePropertiesMap(FacesContext facesContext, TaskIndexedView thisView,
    final ITaskDefinition taskDef) throws PortalException
  {
    
    // Each entry is either "name=binding" or a single string used as both name and binding;
    // "due=#{currentTask.dueDate}" gives key "due", while "priority" is read as a plain property.
    // Because sep must be above 0, "=x" keeps "=x" whole.
    List<String> props = taskDef.getIndexProperties();
    
    for(String prop : props)
    {
        String binding;

        int sep = prop.indexOf('=');
        
        if(sep > 0)
        {
        	binding = prop.substring(sep + 1, prop.length());
            prop = prop.substring(0, sep);
        }
        else
        {
        	binding = prop;
        }
        Object value = null;

        if(!binding.startsWith("#{")) // name
        {
            // super.getProperty uses TaskView's lookup, because this class's override reads the
            // map still being filled.
            value = super.getProperty(prop);
        }
        else // jsf binding
        {
            value = facesContext.getApplication().evaluateExpressionGet(
                facesContext, 
                binding, 
                Object.class);
        }
        
        value = convertIndexValueType(value);
        
        if(value != null)
            propertiesMap.put(prop, value);
    }
  }
	
  /**
	 * Convert index value type. IThingID references are translated to dbid strings.
	 * Lists are translated to arrays recursively.
	 * <br>
	 * Other values are returned unchanged.
	 * 
	 * @param value 
	 *          object value
	 * @return value
	 */
	protected Object convertIndexValueType(Object value)
	{
      
        if(value instanceof IThingID)
        {
        	value =  ((IThingID)value).getDbID().toString();
        }
        
        if(value instanceof List)
        {
        	List<?> lst = (List<?>)value;
        	Object [] vals = new Object[lst.size()];
        	for(int i=0; i<lst.size(); i++)
        	{
                Object obj = convertIndexValueType(lst.get(i));
                vals[i] = (obj);
        	}
        	value = vals;
        }
        
        return value;
	}

	@Override
	public Map<String, Object> getProperties() throws PortalException
	{
		// Returns the field itself, so callers that change the map change the view;
		// getPropertyNames likewise returns the map's live key set.
		return propertiesMap;
	}

	@Override
	public Object getProperty(String name) throws PortalException
	{
		return propertiesMap.get(name);
	}

	@Override
	public Collection<String> getPropertyNames() throws PortalException
	{
		return propertiesMap.keySet();
	}
}
