/*
 * Forwards a form-flow result to the task form-flow service, keyed by a correlation ID and passing
 * a localOnly flag through unchanged. handle unpacks the bean and returns null to match the void
 * return type. A PortalException from the service is logged and rethrown as a BizException.
 */
package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.mech.task.impl.TaskHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormFlowTaskNotify  extends BaseTaskCommand
{
	private Logger logger = LoggerFactory.getLogger(this.getClass());
    public static final String COMMAND_NAME = "formFlowTaskNotify";

    public static class FormFlowTaskNotifyCommandBean extends CommandBean
    {
	private static final long serialVersionUID = -7693540190419432940L;
	/**
	 * The result text, the correlation ID and the localOnly flag are handed to the service exactly
	 * as received.
	 */
	String result;
        String correlationID;
        boolean localOnly;
        
        public boolean isLocalOnly() {
			return localOnly;
		}
		public void setLocalOnly(boolean localOnly) {
			this.localOnly = localOnly;
		}
		public String getCorrelationID() {
            return correlationID;
        }
        public void setCorrelationID(String correlationID) {
            this.correlationID = correlationID;
        }
        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    @Override
    protected String getCommandBeanClassName()
    {    
        return FormFlowTaskNotifyCommandBean.class.getName();
    }

    @Override
    public Class<?> getReturnType()
    {
        // Declares that the command produces no value, which is why handle returns null.
        return void.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean) throws BizException
    {
        FormFlowTaskNotifyCommandBean cm = (FormFlowTaskNotifyCommandBean)commandBean;
        updateTaskNotify(context, cm.getCorrelationID(), cm.getResult(), cm.isLocalOnly() );
        return null;
    }

    public void updateTaskNotify(IContext context, String correlationID, String result, boolean localOnly)
        throws BizException
    {
        try
        {
        	// Every notification logs its correlation ID at info level.
        	logger.info("FormFlowTaskNotify Command: " + correlationID);
        	
            // The service locates the waiting task by the correlation ID and delivers the result
            // to it.
            TaskHelper.getTaskFormFlowService().notify(correlationID, result, localOnly); //callback from formflow to task engine
        }
        catch ( PortalException e )
        {
        	logger.warn(e.getMessage(), e);
        	// The new BizException keeps only the message text; the full cause is recorded only by
        	// the warning logged just before.
        	throw new BizException(e.getMessage());
        }
    }
}
