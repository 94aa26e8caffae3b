package com.talrero.portal.mech.task.voting.details.pojo;

/**
 * One vote on a task: when, by whom, and for which status.
 */
public class TaskVoteEntry {

	private final String timestamp;
	private final String userID;
	private final String status;

	/**
	 * Immutable. All three values are kept exactly as given, null included, without parsing.
	 */
	public TaskVoteEntry(String timestamp, String userID, String status) {
		this.timestamp = timestamp;
		this.userID = userID;
		this.status = status;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUserID() {
		return userID;
	}

	public String getStatus() {
		return status;
	}
}
