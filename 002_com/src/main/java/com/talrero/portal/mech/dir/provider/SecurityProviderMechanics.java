package com.talrero.portal.mech.dir.provider;

import com.talrero.portal.PortalException;
import com.talrero.portal.event.dir.impl.DirSystemObjRefreshEvent;
import com.talrero.portal.mech.dir.impl.SecurityServiceMechanics;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.service.dir.ISecurityService;
import com.talrero.portal.service.dir.factory.ISecurityServiceFactory;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.rtl.util.obj.DifferenceMap;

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
	protected Map<IThingID, ISecurityService> getSecurityServiceMap() {
		if (m_securityServiceMap == null) {
			// Plain HashMap with no locking, so concurrent lookups and releases for this map are
			// not coordinated.
			m_securityServiceMap = new HashMap<IThingID, ISecurityService>();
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
        ISecurityService securityService = getSecurityServiceMap().get(itemId);
        if (securityService != null) {
        	// The service is shut down before it is removed, so the next
        	// getSecurityServiceInstance builds a fresh one.
        	securityService.shutdown();
        	getSecurityServiceMap().remove(itemId);
        }
    }

}
