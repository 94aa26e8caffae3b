package com.talrero.portal.service.version;

import java.io.InputStream;

/**
 * A version that holds a byte stream together with file metadata.
 */
public interface IVersionedStorage extends IVersion {

	/**
	 * Returns length of data in storage.
	 * 
	 * @return length of data in storage
	 * @throws VersionException 
	 */
	public long getSize() throws VersionException;
	
	/**
	 * Store data to stream. Automatic saves storage properties.
	 * 
	 * @param stream content 
	 * @throws VersionException 
	 */
	public void write(InputStream stream) throws VersionException;	

	/**
	 * Get data from storage. Storage properties are available only in storage transaction. 
	 * 
	 * @return data stream
	 * @throws VersionException 
	 */
	public InputStream read() throws VersionException;
	
	/**
	 * Sets MIME type that associated with storage data. 
	 * 
	 * @param type MIME type
	 * @throws VersionException 
	 */
	public void setMimeType(String type) throws VersionException;

	/**
	 * Get MIME type information that associated with storage data 
	 * 
	 * @return MIME type
	 * @throws VersionException 
	 */
	public String getMimeType() throws VersionException;

	/**
	 * Get name of source file 
	 * 
	 * @return file name
	 * @throws VersionException 
	 */
	public String getFileName() throws VersionException;

	/**
	 * Set name of source file 
	 * 
	 * @param name name
	 * @throws VersionException 
	 */
	public void setFileName(String name) throws VersionException;

	/**
	 * Get storage user name 
	 * 
	 * @return computer user login
	 * @throws VersionException 
	 */
	public String getUser() throws VersionException;

	/**
	 * Set storage user name 
	 * 
	 * @param user name
	 * @throws VersionException 
	 */
	public void setUser(String user) throws VersionException;
}
