/*
 * Runs one of four vote or assignment queries for a task, chosen by the operation code in args[0],
 * with the task id from args[1] bound as the only parameter. Three of the query texts carry %s
 * slots for a status column name that getFieldName resolves. Those slots are filled only in
 * setDatabaseRuntime, so that method must run before executeQuery.
 */
package com.talrero.portal.service.sql.runtime.base;

import com.talrero.portal.service.sql.DeadlockException;
import com.talrero.portal.service.sql.IDatabaseRuntime;
import com.talrero.portal.service.sql.ISqlWorker;
import com.talrero.portal.service.sql.ServerBusyException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class GetTasksVoted extends BaseStoredProcedure {

	/**
	 * These are the operation codes accepted in args[0]; getQueryString maps each one to its query
	 * text.
	 */
	public static final int TASKS_TOTAL_COUNT = 1;
	public static final int TASK_VOTES_BY_STATUS_COUNT = 2;
	public static final int TOTAL_USERS_ASSIGNED_COUNT = 3;
	public static final int TASK_VOTES_DETAILS = 4;
	
	private String allVotedCountString = "SELECT COUNT(DISTINCT TASKID) FROM TBLTASKVOTE";
	private String taskVotesByStatusCountString = "SELECT %s, COUNT(TASKID) AS VOTES FROM TBLTASKVOTE WHERE TASKID = ? GROUP BY %s";
	private String totalUsersAssignedCountString = "SELECT DISTINCT SOURCE_ID FROM T_TASK_INBOX WHERE TASK_ID = ? AND %s = 1";
	private String taskVotesDetailsString = "SELECT TIMESTAMP, USERID, %s FROM TBLTASKVOTE WHERE TASKID = ? ORDER BY TIMESTAMP ASC";
	
	public String getName() {
		return "spTasksVoted";
	}

	public ResultSet executeQuery(ISqlWorker worker, Object[] args) throws SQLException,
	ServerBusyException, DeadlockException {
		Integer operation = (Integer) args[0];
		Integer taskID = (Integer) args[1];
		String queryString = getQueryString(operation);
		return worker.executeQuery (queryString,
				new Object[] { taskID }, null);
	}
	
	/**
	 * The codes are matched in order from 1 to 4, and any other value reaches the final branch.
	 */
	private String getQueryString(int operation) {
		if (operation == TASKS_TOTAL_COUNT) {
			return allVotedCountString;
		} else if(operation == TASK_VOTES_BY_STATUS_COUNT) {
			return taskVotesByStatusCountString;
		} else if(operation == TOTAL_USERS_ASSIGNED_COUNT) {
			return totalUsersAssignedCountString;
		} else if(operation == TASK_VOTES_DETAILS) {
			return taskVotesDetailsString;
		}else {
			return "";
		}
	}
	
	public void setDatabaseRuntime(IDatabaseRuntime runtime) {
		super.setDatabaseRuntime(runtime);
		// The resolved name is formatted into the templates in place. The votes-by-status template
		// takes it twice, once for the selected column and once for GROUP BY, and afterwards the
		// fields hold finished SQL.
		String field = getFieldName("STATUS");
		taskVotesByStatusCountString = String.format(taskVotesByStatusCountString, field, field);
		totalUsersAssignedCountString = String.format(totalUsersAssignedCountString, field);
		taskVotesDetailsString = String.format(taskVotesDetailsString, field );
	}
}
