/*
 * Registers principal-attribute mechanics for the wm_xt_extdirsvc directory that inherit
 * PrincipalAttributeMechanics but refuse every principal modification, whatever the actor,
 * principal or provider.
 */
package com.zallador.dir.extdirsvc.mechanics;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.dir.IPrincipalAttributeMechanics;
import com.talrero.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/**
 * Unlike the other components in this package, the name here is principalattribute, while the
 * directory identifier wm_xt_extdirsvc appears as both category and type.
 */
@Component(
        service = {
                IPrincipalAttributeMechanics.class,
                IMechanics.class
        },
        property = {
                "name:String=principalattribute",
                "category:String=wm_xt_extdirsvc",
                "type:String=wm_xt_extdirsvc"
        },
        immediate = true
)
public class ExtDirSvcPpalAttMechanics
        extends PrincipalAttributeMechanics
{
    // Only passes the configuration to the base class.
    @Override
    @Activate
    protected void activate(final Map<String, Object> config) throws InitializationException
    {
        super.activate(config);
    }

    @Override
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }

    // Returns false whatever the actor, principal or provider ID.
    public boolean canModifyPrincipal(IThingID actorID, IURI u, IThingID dirProviderID)
            throws PortalException, PortalAccessException
    {
        return false;
    }
}
