/*
 * Group principal for directory initialization: it keeps the shared base behaviour but never
 * reports roles, while its membership check still follows the lookup flag given at construction.
 */
package com.talrero.portal.service.dir.init.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.init.IInitializableGroup;

public class InitializableGroup
    extends InitializablePrincipal
    implements IInitializableGroup
{
    public InitializableGroup(IDirPrincipal dirPrincipal, IDirService dirService, boolean allowGroupRoleLookup)
    {
        super(dirPrincipal, dirService, allowGroupRoleLookup);
    }

    public boolean hasRoles() throws PortalException
    {
        return false;
    }

}
