package com.talrero.portal.service.version;

import java.util.List;

/**
 * User session.
 *
 */
public interface IVersionSession 
{
    /**
	 * Returns first branch. 
	 * 
	 * @return first branch
	 * @throws VersionException
     * @throws VersionCommunicationException
	 */		
	public IBranch getDefaultBranch() 
	throws VersionException, VersionCommunicationException;

	/**
	 * Gets all user branches. 
	 * 
	 * @return list of all user branches
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public List<IBranch> getBranches() 
	throws VersionException, VersionCommunicationException;

	/**
	 * Gets branch by id.
	 *
	 * @param id branch id
     *
	 * @return branch 
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IBranch getBranchById(String id) 
	throws VersionException, VersionCommunicationException;
	
	/**
	 * Gets resource by id. 
	 * 
	 * @param id resource id
	 * @return resource; null if doesn't exist
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IResource getResourceById(String id) 
	throws VersionException, VersionCommunicationException;

	/**
	 * Gets version by id.
	 * 
	 * @param id version id
	 * @return version; null if doesn't exist
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IVersion getVersionById(String id) 
	throws VersionException, VersionCommunicationException;

	/**
	 * Gets snapshot by id.
	 * 
	 * @param id snapshot id
	 * @return snapshot; null if doesn't exist
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public ISnapshot getSnapshotById(String id) 
	throws VersionException, VersionCommunicationException;
	
	/**
	 * Creates new primary branch. 
	 * 
	 * @param name branch name
	 * @param description branch description
	 * @return new branch
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IBranch createPrimaryBranch(String name, String description) 
	throws VersionException, VersionCommunicationException;
	
	/**
	 * Creates new auxiliary branch. 
	 * 
	 * @param parent parent branch
	 * @param name branch name
	 * @param description branch description
	 * @return new branch
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IBranch createAuxiliaryBranch(IBranch parent, String name, String description) 
	throws VersionException, VersionCommunicationException;

	/**
	 * Creates new versioned storage. 
	 * 
	 * @param branch initial branch
	 * @param name storage name
	 * @return new storage
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IVersionedStorage createVersionedStorage(IBranch branch, String name) 
	throws VersionException, VersionCommunicationException;

	/**
	 * Creates new versioned container. 
	 * 
	 * @param branch initial branch
	 * @param name container name
	 * @return new container
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public IVersionedContainer createVersionedContainer(IBranch branch, String name) 
	throws VersionException, VersionCommunicationException;
	
	/**
	 * Deletes branch marker and synced snapshots if exist. 
	 * 
	 * @param branch branch
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public void deleteBranch(IBranch branch) 
	throws VersionException, VersionCommunicationException;

	/**
	 * Deletes resource marker and synced versions if exist. 
	 * 
	 * @param resource resource
	 * @throws VersionException
     * @throws VersionCommunicationException
     */		
	public void deleteResource(IResource resource) 
	throws VersionException, VersionCommunicationException;
	
	
	/**
	 * Ends the session; the objects it handed out should not be used afterwards.
	 */
	public void close() throws VersionException, VersionCommunicationException;

	/**
	 * Get an instance of the version service associated with this
	 * session
	 * @return the version service
	 */
	public IVersionService getVersionService();
}
