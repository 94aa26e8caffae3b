/*
 * Deletes a task through the web service operation "deleteTask", reusing the inherited
 * DeleteCommand delete. handle turns the optional user name into a principal URI and the task ID
 * into a task URI. It then runs the delete with the context acting as that principal, with the
 * admin flag off. The original user ID and admin flag are put back in a finally block, and a
 * PortalException is rewrapped as a BizException tagged with the command name.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.bizPolicy.command.task.BaseTaskCommand;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

public class DeleteTaskWS extends DeleteCommand 
{
   public static final String COMMAND_NAME = "deleteTask_ws";

   @XmlRootElement
   public static class DeleteTaskCommandBean extends CommandBean
   {
      private static final long serialVersionUID = 4287113863788992701L;

      String taskID;
      /**
       * User to act as; when no principal is found for it, the delete runs under the context's
       * current identity.
       */
      String user;

      @XmlElement
      public String getUser() {
         return user;
      }
      
      public void setUser(String user) {
         this.user = user;
      }
      
      @XmlElement
      public String getTaskID() {
         return taskID;
      }
      
      public void setTaskID(String taskID) {
         this.taskID = taskID;
      }
   }

   protected String getCommandBeanClassName() {
      return DeleteTaskCommandBean.class.getName();
   }

   public Class<?> getReturnType() {
      return Void.class;
   }

   public Object handle(IContext context, ICommandBean commandBean) 
      throws BizException 
   {
      try {         
         DeleteTaskCommandBean bean = (DeleteTaskCommandBean)commandBean;
         
         IURI principalURI = BaseTaskCommand.getPrincipal(context, bean.getUser());
         IURI taskURI = BaseTaskCommand.getURI(bean.getTaskID());
         // An unresolvable task ID fails here with a BizException carrying that ID, before the
         // context is changed.
         if (taskURI == null) {
            throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {
               bean.getTaskID() });
         }

         IThingID userID = null;
         // These are filled only when a principal is found, and the restore below runs only when
         // userID is non-null.
         boolean isAdminSession = false;
         try {
            if (principalURI != null) {
               userID = context.getUserID();
               isAdminSession = context.isAdminSession();
               context.setUserID(TaskHelper.getThingID(principalURI));
               // The admin flag is turned off so the delete does not run with the session's admin
               // status.
               context.setIsAdminSession(false);
            }

            super.delete(context, taskURI);
         }
         finally {
            // Restoring in finally keeps the swapped identity out of later work on the same
            // context, even when delete throws.
            if (userID != null) {
               context.setUserID(userID);
               context.setIsAdminSession(isAdminSession);
            }
         }

         return null;
      }
      catch (PortalException e) {
         throw new BizException(e, false, COMMAND_NAME);
      }
   }

   public String getWebServiceName() throws PortalException
   {
      return "deleteTask";
   }
}
