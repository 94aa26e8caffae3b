package com.talrero.portal.bizPolicy.command.task.webservice;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.BizException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommandBean;
import com.talrero.portal.bizPolicy.command.impl.CommandBean;
import com.talrero.portal.bizPolicy.command.task.BaseTaskCommand;
import com.talrero.portal.bizPolicy.command.task.GetTaskAudit;
import com.talrero.portal.service.task.ITaskAuditEntry;
import com.talrero.portal.service.task.impl.TaskAuditEntry;
import com.talrero.portal.service.task.resources.TaskUi;
import com.talrero.portal.system.IURI;

import java.util.List;

/**
 * This command retrieves the audit trail for the specified task.
 *
 * NOTE: This command is intended for use by the Portal web service framework,
 * and is not written as a general purpose command.
 */
public class GetTaskAuditWS extends BaseTaskCommand {
	public static final String COMMAND_NAME = "getTaskAudit_ws"; //$NON-NLS-1$

	/**
	 * Return the command bean class name.
	 *
	 * @return The fully qualified class name.
	 */
	protected String getCommandBeanClassName() {
		return GetTaskAuditCommandBean.class.getName();
	}

	public Class<?> getReturnType() {
		// The web service layer builds its response from this type, so it must match the array
		// that handle returns.
		return TaskAudit[].class;
	}

	/**
	 * Return the audit trail for the specified task.
	 */
	public Object handle(IContext context, ICommandBean commandBean)
			throws BizException {
		try {
			GetTaskAuditCommandBean bean = (GetTaskAuditCommandBean)commandBean;

			// A task ID that resolves to no URI is reported with the same not-found message as a
			// task that has no audit trail.
			IURI taskURI = getURI(bean.getTaskID());
			if (taskURI == null)
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});

			GetTaskAudit cmd = (GetTaskAudit)getManager().getCommand(context, "getTaskAudit");

			List<ITaskAuditEntry> audit = cmd.getTaskAudit(context, taskURI);
			if (audit == null)
				throw new BizException(TaskUi.class, "POP.017.0017", new Object[] {bean.getTaskID()});
			// The result always has one slot per audit entry; an entry that is not a
			// TaskAuditEntry leaves its slot null, so callers may see null elements.
			TaskAudit[] result = new TaskAudit[audit.size()];
			for (int i = 0; i < audit.size(); i++) {
				Object object = audit.get(i);
				if (object instanceof TaskAuditEntry)
					result[i] = new TaskAudit((TaskAuditEntry)object);
			}
			return result;
		} catch (PortalException e) {
			// Portal failures are rethrown under this command's name so the caller can tell which
			// web service failed.
			throw new BizException (e, false, COMMAND_NAME);
		}
	}

	public static class GetTaskAuditCommandBean extends CommandBean {
		private static final long serialVersionUID = 5751024636487646561L;
		String taskID;;
		public String getTaskID() {
			return taskID;
		}
		public void setTaskID(String taskID) {
			this.taskID = taskID;
		}
	}

	public String getWebServiceName() throws PortalException {
		return "getTaskAudit"; //$NON-NLS-1$
	}
}
