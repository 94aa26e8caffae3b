/*
 * Install mechanics for portlet application WARs that are used in place, from their component
 * location. getComponentProperties makes sure the install service holds a DummyServletContext for
 * the application. That context is named after the WAR file and resolves resources against the
 * component location. installComponent forces expand and overwrite, registers the runtime config,
 * hands the stored servlet context to the portlet container, and then runs the inherited install.
 * It reads the context that getComponentProperties stored for the same application name, so that
 * call comes first. Gadget registration and context path verification do nothing, location mapping
 * returns its input, and dependencies ending in ".skin" are not required.
 */
package com.talrero.portal.mech.install.impl;

import com.talrero.caf.common.StringTools;
import com.talrero.caf.faces.context.inproc.InprocServletContext;
import com.talrero.portal.PortalException;
import com.talrero.portal.framework.IWebApplication;
import com.talrero.portal.framework.mech.install.PortletAppilcationInstallMechanics;
import com.talrero.portal.framework.portletcontainer.impl.PortletContainer;
import com.talrero.portal.mech.install.InstallationFailedException;
import com.talrero.portal.service.install.IInstallService;
import com.talrero.portal.service.install.impl.WebApplicationInstallServiceIS;
import com.talrero.portal.service.meta2.thing.IThingID;
import com.talrero.portal.system.PortalSystem;
import com.talrero.rtl.util.FileUtil;
import com.talrero.rtl.util.PathUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortletAppilcationInstallMechanicsIS extends PortletAppilcationInstallMechanics
{
    private Logger              logger      = LoggerFactory.getLogger(getClass());

    //a servlet context that keeps track of the component location is registered,
    //so that resources in the war are read from that location

    @Override
    public Map<String, Object> getComponentProperties(String componentLocation) throws PortalException
    {
        Map<String, Object> cp =  super.getComponentProperties(componentLocation);
        // getInstallService ignores cp and looks the service up by getInstallServiceName, so the
        // cast depends on that service being a WebApplicationInstallServiceIS.
        WebApplicationInstallServiceIS is =(WebApplicationInstallServiceIS) getInstallService(cp);
        String appName = getPortletAppName(componentLocation);
        // A context is created only when none exists, so the first context stored for an
        // application name is kept on later calls.
        if (is.getServletContext(appName) == null)
        {
            ServletContext sc = new DummyServletContext(componentLocation, appName);
            is.setServletContext(appName, sc);
        }
        
        bindWebApplicationInstallService(is);
        return cp;
    }

    @Override
    public void installComponent(String componentLocation, IThingID logonID, Map<String, Object> properties) throws PortalException
    {
        // These entries are written into the caller's map and overwrite any values already there.
        properties.put("expand", "true"); //$NON-NLS-1$
        properties.put("overwrite", "true"); //$NON-NLS-1$
        // getPortletAppName normalises slashes itself, so this name matches the one used in
        // getComponentProperties. The normalised location is also what reaches the inherited
        // install.
        componentLocation = PathUtil.ensureForwardSlashes(componentLocation);
        WebApplicationInstallServiceIS is =(WebApplicationInstallServiceIS) getInstallService(properties);
        String appName = getPortletAppName(componentLocation);
        is.registerRuntimeConfigComponentTE(appName);
        
        //the portlet application is registered directly with the portlet container
        
        IWebApplication webApplication = PortalSystem.getComponentProvider(IWebApplication.class);
        PortletContainer portletContainer = (PortletContainer) webApplication.getPortletContainer();
        // This is the DummyServletContext stored by getComponentProperties for this application
        // name.
        ServletContext sc = is.getServletContext(appName);
        try
        {
            portletContainer.registerPortletApplication(sc);
        }
        catch (PortalException e)
        {
            // A failed registration is only logged. Installation continues with the inherited
            // installComponent.
            logger.error(e.getMessage(), e);
        }
        super.installComponent(componentLocation, logonID, properties);
    }

    protected String getPortletAppName(String componentLocation)
    {
        // For example, "C:\apps\foo.war" becomes "C:/apps/foo.war", whose last "/" segment is
        // "foo.war". Cutting at ".war" then yields "foo".
        String contextPath = StringTools.getLastSegment(PathUtil.ensureForwardSlashes(componentLocation), "/", false);
        // The segment must contain ".war". Otherwise indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        int i = contextPath.indexOf(".war");
        contextPath = contextPath.substring(0,i);
        return PathUtil.removeStartingSlash(contextPath);
    }

    protected void registerBCGadgets(String componentLocation, String gadgetDir) throws PortalException
    {
        // Ignore
        return;
    }

    protected IInstallService getInstallService(Map<String, Object> properties) throws PortalException
    {
        return getInstallProvider().getService(getInstallServiceName());
    }

    public void verifyComponentContextPath(String componentLocation, String componentName) throws InstallationFailedException
    {
        //ignore
    }

    @Override
    protected boolean checkNeedsComponent(List<String> needsComponents, String need)
    {        
        // A need such as "theme.skin" is never treated as required. Every other need is decided by
        // the inherited check.
        if (need.endsWith(".skin"))
            return false;
        return super.checkNeedsComponent(needsComponents, need);
    }

    protected String getComponentLocationToRealLocation(String componentLocation) throws IOException
    {
        return componentLocation;
    }

    /**
     * A servlet context that resolves paths by appending them directly to the component location.
     * With location "/apps/foo.war", getRealPath("/WEB-INF/web.xml") gives
     * "/apps/foo.war/WEB-INF/web.xml", so paths need a leading slash. Its context path is the
     * component location itself.
     */
    public class DummyServletContext extends InprocServletContext
    {
        String  componentLocation;
        String  name;

        public DummyServletContext(String componentLocation, String name)
        {
            this.componentLocation = componentLocation;
            this.name = name;
        }

        public String getContextPath()
        {
            return this.componentLocation;
        }

        public String getRealPath(String path)
        {
            return this.componentLocation + path;
        }

        public InputStream getResourceAsStream(String path)
        {
            try
            {
                return FileUtil.getInputStream(this.componentLocation + path);
            }
            catch (IOException e)
            {
                // A failed read is logged and null is returned instead of an exception.
                logger.error("Cannot load resource: " + this.componentLocation + path);
            }
            return null;
        }

        public Set<String> getResourcePaths(@SuppressWarnings("unused") String path)
        {
            // Always returns an empty set, whatever path is asked for.
            return Collections.emptySet();
        }

        @Override
        public String getServletContextName()
        {
            return this.name;
        }

    }
}
