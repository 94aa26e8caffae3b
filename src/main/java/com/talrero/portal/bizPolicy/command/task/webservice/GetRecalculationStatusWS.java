/*
 * Returns a RecalculationStatus for a task type ID through the web service operation
 * "getRecalculationStatus". handle rejects a null or empty ID, then delegates to the inherited
 * getRecalculationStatus with the request context. Every exception raised inside handle, its own
 * validation error included, leaves as a BizException tagged with this command's name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.GetRecalculationStatus;
import com.talrero.portal.service.task.RecalculationStatus;
import com.talrero.portal.service.task.resources.TaskUi;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

public class GetRecalculationStatusWS extends GetRecalculationStatus 
    implements Serializable
{
    private static final long serialVersionUID = 1;

    public static final String COMMAND_NAME = 
       "getRecalculationStatus_ws";

    @XmlRootElement
    public static class GetRecalculationStatusCommandBean 
        extends CommandBean 
    {
        private static final long serialVersionUID = 1;

        /**
         * Filled from the request through the setter; the getter returns it as it is, although it
         * declares PortalException.
         */
        private String taskTypeID;

        public GetRecalculationStatusCommandBean() { }
        
        public String getTaskTypeID() throws PortalException
        {
           return this.taskTypeID;
        }

        public void setTaskTypeID(String taskTypeID)
        {
           this.taskTypeID = taskTypeID;
        }
    }

    @Override
    protected String getCommandBeanClassName() 
    {
        return 
           GetRecalculationStatusCommandBean.class.getName();
    }
    
    public String getWebServiceName() throws PortalException 
    {
        return "getRecalculationStatus";
    }

    @Override
    public Class<?> getReturnType() 
    {
        return RecalculationStatus.class;
    }

    @Override
    public Object handle(IContext context, ICommandBean commandBean)
       throws BizException 
    {
       RecalculationStatus recalculationStatus = null;
       try
       {
          GetRecalculationStatusCommandBean bean 
              = (GetRecalculationStatusCommandBean) commandBean;
          
          // bean.getTaskTypeID() should not be null or empty
          String taskTypeID = bean.getTaskTypeID();
          // Only null and the empty string are rejected, so a value made only of spaces passes on.
          if( taskTypeID == null || taskTypeID.equals("") )
          {
             // This BizException is thrown inside the try, so the catch below wraps it in a second
             // BizException with the command name.
             throw new BizException(TaskUi.class, "POP.017.0200", new Object[] {
                "Task Type ID cannot be null or empty",
                taskTypeID});
          }
          
          // Calling the super class implementation
          recalculationStatus = getRecalculationStatus(context, bean.getTaskTypeID());
          // The result is returned as the superclass gives it, null included.
          return recalculationStatus;
       }
       catch (Exception e) {
          throw new BizException(e, false, COMMAND_NAME);
       }
    }
}
