/*
 * Turns an add-attachment JMS input map into the bean used by addTaskAttachment_ws. It copies
 * user, taskID and encoding, and converts the optional nested attachment map through TaskJMSUtils.
 * Whatever the target returns is dropped, so the caller always receives null, in line with the
 * declared Void return type.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.AddTaskAttachmentWS;

import java.util.Map;

public class AddTaskAttachmentJMS extends AbstractTaskCommand {
    
    public static final String COMMAND_NAME="addTaskAttachment_jms";    
    
    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException{                                
        AddTaskAttachmentWS.AddTaskAttachmentCommandBean bean = new AddTaskAttachmentWS.AddTaskAttachmentCommandBean();
        // Each value is cast straight from the map. A missing key leaves the bean field null,
        // while a non-String value throws ClassCastException.
        bean.setUser((String)props.get("user"));
        bean.setTaskID((String)props.get("taskID"));
        bean.setEncoding((String)props.get("encoding"));
        @SuppressWarnings({ "unchecked", "rawtypes" })
        Map<?,?> attachment = (Map)props.get("attachment");
        // Without an "attachment" entry, no conversion is attempted and the bean's attachment
        // stays unset.
        if(attachment != null){
            bean.setAttachment(TaskJMSUtils.getTaskAttachment(attachment));
        }
        return bean;
    }

    @Override
    public String getCommandName() throws BizException {
        return "addTaskAttachment_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        // Returns null whatever the target command returned.
        return null;
    }

    public Class<?> getReturnType() {
        return Void.class;
    }  
    
}
