/*
 * A serializable bean for a comment on a task: its text, author and time, with its attachments
 * held as TaskAttachment beans and no checks or copies.
 */
package com.talrero.caf.portalclient.task.task;

import java.io.Serializable;
import java.util.Date;

/**
 * A comment on a task as returned to portal clients over JMS.
 */
public class TaskComment implements Serializable {

	private static final long serialVersionUID = 208524553037123627L;

	private String id;
	private String text;
	/**
	 * Kept apart from text; nothing here derives one from the other.
	 */
	private String displayText;
	private String userID;
	private String userDisplayName;
	private Date timestamp;
	/**
	 * The array is stored and returned as given and may be null.
	 */
	private TaskAttachment[] attachments;

	/**
	 * Named getID and setID, so bean introspection sees the property as ID, unlike
	 * TaskAttachment's id.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public TaskAttachment[] getAttachments() {
		return attachments;
	}

	public void setAttachments(TaskAttachment[] attachments) {
		this.attachments = attachments;
	}
}
