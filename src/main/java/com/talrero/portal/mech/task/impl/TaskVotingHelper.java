/*
 * Static facade over the task voting service: each call fetches the service from the portal's task
 * system and forwards vote counts, vote details and voting-table parsing to it. Votability checks
 * instead go through TaskHelper's task service, using a task URI built from a string id.
 * Exceptions can be routed through the voting service's static handler.
 */
package com.talrero.portal.mech.task.impl;

import com.zallador.caf.shared.task.core.model.TaskVotingTable;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.voting.details.pojo.TaskVoteEntry;
import com.talrero.portal.service.task.ITaskSystem;
import com.talrero.portal.service.task.ITaskVotingService;
import com.talrero.portal.service.task.impl.TaskVotingService;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.PortalSystem;

import java.util.List;
import java.util.Map;

public class TaskVotingHelper {
	
	/**
	 * Returns null when no task system is registered; every caller below dereferences the result
	 * directly.
	 */
	private static ITaskVotingService getTaskVotingService() {
		// The lookup runs on every call; nothing is cached, so a later registration of the task
		// system is picked up.
		ITaskSystem taskSystem = PortalSystem.getComponentProvider(ITaskSystem.class);
		if (taskSystem == null) {
			return null;
		}
		return taskSystem.getTaskVotingService();
	}
	
	public static int getTotalUserAssignedCount(int taskID) throws PortalException {
		return getTaskVotingService().getTotalUserAssignedCount(taskID);
	}
	
	public static Map<String, Integer> getTaskVotesCountByStatusLabels(int taskID) throws PortalException {
		return getTaskVotingService().getTaskVotesCountByStatusLabels(taskID);
	}
	
	public static Map<String, Integer> getTaskVotesCountByStatus(int taskID) throws PortalException {
		return getTaskVotingService().getTaskVotesCountByStatus(taskID);
	}
	
	public static List<TaskVoteEntry> getTaskVotesDetails(int taskID) throws Exception {
		return getTaskVotingService().getTaskVotesDetails(taskID);
	}
	
	/**
	 * Declares no checked exception, unlike the other pass-throughs here.
	 */
	public static TaskVotingTable parseVotingTable(String table) {
		return getTaskVotingService().parseVotingTable(table);
	}
	
	public static boolean canVoteTask(String taskID) throws PortalException {
		// A task counts as votable only when its flag equals exactly 1.
		return TaskHelper.getTaskService().getTask(getTaskURI(taskID)).getIsVotable().intValue() == 1;
	}

	public static IURI getTaskURI(String taskID) {
		// A null id maps to task 0; a non-numeric id throws NumberFormatException.
		int id = taskID != null ? Integer.parseInt(taskID) : 0;
		return TaskHelper.getURI(id);
	}

    /**
     * Calls the static handler on the concrete TaskVotingService class, not the looked-up
     * interface, so it works even when no task system is registered.
     */
    public static void handleException(String message, Exception e) throws PortalException {
        TaskVotingService.handleException(message, e);
    }
}
