/*
 * Portlet bean for this type; it inherits all behavior from DirServicePortletBean, adding only a
 * serialVersionUID.
 */
package com.talrero.portal.portlet.wm_xt_user_prefs_provider;

import com.talrero.portal.service.dir.impl.DirServicePortletBean;

/**
 * Business Object Portlet Class
 */
public class User_prefs_provider extends DirServicePortletBean {

	private static final long serialVersionUID = 6471994459622935905L;

}
