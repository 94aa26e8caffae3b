/*
 * Turns an add-comment JMS input map into the bean used by addTaskComment_ws and hands back the
 * target's String result. Optional attachments arrive as an array of maps and are converted
 * together by TaskJMSUtils.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.AddTaskCommentWS;

import java.util.Map;

public class AddTaskCommentJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "addTaskComment_jms";

    @SuppressWarnings({ "rawtypes"})
    public Class getReturnType(){
        return String.class;
    }    

    @Override
    public String getCommandName() throws BizException {
        return "addTaskComment_ws";
    }

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        AddTaskCommentWS.AddTaskCommentCommandBean bean = new AddTaskCommentWS.AddTaskCommentCommandBean();
        bean.setUser((String)props.get("user"));
        bean.setTaskID((String)props.get("taskID"));
        // "html" must hold a Boolean if present. When absent, null is passed to the setter.
        bean.setHtml((Boolean)props.get("html"));
        bean.setText((String)props.get("text"));

        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map[] testData = (Map[])props.get("attachments");
        // An input with no "attachments" entry leaves the bean's attachments unset.
        if(testData != null){
            bean.setAttachments(TaskJMSUtils.getTaskAttachments(testData));
        }
        return bean;
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // The cast only checks the type: a non-String result throws ClassCastException, and null
        // passes through unchanged.
        return (String)obj;
    }

}
