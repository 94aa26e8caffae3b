/*
 * Posts a comment on a task through the web service operation "addTaskComment". The request bean
 * holds the comment text, an html flag and optional TaskAttachment entries. doHandle adapts each
 * attachment to a FileItem through FileItemRESTImpl, then hands the text, the flag and the files
 * to a TaskCommentsListProvider bound to the requesting user and task. The provider's result is
 * returned as the response, declared as a String. Access is checked with the task mechanics' view
 * check on the task.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.task.TaskCommentsListProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.fileupload.FileItem;

public class AddTaskCommentWS extends AbstractTaskCommand
{
   public static final String COMMAND_NAME = "addTaskComment_ws";
   
   public static class AddTaskCommentCommandBean extends AbstractTaskCommandBean
   {
      private static final long serialVersionUID = 750801936417764499L;

      private String text;
      /**
       * May be null or empty, and in both cases the comment is added with no files.
       */
      private TaskAttachment[] attachments;
      /**
       * Passed to addComment as its second argument, next to the text.
       */
      private boolean html;
      
      public String getText() {
         return text;
      }
      
      public void setText(String text) {
         this.text = text;
      }

      public TaskAttachment[] getAttachments() {
         return this.attachments;
      }

      public void setAttachments(TaskAttachment[] attachments) {
         this.attachments = attachments;
      }
      
      public boolean isHtml() {
         return this.html;
      }
      
      public void setHtml(boolean html) {
         this.html = html;
      }
   }

   protected String getCommandBeanClassName() {
      return AddTaskCommentCommandBean.class.getName();
   }

   public Class<?> getReturnType() {
      return String.class;
   }

   public String getWebServiceName() throws PortalException
   {
      return "addTaskComment";
   }
   
   @Override
   protected Object doHandle(ICommandBean commandBean) throws Exception {
      AddTaskCommentCommandBean bean = (AddTaskCommentCommandBean)commandBean;

      TaskCommentsListProvider provider = new TaskCommentsListProvider(bean.getUser());
      provider.setContainerID(bean.getTaskID());
      
      // Stays null unless at least one attachment was sent, so an empty array reaches addComment
      // as null rather than as an empty list.
      List<FileItem> attachmentList = null;
      if (bean.getAttachments() != null && bean.getAttachments().length > 0) {
         FileItem[] attachmentFileItems = new FileItem[bean.getAttachments().length];
         for (int i = 0; i < attachmentFileItems.length; ++i)
            attachmentFileItems[i] = new FileItemRESTImpl(bean.getAttachments()[i]);
         // Arrays.asList gives a fixed-size list backed by the array; with two attachments it
         // holds two FileItemRESTImpl wrappers in request order.
         attachmentList = Arrays.asList(attachmentFileItems); 
      }
      return provider.addComment(bean.getText(), bean.isHtml(), attachmentList);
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
