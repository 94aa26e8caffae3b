/*
 * Wraps a loaded bundle and chains a fallback bundle as its parent. ResourceBundle.getObject
 * therefore searches the wrapped bundle first and the fallback after it.
 */
package com.zallador.g11n.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A resource bundle over a loaded bundle; keys it lacks are taken from the bundle of the
 * fallback locale (the parent).
 */
public class wmResourceBundle extends ResourceBundle
{
    protected final ResourceBundle m_WrappedBundle;

    public wmResourceBundle(ResourceBundle wrapped, ResourceBundle fallback)
    {
        m_WrappedBundle = wrapped;
        // A fallback that is the wrapped bundle itself is not chained, since it would only repeat
        // each failed lookup.
        if (fallback != null && fallback != wrapped)
            setParent(fallback);
    }

    @Override
    protected Object handleGetObject(String key)
    {
        try
        {
            return m_WrappedBundle.getObject(key);
        }
        catch (MissingResourceException e)
        {
            // Returning null makes ResourceBundle try the parent, and throw
            // MissingResourceException if no bundle has the key.
            return null;
        }
    }

    @Override
    public Enumeration<String> getKeys()
    {
        // The LinkedHashSet lists a key found in both bundles once and keeps the wrapped bundle's
        // keys first.
        Set<String> keys = new LinkedHashSet<String>(Collections.list(m_WrappedBundle.getKeys()));
        if (parent != null)
            keys.addAll(Collections.list(parent.getKeys()));
        return Collections.enumeration(keys);
    }

    @Override
    public Locale getLocale()
    {
        // Reports the wrapped bundle's locale, not the fallback's.
        return m_WrappedBundle.getLocale();
    }
}
