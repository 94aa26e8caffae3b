package com.talrero.portal.portlet.wm_xt_task_definition;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Stub for native Java wm_xt_task_definition portlet.
 */
public class Task_definition extends DBOPortletBean
{
    /**
     * Fixed serial version so serialized instances stay compatible across builds of this bean.
     */
    private static final long serialVersionUID = -8093142865407941546L;
}
