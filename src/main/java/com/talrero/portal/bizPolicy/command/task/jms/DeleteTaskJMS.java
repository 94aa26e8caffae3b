/*
 * Fills the bean used by deleteTask_ws with only taskID and user from the JMS input, and returns
 * null once the target has run.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.DeleteTaskWS;

import java.util.Map;

public class DeleteTaskJMS extends AbstractTaskCommand {
    
    public static final String COMMAND_NAME="deleteTask_jms";
    
    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        // Absent keys yield null IDs, and non-String values throw ClassCastException here.
        String taskID = (String)props.get("taskID");
        String user = (String)props.get("user");
        DeleteTaskWS.DeleteTaskCommandBean bean = new DeleteTaskWS.DeleteTaskCommandBean();
        bean.setTaskID(taskID);
        bean.setUser(user);
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "deleteTask_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // The delete's result is discarded; callers always get null.
        return null;
    }

    public Class<?> getReturnType() {
        return Void.class;
    }        
}
