/*
 * Web-service command updateTaskComment, which edits a task comment: its text, attachments to add
 * and attachment IDs to remove. doHandle converts the bean's TaskAttachment array into FileItem
 * wrappers and the delete array into a list. It passes both, with the comment ID and text, to a
 * TaskCommentsListProvider. That provider is scoped to the requesting user and uses the task ID as
 * its container. Permission is checked with checkViewTask on the task.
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

public class UpdateTaskCommentWS extends AbstractTaskCommand {

    public final static String COMMAND_NAME = "updateTaskComment_ws";

    public static class UpdateTaskCommentCommandBean extends AbstractTaskCommandBean {
        private static final long serialVersionUID = -8591655760322658220L;
        String commentID;
        String text;
        /**
         * New attachments for the comment; each one becomes a FileItemRESTImpl before it reaches
         * the provider.
         */
        TaskAttachment[] attachments;
        /**
         * IDs of existing attachments to remove from the comment.
         */
        String[] deleteAttachments;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public TaskAttachment[] getAttachments() {
            return attachments;
        }

        public void setAttachments(TaskAttachment[] attachments) {
            this.attachments = attachments;
        }

        public String[] getDeleteAttachments() {
            return deleteAttachments;
        }

        public void setDeleteAttachments(String[] deleteAttachments) {
            this.deleteAttachments = deleteAttachments;
        }

        public String getCommentID() {
            return commentID;
        }

        public void setCommentID(String commentID) {
            this.commentID = commentID;
        }

    }

    protected String getCommandBeanClassName() {
        return UpdateTaskCommentCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return Void.class;
    }

    public String getWebServiceName() throws PortalException {
        return "updateTaskComment";
    }

    @Override
    protected Object doHandle(ICommandBean commandBean) throws Exception {

        UpdateTaskCommentCommandBean localCommandBean = (UpdateTaskCommentCommandBean) commandBean;

        TaskCommentsListProvider taskCommentProvider = new TaskCommentsListProvider(localCommandBean.getUser());
        taskCommentProvider.setContainerID(localCommandBean.getTaskID());

        // The list stays null when no attachments are sent, so both a missing array and a
        // zero-length array reach the provider as null.
        List<FileItem> itemsToAttach = null;

        if (localCommandBean.getAttachments() != null && localCommandBean.getAttachments().length > 0) {
            FileItem[] items = new FileItem[localCommandBean.getAttachments().length];
            // The wrappers keep request order, so two posted attachments give a two-element list
            // with the first one at index 0.
            for (int i = 0; i < items.length; i++) {
                items[i] = new FileItemRESTImpl(localCommandBean.getAttachments()[i]);
            }
            // Arrays.asList gives a fixed-size list backed by the array, so entries cannot be
            // added or removed through it.
            itemsToAttach = Arrays.asList(items);
        }

        List<String> attchmentsToDelete = null;

        if (localCommandBean.getDeleteAttachments() != null && localCommandBean.getDeleteAttachments().length > 0) {
            // The same rule applies here: a null or empty deleteAttachments becomes a null list,
            // and otherwise a fixed-size view of the bean's array.
            attchmentsToDelete = Arrays.asList(localCommandBean.getDeleteAttachments());
        }

        // The comment ID, new text, additions and removals all go to the provider in one call.
        taskCommentProvider.updateComment(localCommandBean.getCommentID(), localCommandBean.getText(), itemsToAttach, attchmentsToDelete);
        return null;
    }

    @Override
    protected String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    protected void checkAccess(IURI principalURI, ITaskMechanics mechanics, IURI taskURI) throws PortalAccessException, PortalException {
        mechanics.checkViewTask(principalURI, taskURI);
    }
}
