package com.talrero.portal.service.version;

import java.util.List;

/**
 * Records one sync from a source snapshot into the target snapshot it created.
 */
public interface ISync {
	
	/**
	 * Get snapshot as source of sync
	 * 
	 * @return versions
	 */
	public ISnapshot getSourceSnapshot() throws VersionException;

	/**
	 * Get snapshot that created on sync
	 * 
	 * @return
	 */
	public ISnapshot getTargetSnapshot() throws VersionException;

	/**
	 * Get result of sync operation
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<IVersion> getEffectiveVersions(int offset, int limit) throws VersionException;
	
	/**
	 * Get list of sync appropriate versions from source
	 * 
	 * @param offset
	 * @param limit
	 * @return
	 * @throws VersionException 
	 */
	public List<IVersion> getSourceVersions(int offset, int limit) throws VersionException;
}
