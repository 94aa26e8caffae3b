/*
 * Handles the form flow task notification of FormFlowTaskNotify as the web service operation
 * "formFlowTaskNotify". handle casts the request to its own bean subclass and logs the bean's
 * properties when debug logging is on. It then passes the correlation ID, the result and the
 * local-only flag to the inherited updateTaskNotify. Any exception is rewrapped as a BizException
 * tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.common.StringTools;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.FormFlowTaskNotify;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle form flow task notifications as a web service command.
 *
 */
public class FormFlowTaskNotifyWS extends FormFlowTaskNotify
{
   /** Slf4j Logger for this class. */
   private Logger logger = LoggerFactory.getLogger(this.getClass());

   public static final String COMMAND_NAME = "formFlowTaskNotify_ws";

   /**
    * Adds no fields; it only gives getCommandBeanClassName a bean class of its own for the web
    * service.
    */
   public static class FormFlowTaskNotifyWSCommandBean 
      extends FormFlowTaskNotifyCommandBean
   {
      private static final long serialVersionUID = 624406913957995972L;
   }
   
   @Override
   protected String getCommandBeanClassName()
   {
      return FormFlowTaskNotifyWSCommandBean.class.getName();
   }

   @Override
   public Class<?> getReturnType()
   {
      return Void.class;
   }

   @Override
   public Object handle(IContext context, ICommandBean commandBean)
      throws BizException
   {
      try {
         FormFlowTaskNotifyWSCommandBean bean = (FormFlowTaskNotifyWSCommandBean)commandBean;

         // The guard skips building the property string when debug logging is off.
         if (logger.isDebugEnabled())
            logger.debug("Form flow task notify: " + StringTools.toString(commandBean.getProperties()));
         
         updateTaskNotify(context, bean.getCorrelationID(), bean.getResult(), bean.isLocalOnly());
         return null;
      }
      catch (Exception e) {
         // Catching Exception means that a BizException raised by updateTaskNotify is also
         // returned wrapped in a new one.
         throw new BizException(e, false, COMMAND_NAME);
      }
   }

   public String getWebServiceName() throws PortalException
   {
      return "formFlowTaskNotify";
   }
}
