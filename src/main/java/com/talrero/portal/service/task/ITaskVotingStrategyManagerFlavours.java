/*
 * Declares the same three voting strategy manager lookups as ITaskVotingStrategyManagerFactory: by
 * implementation class, by IndexEngineType or by type string, each able to throw PortalException.
 */
package com.talrero.portal.service.task;

import com.talrero.portal.PortalException;

public interface ITaskVotingStrategyManagerFlavours {
    
    public <T extends ITaskVotingStrategyManager> T getTaskVotingStrategyManager(Class<T> engineType) throws PortalException;
    public ITaskVotingStrategyManager getTaskVotingStrategyManager(IndexEngineType indexEngineType) throws PortalException;
    public ITaskVotingStrategyManager getTaskVotingStrategyManager(String indexEngineType) throws PortalException;

}
