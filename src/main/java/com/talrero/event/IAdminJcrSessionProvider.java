package com.talrero.event;

import javax.jcr.Session;

/**
 * <p>
 * Interface for admin JCR session providers.
 * </p>
 * 
 */
public interface IAdminJcrSessionProvider {
	
	/**
	* <p>
	* This method should be called to get an admin session used to get properties of items which are to be delivered.
	* </p>
	* 
	* <p>
	* Note: releaseAdminSession <b>MUST</b> be called after getAdminSession.   
	* </p>
	* 
	* @throws Exception 
	*/
	public Session getAdminSession() throws Exception;
	
	/**
	* <p>
	* This method should be called to release the admin session used to get properties of items which are to be delivered. 
	* </p>
	* 
	* <p>
	* Note: releaseAdminSession <b>MUST</b> be called after getAdminSession.   
	* </p>
	* 
	* @throws Exception 
	*/
	public void releaseAdminSession() throws Exception;
	
}
