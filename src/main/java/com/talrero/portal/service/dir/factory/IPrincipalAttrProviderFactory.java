package com.talrero.portal.service.dir.factory;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IPrincipalAttributeProvider;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Interface for factories to get IPrincipalAttributeProvider instances for a dir.
 */
public interface IPrincipalAttrProviderFactory {
    
    /**
     * Returns the principal attribute provider for the directory identified by dirId; failures
     * surface as PortalException.
     */
    public IPrincipalAttributeProvider getPrincipalAttributeProviderInstance(IThingID dirId) throws PortalException;
}
