package com.talrero.portal.service.version;

import java.sql.Time;
import java.util.List;

/**
 * Object for a resource mapping in specific state of version chain.
 *
 */
public interface IVersion {
	
	/**
	 * Returns object id
	 *
	 * @return object id
	 * @throws VersionException
	 */
	public String getId() throws VersionException;
	
	/**
	 * Returns name of version. Just helper information.
	 *  
	 * @return name of version
	 * @throws VersionException 
	 */
	public String getName() throws VersionException;
	
	/**
	 * @return version creation timestamp 
	 * @throws VersionException 
	 */
	public Time getTime() throws VersionException;
	
	/**
	 * @return resource of current version
	 * @throws VersionException 
	 */
	public IResource getResource() throws VersionException;
	
	/**
	 * @return list of version that has current version as parent
	 * @throws VersionException 
	 */
	public List<IVersion> getNext() throws VersionException;
	
	/**
	 * @return list of version that are parent of current version
	 * @throws VersionException 
	 */
	public List<IVersion> getPrevious() throws VersionException;
	
	/**
	 * Get list of all previous versions
	 * 
	 * @return previous version chain
	 * @throws VersionException 
	 */
	public List<IVersion> getAllPrevious(int offset, int limit) throws VersionException;
	
	/**
	 * Gets snapshot object that associated with current version
	 * 
	 * @return associated shapshot or null if version is in sandbox
	 * @throws VersionException 
	 */
	public ISnapshot getCreatedOn() throws VersionException;
	
	/**
	 * Sets name of version.
	 * @param name
	 * @throws VersionException 
	 */
	public void setName(String name) throws VersionException;
	
	/**
	 * Sets comment to version.
	 * @param comment
	 * @throws VersionException 
	 */
	public void setComment(String comment) throws VersionException;
	
	/**
	 * Gets current comment for version 
	 * 
	 * @return version comment
	 * @throws VersionException 
	 */
	public String getComment() throws VersionException;
	
	/**
	 * Set description for resource that mapped by version value
	 * 
	 * @param info value to set
	 * @throws VersionException 
	 */
	public void setThingInfo(String info) throws VersionException;
	
	/**
	 * Get description for resource that mapped by version value
	 *  
	 * @return encoded string for resource
	 * @throws VersionException 
	 */
	public String getThingInfo() throws VersionException;
	
}
