/*
 * Turns a JMS request map into the command bean for the updateTask web service command. The user,
 * task ID and task data map are copied as they are, and the taskInfo map is converted by
 * TaskJMSUtils. Results are thrown away.
 */
package com.talrero.portal.bizPolicy.command.task.jms;

import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.task.jms.impl.TaskJMSUtils;
import com.talrero.portal.bizPolicy.command.task.webservice.UpdateTaskWS;

import java.util.Map;

public class UpdateTaskJMS extends AbstractTaskCommand {

	public static final String COMMAND_NAME = "updateTask_jms";

	public Class getReturnType() {
		return Void.class;
	}

	public ICommandBean getCommanBean(Map<?, ?> input) throws BizException {
		String user = (String) input.get("user");
		String taskID = (String) input.get("taskID");
		// This is an unchecked cast: the key type is not checked here, and the map is handed to
		// the bean without being copied.
		Map<String, ?> taskData = (Map<String, ?>) input.get("taskData");
		Map<?, ?> taskInfoMap = (Map<?, ?>) input.get("taskInfo");
		// create WS command bean
		UpdateTaskWS.UpdateTaskCommandBean bean = new UpdateTaskWS.UpdateTaskCommandBean();
		bean.setUser(user);
		bean.setTaskID(taskID);
		bean.setTaskData(taskData);
		// The conversion is called even when taskInfo is absent, so a null map reaches
		// TaskJMSUtils. This command's JMS name goes along with it.
		bean.setTaskInfo(TaskJMSUtils.getTaskInfo(COMMAND_NAME, taskInfoMap));
		return bean;
	}

	public String getCommandName() throws BizException {
		return "updateTask_ws";
	}

	public Object processResult(Object obj) throws BizException {
		// Results are not passed back, to match Void.
		return null;
	}
}
