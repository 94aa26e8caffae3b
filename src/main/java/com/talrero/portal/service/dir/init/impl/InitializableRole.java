/*
 * Role principal for directory initialization that turns off both membership and role lookup
 * whatever the constructor flag says, while keeping the base class's delegation, UUID handling and
 * thing-ID tracking.
 */
package com.talrero.portal.service.dir.init.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.init.IInitializableRole;

public class InitializableRole
    extends InitializablePrincipal
    implements IInitializableRole
{
    public InitializableRole(IDirPrincipal dirPrincipal, IDirService dirService, boolean allowGroupRoleLookup)
    {
        super(dirPrincipal, dirService, allowGroupRoleLookup);
    }

    public boolean hasMemberships() throws PortalException
    {
        return false;
    }

    public boolean hasRoles() throws PortalException
    {
        return false;
    }

}
