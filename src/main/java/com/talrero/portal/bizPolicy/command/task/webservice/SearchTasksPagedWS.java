/*
 * Runs a paged task search on the V2 query model and returns each hit as a Task holding its task
 * info and, on request, its business data. handle validates any supplied query, then calls
 * searchTasksPaged. That method either forwards a bean holding a new query to a task engine server
 * as the "searchTasksPaged" command, or, when no such server is found, asks the task mechanics for
 * the user's tasks or for all tasks. Back in handle, null-valued business data entries are removed
 * before the results are assembled.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.BaseTaskCommand;
import com.talrero.portal.bizPolicy.command.task.SearchTasksPaged;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskSearchRecord;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * Retrieve list of tasks according to task query (See
 * TaskSearchQueryTerm for more details on a search query term field)
 * 
 */
public class SearchTasksPagedWS extends BaseTaskCommand {
  public static final String COMMAND_NAME = "searchTasksPaged_ws";  

  public static class SearchTasksPagedCommandBean extends CommandBean {

    private static final long serialVersionUID = -9208070663167555307L;

    String user;

    /**
     * Whether each record's business data map is requested and copied into the returned Task.
     */
    boolean businessData;

    TaskSearchQueryV2 taskSearchQuery;

    boolean userTasks;

    public boolean isUserTasks() {
      return userTasks;
    }

    public void setUserTasks(boolean userTasks) {
      this.userTasks = userTasks;
    }

    public boolean isBusinessData() {
      return businessData;
    }

    public void setBusinessData(boolean businessData) {
      this.businessData = businessData;
    }

    public TaskSearchQueryV2 getTaskSearchQuery() {
      return taskSearchQuery;
    }

    public void setTaskSearchQuery(TaskSearchQueryV2 taskSearchQuery) {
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
    return SearchTasksPagedCommandBean.class.getName();
  }

  public Class<?> getReturnType() {
    return Task[].class;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
    try {
      SearchTasksPagedCommandBean bean = (SearchTasksPagedCommandBean) commandBean;
     
      TaskSearchQueryV2 taskSearchQuery = bean.getTaskSearchQuery();
      // A null query is allowed here; searchTasksPaged replaces it with an empty one.
      if (taskSearchQuery != null) taskSearchQuery.validate();
      
      List<ITaskSearchRecord> taskList = searchTasksPaged(context, bean.getUser(), bean.getTaskSearchQuery(), bean.isUserTasks(), bean.isBusinessData());
      
      // Entries are removed in place from each record's own map, so the maps later attached to the
      // results no longer hold null values; for example {a=1, b=null} becomes {a=1}. This runs
      // whether or not business data was requested.
      for (ITaskSearchRecord taskSearchRecord : taskList) {
        // clean up the business data MAP by removing entries with null values
        Iterator<Map.Entry<String, Object>> it = taskSearchRecord.getBusinessData().entrySet().iterator();
        while (it.hasNext()) {
          if (it.next().getValue() == null) it.remove();
      }
      }
           
      Task[] result = new Task[taskList.size()];
      for (int i = 0; i < result.length; i++) {
        ITaskSearchRecord taskRecord = taskList.get(i);
        ITask task = taskRecord.getTask();
      
        result[i] = new Task();
        // Anonymous TaskInfo whose getAttributes returns null, so no attributes are supplied
        // through the task info placed in the result.
        TaskInfo taskInfo = new TaskInfo(task) {
          private static final long serialVersionUID = -5541444081803506878L;

          public Map<String, Object> getAttributes() throws Exception {
            return null;
          }
        };
        result[i].setTaskInfo(taskInfo);
        // Business data is attached only when requested; otherwise setTaskData is never called for
        // that result.
        if (bean.isBusinessData()) {
          Map<String, Object> taskDataMap = taskRecord.getBusinessData();                    
          result[i].setTaskData(taskDataMap);
        }
      }      

      return result;
    } catch (Exception e) {
      throw new BizException(e, false, COMMAND_NAME);
    }
  }

  @SuppressWarnings("unchecked")
  public List<ITaskSearchRecord> searchTasksPaged(
      IContext context, String user,
      TaskSearchQueryV2 taskQuery,
      boolean userTasks, boolean businessData)
      throws BizException {
    // A non-null server means the search is delegated remotely; the local code below runs only
    // when no server is found.
    IServer server = findTaskEngineServer();
    if (server != null) {
      SearchTasksPagedCommandBean commandBean = new SearchTasksPagedCommandBean();
      commandBean.setUser(user);
      TaskSearchQueryV2 queryCopy = null;

      // The remote bean gets a new query built from the given one, or an empty query when none was
      // given.
      if (taskQuery == null)
        queryCopy = new TaskSearchQueryV2();
      else
        queryCopy = new TaskSearchQueryV2(taskQuery);

      commandBean.setTaskSearchQuery(queryCopy);

      commandBean.setUserTasks(userTasks);
      commandBean.setBusinessData(businessData);

      SearchTasksPaged command = (SearchTasksPaged) getManager().getCommand(
          context, "searchTasksPaged");

      // The remote command's return value is cast, unchecked, to the record list that handle
      // iterates.
      return (List<ITaskSearchRecord>) getManager().invokeRemoteCommand(context,
          command, commandBean, server);
    }

    try {
      IURI principalURI = getPrincipal(context, user);
      // Falls back to the context's own user ID when the named user does not resolve to a
      // principal.
      if (principalURI == null)
        principalURI = context.getUserID();
      ITaskMechanics mech = getTaskMechanics();
      if (taskQuery == null) {
        taskQuery = new TaskSearchQueryV2();
      }

      // convert calendar values of the query terms into dates
      for (TaskSearchQueryTerm term : taskQuery.getTerms()) {
	      Object val = term.getValue();
	      if (val instanceof GregorianCalendar) {
	    	Date date = ((GregorianCalendar) val).getTime();
	    	term.setValue(date);
	      }
      }

      // userTasks chooses between the principal's own task list and all tasks; both calls take the
      // same principal, query and business data flag.
      if (userTasks) {
  		return mech.listUserTasksPaged(
  				principalURI, 
  				taskQuery,
  				true,
  				businessData);      
      }
      else {
  		return mech.listAllTasksPaged(
  				principalURI, 
  				taskQuery,
  				true,
  				businessData);      
      }
    } catch (PortalException e) {
      // Only PortalException is wrapped here; other exceptions propagate to the catch in handle.
      throw new BizException(e, COMMAND_NAME);
    }    
  }
  
  public String getWebServiceName() throws PortalException {
    return "searchTasksIndexed";
  }  
}
