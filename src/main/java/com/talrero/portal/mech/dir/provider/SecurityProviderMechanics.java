package com.talrero.portal.mech.dir.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.mech.dir.impl.SecurityServiceMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.ISecurityService;
import com.talrero.portal.service.dir.factory.ISecurityServiceFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps one security service instance per thing and drops it whenever the thing is updated or
 * deleted.
 */
public abstract class SecurityProviderMechanics extends SecurityServiceMechanics implements ISecurityServiceFactory
{

	protected Map<IThingID, ISecurityService> m_securityServiceMap;
	
	protected abstract ISecurityService newInstance(IThingID thingID) throws PortalException;
	
    public void delete(IThingID itemId)
        throws PortalException
    {
        releaseInstance(itemId);
        super.delete(itemId);
    }

    public DifferenceMap updateProperties(IThingID itemId, IThingID userId,
        Map<String, ? extends Object> properties, Locale locale) throws PortalException
    {
        // Properties are stored through the basic mechanics instead of the superclass, then the
        // cached service is dropped so the next lookup rebuilds it.
        IBasicMechanics basicMechanics = (IBasicMechanics) getManager().getMechanics("basic");
        DifferenceMap differenceMap =
            basicMechanics.updateProperties(itemId, userId, properties, locale);
        releaseInstance(itemId);
        return differenceMap;
    }

	/**
	 * @see com.talrero.portal.service.dir.factory.ISecurityServiceFactory#getSecurityServiceInstance(com.talrero.portal.service.meta2.thing.IThingID)
	 */
	public ISecurityService getSecurityServiceInstance(IThingID thingID) throws PortalException
	{
		Map<IThingID, ISecurityService> securityServiceMap = getSecurityServiceMap();
		ISecurityService securityService = securityServiceMap.get(thingID);
        if (securityService == null) {
        	securityService = newInstance(thingID);
            securityServiceMap.put(thingID, securityService);

            // fire the refresh event.
            fireRefreshEvent(thingID);
		}
        return securityService;
	}

	/**
	 * Fire the refresh event.
	 */
	protected void fireRefreshEvent(IThingID itemID) {
		new DirSystemObjRefreshEvent(3, itemID)
			.raise();
	}
	
	/**
	 * Get the security service map.
	 *
	 * @return the security service map.
	 */
	protected synchronized Map<IThingID, ISecurityService> getSecurityServiceMap() {
		if (m_securityServiceMap == null) {
			// Synchronized map, so concurrent lookups and releases do not corrupt it.
			m_securityServiceMap = Collections.synchronizedMap(new HashMap<IThingID, ISecurityService>());
		}
		return m_securityServiceMap;
	}
    
    /**
     * Release the security service instance.
     * 
     * @param itemId The service instance to release.
     * @throws PortalException 
     */
    protected void releaseInstance(IThingID itemId) throws PortalException {
        ISecurityService securityService = getSecurityServiceMap().remove(itemId);
        if (securityService != null) {
        	// The service is removed before it is shut down, so the next
        	// getSecurityServiceInstance builds a fresh one.
        	securityService.shutdown();
        }
    }

}
