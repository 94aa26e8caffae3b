package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.RollbackTask;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

/**
 * This command reverts the specified task to the state indicated by the
 * specified audit entry ID.
 *
 * NOTE: This command is intended for use by the Portal web service framework,
 * and is not written as a general purpose command.
 */
public class RollbackTaskWS extends RollbackTask {
	public static final String COMMAND_NAME = "rollbackTask_ws"; //$NON-NLS-1$

	/**
	 * Return the command bean class name.
	 *
	 * @return The fully qualified class name.
	 */
	protected String getCommandBeanClassName() {
		return RollbackTaskCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		// Void tells the web service layer that this operation returns no content; handle always
		// returns null.
		return Void.class;
	}

	/**
	 * Revert the specified task to the state indicated by the specified audit
	 * entry ID.
	 */
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		try {
			RollbackTaskCommandBean bean = (RollbackTaskCommandBean)commandBean;

			IURI taskURI = getURI(bean.getTaskID());
			// A task ID that cannot be resolved is reported with the task-not-found message before
			// any rollback is attempted.
			if (taskURI == null)
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});

			// The audit entry ID is passed through as given; the bean defaults it to 0 when the
			// caller does not set it.
			revertTask(context, taskURI, bean.getAuditEntryID());
			return null;
		} catch (PortalException e) {
			throw new BizException (e, false, COMMAND_NAME);
		}
	}

	public static class RollbackTaskCommandBean extends CommandBean {
		private static final long serialVersionUID = -8604021494766909046L;
		String taskID;;
		int m_auditEntryID;

		public String getTaskID() {
			return taskID;
		}

		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}

		public int getAuditEntryID() {
			return m_auditEntryID;
		}

		public void setAuditEntryID(int auditEntryID) {
			m_auditEntryID = auditEntryID;
		}
	}

	public String getWebServiceName() throws PortalException {
		return "rollbackTask"; //$NON-NLS-1$
	}
}
