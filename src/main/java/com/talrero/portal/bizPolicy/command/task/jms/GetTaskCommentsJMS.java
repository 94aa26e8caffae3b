/*
 * Reads user, taskID, commentID, attachmentID and includeAttachmentData from the JMS input and
 * runs getTaskComments_ws with them. The web service TaskComment array it returns is converted
 * through TaskJMSUtils into the portal client TaskComment array declared by getReturnType.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.GetTaskCommentsWS;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskComment;

import java.util.Map;

public class GetTaskCommentsJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "getTaskComments_jms";

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        // All five values are read and cast before the bean is created. A mistyped entry therefore
        // aborts before the target runs.
        String user = (String)props.get("user");
        String taskID = (String)props.get("taskID");
        String commentID = (String)props.get("commentID");
        String attachmentID = (String)props.get("attachmentID");
        // Left as null, not false, when the input has no such key.
        Boolean includeAttachmentData = (Boolean)props.get("includeAttachmentData");
        GetTaskCommentsWS.GetTaskCommentsCommandBean bean = new GetTaskCommentsWS.GetTaskCommentsCommandBean();
        bean.setUser(user);
        bean.setTaskID(taskID);
        bean.setCommentID(commentID);
        bean.setAttachmentID(attachmentID);
        bean.setIncludeAttachmentData(includeAttachmentData);
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "getTaskComments_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // The target must return a web service TaskComment array, otherwise this cast throws.
        TaskComment[] result = (TaskComment[])obj;
        return TaskJMSUtils.getPCTaskComments(COMMAND_NAME, result);
    }

    public Class<?> getReturnType(){
        // The declared type is the portal client array produced by processResult.
        return com.talrero.caf.portalclient.task.task.TaskComment[].class;
    }
}
