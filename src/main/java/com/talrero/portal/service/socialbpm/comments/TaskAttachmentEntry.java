/*
 * Holds a task id and a database id, set once by the constructor and only read afterwards.
 */
package com.talrero.portal.service.socialbpm.comments;

public class TaskAttachmentEntry {

	private int taskId,dbId;
	
	public TaskAttachmentEntry(int taskId, int dbId) {
		this.taskId = taskId;
		this.dbId = dbId;
	}

	public int getTaskId() {
		return taskId;
	}

	public int getDbId() {
		return dbId;
	}
}
