/*
 * Holds a task URI, a user ID and a task version, all final and assigned once per constructor.
 */
package com.talrero.portal.service.task.event.impl;

import com.talrero.portal.service.task.event.ITaskVoteEvent;
import com.talrero.portal.system.IURI;
import com.talrero.rtl.event.Event;

public class TaskVoteEvent extends Event implements ITaskVoteEvent {

	private static final long serialVersionUID = 1L;
	private final int taskVersion;
	private final IURI taskURI;
	private final int userID;
	
	/**
	 * Every final field must be assigned in each constructor, so this one sets null and zero
	 * defaults.
	 */
	@SuppressWarnings("unused")
	private TaskVoteEvent() {
		this.taskVersion = 0;
		this.taskURI = null;
		this.userID = 0;
	}
	
	/**
	 * The arguments come in the order URI, user ID, version, which differs from the field
	 * declaration order.
	 */
	public TaskVoteEvent(IURI taskURI, int userID, int taskVersion) {
		this.taskVersion = taskVersion;
		this.taskURI = taskURI;
		this.userID = userID;
	}
	
	public int getTaskVersion() {
		return taskVersion;
	}
	
	public IURI getTaskURI() {
		return taskURI;
	}
	
	public int getUserID() {
		return userID;
	}
}
