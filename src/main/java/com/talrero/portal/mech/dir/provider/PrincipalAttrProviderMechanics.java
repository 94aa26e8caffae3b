/*
 * Base for principal-attribute-provider mechanics that caches one IPrincipalAttributeProvider per
 * item, built on first request by the subclass's newInstance. Updating or deleting an item shuts
 * down and removes its cached provider, so the next request builds a new one. Each newly built
 * instance triggers a DirSystemObjRefreshEvent.
 */
package com.talrero.portal.mech.dir.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.dir.factory.IPrincipalAttrProviderFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements mechanics for principal attribute providers
 */
public abstract class PrincipalAttrProviderMechanics extends PrincipalAttributeMechanics implements IPrincipalAttrProviderFactory {

    /**
     * Stays null until first use; every access in this class goes through
     * getPrincipalAttributeProviderMap, which creates it.
     */
    protected Map<IThingID, IPrincipalAttributeProvider> m_principalAttributeProviderMap;

    protected abstract IPrincipalAttributeProvider newInstance(IThingID thingID)
        throws PortalException;
    
    public PrincipalAttrProviderMechanics() { }

    public void delete(IThingID itemId)
        throws PortalException
    {
        // The cached provider is shut down before the item itself is deleted.
        releaseInstance(itemId);
        super.delete(itemId);
    }

    public DifferenceMap updateProperties(IThingID itemId, IThingID userId,
        Map<String, ?> properties, Locale locale) throws PortalException
    {
        DifferenceMap differenceMap =
            super.updateProperties(itemId, userId, properties, locale);
        // Released after the superclass has stored the new properties, so the next lookup builds a
        // provider from them.
        releaseInstance(itemId);
        return differenceMap;
    }
    
    /**
     * @see com.talrero.portal.service.dir.factory.IPrincipalAttrProviderFactory#getPrincipalAttributeProviderInstance(com.talrero.portal.service.meta2.thing.IThingID)
     */
    public IPrincipalAttributeProvider getPrincipalAttributeProviderInstance(
					IThingID thingID) throws PortalException
    {
		Map<IThingID, IPrincipalAttributeProvider> map = getPrincipalAttributeProviderMap();
		IPrincipalAttributeProvider principalAttributeProvider = map.get(thingID);
        // On a miss a new provider is built, stored and announced by an event; on a hit it is
        // returned with no event.
        if (principalAttributeProvider == null) {
        	principalAttributeProvider = newInstance(thingID);
        	map.put(thingID, principalAttributeProvider);

            // fire the refresh event.
            fireRefreshEvent(thingID);
        } 

        return principalAttributeProvider;
    }
    
    /**
     * Release the Principal Attr provider instance.
     * 
     * @param itemId
     * @throws PortalException
     */
    protected void releaseInstance(IThingID itemId)
        throws PortalException
    {
		Map<IThingID, IPrincipalAttributeProvider> map = getPrincipalAttributeProviderMap();
		// The provider is removed from the map before it is shut down, so no later lookup receives a
		// provider that is already shut down.
		IPrincipalAttributeProvider principalAttributeProvider = map.remove(itemId);
        if (principalAttributeProvider != null) {
        	principalAttributeProvider.shutdown();
        }
    }

	/**
	 * Fire the refresh event.
	 */
	public void fireRefreshEvent(IThingID itemID) {
		// Carries 1 as the event's first argument, where DirProviderMechanics uses 0.
		new DirSystemObjRefreshEvent(1, itemID)
				.raise();
	}

    protected Map<IThingID, IPrincipalAttributeProvider> getPrincipalAttributeProviderMap() {
		// Created on the first call as a synchronized HashMap, so each single get, put or remove
		// call is serialized on the map.
		if (m_principalAttributeProviderMap == null) {
			m_principalAttributeProviderMap = Collections.synchronizedMap(new HashMap<IThingID, IPrincipalAttributeProvider>());
		}
		return m_principalAttributeProviderMap;
	}
}
