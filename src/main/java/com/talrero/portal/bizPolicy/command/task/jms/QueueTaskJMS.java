/*
 * Queues a new task through queueTask_ws. User, taskTypeID and the raw taskData map go straight
 * onto the bean, while the nested taskInfo map is converted by TaskJMSUtils. The target's result
 * is returned unchanged, and the declared return type is String.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.QueueTaskWS;

import java.util.Map;

public class QueueTaskJMS extends AbstractTaskCommand {
    
    public static final String COMMAND_NAME="queuTask_jms";
    
    @SuppressWarnings({ "rawtypes"})
    public Class<?> getReturnType(){
        return String.class;
    }    

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        String user = (String)props.get("user");
        String taskTypeID = (String)props.get("taskTypeID");

        @SuppressWarnings("unchecked")
        Map<String, Object> taskData = (Map<String, Object>)props.get("taskData");
        @SuppressWarnings({ "rawtypes", "unchecked" })
        Map<?,?> taskInfoMap = (Map)props.get("taskInfo");           
        
        QueueTaskWS.QueueTaskCommandBean bean = new QueueTaskWS.QueueTaskCommandBean();
        bean.setUser(user);
        bean.setTaskData(taskData);
        // Unlike the attachment handling elsewhere, the conversion runs even when "taskInfo" is
        // absent, so TaskJMSUtils then receives null.
        bean.setTaskInfo(TaskJMSUtils.getTaskInfo(COMMAND_NAME,taskInfoMap));
        bean.setTaskTypeID(taskTypeID);
        return bean;
    }

    @Override
    public String getCommandName(){
        return "queueTask_ws";
    }

    @Override
    public Object processResult(Object obj){
        // Passes the target's result through as is, without checking that it is a String.
        return obj;
    }

}
