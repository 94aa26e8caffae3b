/*
 * Deletes one task comment through the web service operation "deleteTaskComment". doHandle binds a
 * TaskCommentsListProvider to the requesting user and task ID, then passes it the comment ID from
 * the request bean. Access is checked with the task mechanics' view check on the task, and the
 * operation returns nothing.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.task.TaskCommentsListProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;

public class DeleteTaskCommentWS extends AbstractTaskCommand
{
   public static final String COMMAND_NAME = "deleteTaskComment_ws";
   
   public static class DeleteTaskCommentCommandBean extends AbstractTaskCommandBean
   {
      private static final long serialVersionUID = 4951345813202939955L;

      /**
       * Passed unchanged to deleteComment, with no null or format check here.
       */
      String commentID;
      
      public String getCommentID() {
         return commentID;
      }
      
      public void setCommentID(String commentID) {
         this.commentID = commentID;
      }
   }

   protected String getCommandBeanClassName() {
      return DeleteTaskCommentCommandBean.class.getName();
   }

   public Class<?> getReturnType() {
      return Void.class;
   }

   public String getWebServiceName() throws PortalException
   {
      return "deleteTaskComment";
   }
   
   @Override
   protected Object doHandle(ICommandBean commandBean) throws Exception {
      DeleteTaskCommentCommandBean bean = (DeleteTaskCommentCommandBean)commandBean;

      TaskCommentsListProvider provider = new TaskCommentsListProvider(bean.getUser());
      // The container ID must be set before deleteComment so the provider works on the requested
      // task.
      provider.setContainerID(bean.getTaskID());
      
      provider.deleteComment(bean.getCommentID());

      // Null matches the Void return type declared above.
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
