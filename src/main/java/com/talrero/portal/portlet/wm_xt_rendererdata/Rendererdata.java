package com.talrero.portal.portlet.wm_xt_rendererdata;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

/**
 *	portlet bean
 */
public class Rendererdata extends DBOPortletBean {
	/**
	 * Serial UID
	 */
	private static final long serialVersionUID = 7017951043217427347L;

}
