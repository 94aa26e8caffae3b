/*
 * Declares a portlet bean type that adds nothing to DBOPortletBean.
 */
package com.talrero.portal.portlet.wm_xt_saved_search;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Saved_search extends DBOPortletBean
{
}
