/*
 * Empty resource bundle: getContents returns a zero-length array, so the bundle supplies no keys
 * of its own.
 */
package com.talrero.portal.portlet.wm_xt_task_definition.resources;

import java.util.ListResourceBundle;

public class Task_definitionResources extends ListResourceBundle
{
    /**
    * @see ListResourceBundle#getContents()
    */
    protected Object[][] getContents()
    {
        return new Object[0][];
    }
}
