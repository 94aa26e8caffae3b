package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.task.impl.TaskInfo;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.GetTask;
import com.talrero.portal.mech.task.impl.TaskDataHelper;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.service.task.ITaskData;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.util.Map;

/**
 * This command retrieves the specified task for the specified user.
 *
 * NOTE: This command is intended for use by the Portal web service framework,
 * and is not written as a general purpose command.
 */
public class GetTaskWS extends GetTask {
	public static final String COMMAND_NAME = "getTask_ws"; //$NON-NLS-1$

	/**
	 * Return the command bean class name.
	 *
	 * @return The fully qualified class name.
	 */
	protected String getCommandBeanClassName() {
		return GetTaskCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return Task.class;
	}

	/**
	 * Return the specified task for the specified user.
	 */
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		try {
			GetTaskCommandBean bean = (GetTaskCommandBean)commandBean;

			// The principal is resolved before the task lookup, so the task is read as seen by the
			// named user rather than the caller.
			IURI principalURI = getPrincipal(context, bean.getUser());
			IURI taskURI = getURI(bean.getTaskID());
			if (taskURI == null)
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});
			ITask task = getTask(context, principalURI, taskURI);

			Task result = new Task();
			if (task == null)
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});
			result.setTaskInfo(new TaskInfo(task));
			// Task data is fetched only on request because serializing it is an extra read beyond
			// the task itself.
			if(bean.isIncludeTaskData()) {
				ITaskData taskData = (ITaskData)getTaskMechanics().getTaskData(taskURI);
				// The final false argument is passed through to the serializer unchanged; the
				// cleanup step below runs on the map it returns.
				Map<String, Object> taskDataMap = TaskDataHelper.serializeTaskData(task.getTaskDefinitionURI(), taskData, false);
				
				// Clean up the task data map before it is returned
				TaskDataHelper.cleanObjectMap(taskDataMap);
				
				// If the system property "task.data.return.in.order" is set to true, the task data
				// is returned in the order in which it is defined in the task definition.
				boolean order = Boolean.parseBoolean(System.getProperty("task.data.return.in.order","false"));
				// The property is read on every call, so changing it takes effect without a
				// restart; a value that is missing or not "true" leaves the order unchanged.
				if (order)
				{
					TaskDataHelper.addMapOrder(taskDataMap);
				}
				
				result.setTaskData(taskDataMap);
			}
			return result;
		} catch (PortalException e) {
			throw new BizException (e, false, COMMAND_NAME);
		}
	}

	public static class GetTaskCommandBean extends CommandBean {
		private static final long serialVersionUID = 7056204569447483143L;
		String user;
		String taskID;
		boolean includeTaskData;
		public String getUser() {
			return user;
		}
		public void setUser(String user) {
			this.user = user;
		}
		public String getTaskID() {
			return taskID;
		}
		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}
		public boolean isIncludeTaskData() {
			return includeTaskData;
		}
		public void setIncludeTaskData(boolean includeTaskData) {
			this.includeTaskData = includeTaskData;
		}
	}

	public String getWebServiceName() throws PortalException {
		return "getTask"; //$NON-NLS-1$
	}
}
