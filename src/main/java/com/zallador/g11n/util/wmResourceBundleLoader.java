/*
 * Hands out resource bundles that pair the bundle found for a locale with one for a shared
 * fallback locale, and keeps the pairs in a cache. getBundle checks an access-ordered map under
 * the map's lock and returns an entry if it is younger than the time to live. Otherwise it loads
 * both bundles outside the lock, wraps them and stores the wrapper. init, setFallbackLocale and
 * cleanUpCache empty the cache so that later lookups see the new settings.
 */
package com.zallador.g11n.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads resource bundles with a fallback locale for missing keys and keeps the most recently
 * used ones in a cache of limited size whose entries expire.
 */
public class wmResourceBundleLoader
{
    private static int s_cacheSize = 100;
    private static long s_timeToLiveMillis = 10L * 60 * 1000;
    private static volatile Locale s_fallbackLocale = Locale.ENGLISH;

    /**
     * Access order (third argument true) makes the eldest entry the least recently used one.
     * removeEldestEntry evicts it once a put pushes the size past s_cacheSize.
     */
    private static final Map<String, CacheEntry> s_cache = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true)
    {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest)
        {
            return size() > s_cacheSize;
        }
    };

    private static final class CacheEntry
    {
        final ResourceBundle bundle;
        final long loaded = System.currentTimeMillis();

        CacheEntry(ResourceBundle bundle)
        {
            this.bundle = bundle;
        }
    }

    /**
     * Sets the cache size (bundles) and the time to live of cached bundles (seconds).
     */
    public static void init(int cacheSize, int timeToLiveSeconds)
    {
        synchronized (s_cache)
        {
            s_cacheSize = Math.max(1, cacheSize);
            // Negative seconds become 0; the 1000L factor makes the product a long, so a large
            // number of seconds cannot overflow int.
            s_timeToLiveMillis = Math.max(0, timeToLiveSeconds) * 1000L;
            s_cache.clear();
        }
    }

    public static void setFallbackLocale(Locale locale)
    {
        s_fallbackLocale = locale;
        cleanUpCache();
    }

    public static Locale getFallbackLocale()
    {
        return s_fallbackLocale;
    }

    public static void cleanUpCache()
    {
        synchronized (s_cache)
        {
            s_cache.clear();
        }
        ResourceBundle.clearCache();
    }

    /**
     * The bundle for the locale; fails with MissingResourceException when there is none.
     */
    public static ResourceBundle getBundle(String baseName, Locale locale, ClassLoader classLoader)
    {
        if (baseName == null)
            throw new MissingResourceException("No bundle name", null, null);
        Locale loc = locale != null ? locale : Locale.getDefault();
        ClassLoader cl = classLoader != null ? classLoader : wmResourceBundleLoader.class.getClassLoader();
        String key = baseName + "|" + loc + "|" + System.identityHashCode(cl);
        synchronized (s_cache)
        {
            CacheEntry entry = s_cache.get(key);
            if (entry != null && System.currentTimeMillis() - entry.loaded <= s_timeToLiveMillis)
                return entry.bundle;
        }
        // Loaded outside the lock, so two threads that miss the same key may both load it, and the
        // later put wins; a missing bundle throws before anything is cached.
        ResourceBundle wrapped = ResourceBundle.getBundle(baseName, loc, cl);
        ResourceBundle fallback = null;
        Locale fallbackLocale = s_fallbackLocale;
        // A bundle found at the root base level has the root locale, which differs from English,
        // so with the default fallback that lookup still loads the English bundle.
        if (fallbackLocale != null && !fallbackLocale.equals(wrapped.getLocale()))
        {
            try
            {
                fallback = ResourceBundle.getBundle(baseName, fallbackLocale, cl);
            }
            catch (MissingResourceException e)
            {
                fallback = null;
            }
        }
        ResourceBundle bundle = new wmResourceBundle(wrapped, fallback);
        synchronized (s_cache)
        {
            s_cache.put(key, new CacheEntry(bundle));
        }
        return bundle;
    }
}
