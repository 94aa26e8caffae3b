package com.talrero.portal.service.version;

import com.talrero.portal.system.IComponentProvider;

import java.util.Collection;

/**
 * Versioning service factory.
 * On init IVersionService object must be initialized.
 * 
 */
public interface IVersionProvider extends IComponentProvider {

	/**
	 * Gets default versioning service.
	 * There should be only one default service. 
	 * 
	 * @return default versioning service.
	 * @throws VersionException 
	 */
	public IVersionService getDefaultService() throws VersionException;

	/**
	 * Gets versioning service .
	 *  
	 * @param name - name of versioning service
	 * @return versioning service
	 * @throws VersionException 
	 */
	public IVersionService getService(String name) throws VersionException;

	/**
	 * Get all versioning services
	 * 
	 * @return all services.
	 * @throws VersionException 
	 */
	public Collection<IVersionService> getServices() throws VersionException;

}
