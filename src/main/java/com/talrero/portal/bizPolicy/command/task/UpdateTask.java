package com.talrero.portal.bizPolicy.command.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.ITraits;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.task.ITaskMechanics;
import com.talrero.portal.mech.task.impl.TaskHelper;
import com.talrero.portal.mech.task.impl.TaskMechanics;
import com.talrero.portal.service.task.ITask;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.cluster.IServer;

import java.util.Map;

/**
 * Update task details
 */
public class UpdateTask extends BaseTaskCommand {
	/** Command name */
	public static final String COMMAND_NAME = "updateTask";

	/**
	 * Defaults are version 0, no lock and a visible (not hidden) update.
	 */
	public static class UpdateTaskCommandBean extends BaseTaskCommandBean {

		private static final long serialVersionUID = 2136684592711086184L;
		Map<String, ?> m_taskProperties;
		boolean m_hiddenUpdate = false;
		int m_taskVersionNumber = 0;
		boolean m_lockTask = false;

		/**
		 * Get the task version number
		 */
		public int getTaskVersionNumber() {
			return m_taskVersionNumber;
		}

		/**
		 * Set the task version number
		 * 
		 * @param taskVersionNumber
		 */
		public void setTaskVersionNumber(int taskVersionNumber) {
			m_taskVersionNumber = taskVersionNumber;
		}

		/**
		 * Is this task locked?
		 */
		public boolean isLockTask() {
			return m_lockTask;
		}

		/**
		 * Set if this is a lock task
		 * 
		 * @param lockTask
		 */
		public void setLockTask(boolean lockTask) {
			m_lockTask = lockTask;
		}

		/**
		 * Get the task properties
		 */
		public Map<String, ?> getTaskProperties() {
			return m_taskProperties;
		}

		/**
		 * Set the task properties
		 * 
		 * @param taskProperties
		 */
		public void setTaskProperties(Map<String, ?> taskProperties) {
			m_taskProperties = taskProperties;
		}

		/**
		 * Is this a hidden update?
		 */
		public boolean isHiddenUpdate() {
			return m_hiddenUpdate;
		}

		/**
		 * Set the hidden update flag
		 * 
		 * @param update
		 */
		public void setHiddenUpdate(boolean update) {
			m_hiddenUpdate = update;
		}

	}

	protected String getCommandBeanClassName() {
		return UpdateTaskCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		return Integer.class;
	}

	@Override
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		UpdateTaskCommandBean bean = (UpdateTaskCommandBean) commandBean;
		// A bean carries no sync flag, so every update that arrives through handle runs with
		// REMOTE_SYNC_UPDATE.
		return new Integer(updateTask(context, bean.getPrincipalURI(),
				bean.getTaskURI(), bean.getTaskProperties(),
				bean.getTaskVersionNumber(), bean.isLockTask(),
				TaskMechanics.REMOTE_SYNC_UPDATE, bean.isHiddenUpdate()));
	}

	/**
	 * Update task
	 * 
	 * @param context
	 * @param principalURI
	 * @param taskURI
	 * @param properties
	 * @param taskVersionNumber
	 * @param lockTask
	 * @param syncUpdate
	 * @param hiddenUpdate
	 * @return the update result; events are fired only when it is 0
	 * @throws BizException
	 */
	public int updateTask(IContext context, IURI principalURI, IURI taskURI,
			Map<String, ?> properties, int taskVersionNumber, boolean lockTask,
			boolean syncUpdate, boolean hiddenUpdate) throws BizException {
		// A null principal is resolved before anything else. Inside a current task it becomes the
		// target task's last modifier, otherwise the calling user.
		if (principalURI == null) {
			try {
				if (TaskHelper.getCurrentTaskURI() != null) {
					ITask task = TaskHelper.getTaskService().getTask(taskURI);
					principalURI = task.getLastModifiedBy();
				} else {
					principalURI = context.getUserID();
				}
			}
			catch (PortalException e) {
				throw new BizException(e, "updateTask");
			}
		}
		// check if the server is clustered
		IServer server = findTaskEngineServer();
		// if the server is clustered, send the updateTask command to the task
		// server
		if (server != null) { // task server
			// prepareTaskData gets the same map that is then put into the bean, so whatever it
			// changes is what gets sent.
			@SuppressWarnings("unchecked")
			Map<String, Object> taskProperties = (Map<String, Object>) properties;
			prepareTaskData(taskProperties);
			// create the command bean
			UpdateTaskCommandBean commandBean = new UpdateTaskCommandBean();
			commandBean.setTaskURI(taskURI);
			commandBean.setTaskProperties(properties);
			commandBean.setTaskVersionNumber(taskVersionNumber);
			commandBean.setLockTask(lockTask);
			commandBean.setHiddenUpdate(hiddenUpdate);
			// The resolved principal is sent, so the receiving side normally skips the resolution
			// step above.
			commandBean.setPrincipalURI(principalURI);
			UpdateTask command = (UpdateTask) getManager().getCommand(context,
					COMMAND_NAME);
			// syncUpdate is not sent. The receiver uses REMOTE_SYNC_UPDATE instead, and no access
			// check or event firing happens on this side.
			return (Integer) getManager().invokeRemoteCommand(context, command,
					commandBean, server);
		}
		try {
			ITaskMechanics mech = getTaskMechanics();
			// Access is checked against the resolved principal, not the context user, and always
			// before the update.
			checkAccess(context, principalURI, mech, taskURI, properties);
			int result = mech.updateTask(principalURI, taskURI, properties,
					taskVersionNumber, lockTask, syncUpdate, hiddenUpdate);
			// Events fire only for result 0. Any other result is returned as is.
			if (result == 0) {
				fireEvents(context, principalURI, mech, taskURI);
			}
			return result;
		}
		catch (PortalException e) {
			throw new BizException(e, "updateTask");
		}
	}

	/**
	 * Perform access checking
	 * 
	 * @param context
	 * @param principalURI
	 * @param mechanics
	 * @param taskURI
	 * @param properties
	 * @throws PortalAccessException
	 * @throws PortalException
	 */
	protected void checkAccess(IContext context, IURI principalURI,
			ITaskMechanics mechanics, IURI taskURI,
			Map<String, ?> properties) throws PortalAccessException,
			PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasAccess()) {
			mechanics.checkUpdateTask(principalURI, taskURI, properties);
		}
	}

	/**
	 * Fire events
	 * 
	 * @param context
	 * @param principalURI
	 * @param mechanics
	 * @param taskURI
	 * @throws PortalException
	 */
	protected void fireEvents(IContext context, IURI principalURI,
			ITaskMechanics mechanics, IURI taskURI) throws PortalException {
		ITraits traits = context.getTraits();
		if (traits.hasEvents()) {
			// The update event is fired only when the context's traits enable events.
			mechanics.fireUpdateTaskEvent(principalURI, taskURI,
					512, null);
		}
	}

}
