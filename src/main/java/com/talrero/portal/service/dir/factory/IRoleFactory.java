package com.talrero.portal.service.dir.factory;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirRole;
import com.talrero.portal.service.meta2.thing.IThingID;

/**
 * Interface for factories to get IDirRole instances for a dir.
 */
public interface IRoleFactory {
    
    /**
     * Takes a role id, not a directory id, and returns the matching role instance.
     */
    public IDirRole getRoleInstance(IThingID roleId) throws PortalException;
}
