/*
 * Fetches a task's audit entries via getTaskAudit_ws. It then converts the returned web service
 * TaskAudit array into the portal client TaskAudit array through TaskJMSUtils.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.GetTaskAuditWS;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskAudit;

import java.util.Map;

public class GetTaskAuditJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "getTaskAudit_jms";

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        // Only taskID is read from the input; any user entry sent with the message is ignored.
        String taskID = (String)props.get("taskID");
        GetTaskAuditWS.GetTaskAuditCommandBean bean = new GetTaskAuditWS.GetTaskAuditCommandBean();
        bean.setTaskID(taskID);
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "getTaskAudit_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // Throws ClassCastException unless the target returns a web service TaskAudit array. This
        // command's name goes to the converter with it.
        TaskAudit[] result = (TaskAudit[])obj;
        return TaskJMSUtils.getPCTaskAudits(COMMAND_NAME, result);
    }

    @SuppressWarnings({ "rawtypes"})
    public Class<?> getReturnType(){
         return com.talrero.caf.portalclient.task.task.TaskAudit[].class;
    }  
}
