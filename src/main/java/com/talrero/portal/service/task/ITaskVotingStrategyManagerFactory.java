/*
 * Declares three ways to get a voting strategy manager: by implementation class, which returns
 * that class's own type, by IndexEngineType, or by a type string.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

public interface ITaskVotingStrategyManagerFactory
{
  public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(Class<T> engineType)
      throws PortalException;

  public ITaskVotingStrategyManager getTaskVotingStrategyManager(IndexEngineType engineType) throws PortalException;

  public ITaskVotingStrategyManager getTaskVotingStrategyManager(String engineType) throws PortalException;
}
