/*
 * Declares a factory that returns the IRoleProvider for a dir ID and creates a new IDirRole in a
 * dir from an owner ID, a name and an attribute map.
 */
package com.talrero.portal.service.dir.factory;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.dir.IRoleProvider;
import com.talrero.portal.service.meta2.thing.IThingID;

import java.util.Map;

/**
 * Interface for factories to get IRoleProvider instances for a dir.
 */
public interface IRoleProviderFactory {
    
    public IRoleProvider getRoleProviderInstance(IThingID dirId) throws PortalException;
    
    /**
     * The wildcard value type lets callers pass a map with any value type, such as a Map<String,
     * String>.
     */
    public IDirRole createRole(IThingID ownerId, IThingID dirId, String name, 
                               Map<String, ? extends Object> attributeMap) throws PortalException;
}
