package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;
import com.talrero.portal.system.IURI;

import java.sql.SQLException;

/**
 * Keeps the stored voting status of tasks current for one index engine type, reported by getType.
 */
public interface ITaskVotingStrategyManager
{


  /**
   * Update the task voting status with the specified taskURI.
   * 
   * @param taskURI the tasks URI.
   * @param taskDefinition the tasks defenition.
   * @throws PortalException if there was an error processing the task.
   */
  void updateTaskVotingStrategy(IURI taskURI, ITaskDefinition taskDefinition) throws PortalException;

  /**
   * Same update, but the flag controls whether the task is set to waiting once the update is done.
   */
  void updateTaskVotingStrategy(IURI taskURI, ITaskDefinition taskDefinition, boolean setWaitingAfterUpdate)
      throws PortalException;

  /**
   * Recalculates voting status for the tasks of one definition; may raise SQLException as well as
   * PortalException.
   */
  public void executeStatusRecalculation(IURI taskDefinitionURI, ITaskDefinition taskDefinition)
      throws PortalException, SQLException;

  String getType();

  public boolean isEnabled();

  public void initialize() throws Exception;

  /**
   * Stops a running voting strategy update for the tasks of the given definition.
   */
  void stopTasksVotingStrategyUpdate(ITaskDefinition taskDefinitionURI) throws PortalException;
  
  /**
   * Name of the database field that holds the state of the strategy update job.
   */
  String getStrategyUpdateJobStatusDBField();

}
