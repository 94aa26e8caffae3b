package com.talrero.portal.portlet.wm_xt_portalrules;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 * Portal rules portlet bean.
 *
 */
public class Portalrules extends DBOPortletBean {
	/**
	 * Constructor.
	 */
	public Portalrules() {
	}
}
