/*
 * Role portlet bean built on DBOPortletBean, adding only a fixed serialization version number.
 */
package com.talrero.portal.portlet.wm_xt_role;

import com.talrero.portal.framework.portlet.beans.DBOPortletBean;

public class Role extends DBOPortletBean {

	/**
	 * Default generated serialVersionUID
	 */
	private static final long serialVersionUID = -7528766413246470616L;

}
