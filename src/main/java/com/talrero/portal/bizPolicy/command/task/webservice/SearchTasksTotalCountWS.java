/*
 * Counts the tasks that match a V2 task query without returning them. handle validates any
 * supplied query and delegates to searchTasksTotalCount. That method forwards a bean holding a new
 * query to a task engine server under the "searchTasksPagedTotalCount" command. When no server is
 * found, it converts calendar terms and asks the task mechanics for either the user's task count
 * or the all-task count.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.ListTasks;
import com.talrero.portal.bizPolicy.command.task.SearchTasksPaged;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.TaskSearchQueryTerm;
import com.talrero.portal.service.task.TaskSearchQueryV2;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * Retrieves the total number of tasks found (See
 * TaskSearchQueryTerm for more details on a search query term field)
 * 
 */
public class SearchTasksTotalCountWS extends ListTasks {
  public static final String COMMAND_NAME = "searchTasksTotalCount_ws";  

  public static class SearchTasksTotalCountCommandBean extends CommandBean {

    private static final long serialVersionUID = 6857297142506478386L;

    String user;

    /**
     * Passed through to the remote bean and to the count calls; nothing else in this class reads
     * it.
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
    return SearchTasksTotalCountCommandBean.class.getName();
  }

  public Class<?> getReturnType() {
    // The int from searchTasksTotalCount is boxed to match this declared Integer return type.
    return Integer.class;
  }

  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
    try {
      SearchTasksTotalCountCommandBean bean = (SearchTasksTotalCountCommandBean) commandBean;
     
      TaskSearchQueryV2 taskSearchQuery = bean.getTaskSearchQuery();
      if (taskSearchQuery != null) taskSearchQuery.validate();
      
      return searchTasksTotalCount(context, bean.getUser(), bean.getTaskSearchQuery(), bean.isUserTasks(), bean.isBusinessData());
    } catch (Exception e) {
      throw new BizException(e, false, COMMAND_NAME);
    }
  }

  public int searchTasksTotalCount(
      IContext context, String user,
      TaskSearchQueryV2 taskQuery,
      boolean userTasks, boolean businessData)
      throws BizException {
    // The user name is defaulted before the server check, so the remote bean also carries the
    // caller's name instead of null.
    if (user == null) user = context.getUserName();
    
    IServer server = findTaskEngineServer();
    if (server != null) {
      SearchTasksTotalCountCommandBean commandBean = new SearchTasksTotalCountCommandBean();
      commandBean.setUser(user);
      TaskSearchQueryV2 copyQuery = null;
      if (taskQuery != null) {
        copyQuery = new TaskSearchQueryV2(taskQuery); 
      } else{
        copyQuery = new TaskSearchQueryV2();
      }
      commandBean.setTaskSearchQuery(copyQuery);
      commandBean.setUserTasks(userTasks);
      commandBean.setBusinessData(businessData);
      
      // The command is fetched by the count command name and cast to SearchTasksPaged. The remote
      // reply is cast to Integer and unboxed to the int return, so a null reply would throw a
      // NullPointerException.
      SearchTasksPaged command = (SearchTasksPaged) getManager().getCommand(
          context, "searchTasksPagedTotalCount");

      return (Integer) getManager().invokeRemoteCommand(context,
          command, commandBean, server);
    }

    try {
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
      
      // The user was already defaulted to the context user name above, so the principal is looked
      // up for that name.
      IURI principalURI = getPrincipal(context, user);
      // userTasks selects between counting the principal's own tasks and counting all tasks.
      if (userTasks) {
        return mech.listUserTasksCount(
            principalURI, 
            taskQuery,
            true,
            businessData);      
        }
      else {
        return mech.listAllTasksCount(
            principalURI, 
            taskQuery,
            true,
            businessData);      
      }
      
    } catch (PortalException e) {
      // Only PortalException is wrapped here; handle wraps everything else.
      throw new BizException(e, COMMAND_NAME);
    }    
  }
  
  public String getWebServiceName() throws PortalException {
    return "countTasksIndexed";
  }  
}
