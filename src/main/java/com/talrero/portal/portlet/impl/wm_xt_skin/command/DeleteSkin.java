/*
 * Registers the wm_xt_skin "delete" command, which removes a skin and then uninstalls the archive
 * that installed it. The command is bound in the restricted security realm. It overrides two hooks
 * of the DeleteCommand base class. checkAccess refuses the skins currently bound to the
 * skin.default and skin.base URIs. delete runs the normal deletion and then passes the skin's
 * archive to the "install" business policy for uninstalling.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.biz.IBizPolicyManager;
import com.talrero.portal.bizPolicy.biz.install.IInstallPolicy;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.meta.DeleteCommand;
import com.talrero.portal.mech.access.PortalAccessException;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.impl.wm_xt_skin.mechanics.SkinMechanics;
import com.talrero.portal.portlet.wm_xt_skin.resources.SkinResources;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.service.meta2.thing.IThingIDList;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/*****************************************************************************
 * Command used to delete Skins from the System folder.
 *
 ****************************************************************************/
@Component(
    service = ICommand.class,
    property = { 
         "name:String=delete",
         "category:String=wm_xt_skin",
         "type:String=wm_xt_skin",
         "securityRealm:String=securityrealm.command.restricted",
         "axsrft:Boolean=true" },
    immediate = true)
public class DeleteSkin extends DeleteCommand
{

    ///////////////////////////////////////////////////////////////////////////
    // Constants                                                             //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The name under which this command should be bound.
     */
    public static final String COMMAND_NAME = "delete";

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Activation only passes the component configuration to the base command, which does all
        // setup.
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        // Deactivation is left entirely to the base command.
        super.deactivate();
    }
    
    /*-------------------------------------------------------------------------
     * delete
     *-------------------------------------------------------------------------
     */
    protected void delete(
        IContext ctx,
        IThingID thing2Delete,
        IThingIDList listOfChildren,
        IBasicMechanics bm)
        throws PortalException
    {

        // The base deletion runs first, so the archive uninstall below is reached only if it
        // returns without throwing.
        super.delete(ctx,thing2Delete,listOfChildren,bm);

        // uninstall the archive that was installed to install the skin
        SkinMechanics sm = (SkinMechanics)bm;
        // The cast requires the mechanics for this type to be SkinMechanics; any other
        // implementation fails here with a ClassCastException after the base delete has already
        // run.
        IThingID archiveId = sm.getSkinArchive(thing2Delete);
        // A skin with no recorded archive needs no uninstall, and the method simply returns.
        if (archiveId != null)
        {
            IBizPolicyManager bpm =
                PortalSystem.
                    getComponentProvider(IBizPolicyManager.class);
            // The business policy registered under "install" must implement IInstallPolicy for
            // this cast to succeed.
            IInstallPolicy ip = (IInstallPolicy)bpm.getBizPolicy("install");
            // The uninstall uses the same context as the deletion, so it acts for the same caller.
            ip.uninstallComponent(ctx,archiveId);
        }
        
    }    

    /*-------------------------------------------------------------------------
     * checkAccess
     *-------------------------------------------------------------------------
     */
    /**
     * Prevents the default skin and the base skin from being deleted.
     * 
     * @param context the current context
     * @param originalThingToDeleteID thing being deleted
     */
    protected void checkAccess(
        IContext context,
        IThingID originalThingToDeleteID,
        IThingIDList deletedThingList) throws PortalException, PortalAccessException
    {
		// get the default skin ID through the portal system
		IThingID defaultSkinId = (IThingID)PortalSystem.getPortalSystem().acquireURI("skin.default");
		// Deleting the skin bound to skin.default is refused with message POP.012.0001, whose
		// single argument is that skin's name.
		if((originalThingToDeleteID).equals(defaultSkinId))
		{
			throw new PortalException(
					SkinResources.class, 
					"POP.012.0001.wm_xt_skin", 
					new Object [] {defaultSkinId.getThing().getName()});
		}
        
		// get the base skin ID through the portal system
		IThingID baseSkinId = (IThingID)PortalSystem.getPortalSystem().acquireURI("skin.base");
		// The same rule protects the skin bound to skin.base, using message POP.012.0002.
		if((originalThingToDeleteID).equals(baseSkinId))
		{
			throw new PortalException(
					SkinResources.class, 
					"POP.012.0002.wm_xt_skin", 
					new Object [] {baseSkinId.getThing().getName()});
		}
    }
}
