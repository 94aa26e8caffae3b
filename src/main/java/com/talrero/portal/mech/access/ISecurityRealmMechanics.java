/*
 * Looks up three things for a security realm id: its policy provider, the id of that provider's
 * configuration, and an XType id. The two string constants name containers for policy provider
 * types and policy provider storage.
 */
package com.talrero.portal.mech.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.access.IPolicyProvider;
import com.talrero.portal.service.meta2.thing.IThingID;

public interface ISecurityRealmMechanics 
{
    public static final String POLICY_PROVIDER_TYPE_CONTAINER = "policy.provider.type.container";
    public static final String POLICY_PROVIDER_STORAGE_CONTAINER = "policy.provider.storage.container";
    
    public IPolicyProvider getPolicyProvider(final IThingID securityID) throws PortalException;
    
    public IThingID getPolicyProviderConfigID(final IThingID securityID) throws PortalException;
	
	public IThingID getXTypeID(final IThingID securityID) throws PortalException;
}
