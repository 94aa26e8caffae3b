package com.talrero.portal.bizPolicy;

import com.zallador.g11n.util.iContext;

import java.util.Locale;

/**
 * Locale interface
 **/
public interface ILocaleInfo
{

    /**
     * Current locale; both setLocale overloads replace it.
     */
    public Locale getLocale();

    /**
     * Sets the new locale for the current context.
     *
     * @param aLocale The locale ISO code string
     * **/
    public void setLocale(final String aLocale);

    /**
     * Sets the new locale for the current context
     *
     * @param aLocale The locale object
     * **/
    public void setLocale(final Locale aLocale);

    /**
     * Exposes the globalization library's own context type, whose name differs from IContext only
     * by case.
     */
    public iContext getiContext();

    public void evaluateLocale();
}
