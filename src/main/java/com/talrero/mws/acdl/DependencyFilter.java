package com.talrero.mws.acdl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Manages static filter lists which are used by the ACDL Generator to filter certain
 * dependencies.
 * <p>
 * Tags of the form <i>appName</i>+<b>&quot;___&quot;</b>+<i>name</i> (three underscores separate
 * the application name from the rest) are filtered by the application name filter list; all other
 * tags are filtered by the tag name filter list. EnvEntry keys are filtered by the EnvEntry filter
 * list.
 * <p>
 * All filter configuration data is retrieved from classpath resource text files:
 * <p>
 * Application Name filter list is configured via <b>com/talrero/mws/acdl/filter/apps.txt</b>.
 * Tag Name filter list is configured via <b>com/talrero/mws/acdl/filter/tags.txt</b>. EnvEntry
 * filter list is configured via <b>com/talrero/mws/acdl/filter/env-entry.txt</b>. Configuration
 * data is processed one line at a time; empty lines and lines starting with a backslash are
 * ignored.
 */

public class DependencyFilter
{
    /**
     * The lazy singleton is not synchronized, so concurrent first calls can create separate
     * instances.
     */
    static DependencyFilter inst = null;

    /** Separates the application name from the rest of a tag name. */
    protected static final String CAF_APP_SEPARATOR = "___";

    protected Object filterLockObj = new Object();
    protected List<String> tagFilterList = null;
    protected List<String> appFilterList = null;
    protected List<String> envEntryFilterList = null;

    /**
     * Returns static single instance of DependencyFilter.
     * 
     * @return static single instance of DependencyFilter
     */
    public static DependencyFilter getInstance()
    {
        if (inst == null)
        {
            inst = new DependencyFilter();
        }
        return inst;
    }

    /**
     * Returns true if this TagName should be filtered using the System Tag or Application filter
     * lists.
     * 
     * @param tag
     *            Tag Name to search for in the filter lists
     * @return true if the provided tag is intended to be filtered using the System Tag or
     *         Application filter lists
     */
    public boolean isFilteredTag(String tag)
    {
        boolean filtered = false;
        // Tags carrying an application prefix are filtered by application name
        if (tag != null && tag.contains(CAF_APP_SEPARATOR))
        {
            // The application name is everything before the first "___"; for example "app___x"
            // gives "app", and "___x" gives an empty name.
            String appName = tag.substring(0, tag.indexOf(CAF_APP_SEPARATOR));
            filtered = getAppFilterList().contains(appName);
        }
        else
        {
            // A null tag reaches this branch and is looked up in the tag list.
            filtered = getTagFilterList().contains(tag);
        }

        return filtered;
    }

    /**
     * Returns true if this EnvEntry key should be filtered using the EnvEntry filter list.
     * 
     * @param entryKey
     *            EnvEntry key to search for in the EnvEntry filter list
     * @return true if the provided EnvEntry key is intended to be filtered using the EnvEntry
     *         filter list
     */
    public boolean isFilteredEntry(String entryKey)
    {
        boolean filtered = false;
        if (entryKey != null)
        {
            filtered = getEnvEntryFilterList().contains(entryKey);
        }

        return filtered;
    }

    /** Forces DependencyFilter to reload its filter configurations on the next call. */
    public void reloadFilters()
    {
        // Clearing the lists under the lock makes the next getter reload from the resource;
        // readers that check for null outside the lock may still see the old list.
        synchronized (filterLockObj)
        {
            tagFilterList = null;
            appFilterList = null;
            envEntryFilterList = null;
        }
    }

    /** Returns <b>tags</b> list, loading it from classpath resource if necessary. */
    protected List<String> getTagFilterList()
    {
        // Double-checked loading without a second null check inside the lock; two threads may both
        // load, and the last assignment wins. The field is not volatile.
        if (tagFilterList == null)
        {
            synchronized (filterLockObj)
            {
                try
                {
                    tagFilterList = loadFilter("com/talrero/mws/acdl/filter/tags.txt");
                }
                catch (IOException ioe)
                {
                    // TODO: Log Exception
                    tagFilterList = new ArrayList<String>();
                }
            }
        }

        return tagFilterList;
    }

    /** Returns <b>apps</b> list, loading it from classpath resource if necessary. */
    protected List<String> getAppFilterList()
    {
        if (appFilterList == null)
        {
            synchronized (filterLockObj)
            {
                try
                {
                    appFilterList = loadFilter("com/talrero/mws/acdl/filter/apps.txt");
                }
                catch (IOException ioe)
                {
                    // TODO: Log Exception
                    appFilterList = new ArrayList<String>();
                }
            }
        }

        return appFilterList;
    }

    /** Returns <b>env-entry</b> list, loading it from classpath resource if necessary. */
    protected List<String> getEnvEntryFilterList()
    {
        if (envEntryFilterList == null)
        {
            synchronized (filterLockObj)
            {
                try
                {
                    envEntryFilterList = loadFilter("com/talrero/mws/acdl/filter/env-entry.txt");
                }
                catch (IOException ioe)
                {
                    // TODO: Log Exception
                    envEntryFilterList = new ArrayList<String>();
                }
            }
        }

        return envEntryFilterList;
    }

    /**
     * Loads List of filters (Strings) from the specified classpath resource location.
     * <p>
     * Configuration data is processed one line at a time; empty lines and lines starting with a
     * backslash are ignored. A missing resource yields an empty list.
     * 
     * @param path
     *            Location of configuration file for a filter list.
     * @return List of filters (Strings) loaded from resource
     */
    protected List<String> loadFilter(String path) throws IOException
    {
        List<String> filterList = new ArrayList<String>();

        InputStream inStream =
                getClass().getClassLoader().getResourceAsStream(path);
        try
        {
            if (inStream != null)
            {
                // The reader uses the platform default charset. Lines are not trimmed, so a
                // trailing space is part of the filter entry.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // A line is skipped only if it is empty or starts with a backslash; a line
                    // holding only whitespace is still added.
                    if (line.length() > 0 && !line.startsWith("\\"))
                    {
                        filterList.add(line);
                    }
                }
            }
        }
        finally
        {
            if (inStream != null)
            {
                // Closing the underlying stream also releases the reader wrapped around it.
                inStream.close();
            }
        }

        return filterList;
    }
}
