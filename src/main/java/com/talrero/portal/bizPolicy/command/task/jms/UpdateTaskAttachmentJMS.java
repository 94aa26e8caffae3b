/*
 * Turns a JMS request map into the command bean for the updateTaskAttachment web service command.
 * getCommanBean copies the user, task, attachment ID and encoding strings into the bean, and
 * converts the nested attachment map through TaskJMSUtils. getCommandName gives the name of the
 * web service command. processResult returns null, which matches the Void return type.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.UpdateTaskAttachmentWS;

import java.util.Map;

public class UpdateTaskAttachmentJMS extends AbstractTaskCommand {

	public static final String COMMAND_NAME = "updateTaskAttachment_jms";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommanBean()
	 */
	public ICommandBean getCommanBean(Map<?, ?> input) throws BizException {
		UpdateTaskAttachmentWS.UpdateTaskAttachmentCommandBean bean = new UpdateTaskAttachmentWS.UpdateTaskAttachmentCommandBean();
		// The string entries are cast straight from the map, so a missing key sets null on the
		// bean, and a non-String value throws ClassCastException.
		bean.setUser((String) input.get("user"));
		bean.setTaskID((String) input.get("taskID"));
		bean.setAttachmentID((String) input.get("attachmentID"));
		bean.setEncoding((String) input.get("encoding"));
		// The attachment arrives as a raw nested map, not as a typed object.
		Map attachment = (Map) input.get("attachment");
		// When no attachment map is present, setAttachment is never called, so the bean keeps its
		// own default instead of being given a converted null.
		if (attachment != null) {
			bean.setAttachment(TaskJMSUtils.getTaskAttachment(attachment));
		}
		return bean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommandName()
	 */
	public String getCommandName() throws BizException {
		return "updateTaskAttachment_ws";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * processResult(java.lang.Object)
	 */
	public Object processResult(Object obj) throws BizException {
		// No result is passed back, in line with the Void return type.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getReturnType()
	 */
	public Class<?> getReturnType() {
		return Void.class;
	}
}
