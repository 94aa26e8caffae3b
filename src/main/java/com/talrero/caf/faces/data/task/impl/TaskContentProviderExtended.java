package com.talrero.caf.faces.data.task.impl;

import com.talrero.caf.faces.data.ContentProviderException;
import com.talrero.caf.faces.data.task.ITaskInfo;

/**
 * Task content provider that also votes on tasks and moves tasks to a new status. Before a change
 * the current user must have accepted the task (needAcceptToUpdate); with autoAccept the task is
 * then accepted on the user's behalf, otherwise the change is refused.
 */
public class TaskContentProviderExtended extends TaskContentProvider {

	private static final long serialVersionUID = 5127405236681340932L;

	protected boolean m_autoAccept = true;
	protected boolean m_needAcceptToUpdate = true;

	public boolean isAutoAccept() {
		return m_autoAccept;
	}

	public void setAutoAccept(boolean autoAccept) {
		m_autoAccept = autoAccept;
	}

	public boolean isNeedAcceptToUpdate() {
		return m_needAcceptToUpdate;
	}

	public void setNeedAcceptToUpdate(boolean needAcceptToUpdate) {
		m_needAcceptToUpdate = needAcceptToUpdate;
	}

	/**
	 * Records the current user's vote for the status; once the votes meet the task's voting
	 * strategy, the task is moved to that status.
	 */
	public void vote(String status) throws ContentProviderException {
		String taskID = getTaskID();
		try {
			getTaskServiceProvider().voteTask(taskID, status);
			if (getTaskServiceProvider().isThresholdReached(taskID)) {
				attemptTransition(taskID, status);
			}
		} catch (ContentProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}

	/**
	 * Moves the task to the given status unless it has it already.
	 */
	public void attemptTransition(String taskID, String status) throws ContentProviderException {
		try {
			ITaskInfo taskInfo = getTaskServiceProvider().getTaskInfo(taskID);
			if (status == null || status.equals(taskInfo.getStatus())) {
				return;
			}
			if (m_needAcceptToUpdate && !taskInfo.isCurrentUserAccepted()) {
				if (!m_autoAccept) {
					throw new ContentProviderException("Task " + taskID + " must be accepted before it can be changed");
				}
				getTaskServiceProvider().acceptTask(taskInfo);
				taskInfo = getTaskServiceProvider().getTaskInfo(taskID);
			}
			taskInfo.setStatus(status);
			getTaskServiceProvider().updateTask(taskInfo, null);
			if (taskID.equals(getTaskID())) {
				refresh();
			}
		} catch (ContentProviderException e) {
			throw e;
		} catch (Exception e) {
			throw new ContentProviderException(e);
		}
	}
}
