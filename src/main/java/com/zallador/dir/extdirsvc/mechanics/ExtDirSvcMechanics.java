/*
 * Supplies directory-service mechanics for wm_xt_extdirsvc. It creates an ExtDirService for a
 * directory-service ID and answers false to each create, delete and membership permission check
 * defined here, so those actions are refused whatever the actor. Activation and deactivation only
 * delegate to DirProviderMechanics, and both upgrade hooks do nothing.
 */
package com.zallador.dir.extdirsvc.mechanics;

import com.zallador.dir.extdirsvc.ExtDirService;
import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanics;
import com.talrero.portal.mech.dir.IDirServiceMechanics;
import com.talrero.portal.mech.dir.provider.DirProviderMechanics;
import com.talrero.portal.service.dir.IDirService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.IURI;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

@Component(
        service = {
                IDirServiceMechanics.class,
                IMechanics.class}, property = {
        "name:String=wm_xt_extdirsvc",
        "category:String=wm_xt_extdirsvc"
},
        immediate = true
)
public class ExtDirSvcMechanics
        extends DirProviderMechanics
{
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

    // Each call builds a new ExtDirService bound to the given ID; nothing is cached or reused
    // here.
    protected IDirService newInstance(IThingID dirServiceID)
            throws PortalException
    {
        return new ExtDirService(dirServiceID);
    }

    // Returns false for any actor and principal, so deletion is never permitted through this
    // mechanics.
    @Override
    public boolean canDeletePrincipal(IThingID actorID, IURI u)
            throws PortalException
    {
        return false;
    }

    public boolean canCreatePrincipal(IThingID actorID, IThingID containerID, String classID)
            throws PortalException
    {
        return false;
    }

    public boolean canDeletePrincipalInDirService(IThingID actorID, IThingID dsID)
            throws PortalException
    {
        return false;
    }

    // Group, principal and role membership changes are all refused, matching the creation and
    // deletion checks above.
    public boolean canModifyGroupMembers(IThingID actorID, IURI groupPrincipalID)
            throws PortalException
    {
        return false;
    }

    public boolean canModifyPrincipalMembership(IThingID actorID, IURI principalID)
            throws PortalException
    {
        return false;
    }

    public boolean canModifyRoleMembers(IThingID actorID, IURI rolePrincipalID)
            throws PortalException
    {
        return false;
    }

    // Runs nothing before or after an upgrade of the given directory service.
    public void doAfterUpgrade(IThingID dsID) throws PortalException
    {

    }

    public void doBeforeUpgrade(IThingID dsID) throws PortalException
    {

    }
}
