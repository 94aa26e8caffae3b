/*
 * Portlet bean type that adds only a serialization ID to DBOPortletBean.
 */
package com.talrero.portal.portlet.wm_xt_sysdirgroup;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Sysdirgroup extends DBOPortletBean {

	private static final long serialVersionUID = 8880322270468307398L;

}
