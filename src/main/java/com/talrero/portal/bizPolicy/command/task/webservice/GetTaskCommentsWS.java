package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.caf.faces.data.comments.ICommentEntry;
import com.talrero.caf.faces.data.task.TaskCommentsListProvider;
import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

/**
 * This command returns the comments for the specified task. An optional
 * comment ID may be specified to override the default behavior of returning
 * all of the comments for a task. An attachment ID may be
 * specified to extract an attachment from a comment.
 *
 * NOTE: This command is intended for use by the Portal web service framework,
 * and is not written as a general purpose command.
 */
public class GetTaskCommentsWS extends AbstractTaskCommand {
	public static final String COMMAND_NAME = "getTaskComments_ws"; //$NON-NLS-1$

	/**
	 * Return the command bean class name.
	 *
	 * @return The fully qualified class name.
	 */
	protected String getCommandBeanClassName() {
		return GetTaskCommentsCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return TaskComment[].class;
	}

	public String getWebServiceName() throws PortalException {
		return "getTaskComments"; //$NON-NLS-1$
	}

	@Override
	protected Object doHandle(ICommandBean commandBean) throws Exception {
		GetTaskCommentsCommandBean bean = (GetTaskCommentsCommandBean)commandBean;

		TaskCommentsListProvider provider = new TaskCommentsListProvider(bean.getUser());
		provider.setContainerID(bean.getTaskID());

		ICommentEntry[] comments = provider.getCommentsList();
		if (comments == null)
			throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});

		TaskComment[] result = null;

		// With a comment ID, only the matching comment is returned and the attachment ID is
		// applied to it; without one, every comment is returned and the attachment ID is ignored.
		String commentID = bean.getCommentID();
		if (commentID != null) {
			for (int i = 0; i < comments.length; i++) {
				if (commentID.equals(comments[i].getID())) {
					result = new TaskComment[1];
					result[0] = new TaskComment(comments[i], bean.getAttachmentID(),
							bean.isIncludeAttachmentData());
					// If no comment matches the ID, the loop ends and the method returns null
					// rather than an empty array.
					return result;
				}
			}
		} else {
			// An empty comment list gives an empty array; only a null list is treated as a missing
			// task.
			result = new TaskComment[comments.length];
			for (int i = 0; i < comments.length; i++)
				result[i] = new TaskComment(comments[i], null,
						bean.isIncludeAttachmentData());
		}

		return result;
	}

	@Override
	protected String getCommandName() {
		return COMMAND_NAME;
	}

	@Override
	protected void checkAccess(IURI principalURI, ITaskMechanics mechanics,
		IURI taskURI) throws PortalAccessException, PortalException {
		// Viewing comments needs only view rights on the task, not update rights.
		mechanics.checkViewTask(principalURI, taskURI);
	}

	public static class GetTaskCommentsCommandBean extends AbstractTaskCommandBean {
		private static final long serialVersionUID = 3730045670610035858L;
		private String commentID;
		private String attachmentID;
		private boolean includeAttachmentData;

		public String getCommentID() {
			return commentID;
		}

		public void setCommentID(String commentID) {
			this.commentID = commentID;
		}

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
}
