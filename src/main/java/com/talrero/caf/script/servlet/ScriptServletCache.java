package com.talrero.caf.script.servlet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Versions of cached script/style content, by key. A version is the time the content last
 * changed; clients add it to resource URLs so that a change makes them load the content again.
 */
public class ScriptServletCache
{
    /**
     * A concurrent map, because request threads read and touch versions at the same time.
     */
    private static final Map<String, String> s_versions = new ConcurrentHashMap<String, String>();

    /**
     * The format of version strings (UTC time stamps); a new instance per call, as formats are
     * not thread safe.
     */
    public static DateFormat getVersionDateFormat()
    {
        // Millisecond UTC stamps sort as times do; two touches within one millisecond give the
        // same version.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * The current version of the key; null when the key was never touched.
     */
    public static String getVersion(String key)
    {
        return key != null ? s_versions.get(key) : null;
    }

    /**
     * Marks the content of the key as changed now.
     */
    public static void touch(String key)
    {
        // A null key is ignored, as ConcurrentHashMap rejects null keys.
        if (key != null)
            s_versions.put(key, getVersionDateFormat().format(new Date()));
    }
}
