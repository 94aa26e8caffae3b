package com.talrero.portal.portlet.impl.wm_xt_skin.command;

import com.talrero.portal.PortalException;
import com.talrero.portal.bizPolicy.IContext;
import com.talrero.portal.bizPolicy.command.ICommand;
import com.talrero.portal.bizPolicy.command.meta.UpdateProperties;
import com.talrero.portal.mech.storage.IBasicMechanics;
import com.talrero.portal.portlet.impl.wm_xt_skin.mechanics.SkinMechanics;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.init.InitializationException;
import com.talrero.rtl.util.obj.DifferenceMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/*****************************************************************************
 * Command used to edit Skins located in the System folder.
 *
 ****************************************************************************/
@Component(
    service = ICommand.class,
    property = { 
         "name:String=updateProperties",
         "category:String=wm_xt_skin",
         "type:String=wm_xt_skin",
         "securityRealm:String=securityrealm.command.restricted",
         "axsrft:Boolean=true" },
    immediate = true)
public class UpdateSkinProperties extends UpdateProperties
{

    ///////////////////////////////////////////////////////////////////////////
    // Constants                                                             //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * The name under which this command should be bound.
     */
    public static final String COMMAND_NAME = "updateProperties";

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Registers the command as "updateProperties" for wm_xt_skin; setup is left to the base
        // command.
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    /*-------------------------------------------------------------------------
     * updateProperties
     *-------------------------------------------------------------------------
     */
    protected DifferenceMap updateProperties(
        IContext ctx,
        IThingID thing2Update,
        Map<String,?> updates,
        IBasicMechanics bm)
        throws PortalException
    {

        // update the properties like normal
        DifferenceMap diff = super.updateProperties(ctx,thing2Update,updates,bm);

        // now update the archive that was used to install the skin if any

        // reload the skin to render any property changes
        SkinMechanics sm = (SkinMechanics)bm;
        // Reloading right after the normal update makes the changed properties take effect in
        // rendering before the archive is touched.
        sm.reloadSkin(thing2Update);

        // now create a map that just contains the properties related to the skin archive
        // so that we can update the skin archive appropriately
        Map<String,String> archiveProps = new HashMap<String,String>(16);
        // Only keys listed in SkinMechanics.SKIN_ARCHIVE_PROPERTIES are copied; a null value would
        // throw on toString, and an update with no such keys yields an empty map.
        Iterator<?> i = updates.entrySet().iterator();
        while(i.hasNext())
        {
            // Unchecked cast; keys are assumed to be strings as declared by the map's type.
            Map.Entry<String,?> entry = (Map.Entry<String,?>)i.next();
            if (SkinMechanics.SKIN_ARCHIVE_PROPERTIES.contains(entry.getKey()))
                archiveProps.put(entry.getKey(),entry.getValue().toString());
        }

        // The archive ID may be null for skins without an archive; updateSkinArchive is called
        // regardless and must cope with that.
        IThingID archiveId = sm.getSkinArchive(thing2Update);
        // Runs after the diff is computed, so the returned diff reflects only the property update,
        // not the archive change.
        sm.updateSkinArchive(thing2Update,archiveId,archiveProps);

        // return our diff
        return diff;

    }
}
