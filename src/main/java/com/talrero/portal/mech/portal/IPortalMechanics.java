package com.talrero.portal.mech.portal;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Portal utility mechanics. 
 *
 */
public interface IPortalMechanics extends IMechanics
{
	/**
	 * Fires a USER_LOGIN event.
	 * 
	 * The resource ID is the ID of the Home page.
	 * 
	 * @param resourceID
	 * 
	 * @exception PortalException
	 * 
	 */
	public void fireUserLoginEvent(IThingID resourceID, int status)
		throws PortalException;
}
