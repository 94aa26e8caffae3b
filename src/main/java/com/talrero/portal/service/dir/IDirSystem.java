package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.IComponent;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.system.IURI;

/**
 * The directory system: resolves directory URIs and gives the directory services, principal
 * attribute providers, security services and the role system.
 */
public interface IDirSystem extends IComponentProvider
{
	/**
	 * Resolves directory URIs of the form /directory/<service>/<type>/<dn>.
	 */
	public IURI acquireURI(String uri) throws PortalException;

	public IThingIDList getDirectoryServices() throws PortalException;

	public IThingIDList getDirectoryServices(boolean includeDisabled) throws PortalException;

	public IThingIDList getDirectoryServices(IThingID userID) throws PortalException;

	/**
	 * With filterNonEditable set, only services in which the user can create principals.
	 */
	public IThingIDList getDirectoryServices(IThingID userID, boolean filterNonEditable) throws PortalException;

	public IThingIDList getRegisteredDirectoryServiceTypes() throws PortalException;

	public IThingID getDirectoryServiceFromName(String name) throws PortalException;

	/**
	 * Null when the service is missing or disabled.
	 */
	public IDirService getDirectoryServiceFromThingID(IThingID thingID) throws PortalException;

	/**
	 * With includeDisabled set, a disabled service is returned instead of null.
	 */
	public IDirService getDirectoryServiceFromThingID(IThingID thingID, boolean includeDisabled) throws PortalException;

	public IDirService getSystemDirectoryService() throws PortalException;

	/**
	 * 0 for user, 1 for group and 2 for role attribute providers.
	 */
	public IThingIDList getPrincipalAttributeProviders(int type) throws PortalException;

	public IPrincipalAttributeProvider getPrincipalAttributeProvider(IThingID thingID) throws PortalException;

	public ISecurityService getSecurityServiceFromThingID(IThingID thingID) throws PortalException;

	public IRoleSystem getRoleSystem();

	/**
	 * Drops what the lookups of the current request cached for the URI.
	 */
	public void clearCache(IURI uri) throws PortalException;
}
