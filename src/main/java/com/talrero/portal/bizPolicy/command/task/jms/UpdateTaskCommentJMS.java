/*
 * Turns a JMS request map into the command bean for the updateTaskComment web service command.
 * getCommanBean copies the user, task, comment ID and text, passes the IDs of attachments to
 * delete, and converts each map in the new attachments array through TaskJMSUtils. getCommandName
 * gives the name of the web service command. processResult returns null, to match Void.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.UpdateTaskCommentWS;

import java.util.Map;

public class UpdateTaskCommentJMS extends AbstractTaskCommand {

	public static final String COMMAND_NAME = "updateTaskComment_jms";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getReturnType()
	 */
	public Class getReturnType() {
		return Void.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommandName()
	 */
	public String getCommandName() throws BizException {
		return "updateTaskComment_ws";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getCommanBean()
	 */
	public ICommandBean getCommanBean(Map<?, ?> map) throws BizException {
		// create WS command bean
		UpdateTaskCommentWS.UpdateTaskCommentCommandBean bean = new UpdateTaskCommentWS.UpdateTaskCommentCommandBean();
		bean.setUser((String) map.get("user"));
		bean.setTaskID((String) map.get("taskID"));
		bean.setCommentID((String) map.get("commentID"));
		bean.setText((String) map.get("text"));
		// The value must already be a String array: a List or any other collection here throws
		// ClassCastException, while a missing entry just passes null.
		bean.setDeleteAttachments((String[]) map.get("deleteAttachments"));
		// New attachments come as an array of raw maps and are converted as a whole by
		// TaskJMSUtils.
		Map[] attachments = (Map[]) map.get("attachments");
		// If attachments are absent, setAttachments is skipped and the bean keeps its default.
		if (attachments != null) {
			bean.setAttachments(TaskJMSUtils.getTaskAttachments(attachments));
		}
		return bean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * processResult(java.lang.Object)
	 */
	public Object processResult(Object obj) throws BizException {
		// Nothing is returned, to match the declared Void type.
		return null;
	}
}
