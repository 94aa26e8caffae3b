package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

/**
 * A single voting rule, identified both by a numeric ID and by a name so the provider can find it
 * either way.
 */
public interface ITaskVotingStrategy
{

  public int getID();

  public String getName();
  
  //default voting strategy parameter: the task's dynamic status
  public boolean apply(String taskID, String status) throws PortalException;

}
