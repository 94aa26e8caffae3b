package com.talrero.portal.service.version;

import java.sql.Time;
import java.util.List;

/**
 * A line of snapshots. Every accessor can throw VersionException.
 */
public interface IBranch {
	/**
	 * Gets branch guid. 
	 *
	 * @return branch guid
	 * @throws VersionException
	 */
	public String getId() throws VersionException;
	
	/**
	 * Gets branch name
	 * 
	 * @return branch name
	 * @throws VersionException
	 */
	public String getName() throws VersionException;
	
	/**
	 * Gets branch description. 
	 * 
	 * @return branch description
	 * @throws VersionException
	 */
	public String getDescription() throws VersionException;
	
	/**
	 * @return branch creation time
	 * @throws VersionException 
	 */
	public Time getTime() throws VersionException;
	
	/**
	 * Returns first (terminate) branch snapshot. 
	 * 
	 * @return first branch snapshot 
	 * @throws VersionException
	 */
	public ISnapshot getDefaultSnapshot() throws VersionException;
	
	/**
	 * @return version sandbox for current branch, or null if there's no sandbox
	 * @throws VersionException 
	 */
	public ISandbox getSandbox() throws VersionException;
	
	/**
	 * Gets branch snapshots. 
	 * 
	 * @param offset snapshots list offset, 0 to start from beginning, typically 0
	 * @param limit number of snapshots to return, 0 for no limit, typically 0
	 * @return list of the branch snapshots
	 * @throws VersionException 
	 */
	public List<ISnapshot> getSnapshots(int offset, int limit) throws VersionException;

    /**
     * offset and limit page the result. By the convention of getSnapshots, 0 and 0 return the
     * whole list.
     */
    public List<IVersion> getAllVersionsFor(final IResource resource, final int offset, final int limit)
        throws VersionException;

}
