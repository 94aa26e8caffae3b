package com.talrero.portal.service.task;

import com.zallador.caf.shared.task.core.model.TaskVotingTable;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.task.voting.details.pojo.TaskVoteEntry;

import java.util.List;
import java.util.Map;

/**
 * Voting service for tasks; also hands out the factory for voting strategy managers and the
 * provider that registers individual strategies.
 */
public interface ITaskVotingService extends ITaskComponent
{
  /**
   * Returns hash-map with the current task voting status votes count. Stores the resources in HashMap<status -> votes_count>
   * 
   * @param taskID the tasks id.
   * @return the a HashMap containing with the current task voting status votes count for the specified task
   * @throws PortalException on error.
   */
  public Map<String, Integer> getTaskVotesCountByStatusLabels(int taskID) throws PortalException;

  /**
   * Returns hash-map with the current task voting status votes count. Stores the resources in HashMap<status -> votes_count>
   * 
   * @param taskID the tasks id.
   * @return the a HashMap containing with the current task voting status votes count for the specified task
   * @throws PortalException on error.
   */
  public Map<String, Integer> getTaskVotesCountByStatus(int taskID) throws PortalException;

  /**
   * Returns a list which contains details about actual task votes.
   * 
   * @param assignmentID task's assignment ID identifier
   * @return list which contains details about actual task votes
   * @throws Exception
   */
  public List<TaskVoteEntry> getTaskVotesDetails(int assignmentID) throws Exception;

  /**
   * Get task total assigned users count.
   * 
   * @param taskID task's ID identifier.
   * @return the task total assigned users count.
   * @throws PortalException
   */
  public int getTotalUserAssignedCount(int taskID) throws PortalException;

  /**
   * Parse task's voting table from string to the <code>TaskVotingTable</code> class.
   * 
   * @param votingTableString Task voting table in string format.
   * @return parsed voting table in TaskVotingTable class.
   */
  public TaskVotingTable parseVotingTable(String votingTableString);

  /**
   * Factory that picks the voting strategy manager for an index engine type.
   */
  public ITaskVotingStrategyManagerFactory getTaskVotingStrategyFactory();

  /**
   * Registry through which voting strategies are registered and looked up by ID or name.
   */
  public ITaskVotingStrategyProvider getTaskVotingStrategyProvider();
}
