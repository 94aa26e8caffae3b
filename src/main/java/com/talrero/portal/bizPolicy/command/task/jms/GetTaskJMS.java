/*
 * Loads one task via getTask_ws using user, taskID and includeTaskData from the input. The
 * returned web service Task is converted by TaskJMSUtils into the portal client Task that
 * getReturnType declares.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.GetTaskWS;
import com.talrero.portal.bizPolicy.command.task.webservice.Task;

import java.util.Map;

public class GetTaskJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "getTask_jms";
    
    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        String user = (String)props.get("user");
        String taskID = (String)props.get("taskID");
        // An absent flag stays null and is passed to the bean as such.
        Boolean includeTaskData = (Boolean)props.get("includeTaskData");
        GetTaskWS.GetTaskCommandBean bean = new GetTaskWS.GetTaskCommandBean();
        bean.setUser(user);
        bean.setTaskID(taskID);
        bean.setIncludeTaskData(includeTaskData);
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "getTask_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // A result other than a web service Task throws ClassCastException. This command's name is
        // handed to the converter along with the task.
        Task result = (Task)obj;
        return TaskJMSUtils.getPCTask(COMMAND_NAME, result);
    }

    public Class<?> getReturnType(){
        return com.talrero.caf.portalclient.task.task.Task.class;
    }
}
