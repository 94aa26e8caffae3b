/*
 * Portlet bean for wm_xt_access_right that adds only a serialization ID.
 */
package com.talrero.portal.portlet.wm_xt_access_right;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Bean for portlet : wm_xt_access_right
 */
public class Access_right extends DBOPortletBean {
	
	private static final long serialVersionUID = 1493063727787825116L;

}
