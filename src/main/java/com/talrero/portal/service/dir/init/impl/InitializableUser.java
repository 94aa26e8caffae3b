/*
 * User principal for directory initialization that adds nothing to the base class, so its
 * membership and role checks both follow the lookup flag passed in.
 */
package com.talrero.portal.service.dir.init.impl;

import com.talrero.portal.service.dir.IDirPrincipal;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.dir.init.IInitializableUser;

public class InitializableUser
    extends InitializablePrincipal
    implements IInitializableUser
{
    public InitializableUser(IDirPrincipal dirPrincipal, IDirService dirService, boolean allowGroupRoleLookup)
    {
        super(dirPrincipal, dirService, allowGroupRoleLookup);
    }

}
