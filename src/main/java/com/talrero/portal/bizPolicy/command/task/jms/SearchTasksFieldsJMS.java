/*
 * Searches tasks like SearchTasksJMS but asks for selected field values instead of whole tasks. It
 * builds the query from the "taskSearchQuery" map with the inherited prepareTaskSearchQuery and
 * adds the requested field names. It then targets searchTasksFields_ws and copies each result row
 * into new TaskFields objects. Its COMMAND_NAME hides the parent's constant of the same name.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SearchTasksFieldsWS;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskField;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskFields;
import com.talrero.portal.service.task.TaskSearchQuery;

import java.util.Map;

/**
 * Inherits the query and term builders but overrides the bean, command name, result conversion and
 * return type.
 */
public class SearchTasksFieldsJMS extends SearchTasksJMS {
    
    public static final String COMMAND_NAME="searchTasksFields_jms";
    
    @SuppressWarnings({ "rawtypes"})
    @Override
    public Class<?> getReturnType(){
        return TaskFields[].class;
    }       
    
    @SuppressWarnings("unchecked")
    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        SearchTasksFieldsWS.SearchTasksFieldsCommandBean bean = new SearchTasksFieldsWS.SearchTasksFieldsCommandBean();
        String user = (String)props.get("user");
        Boolean userTasks = (Boolean)props.get("searchUserTasks");
        Boolean includeTaskData = (Boolean)props.get("includeTaskData");
        // Field names must arrive as a String array; any other container throws
        // ClassCastException.
        String[] fields = (String[])props.get("fields");
        
        bean.setUser(user);
        bean.setUserTasks(userTasks);
        bean.setIncludeTaskData(includeTaskData);
        bean.setFields(fields);
        
        Map<?,?> taskSearchQueryMap = (Map<?, ?>)props.get("taskSearchQuery");       
        // The query starts fresh, so the inherited builder's default of 200 results applies when
        // the map gives no maxResults.
        com.talrero.portal.service.task.TaskSearchQuery query = new com.talrero.portal.service.task.TaskSearchQuery();
        bean.setTaskSearchQuery(prepareTaskSearchQuery(query, taskSearchQueryMap));
        return bean;
    }


    @Override
    public String getCommandName(){
        return "searchTasksFields_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // A null result throws NullPointerException at the length read below.
        com.talrero.portal.bizPolicy.command.task.webservice.TaskFields[] result = (com.talrero.portal.bizPolicy.command.task.webservice.TaskFields[])obj;
        
        // The output has one slot per input row, so index i stays aligned with the source order.
        TaskFields[] taskFields= new TaskFields[result.length];
        int i=0;
        // Each row is rebuilt field by field. For example, a row holding two fields yields a new
        // TaskFields with two new TaskField objects carrying the same names and values.
        for(com.talrero.portal.bizPolicy.command.task.webservice.TaskFields t:result)
        {
            TaskFields tfs = new TaskFields();
            com.talrero.portal.bizPolicy.command.task.webservice.TaskField[] fields = t.getFields();
            // A row whose getFields returns null throws NullPointerException here.
            TaskField[] taskFieldArray = new TaskField[fields.length];
            int j=0;
            for(com.talrero.portal.bizPolicy.command.task.webservice.TaskField taskField:fields) {
                TaskField tf = new TaskField();
                tf.setName(taskField.getName());
                tf.setValue(taskField.getValue());
                taskFieldArray[j++]=tf;
            }
            tfs.setFields(taskFieldArray);
            taskFields[i++]=tfs;
        }
        return taskFields;
    }

}
