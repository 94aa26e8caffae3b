package com.talrero.portal.service.version;

import java.util.List;
import java.util.Map;

/**
 * A sandbox is a snapshot whose changes stay pending until saveToBranch() writes them to the
 * branch.
 */
public interface ISandbox extends ISnapshot {
	/**
	 * Add new version addon
	 * 
	 * @param version version addon description
	 * @return effective value
	 * @throws VersionException 
	 */
	public IVersion modifyVersion(IVersion version) throws VersionException;
	
	/**
	 * Mark resource as deleted in sandbox. Resource will effectively deleted when sandboxed changes will be committed to snapshot 
	 * 
	 * @param resource resource
	 * @throws VersionException 
	 */
	public void deleteResource(IResource resource) throws VersionException;
	
	/**
	 * Get result of resource version changes
	 * 
	 * @param offset offset in addons list
	 * @param limit size of requested addons chain, 0 for any
	 * @return list of version addons
	 * @throws VersionException 
	 */
	public List<IVersion> getEffectiveVersions(int offset, int limit) throws VersionException;
	
	/**
	 * Get list of resources marked as deleted in sandbox
	 * 
	 * @param offset offset in deleted resources list
	 * @param limit size of requested resource chain, 0 for any
	 * @return list of resources
	 */
	public List<IResource> getDeletedResources(int offset, int limit) throws VersionException; 
	
	/**
	 * Sync with last version of snapshot.
	 * Sync description: Logically should be commutative.
	 * 
	 * @param source source snapshot
	 * @param resources list of resources to synchronize, null for all changed
	 * @param versions list of effective versions to synchronize, null for all changed
	 * @throws VersionException 
	 */
	public void syncFrom(ISnapshot source, List<IResource> resources, List<IVersion> versions, String conflictResolver) throws VersionException;

	/**
	 * Moves specific resources between snapshots.
	 * Move description: Does not logically commutative. Used for copy\move operations.
	 * 
	 * @param source source snapshot, if null - from no snapshot.
	 * @param resources list of resources to move
	 */
	public void moveVersion(ISnapshot source, List<IResource> resources) throws VersionException;
	
	/**
	 * Brings the given versions from source into this sandbox.
	 */
	public void updateSandbox(ISnapshot source, List<IVersion> versions) throws VersionException;
	
	/**
	 * Unsync with snapshot.
	 * If sandbox synced to any version of snapshot, than it will be unsynced. Use find future snap for that.
	 * Resource markers of synced snapshot should be released!
	 * 
	 * @param source to unsync with
	 * @throws VersionException 
	 */
	public void unSyncFrom(ISnapshot source) throws VersionException;
	
	/**
	 * Update version of resource for conditions of current sandbox
	 * @param version
	 * @throws VersionException
	 */
	public void setAsEffectiveVersion(IVersion version) throws VersionException;
	
	/**
	 * Reverses setAsEffectiveVersion for this version.
	 */
	public void removeEffectiveVersion(IVersion version) throws VersionException;
	
	
	/**
	 * Saves the sandbox changes to the branch.
	 * 
	 * @return branch snapshot with changed value
	 * @throws VersionException 
	 */
	public ISnapshot saveToBranch() throws VersionException;
	
	
	/**
	 * Maps a key to a value describing the result of the last change.
	 */
	public Map<String,String> getResultOfChange() throws VersionException;
	
}
