/*
 * Copies user, taskID and attachmentID from the JMS input onto the bean used by
 * deleteTaskAttachment_ws. After the delete runs, its own result is discarded and null is
 * returned, as the Void return type declares.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.DeleteTaskAttachmentWS;

import java.util.Map;

public class DeleteTaskAttachmentJMS extends AbstractTaskCommand {

    public static final String COMMAND_NAME = "deleteTaskAttachment_jms";

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        DeleteTaskAttachmentWS.DeleteTaskAttachmentCommandBean bean = new DeleteTaskAttachmentWS.DeleteTaskAttachmentCommandBean();
        // Missing keys become null fields, and the target command decides how to treat them.
        bean.setUser((String)props.get("user"));
        bean.setTaskID((String)props.get("taskID"));
        bean.setAttachmentID((String)props.get("attachmentID"));
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "deleteTaskAttachment_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // Returns null regardless of what the delete returned.
        return null;
    }

    public Class<?> getReturnType() {        
        return Void.class;
    }

}
