/*
 * Turns a JMS message into a getRecalculationStatus_ws request: getCommanBean copies the message's
 * taskTypeID into that command's bean, getCommandName names the web service command that runs it,
 * and processResult discards its result.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.GetRecalculationStatusWS;
import com.talrero.portal.service.task.RecalculationStatus;

import java.util.Map;

/**
 * Builds a recalculation status request from the JMS message, keyed only by taskTypeID.
 */
public class GetRecalculationStatusJMS extends AbstractTaskCommand {
    
    public static final String COMMAND_NAME="getRecalculationStatus_jms";

    /**
     * The declared type is RecalculationStatus, but processResult always returns null.
     */
    public Class getReturnType(){
        return RecalculationStatus.class;
    }    

    @Override
    public ICommandBean getCommanBean(Map<?, ?> props) throws BizException {
        // A non-String value fails this cast; a missing key leaves the bean's task type ID null.
        String taskTypeID = (String)props.get("taskTypeID");
        GetRecalculationStatusWS.GetRecalculationStatusCommandBean bean = new GetRecalculationStatusWS.GetRecalculationStatusCommandBean();
        bean.setTaskTypeID(taskTypeID);
        return bean;
    }    

    @Override
    public String getCommandName() throws BizException {
        // This name, not COMMAND_NAME, picks the web service command that receives the bean.
        return "getRecalculationStatus_ws";
    }

    @Override
    public Object processResult(Object obj) throws BizException {
        return null;
    }

}
