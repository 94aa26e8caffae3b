/*
 * Answers a task search with one Task per hit, holding its task info and, when requested, its task
 * data as a map. handle requires and validates a query, lists tasks through the inherited
 * listTasks, then fetches each task's data from the task mechanics and turns it into a map. If the
 * fetched data is a LinkedHashMap rather than an ITaskData, it flushes the task cache and fetches
 * again. If the data is still a map, it deserializes it against the task definition and stores the
 * result back.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.ListTasks;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Retrieve list of tasks according to task query (See
 * TaskSearchQueryTerm for more details on a search query term field)
 * 
 */
public class SearchTasksWS extends ListTasks implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Instance logger created with the runtime class, so subclasses log under their own name.
   */
  private Logger logger = LoggerFactory.getLogger(getClass());
  
  public static final String COMMAND_NAME = "searchTasks_ws";  

  @XmlRootElement
  public static class SearchTasksCommandBean extends CommandBean {

    private static final long serialVersionUID = 4783577695436924612L;

    String user;

    boolean includeTaskData;

    TaskSearchQuery taskSearchQuery;

    boolean userTasks;

    public boolean isUserTasks() {
      return userTasks;
    }

    public void setUserTasks(boolean userTasks) {
      this.userTasks = userTasks;
    }

    public boolean isIncludeTaskData() {
      return includeTaskData;
    }

    public void setIncludeTaskData(boolean includeTaskData) {
      this.includeTaskData = includeTaskData;
    }

    public TaskSearchQuery getTaskSearchQuery() {
      return taskSearchQuery;
    }

    public void setTaskSearchQuery(TaskSearchQuery taskSearchQuery) {
      this.taskSearchQuery = taskSearchQuery;
    }

    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }
  }

  
  protected String getCommandBeanClassName() {
    return SearchTasksCommandBean.class.getName();
  }

  public Class<?> getReturnType() {
    return Task[].class;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
    try {
      SearchTasksCommandBean bean = (SearchTasksCommandBean) commandBean;

      IURI principalURI = getPrincipal(context, bean.getUser());
      
      TaskSearchQuery taskSearchQuery = bean.getTaskSearchQuery();
      if (taskSearchQuery == null) throw new PortalException(TaskUi.class,
          "POP.017.0124");
      taskSearchQuery.validate();
      
      ITaskList taskList = listTasks(context, principalURI, bean.getTaskSearchQuery(), bean.isUserTasks());
      
      // Read from a system property on every call, defaulting to false; when true, the task data
      // map goes through addMapOrder before it is returned.
      boolean order = Boolean.parseBoolean(System.getProperty("task.data.return.in.order", "false"));

      ITaskMechanics mech = getTaskMechanics();
     
      Task[] result = new Task[taskList.size()];
      for (int i = 0; i < result.length; i++) {
        ITask task = taskList.get(i);
      
        result[i] = new Task();
        TaskInfo taskInfo = new TaskInfo(task) {
          private static final long serialVersionUID = 1L;

          public Map<String, Object> getAttributes() throws Exception {
            return null;
          }
        };
        result[i].setTaskInfo(taskInfo);
        if (bean.isIncludeTaskData()) {
      	  
          // The result is either an ITaskData, which is serialized into a map below, or a
          // LinkedHashMap, which is used as it is.
          Object o = mech.getTaskData(task.getURI());
          
          Map<String, Object> taskDataMap = null;
          if (o instanceof LinkedHashMap<?, ?>) {

              // This first-fetched map is what the response carries, whatever the refetch and
              // repair below produce.
              taskDataMap = (Map<String, Object>) o;

        	  // The task's cache entry is flushed before the second fetch, and the result of that
        	  // fetch decides whether the repair below runs.
        	  TaskHelper.getTaskService().flushTaskCache(task.getURI());

              o = mech.getTaskData(task.getURI());
              if (o instanceof LinkedHashMap<?, ?>) {
                  
                  logger.warn(
                      "Still invalid task data for task: " + task.getURI() 
                      + " likely data corrupted in database");
        

                  Map<String, ?> m = (Map<String, ?>) o;

                  try {
                      // Repair step: the map is deserialized against the task definition and
                      // stored through updateTaskData. Any failure is only logged, so the search
                      // still returns this task.
                      Object taskData = com.talrero.portal.mech.task.impl.TaskDataHelper
                          .deserializeTaskData(task.getTaskDefinitionURI(), m, false);
                      logger.warn("Deserialized task data successfully into: " + taskData.getClass().getName());
                      TaskHelper.getTaskService().updateTaskData(TaskHelper.getTaskService().createUpdateContext(task.getURI(),task.getURI()), taskData);
                      logger.warn("Updated corrected task data successfully for task: " + task.getURI());
                  } catch (Exception e) {
                      logger.warn(e.getMessage(), e);
                  }
              }
              else {
          	     logger.warn("Corrected invalid task data for task: " + task.getURI());            
              }
          }
          else {
              ITaskData taskData = (ITaskData) o;
        	  // Regular path: the ITaskData is serialized into a map using the task definition
        	  // URI.
        	  taskDataMap = com.talrero.portal.mech.task.impl.TaskDataHelper
                      .serializeTaskData(task.getTaskDefinitionURI(), taskData, false);
          }
   
   	      // Cleaning runs on the map from either path before the optional ordering and the
   	      // attachment to the result.
   	      com.talrero.portal.mech.task.impl.TaskDataHelper.cleanObjectMap(taskDataMap);

          
          if (order) {
        	  com.talrero.portal.mech.task.impl.TaskDataHelper
        	  	.addMapOrder(taskDataMap);
          }
          
          result[i].setTaskData(taskDataMap);
        }
      }

      return result;
    } catch (Exception e) {
      // Any failure, including the missing-query PortalException, surfaces as a BizException under
      // this command's name.
      throw new BizException(e, false, COMMAND_NAME);
    }
  }

  public String getWebServiceName() throws PortalException {
    return "searchTask";
  }  
}
