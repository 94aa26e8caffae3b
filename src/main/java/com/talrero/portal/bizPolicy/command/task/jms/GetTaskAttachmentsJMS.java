/*
 * Lists a task's attachments through getTaskAttachments_ws. The returned web service
 * TaskAttachment array is converted by TaskJMSUtils into the portal client TaskAttachment array
 * that getReturnType declares. The filter values and the includeAttachmentData flag are copied
 * from the input without change.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.GetTaskAttachmentsWS;
import com.talrero.portal.bizPolicy.command.task.webservice.TaskAttachment;

import java.util.Map;

public class GetTaskAttachmentsJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "getTaskAttachments_jms";

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        GetTaskAttachmentsWS.GetTaskAttachmentsCommandBean bean = new GetTaskAttachmentsWS.GetTaskAttachmentsCommandBean();
        bean.setUser((String)props.get("user"));
        bean.setTaskID((String)props.get("taskID"));
        bean.setAttachmentID((String)props.get("attachmentID"));
        // Must be a Boolean when present. An absent flag reaches the bean as null, not false.
        bean.setIncludeAttachmentData((Boolean)props.get("includeAttachmentData"));        
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "getTaskAttachments_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // The target must return the web service TaskAttachment array, otherwise this cast throws.
        // This command's name is passed along with the array to the converter.
        TaskAttachment[] result = (TaskAttachment[])obj;
        return TaskJMSUtils.getPCTaskAttachments(COMMAND_NAME, result);
    }

    @SuppressWarnings({ "rawtypes"})
    public Class<?> getReturnType(){
         // Declares the portal client type rather than the web service type, because processResult
         // converts before returning.
         return com.talrero.caf.portalclient.task.task.TaskAttachment[].class;
    }

}
