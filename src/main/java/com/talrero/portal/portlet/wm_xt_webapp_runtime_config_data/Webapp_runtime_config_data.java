/*
 * Portlet bean type that adds nothing to DBOPortletBean beyond its own serialization version ID.
 */
package com.talrero.portal.portlet.wm_xt_webapp_runtime_config_data;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Webapp_runtime_config_data extends DBOPortletBean
{
	private static final long serialVersionUID = 3087088529629959839L;
}
