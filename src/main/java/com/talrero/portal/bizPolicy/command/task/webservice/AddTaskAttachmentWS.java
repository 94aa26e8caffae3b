/*
 * Adds one attachment to a task through the web service operation "addTaskAttachment". The request
 * bean carries the user, the task ID, a TaskAttachment and an encoding. doHandle wraps the
 * attachment in FileItemRESTImpl so that a TaskAttachmentsProvider, bound to that user and task,
 * can store it as an uploaded file. checkAccess asks the task mechanics for view permission on the
 * task, and the operation returns nothing.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.task.TaskAttachmentsProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;

public class AddTaskAttachmentWS extends AbstractTaskCommand
{
   public static final String COMMAND_NAME = "addTaskAttachment_ws";
   
   public static class AddTaskAttachmentCommandBean extends AbstractTaskCommandBean
   {
      private static final long serialVersionUID = -877765882704811645L;

      /**
       * Attachment payload from the request; FileItemRESTImpl decodes its Base64 data only when
       * the content is first read.
       */
      TaskAttachment attachment;
      /**
       * Passed unchanged to addAttachment alongside the file item; the Base64 decoding in
       * FileItemRESTImpl does not use it.
       */
      String encoding;
      
      public TaskAttachment getAttachment() {
         return this.attachment;
      }

      public void setAttachment(TaskAttachment attachment) {
         this.attachment = attachment;
      }
      
      public void setEncoding(String encoding) {
         this.encoding = encoding;
      }
      
      public String getEncoding() {
         return encoding;
      }
   }

   protected String getCommandBeanClassName() {
      return AddTaskAttachmentCommandBean.class.getName();
   }

   public Class<?> getReturnType() {
      return Void.class;
   }

   public String getWebServiceName() throws PortalException
   {
      return "addTaskAttachment";
   }
   
   @Override
   protected Object doHandle(ICommandBean commandBean) throws Exception {
      AddTaskAttachmentCommandBean bean = (AddTaskAttachmentCommandBean)commandBean;

      TaskAttachmentsProvider provider = new TaskAttachmentsProvider(bean.getUser());
      // The container ID must be set before addAttachment so the provider is bound to the task
      // named in the request.
      provider.setContainerID(bean.getTaskID());
      
      provider.addAttachment(new FileItemRESTImpl(bean.getAttachment()), bean.getEncoding());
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
