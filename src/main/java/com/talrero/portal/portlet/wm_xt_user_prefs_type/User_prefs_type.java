package com.talrero.portal.portlet.wm_xt_user_prefs_type;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portlet bean for the wm_xt_user_prefs_type DBO, built on top of DBOPortletBean.
 * 
 */
public class User_prefs_type extends DBOPortletBean
{
}
