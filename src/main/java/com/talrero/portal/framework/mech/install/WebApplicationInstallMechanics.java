package com.talrero.portal.framework.mech.install;

import com.talrero.portal.PortalException;
import com.talrero.portal.mech.install.impl.BasicInstallMechanics;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.install.impl.BaseInstallService;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;

import java.io.File;
import java.util.Map;

import javax.servlet.ServletContext;

public class WebApplicationInstallMechanics extends BasicInstallMechanics
{
    public static final String WAR_INSTALL_SERVICE = "war";

    @Override
    public String getInstallServiceName()
    {
        return WAR_INSTALL_SERVICE;
    }

    @Override
    protected IInstallService getInstallService(Map<String, Object> properties)
        throws PortalException
    {
        // war deployment waits until the web server phase is initialized
        if (!PortalSystem.getPhaseProvider().isPhaseInitialized(
                "webserver"))
        {
            return new WebServerNotReadyInstallService();
        }

        // in case if HTTP service is started
        IInstallService installService = getInstallProvider().getService(
                getInstallServiceName());
        return installService;
    }

    /**
     * optional customization of the servlet context of the war being deployed
     * 
     * @param servletContext
     */
    public void postInstallServletContext(ServletContext servletContext)
    {
    }

    @Override
    public IThingID registerComponent(String componentLocation, IThingID userId)
        throws PortalException
    {
        // Until the webserver phase is initialised nothing is registered and null is returned.
        if (!PortalSystem.getPhaseProvider().isPhaseInitialized("webserver"))
        {
            File file = new File(componentLocation);
            if (file.exists())
            {
                // make sure the component is re-registered when executing other
                // phases
                // (in case if webserver is still not initialized)
                file.setLastModified(System.currentTimeMillis());
            }
            return null;
        }
        else
        {
            return super.registerComponent(componentLocation, userId);
        }
    }

    /**
     * The inactive install service for WebServer WAR installations. Does
     * nothing.
     */
    public static class WebServerNotReadyInstallService extends BaseInstallService
    {
        @Override
        public void install(String componentLocation, Map<String, Object> properties)
            throws PortalException
        {
        }

        @Override
        public void uninstall(String componentLocation, Map<String, Object> properties)
            throws PortalException
        {
        }
    }
}
