/*
 * Turns a JMS request map into the command bean for the setInstancesStatus web service command.
 * getCommanBean copies the user, task type, status, log-to-file flag and batch size from the map
 * into the bean. getCommandName gives the name of the web service command the bean belongs to.
 * processResult throws away whatever that command returns.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.webservice.SetInstancesStatusWS;

import java.lang.reflect.Array;
import java.util.Map;

public class SetInstancesStatusJMS extends AbstractTaskCommand {
	
	public static final String COMMAND_NAME = "setInstancesStatus_jms";

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.talrero.portal.bizPolicy.command.task.jms.AbstractTaskCommand
	 * #getReturnType()
	 */
	public Class getReturnType() {
		return Array.class;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommanBean()
	 */
	public ICommandBean getCommanBean(Map<?, ?> input) throws BizException {
		// Each entry is cast straight from the map, so a value of the wrong type fails with
		// ClassCastException, and a missing String entry becomes null.
		String user = (String) input.get("user");
		String taskTypeID = (String) input.get("taskTypeID");
		String status = (String) input.get("status");
		// Unboxing to primitives means a missing logInFile or batchSize entry throws
		// NullPointerException here, so the map must hold a Boolean and an Integer.
		boolean logInFile = (Boolean) input.get("logInFile");
		int batchSize = (Integer) input.get("batchSize");
		SetInstancesStatusWS.SetInstancesStatusCommandBean bean = new SetInstancesStatusWS.SetInstancesStatusCommandBean();
		bean.setUser(user);
		bean.setTaskTypeId(taskTypeID);
		bean.setStatus(status);
		bean.setLogInFile(logInFile);
		bean.setBatchSize(batchSize);
		return bean;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * getCommandName()
	 */
	public String getCommandName() throws BizException {
		return "setInstancesStatus_ws";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seecom.webmethods.portal.bizPolicy.command.task.jms.AbstractTaskCommand#
	 * processResult(java.lang.Object)
	 */
	public Object processResult(Object obj) throws BizException {
		// The result is dropped, so callers always get null.
		return null;
	}

}
