/*
 * Portlet install mechanics that read descriptors directly from the component location.
 * loadPortletInfo opens WEB-INF/portlet.xml and WEB-INF/wm-portlet.xml below that location and
 * passes both streams to the "portletprovider" mechanics to build the portlet info. Location
 * mapping returns the location unchanged and the deploy-folder step does nothing. Dependencies
 * ending in ".skin" are not required.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.IMechanicsManager;
import com.talrero.portal.mech.portlet.IPortletProviderMechanics;
import com.talrero.portal.service.portlet.info.IPortletInfo;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletInstallMechanicsIS extends PortletInstallMechanics
{
    private Logger              logger      = LoggerFactory.getLogger(getClass());

    /**
     * Loads the portlet info from the portlet descriptors below the component location.
     */
    protected IPortletInfo loadPortletInfo(String componentLocation) throws PortalException
    {
        IPortletInfo result = null;
        IMechanicsManager mm = PortalSystem.getComponentProvider(IMechanicsManager.class);
        IPortletProviderMechanics portletProviderMechanics = (IPortletProviderMechanics) mm.getMechanics("portletprovider");
        try
        {
            // Try-with-resources closes both streams after getPortletInfo. If opening the second
            // stream fails, the first one is still closed.
            try (InputStream portletXml = getTEISResourceStream(componentLocation,"WEB-INF/portlet.xml");
                            InputStream wmPortletXml = getTEISResourceStream(componentLocation,"WEB-INF/wm-portlet.xml");)
            {
                result = portletProviderMechanics.getPortletInfo(portletXml, wmPortletXml);
            }
        }
        catch (IOException ioe)
        {
            // Any IOException in this block, such as a descriptor that cannot be opened, is
            // logged, and the method returns null. Other exceptions are logged and rethrown
            // wrapped in a PortalException.
            logger.error("Could not load portletInfo", ioe);
        }
        catch (Exception e) 
        {
            logger.error("Problem loading portletInfo", e);
            throw new PortalException(e);
        }
        return result;
    }
    
    @Override
    protected boolean checkNeedsComponent(List<String> needsComponents, String need)
    {
        // A need such as "theme.skin" is never treated as required. Every other need goes to the
        // inherited check.
        if (need.endsWith(".skin"))
            return false;
        return super.checkNeedsComponent(needsComponents, need);
    }

    protected String getComponentLocationToRealLocation(String componentLocation) throws IOException
    {        
        return componentLocation;
    }

    protected void addComponentToDeployFolder(String componentLocation, String cdpPath) throws PortalException
    {
        // Ignore
    }
    
    private static InputStream getTEISResourceStream(String pathname,String path) throws IOException
    {
         // For example, location "/apps/foo" and path "WEB-INF/portlet.xml" give
         // "/apps/foo/WEB-INF/portlet.xml".
         return FileUtil.getInputStream(pathname + "/" + path);
    }
}
