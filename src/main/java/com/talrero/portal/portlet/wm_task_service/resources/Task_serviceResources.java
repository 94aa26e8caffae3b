package com.talrero.portal.portlet.wm_task_service.resources;

import java.util.ListResourceBundle;

/**
 * Resource bundle for the Task Service Portlet.
 * 
 */

public class Task_serviceResources extends ListResourceBundle
{
    @Override
    protected Object[][] getContents()
    {
        return contents;
    }

    /**
     * Empty table, so every lookup in this bundle falls through to a parent bundle or fails with
     * MissingResourceException.
     */
    static final Object[][] contents =
    {
        // No values specified
    };


}
