package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;
import com.talrero.caf.portlet.IPortletURL;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.portlet.PortletURL;
import javax.portlet.RenderResponse;

/**
 * Base of page (view) beans.
 */
public abstract class BasePageBean extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    /**
     * A render URL of the portlet the page belongs to.
     */
    public IPortletURL createRenderUrl()
    {
        Object response = getFacesContext().getExternalContext().getResponse();
        // Works only during the render phase. Action and resource responses throw.
        if (!(response instanceof RenderResponse))
            throw new IllegalStateException("Render URLs can only be created while rendering a portlet");
        PortletURL url = ((RenderResponse)response).createRenderURL();
        // The container's URL must implement IPortletURL.
        if (!(url instanceof IPortletURL))
            throw new IllegalStateException("The portlet container does not support " + IPortletURL.class.getName());
        return (IPortletURL)url;
    }

    /**
     * The named resource bundle (loaded by the application's class loader) for the locale of
     * the current view; a bundle that cannot be found reads as an empty one.
     */
    public ResourceBundleContentProvider getResourcesProvider(String bundleName)
    {
        FacesContext fc = getFacesContext();
        Locale locale = fc.getViewRoot() != null ? fc.getViewRoot().getLocale() : fc.getExternalContext().getRequestLocale();
        if (locale == null)
            locale = Locale.getDefault();
        ResourceBundle bundle;
        try
        {
            // The context class loader finds bundles of the web application. Without one, the
            // ResourceBundle default lookup is used.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            bundle = cl != null ? ResourceBundle.getBundle(bundleName, locale, cl) : ResourceBundle.getBundle(bundleName, locale);
        }
        catch (MissingResourceException e)
        {
            // A missing bundle is logged, and the provider is built on null instead of failing the
            // page.
            log(e);
            bundle = null;
        }
        return new ResourceBundleContentProvider(bundle);
    }
}
