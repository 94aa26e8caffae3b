/*
 * Reads user, taskID and commentID from the JMS input and fills the bean used by
 * deleteTaskComment_ws. Once the delete has run, null is returned to match the Void return type.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.DeleteTaskCommentWS;

import java.util.Map;

public class DeleteTaskCommentJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "deleteTaskComment_jms";

    @SuppressWarnings({ "rawtypes"})
    public Class<?> getReturnType(){        
        return Void.class;
    }

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        // All three values are cast before the bean is created. A wrongly typed entry therefore
        // aborts before any bean exists or the target runs.
        String user = (String)props.get("user");
        String taskID = (String)props.get("taskID");
        String commentID = (String)props.get("commentID");

        DeleteTaskCommentWS.DeleteTaskCommentCommandBean bean = new DeleteTaskCommentWS.DeleteTaskCommentCommandBean();
        bean.setUser(user);
        bean.setTaskID(taskID);
        bean.setCommentID(commentID);
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "deleteTaskComment_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // Returns null whatever the target command returned.
        return null;
    }

}
