/*
 * Handles the exportSkin dispatch by redirecting the client to the archive a skin was installed
 * from. The skin is taken from the request's presentation data, and the mechanics registered for
 * that thing locate its archive. The redirect goes to the archive's resource URI. A skin without
 * an archive causes a PortalException with POP.012.0003, and that exception, like any other
 * PortalException, reaches the caller wrapped in a FrameworkException.
 */
package com.talrero.portal.portlet.impl.wm_xt_skin.handlers;

import com.talrero.portal.PortalException;
import com.talrero.portal.framework.FrameworkException;
import com.talrero.portal.framework.dispatch.IDispatchHandler;
import com.talrero.portal.framework.dispatch.handlers.BaseDispatchHandler;
import com.talrero.portal.framework.presentation.PresentationData;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.themes.ISkinMechanics;
import com.talrero.portal.portlet.wm_xt_skin.resources.SkinResources;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.portal.system.init.InitializationException;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Deactivate;

/*****************************************************************************
 * Use this handler to redirect to a URI exporting a skin.
 *
 ****************************************************************************/
@Component(
    service = IDispatchHandler.class,
    property = { 
         "name:String=exportSkin",
         "category:String=system" },
    immediate = true)
public class ExportSkin extends BaseDispatchHandler
{

    ///////////////////////////////////////////////////////////////////////////
    // Constants                                                             //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * System install skins directory.
     */
    public static final String FOLDER_INSTALL_SKINS = "folder.install.skin";

    /**
     * Skins have an extension of .skin.
     */
    public static final String EXTENSION_SKIN = ".skin";

    ///////////////////////////////////////////////////////////////////////////
    // Operations                                                            //
    ///////////////////////////////////////////////////////////////////////////

    @Activate
    protected void activate(Map<String,Object> config) throws InitializationException
    {
        // Activation and deactivation only delegate to BaseDispatchHandler.
        super.activate(config);
    }
    
    @Deactivate
    protected void deactivate()
    {
        super.deactivate();
    }
    
    /*-------------------------------------------------------------------------
     * handle
     *-------------------------------------------------------------------------
     */
    public int handle(
           HttpServletRequest request,
           HttpServletResponse response) throws FrameworkException
    {
        try
        {
            PresentationData pdo =
                PresentationData.getPresentationData(request);
        
            // The current resource URI must be an IThingID naming the skin; any other URI type
            // fails this cast.
            IThingID skinId = (IThingID)pdo.getResourceURI();

            IMechanicsManager mm =
                       PortalSystem.
                           getComponentProvider(IMechanicsManager.class);
            // The mechanics manager chooses mechanics per thing, so the resource must resolve to
            // mechanics that implement ISkinMechanics.
            ISkinMechanics sm = (ISkinMechanics)mm.getMechanics(skinId);
            IThingID archiveId = sm.getSkinArchive(skinId);
            // With no archive there is nothing to export; the exception thrown here is converted
            // by the second catch below.
            if (archiveId == null)
                throw new PortalException(SkinResources.class,
                                          "POP.012.0003.wm_xt_skin");
            else
                return redirectToResourceURI(request,archiveId);
            
        }
        catch(FrameworkException e)
        {
            // Framework errors propagate unchanged and are not wrapped again.
            throw e;
        }
        catch(PortalException e)
        {
            // Portal errors, including the missing-archive case above, are wrapped so the method
            // keeps its FrameworkException contract.
            throw new FrameworkException(e);
        }
    }
}
