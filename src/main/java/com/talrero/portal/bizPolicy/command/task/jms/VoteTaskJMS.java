/*
 * Turns a JMS request map into the command bean for the vote task web service command, using the
 * task ID, the status and the user. Unlike the update commands, the result is not dropped.
 * processResult casts it to the web service Task and hands it to TaskJMSUtils with this command's
 * name. getReturnType declares the portal client Task class as the type callers get back.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.Task;
import com.talrero.portal.bizPolicy.command.task.webservice.VoteTaskWS;

import java.util.Map;

public class VoteTaskJMS extends AbstractTaskCommand {

	public static final String COMMAND_NAME = "voteTask_jms";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getCommanBean()
	 */
	@Override
	public ICommandBean getCommanBean(Map<?, ?> input) throws BizException {
		// All three entries are cast straight to String, so a missing key gives null, and a value
		// of another type throws ClassCastException.
		String taskID = (String) input.get("taskID");
		String status = (String) input.get("status");
		String user = (String) input.get("user");
		// create WS command bean
		VoteTaskWS.VoteTaskCommandBean bean = new VoteTaskWS.VoteTaskCommandBean();
		bean.setTaskID(taskID);
		bean.setStatus(status);
		bean.setUser(user);
		return bean;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommandName()
	 */
	@Override
	public String getCommandName() throws BizException {
		// Unlike the other commands here, this name is all lowercase, and it is returned exactly
		// as written.
		return "votetask_ws";
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * processResult(java.lang.Object)
	 */
	@Override
	public Object processResult(Object obj) throws BizException {
		// The raw result must be the web service Task. A null passes the cast, but any other type
		// throws ClassCastException.
		Task result = (Task) obj;
		return TaskJMSUtils.getPCTask(COMMAND_NAME, result);
	}


	/**
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getReturnType()
	 */
	public Class<?> getReturnType() {

		// Written out in full because the simple name Task already means the imported web service
		// Task.
		return com.talrero.caf.portalclient.task.task.Task.class;
	}
}
