package com.talrero.portal.mech.license;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * license Mechanics
 * 
 */
public interface ILicenseMechanics extends IMechanics
{
    /**
     * Feature name checked for the Portal feature. It is a plain string, so its value must match
     * the name used wherever features are looked up.
     */
    static public final String PORTAL_FEATURE = "WEBMETHODS_PORTAL";

	/**
	 * Returns a boolean value indicating this installation supports the Portal
	 * feature.
	 * 
	 * @exception PortalException
	 *                	
	 */
	public boolean isPortalEnabled()
		throws PortalException;

    /**
     * re-verifies whether the portal feature is enabled.
     * 
     */
    public void refreshPortalEnabled()
        throws PortalException;
    
	/**
	 * Fires a LICENSE_REFRESH event.
	 * 
	 * @param resourceID
	 * 
	 * @exception PortalException
	 * 
	 */
	public void fireLicenseRefreshEvent(IThingID resourceID)
		throws PortalException;
}
