/*
 * Web-service command updateTaskAttachment, which replaces one attachment of a task. It overrides
 * the bean type, the naming hooks, checkAccess and doHandle of AbstractTaskCommand. doHandle wraps
 * the posted TaskAttachment as a FileItemRESTImpl. It then hands it to a TaskAttachmentsProvider
 * that is scoped to the requesting user and the task.
 */
package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.task.TaskAttachmentsProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.system.IURI;

public class UpdateTaskAttachmentWS extends AbstractTaskCommand {

    public final static String COMMAND_NAME = "updateTaskAttachment_ws";

    public static class UpdateTaskAttachmentCommandBean extends AbstractTaskCommandBean {
        private static final long serialVersionUID = 6198055039044303828L;
        String attachmentID;
        TaskAttachment attachment;
        String encoding;


        public TaskAttachment getAttachment() {
            return attachment;
        }

        public void setAttachment(TaskAttachment attachment) {
            this.attachment = attachment;
        }

        public String getAttachmentID() {
            return attachmentID;
        }

        public void setAttachmentID(String commentID) {
            this.attachmentID = commentID;
        }
        /**
         * Older alias for setAttachmentID that writes the same field, so whichever setter runs
         * last decides the value.
         */
        @Deprecated
        public void setCommentID(String commentID) {
            this.attachmentID = commentID;
        }
        public void setEncoding(String encoding){
            this.encoding = encoding;
        }
        public String getEncoding() {
            return encoding;
        }


        /**
         * Reports commentID as excluded, so the deprecated alias is not listed as a property of
         * its own; every other name defers to the superclass.
         */
        @Override
        protected boolean excludePropertyDescriptor(String propName) {
            if ("commentID".equals(propName))
                return true;
            return super.excludePropertyDescriptor(propName);
        }
    }

    protected String getCommandBeanClassName() {
        return UpdateTaskAttachmentCommandBean.class.getName();
    }

    public Class<?> getReturnType() {
        return Void.class;
    }

    public String getWebServiceName() throws PortalException {
        return "updateTaskAttachment";
    }

    @Override
    protected Object doHandle(ICommandBean commandBean) throws Exception {

        UpdateTaskAttachmentCommandBean localCommandBean = (UpdateTaskAttachmentCommandBean) commandBean;

        // The provider is built for the bean's user rather than for the caller's context.
        TaskAttachmentsProvider taskAttachmentProvider = new TaskAttachmentsProvider(localCommandBean.getUser());
        // The bean's task ID becomes the provider's container ID, which ties the attachment update
        // to that task.
        taskAttachmentProvider.setContainerID(localCommandBean.getTaskID());

        // The attachment ID selects which attachment is replaced, and the encoding string is
        // passed through unchanged with the wrapped file.
        taskAttachmentProvider.updateAttachment(localCommandBean.getAttachmentID(), new FileItemRESTImpl(localCommandBean.getAttachment()), localCommandBean.getEncoding());
        return null;
    }

    @Override
    protected String getCommandName() {
        return COMMAND_NAME;
    }

    @Override
    protected void checkAccess(IURI principalURI, ITaskMechanics mechanics, IURI taskURI) throws PortalAccessException, PortalException {
        // Permission is decided by checkViewTask on the task for the resolved principal.
        mechanics.checkViewTask(principalURI, taskURI);
    }
}
