package com.zallador.g11n.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * ISO 3166 country codes.
 */
public class iso3166
{
    /**
     * Built once when the class loads; the map turns three-letter codes into two-letter codes.
     */
    private static final Map<String, String> s_alpha3ToAlpha2 = new HashMap<String, String>();
    static
    {
        for (String alpha2 : Locale.getISOCountries())
        {
            try
            {
                // getISO3Country throws MissingResourceException for a country that has no
                // three-letter code.
                s_alpha3ToAlpha2.put(new Locale("", alpha2).getISO3Country(), alpha2);
            }
            catch (MissingResourceException e)
            {
                // a country without a three-letter code cannot be looked up by one
            }
        }
    }

    /**
     * The three-letter code of a two- or three-letter code (any case); an unknown code is
     * returned unchanged.
     */
    public static String getCode3(String code)
    {
        if (code == null)
            return null;
        // Upper-casing in Locale.ROOT keeps the result independent of the default locale's case
        // rules.
        String c = code.trim().toUpperCase(Locale.ROOT);
        if (c.length() == 3)
            return s_alpha3ToAlpha2.containsKey(c) ? c : code;
        if (c.length() == 2)
        {
            try
            {
                String alpha3 = new Locale("", c).getISO3Country();
                // An empty three-letter code falls through, so the input is returned unchanged.
                if (!alpha3.isEmpty())
                    return alpha3;
            }
            catch (MissingResourceException e)
            {
                return code;
            }
        }
        return code;
    }

    /**
     * The name of the country with the three-letter code in the given language; an unknown code
     * is returned unchanged.
     */
    public static String getDisplayName(String code3, Locale locale)
    {
        if (code3 == null)
            return null;
        String alpha2 = s_alpha3ToAlpha2.get(code3.trim().toUpperCase(Locale.ROOT));
        if (alpha2 == null)
            return code3;
        // A null locale means the default locale.
        return new Locale("", alpha2).getDisplayCountry(locale != null ? locale : Locale.getDefault());
    }
}
