package com.talrero.portal.service.dir.factory;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.ISecurityService;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Interface for factories to get ISecurityService instances for a dir.
 */
public interface ISecurityServiceFactory {
    
    /**
     * Returns the security service for the directory identified by dirId; failures surface as
     * PortalException.
     */
    public ISecurityService getSecurityServiceInstance(IThingID dirId) throws PortalException;
}
