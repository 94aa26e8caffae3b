/*
 * Default policy provider for a realm with no external provider. Its login hook does nothing. Its
 * access checks are passed to the access mechanics of the given config thing, which is the realm
 * itself when no separate config exists.
 */
package com.talrero.portal.portlet.wm_securityrealm.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.access.IAccessMechanics;
import com.talrero.portal.service.access.impl.PolicyProvider;
import com.talrero.portal.service.meta2.access.IRightSet;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

public class SecurityRealmPolicyProvider extends PolicyProvider{
	
	@Override
	public void onLogin(IThingID userID, IThingID securityRealmID, IThingID policyProviderConfigID) throws PortalException {

	}
	
	/**
	 * The thingID argument is not used, and null is passed as the third argument to the access
	 * mechanics.
	 */
	@Deprecated
	public int getAccess(IThingID policyProviderConfigID, IThingID thingID, IThingID userID) throws PortalException {

		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IAccessMechanics accessMech = (IAccessMechanics) mm.getMechanics(policyProviderConfigID);
		return accessMech.getAccess(policyProviderConfigID, userID, null);

	}
	
	/**
	 * As with getAccess, thingID is ignored; the result is the user's right set on the config
	 * thing.
	 */
	public IRightSet getAccessEx(IThingID policyProviderConfigID, IThingID thingID, IThingID userID) throws PortalException {
		
		IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
		IAccessMechanics accessMech = (IAccessMechanics) mm.getMechanics(policyProviderConfigID);
		return accessMech.getAccessEx(policyProviderConfigID, userID);

	}

}
