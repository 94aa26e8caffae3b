/*
 * Answers a task search with only the requested named field values for each matching task, not the
 * full task. It reuses the parent search flow: the bean carries the query, user and flags, and
 * handle resolves the principal, validates the query and lists the tasks. It then builds one
 * TaskFields per task, whose TaskField entries pair each requested name with its value.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.ITaskList;
import com.talrero.portal.service.task.TaskSearchQuery;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

public class SearchTasksFieldsWS extends SearchTasksWS {
  
  private static final long serialVersionUID = 4683914244218939688L;

  public static final String COMMAND_NAME = "searchTasksFields_ws";



  
  public static class SearchTasksFieldsCommandBean extends SearchTasksCommandBean {

    private static final long serialVersionUID = -605692998713150319L;
    
    
    /**
     * Requested field names; their order sets the order of the TaskField entries in every result
     * element.
     */
    String[] fields;

    public String[] getFields() {
      return fields;
    }

    public void setFields(String[] fields) {
      this.fields = fields;
    }

   
  }

  @Override
  public Class<?> getReturnType() {
    return TaskFields[].class;
  }

  protected String getCommandBeanClassName() {
    return SearchTasksFieldsCommandBean.class.getName();
  }

  public Object handle(IContext context, ICommandBean commandBean)
      throws BizException {
    try {
      SearchTasksFieldsCommandBean bean = (SearchTasksFieldsCommandBean) commandBean;

      IURI principalURI = getPrincipal(context, bean.getUser());
      
      TaskSearchQuery taskSearchQuery = bean.getTaskSearchQuery();
      // A missing query is rejected at once, whereas the paged variants substitute an empty query.
      if (taskSearchQuery == null) throw new PortalException(TaskUi.class,
          "POP.017.0124");
      taskSearchQuery.validate();
      
      ITaskList taskList = listTasks(context, principalURI, bean.getTaskSearchQuery(), bean.isUserTasks());
      
      ITaskMechanics mech = getTaskMechanics();
      
      TaskFields[] result = new TaskFields[taskList.size()];
      // Must be non-null, because its length sizes each per-task array; a null array fails inside
      // the loop and surfaces as a BizException.
      String[] fields = bean.getFields();
      for (int i = 0; i < result.length; i++) {
        ITask task = taskList.get(i);
        ITaskData taskData = null;
        // Task data is fetched for each task only when the bean asks for it; otherwise
        // getTaskFields receives null in its place.
        if (bean.isIncludeTaskData()) {
          taskData = (ITaskData) mech.getTaskData(task.getURI());
        }
        
        result[i] = new TaskFields();
        
        TaskField[] fieldValuesResult = new TaskField[fields.length];
        result[i].setFields(fieldValuesResult);
        
        // The returned values are read by index k, so they must line up with fields: for fields
        // {"a","b"}, value 0 is paired with "a" and value 1 with "b".
        Object[] fieldValues = TaskDataHelper.getTaskFields(task, taskData, fields);
        for (int k = 0; k < fields.length; k++) {
          fieldValuesResult[k] = new TaskField();
          fieldValuesResult[k].setName(fields[k]);
          fieldValuesResult[k].setValue(fieldValues[k]);          
        }
      }

      return result;
    } catch (Exception e) {
      // Any failure, including the missing-query PortalException, is rethrown as a BizException
      // tagged with this command's name.
      throw new BizException(e, false, COMMAND_NAME);
    }
  }

  public String getWebServiceName() throws PortalException {
    return "searchTaskFields";
  }
}
