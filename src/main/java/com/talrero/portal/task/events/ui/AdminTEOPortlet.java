package com.talrero.portal.task.events.ui;

import com.talrero.caf.faces.bean.BaseFacesPreferencesBean;

import javax.portlet.PortletPreferences;

/**
 * 
 * Administration Task Event Orchestrator perspective portlet.
 */
public class AdminTEOPortlet extends BaseFacesPreferencesBean
{
    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.bean.BaseFacesPreferencesBean#PREFERENCES_NAMES
     */
    public static final String[] PREFERENCES_NAMES = new String[]
        {
        };

    /**
     * List component bean reference.
     * This is the root object for the portlet.
     */
    private transient Wm_task_orchestrator wm_task_orchestrator = null;

    /**
     * Constructor.
     */
    public AdminTEOPortlet()
    {
        // The preferences list is empty, so this bean stores no named preferences of its own.
        super(PREFERENCES_NAMES);
    }

    /*
     * (non-Javadoc)
     * @see com.talrero.caf.faces.bean.BaseFacesPreferencesBean@storePreferences
     */
    public void storePreferences()
    throws Exception
    {
        // Pending values are pushed into the portlet preferences first; store then persists them,
        // so swapping the two calls would save stale values.
        updatePreferences();
        PortletPreferences preferences = getPreferences();
        preferences.store();
    }

    //
    // Component accessors
    //

    /**
     * Returns component bean reference for Wm_task_orchestrator.
     * This is the root object for the Wm_task_orchestrator fragment.
     * 
     * @return the Wm_task_orchestrator.
     */
    public Wm_task_orchestrator getWm_task_orchestrator()
    {
        // Resolved lazily and cached; the field is transient, so it is resolved again after
        // deserialization.
        if (wm_task_orchestrator == null)
        {
            wm_task_orchestrator = (Wm_task_orchestrator) resolveExpression("#{Wm_task_orchestrator}");
        }
        return wm_task_orchestrator;
    }

}
