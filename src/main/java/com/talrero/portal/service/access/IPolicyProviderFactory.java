package com.talrero.portal.service.access;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * <p>
 * Factory that produces IPolicyProvider implementation, classes may and are permitted to cache
 * IPolicyProvider instances
 *
 */
public interface IPolicyProviderFactory {

    /**
     * Implementations may hand back a cached provider, so the returned instance can be shared.
     */
    public IPolicyProvider getInstance(IThingID aAuthenticationType) throws PortalException;

}
