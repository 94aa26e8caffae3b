package com.talrero.caf.faces.data.object;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Values of a resource bundle by key; a key the bundle lacks reads as "???key???".
 */
public class ResourceBundleContentProvider
{
    protected ResourceBundle m_bundle;

    public ResourceBundleContentProvider(ResourceBundle bundle)
    {
        m_bundle = bundle;
    }

    public ResourceBundle getBundle()
    {
        return m_bundle;
    }

    public Object getValue(String key)
    {
        if (m_bundle != null && key != null)
        {
            try
            {
                return m_bundle.getObject(key);
            }
            catch (MissingResourceException e)
            {
                // fall through to the marker
            }
        }
        // Reached for a null bundle, a null key (giving "???null???") or a key the bundle lacks.
        // Only MissingResourceException is caught.
        return "???" + key + "???";
    }
}
