/*
 * Base policy provider that, on each login, clears the cached access entries of every object
 * listed for the login's security realm. m_policyProviderID is set only by the one-argument
 * constructor. The user and configuration IDs passed to onLogin are not read. Subclasses can turn
 * off invalidation by overriding isCacheable to return false.
 */
package com.talrero.portal.service.access.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.access.IPolicyProvider;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;

public abstract class PolicyProvider implements IPolicyProvider	{
	
	IThingID m_policyProviderID = null;
	
	
	public PolicyProvider() {}
		
	public PolicyProvider(IThingID policyProviderID) {
		m_policyProviderID = policyProviderID;
	}
	
	public boolean isCacheable() throws PortalException	{
		return true;
	}
	
	public void onLogin(IThingID userID, IThingID securityRealmID, IThingID policyProviderConfigID) throws PortalException	{
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		// Access mechanics are looked up by the name "access" rather than by an object ID.
		IAccessMechanics am = (IAccessMechanics)mm.getMechanics("access");
		//for each object map then invalidate the access
		IThingIDList objectsList = am.listSecurityRealmObjects(securityRealmID);
		for(int i = 0; i < objectsList.size(); i++) {
			IThingID thingID = objectsList.getThingID(i);
			// isCacheable is called again for each object; while it returns true, every listed
			// object has its ACEs invalidated.
			if(isCacheable())	{
				am.invalidateAcesForThing(thingID);
			}
		}
	}
	
}
