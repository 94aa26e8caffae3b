/*
 * Declares a registry of voting strategies that are registered and unregistered one at a time and
 * looked up by numeric ID or by name.
 */
package com.talrero.portal.service.task;

public interface ITaskVotingStrategyProvider 
{
  public void register(ITaskVotingStrategy taskVotingStrategy);

  public void unregister(ITaskVotingStrategy taskVotingStrategy);

  public ITaskVotingStrategy getStrategyByID(int strategyID) throws Exception;
  
  public ITaskVotingStrategy getStrategyByName(String strategyName) throws Exception;

}
