/*
 * Keeps a list of property names whose values updatePreferences writes to the portlet preferences
 * of the current request. The request must be a PortletRequest, otherwise getPortletRequest throws
 * IllegalStateException. Values are read through each property's getter and stored as text, with
 * arrays stored as one string per element. getPortletResourcesProvider takes the portlet config
 * from the request attributes and wraps its resource bundle for the view's locale.
 */
package com.talrero.caf.faces.bean;

import com.talrero.caf.faces.data.object.ResourceBundleContentProvider;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;
import javax.portlet.PortletConfig;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletRequest;
import javax.portlet.ReadOnlyException;

/**
 * Base of portlet beans whose properties named in the preference names are kept as portlet
 * preferences.
 */
public abstract class BaseFacesPreferencesBean extends BaseFacesBean
{
    private static final long serialVersionUID = 1L;

    /** request attribute holding the portlet config (JSR-168) */
    public static final String PORTLET_CONFIG_ATTR = "javax.portlet.config";

    protected final String[] m_preferenceNames;

    public BaseFacesPreferencesBean(String[] preferenceNames)
    {
        // A null list becomes empty, so updatePreferences then writes nothing.
        m_preferenceNames = preferenceNames != null ? preferenceNames : new String[0];
    }

    public String[] getPreferenceNames()
    {
        // Returns the stored array itself, so changes made by a caller change the names used
        // later.
        return m_preferenceNames;
    }

    protected PortletRequest getPortletRequest()
    {
        Object request = getFacesContext().getExternalContext().getRequest();
        if (!(request instanceof PortletRequest))
            throw new IllegalStateException("Not in a portlet request");
        return (PortletRequest)request;
    }

    public PortletPreferences getPreferences()
    {
        return getPortletRequest().getPreferences();
    }

    /**
     * Copies the bean properties named in the preference names into the portlet preferences.
     */
    public void updatePreferences() throws Exception
    {
        PortletPreferences preferences = getPreferences();
        for (String name : m_preferenceNames)
        {
            // This constructor throws IntrospectionException when the bean lacks a getter and
            // setter pair for the name, which ends updatePreferences through its throws clause.
            PropertyDescriptor pd = new PropertyDescriptor(name, getClass());
            if (pd.getReadMethod() == null)
                continue;
            Object value = pd.getReadMethod().invoke(this);
            try
            {
                // Array.get also reads primitive arrays; e.g. an int[] {1, 2} is stored as {"1",
                // "2"}, and a null element becomes the text "null".
                if (value != null && value.getClass().isArray())
                {
                    String[] values = new String[Array.getLength(value)];
                    for (int i = 0; i < values.length; i++)
                        values[i] = String.valueOf(Array.get(value, i));
                    preferences.setValues(name, values);
                }
                else
                    preferences.setValue(name, value != null ? value.toString() : null);
            }
            catch (ReadOnlyException e)
            {
                // A read-only preference is logged and skipped so the remaining names are still
                // written; other exceptions propagate.
                log(e);
            }
        }
    }

    /**
     * The resource bundle of the portlet, for the locale of the current view.
     */
    public ResourceBundleContentProvider getPortletResourcesProvider()
    {
        FacesContext fc = getFacesContext();
        // Uses the view's locale, else the request's; when both are missing the default locale is
        // used below.
        Locale locale = fc.getViewRoot() != null ? fc.getViewRoot().getLocale() : fc.getExternalContext().getRequestLocale();
        Object config = fc.getExternalContext().getRequestMap().get(PORTLET_CONFIG_ATTR);
        ResourceBundle bundle = null;
        if (config instanceof PortletConfig)
            bundle = ((PortletConfig)config).getResourceBundle(locale != null ? locale : Locale.getDefault());
        // Without a portlet config attribute the bundle stays null and the provider is built with
        // null.
        return new ResourceBundleContentProvider(bundle);
    }
}
