package com.talrero.portal.service.dir.factory;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Interface for factories to get IDirService instances for a dir.
 */
public interface IDirServiceFactory {
    
    /**
     * Returns the directory service for the directory identified by dirId; lookup failures surface
     * as PortalException.
     */
    public IDirService getDirServiceInstance(IThingID dirId) throws PortalException;
}
