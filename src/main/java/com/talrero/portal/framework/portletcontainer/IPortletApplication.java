/*
 * Describes one deployed portlet application. It gives access to three parsed descriptors: the
 * standard portlet app, the wm portlet app and the web descriptor. Per-portlet lookups are keyed
 * by portlet name, covering type, instance, config, context, resource bundles and modes. It also
 * supplies the application's window states, roles, class loader and servlet context.
 */
package com.talrero.portal.framework.portletcontainer;

import com.talrero.portal.schema.portletapp.PortletApp;
import com.talrero.portal.schema.portletapp.PortletType;
import com.talrero.portal.schema.wmportletapp.PortletAppType;
import com.talrero.portal.system.IComponentProvider;
import com.talrero.portal.webapp.config.WebDescriptorAdapter;

import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.portlet.Portlet;
import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.ServletContext;

public interface IPortletApplication extends IComponentProvider
{
    public PortletApp getPortletApp();

    public PortletAppType getWmPortletApp();

    public WebDescriptorAdapter getWebApp();

    public PortletType getPortletType(String portletName);

    /**
     * Fully qualified because the imported PortletType is a different class from another schema
     * package.
     */
    public com.talrero.portal.schema.wmportletapp.PortletType getWmPortletType(String portletName);

    public String[] getPortletNames();

    public Portlet getPortlet(String portletName) throws PortletException;

    public PortletConfig getPortletConfig(String portletName);

    public PortletContext getPortletContext(String portletName);

    public ResourceBundle getResourceBundle(String portletName, Locale locale);

    /**
     * Supported modes depend on both the portlet and the content type, so the same portlet can
     * allow different modes per content type.
     */
    public Collection<PortletMode> getPortletModes(String portletName, String contentTypeName);

    public boolean isModeSuported(String portletName, String contentType, PortletMode mode);

    public Collection<WindowState> getWindowStates();

    public boolean isStateSupported(WindowState state);

    /**
     * Resolves the IPortletWindow for a request from the window URI and names carried in the
     * request data.
     */
    public IPortletWindow getPortletWindow(IPortletRequestData requestData);

    public Collection<String> getRoles();

    public ClassLoader getClassLoader();

    public ServletContext getServletContext();
}
