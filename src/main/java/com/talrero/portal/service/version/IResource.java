package com.talrero.portal.service.version;

import java.sql.Time;

/**
 * A versioned object. Its content over time is reached through IVersion.
 */
public interface IResource {
	
	/**
	 * Returns object id
	 *
	 * @return object id
	 * @throws VersionException
	 */
	public String getId() throws VersionException;
	
	/**
	 * @return resource base name
	 * @throws VersionException
	 */
	public String getName() throws VersionException;;
	
	/**
	 * Returns timestamp of resource creation 
	 * 
	 * @return timestamp of resource creation
	 * @throws VersionException 
	 */
	public Time getTime() throws VersionException;
	
	/**
	 * Get latest version
	 *
	 * @return latest version
	 * @throws VersionException 
	 */
	public IVersion getLatestVersion() throws VersionException;
	
}
