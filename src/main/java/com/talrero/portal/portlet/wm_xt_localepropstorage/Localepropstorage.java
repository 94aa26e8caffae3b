/*
 * Portlet bean that adds nothing to DBOPortletBean, so all of its behaviour comes from that
 * superclass.
 */
package com.talrero.portal.portlet.wm_xt_localepropstorage;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Localepropstorage extends DBOPortletBean
{
	private static final long serialVersionUID = -1165670821675386003L;

	public Localepropstorage()
    {
    }

}
