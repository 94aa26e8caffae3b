/*
 * Removes one attachment from a task through the web service operation "deleteTaskAttachment".
 * doHandle binds a TaskAttachmentsProvider to the requesting user and task ID, then removes the
 * attachment whose ID the request bean carries. checkAccess asks the task mechanics for view
 * permission on the task, and nothing is returned.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.task.TaskAttachmentsProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;

public class DeleteTaskAttachmentWS extends AbstractTaskCommand
{
   public static final String COMMAND_NAME = "deleteTaskAttachment_ws";
   
   public static class DeleteTaskAttachmentCommandBean extends AbstractTaskCommandBean
   {
      private static final long serialVersionUID = -4415971759917203678L;

      /**
       * Identifier passed as it is to removeAttachment; it is not checked against the task's
       * attachments first.
       */
      String attachmentID;
      
      public String getAttachmentID() {
         return attachmentID;
      }
      
      public void setAttachmentID(String attachmentID) {
         this.attachmentID = attachmentID;
      }
   }

   protected String getCommandBeanClassName() {
      return DeleteTaskAttachmentCommandBean.class.getName();
   }

   public Class<?> getReturnType() {
      return Void.class;
   }

   public String getWebServiceName() throws PortalException
   {
      return "deleteTaskAttachment";
   }
   
   @Override
   protected Object doHandle(ICommandBean commandBean) throws Exception {
      DeleteTaskAttachmentCommandBean bean = (DeleteTaskAttachmentCommandBean)commandBean;

      TaskAttachmentsProvider provider = new TaskAttachmentsProvider(bean.getUser());
      // Set before removeAttachment so the provider is bound to the task named in the request.
      provider.setContainerID(bean.getTaskID());
      
      provider.removeAttachment(bean.getAttachmentID());

      // Null matches the Void return type declared by getReturnType.
      return null;
   }
   
   @Override
   protected String getCommandName() {
      return COMMAND_NAME;
   }

   @Override
   protected void checkAccess(IURI principalURI, ITaskMechanics mechanics, IURI taskURI) 
      throws PortalAccessException, PortalException
   {
      mechanics.checkViewTask(principalURI, taskURI);
   }
}
