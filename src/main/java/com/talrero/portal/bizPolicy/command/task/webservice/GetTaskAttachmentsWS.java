/*
 * Lists a task's attachments through the web service operation "getTaskAttachments". doHandle
 * loads the list from a TaskAttachmentsProvider bound to the requesting user and task. It then
 * converts either every entry, or only the one whose ID matches the request, into TaskAttachment
 * objects, passing each the bean's include-data flag. Access needs view permission on the task
 * through the task mechanics.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.attachments.IAttachmentItem;
import com.talrero.caf.faces.data.task.TaskAttachmentsProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.util.List;

public class GetTaskAttachmentsWS extends AbstractTaskCommand
{
   public static final String COMMAND_NAME = "getTaskAttachments_ws";

   public static class GetTaskAttachmentsCommandBean extends AbstractTaskCommandBean
   {
      private static final long serialVersionUID = 502171207845679088L;

      /**
       * When null the whole list is returned; when set, only a matching entry is.
       */
      private String attachmentID;
      private boolean includeAttachmentData;
      
      public String getAttachmentID() {
         return attachmentID;
      }

      public void setAttachmentID(String attachmentID) {
         this.attachmentID = attachmentID;
      }
      
      public boolean isIncludeAttachmentData() {
         return includeAttachmentData;
      }
      
      public void setIncludeAttachmentData(boolean includeAttachmentData) {
         this.includeAttachmentData = includeAttachmentData;
      }
   }

   protected String getCommandBeanClassName()
   {
      return GetTaskAttachmentsCommandBean.class.getName();
   }

   public Class<?> getReturnType()
   {
      return TaskAttachment[].class;
   }

   public String getWebServiceName() throws PortalException
   {
      return "getTaskAttachments";
   }
   
   @Override
   protected Object doHandle(ICommandBean commandBean) throws Exception {
      GetTaskAttachmentsCommandBean bean = (GetTaskAttachmentsCommandBean)commandBean;

      TaskAttachmentsProvider provider = new TaskAttachmentsProvider(bean.getUser());
      provider.setContainerID(bean.getTaskID());
      
      List<IAttachmentItem> list = provider.listAttachments();
      // A null list fails with the message key that DeleteTaskWS also uses when a task ID cannot
      // be resolved, carrying the task ID.
      if (list == null) {
         throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {
            bean.getTaskID() });
      }
      
      TaskAttachment[] result = null;
      String attachmentID = bean.getAttachmentID();
      // Linear search: the first entry whose ID equals the requested one is returned at once, in a
      // one-element array.
      if (attachmentID != null) {
         for (int i = 0; i < list.size(); ++i) {
            if (attachmentID.equals(list.get(i).getId())) {
               result = new TaskAttachment[1];
               result[0] = new TaskAttachment(list.get(i), bean.isIncludeAttachmentData());
               return result;
            }
         }
      }
      else {
         // Without an ID, every attachment is converted in list order; an empty list gives an
         // empty array, not null.
         result = new TaskAttachment[list.size()];
         for (int i = 0; i < list.size(); ++i)
            result[i] = new TaskAttachment(list.get(i), bean.isIncludeAttachmentData());
      }
      // Reached with null when an ID was given but no entry matched, so the caller gets null
      // rather than an empty array.
      return result;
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
