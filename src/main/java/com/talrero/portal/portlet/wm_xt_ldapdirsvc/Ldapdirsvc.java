/*
 * Directory-service portlet bean that adds nothing to what it inherits.
 */
package com.talrero.portal.portlet.wm_xt_ldapdirsvc;

import com.talrero.portal.service.dir.impl.DirServicePortletBean;

public class Ldapdirsvc extends DirServicePortletBean {
	
}
