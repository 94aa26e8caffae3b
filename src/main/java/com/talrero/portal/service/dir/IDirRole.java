package com.talrero.portal.service.dir;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * A directory principal of type role; membership is decided by its role provider.
 */
public interface IDirRole extends IDirPrincipal
{
	/**
	 * The provider that decides who holds this role.
	 */
	public IThingID getRoleProviderID() throws PortalException;

	/**
	 * The thing that stores the role in the portal.
	 */
	public IThingID getThingID();
}
